/*
 * Stand-in for ActiveAndroid (the ORM is served by no registry): a small working replacement over
 * Android's SQLite with only what the app calls. Each model's table holds an "Id" key and its
 * @Column fields as text; a table is made the first time its model is used.
 */
package com.activeandroid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class ActiveAndroid {

	private static SQLiteDatabase sDatabase;

	private ActiveAndroid() {
	}

	public static void initialize(Context context) {
		sDatabase = context.openOrCreateDatabase("activeandroid.db", Context.MODE_PRIVATE, null);
	}

	/** The database, with the table of the given model made if it is not there yet. */
	public static SQLiteDatabase database(Class<? extends Model> type) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(type))
				.append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : columns(type)) {
			sql.append(", ").append(field.getAnnotation(Column.class).name()).append(" TEXT");
		}
		sDatabase.execSQL(sql.append(")").toString());
		return sDatabase;
	}

	/** The model in the cursor's current row. */
	public static <T extends Model> T load(Class<T> type, Cursor cursor) {
		try {
			T model = type.newInstance();
			for (Field field : columns(type)) {
				// Every field is set from a string, so a @Column field of another type throws
				// IllegalArgumentException here, unlike ActiveAndroid, which converts by field
				// type.
				field.set(model, cursor.getString(cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name())));
			}
			model.setId(cursor.getLong(cursor.getColumnIndexOrThrow("Id")));
			return model;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String tableName(Class<? extends Model> type) {
		return type.getAnnotation(Table.class).name();
	}

	public static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != Model.class && c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(Column.class)) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}
}

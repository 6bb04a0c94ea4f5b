/*
 * Stand-in for ActiveAndroid's Model (the ORM is served by no registry). Its only field is transient
 * and its constructor has no side effects, so JSON mappers can build models too.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;

public abstract class Model {

	private transient Long mId;

	public final Long save() {
		SQLiteDatabase db = ActiveAndroid.database(getClass());
		ContentValues values = new ContentValues();
		try {
			for (Field field : ActiveAndroid.columns(getClass())) {
				Object value = field.get(this);
				// Stores values as text; ActiveAndroid keeps each value's type.
				values.put(field.getAnnotation(Column.class).name(), value == null ? null : value.toString());
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		String table = ActiveAndroid.tableName(getClass());
		if (mId == null) {
			mId = db.insert(table, null, values);
		} else {
			db.update(table, values, "Id=?", new String[] { mId.toString() });
		}
		return mId;
	}

	void setId(long id) {
		mId = id;
	}
}

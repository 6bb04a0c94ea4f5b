/*
 * Stand-in for ActiveAndroid's Select query (the ORM is served by no registry): loads the first row.
 */
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

public final class Select {

	private Class<? extends Model> mType;

	public Select from(Class<? extends Model> type) {
		mType = type;
		return this;
	}

	@SuppressWarnings("unchecked")
	public <T extends Model> T executeSingle() {
		// Orders by Id; ActiveAndroid adds no order.
		Cursor cursor = ActiveAndroid.database(mType).query(ActiveAndroid.tableName(mType), null, null,
				null, null, null, "Id", "1");
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			return (T) ActiveAndroid.load(mType, cursor);
		} finally {
			cursor.close();
		}
	}
}

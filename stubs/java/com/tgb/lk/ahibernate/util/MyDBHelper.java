// Stand-in for the SQLite mapping library's MyDBHelper, written from this app's callers: a
// SQLiteOpenHelper that makes one table per given entity class from its annotations.
package com.tgb.lk.ahibernate.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.lang.reflect.Field;

public class MyDBHelper extends SQLiteOpenHelper {

	private final Class<?>[] modelClasses;

	public MyDBHelper(Context context, String databaseName, CursorFactory factory, int databaseVersion,
			Class<?>[] modelClasses) {
		super(context, databaseName, factory, databaseVersion);
		this.modelClasses = modelClasses;
	}

	/** @Id column INTEGER PRIMARY KEY AUTOINCREMENT; int and long columns INTEGER; others TEXT. */
	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Class<?> clazz : modelClasses) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
					.append(clazz.getAnnotation(Table.class).name()).append(" (");
			String separator = "";
			for (Field field : clazz.getDeclaredFields()) {
				Column column = field.getAnnotation(Column.class);
				if (column == null) continue;
				Class<?> type = field.getType();
				sql.append(separator).append(column.name()).append(
						field.isAnnotationPresent(Id.class) ? " INTEGER PRIMARY KEY AUTOINCREMENT"
								: type == int.class || type == long.class || type == Integer.class
										|| type == Long.class ? " INTEGER" : " TEXT");
				separator = ", ";
			}
			db.execSQL(sql.append(")").toString());
		}
	}

	/** Drops the tables and makes them again. */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Class<?> clazz : modelClasses) {
			db.execSQL("DROP TABLE IF EXISTS " + clazz.getAnnotation(Table.class).name());
		}
		onCreate(db);
	}
}

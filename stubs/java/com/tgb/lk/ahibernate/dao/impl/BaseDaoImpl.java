// Stand-in for the SQLite mapping library's BaseDaoImpl, written from this app's callers: insert
// and update of one entity through its @Table, @Id and @Column annotations, values as ContentValues.
package com.tgb.lk.ahibernate.dao.impl;

import android.content.ContentValues;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;
import com.tgb.lk.ahibernate.util.MyDBHelper;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;

/** Subclassed with the entity type, e.g. {@code extends BaseDaoImpl<NumberInfo>}. */
public class BaseDaoImpl<T> {

	private final MyDBHelper dbHelper;
	private final String tableName;
	private Field idField;
	private String idColumn;

	public BaseDaoImpl(MyDBHelper dbHelper) {
		this.dbHelper = dbHelper;
		Class<?> clazz = (Class<?>) ((ParameterizedType) getClass().getGenericSuperclass())
				.getActualTypeArguments()[0];
		tableName = clazz.getAnnotation(Table.class).name();
		for (Field field : clazz.getDeclaredFields()) {
			if (field.isAnnotationPresent(Id.class)) {
				field.setAccessible(true);
				idField = field;
				idColumn = field.getAnnotation(Column.class).name();
			}
		}
	}

	/** Adds the row; the @Id column is left to the database while it is 0. Returns the new row id. */
	public long insert(T entity) {
		ContentValues values = values(entity);
		Object id = get(idField, entity);
		if (!(id instanceof Number) || ((Number) id).longValue() != 0) {
			put(values, idColumn, id);
		}
		return dbHelper.getWritableDatabase().insert(tableName, null, values);
	}

	/** Writes every other column to the row whose @Id column equals the entity's id. Returns rows changed. */
	public int update(T entity) {
		return dbHelper.getWritableDatabase().update(tableName, values(entity), idColumn + "=?",
				new String[] { String.valueOf(get(idField, entity)) });
	}

	/** The @Column fields other than the @Id one. */
	private ContentValues values(T entity) {
		ContentValues values = new ContentValues();
		for (Field field : entity.getClass().getDeclaredFields()) {
			Column column = field.getAnnotation(Column.class);
			if (column == null || field.equals(idField)) continue;
			field.setAccessible(true);
			put(values, column.name(), get(field, entity));
		}
		return values;
	}

	private static void put(ContentValues values, String column, Object value) {
		if (value == null) values.putNull(column);
		else if (value instanceof Integer) values.put(column, (Integer) value);
		else if (value instanceof Long) values.put(column, (Long) value);
		else values.put(column, value.toString());
	}

	private static Object get(Field field, Object entity) {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}

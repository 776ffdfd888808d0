/*
 * Keeps one writable handle on message.db (version 2), opened in the constructor, for inserting
 * rows named by SmsInfo's columns, finding the earliest row and deleting by _id; close() must be
 * the last call.
 */
package com.example.policesystem.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.example.policesystem.model.SmsInfo;

public class DataBase {
	private static String DB_NAME = "message.db";
	private static int DB_VERSION = 2;
	private DataBaseHelper dbHelper;

	private SQLiteDatabase db;

	public DataBase(Context context) {
		dbHelper = new DataBaseHelper(context, DB_NAME, null, DB_VERSION);
		db = dbHelper.getWritableDatabase(); // 获得数据库操作对象
	}

	/*
	 * 关闭
	 */
	public void close() {
		db.close();
		dbHelper.close();

	}

	/*
	 * 获取时间最早的记录的id
	 */
	public String getId() {
		// Requires at least one row, since the result of moveToFirst is not checked before
		// reading. Earliest means lowest datetime as stored, and column 0 is the table's first
		// column.
		Cursor cursor = db.query(SmsInfo.TABLE_NAME, null, null, null, null,
				null, SmsInfo.DATATIME + " ASC"); // 按时间asc顺序排列
		cursor.moveToFirst(); // 将指针移至开头
		String id = cursor.getString(0);

		cursor.close();
		return id;
	}

	/*
	 * 删除数据
	 */
	public void delete(String id) {
		if (!TextUtils.isEmpty(id)) {
			db.delete(SmsInfo.TABLE_NAME, "_id=?", new String[] { id });
		}

	}

	/*
	 * 保存数据
	 */
	public Long saveSmsInfo(SmsInfo smsInfo) {
		ContentValues values = new ContentValues();
		values.put(SmsInfo.ADDRESS, smsInfo.getTel());
		values.put(SmsInfo.DATATIME, smsInfo.getDate());
		values.put(SmsInfo.BODY, smsInfo.getLv());
		// Returns the new row id, or -1 if SQLite rejects the insert.
		return db.insert(SmsInfo.TABLE_NAME, SmsInfo.ID, values);
	}
}

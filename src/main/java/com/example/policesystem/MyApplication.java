/*
 * Sets up app-wide state at launch: creates an AudioRecorder folder on external storage, then
 * opens the SQLite database through static fields that the rest of the app reads. It finishes by
 * logging every row of the "message" table.
 */
package com.example.policesystem;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.example.policesystem.database.DataBase;
import com.example.policesystem.database.DataBaseHelper;

import java.io.File;

public class MyApplication extends Application {
	/**
	 * Opened once in onCreate. It stays null until the Application has been created.
	 */
	public static SQLiteDatabase db;
	public static DataBaseHelper dbHelper;
	public static DataBase dataBase;
	// 数据库名字
	private static String DB_NAME = "message.db";
	private static int DB_VERSION = 2;
	@Override
	public void onCreate() {
		super.onCreate();
		File mRecAudioPath = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/AudioRecorder");
		if (!mRecAudioPath.exists()) {
			mRecAudioPath.mkdirs();
		}
		//初始化数据库
		dataBase = new DataBase(this);
		dbHelper = new DataBaseHelper(this, DB_NAME, null, DB_VERSION);
		db = dbHelper.getWritableDatabase();
		// A query with all-null arguments reads every row of "message". The log reads columns 0 to
		// 3, so the table needs at least four columns.
		Cursor cursor = db.query("message", null, null, null, null, null,
				null);
		while (cursor.moveToNext()) {
			Log.e("tag", "curor=" + cursor.getString(0) 
					+ cursor.getString(1)
					+ cursor.getString(2)
					+ cursor.getString(3));
		}
		cursor.close();
	}
}

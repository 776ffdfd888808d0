/*
 * Creates the local SMS table with an autoincrement id and text columns for sender, time and body.
 * On any version change it drops the table and recreates it, so saved messages are lost on
 * upgrade.
 */
package com.example.policesystem.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.policesystem.model.SmsInfo;

/**
 * Helper for message.db. _id must stay the first column: DataBase.getId reads column 0.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	public DataBaseHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Time is stored as text, so sorting and range queries on it compare strings.
		db.execSQL("create table " + SmsInfo.TABLE_NAME + "(" + SmsInfo.ID
				+ " integer primary key autoincrement, " + SmsInfo.ADDRESS + " text, "
				+ SmsInfo.DATATIME + " text, " + SmsInfo.BODY + " text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists " + SmsInfo.TABLE_NAME);
		onCreate(db);
	}
}

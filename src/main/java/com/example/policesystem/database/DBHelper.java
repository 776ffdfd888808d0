/*
 * Configures the ahibernate base helper to open police.db at schema version 1, with NumberInfo as
 * the only entity class it is given.
 */
package com.example.policesystem.database;

import android.content.Context;

import com.example.policesystem.model.NumberInfo;
import com.tgb.lk.ahibernate.util.MyDBHelper;

public class DBHelper extends MyDBHelper {

	private static final String DBNAME = "police.db";

	private static final Class<?>[] clazz = { NumberInfo.class };

	private static final int DBVERSION = 1;

	public DBHelper(Context context) {
		super(context, DBNAME, null, DBVERSION, clazz);
	}


}

/*
 * Exposes NumberInfo through ahibernate's generic DAO, each instance building its own DBHelper
 * over police.db from the given context.
 */
package com.example.policesystem.database;

import android.content.Context;

import com.example.policesystem.model.NumberInfo;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

public class NumberInfoDaoImpl extends BaseDaoImpl<NumberInfo> {

	public NumberInfoDaoImpl(Context context) {
		super(new DBHelper(context));
	}

}

/*
 * Reads the device inbox into SmsInfo objects once, during onCreate, and shows them in a list.
 * Tapping an item hands that message to MyApplication.dataBase for storage, from which
 * MySmsActivity later queries and uploads it. Dates are turned from the provider's millisecond
 * timestamps into text.
 */
package com.example.policesystem;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.policesystem.model.SmsInfo;
import com.example.policesystem.myadapter.SmsListAdapter;
import com.example.policesystem.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 上报短信：列出手机收件箱的短信，点击一条保存到本地message表
 */
public class SmsListActivity extends Activity {
	private ImageView img_smslist_back;
	private ListView lv_sms_list;
	private List<SmsInfo> smsInfos;
	private SmsListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smslist);
		init();
		findView();
		setListen();
		lv_sms_list.setAdapter(adapter);
	}

	private void init() {
		// The inbox is read on the main thread before the views exist, and the list is not
		// refreshed while this screen stays open.
		smsInfos = getSms();
		adapter = new SmsListAdapter(this, smsInfos);
	}

	private void findView() {
		img_smslist_back = (ImageView) findViewById(R.id.img_smslist_back);
		lv_sms_list = (ListView) findViewById(R.id.lv_sms_list);
	}

	private void setListen() {
		img_smslist_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// 点击的短信保存到本地，在"我的短信"中上报
		lv_sms_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes smsInfos directly, which matches because this list has no
				// header views.
				MyApplication.dataBase.saveSmsInfo(smsInfos.get(position));
				ToastUtils.showToast(SmsListActivity.this, "已加入我的短信");
			}
		});
	}

	/**
	 * 读取收件箱短信，没有短信提供者时返回空列表
	 */
	private List<SmsInfo> getSms() {
		List<SmsInfo> infos = new ArrayList<SmsInfo>();
		Cursor cursor = getContentResolver().query(Uri.parse("content://sms/inbox"),
				new String[] { "address", "body", "date" }, null, null, "date desc");
		if (cursor == null) {
			return infos;
		}
		// A 24-hour, zero-padded layout, the same one MySmsActivity's range bounds use, so text
		// comparison orders these values correctly.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		while (cursor.moveToNext()) {
			// The date column holds milliseconds since the epoch, formatted here in the device's
			// default time zone.
			String date = format.format(new Date(cursor.getLong(cursor.getColumnIndex("date"))));
			infos.add(new SmsInfo(cursor.getString(cursor.getColumnIndex("address")), date, null,
					cursor.getString(cursor.getColumnIndex("body")), null, null));
		}
		cursor.close();
		return infos;
	}
}

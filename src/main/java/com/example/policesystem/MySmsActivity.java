/*
 * Lists the messages saved in the local table, newest first, optionally limited to a date range,
 * and uploads the ones marked true in mapSms. getMySms refills smsInfos and resets mapSms in step,
 * so each list index has a false entry until it is changed. The upload button walks those indexes
 * and posts one request per marked message. Each request's result is turned by handler into a
 * success or failure toast.
 */
package com.example.policesystem;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.policesystem.model.GlobalSetting;
import com.example.policesystem.model.SmsInfo;
import com.example.policesystem.myadapter.MySmsListAdapter;
import com.example.policesystem.utils.GetMyPhoneInfo;
import com.example.policesystem.utils.HttpUtils;
import com.example.policesystem.utils.TimeRender;
import com.example.policesystem.utils.ToastUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的短信：本地message表中保存的短信，勾选后上报
 * mapSms存储每一行（按位置）是否勾选，由MySmsListAdapter读写
 */
public class MySmsActivity extends Activity {
	/**
	 * Static, so it is shared by every instance of this screen; keys are positions in smsInfos,
	 * and each getMySms call clears it and adds one false entry per loaded message.
	 */
	public static Map<Integer, Boolean> mapSms = new HashMap<Integer, Boolean>();
	private ImageView img_my_sms_back;
	private ImageView img_upsend_my_sms;
	private TextView tv_start_time;
	private TextView tv_end_time;
	private Button button_yes;
	private ListView lv_my_sms_list;
	private List<SmsInfo> smsInfos;
	private MySmsListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_sms);
		init();
		findView();
		setListen();
		// The adapter wraps the same smsInfos list that getMySms fills in place, so a notify is
		// enough to show new results.
		lv_my_sms_list.setAdapter(adapter);
		// 首次进入显示全部保存的短信
		getMySms(null, null);
	}

	private void init() {
		smsInfos = new ArrayList<SmsInfo>();
		adapter = new MySmsListAdapter(this, smsInfos);
	}

	private void findView() {
		img_my_sms_back = (ImageView) findViewById(R.id.img_my_sms_back);
		img_upsend_my_sms = (ImageView) findViewById(R.id.img_upsend_my_sms);
		tv_start_time = (TextView) findViewById(R.id.tv_start_time_fragment1);
		// Both range ends start at today's date, formatted yyyy-MM-dd to match the bounds built
		// below.
		tv_start_time.setText(TimeRender.getDate("yyyy-MM-dd"));
		tv_end_time = (TextView) findViewById(R.id.tv_end_time_fragment1);
		tv_end_time.setText(TimeRender.getDate("yyyy-MM-dd"));
		button_yes = (Button) findViewById(R.id.button_yes_fragment1);
		lv_my_sms_list = (ListView) findViewById(R.id.lv_my_sms_list);
	}

	private void setListen() {
		img_my_sms_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tv_start_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TimeRender.getDateDialog(MySmsActivity.this, tv_start_time, tv_end_time, "start");
			}
		});
		tv_end_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TimeRender.getDateDialog(MySmsActivity.this, tv_start_time, tv_end_time, "end");
			}
		});
		// 按日期范围查询，起始日0点到终止日23:59:59
		button_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The time column is text, so between compares strings; this selects the right
				// rows only when stored times use the same zero-padded year-month-day layout as
				// these bounds.
				getMySms(SmsInfo.DATATIME + " between ? and ?", new String[] {
						tv_start_time.getText() + " 00:00:00", tv_end_time.getText() + " 23:59:59" });
			}
		});
		// 上报勾选的短信
		img_upsend_my_sms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each marked message is sent as its own request, so marking three messages gives
				// three toasts.
				for (int i = 0; i < smsInfos.size(); i++) {
					if (mapSms.get(i)) {
						upSms(smsInfos.get(i));
					}
				}
			}
		});
	}

	/**
	 * 查询本地message表，重置勾选状态
	 */
	private void getMySms(String selection, String[] selectionArgs) {
		smsInfos.clear();
		mapSms.clear();
		// Null selection and arguments return every saved row.
		Cursor cursor = MyApplication.db.query(SmsInfo.TABLE_NAME, null, selection, selectionArgs,
				null, null, SmsInfo.DATATIME + " DESC");
		while (cursor.moveToNext()) {
			smsInfos.add(new SmsInfo(cursor.getString(cursor.getColumnIndex(SmsInfo.ADDRESS)),
					cursor.getString(cursor.getColumnIndex(SmsInfo.DATATIME)), null,
					cursor.getString(cursor.getColumnIndex(SmsInfo.BODY)), null, null));
			// The key is the index of the message just added, keeping mapSms and smsInfos the same
			// size.
			mapSms.put(smsInfos.size() - 1, false);
		}
		cursor.close();
		adapter.notifyDataSetChanged();
	}

	private void upSms(SmsInfo smsInfo) {
		try {
			// 号码、时间、短信内容编码后再拼接（"+86" 的 "+" 不变成空格）
			String params = "tel=" + URLEncoder.encode(smsInfo.getTel(), "UTF-8")
					+ "&datetime=" + URLEncoder.encode(smsInfo.getDate(), "UTF-8")
					+ "&content=" + URLEncoder.encode(smsInfo.getLv(), "UTF-8")
					+ "&imei=" + GetMyPhoneInfo.imsi;
			// Runs asynchronously; the result reaches the screen only through handler.
			HttpUtils.doPostAsyn(GlobalSetting.AddRecvMessage, params, new HttpUtils.CallBack() {
				@Override
				public void onRequestComplete(String result) {
					Log.e("tag", "AddRecvMessage=" + result);
					// Only the exact text 100 counts as success; any other response shows the
					// failure toast.
					if ("100".equals(result)) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(2);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created on the activity's thread, so the toasts appear on that thread whichever thread
	 * delivers the callback; what 1 is a successful upload and 2 a failed one.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ToastUtils.showToast(MySmsActivity.this, "上报成功");
				break;
			case 2:
				ToastUtils.showToast(MySmsActivity.this, "上报失败");
				break;
			default:
				break;
			}
		}
	};
}

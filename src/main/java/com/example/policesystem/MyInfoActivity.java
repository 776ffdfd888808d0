/*
 * Screen showing the current user's profile, fetched from the server by device identifier.
 * onCreate creates an empty MyInfo, binds the views and listener, then starts an async POST. Its
 * callback parses the reply into the static myInfo and sends message 1. The handler then copies
 * myInfo and the phone identifiers from GetMyPhoneInfo into the views.
 */
package com.example.policesystem;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.policesystem.model.GlobalSetting;
import com.example.policesystem.model.MyInfo;
import com.example.policesystem.utils.GetMyPhoneInfo;
import com.example.policesystem.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoActivity extends Activity{
	/**
	 * Shared by the request callback, which writes it, and the handler, which reads it. The
	 * handler only runs after a successful parse has replaced the empty instance made in init.
	 */
	private static MyInfo myInfo;
	private TextView tv_my_name;
	private TextView tv_my_dept;
	private TextView tv_my_phone;
	private TextView tv_my_imsi;
	private TextView tv_my_imei;
	private TextView tv_my_status;
	private ImageView img_myinfo_back;
	private TextView tv_hello;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_setting);
		init();
		findView();
		setListen();
		// Must come after findView, because the handler that the reply triggers writes into these
		// views.
		getdata();
	}
	
	
	private void setListen() {
		// 返回监听
		img_myinfo_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();// 实现点击返回键的功能
			}
		});
	}


	private void getdata() {
		try {
			// The body carries GetMyPhoneInfo.imsi under the key "imei". Exceptions thrown while
			// starting the request are only printed, leaving the screen at its layout text.
			HttpUtils.doPostAsyn(GlobalSetting.GetInfo,"imei="+GetMyPhoneInfo.imsi, 
					new HttpUtils.CallBack() {
				@Override
				public void onRequestComplete(String result) {
					Log.e("tag", result);
					// "-101", "-100", an empty reply and one that getJson cannot read (null) are
					// treated as no data: no message is sent and the views keep their layout text.
					if(!"-101".equals(result) && !"-100".equals(result) && !"".equals(result)){
						myInfo = getJson(result);
						if (myInfo != null) {
							handler.sendEmptyMessage(1);
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void init() {
		myInfo = new MyInfo();
	}
	private void findView() {
		tv_hello = (TextView) findViewById(R.id.tv_hello);
		img_myinfo_back = (ImageView) findViewById(R.id.img_myinfo_back);
		tv_my_name = (TextView) findViewById(R.id.tv_my_name);
		tv_my_dept = (TextView) findViewById(R.id.tv_my_dept);
		tv_my_phone = (TextView) findViewById(R.id.tv_my_phone);
		tv_my_imsi = (TextView) findViewById(R.id.tv_my_imsi);
		tv_my_imei = (TextView) findViewById(R.id.tv_my_imei);
		tv_my_status = (TextView) findViewById(R.id.tv_my_status);
	}
	
	/**
	 * Message 1 is the only case that acts. It fills every field from myInfo, shows the IMSI and
	 * IMEI read from GetMyPhoneInfo, and builds the greeting from the name.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				tv_my_name.setText(myInfo.getName());
				tv_my_dept.setText(myInfo.getDepartment());
				tv_my_phone.setText(myInfo.getTel());
				tv_my_imsi.setText(GetMyPhoneInfo.imsi);
				tv_my_imei.setText(GetMyPhoneInfo.imei);
				tv_hello.setText("您好!"+myInfo.getName()+"!");
				// Status codes map to labels: "1" valid, "0" invalid, "-1" not reviewed. Any other
				// value leaves tv_my_status unchanged.
				if("1".equals(myInfo.getStatus())){
					tv_my_status.setText("有效");
				}else if("0".equals(myInfo.getStatus())){
					tv_my_status.setText("无效");
				}else if("-1".equals(myInfo.getStatus())){
					tv_my_status.setText("未审核");
				}
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Needs all seven string keys. If any is missing, getString throws a JSONException and the
	 * method returns null, which the callback treats as no data.
	 */
	private MyInfo getJson(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			return new MyInfo(jsonObject.getString("name"), jsonObject.getString("department"),
					jsonObject.getString("status"), jsonObject.getString("tel"),
					jsonObject.getString("upload_times"), jsonObject.getString("sign_times"),
					jsonObject.getString("created_at"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
@Override
public void onStart() {
	super.onStart();
}

@Override
public void onStop() {
	super.onStop();
}

}

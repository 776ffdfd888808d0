/*
 * Reads device and SIM identifiers from TelephonyManager and fetches the user's profile from the
 * server. getPhoneInfo stores the identifiers in static fields, and getdata sends the stored
 * subscriber id, so getPhoneInfo must run first or the request carries the text "null". Replies
 * other than "-101", "-100" and the empty string are parsed into a MyInfo, which also records the
 * phone number.
 */
package com.example.policesystem.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.example.policesystem.model.GlobalSetting;
import com.example.policesystem.model.MyInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMyPhoneInfo {
	/**
	 * Null until getPhoneInfo runs; getdata sends this value in its request.
	 */
	public static String imsi;
	public static String imei;

	public static void getPhoneInfo(Context context) {
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		imsi = mTelephonyMgr.getSubscriberId();
		imei = mTelephonyMgr.getDeviceId();
		String number = mTelephonyMgr.getLine1Number();//返回当前装置的电话号码
		Log.i("tag","imsi="+imsi);
		Log.i("tag","imei="+imei);
		Log.i("tag","number="+number);
	}

	/**
	 * 获取SIM卡序列号
	 * @param context
	 */
	public static String getSimSerialNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimSerialNumber();
	}

	private static int versioncode;
	private static String versionName;

	/**
	 * 本机号码
	 */
	private static String myTelNumber = "";

	/**
	 * 获取个人信息
	 */
	public static void getdata() {
		try {
			HttpUtils.doPostAsyn(GlobalSetting.GetInfo,
					"imei=" + imsi, new HttpUtils.CallBack() {

				@Override
				public void onRequestComplete(String result) {
					Log.e("tag", result);
					if (!"-101".equals(result)&&!"-100".equals(result)&&!"".equals(result)) {
						// The returned MyInfo is not kept here; the lasting effect of this call is
						// the myTelNumber update.
						getJson(result);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析字符串 获取用户详情
	 * @param result
	 * @return
	 */
	public static MyInfo getJson(String result) {
		// Returns null when the text is not a JSON object or any of the seven fields is missing,
		// and myTelNumber is then left unchanged.
		MyInfo myInfo=null;
		try {
			JSONObject rs = new JSONObject(result);
			myInfo=new MyInfo(rs.getString("name"), rs.getString("department"), rs.getString("status"),
					rs.getString("tel"), rs.getString("upload_times"), rs.getString("sign_times"), rs.getString("created_at"));
			myTelNumber = rs.getString("tel");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return myInfo;
	}

}

/*
 * Opens the SMS composer or places a call through implicit intents, putting the number unchanged
 * after the smsto: or tel: scheme. ACTION_CALL dials at once and needs the CALL_PHONE permission.
 */
package com.example.policesystem.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PhoneUtils {
	/**
	 * 打开发送短信界面
	 */
	public static void sendSms(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
		context.startActivity(intent);
	}

	/**
	 * 拨打电话
	 */
	public static void callPhone(String number, Context context) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
		context.startActivity(intent);
	}
}

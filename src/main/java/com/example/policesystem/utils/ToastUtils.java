/*
 * Shows short or long toasts from any thread. Both entry points go through show, which calls Toast
 * directly on the main thread and otherwise posts the same call to a handler bound to the main
 * looper.
 */
package com.example.policesystem.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {
	private static Handler handler = new Handler(Looper.getMainLooper());

	public static void showToast(Context context, String text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void showLong(Context context, String text) {
		show(context, text, Toast.LENGTH_LONG);
	}

	/**
	 * 可在任意线程调用，非主线程时转到主线程显示
	 */
	private static void show(final Context context, final String text, final int duration) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, duration).show();
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, duration).show();
				}
			});
		}
	}
}

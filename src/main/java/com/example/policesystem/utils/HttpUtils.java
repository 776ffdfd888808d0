/*
 * Runs form-encoded POST requests: doPost blocks, and doPostAsyn runs it on a new thread.
 * doPostAsyn hands the body, or "-100" on any failure, to the callback on that same worker thread,
 * so callers must post any UI work themselves.
 */
package com.example.policesystem.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	/**
	 * Applied separately to connecting and to reading, so a whole request can take longer than 5
	 * s.
	 */
	private static final int TIMEOUT_IN_MILLIONS = 5000;

	public interface CallBack {
		void onRequestComplete(String result);
	}

	/**
	 * 异步的Post请求，在新线程中执行，回调也在该线程中执行
	 * 
	 * @param params 形如 a=b&c=d 的请求体，可为null
	 */
	public static void doPostAsyn(final String urlStr, final String params,
			final CallBack callBack) {
		new Thread() {
			public void run() {
				String result = doPost(urlStr, params);
				if (callBack != null) {
					callBack.onRequestComplete(result);
				}
			}
		}.start();
	}

	/**
	 * 同步Post请求，出错或超时返回"-100"
	 */
	private static String doPost(String urlStr, String params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(urlStr).openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setConnectTimeout(TIMEOUT_IN_MILLIONS);
			conn.setReadTimeout(TIMEOUT_IN_MILLIONS);
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			// With null params the body is empty, but the POST is still sent.
			if (params != null) {
				out.write(params.getBytes("UTF-8"));
			}
			out.close();
			// Any status other than 200 returns "-100" without reading the body; a body that is
			// itself "-100" looks the same to callers.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "-100";
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf)) != -1) {
				baos.write(buf, 0, len);
			}
			is.close();
			return baos.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "-100";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

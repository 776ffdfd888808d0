package com.example.policesystem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.policesystem.model.GlobalSetting;
import com.example.policesystem.service.LocalService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import policeserver.PoliceServer;

/**
 * The Android host's part under Robolectric, shared by AppStart and the tests: the police server
 * stand-in on the port of the police.url setting, the permissions a user grants, the phone's
 * imsi/imei, LocalService created when the app starts it, and waiting for request replies; with
 * the finger moves and reads of the screen that the tests share.
 */
public final class Host {
	public static final String URL = System.getProperty("police.url", "http://127.0.0.1:18089/");
	/** The version file the stand-in serves: the app's own version until a test writes another. */
	public static final File VERSION = new File("target/version/version.json");
	public static PoliceServer server;

	private Host() {
	}

	/** Starts the stand-in once per JVM and readies the phone with the given imsi (also its imei). */
	public static void phone(String imsi) throws IOException {
		if (server == null) {
			emptyServer();
		}
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_SMS, Manifest.permission.CALL_PHONE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId(imsi);
		shadowOf(tm).setDeviceId(imsi);
	}

	/** Starts the stand-in anew, with nothing stored, as a new server would be. */
	public static void emptyServer() throws IOException {
		if (server != null) {
			server.stop();
		}
		version(1, "");
		server = PoliceServer.start(new URL(URL).getPort(), VERSION);
	}

	/** Writes the version that the stand-in answers to the update check, with its apk's url. */
	public static void version(int code, String url) throws IOException {
		VERSION.getParentFile().mkdirs();
		Files.write(VERSION.toPath(), ("{\"version\":" + code + ",\"url\":\"" + url + "\"}").getBytes(StandardCharsets.UTF_8));
	}

	/** Registers the phone through the server's own requests, as RegistActivity does. */
	public static void register(String imsi, String tel) throws IOException {
		post("interface/GetTelCode", "tel=" + tel);
		post("interface/register", "name=张三&department=一所&tel=" + tel + "&code="
				+ server.code(tel) + "&imei=" + imsi);
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	public static boolean waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** Waits until no dialog (the loading dialogs of pending requests included) is showing. */
	public static void settle() {
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	/** Runs the main looper's work of the next 100 ms: layout passes and posted callbacks. */
	public static void tick() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Taps the date view, picks y-m-d (month from 1) in the date dialog it opens and confirms, then waits. */
	public static void pick(View date, int y, int m, int d) {
		date.performClick();
		DatePickerDialog dialog = null;
		for (Dialog shown : ShadowDialog.getShownDialogs())
			if (shown instanceof DatePickerDialog && shown.isShowing())
				dialog = (DatePickerDialog) shown;
		dialog.updateDate(y, m - 1, d);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** A finger on the view at (x, y), moved four times by (dx, dy), then lifted. */
	public static void drag(View v, float x, float y, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i, y + dy * i, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx * 4, y + dy * 4, 0));
	}

	/** Scrolls to the list's end and drags upwards past the load-more height. */
	public static void pullUp(ListView lv) {
		while (lv.getLastVisiblePosition() < lv.getCount() - 1) {
			lv.scrollListBy(lv.getHeight());
			tick();
		}
		drag(lv, lv.getWidth() / 2f, lv.getHeight() - 10, 0, -60);
	}

	/** Scrolls to the list's top and drags downwards past the refresh height. */
	public static void pullDown(ListView lv) {
		lv.setSelection(0);
		tick();
		drag(lv, lv.getWidth() / 2f, 10, 0, 60);
	}

	/**
	 * On a server that had no records for the lists' first loads: two pages of records come in,
	 * the older one later, and each list gets each page by pulling up, pulling past the end ("-99")
	 * after each.
	 */
	public static void pageByPage(ListView... lists) throws IOException {
		for (int page = 1; page <= 2; page++) {
			for (int i = 0; i < GlobalSetting.onePageCount; i++)
				post("interface/addcallin", "tel=0209900" + page + String.format("%03d", i) + "&addr=甲省|乙市&date=2001-03-0" + (3 - page));
			for (ListView lv : lists) {
				pullUp(lv);
				settle();
				assertEquals(GlobalSetting.onePageCount * page, lv.getCount() - 2);
				pullUp(lv);
				settle();
			}
		}
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The newest started activity of class c (of any, when c is null); forgets all the others. */
	public static Intent started(Activity a, Class<?> c) {
		Intent found = null;
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null;)
			if (found == null && (c == null || c.getName().equals(i.getComponent().getClassName())))
				found = i;
		return found;
	}

	/** Creates LocalService if the app asked for it, as the system would. */
	public static LocalService startedService() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (intent == null || !LocalService.class.getName().equals(intent.getComponent().getClassName())) {
			return null;
		}
		return Robolectric.buildService(LocalService.class, intent).create().startCommand(0, 1).get();
	}

	/** Sends a request to the stand-in directly, as another phone or the police would. */
	public static String post(String path, String params) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(URL + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(params.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}

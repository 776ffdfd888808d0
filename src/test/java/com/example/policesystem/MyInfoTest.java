/*
 * Checks that a registered phone's name, department, phone number, IMSI, IMEI and status show both
 * on MainActivity's settings tab and on MyInfoActivity, that the switch reports its changes and
 * the back image closes the screen. The single test registers through Host's requests first, then
 * builds the screens. It ends by changing the status on the server and checking that a freshly
 * built MyInfoActivity shows "无效". The helpers read the six info rows in a fixed order and tap a
 * view through the window's touch dispatch.
 */
package com.example.policesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.example.policesystem.myview.SlipButton;

/** My info on the settings tab and on the my-info screen, and its switch. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoTest {
	/**
	 * The IMSI is what the register and review requests send as imei, while the IMEI is only the
	 * device id the telephony shadow reports; both are expected in the info rows, IMSI fourth and
	 * IMEI fifth.
	 */
	private static final String IMSI = "460030000000080", IMEI = "860030000000080", TEL = "13800030080";

	@Test
	public void myInfoOnTheSettingsTabAndScreenAndTheSwitchToggles() throws Exception {
		// Host.phone is called before anything else, so every later request and screen in this
		// test uses this IMSI.
		Host.phone(IMSI);
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// Sets the device id on Robolectric's TelephonyManager shadow, which is where the
		// tv_my_imei row gets the IMEI value.
		shadowOf(tm).setDeviceId(IMEI);
		// The code request must come before register, because register sends
		// Host.server.code(TEL), the code issued for this number.
		Host.post("interface/GetTelCode", "tel=" + TEL);
		Host.post("interface/register", "name=王五&department=反诈中心&tel=" + TEL + "&code=" + Host.server.code(TEL) + "&imei=" + IMSI);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.button_setting).performClick();
		// The null check guards shows(), which would throw if the settings tab's views were not
		// yet in the hierarchy after the click.
		assertTrue(Host.waitFor(() -> main.findViewById(R.id.tv_my_name) != null && shows(main, R.id.tv_my_name, "王五")));
		// Expected values follow info()'s id order: name, department, phone, IMSI, IMEI, status.
		assertEquals(Arrays.asList("王五", "反诈中心", TEL, IMSI, IMEI, "有效"), info(main));

		main.findViewById(R.id.button_main_my).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity(); // the newest
		assertEquals(MyInfoActivity.class.getName(), intent.getComponent().getClassName());
		// MyInfoActivity is built from the captured intent, so it gets whatever extras
		// MainActivity put in it.
		Activity my = Robolectric.buildActivity(MyInfoActivity.class, intent).setup().get();
		assertTrue(Host.waitFor(() -> shows(my, R.id.tv_hello, "您好!王五!")));
		assertEquals(Arrays.asList("王五", "反诈中心", TEL, IMSI, IMEI, "有效"), info(my));

		List<Boolean> states = new ArrayList<>();
		SlipButton slip = my.findViewById(R.id.slipbutton);
		// The test's listener replaces any other, so states holds exactly what the switch reports:
		// two taps give true then false, which shows that it starts off.
		slip.setOnChangedListener(states::add);
		tap(my, slip);
		tap(my, slip);
		assertEquals(Arrays.asList(true, false), states);

		my.findViewById(R.id.img_myinfo_back).performClick();
		assertTrue(my.isFinishing());

		// set invalid by the police
		Host.post("interface/review", "imei=" + IMSI + "&status=0");
		// Built without an intent after the review request, so it has to load the status itself;
		// "无效" only appears once that reply is in.
		Activity invalid = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		assertTrue(Host.waitFor(() -> shows(invalid, R.id.tv_my_status, "无效")));
	}

	/**
	 * Throws if the id is missing or is not a TextView, which makes a wrong layout fail loudly
	 * instead of comparing against null.
	 */
	private static boolean shows(Activity a, int id, String text) {
		return text.equals(((TextView) a.findViewById(id)).getText().toString());
	}

	private static List<String> info(Activity a) {
		List<String> l = new ArrayList<>();
		// The order of these ids fixes the order of the list that both asserts compare against.
		for (int id : new int[] { R.id.tv_my_name, R.id.tv_my_dept, R.id.tv_my_phone, R.id.tv_my_imsi, R.id.tv_my_imei, R.id.tv_my_status })
			l.add(((TextView) a.findViewById(id)).getText().toString());
		return l;
	}

	/** A finger down and up on the view, through the window. */
	private static void tap(Activity a, View v) {
		// getLocationInWindow gives the view's top-left corner in window coordinates; adding 20 px
		// to each axis puts the touch inside the view, assuming it is larger than 20 px in each
		// direction.
		int[] at = new int[2];
		v.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		// Dispatching to the decor view instead of the view itself makes the touch go through hit
		// testing down the hierarchy, as a real finger would.
		View root = a.getWindow().getDecorView();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 20, at[1] + 20, 0));
		// The up event comes 50 ms after the down, at the same point, so it reads as a tap rather
		// than a drag.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + 20, at[1] + 20, 0));
	}
}

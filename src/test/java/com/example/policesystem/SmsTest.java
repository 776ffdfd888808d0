/*
 * Tests the SMS screens opened from MainActivity's btn_sms popup: the phone's inbox in
 * SmsListActivity and the kept messages in MySmsActivity. Inbox is a content provider registered
 * under the "sms" authority, and it serves the static rows that a test fills before building any
 * screen. Tapping inbox rows keeps them, and MySmsActivity uploads only the checked rows;
 * reported() reads back what the server stored for the IMSI. The second test saves messages
 * straight into the app's database to check the day-range filter's boundaries.
 */
package com.example.policesystem;

import static com.example.policesystem.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.example.policesystem.model.SmsInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The btn_sms popup, the phone's inbox (SmsListActivity) and the kept SMS (MySmsActivity). */
@RunWith(RobolectricTestRunner.class)
public class SmsTest {

	/** The phone's inbox, as the system's SMS provider serves it, newest first. */
	public static class Inbox extends ContentProvider {
		/**
		 * Static, so it is shared by every test and provider instance; a test must clear it before
		 * adding rows.
		 */
		static final List<Object[]> rows = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Columns are address, body and date, so each Object[] row gives them in that order,
			// with the date in epoch milliseconds. query ignores the projection, selection and
			// sort, and returns the rows in list order.
			MatrixCursor c = new MatrixCursor(new String[] { "address", "body", "date" });
			for (Object[] row : rows) {
				c.addRow(row);
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// This method and the write methods below do nothing, so the app can only read from
			// the inbox.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Popup -> inbox, tapped rows are kept; popup -> my SMS, only the checked row is uploaded. */
	@Test
	public void keepAndUploadCheckedSms() throws Exception {
		String imsi = "460040000000005";
		Host.phone(imsi);
		Host.register(imsi, "13800040005");
		Inbox.rows.clear();
		Inbox.rows.add(new Object[] { "10690004001", "D短信一", ms("2020-03-05 12:00:00") });
		// The second message is older, matching the newest-first order of the inbox.
		Inbox.rows.add(new Object[] { "+8617088886666", "D短信二", ms("2020-03-01 08:00:00") });
		Robolectric.setupContentProvider(Inbox.class, "sms");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		Activity inbox = open(main, R.id.btn_pop_report_sms, SmsListActivity.class);
		ListView lv = inbox.findViewById(R.id.lv_sms_list);
		// Runs the pending main-looper work, so the list is filled before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, lv.getCount());
		assertEquals("10690004001", text(lv.getChildAt(0), R.id.tv_number));
		assertEquals("2020-03-05 12:00:00", text(lv.getChildAt(0), R.id.tv_time));
		assertEquals("短信内容:D短信一", text(lv.getChildAt(0), R.id.tv_sms_content));
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertEquals("已加入我的短信", ShadowToast.getTextOfLatestToast());
		// Keeps the second message as well; no toast is checked for it.
		lv.performItemClick(lv.getChildAt(1), 1, 1);

		Activity mine = open(main, R.id.btn_pop_my_sms, MySmsActivity.class);
		ListView my = mine.findViewById(R.id.lv_my_sms_list);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, my.getCount());
		assertEquals("10690004001", text(my.getChildAt(0), R.id.tv_number));
		View second = my.getChildAt(1);
		assertEquals("短信内容:D短信二", text(second, R.id.tv_sms_content));
		// Only the second kept row is checked, so only it should be uploaded.
		second.findViewById(R.id.checkbox_my_sms).performClick();
		mine.findViewById(R.id.img_upsend_my_sms).performClick();
		assertTrue(Host.waitFor(() -> "上报成功".equals(ShadowToast.getTextOfLatestToast())));
		// The reply toast comes first, then the server holds exactly one message for this IMSI,
		// with its number, date and body.
		assertEquals(List.of("+8617088886666|2020-03-01 08:00:00|D短信二"), reported(imsi));
	}

	/** MySmsActivity lists the kept SMS from the start day's 00:00:00 to the end day's 23:59:59. */
	@Test
	public void mySmsDateRange() throws Exception {
		Host.phone("460040000000006");
		// Two times just inside and two just outside a range of the 2nd to the 3rd: that range
		// keeps 2021-06-02 00:00:00 and 2021-06-03 23:59:59.
		String[] kept = { "2021-06-01 23:59:59", "2021-06-02 00:00:00", "2021-06-03 23:59:59", "2021-06-04 00:00:00" };
		for (String date : kept) {
			// Saved straight into the app's database, without going through the inbox or the
			// server.
			MyApplication.dataBase.saveSmsInfo(new SmsInfo("10690004003", date, null, "D短信", null, null));
		}
		Activity mine = Robolectric.buildActivity(MySmsActivity.class).setup().get();
		ListView my = mine.findViewById(R.id.lv_my_sms_list);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, my.getCount());

		Host.pick(mine.findViewById(R.id.tv_start_time_fragment1), 2021, 6, 2);
		Host.pick(mine.findViewById(R.id.tv_end_time_fragment1), 2021, 6, 3);
		mine.findViewById(R.id.button_yes_fragment1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The filtered list is newest first, so the 3rd comes before the 2nd.
		assertEquals(2, my.getCount());
		assertEquals("2021-06-03 23:59:59", text(my.getChildAt(0), R.id.tv_time));
		assertEquals("2021-06-02 00:00:00", text(my.getChildAt(1), R.id.tv_time));
	}

	/** Taps btn_sms, then the popup's button, and builds the screen it starts. */
	private static Activity open(Activity main, int button, Class<? extends Activity> screen) {
		// Clears earlier intents, so getNextStartedActivity returns the one this popup tap starts.
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.btn_sms).performClick();
		// The popup is found as the application's latest PopupWindow, and the button is looked up
		// in its content view.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(button).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** What the server stand-in keeps as reported by this phone: tel|datetime|content. */
	private static List<String> reported(String imei) {
		List<String> out = new ArrayList<>();
		// Each stored message is an array of number, date and time, content and IMSI; only those
		// sent with this IMSI are kept.
		for (String[] m : Host.server.messages()) {
			if (m[3].equals(imei)) {
				out.add(m[0] + "|" + m[1] + "|" + m[2]);
			}
		}
		return out;
	}

	private static long ms(String date) throws Exception {
		// The text is parsed in the JVM's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
	}
}

/*
 * Checks MainActivity against the test server under Robolectric. home readies and registers a
 * phone, adds this class's records at most once per server, and builds the activity. The tests
 * cover the start page and splash, the route to registration, loading, paging and dot colours of
 * the home list, the tabs, the title bar, search and back, and the home shortcuts. Helpers read
 * the home list through the adapter inside its HeaderViewListAdapter and compare it with pages
 * fetched directly from interface/callin.
 */
package com.example.policesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.example.policesystem.Host.started;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.example.policesystem.model.GlobalSetting;
import com.example.policesystem.model.NumberInfo;
import com.example.policesystem.utils.GetMyPhoneInfo;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start, the home list, the tabs and title bar, and the home shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Keeps addRecords from posting the same 16 records twice to one server; homeOnEmptyServer
	 * clears it after starting an empty server.
	 */
	private static boolean added;

	/**
	 * Registration comes before the activity is built, so the user lookup at start finds an
	 * approved user.
	 */
	private static MainActivity home(String imsi, String tel) throws Exception {
		Host.phone(imsi);
		Host.register(imsi, tel);
		addRecords();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void startOpensStartPageOnceAndHidesSplash() throws Exception {
		MainActivity a = home("460010000000011", "13800010011");
		// Starting the app creates an AudioRecorder directory in external storage and opens
		// MyApplication.db.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "AudioRecorder").isDirectory());
		assertTrue(MyApplication.db.isOpen());
		// Host.phone set the same value as imsi and imei, and the app read both.
		assertEquals("460010000000011", GetMyPhoneInfo.imsi);
		assertEquals("460010000000011", GetMyPhoneInfo.imei);
		assertEquals(StartActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		View splash = a.findViewById(R.id.img_start);
		assertTrue(Host.waitFor(() -> splash.getVisibility() == View.GONE));
		// by now the user lookup answered: an approved user stays
		assertFalse(a.isFinishing());
		// No further activity was started, so the registered user is not sent to registration.
		assertNull(shadowOf(a).getNextStartedActivity());

		// A second start shows neither StartActivity nor any other screen.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(Host.waitFor(() -> again.findViewById(R.id.img_start).getVisibility() == View.GONE));
		assertNull(shadowOf(again).getNextStartedActivity());

		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		start.findViewById(R.id.btn_go).performClick();
		assertTrue(start.isFinishing());
	}

	@Test
	public void unknownAndUnapprovedUsersGoToRegistration() throws Exception {
		Host.phone("460010000000012");
		// This phone has not registered, so MainActivity finishes and opens RegistActivity.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(Host.waitFor(a::isFinishing));
		assertTrue(started(a, RegistActivity.class) != null);

		// registered, then set back to unreviewed by the police
		Host.register("460010000000012", "13800010013");
		// The review request sets the user's status to -1 on the server, and the reply is expected
		// to be "100".
		assertEquals("100", Host.post("interface/review", "imei=460010000000012&status=-1"));
		MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(Host.waitFor(b::isFinishing));
		// RegistActivity is built from the intent b started; it shows the review toast and fills
		// both fields from the registration already on the server.
		RegistActivity r = Robolectric.buildActivity(RegistActivity.class, started(b, RegistActivity.class)).setup().get();
		assertEquals("您的账号正在审核中，请耐心等待", ShadowToast.getTextOfLatestToast());
		assertEquals("张三", ((EditText) r.findViewById(R.id.et_username)).getText().toString());
		assertEquals("13800010013", ((EditText) r.findViewById(R.id.et_userphone)).getText().toString());
	}

	/** 16 records of this class's own (numbers 1380001900x, dates 2001-01-xx), levels 1..3 in turn. */
	private static void addRecords() throws Exception {
		if (added)
			return;
		for (int i = 1; i <= 16; i++)
			Host.post("interface/addcallin", "tel=13800019" + String.format("%03d", i) + "&addr=甲省|乙市&date=2001-01-"
					+ String.format("%02d", i) + "&time=08:00:00&level=" + (1 + i % 3));
		added = true;
	}

	private static JSONArray serverPage(int page) throws Exception {
		// Asks for the same page and page size the list uses, so rows compare one to one.
		String r = Host.post("interface/callin", "starttime=2000-01-01&page=" + page + "&limit=" + GlobalSetting.onePageCount);
		return new JSONObject(r).getJSONArray("data");
	}

	private static BaseAdapter rows() {
		// Unwrapping drops the header and footer rows, so position 0 is the first record.
		return (BaseAdapter) ((HeaderViewListAdapter) MainActivity.lv_data.getAdapter()).getWrappedAdapter();
	}

	private static void assertRows(int from, JSONArray page) throws Exception {
		for (int i = 0; i < page.length(); i++)
			assertEquals(page.getJSONObject(i).getString("tel"), ((NumberInfo) rows().getItem(from + i)).getNumber());
	}

	private static int dot(View row) {
		// The dot's colour is read as the default colour of its GradientDrawable background.
		return ((GradientDrawable) row.findViewById(R.id.img_dot).getBackground()).getColor().getDefaultColor();
	}

	/** On an empty server, pull down says so; once records come in, it lists them. */
	@Test
	public void homeListShowsRecords() throws Exception {
		homeOnEmptyServer();
		// The pull shows its toast at once, and the empty-result toast comes once the request on
		// the empty server is answered.
		Host.pullDown(MainActivity.lv_data);
		assertEquals("下拉刷新", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.waitFor(() -> "查询记录为空".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, rows().getCount());

		// The records arrive after the first load, so only another pull down lists them.
		addRecords();
		Host.settle();
		Host.pullDown(MainActivity.lv_data);
		assertTrue(Host.waitFor(() -> rows().getCount() > 0));
		JSONArray page1 = serverPage(1);
		// After a refresh the list holds exactly one page.
		assertEquals(page1.length(), rows().getCount());
		assertRows(0, page1);
		View row = rows().getView(0, null, MainActivity.lv_data);
		JSONObject first = page1.getJSONObject(0);
		assertEquals(first.getString("tel"), ((TextView) row.findViewById(R.id.tv_number)).getText().toString());
		assertEquals(first.getString("addr"), ((TextView) row.findViewById(R.id.tv_source)).getText().toString());
		assertEquals(first.getString("date"), ((TextView) row.findViewById(R.id.tv_data)).getText().toString());
		assertEquals(first.getString("time"), ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
		assertEquals(Color.parseColor(first.getString("color")), dot(row));
	}

	/** First loads and pulls past the end bring no page: the lists ask for that page again later. */
	@Test
	public void pageThatDidNotComeIsAskedForAgain() throws Exception {
		homeOnEmptyServer();
		// Both home lists are paged: MainActivity's and FragmentMain's.
		Host.pageByPage(MainActivity.lv_data, FragmentMain.lv_data);
	}

	/** Starts MainActivity for a phone registered on a new server, with no records stored yet. */
	private static void homeOnEmptyServer() throws Exception {
		Host.phone("460010000000014");
		// Host.phone starts a server only if none is running, and emptyServer then replaces it.
		// Registration must therefore come after it, and clearing added makes addRecords post to
		// the new server.
		Host.emptyServer();
		added = false;
		Host.register("460010000000014", "13800010014");
		Robolectric.buildActivity(MainActivity.class).setup();
		Host.settle();
	}

	@Test
	public void homeListPagesAndColoursDots() throws Exception {
		home("460010000000014", "13800010014");
		int n = GlobalSetting.onePageCount;
		// The first load fills exactly one page, which needs at least n records on the server.
		assertTrue(Host.waitFor(() -> rows().getCount() == n));
		Host.pullUp(MainActivity.lv_data);
		JSONArray page2 = serverPage(2);
		assertTrue(Host.waitFor(() -> rows().getCount() == n + page2.length()));
		assertRows(n, page2);

		// Pulling down drops the list back to the first page alone.
		Host.pullDown(MainActivity.lv_data);
		assertEquals("下拉刷新", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.waitFor(() -> rows().getCount() == n));
		assertRows(0, serverPage(1));
		// Pulling up after a refresh brings page 2 again, so the page counter starts over with the
		// refresh.
		Host.pullUp(MainActivity.lv_data);
		assertTrue(Host.waitFor(() -> rows().getCount() == n + page2.length()));
		assertRows(n, page2);

		// Without page and limit the request returns every record, and their number is the count
		// the list must reach.
		int total = new JSONObject(Host.post("interface/callin", "starttime=2000-01-01")).getJSONArray("data").length();
		// each pull appends the next page, until "-99" gives the empty toast
		for (int before = 0; before < rows().getCount();) {
			int had = before = rows().getCount(), toasts = ShadowToast.shownToastCount();
			Host.pullUp(MainActivity.lv_data);
			assertTrue(Host.waitFor(() -> rows().getCount() > had || ShadowToast.shownToastCount() > toasts));
		}
		assertEquals("查询记录为空", ShadowToast.getTextOfLatestToast());
		assertEquals(total, rows().getCount());

		// our rows of level 1 and 3, bound one after the other, keep their own dot colours
		int one = -1, three = -1;
		for (int i = 0; i < rows().getCount(); i++) {
			NumberInfo info = (NumberInfo) rows().getItem(i);
			if (info.getNumber().startsWith("13800019") && info.getLevel().equals("1"))
				one = i;
			if (info.getNumber().startsWith("13800019") && info.getLevel().equals("3"))
				three = i;
		}
		// A null convertView makes getView build each row anew, so each dot shows only its own
		// row's level.
		View rowOne = rows().getView(one, null, MainActivity.lv_data);
		View rowThree = rows().getView(three, null, MainActivity.lv_data);
		assertEquals(Color.parseColor("#e53935"), dot(rowOne));
		assertEquals(Color.parseColor("#1e88e5"), dot(rowThree));
	}

	@Test
	public void tabsTitleSearchAndBack() throws Exception {
		MainActivity a = home("460010000000015", "13800010015");
		// The three arrays match by index: a button, the title it sets and the pager page it
		// selects.
		int[] ids = { R.id.button_tag, R.id.button_call_record, R.id.button_setting, R.id.button_main };
		String[] titles = { "标记", "通话记录", "我", "主页" };
		int[] pages = { 1, 2, 3, 0 };
		ViewPager vp = (ViewPager) a.findViewById(R.id.viewpager);
		TextView title = (TextView) a.findViewById(R.id.tv_title);
		View search = a.findViewById(R.id.img_search);
		for (int i = 0; i < ids.length; i++) {
			a.findViewById(ids[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(pages[i], vp.getCurrentItem());
			assertEquals(titles[i], title.getText().toString());
			// The active tab's text is #a3b3ef and every other tab's text is #ffffff.
			for (int j = 0; j < ids.length; j++)
				assertEquals(Color.parseColor(i == j ? "#a3b3ef" : "#ffffff"),
						((Button) a.findViewById(ids[j])).getCurrentTextColor());
			// The search icon is INVISIBLE only on page 3 and VISIBLE on every other page.
			assertEquals(pages[i] == 3 ? View.INVISIBLE : View.VISIBLE, search.getVisibility());
		}

		assertTrue(Host.waitFor(() -> rows().getCount() > 3));
		// Counted with the header, so getCount() - 2 is the last record row.
		MainActivity.lv_data.setSelection(MainActivity.lv_data.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals(1, MainActivity.lv_data.getFirstVisiblePosition());
		title.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Tapping the title scrolls back so that position 1, the first record below the header, is
		// the first one visible.
		assertEquals(1, MainActivity.lv_data.getFirstVisiblePosition());

		search.performClick();
		Intent s = started(a, SearchData.class);
		assertEquals("FragmentMain", s.getStringExtra("searchType"));
		// Back sends a HOME intent instead of finishing the activity.
		a.onBackPressed();
		Intent back = started(a, null);
		assertEquals(Intent.ACTION_MAIN, back.getAction());
		assertTrue(back.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(a.isFinishing());
	}

	@Test
	public void shortcutsOpenTheirScreens() throws Exception {
		MainActivity a = home("460010000000016", "13800010016");
		a.findViewById(R.id.button_main_tagnumber).performClick();
		assertTrue(started(a, TagNumberActivity.class) != null);
		a.findViewById(R.id.button_main_callrecord).performClick();
		Intent records = started(a, CallRecordsActivity.class);
		// The call-records shortcut sends flag "0" with its title; the high-areas one sends "1",
		// as HighAreasTest opens it.
		assertEquals("0", records.getStringExtra("flag_CallRecordsActivity"));
		assertEquals("通话记录", records.getStringExtra("CallRecordsActivityTitle"));
		a.findViewById(R.id.button_main_calling_record).performClick();
		Intent areas = started(a, CallRecordsActivity.class);
		assertEquals("1", areas.getStringExtra("flag_CallRecordsActivity"));
		assertEquals("高发地区", areas.getStringExtra("CallRecordsActivityTitle"));
		a.findViewById(R.id.button_main_my).performClick();
		assertTrue(started(a, MyInfoActivity.class) != null);
	}
}

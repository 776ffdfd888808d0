/*
 * Tests the call record lists, meaning MainActivity's records tab and CallRecordsActivity, and
 * PlayRecordActivity's playback. Records are posted to the server through Host before a screen is
 * built, and the rows the screen shows are compared with them. Rows are found with row(), which
 * allows for the header row and for scrolling. A tap that opens the player is checked through the
 * started intent's NumberInfo extra. Playback runs on Robolectric's MediaPlayer shadow with a
 * registered 65000 ms source. The main looper's clock is advanced to move the timer, the pause box
 * and the seek bar.
 */
package com.example.policesystem;

import static com.example.policesystem.Host.pullUp;
import static com.example.policesystem.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.policesystem.model.GlobalSetting;
import com.example.policesystem.model.NumberInfo;
import com.example.policesystem.playrecord.PlayRecordActivity;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The call record lists (tab 3, CallRecordsActivity page 1) and playing a recording. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
	/**
	 * A date and time no other record can exceed, so records posted with it come first in the
	 * lists, the later post above the earlier one, as the asserts on row 0 and row 1 expect.
	 */
	private static final String TOP = "&addr=D省|D市&date=9999-12-31&time=23:59:59";

	/** Tab 3: the newest records are listed; the swipe menu plays a recording or says there is none. */
	@Test
	public void recordsTabPlaysFromSwipeMenu() throws Exception {
		Host.phone("460040000000001");
		Host.register("460040000000001", "13800040001");
		// This record has a recording url, but the next one, posted later, has none; the later one
		// therefore sits at row 0.
		Host.post("interface/addcallin", "tel=02040001001&url=" + Host.URL + "d1.mp3" + TOP);
		Host.post("interface/addcallin", "tel=02040001002" + TOP);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.button_call_record).performClick();
		ListView lv = main.findViewById(R.id.lv_records);
		// More than two children means the header plus at least two record rows are laid out
		// before row 0 is read.
		assertTrue(Host.waitFor(() -> lv.getChildCount() > 2 && "02040001002".equals(text(row(lv, 0), R.id.tv_number))));
		assertEquals("D省|D市", text(row(lv, 0), R.id.tv_source));
		assertEquals("23:59:59", text(row(lv, 0), R.id.tv_time));
		assertEquals("9999-12-31", text(row(lv, 0), R.id.tv_data));

		// Clears the queue of started intents, so that the null check after the first menu tap
		// sees only what that tap started.
		shadowOf(main).clearNextStartedActivities();
		// Row 0 has no url, so its play item only shows the toast and starts nothing.
		menuItem(row(lv, 0)).performClick();
		assertEquals("该通话记录没有录音", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("02040001001", text(row(lv, 1), R.id.tv_number));
		menuItem(row(lv, 1)).performClick();
		// played() also asserts that the intent targets PlayRecordActivity before the NumberInfo
		// extra is read.
		NumberInfo played = played(shadowOf(main).getNextStartedActivity());
		assertEquals("02040001001", played.getNumber());
		assertEquals(Host.URL + "d1.mp3", played.getCallRecordUrl());
	}

	/** CallRecordsActivity page 1: today's count, rows expand to the uploader, the icon plays. */
	@Test
	public void callRecordsPageExpandsAndPlays() throws Exception {
		Host.phone("460040000000002");
		Host.register("460040000000002", "13800040002");
		Host.post("interface/addcallin", "tel=02040002001&addr=D省|D市&imei=460040000000002");
		Host.post("interface/addcallin", "tel=02040002002&imei=460040000000002&url=" + Host.URL + "d2.mp3" + TOP);
		Host.post("interface/addcallin", "tel=02040002003" + TOP);
		// The expected count is taken from the server's own "count" for page 1, so the test does
		// not depend on how many records other tests left behind.
		String today = "" + new JSONObject(Host.post("interface/callin", "page=1&limit=15")).getInt("count");
		CallRecordsActivity a = Robolectric.buildActivity(CallRecordsActivity.class, new Intent()
				.putExtra("flag_CallRecordsActivity", "0").putExtra("CallRecordsActivityTitle", "拨打记录")).setup().get();
		ListView lv = a.findViewById(R.id.lv_tag_records);
		TextView count = a.findViewById(R.id.tv_today_record);
		// More than three children means the header plus three record rows.
		assertTrue(Host.waitFor(() -> today.equals(count.getText().toString()) && lv.getChildCount() > 3));
		// The two records posted with TOP come first, newest first: 02040002003, then 02040002002;
		// the first post has no TOP and lies further down.
		assertEquals("02040002003", text(row(lv, 0), R.id.tv_number));
		View row = row(lv, 1);
		assertEquals("02040002002", text(row, R.id.tv_number));

		View people = row.findViewById(R.id.rl_people_click);
		assertEquals(View.GONE, people.getVisibility());
		// Position 2 is data row 1, because the header occupies position 0. The click toggles the
		// row's uploader part, so the second identical click hides it again.
		lv.performItemClick(row, 2, 0);
		assertEquals(View.VISIBLE, people.getVisibility());
		assertEquals("13800040002", text(row, R.id.tv_people_number));
		// The uploader's name and department come from the registration made for this IMSI, joined
		// by a colon.
		assertEquals("张三:一所", text(row, R.id.tv_people_source));
		lv.performItemClick(row, 2, 0);
		assertEquals(View.GONE, people.getVisibility());

		row(lv, 0).findViewById(R.id.fl_tag_records_icon).performClick();
		assertEquals("该通话记录没有录音", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		// Row 1 was posted with a url, so its icon starts the player instead of toasting.
		row.findViewById(R.id.fl_tag_records_icon).performClick();
		assertEquals("02040002002", played(shadowOf(a).getNextStartedActivity()).getNumber());
	}

	/** Pull up appends the next page, past the last page "-99" toasts, pull down reloads page 1. */
	@Test
	public void recordsPaging() throws Exception {
		Host.phone("460040000000003");
		// Sixteen records, tel 02040003010 to 02040003025, all on 2000-01-01 with seconds 10 to
		// 25.
		for (int i = 10; i < 26; i++) {
			Host.post("interface/addcallin", "tel=020400030" + i + "&addr=D省|D市&date=2000-01-01&time=00:00:" + i);
		}
		// Page 1 and page 2 are fetched directly with the page size the app uses, to know what the
		// list should hold after each load.
		JSONObject page1 = new JSONObject(Host.post("interface/callin", "starttime=2000-01-01&page=1&limit=" + GlobalSetting.onePageCount));
		JSONArray page2 = new JSONObject(Host.post("interface/callin", "starttime=2000-01-01&page=2&limit=" + GlobalSetting.onePageCount)).getJSONArray("data");
		int pages = page1.getInt("pages");
		CallRecordsActivity a = Robolectric.buildActivity(CallRecordsActivity.class, new Intent()
				.putExtra("flag_CallRecordsActivity", "0").putExtra("CallRecordsActivityTitle", "拨打记录")).setup().get();
		ListView lv = a.findViewById(R.id.lv_tag_records);
		// The first load fills exactly one page.
		assertTrue(Host.waitFor(() -> data(lv) == GlobalSetting.onePageCount));

		pullUp(lv);
		assertTrue(Host.waitFor(() -> data(lv) == GlobalSetting.onePageCount + page2.length()));
		// The first row appended by the pull-up is page 2's first record, at data index
		// onePageCount.
		assertEquals(page2.getJSONObject(0).getString("tel"), number(lv, GlobalSetting.onePageCount));
		// Each further page up to "pages" must grow the list; if there are fewer than three pages
		// the loop does nothing.
		for (int p = 3; p <= pages; p++) {
			int before = data(lv);
			pullUp(lv);
			assertTrue(Host.waitFor(() -> data(lv) > before));
		}
		int all = data(lv);
		pullUp(lv);
		// A pull past the last page only toasts, and the row count stays the same.
		assertTrue(Host.waitFor(() -> "查询记录为空".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(all, data(lv));

		Host.pullDown(lv);
		// The pull down reloads page 1 alone, and the next pull up brings page 2 again, which
		// shows that the page counter went back to the start.
		assertTrue(Host.waitFor(() -> data(lv) == GlobalSetting.onePageCount));
		assertEquals(page1.getJSONArray("data").getJSONObject(0).getString("tel"), number(lv, 0));
		pullUp(lv);
		assertTrue(Host.waitFor(() -> data(lv) == GlobalSetting.onePageCount + page2.length()));
	}

	/** CallRecordsActivity page 1: its first load and a pull past the end keep the page. */
	@Test
	public void pageThatDidNotComeIsAskedForAgain() throws Exception {
		Host.phone("460040000000004");
		// Host.emptyServer is called before the activity is built, so the first load meets that
		// server state.
		Host.emptyServer();
		CallRecordsActivity a = Robolectric.buildActivity(CallRecordsActivity.class, new Intent()
				.putExtra("flag_CallRecordsActivity", "0").putExtra("CallRecordsActivityTitle", "拨打记录")).setup().get();
		// Lets the activity's first load finish before Host.pageByPage drives the list.
		Host.settle();
		Host.pageByPage(a.findViewById(R.id.lv_tag_records));
	}

	/** PlayRecordActivity: number and date shown, the url streams, times and bar move, the box pauses and resumes, leaving stops. */
	@Test
	public void playRecording() throws Exception {
		String url = Host.URL + "d-play.mp3";
		// MediaInfo(65000, 0) gives the url a 65000 ms duration with no preparation delay; 65000
		// ms is the "1:05" expected as the total time.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(65000, 0));
		ShadowMediaPlayer[] media = new ShadowMediaPlayer[1];
		MediaPlayer[] player = new MediaPlayer[1];
		// The create listener captures the player and its shadow, so the test can read state and
		// position of the instance the activity creates.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> {
			player[0] = p;
			media[0] = shadow;
		});
		NumberInfo info = new NumberInfo("02040004001", "D省|D市", "2024-05-06", "", "1");
		info.setTime("10:20:30");
		info.setCallRecordUrl(url);
		ActivityController<PlayRecordActivity> c = Robolectric.buildActivity(PlayRecordActivity.class,
				new Intent().putExtra("numberInfo_playrecord", info)).setup();
		PlayRecordActivity a = c.get();
		View screen = a.getWindow().getDecorView();
		assertEquals("02040004001", text(screen, R.id.tv_playrecord_number));
		assertEquals("日期：2024-05-06\n时间：10:20:30", text(screen, R.id.tv_playrecord_date));
		// The player reaches STARTED without any tap, so playback begins as soon as the screen
		// opens.
		assertTrue(Host.waitFor(() -> media[0].getState() == State.STARTED));
		assertEquals(DataSource.toDataSource(url), media[0].getDataSource());
		assertEquals("1:05", text(screen, R.id.tv_play_alltime));

		SeekBar bar = a.findViewById(R.id.music_progress);
		// 13500 ms of main-looper time shows as "0:13", whole seconds only. 13500 of 65000 ms is
		// about 20.8% of the recording, and the bar reads 20.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(13500));
		assertEquals("0:13", text(screen, R.id.tv_play_time));
		assertEquals(20, bar.getProgress());

		CheckBox box = a.findViewById(R.id.cb_playbutton);
		box.performClick();
		assertEquals(State.PAUSED, media[0].getState());
		// Three seconds pass while paused and the time stays "0:13", so the timer does not run
		// while the box is unchecked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("0:13", text(screen, R.id.tv_play_time));
		box.performClick();
		assertEquals(State.STARTED, media[0].getState());

		// a tap in the bar's middle seeks to the middle of the recording
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
		// Runs the work that the seek posted to the main looper before the position is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(32500, player[0].getCurrentPosition(), 1000);

		c.pause().stop().destroy();
		// END is the MediaPlayer state after release(), so leaving the screen frees the player.
		assertEquals(State.END, media[0].getState());
	}

	private static NumberInfo played(Intent intent) {
		assertEquals(PlayRecordActivity.class.getName(), intent.getComponent().getClassName());
		// The intent is expected to carry the NumberInfo under "numberInfo_playrecord", the same
		// key this test uses to open the player directly.
		return (NumberInfo) intent.getSerializableExtra("numberInfo_playrecord");
	}

	/** The shown row of data position i (the list's header row comes first). */
	private static View row(ListView lv, int i) {
		// The child index is the data position plus the header count, minus the first visible
		// position. For example, position 0 with one header and nothing scrolled gives child 1.
		return lv.getChildAt(i + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
	}

	/** The swipe menu's play item, laid out right of the row's content. */
	private static View menuItem(View row) {
		// Child 0 is the row's content and child 1 is the menu item to its right; this only works
		// while the row is a ViewGroup in that order.
		return ((ViewGroup) row).getChildAt(1);
	}

	private static int data(ListView lv) {
		// Counts only record rows: the header and any footer are subtracted from the adapter
		// count.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static String number(ListView lv, int i) {
		// getItemAtPosition counts headers too, so the header count is added to the data index.
		return ((NumberInfo) lv.getItemAtPosition(i + lv.getHeaderViewsCount())).getNumber();
	}
}

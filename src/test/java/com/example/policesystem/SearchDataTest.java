/*
 * Tests SearchData as opened for different searchType values, covering the call record search, the
 * tag search and the date pickers. search() builds the screen and settles its first search; find()
 * types a number, taps the search icon and settles again. rows() reads every adapter row rather
 * than only the laid-out ones, joining the chosen text views of each row. Records come from
 * StatisticsTest.call, and every test runs under StatisticsTest's IMSI.
 */
package com.example.policesystem;

import static com.example.policesystem.StatisticsTest.call;
import static com.example.policesystem.Host.pick;
import static com.example.policesystem.Host.settle;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** SearchData: the tag search and the call record search, and its date range. */
@RunWith(RobolectricTestRunner.class)
public class SearchDataTest {

	/**
	 * Runs before each test, so each one works with StatisticsTest's IMSI.
	 */
	@Before
	public void phone() throws Exception {
		Host.phone(StatisticsTest.IMSI);
	}

	/** SearchData as the screen named by searchType opens it; its first search is done. */
	private static Activity search(String searchType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchData.class)
				.putExtra("searchType", searchType);
		Activity a = Robolectric.buildActivity(SearchData.class, intent).setup().get();
		// settle() lets the first search finish before the screen is returned.
		settle();
		return a;
	}

	/** Types the number and taps the search icon. */
	private static void find(Activity a, String tel) {
		((EditText) a.findViewById(R.id.et_search)).setText(tel);
		a.findViewById(R.id.img_search).performClick();
		settle();
	}

	@Test
	public void findsRecordsAndTagsByNumberAndDates() throws Exception {
		// Three calls from 0501 on the 14th, 15th and 16th, and one from 0502 on the 14th; a range
		// of the 14th to the 15th with number 0501 keeps two calls, newest first.
		call("13800020501", "测试B省|B市", "2001-02-14");
		call("13800020501", "测试B省|B市", "2001-02-15");
		call("13800020502", "测试B省|B市", "2001-02-14");
		call("13800020501", "测试B省|B市", "2001-02-16");
		Activity a = search("FragmentRecords");
		pick(a.findViewById(R.id.tv_start_time), 2001, 2, 14);
		pick(a.findViewById(R.id.tv_end_time), 2001, 2, 15);
		find(a, "13800020501");
		assertEquals(Arrays.asList("13800020501 2001-02-15", "13800020501 2001-02-14"),
				rows(a, R.id.tv_number, R.id.tv_date));

		// The tag search needs a registered phone; the number is tagged once with level 2, which
		// shows as "1次".
		Host.register(StatisticsTest.IMSI, "13800020001");
		Host.post("interface/addsigntel", "tel=13800020601&level=2&imei=" + StatisticsTest.IMSI);
		a = search("FragmentTag");
		find(a, "13800020601");
		assertEquals(Collections.singletonList("13800020601 1次"), rows(a, R.id.tv_tag_phone, R.id.tv_tag_times));
	}

	@Test
	public void nothingFoundShowsTheNoDataImage() {
		Activity a = search("FragmentMain");
		find(a, "13800029999");
		assertEquals(View.VISIBLE, a.findViewById(R.id.img_no_data).getVisibility());
		assertEquals(Collections.emptyList(), rows(a, R.id.tv_number));
	}

	@Test
	public void datePickersKeepTheEndFromPrecedingTheStart() {
		Activity a = search("FragmentMain");
		TextView start = a.findViewById(R.id.tv_start_time), end = a.findViewById(R.id.tv_end_time);
		pick(start, 2001, 2, 10);
		// An end before the start is refused with a toast, and the end is set to the start date.
		pick(end, 2001, 2, 5);
		assertEquals("2001-02-10", end.getText().toString());
		assertEquals("终止时间不能小于起始时间", ShadowToast.getTextOfLatestToast());
		// Moving the start past the current end moves the end along with it.
		pick(start, 2001, 2, 20);
		assertEquals("2001-02-20", start.getText().toString());
		assertEquals("2001-02-20", end.getText().toString());
	}

	/** A reply changes the rows on the main thread only: a layout pass before then finds the old rows. */
	@Test
	public void replyChangesTheRowsOnTheMainThread() throws Exception {
		call("13800020701", "测试B省|B市", "2001-02-18");
		Activity a = search("FragmentRecords");
		pick(a.findViewById(R.id.tv_start_time), 2001, 2, 18);
		pick(a.findViewById(R.id.tv_end_time), 2001, 2, 18);
		find(a, "");
		ListView list = a.findViewById(R.id.lv_search);
		// The empty-number search over the 18th finds the single call, so the adapter starts with
		// one row.
		assertEquals(1, list.getAdapter().getCount());
		((EditText) a.findViewById(R.id.et_search)).setText("13800029999");
		// No settle here: the reply is still pending when the loop and the layout pass run.
		a.findViewById(R.id.img_search).performClick();
		// Waits at most 20 × 50 ms = 1 s for the adapter count to change from 1.
		for (int i = 0; i < 20 && list.getAdapter().getCount() == 1; i++)
			Thread.sleep(50);
		// One extra pixel of height makes the layout pass actually run. ListView's layout checks
		// the adapter's count against the count it was last told about and throws if they differ.
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() + 1);
		settle();
		assertEquals(Collections.emptyList(), rows(a, R.id.tv_number));
		assertEquals(View.VISIBLE, a.findViewById(R.id.img_no_data).getVisibility());
	}

	/** The shown rows of the result list, the given text views of each joined by spaces. */
	private static List<String> rows(Activity a, int... ids) {
		ListView list = a.findViewById(R.id.lv_search);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView builds a fresh row for each position, so rows off screen are read
			// too.
			View row = list.getAdapter().getView(i, null, list);
			String text = "";
			for (int id : ids)
				text += (text.isEmpty() ? "" : " ") + ((TextView) row.findViewById(id)).getText();
			rows.add(text);
		}
		return rows;
	}
}

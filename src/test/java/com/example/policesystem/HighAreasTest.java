/*
 * Drives the high-incidence page of CallRecordsActivity against the test server. Calls are added
 * through StatisticsTest.call with a two-part address and a date, and the page is opened by
 * highAreas. The tests pick a date range, read the chart through StatisticsTest.chartData, tap a
 * bar and page the list with Host.pullUp, settling between steps.
 */
package com.example.policesystem;

import static com.example.policesystem.StatisticsTest.call;
import static com.example.policesystem.StatisticsTest.chartData;
import static com.example.policesystem.Host.pick;
import static com.example.policesystem.Host.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.policesystem.model.GlobalSetting;
import com.example.policesystem.model.NumberInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The high-incidence areas page of CallRecordsActivity (FragmentHighAreas). */
@RunWith(RobolectricTestRunner.class)
public class HighAreasTest {

	@Before
	public void phone() throws Exception {
		Host.phone(StatisticsTest.IMSI);
	}

	/** CallRecordsActivity opened on its second page, as the home shortcut opens it. */
	static Activity highAreas() {
		// Extra "1" opens the activity on its second page, with the same extras the home shortcut
		// sends.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallRecordsActivity.class)
				.putExtra("flag_CallRecordsActivity", "1").putExtra("CallRecordsActivityTitle", "高发地区");
		Activity a = Robolectric.buildActivity(CallRecordsActivity.class, intent).setup().get();
		settle();
		return a;
	}

	@Test
	public void tappingABarListsThatAreasRecords() throws Exception {
		// Three calls go to one place and one call to another, all on 2001-02-10; the sixteen
		// calls of 2001-02-11 fall outside the chosen day.
		for (int n = 1; n <= 3; n++)
			call("1380002010" + n, "测试B省|B市", "2001-02-10");
		call("13800020104", "测试B省|B县", "2001-02-10");
		for (int n = 10; n < 26; n++)
			call("138000201" + n, "测试B省|B镇", "2001-02-11");
		Activity a = highAreas();
		// Both ends are set to the same day, so the range is the single day 2001-02-10; months
		// count from 1 here.
		pick(a.findViewById(R.id.tv_start_time_fragment1), 2001, 2, 10);
		pick(a.findViewById(R.id.tv_end_time_fragment1), 2001, 2, 10);
		a.findViewById(R.id.button_yes_fragment1).performClick();
		settle();
		View chart = a.findViewById(R.id.stackBarChart02View);
		// Two bars, both labelled with the province, hold 3.0 and 1.0 calls; the 2001-02-11 calls
		// are not counted.
		assertEquals(Arrays.asList(Arrays.asList("测试B省", "测试B省"), Arrays.asList(3.0, 1.0)), chartData(chart));

		// The chart lies on its side: bars start 50dp from the left, the first category on top.
		float dp = a.getResources().getDisplayMetrics().density;
		// x lies 5dp past where the bars start. y is 20dp plus half of the first of two equal
		// bands, each (height − 80dp)/2 high. At density 1 and a height of 480, y = 20 + 0.5 × 400
		// / 2 = 120, which is the middle of the band from 20 to 220.
		float x = 55 * dp, y = 20 * dp + 0.5f * (chart.getHeight() - 80 * dp) / 2;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, make a tap.
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
		View toast = ShadowToast.getLatestToast().getView();
		assertEquals("[测试B省, B市]", ((TextView) toast.findViewById(R.id.tv_source)).getText().toString());
		assertEquals("3.0", ((TextView) toast.findViewById(R.id.tv_number)).getText().toString());
		List<String> area = Arrays.asList("13800020103 测试B省|B市 2001-02-10", "13800020102 测试B省|B市 2001-02-10",
				"13800020101 测试B省|B市 2001-02-10");
		// Only the three records of the tapped place are listed, in the reverse of the order they
		// were added; the other place's record is left out.
		assertEquals(area, rows(a.findViewById(R.id.lv_high_areas)));
		// pulling up pages that area's records, of which there are no more
		Host.pullUp(a.findViewById(R.id.lv_high_areas));
		settle();
		assertEquals(area, rows(a.findViewById(R.id.lv_high_areas)));
	}

	@Test
	public void pullingUpLoadsTheNextPage() throws Exception {
		for (int n = 10; n < 26; n++)
			call("138000202" + n, "测试B省|B市", "2001-02-12");
		Activity a = highAreas();
		ListView list = a.findViewById(R.id.lv_high_areas);
		List<String> expected = page(1);
		// The first load is asynchronous, so the rows are polled until they equal the server's
		// first page.
		assertTrue(Host.waitFor(() -> rows(list).equals(expected)));

		Host.pullUp(list);
		settle();
		expected.addAll(page(2));
		// Page 2 is appended after page 1 and does not replace it.
		assertEquals(expected, rows(list));
	}

	/** The pager asks for the view again while it still holds it: only that view leaves the pager. */
	@Test
	public void viewAskedForAgainLeavesTheOtherPage() {
		Activity a = highAreas();
		FragmentHighAreas.fragmentHighAreas.onCreateView(a.getLayoutInflater(),
				(ViewGroup) a.findViewById(R.id.viewpager_main), null);
		assertNull(a.findViewById(R.id.lv_high_areas));
		assertNotNull(a.findViewById(R.id.lv_tag_records));
	}

	/** The list's rows as "tel addr date", without the header and footer rows. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// Positions 0 and getCount() - 1 are the header and the footer, so a list holding only
		// those gives an empty result.
		for (int i = 1; i < list.getCount() - 1; i++) {
			NumberInfo info = (NumberInfo) list.getItemAtPosition(i);
			rows.add(info.getNumber() + " " + info.getSource() + " " + info.getDate());
		}
		return rows;
	}

	/** The server's page of all call records, as the list asks for it. */
	private static List<String> page(int page) throws Exception {
		// A starttime of 2000-01-01 lies before every date used here, so the pages cover all
		// stored calls.
		JSONArray data = new JSONObject(Host.post("interface/callin", "starttime=2000-01-01&page=" + page
				+ "&limit=" + GlobalSetting.onePageCount)).getJSONArray("data");
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < data.length(); i++)
			rows.add(data.getJSONObject(i).getString("tel") + " " + data.getJSONObject(i).getString("addr") + " "
					+ data.getJSONObject(i).getString("date"));
		return rows;
	}
}

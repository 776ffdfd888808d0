/*
 * Drives the three statistics charts on the main screen through their date pickers and query
 * buttons, and reads back what each chart received by reflecting into the chart library's private
 * fields. Test data is posted to the server before the activity starts, so its first requests
 * already see it. chartData and field are the shared readers. chartData takes the first chart a
 * DemoView binds and that chart's first data set. field walks up the class chain to reach a named
 * field.
 */
package com.example.policesystem;

import static com.example.policesystem.Host.pick;
import static com.example.policesystem.Host.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.example.policesystem.myview.DemoView;
import com.example.policesystem.utils.TimeRender;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.xclcharts.chart.BarData;
import org.xclcharts.renderer.XChart;

/** The statistics pager of FragmentMain (tab 1 of MainActivity) and its three charts. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
	/**
	 * Serves as both the device identity and the imei posted with the tag, so that tag is credited
	 * to this phone.
	 */
	static final String IMSI = "460020000000001";

	/**
	 * Runs before every test, so the identity is already set when home() registers it and starts
	 * the activity.
	 */
	@Before
	public void phone() throws Exception {
		Host.phone(IMSI);
	}

	/** Starts MainActivity for a registered phone and waits for its first requests. */
	private static Activity home() throws Exception {
		// Registration has to come before buildActivity, because setup() runs the activity's
		// create, start and resume at once; settle() then lets the start-up requests finish.
		Host.register(IMSI, "13800020001");
		Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return a;
	}

	@Test
	public void chartsShowTheServerTotals() throws Exception {
		// Two calls on 2001-02-03 from one province and one on 2001-02-05 from another. For the
		// range 2001-02-03 to 2001-02-05 the first chart should give 2, 0, 1 by day, with the
		// empty 2001-02-04 kept as a category. The second chart should give 2 and 1 by province.
		call("13800020011", "测试B省|B市", "2001-02-03");
		call("13800020012", "测试B省|B市", "2001-02-03");
		call("13800020013", "测试B乙省|B乙市", "2001-02-05");
		Host.post("interface/addsigntel", "tel=13800020014&level=2&imei=" + IMSI);
		Activity a = home();

		pick(a.findViewById(R.id.tv_start_time_fragment1), 2001, 2, 3);
		pick(a.findViewById(R.id.tv_end_time_fragment1), 2001, 2, 5);
		a.findViewById(R.id.button_yes_fragment1).performClick();
		settle();
		assertEquals(Arrays.asList(Arrays.asList("2001-02-03", "2001-02-04", "2001-02-05"), Arrays.asList(2.0, 0.0, 1.0)),
				chartData(a.findViewById(R.id.areaChart01View)));

		// The call-number page has its own date views and query button, under the fragment2 ids.
		a.findViewById(R.id.button_call_number).performClick();
		pick(a.findViewById(R.id.tv_start_time_fragment2), 2001, 2, 3);
		pick(a.findViewById(R.id.tv_end_time_fragment2), 2001, 2, 5);
		a.findViewById(R.id.button_yes_fragment2).performClick();
		settle();
		assertEquals(Arrays.asList(Arrays.asList("测试B省", "测试B乙省"), Arrays.asList(2.0, 1.0)),
				chartData(a.findViewById(R.id.barChart01View)));

		// Tags are dated the day they are made, so today's count is the server's, mine included.
		a.findViewById(R.id.button_tag_number).performClick();
		// No dates are picked here, so the page's default range applies; the assertion expects
		// that range to yield only today's category.
		a.findViewById(R.id.buttom_yes_fragment3).performClick();
		settle();
		String today = TimeRender.getDate("yyyy-MM-dd");
		// The total comes from the same server query over today alone, and is cast to double
		// because chart values compare as Double.
		int tagged = new JSONObject(Host.post("interface/getteltotal", "starttime=" + today + "&endtime=" + today))
				.getInt("total");
		assertTrue(tagged >= 1);
		assertEquals(Arrays.asList(Arrays.asList(today), Arrays.asList((double) tagged)),
				chartData(a.findViewById(R.id.areaChart02View)));
	}

	@Test
	public void rangeWithoutCallsToastsNoData() throws Exception {
		Activity a = home();
		a.findViewById(R.id.button_call_number).performClick();
		pick(a.findViewById(R.id.tv_start_time_fragment2), 2001, 2, 20);
		pick(a.findViewById(R.id.tv_end_time_fragment2), 2001, 2, 20);
		// The toasts are cleared just before the query click, so a start-up toast cannot satisfy
		// the check.
		ShadowToast.reset();
		a.findViewById(R.id.button_yes_fragment2).performClick();
		settle();
		// The actual toast text is the failure message; endsWith checks only the fixed ending of
		// the text.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("时间区间无数据"));
	}

	/** With the server out of reach, a chart request fails without a crash; two charts say so. */
	@Test
	public void unreachableServerFailsTheCharts() throws Exception {
		Activity a = home();
		// The second activity is built before the server stops, so its start-up requests succeed
		// and only its later query meets the stopped server.
		Activity areas = HighAreasTest.highAreas();
		Host.server.stop();
		try {
			// The first chart's query only has to complete without throwing; no toast is checked
			// for it.
			a.findViewById(R.id.button_yes_fragment1).performClick();
			settle();
			a.findViewById(R.id.button_call_number).performClick();
			ShadowToast.reset();
			a.findViewById(R.id.button_yes_fragment2).performClick();
			settle();
			assertEquals("数据获取失败", ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
			areas.findViewById(R.id.button_yes_fragment1).performClick();
			settle();
			assertEquals("数据获取失败", ShadowToast.getTextOfLatestToast());
		} finally {
			// This sits in finally, so the server is reset whether or not the assertions pass.
			Host.emptyServer();
		}
	}

	/** A call record reported by another phone, at noon of date. */
	static void call(String tel, String addr, String date) throws Exception {
		// The server must answer "100", so a failed setup stops the test here rather than in a
		// chart assertion.
		assertEquals("100", Host.post("interface/addcallin", "tel=" + tel + "&addr=" + addr + "&date=" + date
				+ "&time=12:00:00"));
	}

	/** The categories the chart view gave its chart and the values of the chart's first data set. */
	static List<?> chartData(View view) throws Exception {
		XChart chart = ((DemoView) view).bindChart().get(0);
		// dataSource is the chart's private list of data sets; only the first set is read.
		Object set = ((List<?>) field(chart, "dataSource")).get(0);
		// BarData is read through getDataSet() and other sets through their dataSet field. Either
		// way, both chart kinds give the same shape: categories first, then values.
		return Arrays.asList(field(chart, "categories"),
				set instanceof BarData ? ((BarData) set).getDataSet() : field(set, "dataSet"));
	}

	private static Object field(Object o, String name) throws Exception {
		// Starts at the runtime class and climbs superclasses, since the field may be declared in
		// a parent chart class; the loop ends only by returning or rethrowing.
		for (Class<?> c = o.getClass();; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// Once a class with no superclass has been searched, the lookup is exhausted, so
				// the last NoSuchFieldException is rethrown.
				if (c.getSuperclass() == null)
					throw e;
			}
		}
	}
}

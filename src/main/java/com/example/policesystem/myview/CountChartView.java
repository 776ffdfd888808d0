package com.example.policesystem.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;

import com.example.policesystem.R;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.AreaChart;
import org.xclcharts.chart.AreaData;
import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.renderer.XChart;

/**
 * Shared part of the count charts (BarChart01View, AreaChart01View, AreaChart02View): one count
 * per category label, drawn in the view's colour on an axis from min to max with whole-number
 * labels. Each view adds the label and count of each item of its list, and draws an area chart
 * unless it draws another.
 */
public abstract class CountChartView<T> extends DemoView {

	private String TAG = getClass().getSimpleName();
	private final int color;
	private final XChart chart = newChart();
	private final List<String> chartLabels = new LinkedList<String>();
	private List<Double> dataSeries;

	/** color: the colour the counts are drawn in. */
	public CountChartView(Context context, AttributeSet attrs, int color) {
		super(context, attrs);
		this.color = color;
	}

	/** Adds the item's label and count, with add(label, count). */
	protected abstract void add(T item);

	protected void add(String label, String count) {
		chartLabels.add(label);
		dataSeries.add(Double.parseDouble(count));
	}

	/** The chart the counts are drawn on. */
	protected XChart newChart() {
		return new AreaChart();
	}

	/** Hands the counts, in the view's colour, to the chart. */
	protected void setDataSource(XChart chart, List<Double> dataSeries, int color) {
		((AreaChart) chart).setDataSource(Arrays.asList(new AreaData("", dataSeries, color)));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		chart.setChartRange(w, h);
	}

	/**
	 * Replaces the chart content with the given items' counts, drawn on an axis from min to max.
	 */
	public void initView(List<T> items, double max, double min, double step) {
		chartLabels.clear();
		dataSeries = new LinkedList<Double>();
		for (T item : items) {
			add(item);
		}
		setDataSource(chart, dataSeries, color);
		try {
			int[] ltrb = getBarLnDefaultSpadding();
			chart.setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);
			chart.setCategories(chartLabels);

			chart.getDataAxis().setAxisMax(max);
			chart.getDataAxis().setAxisMin(min);
			chart.getDataAxis().setAxisSteps(step);
			chart.getDataAxis().getTickLabelPaint().setTextSize(getResources().getDimension(R.dimen.px22));
			chart.getCategoryAxis().getTickLabelPaint().setTextSize(getResources().getDimension(R.dimen.px22));
			chart.getCategoryAxis().setTickLabelRotateAngle(-45f);

			// 坐标值取整
			chart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack() {
				public String textFormatter(String value) {
					return new DecimalFormat("#0").format(Double.parseDouble(value));
				}
			});
			// 各点的数量取整
			chart.setItemLabelFormatter(new IFormatterDoubleCallBack() {
				public String doubleFormatter(Double value) {
					return new DecimalFormat("#0").format(value);
				}
			});
			postInvalidate();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	@Override
	public void render(Canvas canvas) {
		try {
			bindChart().get(0).render(canvas);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	@Override
	public List<XChart> bindChart() {
		return Arrays.asList(chart);
	}
}

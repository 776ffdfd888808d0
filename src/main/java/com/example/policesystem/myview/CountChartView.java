package com.example.policesystem.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;

import com.example.policesystem.R;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.renderer.XChart;

/**
 * Shared part of the count charts (BarChart01View, AreaChart01View, AreaChart02View): one count
 * per category label, drawn on an axis from min to max with whole-number labels.
 */
public abstract class CountChartView extends DemoView {

	private String TAG = getClass().getSimpleName();
	List<String> chartLabels = new LinkedList<String>();

	public CountChartView(Context context) {
		super(context);
	}

	public CountChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CountChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		bindChart().get(0).setChartRange(w, h);
	}

	/**
	 * Draws the chart that bindChart gives, with the labels in chartLabels, once the subclass has
	 * given it its data.
	 */
	protected void chartRender(double max, double min, double step) {
		XChart chart = bindChart().get(0);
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
}

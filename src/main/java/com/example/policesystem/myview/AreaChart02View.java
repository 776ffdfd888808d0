package com.example.policesystem.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;

import com.example.policesystem.R;
import com.example.policesystem.model.TagNumber;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.AreaChart;
import org.xclcharts.chart.AreaData;
import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.renderer.XChart;

/**
 * Area chart of the numbers tagged per day: one point per date.
 */
public class AreaChart02View extends DemoView {

	private String TAG = "AreaChart02View";
	private AreaChart chart = new AreaChart();
	List<String> chartLabels = new LinkedList<String>();
	List<AreaData> AreaDataSet = new LinkedList<AreaData>();

	public AreaChart02View(Context context) {
		super(context);
	}

	public AreaChart02View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AreaChart02View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Replaces the chart content with the given daily counts, drawn on an axis from min to max.
	 */
	public void initView(List<TagNumber> tagNumbers, double max, double min, double step) {
		chartLabels.clear();
		AreaDataSet.clear();
		List<Double> dataSeries = new LinkedList<Double>();
		for (TagNumber tagNumber : tagNumbers) {
			chartLabels.add(tagNumber.getDate());
			dataSeries.add(Double.parseDouble(tagNumber.getNumber()));
		}
		AreaDataSet.add(new AreaData("", dataSeries, Color.rgb(242, 110, 80)));
		chartRender(max, min, step);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		chart.setChartRange(w, h);
	}

	private void chartRender(double max, double min, double step) {
		try {
			int[] ltrb = getBarLnDefaultSpadding();
			chart.setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);
			chart.setCategories(chartLabels);
			chart.setDataSource(AreaDataSet);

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
			chart.render(canvas);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	@Override
	public List<XChart> bindChart() {
		List<XChart> lst = new ArrayList<XChart>();
		lst.add(chart);
		return lst;
	}
}

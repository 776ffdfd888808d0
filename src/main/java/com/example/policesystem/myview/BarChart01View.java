package com.example.policesystem.myview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.example.policesystem.model.CallNumber;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.BarChart;
import org.xclcharts.chart.BarData;
import org.xclcharts.renderer.XChart;

/**
 * Vertical bar chart of calls per address: one bar per address, labelled with the address's
 * first part.
 */
public class BarChart01View extends CountChartView {

	private BarChart chart = new BarChart();

	public BarChart01View(Context context) {
		super(context);
	}

	public BarChart01View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BarChart01View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Replaces the chart content with the given counts, drawn on an axis from min to max.
	 */
	public void initView(List<CallNumber> callNumbers, double max, double min, double step) {
		chartLabels.clear();
		List<Double> dataSeries = new LinkedList<Double>();
		for (CallNumber callNumber : callNumbers) {
			chartLabels.add(callNumber.getAddress().get(0));
			dataSeries.add(Double.parseDouble(callNumber.getNumber()));
		}
		List<BarData> dataSet = new LinkedList<BarData>();
		dataSet.add(new BarData("", dataSeries, Color.rgb(64, 175, 240)));
		chart.setDataSource(dataSet);
		chartRender(max, min, step);
	}

	@Override
	public List<XChart> bindChart() {
		List<XChart> lst = new ArrayList<XChart>();
		lst.add(chart);
		return lst;
	}
}

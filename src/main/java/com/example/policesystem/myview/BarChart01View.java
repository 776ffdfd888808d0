/*
 * Draws one bar per item, reusing CountChartView's labels, axis and formatting but swapping the
 * area chart for a bar chart. newChart runs while the base class initialises its chart field,
 * before this class's constructor body, so an override must not read fields of this class.
 */
package com.example.policesystem.myview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.example.policesystem.model.CallNumber;

import java.util.Arrays;
import java.util.List;

import org.xclcharts.chart.BarChart;
import org.xclcharts.chart.BarData;
import org.xclcharts.renderer.XChart;

/**
 * Vertical bar chart of calls per address: one bar per address, labelled with the address's
 * first part.
 */
public class BarChart01View extends CountChartView<CallNumber> {

	public BarChart01View(Context context, AttributeSet attrs) {
		super(context, attrs, Color.rgb(64, 175, 240));
	}

	protected void add(CallNumber callNumber) {
		// The label is the first element of the address list; the count string is parsed as a
		// double by the base, and a non-numeric count throws out of initView because the add loop
		// sits outside its try.
		add(callNumber.getAddress().get(0), callNumber.getNumber());
	}

	@Override
	protected XChart newChart() {
		return new BarChart();
	}

	@Override
	protected void setDataSource(XChart chart, List<Double> dataSeries, int color) {
		((BarChart) chart).setDataSource(Arrays.asList(new BarData("", dataSeries, color)));
	}
}

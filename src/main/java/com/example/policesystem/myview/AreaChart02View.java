package com.example.policesystem.myview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.example.policesystem.model.TagNumber;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.AreaChart;
import org.xclcharts.chart.AreaData;
import org.xclcharts.renderer.XChart;

/**
 * Area chart of the numbers tagged per day: one point per date.
 */
public class AreaChart02View extends CountChartView {

	private AreaChart chart = new AreaChart();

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
	 * Replaces the chart content with the given counts, drawn on an axis from min to max.
	 */
	public void initView(List<TagNumber> tagNumbers, double max, double min, double step) {
		chartLabels.clear();
		List<Double> dataSeries = new LinkedList<Double>();
		for (TagNumber tagNumber : tagNumbers) {
			chartLabels.add(tagNumber.getDate());
			dataSeries.add(Double.parseDouble(tagNumber.getNumber()));
		}
		List<AreaData> dataSet = new LinkedList<AreaData>();
		dataSet.add(new AreaData("", dataSeries, Color.rgb(242, 110, 80)));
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

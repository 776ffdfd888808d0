// Stand-in for the chart library's BarData, written from this app's callers.
package org.xclcharts.chart;

import java.util.List;

/** One data set: a value per category, drawn in one colour. */
public class BarData {
	private final List<Double> dataSet;
	final int color;

	/** key names the set in a legend; the stand-in draws no legend. */
	public BarData(String key, List<Double> dataSet, int color) {
		this.dataSet = dataSet;
		this.color = color;
	}

	public List<Double> getDataSet() {
		return dataSet;
	}
}

// Stand-in for the chart library's area data set, written from this app's chart views.
package org.xclcharts.chart;

import java.util.List;

/** One area: a value per category, outlined in its colour and filled in a lighter shade of it. */
public class AreaData {
	final List<Double> dataSet;
	final int color;

	/** key names the area in a legend; the stand-in draws no legend. */
	public AreaData(String key, List<Double> dataSet, int color) {
		this.dataSet = dataSet;
		this.color = color;
	}
}

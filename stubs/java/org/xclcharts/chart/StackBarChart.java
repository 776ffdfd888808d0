// Stand-in for the chart library's StackBarChart, written from this app's callers: the data sets
// of a category are stacked end to end, starting from 0, in data set order.
package org.xclcharts.chart;

import org.xclcharts.event.click.BarPosition;

import java.util.ArrayList;
import java.util.List;

public class StackBarChart extends BarChart {

	@Override
	protected List<BarPosition> barPositions() {
		List<BarPosition> positions = new ArrayList<BarPosition>();
		float thickness = barThickness(1);
		for (int c = 0; c < categories.size(); c++) {
			double base = 0;
			for (int d = 0; d < dataSource.size(); d++) {
				List<Double> values = dataSource.get(d).getDataSet();
				if (c >= values.size()) continue;
				double value = values.get(c);
				if (!(hideBarEqualAxisMin && value == axisMin()))
					positions.add(new BarPosition(d, c, barRect(base, base + value, categoryPos(c), thickness)));
				base += value;
			}
		}
		return positions;
	}
}

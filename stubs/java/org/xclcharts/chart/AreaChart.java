// Stand-in for the chart library's AreaChart, written from this app's chart views: axes plus, per
// data set, the polygon from the bottom axis through a point per category, with value labels.
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import org.xclcharts.renderer.XChart;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the axes, then for each data set a filled area at alpha 100, its outline, and a dot and
 * value label per point; unlike the library's AreaChart, this stub draws no legend or title.
 */
public class AreaChart extends XChart {

	private List<AreaData> dataSource = new ArrayList<AreaData>();
	private final Paint areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint itemLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AreaChart() {
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(2);
		itemLabelPaint.setColor(Color.BLACK);
		itemLabelPaint.setTextSize(18);
		itemLabelPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setDataSource(List<AreaData> dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public void render(Canvas canvas) {
		renderAxes(canvas);
		for (AreaData area : dataSource) {
			int n = Math.min(area.dataSet.size(), categories.size());
			if (n == 0) continue;
			Path outline = new Path();
			for (int i = 0; i < n; i++) {
				if (i == 0) outline.moveTo(categoryPos(i), valuePos(area.dataSet.get(i)));
				else outline.lineTo(categoryPos(i), valuePos(area.dataSet.get(i)));
			}
			Path fill = new Path(outline);
			fill.lineTo(categoryPos(n - 1), plotBottom());
			fill.lineTo(categoryPos(0), plotBottom());
			fill.close();
			areaPaint.setColor(area.color);
			areaPaint.setAlpha(100);
			canvas.drawPath(fill, areaPaint);
			linePaint.setColor(area.color);
			canvas.drawPath(outline, linePaint);
			areaPaint.setAlpha(255);
			for (int i = 0; i < n; i++) {
				float x = categoryPos(i), y = valuePos(area.dataSet.get(i));
				canvas.drawCircle(x, y, 4, areaPaint);
				canvas.drawText(itemLabel(area.dataSet.get(i)), x, y - 8, itemLabelPaint);
			}
		}
	}
}

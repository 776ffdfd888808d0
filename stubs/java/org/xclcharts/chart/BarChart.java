// Stand-in for the chart library's BarChart, written from this app's callers: axes plus a bar per
// category and data set, side by side, with its value label; answers which bar holds a point.
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.xclcharts.event.click.BarPosition;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;

import java.util.ArrayList;
import java.util.List;

public class BarChart extends XChart {

	public static class Bar {
		private final Paint itemLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		float barMaxPxHeight = Float.MAX_VALUE;

		Bar() {
			itemLabelPaint.setColor(Color.BLACK);
			itemLabelPaint.setTextSize(18);
			itemLabelPaint.setTextAlign(Paint.Align.CENTER);
		}

		public Paint getItemLabelPaint() {
			return itemLabelPaint;
		}

		/** Caps a bar's thickness across the category axis. */
		public void setBarMaxPxHeight(float px) {
			barMaxPxHeight = px;
		}
	}

	protected List<BarData> dataSource = new ArrayList<BarData>();
	protected boolean hideBarEqualAxisMin;
	private final Bar bar = new Bar();
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint focusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean listenItemClick, showClickedFocus;
	private RectF focusRect;

	public void setChartDirection(XEnum.Direction direction) {
		this.direction = direction;
	}

	public void setDataSource(List<BarData> dataSource) {
		this.dataSource = dataSource;
	}

	public Bar getBar() {
		return bar;
	}

	/** The stand-in draws a fixed plot: it never zooms or pans, so these have nothing to turn off. */
	public void disableScale() {
	}

	public void disablePanMode() {
	}

	public void setPlotPanMode(XEnum.PanMode mode) {
	}

	/** Bars whose value equals the axis min are left out. */
	public void hideBarEqualAxisMin() {
		hideBarEqualAxisMin = true;
	}

	/** Makes getPositionRecord answer; without it no bar is reported. */
	public void ActiveListenItemClick() {
		listenItemClick = true;
	}

	/** Lets showFocusRectF mark a bar. */
	public void showClikedFocus() {
		showClickedFocus = true;
	}

	public void showFocusRectF(RectF rect) {
		focusRect = rect;
	}

	public Paint getFocusPaint() {
		return focusPaint;
	}

	/** The bar drawn at (x, y) in chart (view) pixels, or null. */
	public BarPosition getPositionRecord(float x, float y) {
		if (!listenItemClick) return null;
		for (BarPosition position : barPositions()) {
			if (position.getRectF().contains(x, y)) return position;
		}
		return null;
	}

	protected float barThickness(int barsPerCategory) {
		return Math.min(categorySlot() * 0.6f / Math.max(1, barsPerCategory), bar.barMaxPxHeight);
	}

	/** Rectangle between two values on the data axis, thickness wide around a centre on the category axis. */
	protected RectF barRect(double from, double to, float centre, float thickness) {
		float a = valuePos(from), b = valuePos(to);
		if (direction == XEnum.Direction.HORIZONTAL)
			return new RectF(Math.min(a, b), centre - thickness / 2, Math.max(a, b), centre + thickness / 2);
		return new RectF(centre - thickness / 2, Math.min(a, b), centre + thickness / 2, Math.max(a, b));
	}

	/** Every bar as it is drawn, from the current data, bounds and size. */
	protected List<BarPosition> barPositions() {
		List<BarPosition> positions = new ArrayList<BarPosition>();
		float thickness = barThickness(dataSource.size());
		for (int d = 0; d < dataSource.size(); d++) {
			List<Double> values = dataSource.get(d).getDataSet();
			for (int c = 0; c < values.size() && c < categories.size(); c++) {
				if (hideBarEqualAxisMin && values.get(c) == axisMin()) continue;
				float centre = categoryPos(c) + (d - (dataSource.size() - 1) / 2f) * thickness;
				positions.add(new BarPosition(d, c, barRect(axisMin(), values.get(c), centre, thickness)));
			}
		}
		return positions;
	}

	@Override
	public void render(Canvas canvas) {
		renderAxes(canvas);
		Paint labelPaint = bar.itemLabelPaint;
		for (BarPosition position : barPositions()) {
			RectF r = position.getRectF();
			barPaint.setColor(dataSource.get(position.getDataID()).color);
			canvas.drawRect(r, barPaint);
			String label = itemLabel(dataSource.get(position.getDataID()).getDataSet().get(position.getDataChildID()));
			if (direction == XEnum.Direction.HORIZONTAL)
				canvas.drawText(label, r.centerX(), r.centerY() + labelPaint.getTextSize() / 3, labelPaint);
			else
				canvas.drawText(label, r.centerX(), r.top - 4, labelPaint);
		}
		if (showClickedFocus && focusRect != null) canvas.drawRect(focusRect, focusPaint);
	}
}

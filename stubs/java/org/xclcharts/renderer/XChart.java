// Stand-in for the chart library's base chart, written from this app's callers: a plain renderer
// that keeps the categories and axis bounds and draws both axes on the Canvas.
package org.xclcharts.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.common.IFormatterTextCallBack;

import java.util.ArrayList;
import java.util.List;

public abstract class XChart {

	/** Label paint, margin, bounds and formatter of one axis. */
	public static class Axis {
		private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint tickLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private float tickLabelMargin = 10;
		private float tickLabelRotateAngle;
		private double axisMax = 100, axisMin = 0, axisSteps = 10;
		private IFormatterTextCallBack labelFormatter;

		Axis() {
			axisPaint.setColor(Color.BLACK);
			tickLabelPaint.setColor(Color.DKGRAY);
			tickLabelPaint.setTextSize(18);
		}

		public Paint getAxisPaint() {
			return axisPaint;
		}

		public Paint getTickLabelPaint() {
			return tickLabelPaint;
		}

		public void setTickLabelMargin(int margin) {
			tickLabelMargin = margin;
		}

		public void setTickLabelRotateAngle(float angle) {
			tickLabelRotateAngle = angle;
		}

		public void setAxisMax(double max) {
			axisMax = max;
		}

		public void setAxisMin(double min) {
			axisMin = min;
		}

		public void setAxisSteps(double steps) {
			axisSteps = steps;
		}

		public void setLabelFormatter(IFormatterTextCallBack formatter) {
			labelFormatter = formatter;
		}

		String label(String text) {
			return labelFormatter == null ? text : labelFormatter.textFormatter(text);
		}

		/** Tick values from min in steps up to max; just min and max when the step is not positive. */
		List<Double> ticks() {
			List<Double> ticks = new ArrayList<Double>();
			if (axisSteps <= 0) {
				ticks.add(axisMin);
				if (axisMax != axisMin) ticks.add(axisMax);
				return ticks;
			}
			for (int i = 0; axisMin + i * axisSteps <= axisMax + axisSteps * 1e-6; i++) {
				ticks.add(axisMin + i * axisSteps);
			}
			return ticks;
		}
	}

	/** Grid lines across the plot; the stand-in draws the vertical ones when asked. */
	public static class PlotGrid {
		private final Paint verticalLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private boolean showVerticalLines;

		PlotGrid() {
			verticalLinePaint.setColor(Color.LTGRAY);
		}

		public void showVerticalLines() {
			showVerticalLines = true;
		}

		public void setVerticalLineStyle(XEnum.LineStyle style) {
			verticalLinePaint.setPathEffect(new DashPathEffect(new float[] { 2, 4 }, 0));
		}
	}

	/** Axis titles; the app sets no title text, so nothing of it is drawn. */
	public static class AxisTitle {
		private final Paint lowerTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		public Paint getLowerTitlePaint() {
			return lowerTitlePaint;
		}
	}

	protected float width, height;
	protected float paddingLeft, paddingTop, paddingRight, paddingBottom;
	protected XEnum.Direction direction = XEnum.Direction.VERTICAL;
	protected List<String> categories = new ArrayList<String>();
	protected IFormatterDoubleCallBack itemLabelFormatter;
	private final Axis dataAxis = new Axis();
	private final Axis categoryAxis = new Axis();
	private final PlotGrid plotGrid = new PlotGrid();
	private final AxisTitle axisTitle = new AxisTitle();

	/** The drawing size, normally the view's size. */
	public void setChartRange(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public void setPadding(float left, float top, float right, float bottom) {
		paddingLeft = left;
		paddingTop = top;
		paddingRight = right;
		paddingBottom = bottom;
	}

	public void setCategories(List<String> categories) {
		this.categories = categories;
	}

	/** No chart title is set by the app, so there is nothing to align. */
	public void setTitleAlign(XEnum.HorizontalAlign align) {
	}

	public void setItemLabelFormatter(IFormatterDoubleCallBack formatter) {
		itemLabelFormatter = formatter;
	}

	public Axis getDataAxis() {
		return dataAxis;
	}

	public Axis getCategoryAxis() {
		return categoryAxis;
	}

	public PlotGrid getPlotGrid() {
		return plotGrid;
	}

	public AxisTitle getAxisTitle() {
		return axisTitle;
	}

	public abstract void render(Canvas canvas);

	protected float plotBottom() {
		return height - paddingBottom;
	}

	/** Pixel of a value on the data axis (y when vertical, x when horizontal), kept inside the plot. */
	protected float valuePos(double value) {
		double range = dataAxis.axisMax - dataAxis.axisMin;
		double f = range > 0 ? (value - dataAxis.axisMin) / range : 0;
		f = Math.max(0, Math.min(1, f));
		if (direction == XEnum.Direction.HORIZONTAL)
			return (float) (paddingLeft + f * (width - paddingRight - paddingLeft));
		return (float) (plotBottom() - f * (plotBottom() - paddingTop));
	}

	/** Room each category gets along the category axis. */
	protected float categorySlot() {
		float length = direction == XEnum.Direction.HORIZONTAL ? plotBottom() - paddingTop
				: width - paddingRight - paddingLeft;
		return length / Math.max(1, categories.size());
	}

	/** Centre of category i along the category axis. */
	protected float categoryPos(int i) {
		float start = direction == XEnum.Direction.HORIZONTAL ? paddingTop : paddingLeft;
		return start + (i + 0.5f) * categorySlot();
	}

	protected double axisMin() {
		return dataAxis.axisMin;
	}

	protected String itemLabel(double value) {
		return itemLabelFormatter == null ? String.valueOf(value) : itemLabelFormatter.doubleFormatter(value);
	}

	/** Draws the vertical grid lines, both axes and their tick labels. */
	protected void renderAxes(Canvas canvas) {
		boolean horizontal = direction == XEnum.Direction.HORIZONTAL;
		float left = paddingLeft, top = paddingTop, right = width - paddingRight, bottom = plotBottom();
		List<Double> ticks = dataAxis.ticks();

		if (plotGrid.showVerticalLines) {
			int n = horizontal ? ticks.size() : categories.size();
			for (int i = 0; i < n; i++) {
				float x = horizontal ? valuePos(ticks.get(i)) : categoryPos(i);
				canvas.drawLine(x, top, x, bottom, plotGrid.verticalLinePaint);
			}
		}
		canvas.drawLine(left, top, left, bottom, horizontal ? categoryAxis.axisPaint : dataAxis.axisPaint);
		canvas.drawLine(left, bottom, right, bottom, horizontal ? dataAxis.axisPaint : categoryAxis.axisPaint);

		Paint p = dataAxis.tickLabelPaint;
		for (double tick : ticks) {
			String label = dataAxis.label(String.valueOf(tick));
			if (horizontal) {
				p.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(label, valuePos(tick), bottom + dataAxis.tickLabelMargin + p.getTextSize(), p);
			} else {
				p.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(label, left - dataAxis.tickLabelMargin, valuePos(tick) + p.getTextSize() / 3, p);
			}
		}

		p = categoryAxis.tickLabelPaint;
		float angle = categoryAxis.tickLabelRotateAngle;
		for (int i = 0; i < categories.size(); i++) {
			float x, y;
			if (horizontal) {
				x = left - categoryAxis.tickLabelMargin;
				y = categoryPos(i) + p.getTextSize() / 3;
				p.setTextAlign(Paint.Align.RIGHT);
			} else {
				x = categoryPos(i);
				y = bottom + categoryAxis.tickLabelMargin + p.getTextSize();
				p.setTextAlign(angle == 0 ? Paint.Align.CENTER : Paint.Align.RIGHT);
			}
			canvas.save();
			canvas.rotate(angle, x, y);
			canvas.drawText(categoryAxis.label(categories.get(i)), x, y, p);
			canvas.restore();
		}
	}
}

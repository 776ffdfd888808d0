package com.example.policesystem.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import org.xclcharts.common.DensityUtil;
import org.xclcharts.renderer.XChart;

/**
 * Base of the chart views: each subclass keeps its charts, sizes them in onSizeChanged and draws
 * them in render, which this view calls whenever it draws.
 */
public abstract class DemoView extends View {

	public DemoView(Context context) {
		super(context);
	}

	public DemoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DemoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Default chart padding in pixels, left, top, right, bottom: 40, 20, 20 and 60dp, the bottom
	 * leaving room for rotated category labels.
	 */
	protected int[] getBarLnDefaultSpadding() {
		Context context = getContext();
		return new int[] { DensityUtil.dip2px(context, 40), DensityUtil.dip2px(context, 20),
				DensityUtil.dip2px(context, 20), DensityUtil.dip2px(context, 60) };
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		render(canvas);
	}

	public abstract void render(Canvas canvas);

	/** The charts this view draws. */
	public abstract List<XChart> bindChart();
}

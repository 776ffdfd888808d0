// Stand-in for the chart library's BarPosition, written from this app's callers.
package org.xclcharts.event.click;

import android.graphics.RectF;

/** A drawn bar: its data set index, its index within that set (the category) and its rectangle. */
public class BarPosition {
	private final int dataID;
	private final int dataChildID;
	private final RectF rectF;

	public BarPosition(int dataID, int dataChildID, RectF rectF) {
		this.dataID = dataID;
		this.dataChildID = dataChildID;
		this.rectF = rectF;
	}

	public int getDataID() {
		return dataID;
	}

	public int getDataChildID() {
		return dataChildID;
	}

	public RectF getRectF() {
		return rectF;
	}
}

// Stand-in for the chart library's XEnum, written from this app's callers.
package org.xclcharts.renderer;

public class XEnum {
	/** VERTICAL: categories along the bottom, values upwards. HORIZONTAL: categories down the left, values rightwards. */
	public enum Direction { VERTICAL, HORIZONTAL }

	public enum HorizontalAlign { CENTER }

	public enum LineStyle { DOT }

	public enum PanMode { VERTICAL }
}

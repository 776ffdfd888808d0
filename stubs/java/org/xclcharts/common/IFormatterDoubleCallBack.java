// Stand-in for the chart library's item label formatter, written from this app's callers.
package org.xclcharts.common;

public interface IFormatterDoubleCallBack {
	/** Gets the value of a drawn bar or point; returns its label. */
	String doubleFormatter(Double value);
}

// Stand-in for the chart library's axis label formatter, written from this app's callers.
package org.xclcharts.common;

public interface IFormatterTextCallBack {
	/** Gets the axis label as drawn without a formatter (a data tick is its double, e.g. "120.0"). */
	String textFormatter(String value);
}

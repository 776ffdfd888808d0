// Stand-in for the chart library's DensityUtil, written from this app's callers.
package org.xclcharts.common;

import android.content.Context;

public class DensityUtil {

	/** dp to pixels on this screen, rounded: 40dp at density 2.0 gives 80. */
	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}

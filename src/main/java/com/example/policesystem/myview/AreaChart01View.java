package com.example.policesystem.myview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.example.policesystem.model.CallRecordNumber;

/**
 * Area chart of the daily call totals: one point per date.
 */
public class AreaChart01View extends CountChartView<CallRecordNumber> {

	public AreaChart01View(Context context, AttributeSet attrs) {
		super(context, attrs, Color.rgb(64, 175, 240));
	}

	protected void add(CallRecordNumber callRecordNumber) {
		add(callRecordNumber.getDate(), callRecordNumber.getNumber());
	}
}

package com.example.policesystem.myview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.example.policesystem.model.TagNumber;

/**
 * Area chart of the numbers tagged per day: one point per date.
 */
public class AreaChart02View extends CountChartView<TagNumber> {

	public AreaChart02View(Context context, AttributeSet attrs) {
		super(context, attrs, Color.rgb(242, 110, 80));
	}

	protected void add(TagNumber tagNumber) {
		add(tagNumber.getDate(), tagNumber.getNumber());
	}
}

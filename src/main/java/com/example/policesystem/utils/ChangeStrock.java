package com.example.policesystem.utils;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class ChangeStrock {
	/**
	 * 改变控件背景的边框宽度和颜色
	 * @param view 要改变的控件
	 * @param strockWidth 边的宽度
	 * @param color 要改变的颜色
	 */
	public static void changeStrock(View view,String color,int strockWidth){
		// The view's background must be a GradientDrawable, and color a string Color.parseColor
		// accepts, or this throws.
		GradientDrawable myGrad = (GradientDrawable)view.getBackground().mutate();
		myGrad.setStroke(strockWidth, Color.parseColor(color));
	}
}

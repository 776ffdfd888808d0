/*
 * Collects static helpers for formatting times and for opening the system calendar, date and time
 * pickers. Each formatting call builds a new SimpleDateFormat into one shared static field before
 * using it. getDateDialog keeps a start and an end TextView in "yyyy-MM-dd" form and stops the end
 * date from falling before the start date.
 */
package com.example.policesystem.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeRender {
	private static SimpleDateFormat formatBuilder;
	/* 打开系统日历的请求码 */
	private static int CalendarResult = 100;

	/**
	 * 自定义格式获取系统当前时间
	 * 
	 * @param format 传入想要的自定义格式
	 * @return 系统当前时间
	 */
	public static String getDate(String format) {
		formatBuilder = new SimpleDateFormat(format);
		return formatBuilder.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * 默认格式：yyyy-MM-dd  HH:mm:ss
	 * 
	 * @return 系统当前时间
	 */
	public static String getDate() {
		// Note the two spaces between the date part and the time part.
		return getDate("yyyy-MM-dd  HH:mm:ss");
	}

	/**
	 * Formats epoch milliseconds as time of day in the default time zone; getDate3 below gives the
	 * date only.
	 */
	public static String getDate2(long time) {
		formatBuilder = new SimpleDateFormat("HH:mm:ss");
		return formatBuilder.format(new Date(time));
	}
	public static String getDate3(long time) {
		formatBuilder = new SimpleDateFormat("yyyy-MM-dd");
		return formatBuilder.format(new Date(time));
	}

	/*
	 * 将int类型的音频时间转换成规定格式的时间
	 */
	public static String getTimeFromInt(int time) {
		// Input is in milliseconds, and zero or negative shows "0:00". For example, 65,000 gives
		// 65 s and "1:05", while 3,725,000 gives "62:05" because minutes are never folded into
		// hours.
		if (time <= 0) {
			return "0:00";
		} else {
			time = time / 1000;
			String minutes = String.valueOf(time / 60);// 分钟
			String seconds;
			if (time % 60 >= 10) {// 秒
				seconds = String.valueOf(time % 60);
			} else {
				seconds = "0" + String.valueOf(time % 60);
			}
			return minutes + ":" + seconds;
		}
	}

	/**
	 * 打开系统日历
	 * 
	 * @param context
	 */
	public static void getCalendar(Context context) {
		Intent i = new Intent();
		ComponentName cn;
		// Build.VERSION.SDK is the API level as a string; FROYO and later launch the
		// com.android.calendar package, older releases the com.google.android.calendar one, with
		// the same activity class in both cases.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {
			cn = new ComponentName("com.android.calendar",
					"com.android.calendar.LaunchActivity");
		} else {
			cn = new ComponentName("com.google.android.calendar",
					"com.android.calendar.LaunchActivity");
		}
		// The context must be an Activity, because the cast below throws ClassCastException for
		// any other Context type.
		i.setComponent(cn);
		((Activity) context).startActivityForResult(i, CalendarResult);
	}

	/**
	 * 获取日期并显示在传入的TextView中
	 * 
	 * @param context
	 * @param start_textView 起始日期控件
	 * @param end_textView 终止日期控件
	 * @param flag "start"或"end"，表示设置哪个日期
	 */
	public static void getDateDialog(final Context context, final TextView start_textView,
			final TextView end_textView, final String flag) {
		// The dialog opens on today's date.
		final Calendar c = Calendar.getInstance();

		DatePickerDialog dialog = new DatePickerDialog(context,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
						String strMonth;
						String strDayOfMonth;
						// DatePicker months are zero-based, so month 0 becomes "01"; single-digit
						// months and days get a leading zero so the later split yields fixed-width
						// parts.
						if (month + 1 < 10) {
							strMonth = "0" + (month + 1);
						} else {
							strMonth = (month + 1) + "";
						}
						if (dayOfMonth < 10) {
							strDayOfMonth = "0" + dayOfMonth;
						} else {
							strDayOfMonth = dayOfMonth + "";
						}
						if ("start".equals(flag)) {
							start_textView.setText(year + "-" + strMonth + "-" + strDayOfMonth);
						} else if ("end".equals(flag)) {
							end_textView.setText(year + "-" + strMonth + "-" + strDayOfMonth);
						}

						// Both fields are read back after one is set, so each must already hold
						// "yyyy-MM-dd" text or the split, indexing or parsing throws. Joining the
						// zero-padded parts gives a number in yyyyMMdd order, so numeric
						// comparison matches calendar order.
						String[] str = start_textView.getText().toString().split("[-]");
						long start_time = Long.parseLong(str[0] + str[1] + str[2]);
						str = end_textView.getText().toString().split("[-]");
						long end_time = Long.parseLong(str[0] + str[1] + str[2]);
						Log.e("tag", start_time + "..." + end_time);
						// A new start later than the end moves the end up to the new start; a new
						// end earlier than the start is reset to the start, and a toast explains
						// why.
						if ("start".equals(flag) && start_time > end_time) {
							end_textView.setText(year + "-" + strMonth + "-" + strDayOfMonth);
						} else if ("end".equals(flag) && start_time > end_time) {
							end_textView.setText(start_textView.getText());
							ToastUtils.showToast(context, "终止时间不能小于起始时间");
						}

						Log.e("tag", "您选择了：" + year + "年" + strMonth + "月" + strDayOfMonth + "日");

					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	/**
	 * 获取日期时间
	 * 
	 * @param context
	 *            上下文的实例
	 */
	public static void getTimeDialog(Context context) {
		final Calendar c = Calendar.getInstance();
		TimePickerDialog dialog = new TimePickerDialog(context,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker tp, int hourOfDay, int minute) {
						// The chosen time is only logged, not returned or shown.
						Log.e("tag", "您选择了：" + hourOfDay + "时" + minute + "分");
					}
				}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), // 获取分钟
				true); // 是否为二十四小时制
		dialog.show();
	}
}

/*
 * Counts down on a Button: each tick disables it and shows the whole seconds left, and finishing
 * restores the retry label and makes it clickable.
 */
package com.example.policesystem.utils;

import android.os.CountDownTimer;
import android.widget.Button;

public class TimeCount extends CountDownTimer {
	private Button checking;

	public TimeCount(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	public TimeCount(long millisInFuture, long countDownInterval, Button checking) {
		super(millisInFuture, countDownInterval);
		this.checking = checking;

	}

	@Override
	public void onFinish() {
		checking.setText("重新验证");
		checking.setClickable(true);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		checking.setClickable(false);
		// Integer division truncates, so 59,999 ms left shows "59秒".
		checking.setText(millisUntilFinished / 1000 + "秒");
	}
}

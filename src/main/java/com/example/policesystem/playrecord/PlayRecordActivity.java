/*
 * Shows one call recording and plays it back. The recording's number, date and time come from a
 * serializable intent extra and are written into the text views. Playback goes through a Player
 * that is bound to the seek bar and the two time labels. The check box pauses and resumes
 * playback, and dragging the seek bar moves the playback position. Player must exist before the
 * listeners are set and playback starts.
 */
package com.example.policesystem.playrecord;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.policesystem.R;
import com.example.policesystem.model.NumberInfo;

public class PlayRecordActivity extends Activity {
	private CheckBox cb_playbutton;
	private TextView tv_play_time;
	private TextView tv_play_alltime;
	private TextView tv_playrecord_number;
	private TextView tv_playrecord_date;
	private NumberInfo numberInfo;
	private SeekBar musicProgress;
	private Player player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playrecord2);
		// init must run before findView, because findView reads numberInfo to fill its labels.
		init();
		findView();
		setListen();
		playRecord();
	}

	private void setListen() {
		cb_playbutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// A checked box means paused, and unchecking it resumes playback.
				if (arg1) {
					player.pause();
				} else {
					player.play();
				}

			}
		});

	}

	private void init() {
		numberInfo = new NumberInfo();
		// The extras must hold a NumberInfo under this key; findView relies on it being present.
		numberInfo = (NumberInfo) this.getIntent().getExtras()
				.getSerializable("numberInfo_playrecord");
		Log.e("tag", "录音=" + numberInfo);
	}

	private void findView() {
		cb_playbutton = (CheckBox) findViewById(R.id.cb_playbutton);
		tv_play_time = (TextView) findViewById(R.id.tv_play_time);
		tv_play_alltime = (TextView) findViewById(R.id.tv_play_alltime);
		tv_playrecord_number = (TextView) findViewById(R.id.tv_playrecord_number);
		tv_playrecord_number.setText("" + numberInfo.getNumber());
		tv_playrecord_date = (TextView) findViewById(R.id.tv_playrecord_date);
		tv_playrecord_date.setText("日期：" + numberInfo.getDate() + "\n时间："
				+ numberInfo.getTime());
		musicProgress = (SeekBar) findViewById(R.id.music_progress);
		player = new Player(musicProgress, tv_play_time, tv_play_alltime);
		musicProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
	}

	private void playRecord() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the UI thread, so loading the URL does not block onCreate.
				player.playUrl(numberInfo.getCallRecordUrl());
			}
		}).start();

	}

	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Scales bar units to the player's duration: 50 of a max of 100, over a duration of
			// 200000, gives 100000.
			this.progress = progress * player.mediaPlayer.getDuration()
					/ seekBar.getMax();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// seekTo()的参数是相对与影片时间的数字，而不是与seekBar.getMax()相对的数字
			player.mediaPlayer.seekTo(progress);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (player != null) {
			player.stop();
			player = null;
		}
	}

}

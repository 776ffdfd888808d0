/*
 * Streams a recording through one MediaPlayer and mirrors its progress in a seek bar and two time
 * labels. playUrl resets and prepares the source asynchronously. onPrepared starts playback, shows
 * the total duration and starts updateTask, which reschedules itself every second on the main
 * looper. stop cancels the task and releases the player, leaving mediaPlayer null, so it must be
 * the last call.
 */
package com.example.policesystem.playrecord;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.policesystem.utils.TimeRender;

public class Player implements MediaPlayer.OnPreparedListener {
	public MediaPlayer mediaPlayer;
	private SeekBar skbProgress;
	private TextView tv_time;
	private TextView tv_allTime;
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 每秒根据播放位置更新进度条和时间。进度条保持原有的最大值（布局中为100），
	 * PlayRecordActivity按该最大值把拖动位置换算成毫秒。
	 */
	private Runnable updateTask = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer == null) {
				return;
			}
			// Skipped while the bar is pressed so the user's drag is not overwritten; the task
			// keeps rescheduling while paused.
			if (mediaPlayer.isPlaying() && !skbProgress.isPressed()) {
				int position = mediaPlayer.getCurrentPosition();
				int duration = mediaPlayer.getDuration();
				if (duration > 0) {
					// Long arithmetic avoids int overflow; e.g. max 100, position 30000 ms and
					// duration 120000 ms give 25.
					skbProgress.setProgress((int) ((long) skbProgress.getMax() * position / duration));
				}
				tv_time.setText(TimeRender.getTimeFromInt(position));
			}
			handler.postDelayed(this, 1000);
		}
	};

	public Player(SeekBar skbProgress, TextView tv_time, TextView tv_allTime) {
		this.skbProgress = skbProgress;
		this.tv_time = tv_time;
		this.tv_allTime = tv_allTime;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
	}

	public void play() {
		mediaPlayer.start();
	}

	/**
	 * 在线播放录音，准备完成后开始播放
	 */
	public void playUrl(String url) {
		try {
			// reset returns the player to idle so a new source can be set even after an earlier
			// one.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void pause() {
		mediaPlayer.pause();
	}

	/**
	 * 停止播放并释放MediaPlayer
	 */
	public void stop() {
		handler.removeCallbacks(updateTask);
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		tv_allTime.setText(TimeRender.getTimeFromInt(mp.getDuration()));
		// Removing first keeps repeated prepares from running two update loops.
		handler.removeCallbacks(updateTask);
		handler.post(updateTask);
	}
}

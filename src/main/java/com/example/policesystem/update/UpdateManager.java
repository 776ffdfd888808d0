/*
 * Looks for a newer app version on the server and, if the user agrees, downloads and installs it.
 * checkUpdate posts to GlobalSetting.API_VERSION through HttpUtils.doPostAsyn, whose callback runs
 * on the request thread. The callback stores the reply's url in mUrl and posts the notice dialog
 * to the main looper through mHandler. showDownloadDialog must set mProgress and mDownloadDialog
 * before it starts DownloadApkThread, because that thread posts progress to the one and a dismiss
 * to the other.
 */
package com.example.policesystem.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.example.policesystem.R;
import com.example.policesystem.model.GlobalSetting;
import com.example.policesystem.utils.HttpUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 检查服务器上的版本号，比当前versionCode新时提示下载并安装
 */
public class UpdateManager {
	private Context mContext;
	/* 服务器返回的下载地址 */
	private String mUrl;
	/* 下载进度 */
	private int progress;
	/**
	 * Set only by the download dialog's cancel button on the main thread. The download thread
	 * checks it before each read, so a cancel stops at the next 1024-byte chunk and skips the
	 * install.
	 */
	private boolean cancelUpdate = false;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	/* 网络回调在请求线程中，对话框都经主线程显示 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 检测软件更新，没有新版本或请求失败时不提示
	 */
	public void checkUpdate() {
		HttpUtils.doPostAsyn(GlobalSetting.API_VERSION, null, new HttpUtils.CallBack() {
			@Override
			public void onRequestComplete(String result) {
				// HttpUtils returns "-100" for a failed request or a non-200 reply, so such
				// failures end here without a dialog.
				if ("-100".equals(result)) {
					return;
				}
				// A reply that is not JSON or lacks "version" or "url" ends in the catch, and so
				// does a failing version lookup; neither shows a dialog.
				try {
					JSONObject jsonObject = new JSONObject(result);
					int serviceCode = jsonObject.getInt("version");
					mUrl = jsonObject.getString("url");
					// Only a strictly higher code prompts: server 5 against installed 4 shows the
					// dialog, while 4 against 4 does nothing.
					if (serviceCode > getVersionCode()) {
						// Dialogs must be created on the main thread, and this callback runs on
						// the request thread.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								showNoticeDialog();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private int getVersionCode() throws Exception {
		return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
	}

	/**
	 * 显示软件更新对话框
	 */
	private void showNoticeDialog() {
		// A finished activity has no window for the dialog.
		if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(R.string.soft_update_info);
		builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 显示下载进度对话框并开始下载
	 */
	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_updating);
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		builder.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancelUpdate = true;
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		new DownloadApkThread().start();
	}

	private class DownloadApkThread extends Thread {
		@Override
		public void run() {
			// getExternalFilesDir returns null when external storage is unavailable, and the cache
			// dir keeps the download possible.
			File dir = mContext.getExternalFilesDir(null);
			if (dir == null) {
				dir = mContext.getCacheDir();
			}
			final File apkFile = new File(dir, "update.apk");
			boolean finished = false;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(5000);
				// This is -1 when the server sends no length; the bar then never moves, but the
				// download still runs.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(apkFile);
				int count = 0;
				byte[] buf = new byte[1024];
				int numread;
				while (!cancelUpdate && (numread = is.read(buf)) != -1) {
					fos.write(buf, 0, numread);
					count += numread;
					// Computed in long so that large files do not overflow: 30,000,000 bytes times
					// 100 exceeds the int range. With 512,000 of 1,024,000 bytes read this gives
					// 50, and a post happens only when the whole percent changes.
					if (length > 0 && (int) ((long) count * 100 / length) != progress) {
						progress = (int) ((long) count * 100 / length);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mProgress.setProgress(progress);
							}
						});
					}
				}
				fos.close();
				is.close();
				conn.disconnect();
				// False after a cancel, so a partly written file is never installed; any exception
				// also leaves it false.
				finished = !cancelUpdate;
			} catch (Exception e) {
				e.printStackTrace();
			}
			final boolean install = finished;
			// Runs on every outcome, so the dialog always closes; the install happens only for a
			// complete download.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mDownloadDialog.dismiss();
					if (install) {
						installApk(apkFile);
					}
				}
			});
		}
	}

	/**
	 * 安装下载的APK文件
	 */
	private void installApk(File apkFile) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}

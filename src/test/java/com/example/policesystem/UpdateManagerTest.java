/*
 * Runs UpdateManager.checkUpdate from a started StartActivity against the served version file and
 * follows what it shows. A newer version with a download URL brings a notice, then a progress
 * dialog, then an install intent for the downloaded file. An equal version, or a request that gets
 * a 404, brings no dialog. API_VERSION and the served version are shared state, so tearDown
 * restores both after each test.
 */
package com.example.policesystem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;

import com.example.policesystem.model.GlobalSetting;
import com.example.policesystem.update.UpdateManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** UpdateManager.checkUpdate, against the version file that the stand-in serves. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
	/**
	 * Saved at construction so that tearDown can undo the test that points API_VERSION at a
	 * missing address.
	 */
	private final String apiVersion = GlobalSetting.API_VERSION;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		Host.phone("460050000000001");
		activity = Robolectric.buildActivity(StartActivity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		GlobalSetting.API_VERSION = apiVersion;
		// Version 1 is the one the second test treats as already installed.
		Host.version(1, "");
	}

	@Test
	public void newerVersionDownloadsAndInstalls() throws Exception {
		byte[] apk = new byte[50000];
		// Seeded random bytes make a 50000-byte file that can be compared byte for byte after
		// download.
		new Random(7).nextBytes(apk);
		Files.write(new File(Host.VERSION.getParentFile(), "app.apk").toPath(), apk);
		// Version 2 is newer than 1, so the notice should appear.
		Host.version(2, Host.URL + "files/app.apk");
		new UpdateManager(activity).checkUpdate();
		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.soft_update_info), shadowOf(notice).getMessage().toString());

		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the notice close and the download dialog open before they
		// are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(notice.isShowing());
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(notice, download);
		ProgressBar bar = (ProgressBar) download.findViewById(R.id.update_progress);
		// Waiting with peek leaves the intent in place for the read that follows.
		assertTrue(Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file named by the install intent must hold exactly the served bytes.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertEquals(100, bar.getProgress());
		assertFalse(download.isShowing());
	}

	@Test
	public void sameVersionOrFailedRequestShowsNothing() throws Exception {
		Host.version(1, Host.URL + "files/app.apk");
		new UpdateManager(activity).checkUpdate();
		GlobalSetting.API_VERSION = Host.URL + "interface/none"; // answered 404
		new UpdateManager(activity).checkUpdate();
		// Waits a full second because no event is expected; waitFor's result is deliberately
		// ignored.
		long end = System.currentTimeMillis() + 1000;
		Host.waitFor(() -> System.currentTimeMillis() > end);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}

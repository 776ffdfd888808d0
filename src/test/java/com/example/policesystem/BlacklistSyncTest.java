/*
 * Registers a phone and starts MainActivity and LocalService. It then tags and changes numbers on
 * the server through Host.post and reads police.db through DBHelper until the rows match. The
 * service's sync arrives asynchronously, so each check polls through Host.waitFor.
 */
package com.example.policesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.policesystem.database.DBHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** LocalService polls GetBlackList and writes each changed number into police.db t_numberInfo. */
@RunWith(RobolectricTestRunner.class)
public class BlacklistSyncTest {

	@Test
	public void tagsLandInPoliceDb() throws Exception {
		String imsi = "460040000000007";
		Host.phone(imsi);
		Host.register(imsi, "13800040007");
		Robolectric.buildActivity(MainActivity.class).setup();
		Host.startedService();
		SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();

		Host.post("interface/addsigntel", "tel=02040007001&level=1&hint_type=1&hint_content=D提示&imei=" + imsi);
		// Uses contains rather than equals, so the check holds whether one row or several are kept
		// per number; level 1 is expected with colour #e53935.
		assertTrue(Host.waitFor(() -> rows(db, "02040007001").contains("1|1|#e53935|1|D提示")));
		Host.post("interface/altertel", "tel=02040007001&data=level|2&imei=" + imsi);
		// After the level changes to 2, the expected colour is #fb8c00, with status, hint type and
		// hint text unchanged.
		assertTrue(Host.waitFor(() -> rows(db, "02040007001").contains("2|1|#fb8c00|1|D提示")));

		// The reply's time goes with the next polls, so a number that did not change is not sent again.
		int kept = rows(db, "02040007001").size();
		Host.post("interface/addsigntel", "tel=02040007002&level=3&imei=" + imsi);
		// Waiting for the second number shows that a later poll ran before the first number's row
		// count is compared.
		assertTrue(Host.waitFor(() -> !rows(db, "02040007002").isEmpty()));
		assertEquals(kept, rows(db, "02040007001").size());
	}

	/** The rows kept for the number, each as level|status|color|hintType|hintMsg. */
	private static List<String> rows(SQLiteDatabase db, String number) {
		List<String> rows = new ArrayList<>();
		try (Cursor c = db.query("t_numberInfo", new String[] { "level", "status", "color", "hintType", "hintMsg" },
				"number=?", new String[] { number }, null, null, null)) {
			while (c.moveToNext()) {
				rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getString(4));
			}
		}
		return rows;
	}
}

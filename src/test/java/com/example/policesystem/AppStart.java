/*
 * Decides which screen to show by waiting until MainActivity either finishes, which is the route
 * to registration, or its home list holds a record row. In the first case RegistActivity is built
 * from the intent MainActivity started. After the splash hides, print walks the visible view tree
 * depth first, and the decor view is drawn into a bitmap at its laid-out size.
 */
package com.example.policesystem;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would: `mvn test -Dtest=AppStart [-Dphone=registered]`. A new phone
 * is sent to registration; a registered one (registered through the stand-in, with two reported
 * calls) sees the home screen. Prints what the screen shows and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Host.phone sets this value as both the imsi and the imei.
		String imsi = "460001234567890";
		Host.phone(imsi);
		if ("registered".equals(System.getProperty("phone"))) {
			Host.register(imsi, "13800000001");
			Host.post("interface/addcallin", "tel=02012345678&addr=广东|广州&url=" + Host.URL + "r1.mp3");
			Host.post("interface/addcallin", "tel=07558765432&addr=广东|深圳&level=1");
		}
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Setup asked for LocalService, but the service runs only once Host.startedService creates
		// it.
		Host.startedService();
		// The list counts a header row and a footer row, so a count above 2 means at least one
		// record arrived.
		Host.waitFor(() -> main.isFinishing() || MainActivity.lv_data.getCount() > 2);
		Activity shown = main.isFinishing() ? Robolectric.buildActivity(RegistActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get() : main;
		// the splash hides after 2 s
		Host.waitFor(() -> shown.findViewById(R.id.img_start) == null
				|| shown.findViewById(R.id.img_start).getVisibility() == View.GONE);
		View root = shown.getWindow().getDecorView();
		System.out.println("== " + shown.getClass().getSimpleName());
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File("target/screen.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== picture: target/screen.png");
	}

	/**
	 * Skips any view that is not VISIBLE, together with all its children; buttons print too, since
	 * they are TextViews.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

/*
 * Tests RegistActivity as MainActivity opens it for an IMSI the server does not know. regist()
 * builds MainActivity, waits for it to finish, and builds RegistActivity from the intent that
 * MainActivity started. One test follows the code button's countdown, then registers with the code
 * the server issued and checks the stored user. The other checks the toasts for a missing phone,
 * missing fields and a wrong code, and that nothing is registered after them.
 */
package com.example.policesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Registration, opened by MainActivity for a phone the server does not know. */
@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {

	private static RegistActivity regist(String imsi) throws Exception {
		Host.phone(imsi);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// MainActivity finishes on its own for an unregistered phone, and the test waits for that
		// before it looks for the registration intent.
		assertTrue(Host.waitFor(main::isFinishing));
		return Robolectric.buildActivity(RegistActivity.class, Host.started(main, RegistActivity.class)).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * The countdown label is a number followed by "秒". The assert names the text it got if that
	 * suffix is missing; otherwise the number before it is returned.
	 */
	private static int seconds(Button b) {
		String text = b.getText().toString();
		assertTrue(text, text.endsWith("秒"));
		return Integer.parseInt(text.substring(0, text.length() - 1));
	}

	@Test
	public void codeCountdownAndRegisterOpenHome() throws Exception {
		RegistActivity r = regist("460010000000021");
		type(r, R.id.et_username, "王五");
		type(r, R.id.et_userdept, "三所");
		type(r, R.id.et_userphone, "13800010021");
		Button checking = (Button) r.findViewById(R.id.checking);
		checking.performClick();
		assertTrue(Host.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast())));
		int left = seconds(checking);
		// 60 or 59 depending on whether one tick has already run by the time the toast is seen.
		assertTrue(left == 59 || left == 60);
		// The button stays unclickable for the whole countdown, so no second code can be
		// requested.
		assertFalse(checking.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(seconds(checking) < left);
		// Another 60 seconds run the countdown out, which resets the label and makes the button
		// clickable again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("重新验证", checking.getText().toString());
		assertTrue(checking.isClickable());

		// The code the server issued for this number, so that registration succeeds.
		type(r, R.id.et_telcode, Host.server.code("13800010021"));
		r.findViewById(R.id.button_yes).performClick();
		assertTrue(Host.waitFor(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast())));
		// A successful registration starts MainActivity and finishes this screen.
		assertEquals(MainActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
		assertTrue(r.isFinishing());
		// getinfo, queried by IMSI, confirms that the server stored the three typed fields.
		JSONObject user = new JSONObject(Host.post("interface/getinfo", "imei=460010000000021"));
		assertEquals("王五", user.getString("name"));
		assertEquals("三所", user.getString("department"));
		assertEquals("13800010021", user.getString("tel"));
	}

	@Test
	public void emptyFieldsAndWrongCode() throws Exception {
		RegistActivity r = regist("460010000000022");
		Button checking = (Button) r.findViewById(R.id.checking);
		checking.performClick();
		// Without a phone number no code is requested, and the label stays at its initial text, so
		// no countdown started.
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		assertEquals("获取验证码", checking.getText().toString());

		type(r, R.id.et_userdept, "三所");
		type(r, R.id.et_userphone, "13800010022");
		type(r, R.id.et_telcode, "1");
		r.findViewById(R.id.button_yes).performClick();
		// The name is still empty, so this toast comes before any request is sent.
		assertEquals("请填写完整的注册信息", ShadowToast.getTextOfLatestToast());
		long end = System.currentTimeMillis() + 500;
		// The boolean from waitFor is ignored; the call only serves as a 500 ms pause.
		Host.waitFor(() -> System.currentTimeMillis() > end); // a sent request would answer with a toast
		assertEquals("请填写完整的注册信息", ShadowToast.getTextOfLatestToast());

		type(r, R.id.et_username, "赵六");
		r.findViewById(R.id.button_yes).performClick();
		assertTrue(Host.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
		// A wrong code keeps the screen open, and getinfo answers "-101" for the IMSI, so nothing
		// was registered.
		assertFalse(r.isFinishing());
		assertEquals("-101", Host.post("interface/getinfo", "imei=460010000000022"));
	}
}

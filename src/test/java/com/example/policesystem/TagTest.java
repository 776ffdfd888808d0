/*
 * Tests the tag lists on the Tag tab of MainActivity and on TagNumberActivity, along with adding
 * and changing tags on NewTagPhone and withdrawing them by swipe menu or delete icon. Tags are
 * seeded through server posts before the app starts. The UI is then driven, and results are
 * checked against both the shown rows and fresh server queries. The lists are static fields of
 * FragmentTag and TagNumberActivity, so the helpers read them directly. Each list carries one
 * header and one footer row, which is why row counts run two above the tag count. Screens that an
 * activity starts are built from the recorded intent and used only after their data has loaded.
 */
package com.example.policesystem;

import static com.example.policesystem.Host.pullUp;
import static com.example.policesystem.Host.started;
import static com.example.policesystem.Host.text;
import static com.example.policesystem.Host.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.policesystem.model.GlobalSetting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The tag lists, adding or changing a tag and withdrawing a tag, on the Tag tab and the tag
 * number screen. Phone n is imsi 4600300000000n with tel 138000300n; tagged numbers 1380003nnnn.
 */
@RunWith(RobolectricTestRunner.class)
public class TagTest {
	/**
	 * Each phone appends a two-digit n, so every test uses its own phones and tags from one test
	 * do not mix with another's.
	 */
	private static final String IMSI = "4600300000000";

	@Before
	public void server() throws IOException {
		// Sets a default device before each test; start() later switches to the phone the test
		// needs.
		Host.phone(IMSI + "00");
	}

	@Test
	public void tagListsShowAllAndMineExpandAndContactTheUploader() throws Exception {
		// Phone 70 tags one number and phone 71 another, so 71's own list holds only 13800031702,
		// while the all-tags list holds both.
		tag("70", "13800031701", "1");
		tag("71", "13800031702", "2");
		MainActivity main = start("71");
		View tab = tagTab(main);
		assertTrue(Host.waitFor(() -> numbers(FragmentTag.lv_tag).containsAll(Arrays.asList("13800031701", "13800031702"))));
		tab.findViewById(R.id.ll_my_tag).performClick();
		// A count above 2 means at least one data row besides the header and footer.
		assertTrue(Host.waitFor(() -> FragmentTag.lv_my_tag.isShown() && FragmentTag.lv_my_tag.getCount() > 2));
		assertEquals(Arrays.asList("13800031702"), numbers(FragmentTag.lv_my_tag));

		TagNumberActivity tags = tagNumberScreen(main);
		TextView today = tags.findViewById(R.id.tv_today_tag);
		// The today counter must equal the count field of an unfiltered first-page query.
		assertEquals("" + new JSONObject(Host.post("interface/getsigntel", "page=1")).get("count"), today.getText().toString());
		// The other user's tag, second from the top: tapping the row shows its uploader.
		assertEquals("13800031701", numbers(TagNumberActivity.lv_tag).get(1));
		View row = row(TagNumberActivity.lv_tag, 1);
		// Position 2 is the adapter position, which is data position 1 plus the one header row.
		TagNumberActivity.lv_tag.performItemClick(row, 2, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.rl_people_click).getVisibility());
		// The uploader is phone 70, whose tel 13800030070 was registered by tag().
		assertEquals("13800030070", text(row, R.id.tv_people_phone));
		assertEquals("张三:一所", text(row, R.id.tv_people_source));
		row.findViewById(R.id.img_sms).performClick();
		// Each icon starts an activity, and getNextStartedActivity consumes it, so the next read
		// sees the call intent.
		Intent sms = shadowOf(tags).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800030070", sms.getDataString());
		row.findViewById(R.id.img_tel_icon).performClick();
		Intent call = shadowOf(tags).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800030070", call.getDataString());
		// A second tap on the same row hides the uploader panel again.
		TagNumberActivity.lv_tag.performItemClick(row, 2, 0);
		assertEquals(View.GONE, row.findViewById(R.id.rl_people_click).getVisibility());
	}

	@Test
	public void tagListsPageAndReportTheEnd() throws Exception {
		// Seventeen tags are more than one page: the count of 17 below is 15 data rows plus header
		// and footer. One pull up then brings all 17 (19 rows).
		for (int i = 0; i < 17; i++)
			tag("72", "138000340" + (10 + i), "3");
		MainActivity main = start("72");
		// opening the add screen and coming back leaves the list where it was
		tagTab(main).findViewById(R.id.ll_new_tag).performClick();
		// One full page plus header and footer, unchanged by the trip to the add screen.
		assertEquals(17, FragmentTag.lv_tag.getCount());
		// The expected order comes from two server page queries with a fixed early start date, so
		// the test hard-codes no ordering.
		List<String> expected = tels("page=1&limit=" + GlobalSetting.onePageCount + "&starttime=2000-01-01");
		expected.addAll(tels("page=2&limit=" + GlobalSetting.onePageCount + "&starttime=2000-01-01"));
		pullUp(FragmentTag.lv_tag);
		// The two extra rows are the header and footer.
		assertTrue(Host.waitFor(() -> FragmentTag.lv_tag.getCount() == expected.size() + 2));
		assertEquals(expected, numbers(FragmentTag.lv_tag));

		TagNumberActivity tags = tagNumberScreen(main);
		tags.findViewById(R.id.ll_my_tag).performClick();
		assertTrue(Host.waitFor(() -> TagNumberActivity.lv_my_tag.isShown() && TagNumberActivity.lv_my_tag.getCount() == 17));
		pullUp(TagNumberActivity.lv_my_tag);
		assertTrue(Host.waitFor(() -> TagNumberActivity.lv_my_tag.getCount() == 19));
		// Data position 16 is the 17th row. 13800034010 was tagged first (i = 0), so the list runs
		// newest first.
		assertEquals("13800034010", numbers(TagNumberActivity.lv_my_tag).get(16));
		pullUp(TagNumberActivity.lv_my_tag);
		// A third pull finds no more data and shows the empty-result toast; the count staying at
		// 19 shows nothing was appended or cleared.
		assertTrue(Host.waitFor(() -> "查询记录为空".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(19, TagNumberActivity.lv_my_tag.getCount());
	}

	@Test
	public void myTagsPageOnTheTagTab() throws Exception {
		// This is the same paging as above, but on the Tag tab's own my-tags list, which is a
		// separate static list.
		for (int i = 0; i < 17; i++)
			tag("69", "138000341" + (10 + i), "3");
		tagTab(start("69")).findViewById(R.id.ll_my_tag).performClick();
		assertTrue(Host.waitFor(() -> FragmentTag.lv_my_tag.isShown() && FragmentTag.lv_my_tag.getCount() == 17));
		pullUp(FragmentTag.lv_my_tag);
		assertTrue(Host.waitFor(() -> FragmentTag.lv_my_tag.getCount() == 19));
	}

	@Test
	public void addAndChangeFromTheTagTab() throws Exception {
		MainActivity main = start("73");
		View tab = tagTab(main);
		tab.findViewById(R.id.ll_new_tag).performClick();
		NewTagPhone add = newTagPhone(main, "新增标记");
		Spinner levels = add.findViewById(R.id.spinner_tag_danger);
		// getView(2) builds the third level's row straight from the adapter so its label can be
		// checked.
		assertEquals("三级", text(levels.getAdapter().getView(2, null, levels), R.id.tv_spinner_item));
		// Position 1 is stored on the server as lv 2, so the level is the position plus one.
		levels.setSelection(1);
		// tick() runs after each selection change, so the new selection is in place when the
		// button reads it.
		tick();
		((TextView) add.findViewById(R.id.et_tag_phone)).setText("13800032001");
		add.findViewById(R.id.button_tag).performClick();
		assertTrue(Host.waitFor(() -> add.isFinishing() && ShadowToast.showedToast("新增成功")));
		assertEquals("2", myTag("73", "13800032001").getString("lv"));
		// After an add on the Tag tab, the tab shows its my-tags list, which holds only the new
		// number.
		assertTrue(Host.waitFor(() -> FragmentTag.lv_my_tag.isShown() && numbers(FragmentTag.lv_my_tag).equals(Arrays.asList("13800032001"))));

		// Child 1 of the swiped row's menu is change; the withdraw tests use child 2.
		openMenu(FragmentTag.lv_my_tag, 0).getChildAt(1).performClick();
		NewTagPhone change = newTagPhone(main, "修改标记");
		Spinner levels2 = change.findViewById(R.id.spinner_tag_danger);
		TextView number = change.findViewById(R.id.et_tag_phone);
		// The change screen reopens at the stored level (position 1 for lv 2), and the number can
		// no longer be edited.
		assertEquals(1, levels2.getSelectedItemPosition());
		assertEquals("13800032001", number.getText().toString());
		assertFalse(number.isFocusable());
		levels2.setSelection(2);
		tick();
		// Picking the hint option and its text gives the server hint_type 1 and hint_content,
		// which are read back below.
		change.findViewById(R.id.rb_hint).performClick();
		((TextView) change.findViewById(R.id.et_hint_content)).setText("勿接");
		change.findViewById(R.id.button_tag).performClick();
		assertTrue(Host.waitFor(() -> change.isFinishing() && ShadowToast.showedToast("修改成功")));
		JSONObject changed = myTag("73", "13800032001");
		// Position 2 is saved as lv 3, following the position-plus-one rule.
		assertEquals("3|1|勿接", changed.get("lv") + "|" + changed.get("hint_type") + "|" + changed.get("hint_content"));
		// The reloaded list hands the new values to the next change.
		assertTrue(Host.waitFor(() -> {
			openMenu(FragmentTag.lv_my_tag, 0).getChildAt(1).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			return "3".equals(next.getStringExtra("level")) && "勿接".equals(next.getStringExtra("hint_msg"));
		}));
	}

	@Test
	public void addAndChangeFromTheTagNumberScreen() throws Exception {
		// Another phone's tag gives the all-tags list a data row, which tagNumberScreen waits for.
		tag("70", "13800031703", "1");
		MainActivity main = start("74");
		TagNumberActivity tags = tagNumberScreen(main);
		TextView today = tags.findViewById(R.id.tv_today_tag);
		// This is the today counter before the add; it should rise by exactly one.
		int before = Integer.parseInt(today.getText().toString());
		tags.findViewById(R.id.ll_new_tag).performClick();
		NewTagPhone add = newTagPhone(tags, "新增举报");
		Spinner levels = add.findViewById(R.id.spinner_tag_danger);
		levels.setSelection(2);
		tick();
		((TextView) add.findViewById(R.id.et_tag_phone)).setText("13800032002");
		add.findViewById(R.id.button_tag).performClick();
		assertTrue(Host.waitFor(() -> add.isFinishing() && TagNumberActivity.lv_my_tag.isShown()
				&& numbers(TagNumberActivity.lv_my_tag).equals(Arrays.asList("13800032002"))));
		// An add made from this screen switches it to the my-tags radio button and list.
		assertTrue(TagNumberActivity.rb_my_tag.isChecked());
		assertTrue(Host.waitFor(() -> today.getText().toString().equals("" + (before + 1))));

		// On this screen, change is a row icon rather than a swipe-menu item.
		row(TagNumberActivity.lv_my_tag, 0).findViewById(R.id.img_mytag_change).performClick();
		NewTagPhone change = newTagPhone(tags, "修改举报");
		Spinner levels2 = change.findViewById(R.id.spinner_tag_danger);
		// Stored lv 3 reopens at position 2; selecting position 0 then saves lv 1.
		assertEquals(2, levels2.getSelectedItemPosition());
		levels2.setSelection(0);
		tick();
		change.findViewById(R.id.button_tag).performClick();
		assertTrue(Host.waitFor(() -> change.isFinishing() && ShadowToast.showedToast("修改成功")));
		assertEquals("1", myTag("74", "13800032002").getString("lv"));
		// The reloaded row wears level 1's colour.
		assertTrue(Host.waitFor(() -> ((TextView) row(TagNumberActivity.lv_my_tag, 0).findViewById(R.id.tv_tag_icon))
				.getCurrentTextColor() == Color.parseColor("#e53935")));
	}

	@Test
	public void addRefusesAnEmptyNumberATaggedNumberAndAnUnboundPhone() throws Exception {
		// Phone 75 has already tagged 13800032003, so adding the number again must be refused.
		tag("75", "13800032003", "1");
		MainActivity main = start("75");
		tagTab(main).findViewById(R.id.ll_new_tag).performClick();
		NewTagPhone add = newTagPhone(main, "新增标记");
		// With no number entered, the toast is checked at once, so no server reply is needed to
		// produce it.
		add.findViewById(R.id.button_tag).performClick();
		assertEquals("添加失败，未输入标机号码", ShadowToast.getTextOfLatestToast());
		// pause() gives any reply time to arrive; an unchanged toast shows nothing later replaced
		// it.
		pause();
		assertEquals("添加失败，未输入标机号码", ShadowToast.getTextOfLatestToast());

		((TextView) add.findViewById(R.id.et_tag_phone)).setText("13800032003");
		add.findViewById(R.id.button_tag).performClick();
		assertTrue(Host.waitFor(() -> "号码已被举报".equals(ShadowToast.getTextOfLatestToast())));
		// A refused add leaves the screen open.
		assertFalse(add.isFinishing());

		// A phone the server does not know: the app read its imsi, then sent it to registration.
		Host.phone(IMSI + "76");
		Robolectric.buildActivity(MainActivity.class).setup();
		// This screen is built directly from a hand-made intent carrying only the title extra.
		NewTagPhone unbound = Robolectric.buildActivity(NewTagPhone.class,
				new Intent(main, NewTagPhone.class).putExtra("title", "新增标记")).setup().get();
		Spinner levels = unbound.findViewById(R.id.spinner_tag_danger);
		assertTrue(Host.waitFor(() -> levels.getAdapter() != null));
		((TextView) unbound.findViewById(R.id.et_tag_phone)).setText("13800032004");
		unbound.findViewById(R.id.button_tag).performClick();
		// The server refuses the unregistered phone's identity, and the screen stays open.
		assertTrue(Host.waitFor(() -> "未绑定的IMEI号".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(unbound.isFinishing());
	}

	@Test
	public void withdrawBySwipeOnTheTagTab() throws Exception {
		// Phone 77 makes three tags, so its list shows 5 rows once the header and footer are
		// counted.
		tag("77", "13800032005", "2");
		tag("77", "13800032006", "2");
		tag("77", "13800032007", "2");
		MainActivity main = start("77");
		View tab = tagTab(main);
		tab.findViewById(R.id.ll_my_tag).performClick();
		assertTrue(Host.waitFor(() -> FragmentTag.lv_my_tag.isShown() && FragmentTag.lv_my_tag.getCount() == 5));
		// The list runs newest first, so data position 1 is 13800032006; withdrawing it leaves
		// 32007 and 32005.
		openMenu(FragmentTag.lv_my_tag, 1).getChildAt(2).performClick();
		assertTrue(Host.waitFor(() -> numbers(FragmentTag.lv_my_tag).equals(Arrays.asList("13800032007", "13800032005"))));
		// Withdrawn meanwhile on the server: the refused withdrawal leaves the row.
		Host.post("interface/altertel", "imei=" + IMSI + "77&tel=13800032005&data=status|0");
		// Position 1 is now 32005, already withdrawn on the server, so the app's request is
		// refused.
		openMenu(FragmentTag.lv_my_tag, 1).getChildAt(2).performClick();
		// pause() lets the refused reply arrive before the rows are checked as untouched.
		pause();
		assertEquals(Arrays.asList("13800032007", "13800032005"), numbers(FragmentTag.lv_my_tag));

		// The all-tags list still shows 32007 but no longer shows the withdrawn 32006.
		tab.findViewById(R.id.ll_tag).performClick();
		assertTrue(Host.waitFor(() -> FragmentTag.lv_tag.isShown() && numbers(FragmentTag.lv_tag).contains("13800032007")));
		assertFalse(numbers(FragmentTag.lv_tag).contains("13800032006"));
	}

	@Test
	public void withdrawByDeleteIconOnTheTagNumberScreen() throws Exception {
		// With newest first, data position 1 of the two rows is 13800032008.
		TagNumberActivity tags = myTags("78", "13800032008", "13800032009");
		row(TagNumberActivity.lv_my_tag, 1).findViewById(R.id.img_mytag_delete).performClick();
		// The delete icon asks for confirmation first, naming the number.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除举报号码:13800032008吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.waitFor(() -> numbers(TagNumberActivity.lv_my_tag).equals(Arrays.asList("13800032009"))));
		tags.findViewById(R.id.ll_tag).performClick();
		assertTrue(Host.waitFor(() -> TagNumberActivity.lv_tag.isShown() && numbers(TagNumberActivity.lv_tag).contains("13800032009")));
		assertFalse(numbers(TagNumberActivity.lv_tag).contains("13800032008"));
	}

	@Test
	public void withdrawBySwipeOnTheTagNumberScreen() throws Exception {
		myTags("79", "13800032010");
		openMenu(TagNumberActivity.lv_my_tag, 0).getChildAt(2).performClick();
		assertTrue(Host.waitFor(() -> TagNumberActivity.lv_my_tag.getCount() == 2));
		// A server query for the withdrawn number now returns -99 instead of data.
		assertEquals("-99", Host.post("interface/getsigntel", "tel=13800032010"));
	}

	/** Registers phone n and starts the app on it. */
	private static MainActivity start(String n) throws IOException {
		// The device identity is set before registering and building, so the app starts as this
		// registered phone.
		Host.phone(IMSI + n);
		// For example, n = 70 registers tel 13800030070.
		Host.register(IMSI + n, "138000300" + n);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Registered phone n tags tel on the server, as the app's add request does. */
	private static void tag(String n, String tel, String level) throws IOException {
		// Registering first lets tag() seed tags for a phone that the test has not started.
		Host.register(IMSI + n, "138000300" + n);
		Host.post("interface/addsigntel", "tel=" + tel + "&level=" + level + "&imei=" + IMSI + n);
	}

	private static List<String> tels(String params) throws Exception {
		List<String> l = new ArrayList<>();
		// Collects the tel of each entry in the reply's data array, in server order.
		JSONArray a = new JSONObject(Host.post("interface/getsigntel", params)).getJSONArray("data");
		for (int i = 0; i < a.length(); i++)
			l.add(a.getJSONObject(i).getString("tel"));
		return l;
	}

	private static JSONObject myTag(String n, String tel) throws Exception {
		// Filtering by both imei and tel, then taking the first entry, gives this phone's record
		// of that number; without a record, the JSON read throws.
		return new JSONObject(Host.post("interface/getsigntel", "imei=" + IMSI + n + "&tel=" + tel))
				.getJSONArray("data").getJSONObject(0);
	}

	/** Taps the Tag tab and returns its page, once its first list is in. */
	private static View tagTab(MainActivity main) {
		main.findViewById(R.id.button_tag).performClick();
		// The toast alternative covers a server with no tags, where the list never gets a data
		// row.
		assertTrue(Host.waitFor(() -> FragmentTag.lv_tag.getCount() > 2 || "查询记录为空".equals(ShadowToast.getTextOfLatestToast())));
		// The list's parent serves as the tab page on which ll_my_tag, ll_new_tag and ll_tag are
		// found.
		return (View) FragmentTag.lv_tag.getParent();
	}

	/** Taps the home shortcut to the tag number screen and opens it, once its first list is in. */
	private static TagNumberActivity tagNumberScreen(MainActivity main) {
		main.findViewById(R.id.button_main_tagnumber).performClick();
		// Robolectric does not launch the started activity, so the screen is built from the
		// recorded intent.
		TagNumberActivity tags = Robolectric.buildActivity(TagNumberActivity.class, started(main, TagNumberActivity.class)).setup().get();
		TextView today = tags.findViewById(R.id.tv_today_tag);
		// Waits for both a data row and a filled today counter before callers read either.
		assertTrue(Host.waitFor(() -> TagNumberActivity.lv_tag.getCount() > 2 && today.length() > 0));
		return tags;
	}

	/** Phone n tags the numbers at level 2, then shows its own tags on the tag number screen. */
	private static TagNumberActivity myTags(String n, String... tels) throws IOException {
		for (String tel : tels)
			tag(n, tel, "2");
		TagNumberActivity tags = tagNumberScreen(start(n));
		tags.findViewById(R.id.ll_my_tag).performClick();
		// The extra two rows are the header and footer.
		assertTrue(Host.waitFor(() -> TagNumberActivity.lv_my_tag.isShown() && TagNumberActivity.lv_my_tag.getCount() == tels.length + 2));
		return tags;
	}

	/** Opens the add or change screen that the opener just started, once its levels are in. */
	private static NewTagPhone newTagPhone(Activity opener, String title) {
		Intent intent = started(opener, NewTagPhone.class);
		// The title tells add from change and one opener from the other, so checking it confirms
		// which screen opened.
		assertEquals(title, intent.getStringExtra("title"));
		NewTagPhone screen = Robolectric.buildActivity(NewTagPhone.class, intent).setup().get();
		Spinner levels = screen.findViewById(R.id.spinner_tag_danger);
		// All three levels must be loaded before a test selects one.
		assertTrue(Host.waitFor(() -> levels.getAdapter() != null && levels.getCount() == 3));
		tick();
		return screen;
	}

	/** Tagged numbers the list's rows show, top down. */
	private static List<String> numbers(ListView lv) {
		List<String> l = new ArrayList<>();
		// Runs from the first data position to the last one before the footers, building each row
		// from the adapter so that off-screen rows are read too.
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++)
			l.add(text(lv.getAdapter().getView(i, null, lv), R.id.tv_tag_phone));
		return l;
	}

	/** Lets replies that would come arrive for a second. */
	private static void pause() throws InterruptedException {
		// Twenty rounds of tick and a 50 ms sleep make about one second.
		for (int i = 0; i < 20; i++) {
			tick();
			Thread.sleep(50);
		}
	}

	/** Scrolls the row of data position p into view and returns it as shown. */
	private static View row(ListView lv, int p) {
		// Adapter positions include the headers, and child indexes count from the first visible
		// position, hence both offsets.
		lv.setSelection(p + lv.getHeaderViewsCount());
		tick();
		return lv.getChildAt(p + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
	}

	/** Swipes the row of data position p to the left and returns it, menu open. */
	private static ViewGroup openMenu(ListView lv, int p) {
		ViewGroup row = (ViewGroup) row(lv, p);
		// The drag starts 20 px from the right edge at the row's vertical middle and moves 60 px
		// left; a positive scrollX shows the row has slid open.
		float y = row.getTop() + row.getHeight() / 2f;
		Host.drag(lv, lv.getWidth() - 20, y, -60, 0);
		assertTrue(row.getScrollX() > 0);
		return row;
	}
}

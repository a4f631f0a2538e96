/*
 * Robolectric tests drive the address screens against the local mall back end: listing, adding
 * through the province and city lists, editing, setting the default, deleting and checking the
 * fields. They also cover a lost session and a slow, stopped or erroring back end. Before each
 * test a new user is registered straight through HttpProxy and its session is stored, so every
 * screen starts logged in with no addresses. Tests tap and type on the screens, then read the
 * saved addresses from the back end with the same session. My addresses reloads on each resume
 * behind a progress dialog, so tests pause and resume its controller and wait in listed before
 * reading rows.
 */
package cn.ixritia.mmi.online.apk1590.ui.activity;

import static cn.ixritia.mmi.online.apk1590.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk1590.AppDriver;
import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.model.DistrictModel;
import cn.ixritia.mmi.online.apk1590.module.model.GoodsModel;
import cn.ixritia.mmi.online.apk1590.module.order.SubmitOrder;
import cn.ixritia.mmi.online.apk1590.ui.dialog.LoginDialog;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.mall.MallServer;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	/**
	 * The session of the user registered before each test, reused by addresses and add.
	 */
	private String sid;

	/** A new user without addresses, logged in as LoginActivity does it. */
	@Before
	public void logIn() throws Exception {
		// The reset clears addresses left by earlier tests.
		MallServer.startDefault().reset();
		AppDriver.welcome();
		JSONObject user = new JSONObject(new HttpProxy().httpPostContent("/user/regist.view?site_id=1590&name=addr@mall.test&nick=Addr&pwd=123456"));
		sid = user.getString("sessionid");
		PropertyManager.getInstance().storeSessionID(sid, user.getString("nickname"), user.getLong("id"));
		// The stored session and the raised login flag together stand in for a login through the
		// screens.
		AppContext.getInstance().setLogin(true);
	}

	// ------------------------------------------------------------------ the jobs

	@Test
	public void addsAnAddressChoosingProvinceAndCityAndRefusesAWrongPhone() throws Exception {
		ActivityController<MyAddressActivity> mine = myAddresses();
		// The new user has no addresses, so the empty view shows.
		assertEquals(View.VISIBLE, mine.get().findViewById(R.id.no_content).getVisibility());
		EditAddressActivity edit = form(mine.get(), "广东省", "广州市");
		// The area line joins the chosen province and city.
		assertEquals("广东省广州市", text(edit, R.id.textView1));
		// A 10-digit phone, which the form refuses.
		fill(edit, "1 Tianhe Road", "Li Lei", "1381234567", "510000");
		edit.findViewById(R.id.btn_save).performClick();
		assertEquals(View.VISIBLE, edit.findViewById(R.id.error_tel).getVisibility());
		// The refused form sends nothing: the back end still has no address.
		assertEquals(0, addresses().length());

		// Eleven digits clear the phone error.
		type(edit, R.id.layout3, R.id.editText3, "13812345678");
		edit.findViewById(R.id.btn_save).performClick();
		waitFor("the save", edit::isFinishing);
		// Pausing and resuming makes the list load again, now with the saved address.
		mine.pause().resume();
		listed();
		assertEquals("[广东省广州市]", rows(mine.get(), R.id.area).toString());
		assertEquals("[1 Tianhe Road]", rows(mine.get(), R.id.address).toString());
		// The user's only address is stored as the default, although the form's default option was
		// never tapped.
		assertEquals(1, addresses().getJSONObject(0).getInt("is_default"));
	}

	@Test
	public void editingAnAddressAndSettingItDefaultMakesTheOrderScreenPickIt() throws Exception {
		// Addresses added straight to the back end.
		add("北京市东城区", "8 Lantern Street");
		add("浙江省杭州市", "2 Lake Road");
		ActivityController<MyAddressActivity> mine = myAddresses();
		EditAddressActivity edit = open(mine.get(), 1);
		type(edit, R.id.layout3, R.id.editText3, "13987654321");
		// Sets the second address as the default in the same save.
		edit.findViewById(R.id.set_default_layout).performClick();
		edit.findViewById(R.id.btn_save).performClick();
		waitFor("the save", edit::isFinishing);
		assertEquals(edit.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
		mine.pause().resume();
		listed();

		JSONArray list = addresses();
		assertEquals(0, list.getJSONObject(0).getInt("is_default"));
		// After the save only the second address is the default.
		assertEquals(1, list.getJSONObject(1).getInt("is_default"));
		assertEquals("13987654321", list.getJSONObject(1).getString("phone"));
		SubmitOrder order = buyNowScreen();
		// The buy-now screen picks the default address and shows its contact, area and street
		// joined by commas.
		assertEquals("Han Meimei,浙江省杭州市,2 Lake Road", text(order, R.id.add_customer_info));
	}

	@Test
	public void deletesAnAddress() throws Exception {
		add("北京市东城区", "8 Lantern Street");
		ActivityController<MyAddressActivity> mine = myAddresses();
		EditAddressActivity edit = open(mine.get(), 0);
		edit.findViewById(R.id.btn_del).performClick();
		// The delete asks for confirmation; text_pos confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.text_pos).performClick();
		waitFor("the delete", edit::isFinishing);
		assertEquals(edit.getString(R.string.del_success), ShadowToast.getTextOfLatestToast());
		mine.pause().resume();
		listed();
		// Without its only address the list shows the empty view again.
		assertEquals(View.VISIBLE, mine.get().findViewById(R.id.no_content).getVisibility());
		assertEquals(0, addresses().length());
	}

	// ------------------------------------------------------------------ the rules they rest on

	@Test
	public void theFormTakesOnly11DigitMobilesAndAddressesOf5To60Characters() throws Exception {
		EditAddressActivity edit = form(myAddresses().get(), "江苏省", "南京市");
		// Sixty characters, the longest address accepted.
		String sixty = "123456789012345678901234567890123456789012345678901234567890";
		List<String> refused = new ArrayList<String>();
		// The candidates: 10 digits, 12 digits, 11 digits starting with 12, and 11 digits starting
		// with 13 and with 18; only the last two are expected to pass.
		for (String phone : new String[] { "1381234567", "138123456789", "12812345678", "13812345678", "18812345678" }) {
			type(edit, R.id.layout3, R.id.editText3, phone);
			// Typing into the next row takes the focus away, so the phone field checks its value.
			type(edit, R.id.layout2, R.id.editText2, "Li Lei");
			if (edit.findViewById(R.id.error_tel).getVisibility() == View.VISIBLE) {
				refused.add(phone);
			}
		}
		// Addresses of 4, 5, 60 and 61 characters; only the 4- and 61-character ones are expected
		// to be refused.
		for (String address : new String[] { "abcd", "abcde", sixty, sixty + "1" }) {
			type(edit, R.id.layout1, R.id.editText1, address);
			type(edit, R.id.layout2, R.id.editText2, "Li Lei");
			if (edit.findViewById(R.id.error_address).getVisibility() == View.VISIBLE) {
				refused.add(address);
			}
		}
		// The order of the refused list follows the order of the two loops.
		assertEquals(Arrays.asList("1381234567", "138123456789", "12812345678", "abcd", sixty + "1"), refused);
	}

	@Test
	public void aLaterAddressLeavesTheDefaultWhereItIsAndTheDefaultOffersNoSetDefault() throws Exception {
		// This first address is posted with is_default 0, yet the assertions below expect it to be
		// the default.
		add("北京市东城区", "8 Lantern Street");
		ActivityController<MyAddressActivity> mine = myAddresses();
		EditAddressActivity edit = form(mine.get(), "浙江省", "宁波市");
		fill(edit, "3 Harbour Road", "Li Lei", "13812345678", "315000");
		edit.findViewById(R.id.btn_save).performClick();
		waitFor("the save", edit::isFinishing);
		mine.pause().resume();
		listed();

		JSONArray list = addresses();
		assertEquals(2, list.length());
		assertEquals(1, list.getJSONObject(0).getInt("is_default"));
		assertEquals(0, list.getJSONObject(1).getInt("is_default"));
		// The default address's form hides the option to set it default, and the other address's
		// form shows it.
		assertEquals(View.GONE, open(mine.get(), 0).findViewById(R.id.set_default_layout).getVisibility());
		assertEquals(View.VISIBLE, open(mine.get(), 1).findViewById(R.id.set_default_layout).getVisibility());
	}

	@Test
	public void aLostSessionOnSaveBringsTheLoginDialogAndKeepsTheForm() throws Exception {
		EditAddressActivity edit = form(myAddresses().get(), "北京市", "朝阳区");
		fill(edit, "5 Park Road", "Li Lei", "13812345678", "100020");
		// An unknown session ID makes the back end refuse the save.
		PropertyManager.getInstance().storeSessionID("lost", "Addr", 0);
		edit.findViewById(R.id.btn_save).performClick();
		waitFor("the login dialog", () -> ShadowDialog.getLatestDialog() instanceof LoginDialog);
		// The refused save opens the login dialog and leaves the form and its input in place.
		assertFalse(edit.isFinishing());
	}

	@Test
	public void aSlowBackEndShowsTheProgressWhileTheListLoads() throws Exception {
		// Replies are slowed, so the progress dialog is still showing right after setup.
		AppDriver.slowBackEnd(MallServer.startDefault(), 2000);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyAddressActivity.class).putExtra("type", 0);
		MyAddressActivity mine = Robolectric.buildActivity(MyAddressActivity.class, intent).setup().get();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor("the empty list", () -> mine.findViewById(R.id.no_content).getVisibility() == View.VISIBLE);
	}

	@Test
	public void withTheBackEndDownNoSaveOrDeleteIsShownAsDone() throws Exception {
		add("北京市东城区", "8 Lantern Street");
		ActivityController<MyAddressActivity> mine = myAddresses();
		EditAddressActivity edit = open(mine.get(), 0);
		type(edit, R.id.layout3, R.id.editText3, "13987654321");
		// The stopped back end is started again in finally, so later tests find it running.
		MallServer.startDefault().stop();
		try {
			edit.findViewById(R.id.btn_save).performClick();
			// reply clears earlier toasts and waits for the one this failure brings.
			assertEquals(edit.getString(R.string.save_error), reply());
			edit.findViewById(R.id.btn_del).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.text_pos).performClick();
			assertEquals(edit.getString(R.string.del_error), reply());
			// Neither failure closes the edit screen.
			assertFalse(edit.isFinishing());

			ListView list = (ListView) mine.get().findViewById(R.id.listView1);
			// The long press is sent straight to the listener with a null view, giving the list's
			// delete path a try with the back end down.
			list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
			ShadowDialog.getLatestDialog().findViewById(R.id.text_pos).performClick();
			assertEquals(edit.getString(R.string.del_error), reply());
		} finally {
			MallServer.startDefault();
		}
	}

	@Test
	public void anErrorPageInReplyToASaveShowsTheErrorAndKeepsTheForm() throws Exception {
		EditAddressActivity edit = form(myAddresses().get(), "北京市", "朝阳区");
		fill(edit, "5 Park Road", "Li Lei", "13812345678", "100020");
		// An HTML error page replaces the JSON reply of the save request.
		MallServer.startDefault().setReply("/user/create_add.view", "<html><body><h1>502 Bad Gateway</h1></body></html>");
		edit.findViewById(R.id.btn_save).performClick();
		assertEquals(edit.getString(R.string.save_error), reply());
		assertFalse(edit.isFinishing());
	}

	@Test
	public void aDistrictWithoutSubDistrictsListsOnlyItsOwnName() throws Exception {
		// A district with only a name and no sub-districts.
		DistrictModel city = DistrictModel.jsonToModel(new JSONObject("{\"name\":\"天津市\"}"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddAddressActivity2.class).putExtra("districtModel", city);
		AddAddressActivity2 areas = Robolectric.buildActivity(AddAddressActivity2.class, intent).setup().get();
		assertEquals("[天津市]", rows(areas, R.id.area_name).toString());
	}

	// ------------------------------------------------------------------ steps

	private JSONArray addresses() throws Exception {
		// Reads the user's addresses from the back end, in its own order, with the test's session.
		return new JSONArray(new HttpProxy().httpPostContent("/user/address.view?sessionid=" + sid));
	}

	private void add(String area, String address) throws Exception {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		for (String[] f : new String[][] { { "sessionid", sid }, { "area", area }, { "address", address }, { "linker", "Han Meimei" },
				{ "phone", "13912345678" }, { "postcode", "100010" }, { "is_default", "0" } }) {
			form.add(new BasicNameValuePair(f[0], f[1]));
		}
		// Posts the address straight to the back end without going through the screens.
		new HttpProxy().requestReturnContent(form, "/user/create_add.view");
	}

	/** My addresses, opened from the info centre. */
	private static ActivityController<MyAddressActivity> myAddresses() {
		// The type extra 0 opens the screen as the info centre does.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyAddressActivity.class).putExtra("type", 0);
		ActivityController<MyAddressActivity> mine = Robolectric.buildActivity(MyAddressActivity.class, intent).setup();
		listed();
		return mine;
	}

	/** Waits for the list that My addresses loads on each resume, in the background behind its progress dialog. */
	private static void listed() {
		// The latest dialog is taken to be the list's progress dialog, so the wait ends when it
		// closes.
		waitFor("the addresses", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The new-address form, reached with the add button through the province and city lists. */
	private static EditAddressActivity form(MyAddressActivity mine, String province, String city) {
		mine.findViewById(R.id.btn_right).performClick();
		// Each list starts the next one, so each page is built from the intent its predecessor
		// started.
		AddAddressActivity provinces = Robolectric.buildActivity(AddAddressActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
		pick(provinces, province);
		AddAddressActivity2 cities = Robolectric.buildActivity(AddAddressActivity2.class, shadowOf(provinces).getNextStartedActivity()).setup().get();
		pick(cities, city);
		// Picking the city closes the city list and starts the form.
		assertTrue(cities.isFinishing());
		return Robolectric.buildActivity(EditAddressActivity.class, shadowOf(cities).getNextStartedActivity()).setup().get();
	}

	private static void pick(Activity areas, String name) {
		ListView list = (ListView) areas.findViewById(R.id.listView1);
		int row = rows(areas, R.id.area_name).indexOf(name);
		// The name is the message, so a failure names the area that was not found.
		assertTrue(name, row >= 0);
		// The row number is passed as both the position and the id.
		list.performItemClick(null, row, row);
	}

	/** The edit screen of a listed address, opened by tapping it. */
	private static EditAddressActivity open(MyAddressActivity mine, int row) {
		((ListView) mine.findViewById(R.id.listView1)).performItemClick(null, row, row);
		return Robolectric.buildActivity(EditAddressActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
	}

	/** The buy-now order screen of the Pocket Camera, as the goods detail opens it. */
	private static SubmitOrder buyNowScreen() throws Exception {
		// The product list's item at index 1 is the one put on the buy-now screen.
		JSONArray goods = new JSONArray(new HttpProxy().httpPostContent("/product/list.view?site_id=1590&page=0&cat=12"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubmitOrder.class)
				.putExtra("model", GoodsModel.jsonToModel(goods.getJSONObject(1))).putExtra("info", "").putExtra("attr", "");
		return Robolectric.buildActivity(SubmitOrder.class, intent).setup().get();
	}

	private static void fill(Activity edit, String address, String linker, String phone, String postcode) {
		type(edit, R.id.layout1, R.id.editText1, address);
		type(edit, R.id.layout2, R.id.editText2, linker);
		type(edit, R.id.layout3, R.id.editText3, phone);
		type(edit, R.id.layout4, R.id.editText4, postcode);
	}

	/** Touches a row of the form and types into its field; the field checks its value when it loses the focus. */
	private static void type(Activity edit, int row, int field, String text) {
		// A touch-down on the row moves the focus to its field before the text is set.
		edit.findViewById(row).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		((EditText) edit.findViewById(field)).setText(text);
	}

	private static List<String> rows(Activity page, int id) {
		ListView list = (ListView) page.findViewById(R.id.listView1);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row for each index.
			texts.add(String.valueOf(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText()));
		}
		return texts;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The toast that the reply to the request just sent brings. */
	private static String reply() {
		// Clearing first keeps an earlier toast from counting as this reply.
		ShadowToast.reset();
		waitFor("the reply", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}
}

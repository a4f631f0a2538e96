/*
 * Drives the mall app's cart, checkout, buy-now and order-list screens under Robolectric against a
 * MallServer that is reset before each test, and checks both what the screens show and what the
 * server then holds. Helpers open a product detail as a goods list would, log in on the dialog it
 * shows, add rows or buy now, and pick up the activity the last click started. Screen state is
 * read back through rows and text. orders and myCart ask the server directly with the session the
 * app last stored, so they see whichever account the app is logged in as. Asynchronous replies are
 * awaited with AppDriver.waitFor on a condition rather than by timing, and a few tests reach
 * private fields or methods through ReflectionHelpers.
 */
package cn.ixritia.mmi.online.apk1590.module.order;

import static cn.ixritia.mmi.online.apk1590.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk1590.AppDriver;
import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.module.goods.leaf.Goods_Detial;
import cn.ixritia.mmi.online.apk1590.module.model.GoodsModel;
import cn.ixritia.mmi.online.apk1590.ui.activity.ShoppingCartActivity;
import cn.ixritia.mmi.online.apk1590.ui.dialog.ModuleLoginDialog;
import cn.ixritia.mmi.online.apk1590.ui.dialog.SimpleCommonDialog;
import cn.ixritia.mmi.online.apk1590.ui.main.MainActivity;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.mall.MallServer;

@RunWith(RobolectricTestRunner.class)
public class CartOrderTest {

	/**
	 * Shared login name and password; every account these tests register or log in with uses PWD,
	 * so session and dialogLogIn need only a name.
	 */
	private static final String DEMO = "demo@mall.test", PWD = "123456";

	private MallServer server;

	@Before
	public void backEnd() {
		// startDefault is followed by reset so each test begins from the server's default data,
		// whatever earlier tests ordered, cancelled or put in carts.
		server = MallServer.startDefault();
		server.reset();
	}

	// ------------------------------------------------------------------ the jobs

	@Test
	public void theCartListsTheRowsAddedFromDetailAndEditingDeletesOne() throws Exception {
		// The asserts give the prices: deleting the camera row leaves 9.90, so the sock costs 9.90
		// and the camera 1008.90 - 9.90 = 999.00.
		MainActivity main = AppDriver.start();
		addToCart(12, 5, true);
		addToCart(21, 100, false);
		ShoppingCartActivity cart = cart(main);
		ListView list = (ListView) cart.findViewById(R.id.listView1);
		assertEquals("[Pocket Camera, Sock 1]", rows(list, R.id.item_text).toString());
		assertEquals(cart.getString(R.string.order_goods_money, "1008.90"), text(cart, R.id.total_money));

		// The first btn_right click enters edit mode; the delete control on a row is clicked only
		// after that.
		cart.findViewById(R.id.btn_right).performClick();
		// getView with a null convertView builds a fresh row view, so the click works only because
		// the adapter attaches the delete listener to every view it builds.
		list.getAdapter().getView(0, null, list).findViewById(R.id.to_delete).performClick();
		waitFor("the row deleted", () -> list.getAdapter().getCount() == 1);
		assertEquals(cart.getString(R.string.order_goods_money, "9.90"), text(cart, R.id.total_money));
		// The server's cart must shrink too, not just the adapter.
		assertEquals(1, myCart().length());
	}

	/**
	 * With one camera and one sock in the cart, checkout places one order for both rows: the total
	 * shown on the success screen is 1008.90 + 10.0 freight = 1018.9, and order_count is 2.
	 */
	@Test
	public void checkingOutTwoRowsPlacesOneOrderAndEmptiesTheCart() throws Exception {
		MainActivity main = AppDriver.start();
		addToCart(12, 5, true);
		addToCart(21, 100, false);
		cart(main).findViewById(R.id.to_order).performClick();
		SubmitMoreOrder submit = started(SubmitMoreOrder.class);
		// The address line must arrive filled with the account's saved address before anything is
		// clicked.
		assertTrue(text(submit, R.id.add_customer_info).startsWith("Han Meimei,"));
		submit.findViewById(R.id.submit_order).performClick();
		waitFor("the order", submit::isFinishing);

		OrderSuccess success = started(OrderSuccess.class);
		JSONObject order = orders(0).getJSONObject(0);
		// The number shown must be the one the server stored for the order it just placed.
		assertEquals(success.getString(R.string.order_index) + order.getString("order_num"), text(success, R.id.order_index));
		assertEquals(success.getString(R.string.order_submit_page_goods_order_total_price) + "1018.9", text(success, R.id.total_money));
		assertEquals(2, order.getInt("order_count"));
		assertEquals(0, myCart().length());
	}

	/**
	 * Buy now sends the camera alone, so the total is 999.00 + 10.0 freight = 1009.0, and exactly
	 * one pending order exists.
	 */
	@Test
	public void buyNowPlacesASingleOrder() throws Exception {
		SubmitOrder submit = buyNow(DEMO);
		submit.findViewById(R.id.submit_order).performClick();
		waitFor("the order", submit::isFinishing);

		OrderSuccess success = started(OrderSuccess.class);
		assertEquals(success.getString(R.string.order_submit_page_goods_order_total_price) + "1009.0", text(success, R.id.total_money));
		assertEquals(1, orders(0).length());
	}

	@Test
	public void submittingWithoutAnAddressIsRefused() throws Exception {
		get("/user/regist.view?site_id=1590&name=new@mall.test&nick=New&pwd=" + PWD);
		// A freshly registered account has no saved address, so the click is refused on the
		// screen: a toast, no finish, and nothing reaches the server.
		SubmitOrder submit = buyNow("new@mall.test");
		submit.findViewById(R.id.submit_order).performClick();
		assertEquals(submit.getString(R.string.no_post_address), ShadowToast.getTextOfLatestToast());
		assertFalse(submit.isFinishing());
		assertEquals(0, orders(0).length());
	}

	@Test
	public void myOrdersListsThePendingOrderItsDetailShowsTheGoodsAndCancelMovesIt() throws Exception {
		// The direct logins below only set up data; the app itself logs in later through the
		// dialog.
		String sid = session(DEMO);
		// an earlier order, cancelled, then a pending one
		order(sid, "100");
		get("/user/order/cancel.view?sessionid=" + sid + "&id=" + new JSONArray(get("/user/order/list.view?type=0&page=0&sessionid="
				+ sid)).getJSONObject(0).getLong("id"));
		// Each order call places a one-unit order and returns its order number, which the list
		// rows must show.
		String pending = order(sid, "5");
		AppDriver.welcome();
		MyOrders orders = Robolectric.buildActivity(MyOrders.class).setup().get();
		dialogLogIn(DEMO);
		// Waits until the pending tab holds one row, since the earlier order was cancelled and
		// only the later one is pending.
		ListView list = orderList(orders, 1);
		assertEquals(orders.getString(R.string.order_index) + pending, rows(list, R.id.order_index).get(0));
		assertEquals(orders.getString(R.string.order_state) + orders.getString(R.string.order_state_0), rows(list, R.id.order_state).get(0));
		// Switching to the cancelled tab and back exercises tab changes before the detail is
		// opened; the test keeps using the list found on the pending tab, so it counts on that tab
		// showing the same ListView again.
		orders.findViewById(R.id.canceled).performClick();
		orderList(orders, 1);
		orders.findViewById(R.id.checking).performClick();

		list.performItemClick(null, 0, list.getAdapter().getItemId(0));
		// The intent is kept so the detail's result can later be fed back to the list screen for
		// this same request.
		Intent open = shadowOf(orders).getNextStartedActivity();
		OrderDetial detail = Robolectric.buildActivity(OrderDetial.class, open).setup().get();
		waitFor("the detail", () -> ((ListView) detail.findViewById(R.id.items)).getAdapter() != null);
		assertEquals("[Pocket Camera]", rows((ListView) detail.findViewById(R.id.items), R.id.goods_name).toString());
		detail.findViewById(R.id.cancel_order).performClick();
		// text_pos is the confirm button of the dialog that the cancel button raises.
		ShadowDialog.getLatestDialog().findViewById(R.id.text_pos).performClick();
		waitFor("the cancel", detail::isFinishing);
		assertEquals(detail.getString(R.string.order_cancel_done), ShadowToast.getTextOfLatestToast());

		// Hands the detail's result back to MyOrders as an activity result; the pending list must
		// then drop the cancelled row without the user touching anything.
		shadowOf(orders).receiveResult(open, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		assertEquals(0, list.getAdapter().getCount());
		orders.findViewById(R.id.canceled).performClick();
		List<String> states = rows(orderList(orders, 2), R.id.order_state);
		// The cancelled tab now holds both orders; the server lists the just-cancelled pending
		// order first.
		assertEquals(orders.getString(R.string.order_state) + orders.getString(R.string.order_state_4), states.get(1));
		assertEquals(pending, orders(1).getJSONObject(0).getString("order_num"));
	}

	// ------------------------------------------------------------------ the rules they rest on

	@Test
	public void editedQuantitiesReachTheCartTotalTheCheckoutAndTheOrder() throws Exception {
		// Raising the sock row to 2 gives 3 units and 999.00 + 2 × 9.90 = 1018.80; checkout adds
		// 10.0 freight for 1028.80, and the server must record that same sum and count.
		MainActivity main = AppDriver.start();
		addToCart(12, 5, true);
		addToCart(21, 100, false);
		ShoppingCartActivity cart = cart(main);
		ListView list = (ListView) cart.findViewById(R.id.listView1);
		cart.findViewById(R.id.btn_right).performClick();
		list.getAdapter().getView(1, null, list).findViewById(R.id.count_plus).performClick();
		// The second btn_right click leaves edit mode, and the totals are read only after that.
		cart.findViewById(R.id.btn_right).performClick();
		assertEquals(cart.getString(R.string.order_goods_count_param, 3), text(cart, R.id.total_goods_type_count));
		assertEquals(cart.getString(R.string.order_goods_money, "1018.80"), text(cart, R.id.total_money));

		cart.findViewById(R.id.to_order).performClick();
		SubmitMoreOrder submit = started(SubmitMoreOrder.class);
		assertEquals(submit.getString(R.string.order_submit_page_goods_total_price) + "1018.80元", text(submit, R.id.total_price));
		assertEquals(submit.getString(R.string.order_submit_page_goods_traffic_price) + "10.0元", text(submit, R.id.traffic_price));
		assertEquals(submit.getString(R.string.order_submit_page_goods_order_total_price) + "1028.80元", text(submit, R.id.order_total_price));
		submit.findViewById(R.id.submit_order).performClick();
		waitFor("the order", submit::isFinishing);
		assertEquals(1028.8, orders(0).getJSONObject(0).getDouble("order_sumprice"), 0.001);
		assertEquals(3, orders(0).getJSONObject(0).getInt("order_count"));
	}

	@Test
	public void editOnAnEmptyCartOnlyShowsTheToast() throws Exception {
		MainActivity main = AppDriver.start();
		get("/user/regist.view?site_id=1590&name=new@mall.test&nick=New&pwd=" + PWD);
		// Storing a session and setting the login flag logs the app in without the dialog, for an
		// account whose cart is empty.
		PropertyManager.getInstance().storeSessionID(session("new@mall.test"), "New", 1002);
		AppContext.getInstance().setLogin(true);
		main.findViewById(R.id.channel3).performClick();
		waitFor("the empty cart", () -> AppDriver.top(2) instanceof ShoppingCartActivity
				&& AppDriver.top(2).findViewById(R.id.no_content).getVisibility() == View.VISIBLE);
		Activity cart = AppDriver.top(2);
		cart.findViewById(R.id.btn_right).performClick();
		assertEquals(cart.getString(R.string.shopping_car_mepty), ShadowToast.getTextOfLatestToast());
		// The button keeps its edit label, so edit mode was never entered.
		assertEquals(cart.getString(R.string.shopping_car_edit), text(cart, R.id.btn_right));
	}

	@Test
	public void aChangedFreightIsWarnedShownAndUsedByTheNextSubmit() throws Exception {
		SubmitOrder submit = buyNow(DEMO);
		// The freight changes on the server after the order screen has read it, so the first
		// submit carries a stale freight of 10.0.
		server.setSite("fee", 12.0);
		submit.findViewById(R.id.submit_order).performClick();
		// The server's refusal arrives as a toast beginning with "error:", and the screen must
		// then take up the new freight: 999.00 + 12.0 = 1011.00.
		waitFor("the warning", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("error:"));
		assertEquals(submit.getString(R.string.order_submit_page_goods_traffic_price) + "12.0元", text(submit, R.id.traffic_price));
		assertEquals(submit.getString(R.string.order_submit_page_goods_order_total_price) + "1011.00元", text(submit, R.id.order_total_price));
		assertEquals(0, orders(0).length());

		// The second click uses the freight now shown, so this time the order goes through at
		// 1011.0.
		submit.findViewById(R.id.submit_order).performClick();
		waitFor("the order", submit::isFinishing);
		assertEquals(1011.0, orders(0).getJSONObject(0).getDouble("order_sumprice"), 0.001);
	}

	@Test
	public void aRefusedCancelShowsItsTipALostSessionTheLoginAndTheDetailStays() throws Exception {
		AppDriver.welcome();
		String sid = session(DEMO);
		PropertyManager.getInstance().storeSessionID(sid, "Demo", 1001);
		AppContext.getInstance().setLogin(true);
		String num = order(sid, "5");
		// Opens the detail directly by the server id of the order just placed, without going
		// through the list.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), OrderDetial.class).putExtra("id", orders(0).getJSONObject(0).getLong("id"));
		OrderDetial detail = Robolectric.buildActivity(OrderDetial.class, open).setup().get();
		waitFor("the detail", () -> detail.findViewById(R.id.cancel_order).getVisibility() == View.VISIBLE);
		// Changing the order's status on the server after the detail has loaded makes the server
		// refuse the cancel.
		server.setOrderStatus(num, 2);
		detail.findViewById(R.id.cancel_order).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.text_pos).performClick();
		waitFor("the refusal", () -> detail.getString(R.string.detial_page_publish_error).equals(ShadowToast.getTextOfLatestToast()));

		// A session value the server does not know; the next cancel must drop the login state and
		// raise the login dialog instead of closing the detail.
		PropertyManager.getInstance().storeSessionID("lost", "Demo", 1001);
		detail.findViewById(R.id.cancel_order).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.text_pos).performClick();
		waitFor("the login dialog", () -> ShadowDialog.getLatestDialog() instanceof ModuleLoginDialog);
		assertFalse(AppContext.getInstance().isLogin());
		assertFalse(detail.isFinishing());
	}

	@Test
	public void anEmptyNextPageOfOrdersLeavesTheFullPageShown() throws Exception {
		String sid = session(DEMO);
		// Twenty orders fill the first page, so reaching the bottom asks for a next page that
		// comes back empty.
		for (int i = 0; i < 20; i++) {
			order(sid, "5");
		}
		AppDriver.welcome();
		MyOrders orders = Robolectric.buildActivity(MyOrders.class).setup().get();
		dialogLogIn(DEMO);
		ListView list = orderList(orders, 20);
		list.setSelection(19);
		waitFor("the last row", () -> list.getLastVisiblePosition() == 19);
		// The list's scroll listener is private, so it is read by reflection and sent an idle
		// state by hand while the last row is visible; that is what asks for the next page.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		CountDownLatch replied = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs its tasks one at a time in order, so this countdown runs only after
		// any task queued on it earlier, such as the page request, has run.
		AsyncTask.SERIAL_EXECUTOR.execute(replied::countDown);
		waitFor("the next page", () -> replied.getCount() == 0);
		// Runs what has been posted to the main looper, so a reply delivered there is applied
		// before the check.
		shadowOf(Looper.getMainLooper()).idle();
		// The empty page must leave the same full ListView in place as the first child, not
		// replace it.
		assertSame(list, ((ViewGroup) orders.findViewById(R.id.main_layout)).getChildAt(0));
	}

	@Test
	public void aTabTappedBeforeTheLastTabsOrdersArriveShowsOnlyItsOwnOrders() throws Exception {
		String sid = session(DEMO);
		// The two orders get different statuses on the server so that the cancelled and done tabs
		// each hold exactly one of them.
		server.setOrderStatus(order(sid, "5"), 4);
		server.setOrderStatus(order(sid, "5"), 5);
		AppDriver.welcome();
		MyOrders orders = Robolectric.buildActivity(MyOrders.class).setup().get();
		dialogLogIn(DEMO);
		orders.findViewById(R.id.canceled).performClick();
		// Both taps come before either reply arrives, so the cancelled tab's reply may come back
		// after the done tab is already showing.
		orders.findViewById(R.id.done).performClick();
		CountDownLatch replied = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(replied::countDown);
		waitFor("both replies", () -> replied.getCount() == 0);
		String state = orders.getString(R.string.order_state);
		assertEquals("[" + state + orders.getString(R.string.order_state_3) + "]", rows(orderList(orders, 1), R.id.order_state).toString());
		orders.findViewById(R.id.canceled).performClick();
		assertEquals("[" + state + orders.getString(R.string.order_state_4) + "]", rows(orderList(orders, 1), R.id.order_state).toString());
	}

	@Test
	public void theCheckoutSubmitsTheTotalItShows() throws Exception {
		MainActivity main = AppDriver.start();
		addToCart(12, 5, true);
		addToCart(21, 100, false);
		cart(main).findViewById(R.id.to_order).performClick();
		SubmitMoreOrder submit = started(SubmitMoreOrder.class);
		// getSubmitInfo is private and builds the fields that get submitted; its seventh entry
		// must equal the goods total printed on the screen.
		String[] form = ReflectionHelpers.callInstanceMethod(submit, "getSubmitInfo");
		assertEquals(text(submit, R.id.total_price), submit.getString(R.string.order_submit_page_goods_total_price) + form[6] + "元");
	}

	@Test
	public void aDeleteAnsweredWithAPageThatIsNoNumberFailsAndKeepsTheRow() throws Exception {
		MainActivity main = AppDriver.start();
		addToCart(12, 5, true);
		ShoppingCartActivity cart = cart(main);
		ListView list = (ListView) cart.findViewById(R.id.listView1);
		// The delete endpoint answers with an HTML page instead of a number, which must count as a
		// failed delete and leave the row in place.
		server.setReply("/cart/del.view", "<html>Service busy</html>");
		cart.findViewById(R.id.btn_right).performClick();
		list.getAdapter().getView(0, null, list).findViewById(R.id.to_delete).performClick();
		// The failure toast is matched against the literal text the screen shows.
		waitFor("the failure", () -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void aCartThatLoadedEmptyShowsTheRowsFoundWhenItResumes() throws Exception {
		MainActivity main = AppDriver.start();
		get("/user/regist.view?site_id=1590&name=new@mall.test&nick=New&pwd=" + PWD);
		String sid = session("new@mall.test");
		PropertyManager.getInstance().storeSessionID(sid, "New", 1002);
		AppContext.getInstance().setLogin(true);
		main.findViewById(R.id.channel3).performClick();
		waitFor("the empty cart", () -> AppDriver.top(2) instanceof ShoppingCartActivity
				&& AppDriver.top(2).findViewById(R.id.no_content).getVisibility() == View.VISIBLE);
		Activity cart = AppDriver.top(2);
		get("/cart/create.view?sessionid=" + sid + "&obj_id=5&num=1");
		// A pause and resume through instrumentation makes the cart reload, and the empty view
		// must give way to the list and the bottom bar.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(cart);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(cart);
		ListView list = (ListView) cart.findViewById(R.id.listView1);
		waitFor("the cart row", () -> list.getAdapter() != null);
		assertEquals("[Pocket Camera]", rows(list, R.id.item_text).toString());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, cart.findViewById(R.id.no_content).getVisibility());
		assertEquals(View.VISIBLE, cart.findViewById(R.id.bottom_layout).getVisibility());
	}

	@Test
	public void aTypedQuantityAboveTheLimitCountsAsTheLimitInTheTotalAndTheOrder() throws Exception {
		MainActivity main = AppDriver.start();
		String sid = session(DEMO);
		PropertyManager.getInstance().storeSessionID(sid, "Demo", 1001);
		AppContext.getInstance().setLogin(true);
		get("/cart/create.view?sessionid=" + sid + "&obj_id=2&num=1&att_name=Red"); // Phone Mini: at most 2
		ShoppingCartActivity cart = cart(main);
		ListView list = (ListView) cart.findViewById(R.id.listView1);
		cart.findViewById(R.id.btn_right).performClick();
		((EditText) list.getAdapter().getView(0, null, list).findViewById(R.id.count_input)).setText("5");
		cart.findViewById(R.id.btn_right).performClick();
		assertEquals(cart.getString(R.string.order_goods_count_param, 2), text(cart, R.id.total_goods_type_count));
		assertEquals(cart.getString(R.string.order_goods_money, "3198.00"), text(cart, R.id.total_money));
		cart.findViewById(R.id.to_order).performClick();
		SubmitMoreOrder submit = started(SubmitMoreOrder.class);
		assertEquals(submit.getString(R.string.order_submit_page_goods_total_price) + "3198.00元", text(submit, R.id.total_price));
	}

	@Test
	public void aLongPressOnACartRowOnlyAsksToDeleteIt() throws Exception {
		MainActivity main = AppDriver.start();
		addToCart(12, 5, true);
		ListView list = (ListView) cart(main).findViewById(R.id.listView1);
		// A long press must raise only the delete question and start no screen, unlike a plain tap
		// on the row.
		AppDriver.longPress(list, 0);
		assertTrue(ShadowDialog.getLatestDialog() instanceof SimpleCommonDialog && ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void theBuyNowTotalsOfThreeAtNineNinetyShowNoRoundingNoise() throws Exception {
		SubmitOrder submit = buyNow(DEMO, 21, 100);
		((EditText) submit.findViewById(R.id.goods_count_input)).setText("3");
		assertEquals(submit.getString(R.string.order_submit_page_goods_total_price) + "29.70元", text(submit, R.id.total_price));
		assertEquals(submit.getString(R.string.order_submit_page_goods_order_total_price) + "39.70元", text(submit, R.id.order_total_price));
	}

	// ------------------------------------------------------------------ steps

	private static String get(String path) throws Exception {
		// Sends the path through the app's own HttpProxy and returns the body text as is.
		return new HttpProxy().httpPostContent(path);
	}

	/** A session of its own for the user, as the back end gives one at each login. */
	private static String session(String name) throws Exception {
		// The session id comes back in the login reply; it is not stored in PropertyManager here,
		// so callers that need the app logged in store it themselves.
		return new JSONObject(get("/user/login.view?site_id=1590&name=" + name + "&pwd=" + PWD)).getString("sessionid");
	}

	/** Places an order of one product as the buy-now screen sends it; returns its number. */
	private static String order(String sid, String pid) throws Exception {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		// The one-unit quantity and the 10.0 freight are fixed, so each order placed here costs
		// the product's price plus 10.0.
		for (String[] f : new String[][] { { "sessionid", sid }, { "pid", pid }, { "count", "1" }, { "aid", "1" }, { "freight", "10.0" } }) {
			form.add(new BasicNameValuePair(f[0], f[1]));
		}
		return new JSONObject(new HttpProxy().requestReturnContent(form, "/user/order/create.view")).getString("order_num");
	}

	/** The orders of the logged-in user on one tab (0 pending, 1 cancelled, 2 done). */
	private static JSONArray orders(int type) throws Exception {
		// Reads only page 0 of the chosen tab.
		return new JSONArray(get("/user/order/list.view?page=0&type=" + type + "&sessionid=" + PropertyManager.getInstance().getSessionID()));
	}

	private static JSONArray myCart() throws Exception {
		// The cart as the server holds it for the session the app last stored.
		return new JSONArray(get("/cart/mycart.view?sessionid=" + PropertyManager.getInstance().getSessionID()));
	}

	/** A product's detail, opened as a goods list opens it. */
	private static Goods_Detial goods(int cat, long id) throws Exception {
		// Only page 0 of the category is scanned; a product not listed there fails the test with
		// an AssertionError.
		JSONArray list = new JSONArray(get("/product/list.view?site_id=1590&page=0&cat=" + cat));
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getLong("id") == id) {
				Intent intent = new Intent(RuntimeEnvironment.getApplication(), Goods_Detial.class)
						.putExtra("model", GoodsModel.jsonToModel(list.getJSONObject(i)));
				Goods_Detial detail = Robolectric.buildActivity(Goods_Detial.class, intent).setup().get();
				// The name is filled in asynchronously, so a non-empty name marks the detail as
				// ready.
				waitFor("the detail", () -> text(detail, R.id.name).length() > 0);
				return detail;
			}
		}
		throw new AssertionError("no goods " + id);
	}

	/** Adds a product without attributes from its detail, logging in there first when asked. */
	private static void addToCart(int cat, long id, boolean logIn) throws Exception {
		Goods_Detial detail = goods(cat, id);
		// Clears earlier toasts, so a success toast left over from a previous add cannot satisfy
		// the wait below.
		ShadowToast.reset();
		detail.findViewById(R.id.shoping_car).performClick();
		// Only the first add of a test passes true: while logged out the click raises the login
		// dialog, and once logged in it does not.
		if (logIn) {
			dialogLogIn(DEMO);
		}
		waitFor("the cart row", () -> detail.getString(R.string.order_page_add_to_shoppingcar_success).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Buy now on the detail of the Pocket Camera, logged in there as name; the order screen it opens. */
	private static SubmitOrder buyNow(String name) throws Exception {
		return buyNow(name, 12, 5);
	}

	/** Buy now on the detail of the goods id listed in category cat, logged in there as name; the order screen it opens. */
	private static SubmitOrder buyNow(String name, int cat, long id) throws Exception {
		AppDriver.welcome();
		Goods_Detial detail = goods(cat, id);
		detail.findViewById(R.id.buy_right_now).performClick();
		dialogLogIn(name);
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the next
		// line can still take it.
		waitFor("the order screen", () -> shadowOf(detail).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(SubmitOrder.class, shadowOf(detail).getNextStartedActivity()).setup().get();
	}

	/** Logs in on the login dialog shown. */
	private static void dialogLogIn(String name) {
		// Takes the most recently shown dialog to be the login dialog; the caller must have just
		// raised it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.name_field)).setText(name);
		((EditText) dialog.findViewById(R.id.pass_field)).setText(PWD);
		dialog.findViewById(R.id.btn_login).performClick();
		// Returns only once the app records the login, so callers can go on as a logged-in user.
		waitFor("the login", () -> AppContext.getInstance().isLogin());
	}

	/** The cart tab with its list loaded. */
	private static ShoppingCartActivity cart(MainActivity main) {
		main.findViewById(R.id.channel3).performClick();
		// The wait covers both the tab being created and its list getting an adapter, since the
		// cart loads its rows asynchronously.
		waitFor("the cart", () -> AppContext.getInstance().getTab(2) != null && AppDriver.top(2) instanceof ShoppingCartActivity
				&& ((ListView) AppDriver.top(2).findViewById(R.id.listView1)).getAdapter() != null);
		return (ShoppingCartActivity) AppDriver.top(2);
	}

	/** The order list of the tab shown, once it holds count rows. */
	private static ListView orderList(MyOrders orders, int count) {
		final ViewGroup main = (ViewGroup) orders.findViewById(R.id.main_layout);
		// The screen puts the tab's list in as the first child of main_layout; the wait ends only
		// when that child is a ListView with exactly count rows.
		waitFor("the orders", () -> main.getChildAt(0) instanceof ListView && ((ListView) main.getChildAt(0)).getAdapter().getCount() == count);
		return (ListView) main.getChildAt(0);
	}

	private static <T extends Activity> T started(Class<T> cls) {
		// getNextStartedActivity consumes the intent, so each call picks up the next screen
		// started, and the assert fails at once if it is the wrong one.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	private static List<String> rows(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh with a null convertView, and the text of the view with the
			// given id is read from it.
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}

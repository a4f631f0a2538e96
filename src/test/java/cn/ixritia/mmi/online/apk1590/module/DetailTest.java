/*
 * Detail tests open the goods and coupon detail screens straight from intents whose models are
 * built from the back end's own list replies, then check what the screens show and what they
 * store. Each test resets the server before it starts. Results such as cart rows and favourites
 * are read back from the same server through HttpProxy, so a check compares stored data, not the
 * reply the screen was built from. Actions that need a session bring up a ModuleLoginDialog, which
 * login fills and submits. Attributes are picked in SelectInfo, built from the intent the detail
 * screen started after a Parcel round trip, as the system would pass it.
 */
package cn.ixritia.mmi.online.apk1590.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk1590.AppDriver;
import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.model.ShoppingCarModel;
import cn.ixritia.mmi.online.apk1590.model.StoreModel;
import cn.ixritia.mmi.online.apk1590.module.adapter.ObjDetialGalleryAdapter;
import cn.ixritia.mmi.online.apk1590.module.coupon.leaf.Coupon_Detial;
import cn.ixritia.mmi.online.apk1590.module.goods.leaf.Goods_Detial;
import cn.ixritia.mmi.online.apk1590.module.model.GoodsModel;
import cn.ixritia.mmi.online.apk1590.module.order.SelectInfo;
import cn.ixritia.mmi.online.apk1590.module.order.SubmitOrder;
import cn.ixritia.mmi.online.apk1590.ui.activity.MyMapActivity;
import cn.ixritia.mmi.online.apk1590.ui.dialog.ModuleLoginDialog;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.mall.MallServer;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	/**
	 * Kept so tests can change site switches and replace replies before the screens load.
	 */
	private MallServer server;

	@Before
	public void backEnd() {
		server = MallServer.startDefault();
		// reset brings back the server's seed data before each test.
		server.reset();
	}

	@Test
	public void goodsDetailShowsTheProductWithItsImagesAndAttributes() throws Exception {
		// Welcome runs first; the detail screens are then built directly, without going through
		// the tabs.
		AppDriver.welcome();
		Goods_Detial detail = goods(11, 1);
		assertEquals("Phone X1", text(detail, R.id.name));
		assertEquals("A 6 inch phone with two cameras.", text(detail, R.id.desc));
		Gallery gallery = (Gallery) ((ViewGroup) detail.findViewById(R.id.obj_img_layout)).getChildAt(0);
		// getDataLength counts the detail images given to the adapter: 3 for this product.
		assertEquals(3, ((ObjDetialGalleryAdapter) gallery.getAdapter()).getDataLength());
		// Each attribute is one line of its name, a colon and its values separated by spaces.
		assertEquals("Color: Black White\nMemory: 64G 128G", text(detail, R.id.goods_attr_info));
		// Comments load after the detail, so the wait asks for one row in ps_container with its
		// content view.
		AppDriver.waitFor("the comments", () -> psRows(detail) == 1 && row(detail, 0, R.id.comment_content) != null);
		assertEquals("Fast and light.", row(detail, 0, R.id.comment_content));
	}

	@Test
	public void addToCartLogsInFirstThenStoresTheChosenAttributes() throws Exception {
		AppDriver.welcome();
		Goods_Detial detail = goods(11, 1);
		// Adding to the cart without a session opens the login dialog, so login comes before the
		// picker.
		detail.findViewById(R.id.shoping_car).performClick();
		login();
		SelectInfo select = selectInfo(detail);
		// Only the colour is chosen; Memory keeps its first value, 64G, as the stored row shows.
		choose(select, "White");
		select.findViewById(R.id.add_to_shopping_car_btn).performClick();
		// SelectInfo finishes once the row is added, so the wait marks the end of the request.
		AppDriver.waitFor("the cart row", select::isFinishing);

		// The cart is read back from the server with the session that the login stored.
		JSONArray cart = new JSONArray(get("/cart/mycart.view?sessionid=" + PropertyManager.getInstance().getSessionID()));
		assertEquals(1, cart.length());
		ShoppingCarModel row = ShoppingCarModel.jsonToModel(cart.getJSONObject(0));
		assertEquals(1, row.object_id);
		// atts_name lists each attribute as name:value followed by a comma, even the last one.
		assertEquals("Color:White,Memory:64G,", row.atts_name);
	}

	@Test
	public void buyNowOpensSubmitOrderWithTheChosenAttributes() throws Exception {
		AppDriver.welcome();
		Goods_Detial detail = goods(11, 2);
		// Buy now goes the same way through login and SelectInfo but ends in SubmitOrder.
		detail.findViewById(R.id.buy_right_now).performClick();
		login();
		SelectInfo select = selectInfo(detail);
		choose(select, "Blue");
		select.findViewById(R.id.add_to_shopping_car_btn).performClick();

		// next parcels the intent, so a model that does not survive writeToParcel and back fails
		// here.
		Intent order = next(select, SubmitOrder.class);
		assertEquals("Color:Blue,", order.getStringExtra("info"));
		GoodsModel model = order.getParcelableExtra("model");
		// The model carries the current price, 1599.00, not the first price of 1999.00.
		assertEquals("1599.00", model.price);
		assertEquals("goods/2_1.png", model.detailImg);
	}

	@Test
	public void favouriteCommentAndQuestionAreStoredAndListedBack() throws Exception {
		AppDriver.welcome();
		Goods_Detial detail = goods(12, 5);
		// Without a session the first tap on store only opens the login dialog; the tap after
		// login stores the favourite.
		detail.findViewById(R.id.store).performClick();
		AppDriver.waitFor("the login dialog", () -> ShadowDialog.getLatestDialog() instanceof ModuleLoginDialog);
		login();
		detail.findViewById(R.id.store).performClick();
		AppDriver.waitFor("the favourite", () -> detail.getString(R.string.store_page_stroe_success).equals(ShadowToast.getTextOfLatestToast()));
		JSONArray favourites = new JSONArray(get("/collect/info.view?type=1&page=0&sessionid=" + PropertyManager.getInstance().getSessionID()));
		// The first row of the favourites list must be product 5, the one just stored.
		assertEquals(5, StoreModel.jsonToModel(favourites.getJSONObject(0)).product_id);

		// The comment shows up as the first row of the comment list.
		publish(detail, "Sharp pictures.");
		AppDriver.waitFor("the new comment", () -> "Sharp pictures.".equals(row(detail, 0, R.id.comment_content)));
		detail.findViewById(R.id.goods_detial_btn).performClick();
		// The question tab starts with the no_consult tip in place of a list.
		AppDriver.waitFor("no questions", () -> detail.getString(R.string.no_consult).equals(tip(detail)));
		publish(detail, "Is it waterproof?");
		AppDriver.waitFor("the new question", () -> "Is it waterproof?".equals(row(detail, 0, R.id.ask_content)));
		// A new question has no answer yet, so its answer view is hidden.
		assertEquals(View.GONE, ((ViewGroup) detail.findViewById(R.id.ps_container)).getChildAt(0)
				.findViewById(R.id.answer_content).getVisibility());
	}

	@Test
	public void couponDetailShowsTheCouponAndItsBranches() throws Exception {
		AppDriver.welcome();
		// The coupon model is built from the list reply for cat 3, the way the coupon list hands
		// it on.
		GoodsModel model = GoodsModel.jsonToModelCoupon(find(get("/coupon/list.view?site_id=1590&cat=3&page=0"), 1));
		Coupon_Detial detail = open(Coupon_Detial.class, model);
		assertEquals("Noodle House 20% off", text(detail, R.id.coupon_detial_title));
		assertEquals("20% off every bowl of noodles.", text(detail, R.id.coupon_detial_text));
		// Two branch rows, each with a name and an address.
		AppDriver.waitFor("the branches", () -> psRows(detail) == 2 && row(detail, 1, R.id.branch_name) != null);
		assertTrue(row(detail, 0, R.id.branch_name).length() > 0);
		assertTrue(row(detail, 1, R.id.branch_address).length() > 0);
	}

	@Test
	public void siteSwitchesHideBuyingAndCloseCommentsAndQuestions() throws Exception {
		// Set before Welcome so the switches are in place for everything the app loads afterwards.
		server.setSite("ifbuy", 1);
		server.setSite("ifcomment", 1);
		server.setSite("ifconsult", 1);
		AppDriver.welcome();
		Goods_Detial detail = goods(11, 1);
		// With buying switched off, both buy buttons are hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.shoping_car).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.buy_right_now).getVisibility());
		// With comments closed, a tip replaces the list and the submit button is hidden.
		assertEquals(detail.getString(R.string.can_not_comm_text), tip(detail));
		assertEquals(View.GONE, detail.findViewById(R.id.submit).getVisibility());
		detail.findViewById(R.id.goods_detial_btn).performClick();
		// The question tab shows its own closed tip.
		assertEquals(detail.getString(R.string.can_not_ask_text), tip(detail));

		Coupon_Detial coupon = open(Coupon_Detial.class,
				GoodsModel.jsonToModelCoupon(find(get("/coupon/list.view?site_id=1590&cat=3&page=0"), 1)));
		coupon.findViewById(R.id.coupon_common_detial_btn).performClick();
		// The coupon detail uses the coupon wording of the closed-comments tip.
		assertEquals(coupon.getString(R.string.can_not_comm_text_coupon), tip(coupon));
	}

	@Test
	public void normalGoodsSellAtTheOldPricePromotionsStrikeItAndShowTheEndDate() throws Exception {
		AppDriver.welcome();
		Goods_Detial normal = goods(11, 1);
		// Product 1 sells at its old price: no first price, no end date, and a now price of
		// 2999.00.
		assertEquals(View.GONE, normal.findViewById(R.id.first_price_item).getVisibility());
		assertEquals(View.GONE, normal.findViewById(R.id.tip).getVisibility());
		assertEquals("现价：2999.00元", text(normal, R.id.now_price_item));

		Goods_Detial promotion = goods(11, 2);
		TextView first = (TextView) promotion.findViewById(R.id.first_price_item);
		assertEquals("原价：1999.00元", first.getText().toString());
		// The promotion's old price is struck through; the paint flags are masked with
		// STRIKE_THRU_TEXT_FLAG.
		assertTrue((first.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("现价：1599.00元", text(promotion, R.id.now_price_item));
		assertEquals("截止日期：2099-12-31", text(promotion, R.id.tip));
	}

	@Test
	public void failedRepliesShowTheirTipsAndAMissingSessionTheLoginDialog() throws Exception {
		AppDriver.welcome();
		Goods_Detial detail = goods(11, 1);
		// Publishing without a session shows the login tip as a toast and opens the login dialog.
		publish(detail, "Nice.");
		AppDriver.waitFor("the login dialog", () -> ShadowDialog.getLatestDialog() instanceof ModuleLoginDialog);
		assertEquals(detail.getString(R.string.order_page_login_tip), ShadowToast.getTextOfLatestToast());
		login();

		detail.findViewById(R.id.store).performClick();
		AppDriver.waitFor("the first favourite", () -> detail.getString(R.string.store_page_stroe_success).equals(ShadowToast.getTextOfLatestToast()));
		detail.findViewById(R.id.store).performClick();
		// A second favourite of the same product is refused with the store error toast.
		AppDriver.waitFor("the second favourite", () -> detail.getString(R.string.detial_page_stroe_error).equals(ShadowToast.getTextOfLatestToast()));

		Goods_Detial ended = goods(11, 3);
		ended.findViewById(R.id.shoping_car).performClick();
		// Product 3 of category 11 is refused as a cart row.
		AppDriver.waitFor("the refused cart row", () -> ended.getString(R.string.order_page_add_to_shoppingcar_error).equals(ShadowToast.getTextOfLatestToast()));

		// A model holding only a url for an id the server does not know; the screen must show its
		// load error toast.
		GoodsModel unknown = new GoodsModel();
		unknown.url = "/product/detail.view?id=999";
		Goods_Detial missing = open(Goods_Detial.class, unknown);
		AppDriver.waitFor("the load error", () -> missing.getString(R.string.store_page_load_error).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aChosenAttributeStaysChosenWhenItsGroupIsShownAgain() throws Exception {
		AppDriver.welcome();
		Goods_Detial detail = goods(11, 1);
		detail.findViewById(R.id.shoping_car).performClick();
		login();
		SelectInfo select = selectInfo(detail);
		choose(select, "White");
		ExpandableListView groups = (ExpandableListView) select.findViewById(R.id.info_list);
		// Collapsing and expanding rebuilds the group's views, and idling lays them out again
		// before add is tapped, so the stored row shows whether the choice survived.
		groups.collapseGroup(0);
		groups.expandGroup(0);
		ShadowLooper.idleMainLooper();
		select.findViewById(R.id.add_to_shopping_car_btn).performClick();
		AppDriver.waitFor("the cart row", select::isFinishing);
		JSONArray cart = new JSONArray(get("/cart/mycart.view?sessionid=" + PropertyManager.getInstance().getSessionID()));
		assertEquals("Color:White,Memory:64G,", ShoppingCarModel.jsonToModel(cart.getJSONObject(0)).atts_name);
	}

	@Test
	public void goodsWithoutDetailPicturesShowAnEmptyGallery() throws Exception {
		AppDriver.welcome();
		// The real detail of product 1, with its detailimgs array emptied, is set as the reply for
		// the detail path.
		server.setReply("/product/detail.view", new JSONObject(get("/product/detail.view?id=1")).put("detailimgs", new JSONArray()).toString());
		Goods_Detial detail = goods(11, 1);
		Gallery gallery = (Gallery) ((ViewGroup) detail.findViewById(R.id.obj_img_layout)).getChildAt(0);
		// Idling lets the gallery take its adapter data before the count is read.
		ShadowLooper.idleMainLooper();
		assertEquals(0, gallery.getAdapter().getCount());
	}

	@Test
	public void aCommentOrQuestionAnsweredWithAPageThatIsNoNumberFails() throws Exception {
		AppDriver.welcome();
		Goods_Detial detail = goods(12, 5);
		// The first publish fails for lack of a session and opens the login dialog.
		publish(detail, "Sharp pictures.");
		AppDriver.waitFor("the login dialog", () -> ShadowDialog.getLatestDialog() instanceof ModuleLoginDialog);
		login();
		// Both publish paths now answer with an HTML page instead of a number; each publish must
		// end in the publish error toast.
		server.setReply("/comment/add.view", "<html>Service busy</html>");
		server.setReply("/feedback/add.view", "<html>Service busy</html>");
		String failed = detail.getString(R.string.detial_page_publish_error);
		publish(detail, "Sharp pictures.");
		AppDriver.waitFor("the failed comment", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
		// Clears the recorded toasts, so the second wait can't pass on the first failure's toast.
		ShadowToast.reset();
		detail.findViewById(R.id.goods_detial_btn).performClick();
		publish(detail, "Is it waterproof?");
		AppDriver.waitFor("the failed question", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theAddressOfABranchWithoutCoordinatesOpensTheMap() throws Exception {
		// The only branch has empty lat and lng.
		server.setReply("/chainshop/coupon_shop.view", "[{\"id\": 9, \"name\": \"New branch\", \"address\": \"9 New Road\", "
				+ "\"phone\": \"010-65550009\", \"lat\": \"\", \"lng\": \"\"}]");
		AppDriver.welcome();
		Coupon_Detial detail = open(Coupon_Detial.class,
				GoodsModel.jsonToModelCoupon(find(get("/coupon/list.view?site_id=1590&cat=3&page=0"), 1)));
		AppDriver.waitFor("the branch", () -> "9 New Road".equals(row(detail, 0, R.id.branch_address)));
		((ViewGroup) detail.findViewById(R.id.ps_container)).getChildAt(0).findViewById(R.id.branch_address).performClick();
		assertEquals(MyMapActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	// ------------------------------------------------------------------ helpers

	private static String get(String path) throws Exception {
		// Uses the app's own HttpProxy, so the test reads from the server the app talks to.
		return new HttpProxy().httpPostContent(path);
	}

	/**
	 * Looks up the item with that id in a JSON array reply; a missing id fails the test with the
	 * whole list in the message.
	 */
	private static JSONObject find(String list, long id) throws Exception {
		JSONArray array = new JSONArray(list);
		for (int i = 0; i < array.length(); i++) {
			if (array.getJSONObject(i).getLong("id") == id) {
				return array.getJSONObject(i);
			}
		}
		throw new AssertionError("no " + id + " in " + list);
	}

	private static <T extends Activity> T open(Class<T> screen, GoodsModel model) {
		// The model goes in as the model extra, as the lists pass it; setup runs the screen
		// through create, start and resume.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("model", model);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** A product as a goods list hands it on, its detail loaded. */
	private static Goods_Detial goods(int cat, long id) throws Exception {
		// The model is parsed from the list reply of category cat, so it holds what a list would
		// hand on, not the full detail.
		GoodsModel model = GoodsModel.jsonToModel(find(get("/product/list.view?site_id=1590&page=0&cat=" + cat), id));
		Goods_Detial detail = open(Goods_Detial.class, model);
		// The name is filled only once the detail reply is in.
		AppDriver.waitFor("the detail", () -> text(detail, R.id.name).length() > 0);
		return detail;
	}

	private static void login() {
		// Takes the latest dialog as the login dialog; if another dialog was shown last, the cast
		// throws ClassCastException.
		ModuleLoginDialog dialog = (ModuleLoginDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.name_field)).setText("demo@mall.test");
		((EditText) dialog.findViewById(R.id.pass_field)).setText("123456");
		dialog.findViewById(R.id.btn_login).performClick();
		// Waits for the dialog to close, then idles the main looper so work posted after the login
		// runs before the caller goes on.
		AppDriver.waitFor("the login", () -> !dialog.isShowing());
		ShadowLooper.idleMainLooper();
	}

	/** The next screen's intent as the system hands it over: through a Parcel. */
	private static Intent next(Activity from, Class<?> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		Parcel parcel = Parcel.obtain();
		// The Parcel round trip writes and reads every extra, so a model that can't be parcelled
		// fails as it would on a device.
		intent.writeToParcel(parcel, 0);
		// Rewinds the parcel; without it the read would start after the written data.
		parcel.setDataPosition(0);
		return Intent.CREATOR.createFromParcel(parcel);
	}

	private static SelectInfo selectInfo(Activity detail) {
		SelectInfo select = Robolectric.buildActivity(SelectInfo.class, next(detail, SelectInfo.class)).setup().get();
		// Idling lets the picker lay out its attribute groups before choose looks for values.
		ShadowLooper.idleMainLooper();
		return select;
	}

	/** Taps the attribute value with this name in the picker's grids. */
	private static void choose(SelectInfo select, String value) {
		ViewGroup list = (ViewGroup) select.findViewById(R.id.info_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			GridView grid = (GridView) list.getChildAt(i).findViewById(R.id.gridview);
			// grid != null skips children that hold no grid.
			for (int k = 0; grid != null && k < grid.getChildCount(); k++) {
				TextView item = (TextView) grid.getChildAt(k).findViewById(R.id.item_value);
				if (value.equals(item.getText().toString())) {
					item.performClick();
					return;
				}
			}
		}
		// Fails when no shown value matches, e.g. a misspelt value or a group that is not laid
		// out.
		throw new AssertionError("no choice " + value);
	}

	/** Writes text in the publish dialog of the comment or question tab shown. */
	private static void publish(Activity detail, String text) {
		// The submit button opens an alert dialog whose view is an EditText.
		detail.findViewById(R.id.submit).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static int psRows(Activity detail) {
		return ((ViewGroup) detail.findViewById(R.id.ps_container)).getChildCount();
	}

	/** The text of a view in a row of the comment, question or branch list, null if that row has none. */
	private static String row(Activity detail, int index, int id) {
		View row = ((ViewGroup) detail.findViewById(R.id.ps_container)).getChildAt(index);
		// Gives null when the row or the view is missing, so waits can poll before the rows exist.
		View view = row == null ? null : row.findViewById(id);
		return view == null ? null : ((TextView) view).getText().toString();
	}

	/** The tip shown in place of a list, null while a list shows. */
	private static String tip(Activity detail) {
		// The tip, when shown, is the first child of ps_container.
		View tip = ((ViewGroup) detail.findViewById(R.id.ps_container)).getChildAt(0);
		return tip instanceof TextView ? ((TextView) tip).getText().toString() : null;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}

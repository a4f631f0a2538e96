/*
 * Catalogue tests drive the tab pages as a user would: they tap list items by name, wait for the
 * page that comes on top of the tab, and read what adapters and rows show, all against the back
 * end's seed data. startApp resets the back end, opens MainActivity and waits until the first
 * tab's catalogue holds its 14 entries, and each test opens further pages from there. open finds
 * an item's position by name, clicks it and returns the page on top of the same tab. filled and
 * shows wait until enough items, or a downloaded image, appear. loadMore scrolls a list to its end
 * and fires the idle scroll event that asks for the next page.
 */
package cn.ixritia.mmi.online.apk1590.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk1590.AppDriver;
import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.base.BaseActivity;
import cn.ixritia.mmi.online.apk1590.base.BaseActivityGroup;
import cn.ixritia.mmi.online.apk1590.model.PageModel;
import cn.ixritia.mmi.online.apk1590.module.comm.Goods_3D_Gallery;
import cn.ixritia.mmi.online.apk1590.module.comm.Goods_Div_Gallery;
import cn.ixritia.mmi.online.apk1590.module.comm.Goods_Gallery;
import cn.ixritia.mmi.online.apk1590.module.comm.Goods_List;
import cn.ixritia.mmi.online.apk1590.module.comm.Goods_Tab_Gallery_ListView;
import cn.ixritia.mmi.online.apk1590.module.coupon.Coupon_ListView;
import cn.ixritia.mmi.online.apk1590.module.coupon.leaf.Coupon_Detial;
import cn.ixritia.mmi.online.apk1590.module.goods.Goods_ListView;
import cn.ixritia.mmi.online.apk1590.module.goods.leaf.Goods_Detial;
import cn.ixritia.mmi.online.apk1590.module.model.GoodsModel;
import cn.ixritia.mmi.online.apk1590.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import server.mall.MallServer;

/** The catalogue pages, opened from the tabs as the app opens them, on the back-end replacement's seed. */
@RunWith(RobolectricTestRunner.class)
public class CataloguePagesTest {

	/**
	 * Kept for the tab buttons and the back key, which the tests send to MainActivity.
	 */
	private MainActivity main;
	/**
	 * The first tab's root list; open taps its items to put pages over it.
	 */
	private ListView catalogue;

	@Before
	public void startApp() {
		MallServer.startDefault().reset();
		main = AppDriver.start();
		AppDriver.waitFor("the first tab's page", () -> AppDriver.top(0) instanceof Type_List);
		catalogue = (ListView) AppDriver.top(0).findViewById(R.id.type_listview);
		// Waits for all 14 seed entries, so a test can tap any of them by name without waiting
		// again.
		filled(catalogue, 14);
	}

	@Test
	public void categoryPagesOfEachTypeListTheirSubPagesAndOpenOne() {
		// Category grid comes first, in the order of the back end's list.
		assertEquals("Category grid", names(catalogue).get(0));

		// Each category style opens its own page class; open checks the type and returns it, so a
		// wrong mapping from entry to page fails here.
		Type_Gallery_GridView grid = open(catalogue, "Category grid", Type_Gallery_GridView.class);
		AdapterView<?> cells = (AdapterView<?>) grid.findViewById(R.id.type_grid);
		assertEquals(Arrays.asList("Women", "Food"), filled(cells, 2));
		// The grid page also builds a gallery of ads in code, which gallery finds inside
		// ad_container.
		assertEquals(Arrays.asList("Phones", "Cameras"), filled(gallery(grid, R.id.ad_container), 2));
		// Tapping a cell opens a goods list over the grid in the same tab, so the page on top
		// becomes Goods_List.
		open(cells, "Women", Goods_List.class);

		Type_Gallery pictures = open(catalogue, "Category gallery", Type_Gallery.class);
		AdapterView<?> rows = (AdapterView<?>) pictures.findViewById(R.id.listview);
		assertEquals(Arrays.asList("Digital", "Food coupons"), filled(rows, 2));
		// A gallery row may lead to coupons instead of goods: Food coupons opens Coupon_ListView.
		open(rows, "Food coupons", Coupon_ListView.class);

		Type_3D_Gallery flow = open(catalogue, "Category 3D", Type_3D_Gallery.class);
		// The 3D page's gallery sits in tip_layout, not in a list.
		AdapterView<?> covers = gallery(flow, R.id.tip_layout);
		assertEquals(Arrays.asList("Clothing", "Fun coupons"), filled(covers, 2));
		open(covers, "Clothing", Goods_Gallery.class);
	}

	@Test
	public void goodsPagesOfEachStyleListGoodsWithPricesAndImagesAndLoadMoreByTwenty() {
		ListView list = (ListView) open(catalogue, "Phones", Goods_ListView.class).findViewById(R.id.listview);
		assertEquals(Arrays.asList("Phone X1", "Phone Mini", "Old Phone"), filled(list, 3));
		// Rows are laid out only after the list is measured, and images come later from the back
		// end, so the wait covers the 3 rows and a downloaded image in the second row.
		AppDriver.waitFor("the list images", () -> list.getChildCount() == 3 && served(list.getChildAt(1)));
		View row = list.getChildAt(1);
		// The second row is Phone Mini, shown with both a first and a current price and an end
		// date.
		assertEquals("元1999.00", text(row, R.id.first_price_value));
		assertEquals("元1599.00", text(row, R.id.now_price_value));
		assertEquals("截止日期:2099-12-31", text(row, R.id.timp_tip));

		// shows waits for the first row's image as well as its name, so each of these lines also
		// checks that the style's adapter loads images.
		assertEquals("Camera Pro", shows(gallery(open(catalogue, "Cameras", Goods_3D_Gallery.class), R.id.tip_layout)));
		assertEquals("Cotton Shirt", shows((AdapterView<?>) open(catalogue, "Clothing", Goods_List.class).findViewById(R.id.type_listview)));
		assertEquals("Phone X1", shows((AdapterView<?>) open(catalogue, "Phone gallery", Goods_Gallery.class).findViewById(R.id.listview)));
		assertEquals("Cotton Shirt", shows(gallery(open(catalogue, "Men", Goods_Div_Gallery.class), R.id.tip_layout)));
		// The tabbed page holds a gallery in tab_gallery_layout and a list below it, each with its
		// own first item.
		Goods_Tab_Gallery_ListView tabs = open(catalogue, "Digital", Goods_Tab_Gallery_ListView.class);
		assertEquals("Phone X1", shows(gallery(tabs, R.id.tab_gallery_layout)));
		assertEquals("Phone Mini", shows((AdapterView<?>) tabs.findViewById(R.id.listview)));

		// 23 cases: a full page of 20, "load more" brings the last 3, and the short page ends the list
		ListView cases = (ListView) open(catalogue, "Cases", Goods_ListView.class).findViewById(R.id.listview);
		filled(cases, 20);
		// filled waits for at least 23 and the assert in loadMore then wants exactly 23, so a page
		// loaded twice or one missing fails here.
		loadMore(cases, 23);
		// Index 22 is the 23rd and last item, so the second page was appended after the first
		// rather than put in its place.
		assertEquals("Case 23", names(cases).get(22));
	}

	@Test
	public void couponListShowsItsDatesAndItemsOpenTheirDetailScreens() {
		// channel2 is the coupon tab, index 1, whose root page is the coupon list.
		main.findViewById(R.id.channel2).performClick();
		AppDriver.waitFor("the coupon tab", () -> AppDriver.top(1) instanceof Coupon_ListView);
		Coupon_ListView coupons = (Coupon_ListView) AppDriver.top(1);
		ListView list = (ListView) coupons.findViewById(R.id.listview);
		// The first page holds 20; only the first 3 are named because their dates are checked
		// below.
		assertEquals(Arrays.asList("Noodle House 20% off", "Tea Shop one free", "Old dumpling coupon"),
				filled(list, 20).subList(0, 3));
		// Rows at positions 0 and 2 are read, so the wait asks for more than 2 children and a
		// served image in the first.
		AppDriver.waitFor("the coupon rows", () -> list.getChildCount() > 2 && served(list.getChildAt(0)));
		assertEquals("截止日期:2099-12-31", text(list.getChildAt(0), R.id.timp_tip));
		// The first coupon ends in 2099 and hides the end-time icon; the third ends in 2020 and
		// shows it, so the two dates give both states of the icon.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.end_time_icon).getVisibility());
		assertEquals("截止日期:2020-01-01", text(list.getChildAt(2), R.id.timp_tip));
		assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.end_time_icon).getVisibility());

		// performItemClick with a null view and id 0 calls the list's item listener for position
		// 1; detail screens start as activities, so assertDetail reads the started intent.
		list.performItemClick(null, 1, 0);
		assertDetail(coupons, Coupon_Detial.class, "Tea Shop one free");

		// The goods list opens Goods_Detial the same way, with the tapped product as the model.
		Goods_ListView goods = open(catalogue, "Phones", Goods_ListView.class);
		ListView rows = (ListView) goods.findViewById(R.id.listview);
		filled(rows, 3);
		rows.performItemClick(null, 1, 0);
		assertDetail(goods, Goods_Detial.class, "Phone Mini");
	}

	@Test
	public void backGoesToThePreviousPageOfTheTabAndAFailingBackEndShowsTheErrorDialog() {
		// mMainLayout is the group's flipper of page views; its current view is the page on top.
		BaseActivityGroup tab = AppContext.getInstance().getTab(0);
		View root = tab.mMainLayout.getCurrentView();
		// The root page hides its back button, while pages put over it use theirs to return.
		assertEquals(View.GONE, AppDriver.top(0).findViewById(R.id.back_btn).getVisibility());

		// The back button removes the pushed page and shows the root again: the very same view
		// object, not a new copy.
		open(catalogue, "Category grid", Type_Gallery_GridView.class).findViewById(R.id.back_btn).performClick();
		assertSame(root, tab.mMainLayout.getCurrentView());
		open(catalogue, "Category gallery", Type_Gallery.class);
		// The back key sent to MainActivity does the same for the page on top; afterwards only the
		// root is left as a child, so pages are removed rather than hidden.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertSame(root, tab.mMainLayout.getCurrentView());
		assertEquals(1, tab.mMainLayout.getChildCount());

		// With the server stopped the next page's load fails; the finally starts it again whatever
		// happens in the wait.
		MallServer.startDefault().stop();
		try {
			open(catalogue, "Digital", Goods_Tab_Gallery_ListView.class);
			AppDriver.waitFor("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		} finally {
			MallServer.startDefault();
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.base_activity_page_can_not_show_dialog_message), shadowOf(dialog).getMessage().toString());

		// Two back presses on MainActivity end with it finishing; the test does not check what the
		// first one closes.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void loadMoreAsksForTheNextPageOfTheListShownUntilAShortPage() {
		// the coupon tab: 26 coupons, 20 and then 6
		main.findViewById(R.id.channel2).performClick();
		AppDriver.waitFor("the coupon tab", () -> AppDriver.top(1) instanceof Coupon_ListView);
		ListView coupons = (ListView) AppDriver.top(1).findViewById(R.id.listview);
		// Waits for the full first page first, since loadMore scrolls to whatever the adapter
		// holds.
		filled(coupons, 20);
		loadMore(coupons, 26);
		// Index 25 is the 26th item, the last of the short second page.
		assertEquals("Karaoke hour 22", names(coupons).get(25));

		// the tabbed goods page pages the selected tab's goods, from its first page again after a switch
		main.findViewById(R.id.channel1).performClick();
		// channel1 brings the first tab back to front, since open taps the catalogue and reads the
		// page on top of that tab.
		Goods_Tab_Gallery_ListView page = open(catalogue, "Digital", Goods_Tab_Gallery_ListView.class);
		ViewGroup tabs = (ViewGroup) page.findViewById(R.id.tab_layout);
		ListView goods = (ListView) page.findViewById(R.id.listview);
		// The page's first tab starts selected, with 2 goods in the list.
		filled(goods, 2);
		// The third tab button is Cases, whose 23 goods make one full page and 3 more.
		assertEquals("Cases", ((TextView) tabs.getChildAt(2)).getText().toString());
		tabs.getChildAt(2).performClick();
		assertEquals("Case 1", filled(goods, 20).get(0));
		loadMore(goods, 23);
		tabs.getChildAt(0).performClick();
		// Switching to the first tab replaces the list with its 2 goods, not the Cases ones.
		assertEquals(Arrays.asList("Phone Mini", "Old Phone"), filled(goods, 2));
		tabs.getChildAt(2).performClick();
		filled(goods, 20);
		// Back on Cases the list must again grow from 20 to 23 through loadMore, which the test
		// takes as proof that paging began again at the first page.
		loadMore(goods, 23);
		assertEquals("Case 23", names(goods).get(22));
	}

	@Test
	public void couponPagesInGoodsStylesListCouponsAndUnknownTypesOpenNothing() {
		// Coupon categories can be shown in goods page styles; their items are coupons whose names
		// names reads through GoodsModel.
		assertEquals("Noodle House 20% off", shows(gallery(open(catalogue, "Food coupons", Goods_3D_Gallery.class), R.id.tip_layout)));
		AdapterView<?> list = (AdapterView<?>) open(catalogue, "Fun coupons", Goods_List.class).findViewById(R.id.type_listview);
		assertEquals("Cinema ticket 30 off", shows(list));
		// This list pages as the goods lists do: 20, and then 3.
		loadMore((ListView) list, 23);
		assertEquals("Noodle House 20% off", shows((AdapterView<?>) open(catalogue, "Coupon gallery", Goods_Gallery.class).findViewById(R.id.listview)));
		assertEquals("Cinema ticket 30 off", shows(gallery(open(catalogue, "Coupon wall", Goods_Div_Gallery.class), R.id.tip_layout)));

		BaseActivityGroup tab = AppContext.getInstance().getTab(0);
		// Each pair is a module type and a style id for which getClassByType must give no page
		// class; the last pair tries a negative style id.
		for (int[] typeAndStyle : new int[][] { { 0, 4 }, { 1, 6 }, { 2, 5 }, { 3, 0 }, { 1, -1 } }) {
			PageModel unknown = new PageModel();
			unknown.moduleType = typeAndStyle[0];
			unknown.styleId = typeAndStyle[1];
			assertNull(tab.getClassByType(unknown));
		}
	}

	@Test
	public void aCouponListWhoseFirstPageFailedTakesADragAndRelease() {
		// With the server stopped the coupon tab's first page fails; the wait asks for a dialog
		// that exists but no longer shows.
		MallServer.startDefault().stop();
		try {
			main.findViewById(R.id.channel2).performClick();
			AppDriver.waitFor("the failed coupon page", () -> AppDriver.top(1) instanceof Coupon_ListView
					&& ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			MallServer.startDefault();
		}
		ListView coupons = (ListView) AppDriver.top(1).findViewById(R.id.listview);
		// mOnScrollListener is AbsListView's private field; reading it by reflection lets the test
		// fire the page's listener without a real drag.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(coupons, "mOnScrollListener");
		scroll.onScrollStateChanged(coupons, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// An idle scroll state on a list that never got an adapter must neither throw nor set one:
		// the adapter stays null.
		assertNull(coupons.getAdapter());
	}

	@Test
	public void aReplyForATabLeftBehindLeavesTheSelectedTabsGalleryAlone() {
		Goods_Tab_Gallery_ListView page = open(catalogue, "Digital", Goods_Tab_Gallery_ListView.class);
		AdapterView<?> banners = gallery(page, R.id.tab_gallery_layout);
		ViewGroup tabs = (ViewGroup) page.findViewById(R.id.tab_layout);
		// Waits for the first tab's 2 goods so the page has finished loading before the tabs are
		// switched.
		filled((ListView) page.findViewById(R.id.listview), 2);
		// Cameras, then Cases before the Cameras reply is in; the Cases reply waits until the Cameras one is
		CountDownLatch camerasIn = new CountDownLatch(1), casesGo = new CountDownLatch(1);
		tabs.getChildAt(1).performClick();
		// SERIAL_EXECUTOR runs tasks one at a time in the order queued, so this task, queued
		// between the two clicks, holds back every task queued after it until casesGo is counted
		// down.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			camerasIn.countDown();
			try {
				casesGo.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		tabs.getChildAt(2).performClick();
		try {
			// camerasIn at zero means every task queued before this one has finished; idling the
			// main looper then delivers their results.
			AppDriver.waitFor("the Cameras reply", () -> camerasIn.getCount() == 0);
			shadowOf(Looper.getMainLooper()).idle();
			// The Cameras result arrived after Cases was selected, so the banner gallery must stay
			// empty instead of showing Cameras goods.
			assertEquals(new ArrayList<String>(), names(banners));
		} finally {
			// Released in the finally so the executor is not left blocked for the rest of the run
			// if an assertion fails.
			casesGo.countDown();
		}
		// Once released, the Cases load completes and fills the list from Case 1.
		assertEquals("Case 1", filled((ListView) page.findViewById(R.id.listview), 20).get(0));
	}

	@Test
	public void aPageWhoseStyleIdIsNoNumberParsesToNull() throws Exception {
		// Every other field is well formed, so the null can only come from the style_id string.
		JSONObject page = new JSONObject().put("name", "Odd").put("icon", "1").put("url", "/module/odd.view").put("module_type", 1)
				.put("module_type_id", 1).put("style_id", "list").put("ifbigicon", 0).put("memo", "");
		assertNull(PageModel.jsonToModel(page, 0));
	}

	// ------------------------------------------------------------------ helpers

	/** Taps the item of that name, as the user does, and waits for the page it opens in the tab. */
	private static <T extends Activity> T open(AdapterView<?> view, String name, Class<T> type) {
		// The index in the adapter's names is used as the click position.
		int at = names(view).indexOf(name);
		assertTrue(name + " in " + names(view), at >= 0);
		// The page's TAB_INDEX tells which tab the new page goes into, so the wait reads the top
		// of that same tab.
		final int tab = ((BaseActivity) view.getContext()).TAB_INDEX;
		// performItemClick calls the item listener directly, so no row needs to be on screen.
		view.performItemClick(null, at, 0);
		AppDriver.waitFor(type.getSimpleName(), () -> type.isInstance(AppDriver.top(tab)));
		return type.cast(AppDriver.top(tab));
	}

	/** Scrolls the list to its last row and lets it stop there, which is how the pages "load more". */
	private static void loadMore(ListView list, int expected) {
		// setSelection on the last position makes the list lay out its end; the wait then confirms
		// that the last row is visible.
		list.setSelection(list.getAdapter().getCount() - 1);
		AppDriver.waitFor("the last row", () -> list.getLastVisiblePosition() == list.getAdapter().getCount() - 1);
		// Read by reflection because AbsListView offers no public getter for its scroll listener.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		// An idle state with the last row visible is what a scroll that stopped at the end gives,
		// which is when the pages ask for the next page.
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// filled waits for at least expected, and the assert then wants exactly that many, so a
		// page added twice fails.
		assertEquals(expected, filled(list, expected).size());
	}

	private static List<String> filled(AdapterView<?> view, int count) {
		// Waits for at least count items and returns all the names, so callers may check more than
		// count.
		AppDriver.waitFor(count + " items", () -> names(view).size() >= count);
		return names(view);
	}

	private static List<String> names(AdapterView<?> view) {
		List<String> names = new ArrayList<String>();
		Adapter adapter = view.getAdapter();
		// A view with no adapter yet gives an empty list instead of throwing.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Items that are not PageModel are taken as GoodsModel, which covers goods and coupon
			// rows; any other type throws ClassCastException.
			names.add(item instanceof PageModel ? ((PageModel) item).name : ((GoodsModel) item).name);
		}
		return names;
	}

	/** The first item's name once its row shows the image from the back end. */
	private static String shows(AdapterView<?> view) {
		filled(view, 1);
		// Both the item and a laid-out row showing a served image are needed before the name
		// counts as shown.
		AppDriver.waitFor("an image", () -> view.getChildCount() > 0 && served(view.getChildAt(0)));
		return names(view).get(0);
	}

	/** The gallery that the page puts into that container in code. */
	private static AdapterView<?> gallery(Activity page, int container) {
		ViewGroup group = (ViewGroup) page.findViewById(container);
		List<Gallery> found = new ArrayList<Gallery>();
		// found is filled inside the wait; when the container holds more than one gallery, the
		// first one found is returned.
		AppDriver.waitFor("a gallery", () -> {
			for (int i = 0; i < group.getChildCount(); i++) {
				if (group.getChildAt(i) instanceof Gallery) {
					found.add((Gallery) group.getChildAt(i));
				}
			}
			return !found.isEmpty();
		});
		return found.get(0);
	}

	/** Whether the view or one inside it shows an image downloaded from the back end (they are 60 pixels high). */
	private static boolean served(View view) {
		// The image may be the view's background or, for an ImageView, its drawable; child views
		// are searched depth first.
		if (servedImage(view.getBackground()) || view instanceof ImageView && servedImage(((ImageView) view).getDrawable())) {
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (served(((ViewGroup) view).getChildAt(i))) {
				return true;
			}
		}
		return false;
	}

	private static boolean servedImage(Drawable d) {
		// A height of 60 marks the back end's images, telling them apart from the app's own
		// drawables of other heights.
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getHeight() == 60;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void assertDetail(Activity from, Class<?> type, String name) {
		// Detail screens start as activities, so the intent is read from the page that started
		// them; its model extra carries the tapped item.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		assertEquals(name, ((GoodsModel) next.getParcelableExtra("model")).name);
	}
}

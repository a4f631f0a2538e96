/*
 * Robolectric tests that drive the shop-branch screens as a user would, against a mall back end
 * that is reset before each test: the paged branch list, the province and city filter with its own
 * paging, and the branch detail with its dial intent and map. Each screen is reached by clicking
 * through the app. Where a screen starts another, the test builds the next activity itself from
 * the intent the first one recorded, with buildActivity and setup. Work the app does in the
 * background is awaited with AppDriver.waitFor until a condition holds, not for a fixed time.
 */
package cn.ixritia.mmi.online.apk1590.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk1590.AppDriver;
import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.model.PageModel;
import cn.ixritia.mmi.online.apk1590.module.model.AreaModel;
import cn.ixritia.mmi.online.apk1590.ui.dialog.SelectAreaDialog;
import cn.ixritia.mmi.online.apk1590.ui.main.MainActivity;
import cn.ixritia.mmi.online.apk1590.ui.view.UGallery;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.mall.MallServer;

@RunWith(RobolectricTestRunner.class)
public class BranchMapTest {

	@Before
	public void backEnd() {
		// Each test starts from the back end's reset state, so nothing one test changes is seen by
		// the next.
		MallServer.startDefault().reset();
	}

	@Test
	public void branchListShowsTheShopsPageByPage() {
		BranchActivity page = branches();
		final ListView list = (ListView) page.findViewById(R.id.listview);
		// The first page holds 20 rows; the paging checks below depend on that page size.
		assertEquals(20, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Mall Dongcheng Branch", text(row, R.id.branch_name));
		assertEquals("1 Mall Road, Dongcheng", text(row, R.id.branch_address));

		scrollToEnd(list);
		// Reaching the end asks for the next page: 20 rows plus the 3 of the second page make 23.
		AppDriver.waitFor("the second page", () -> list.getAdapter().getCount() == 23);
		// a page shorter than 20 was the last: scrolling to the end asks for nothing more
		scrollToEnd(list);
		// No dialog is showing after the second scroll and the count stays at 23, so no further
		// page was requested.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(23, list.getAdapter().getCount());
	}

	@Test
	public void filterListsTheShopsOfTheChosenCityOnly() {
		BranchFilterActivity filter = filter();
		// The city dialog is opened only after a province is picked, in this order.
		choose(filter, R.id.choose_provice, "Beijing");
		choose(filter, R.id.choose_city, "Chaoyang");
		filter.findViewById(R.id.filter_result).performClick();
		final LinearLayout results = (LinearLayout) filter.findViewById(R.id.result_list);
		AppDriver.waitFor("the shops of Chaoyang", () -> results.getChildCount() > 0);
		// A full page is 20 rows, and every row must belong to Chaoyang.
		assertEquals(20, results.getChildCount());
		for (int i = 0; i < results.getChildCount(); i++) {
			assertTrue(text(results.getChildAt(i), R.id.branch_name).startsWith("Mall Chaoyang"));
		}
		assertTrue(text(filter.findViewById(R.id.result_layout), R.id.result_summary).contains("Chaoyang"));

		// another city: the list starts again with its shops only
		choose(filter, R.id.choose_city, "Dongcheng");
		filter.findViewById(R.id.filter_result).performClick();
		// Waiting for exactly one child shows that the Chaoyang rows were removed, not kept with
		// the new result added after them.
		AppDriver.waitFor("the shops of Dongcheng", () -> results.getChildCount() == 1);
		assertEquals("Mall Dongcheng Branch", text(results.getChildAt(0), R.id.branch_name));
	}

	@Test
	public void resultsWaitForACityAndAnotherProvinceClearsTheCity() {
		BranchFilterActivity filter = filter();
		filter.findViewById(R.id.filter_result).performClick();
		// With nothing chosen, the search button only shows a toast asking for a province.
		assertEquals(filter.getString(R.string.choose_provice_first), ShadowToast.getTextOfLatestToast());
		choose(filter, R.id.choose_provice, "Beijing");
		choose(filter, R.id.choose_city, "Dongcheng");
		choose(filter, R.id.choose_provice, "Shanghai");
		// Choosing another province empties the city already chosen.
		assertEquals("", text(filter.findViewById(R.id.choose_city), R.id.content));
		filter.findViewById(R.id.filter_result).performClick();
		assertEquals(filter.getString(R.string.choose_city_plz), ShadowToast.getTextOfLatestToast());
		// The results area stays hidden when the search is refused.
		assertEquals(View.GONE, filter.findViewById(R.id.result_layout).getVisibility());
	}

	@Test
	public void detailShowsTheShopAndTheMapShowsItWhereItIs() {
		BranchActivity page = branches();
		ListView list = (ListView) page.findViewById(R.id.listview);
		// A row click only records the started intent in Robolectric; the detail activity is built
		// from that intent below.
		list.performItemClick(null, 0, 0);
		final BranchDetailActivity2 detail = Robolectric.buildActivity(BranchDetailActivity2.class,
				shadowOf(page).getNextStartedActivity()).setup().get();
		assertEquals("Dongcheng", text(detail, R.id.title));
		// The detail rows are found by the ids 32 to 34, each holding its text in R.id.content.
		assertEquals("The first branch, open 9:00-21:00.", text(detail.findViewById(32), R.id.content));
		assertEquals("1 Mall Road, Dongcheng", text(detail.findViewById(33), R.id.content));
		assertEquals("010-65550000", text(detail.findViewById(34), R.id.content));
		final UGallery gallery = (UGallery) detail.findViewById(1);
		assertEquals(3, gallery.getAdapter().getCount());
		// the shop's image comes from the back end, scaled to the gallery's width
		AppDriver.waitFor("the shop's image", () -> {
			View v = gallery.getAdapter().getView(0, null, gallery);
			return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap().getWidth()
					== AppContext.getInstance().metrics.widthPixels;
		});

		detail.findViewById(34).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The telephone row opens the dialler with a tel: URI rather than placing a call.
		assertEquals("tel:010-65550000", dial.getDataString());

		detail.findViewById(33).performClick();
		MyMapActivity map = Robolectric.buildActivity(MyMapActivity.class, shadowOf(detail).getNextStartedActivity())
				.setup().get();
		assertEquals("Dongcheng", text(map, R.id.title));
		MapView mapView = (MapView) map.findViewById(R.id.bmapsView);
		// These are the pixel coordinates of the map's centre.
		int x = mapView.getWidth() / 2, y = mapView.getHeight() / 2;
		// A map that was never laid out would have zero size and would make the centre check
		// meaningless.
		assertTrue(x > 0 && y > 0);
		// the map is centred on the shop's coordinates
		GeoPoint centre = mapView.getProjection().fromPixels(x, y);
		// E6 values are microdegrees: 39928800 is 39.9288°, with a tolerance of 1.
		assertEquals(39928800, centre.getLatitudeE6(), 1);
		assertEquals(116388900, centre.getLongitudeE6(), 1);

		// a tap on the marker, just above the point, then the map as it draws: the pin stands on
		// the point with the shop's name and address above it
		tap(mapView, x, y - 5);
		final List<String> texts = new ArrayList<String>();
		final List<float[]> bitmaps = new ArrayList<float[]>();
		// The canvas records what is drawn instead of drawing it: each text, and each bitmap's
		// anchor.
		mapView.draw(new Canvas(Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float left, float top, Paint paint) {
				texts.add(text);
			}

			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				// The anchor is the bitmap's bottom centre, where the pin's tip is. For example, a
				// 20×30 bitmap drawn at (150, 170) records (160, 200).
				bitmaps.add(new float[] { left + bitmap.getWidth() / 2f, top + bitmap.getHeight() });
			}
		});
		// The name is drawn before the address, and nothing else is drawn as text.
		assertEquals("[Mall Dongcheng Branch, 1 Mall Road, Dongcheng]", texts.toString());
		float[] pin = bitmaps.get(0);
		// The pin's tip lies within 1 pixel of the map centre.
		assertEquals(x, pin[0], 1);
		assertEquals(y, pin[1], 1);
	}

	@Test
	public void theResultsArePagedOnlyForTheCityTheyWereSearchedFor() {
		BranchFilterActivity filter = filter();
		ScrollView scroll = (ScrollView) filter.findViewById(R.id.scrollView1);
		// a city chosen but not searched for yet: dragging to the end asks for no page
		choose(filter, R.id.choose_provice, "Beijing");
		choose(filter, R.id.choose_city, "Chaoyang");
		dragToEnd(scroll);
		// A city that was chosen but not searched for must not trigger a page load on drag.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.GONE, filter.findViewById(R.id.result_layout).getVisibility());

		filter.findViewById(R.id.filter_result).performClick();
		final LinearLayout results = (LinearLayout) filter.findViewById(R.id.result_list);
		AppDriver.waitFor("the shops of Chaoyang", () -> results.getChildCount() == 20);
		// another city chosen under the results: neither
		choose(filter, R.id.choose_city, "Dongcheng");
		dragToEnd(scroll);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Lays the scroll view out, scrolls it to its end and lifts the finger there after a move. */
	private static void dragToEnd(ScrollView scroll) {
		// The view is given an exact 320×400 size so that its taller child can scroll.
		// ScrollView.scrollTo clamps the offset, so the child's full height lands at the bottom.
		scroll.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		scroll.layout(0, 0, 320, 400);
		scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
		long now = SystemClock.uptimeMillis();
		// The gesture is a move and then a lift, with no down event.
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 10, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/** Opens the branch list from the More tab, as a user does. */
	private static BranchActivity branches() {
		MainActivity main = AppDriver.start();
		main.findViewById(R.id.channel5).performClick();
		final ListView functions = (ListView) AppContext.getInstance().tabMore.findViewById(R.id.function_list);
		AppDriver.waitFor("the More list", () -> functions.getAdapter() != null);
		for (int i = 0; i < functions.getAdapter().getCount(); i++) {
			// The loop selects the entry whose module type id is 7. It does not stop at the first
			// match, so every matching entry is clicked.
			if (((PageModel) functions.getAdapter().getItem(i)).moduleTypeId == 7) {
				functions.performItemClick(null, i, i);
			}
		}
		// The wait ends only when the top activity is a BranchActivity whose list already has
		// rows.
		AppDriver.waitFor("the branch list", () -> AppDriver.top(4) instanceof BranchActivity
				&& ((ListView) AppDriver.top(4).findViewById(R.id.listview)).getAdapter().getCount() > 0);
		return (BranchActivity) AppDriver.top(4);
	}

	/** Opens the filter from the branch list's right button. */
	private static BranchFilterActivity filter() {
		BranchActivity page = branches();
		page.findViewById(R.id.btn_right).performClick();
		// The right button only records an intent; the filter activity is built from it.
		return Robolectric.buildActivity(BranchFilterActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
	}

	/** Scrolls the list to its last row and lets it come to rest there. */
	private static void scrollToEnd(ListView list) {
		// The list is selected to its last row and laid out at 320×400 so that the last row is in
		// view.
		list.setSelection(list.getAdapter().getCount() - 1);
		list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 400);
		// The list's own scroll listener is read by reflection and given the idle state, as if a
		// fling had just stopped. This is what makes the app check whether the list is at its end.
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Picks a province or city by name in the dialog that the row opens. */
	private static void choose(BranchFilterActivity filter, int row, String name) {
		filter.findViewById(row).performClick();
		// The row click shows a SelectAreaDialog; the wait ends once that dialog is showing.
		AppDriver.waitFor("the area dialog", () -> ShadowDialog.getLatestDialog() instanceof SelectAreaDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		ListView areas = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		for (int i = 0; i < areas.getAdapter().getCount(); i++) {
			// The area is matched by exact name. If no area matches, nothing is clicked and the
			// check at the end fails.
			if (((AreaModel) areas.getAdapter().getItem(i)).name.equals(name)) {
				areas.performItemClick(null, i, i);
			}
		}
		// Running the main looper's pending work lets the choice reach the filter's row.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(name, text(filter.findViewById(row), R.id.content));
	}

	private static void tap(View view, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, form a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}

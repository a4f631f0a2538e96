/*
 * Runs the app with Contact.style set to 1 and goes through the screens that branch on it. On the
 * More tab these are the rounded list and the company, app, vote and branch pages its entries
 * open. Through the other channels they are login, the info center, addresses and the cart.
 * AppDriver.start launches the main activity, the channel buttons switch tabs, and top(n) is
 * polled after each tap for the page now on top. Pages that Robolectric only records as started
 * are built by hand from the recorded intent.
 */
package cn.ixritia.mmi.online.apk1590.ui.main;

import static cn.ixritia.mmi.online.apk1590.AppDriver.top;
import static cn.ixritia.mmi.online.apk1590.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk1590.AppDriver;
import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.app.Contact;
import cn.ixritia.mmi.online.apk1590.model.PageModel;
import cn.ixritia.mmi.online.apk1590.ui.activity.AboutAppActivity;
import cn.ixritia.mmi.online.apk1590.ui.activity.AboutComActivity;
import cn.ixritia.mmi.online.apk1590.ui.activity.BranchActivity;
import cn.ixritia.mmi.online.apk1590.ui.activity.BranchDetailActivity2;
import cn.ixritia.mmi.online.apk1590.ui.activity.InfoCenterActivity;
import cn.ixritia.mmi.online.apk1590.ui.activity.LoginActivity;
import cn.ixritia.mmi.online.apk1590.ui.activity.MyAddressActivity;
import cn.ixritia.mmi.online.apk1590.ui.activity.ShoppingCartActivity;
import cn.ixritia.mmi.online.apk1590.ui.activity.VoteActivity;
import cn.ixritia.mmi.online.framework.view.TabMoreListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.mall.MallServer;

/** Style 1 of app.cfg: the screens that branch on it open and show their rows. */
@RunWith(RobolectricTestRunner.class)
public class StyleOneTest {

	@Before
	public void backEnd() {
		MallServer.startDefault().reset();
	}

	@Test
	public void theScreensThatBranchOnTheStyleOpenWithStyleOne() {
		// app.cfg's third field, which the Application has read before a screen opens
		Contact.style = 1;
		// Started after the style is set, so the screens built during start see style 1.
		MainActivity main = AppDriver.start();

		// the More tab's rounded list: a pressed row takes its position's background
		main.findViewById(R.id.channel5).performClick();
		TabMoreListView functions = (TabMoreListView) AppContext.getInstance().tabMore.findViewById(R.id.function_list);
		waitFor("the More list", () -> functions.getAdapter() != null);
		// Measures and lays out the list at 320 × 2000 px so that every row is created as a child.
		// The count assert below checks that this height was enough.
		functions.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		functions.layout(0, 0, 320, 2000);
		for (int i = 0; i < functions.getChildCount(); i++) {
			View row = functions.getChildAt(i);
			// Each ACTION_DOWN lands 1 px below a row's top, so the list takes that row's position
			// as the pressed one.
			functions.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, row.getTop() + 1, 0));
		}
		assertEquals(functions.getAdapter().getCount(), functions.getChildCount());

		// more() returns the page opened by the entry of the given module type, cast to the
		// activity that type is expected to open.
		AboutComActivity company = (AboutComActivity) more(functions, 5);
		// The view with this id appears only once the company data has loaded, hence the wait
		// before its title is read.
		waitFor("the company", () -> company.findViewById(32) != null);
		assertEquals("Ixritia Mall Co., Ltd.", text(company.findViewById(32), R.id.title));
		AboutAppActivity app = (AboutAppActivity) more(functions, 12);
		assertEquals("Mall 版本 1.0", ((TextView) app.findViewById(R.id.app_info)).getText().toString());
		VoteActivity votes = (VoteActivity) more(functions, 8);
		LinearLayout topics = (LinearLayout) votes.findViewById(R.id.container);
		// two topics with a separator between them
		waitFor("the topics", () -> topics.getChildCount() == 3);
		assertEquals("4人参与", text(topics.getChildAt(0), R.id.vote_count));

		BranchActivity branches = (BranchActivity) more(functions, 7);
		ListView shops = (ListView) branches.findViewById(R.id.listview);
		waitFor("the branches", () -> shops.getAdapter().getCount() > 0);
		// The item click only records a started activity; the detail page is built from that
		// intent.
		shops.performItemClick(null, 0, 0);
		BranchDetailActivity2 shop = Robolectric.buildActivity(BranchDetailActivity2.class,
				shadowOf(branches).getNextStartedActivity()).setup().get();
		assertEquals("1 Mall Road, Dongcheng", text(shop.findViewById(33), R.id.content));

		// the info center logged in, my addresses, the cart, then the info center logged out
		main.findViewById(R.id.channel4).performClick();
		// Opening channel4 while logged out shows the login page first.
		waitFor("the login page", () -> top(3) instanceof LoginActivity);
		((EditText) top(3).findViewById(R.id.editText1)).setText("demo@mall.test");
		((EditText) top(3).findViewById(R.id.editText2)).setText("123456");
		top(3).findViewById(R.id.btn_login).performClick();
		// Both conditions must hold: the info center must be on top, and the app context must
		// report the login.
		waitFor("the info center", () -> top(3) instanceof InfoCenterActivity && AppContext.getInstance().isLogin());
		InfoCenterActivity center = (InfoCenterActivity) top(3);
		center.findViewById(R.id.item_address).performClick();
		MyAddressActivity addresses = Robolectric.buildActivity(MyAddressActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) addresses.findViewById(R.id.listView1);
		waitFor("my addresses", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		// Asks the adapter for row 0 directly with no recycled view, so the text can be checked
		// without a layout pass.
		assertEquals("8 Lantern Street", text(rows.getAdapter().getView(0, null, rows), R.id.address));

		main.findViewById(R.id.channel3).performClick();
		// The logged-in user's cart is empty, so the no_content view is shown.
		waitFor("the empty cart", () -> top(2) instanceof ShoppingCartActivity
				&& top(2).findViewById(R.id.no_content).getVisibility() == View.VISIBLE);

		center.findViewById(R.id.sign_out).performClick();
		// After sign-out the app context reports no login, and the sign-out row is hidden.
		assertFalse(AppContext.getInstance().isLogin());
		assertEquals(View.GONE, center.findViewById(R.id.item_sign_out).getVisibility());
	}

	/** Taps the More list's entry of this module type id and returns the page it opens in the tab. */
	private static Activity more(ListView functions, int typeId) {
		// Taps channel5 on every call, so the More tab is in front again after the previous page.
		AppContext.getInstance().mainActivity.findViewById(R.id.channel5).performClick();
		// Keeps the current page, so the wait below ends only when the tap has put a new one on
		// top.
		Activity before = top(4);
		for (int i = 0; i < functions.getAdapter().getCount(); i++) {
			if (((PageModel) functions.getAdapter().getItem(i)).moduleTypeId == typeId) {
				functions.performItemClick(null, i, i);
			}
		}
		waitFor("the page of type " + typeId, () -> top(4) != before);
		return top(4);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}

/*
 * Start-up tests run the app under Robolectric against the local back end: the Welcome screen with
 * and without its guide, the tab labels of MainActivity, the dialog Welcome shows when there is no
 * network or the back end can't be reached, and the pages each tab opens. Each test first resets
 * the back end so that every test sees the same data. Screens are reached through AppDriver, and
 * its waitFor calls let background loads finish before a check reads the views. The helpers text
 * and names read what a TextView or a list adapter shows.
 */
package cn.ixritia.mmi.online.apk1590;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.model.PageModel;
import cn.ixritia.mmi.online.apk1590.module.Type_List;
import cn.ixritia.mmi.online.apk1590.module.coupon.Coupon_ListView;
import cn.ixritia.mmi.online.apk1590.ui.activity.LoginActivity;
import cn.ixritia.mmi.online.apk1590.ui.Welcome;
import cn.ixritia.mmi.online.apk1590.ui.main.MainActivity;
import cn.ixritia.mmi.online.apk1590.ui.main.TabMore;
import cn.ixritia.mmi.online.framework.net.UrlHold;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.mall.MallServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void backEnd() {
		// Runs before each test, so cart rows, favourites or a stopped server left by another test
		// don't reach this one.
		MallServer.startDefault().reset();
	}

	@Test
	public void startsToTheMainTabsAndTheSecondStartSkipsTheGuide() {
		// The first start in a test shows the guide; the second start below must hide it, which
		// shows that the first start stored something the second one reads.
		Welcome first = AppDriver.welcome();
		assertEquals(View.VISIBLE, AppDriver.guide(first).getVisibility());

		MainActivity main = AppDriver.start();
		// the tab names come from the back end's tab list (longer than 5 letters: cut to 4 and ".")
		assertEquals("Cata.", text(main, R.id.textView1));
		assertEquals("Coup.", text(main, R.id.textView2));
		// Cart is short enough to stay whole, which checks the other side of the length rule.
		assertEquals("Cart", text(main, R.id.textView3));
		assertEquals("Acco.", text(main, R.id.textView4));

		Welcome second = AppDriver.welcome();
		assertEquals(View.GONE, AppDriver.guide(second).getVisibility());
		// On the second start Welcome finishes itself and hands over to MainActivity instead of
		// staying on the guide.
		assertTrue(second.isFinishing());
		// getNextStartedActivity gives the intent Welcome passed to startActivity; it is replayed
		// below to build MainActivity as the system would.
		Intent next = shadowOf(second).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// the tabs are stored again, not added to the first start's
		MainActivity again = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// setup runs MainActivity through create, start and resume, so its labels are filled
		// before they are read.
		assertEquals("Coup.", text(again, R.id.textView2));
	}

	@Test
	public void welcomeShowsItsDialogWithNoNetworkAndWithTheBackEndDown() throws IOException {
		// The connectivity shadow lets the test remove the active network and then put the
		// original back for the second half.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		assertNoNetworkDialog(AppDriver.welcome());

		shadowOf(cm).setActiveNetworkInfo(network);
		// the back end down: the configured address with a port that nothing listens on
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		UrlHold.ROOT_URL = "http://" + new URL(UrlHold.ROOT_URL).getHost() + ":" + socket.getLocalPort();
		// The same dialog with the same no_network message is expected when the network is up but
		// the back end does not answer.
		assertNoNetworkDialog(AppDriver.welcome());
	}

	@Test
	public void theTabsShowTheirPagesTheFirstItsListAndMoreItsFunctions() {
		MainActivity main = AppDriver.start();
		// The first tab's page fills its list in the background, so the wait asks for both the
		// page type and a non-empty adapter.
		AppDriver.waitFor("the first tab's page", () -> AppDriver.top(0) instanceof Type_List
				&& ((ListView) AppDriver.top(0).findViewById(R.id.type_listview)).getAdapter().getCount() > 0);
		Type_List page = (Type_List) AppDriver.top(0);
		assertEquals("Catalogue", ((TextView) page.findViewById(R.id.title_text)).getText().toString());
		List<String> items = names(((ListView) page.findViewById(R.id.type_listview)).getAdapter());
		assertEquals("Category grid", items.get(0));
		assertTrue(items.contains("Phones"));

		// the other tabs open their pages: coupons, and the login page before the cart and the account
		main.findViewById(R.id.channel2).performClick();
		// top(n) is read as the page on top of tab n; here n runs from 1 to 3 as each channel
		// button is clicked.
		assertTrue(AppDriver.top(1) instanceof Coupon_ListView);
		main.findViewById(R.id.channel3).performClick();
		// Cart and account lead to LoginActivity because no one is logged in; TestApplication
		// starts each test with the login cleared.
		assertTrue(AppDriver.top(2) instanceof LoginActivity);
		main.findViewById(R.id.channel4).performClick();
		assertTrue(AppDriver.top(3) instanceof LoginActivity);

		main.findViewById(R.id.channel5).performClick();
		// More is not checked through top(n) but through the TabMore instance that AppContext
		// keeps.
		final TabMore more = AppContext.getInstance().tabMore;
		assertNotNull(more);
		AppDriver.waitFor("the More list", () -> ((ListView) more.findViewById(R.id.function_list)).getAdapter() != null);
		List<String> functions = names(((ListView) more.findViewById(R.id.function_list)).getAdapter());
		assertTrue(functions.toString(), functions.size() > 1);
		// The exit entry is the last one; it is compared with the app's exit string read from the
		// same resources, so the check holds in any locale.
		assertEquals(more.getString(R.string.exit), functions.get(functions.size() - 1));
	}

	/**
	 * Reads whichever alert dialog was shown last, checks its message, taps its positive button
	 * and waits for Welcome to finish.
	 */
	private static void assertNoNetworkDialog(Welcome welcome) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(welcome.getString(R.string.no_network), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.waitFor("Welcome to close", welcome::isFinishing);
	}

	/**
	 * A missing id gives a NullPointerException and a view of another kind a ClassCastException,
	 * either of which fails the test.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Each item must be a PageModel, as the catalogue and More lists hold; any other item type
	 * fails with ClassCastException.
	 */
	static List<String> names(ListAdapter adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((PageModel) adapter.getItem(i)).name);
		}
		return names;
	}
}

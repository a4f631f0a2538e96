// The start of the program under Robolectric, with the replacements on 127.0.0.1: see the class comment.
package server;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk1590.AppDriver;
import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.model.PageModel;
import cn.ixritia.mmi.online.apk1590.ui.main.MainActivity;
import cn.ixritia.mmi.online.apk1590.ui.main.TabMore;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import server.chat.ChatServer;
import server.mall.MallServer;

/**
 * The program's start (README): brings up the back-end and chat replacements on 127.0.0.1 and runs
 * the app in Robolectric, its host here, from its launcher activity Welcome through the guide to
 * the main tabs, printing what the main screen shows.
 */
public class AppStart {

	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = new JUnitCore().run(Run.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Run {

		@Test
		public void start() {
			MallServer.startDefault();
			ChatServer.startDefault();
			MainActivity main = AppDriver.start();
			System.out.println("Main screen, tabs: " + text(main, R.id.textView1) + " | " + text(main, R.id.textView2) + " | "
					+ text(main, R.id.textView3) + " | " + text(main, R.id.textView4) + " | " + text(main, R.id.textView5));

			AppDriver.waitFor("the first tab's page", () -> AppDriver.top(0) != null
					&& list(AppDriver.top(0)) != null && list(AppDriver.top(0)).getAdapter().getCount() > 0);
			Activity page = AppDriver.top(0);
			System.out.println("First tab: " + page.getClass().getSimpleName() + " \"" + text(page, R.id.title_text) + "\"");
			print(list(page).getAdapter());

			main.findViewById(R.id.channel5).performClick();
			final TabMore more = AppContext.getInstance().tabMore;
			final ListView functions = (ListView) more.findViewById(R.id.function_list);
			AppDriver.waitFor("the More list", () -> functions.getAdapter() != null);
			System.out.println("More tab: \"" + text(more, R.id.title) + "\"");
			print(functions.getAdapter());
		}

		private static ListView list(Activity page) {
			return (ListView) page.findViewById(R.id.type_listview);
		}

		private static String text(Activity a, int id) {
			return ((TextView) a.findViewById(id)).getText().toString();
		}

		private static void print(ListAdapter adapter) {
			for (int i = 0; i < adapter.getCount(); i++) {
				PageModel item = (PageModel) adapter.getItem(i);
				System.out.println("  - " + item.name + (item.memo == null || item.memo.isEmpty() ? "" : ": " + item.memo));
			}
		}
	}
}

/*
 * Robolectric tests drive the app's account screens against a local mall back end that each test
 * resets. They cover registering, logging in from the account tab and from the login dialogs of
 * other screens, automatic login on a new start, the info center's lists, message polling into
 * notifications and the local store, password retrieval and logging out. Each test reaches a
 * screen through AppDriver, taps views, then waits with waitFor or drainTasks before asserting on
 * toasts, the AppContext login flag and what PropertyManager stored. Activities the app starts are
 * taken from the application shadow and built by started, and restart reruns the Application's
 * start to mimic a new launch.
 */
package cn.ixritia.mmi.online.apk1590.ui.activity;

import static cn.ixritia.mmi.online.apk1590.AppDriver.top;
import static cn.ixritia.mmi.online.apk1590.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.InputType;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import cn.ixritia.mmi.online.apk1590.AppDriver;
import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.db.Database_Notification;
import cn.ixritia.mmi.online.apk1590.model.NotificationModel;
import cn.ixritia.mmi.online.apk1590.model.PageModel;
import cn.ixritia.mmi.online.apk1590.module.goods.leaf.Goods_Detial;
import cn.ixritia.mmi.online.apk1590.module.model.GoodsModel;
import cn.ixritia.mmi.online.apk1590.module.order.MyOrders;
import cn.ixritia.mmi.online.apk1590.ui.dialog.LoginDialogFull;
import cn.ixritia.mmi.online.apk1590.ui.dialog.ModuleLoginDialog;
import cn.ixritia.mmi.online.apk1590.ui.dialog.TabLoginDialog;
import cn.ixritia.mmi.online.apk1590.ui.main.MainActivity;
import cn.ixritia.mmi.online.apk1590.ui.main.TabMore;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.mall.MallServer;

/** The account: register, log in (tab, dialog, auto), info center, notifications, password, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The account the tests log in with; the assertions expect the reset back end to know it with
	 * the nickname Demo, one comment and two questions.
	 */
	private static final String DEMO = "demo@mall.test", PWD = "123456";
	private MallServer server;
	private Application app;

	@Before
	public void backEnd() {
		// Resetting gives every test the server's default data, which the counts asserted below
		// rely on.
		server = MallServer.startDefault();
		server.reset();
		// The Robolectric application serves the system services, the broadcasts and the shadow's
		// record of started activities.
		app = RuntimeEnvironment.getApplication();
	}

	// ------------------------------------------------------------------ the jobs

	@Test
	public void registersANewUserFromTheLoginPage() {
		LoginActivity login = accountTab(AppDriver.start());
		// The register button must start RegistActivity; started checks the intent and builds that
		// page from it.
		login.findViewById(R.id.btn_regist).performClick();
		RegistActivity page = started(RegistActivity.class);

		register(page, "new@mall.test", "Newbie", "secret1");
		// The page finishes only once the back end has accepted the registration, so waitFor polls
		// isFinishing.
		waitFor("registration", page::isFinishing);
		assertEquals(page.getString(R.string.regist_success), ShadowToast.getTextOfLatestToast());
		// A successful registration also logs the user in and stores the nickname chosen on the
		// form.
		assertTrue(AppContext.getInstance().isLogin());
		assertEquals("Newbie", PropertyManager.getInstance().getNickname());
	}

	@Test
	public void logsInOnTheAccountTabAndTheNextStartLogsInByItself() {
		LoginActivity login = accountTab(AppDriver.start());
		// Ticking the auto-login box is what the second half of this test depends on.
		logIn(login, DEMO, PWD, true);
		// Index 3 is the account tab's stack, as accountTab opens it; after the login the info
		// center replaces the login page there.
		waitFor("the info center", () -> top(3) instanceof InfoCenterActivity);
		assertEquals("Demo", PropertyManager.getInstance().getNickname());

		restart();
		// Right after the restart the flag is down, so only the auto login run from the welcome
		// step can raise it again.
		assertFalse(AppContext.getInstance().isLogin());
		AppDriver.welcome();
		waitFor("the auto login", () -> AppContext.getInstance().isLogin());
		assertEquals("Demo", PropertyManager.getInstance().getNickname());
	}

	@Test
	public void logsInFromTheDialogOfMyOrders() {
		// Opening My orders while logged out shows a login dialog during setup, before any tap.
		MyOrders orders = Robolectric.buildActivity(MyOrders.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// dialogLogIn drains the background tasks, so the dialog's state and the toast are final
		// when it returns.
		dialogLogIn(dialog, DEMO, PWD);
		assertFalse(dialog.isShowing());
		assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
		waitFor("the login", () -> AppContext.getInstance().isLogin());
		// The dialog's login turns auto login on, unlike a tab login with the box unticked.
		assertTrue(PropertyManager.getInstance().autoLogin());
		assertFalse(orders.isFinishing());
	}

	@Test
	public void infoCenterOpensMyCommentsAndMyQuestions() {
		InfoCenterActivity center = loggedIn(AppDriver.start());
		center.findViewById(R.id.item_comment).performClick();
		CommentActivity comments = started(CommentActivity.class);
		// title_comment is a format string filled with the count; the demo user has one comment,
		// so 1.
		assertEquals(String.format(comments.getString(R.string.title_comment), 1), text(comments, R.id.title));
		// rows waits for the list's adapter before it reads the rows.
		List<String> rows = rows(comments, R.id.comment);
		assertEquals("[Fast and light.]", rows.toString());

		center.findViewById(R.id.item_consult).performClick();
		ConsultActivity questions = started(ConsultActivity.class);
		assertEquals(String.format(questions.getString(R.string.title_consult), 2), text(questions, R.id.title));
		assertEquals("[Is there a black case?, Does it have two SIM slots?]", rows(questions, R.id.question).toString());
	}

	@Test
	public void aMessageForTheUserIsPolledStoredNotifiedAndListed() {
		loggedIn(AppDriver.start());
		// An empty picture path queues a message without a picture.
		server.queueMessage(DEMO, "Summer sale starts today", "");
		// poll fires the alarm that schedules polling and waits for the poll's tasks.
		poll();
		assertEquals(1, notifications().size());
		Notification shown = notifications().get(0);
		assertEquals("Summer sale starts today", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The notification's tap intent must open the message list.
		assertEquals(NotificationActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class).setup().get();
		ViewGroup container = (ViewGroup) list.findViewById(R.id.container);
		// The message list shows the stored message in the first child of its container.
		assertEquals("Summer sale starts today", ((TextView) container.getChildAt(0).findViewById(R.id.msg)).getText().toString());
	}

	@Test
	public void retrievesThePasswordFromTheLoginScreen() {
		LoginActivity login = accountTab(AppDriver.start());
		// The forgotten-password link starts the retrieval page.
		login.findViewById(R.id.forget).performClick();
		RetakeActivity page = started(RetakeActivity.class);
		assertEquals(page.getString(R.string.title_retake_passwd), text(page, R.id.title));

		((EditText) page.findViewById(R.id.retake_mail)).setText(DEMO);
		page.findViewById(R.id.btn_retake).performClick();
		// The page finishes only when the back end accepts the request.
		waitFor("the password mail", page::isFinishing);
	}

	@Test
	public void loggingOutOnTheInfoCenterBringsBackTheLoginOptionAndStopsPolling() {
		MainActivity main = AppDriver.start();
		InfoCenterActivity center = loggedIn(main);
		TabMore more = moreTab(main);
		assertFalse(functions(more).contains("Login"));
		// Switches back to the account tab before signing out there.
		main.findViewById(R.id.channel4).performClick();

		center.findViewById(R.id.sign_out).performClick();
		assertFalse(AppContext.getInstance().isLogin());
		// Signing out cancels the polling alarm, so none is left scheduled.
		assertNull(alarms().peekNextScheduledAlarm());
		assertTrue(top(3) instanceof LoginActivity);
		// Showing the More tab again lets its list reflect the logout.
		moreTab(main);
		assertTrue(functions(more).contains("Login"));

		server.queueMessage(DEMO, "Not for a logged-out app", "");
		// Sending the poll broadcast by hand checks that a logged-out app shows nothing even when
		// the back end has a message.
		app.sendBroadcast(new Intent(AppContext.MSG_ACTION));
		drainTasks();
		assertTrue(notifications().isEmpty());
	}

	// ------------------------------------------------------------------ rules and branches

	@Test
	public void aTakenNameIsRefused() {
		RegistActivity page = Robolectric.buildActivity(RegistActivity.class).setup().get();
		register(page, DEMO, "Another", "secret1");
		// A name already registered is refused with the regist_error_mail toast, and the page
		// stays open.
		waitFor("the refusal", () -> page.getString(R.string.regist_error_mail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(page.isFinishing());
		assertFalse(AppContext.getInstance().isLogin());
	}

	@Test
	public void aWrongPasswordShowsTheErrorOnThePageAndInTheDialog() {
		LoginActivity login = accountTab(AppDriver.start());
		logIn(login, DEMO, "wrong", false);
		// A wrong password brings the mismatch toast and leaves the login page on the account tab.
		waitFor("the error", () -> login.getString(R.string.mismatch).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(AppContext.getInstance().isLogin());
		assertTrue(top(3) instanceof LoginActivity);

		// Still logged out, My orders opens its login dialog; a failed login there keeps the
		// dialog open.
		Robolectric.buildActivity(MyOrders.class).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialogLogIn(dialog, DEMO, "wrong");
		assertEquals("登录失败!", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
	}

	@Test
	public void withoutAutoLoginTheNextStartStaysLoggedOut() {
		LoginActivity login = accountTab(AppDriver.start());
		logIn(login, DEMO, PWD, false);
		waitFor("the info center", () -> top(3) instanceof InfoCenterActivity);
		// With the box unticked, auto login is stored as off.
		assertFalse(PropertyManager.getInstance().autoLogin());

		restart();
		AppDriver.welcome();
		assertFalse(AppContext.getInstance().isLogin());
		// After the restart and the welcome step, no session ID is left stored.
		assertEquals("", PropertyManager.getInstance().getSessionID());
	}

	@Test
	public void eachMessageIsDeliveredOnceAndStoredOnce() {
		loggedIn(AppDriver.start());
		server.queueMessage(DEMO, "First", "");
		// A null user queues a message for everyone, so both messages reach this user.
		server.queueMessage(null, "To everyone", "");
		poll();
		List<NotificationModel> stored = new Database_Notification(app).getNotification();
		assertEquals(2, stored.size());
		// The broadcast message, queued second, is expected at index 0 of the store.
		assertEquals("To everyone", stored.get(0).msg);
		// Two stored messages still give a single notification.
		assertEquals(1, notifications().size());

		// seen and dismissed: the next poll brings nothing again
		notificationManager().cancelAll();
		// A second poll must neither store the two messages again nor notify about them again.
		poll();
		assertEquals(2, new Database_Notification(app).getNotification().size());
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void anUnknownNameRetrievesNoPassword() {
		RetakeActivity page = Robolectric.buildActivity(RetakeActivity.class).setup().get();
		((EditText) page.findViewById(R.id.retake_mail)).setText("nobody@mall.test");
		page.findViewById(R.id.btn_retake).performClick();
		// An unknown name gets the failure toast and the page stays open.
		waitFor("the failure", () -> "找回密码失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(page.isFinishing());
	}

	@Test
	public void aMessagesPictureOpensOnceDownloadedAndTheTapReturnsAtOnce() {
		loggedIn(AppDriver.start());
		// A picture path queues a message that carries a picture to download.
		server.queueMessage(DEMO, "New arrivals", "msg/arrivals.png");
		poll();
		NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class).setup().get();
		ViewGroup container = (ViewGroup) list.findViewById(R.id.container);
		// Tapping a row's has_msg view starts the download.
		container.getChildAt(0).findViewById(R.id.has_msg).performClick();
		// the download runs behind the progress, then the picture shows
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		// The picture dialog becomes the latest dialog once the download is done.
		waitFor("the picture", () -> ShadowDialog.getLatestDialog().findViewById(R.id.img_notification) != null);
		assertNotNull(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.img_notification)).getDrawable());
		assertFalse(progress.isShowing());
	}

	@Test
	public void theMailTabTakesTextFromTheKeyboardAgainAfterThePhoneTab() {
		RegistActivity page = Robolectric.buildActivity(RegistActivity.class).setup().get();
		EditText field = (EditText) page.findViewById(R.id.mail_phone_field);
		page.findViewById(R.id.tab_phone).performClick();
		page.findViewById(R.id.tab_mail).performClick();
		// Only the class and variation bits are compared: with TYPE_CLASS_TEXT 0x1 and
		// TYPE_TEXT_VARIATION_EMAIL_ADDRESS 0x20 the expected value is 0x21, while a field left as
		// TYPE_CLASS_PHONE would give 0x3.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
				field.getInputType() & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION));
	}

	@Test
	public void aPlusAddressLogsInOnTheMoreTabsDialogAndSigningOutShowsTheLoginRowAgain() {
		RegistActivity page = Robolectric.buildActivity(RegistActivity.class).setup().get();
		register(page, "shop+new@mall.test", "Plus", "secret1");
		waitFor("registration", page::isFinishing);
		// The restart leaves the new user logged out before the app starts.
		restart();
		MainActivity main = AppDriver.start();
		TabMore more = moreTab(main);
		ListView list = (ListView) more.findViewById(R.id.function_list);
		// The row is found by its name, so the test does not depend on the order of the list.
		list.performItemClick(null, functions(more).indexOf("My account"), 0);
		logInAfterTheTap(ShadowDialog.getLatestDialog(), "shop+new@mall.test", "secret1");
		// This login opens the info center in the More tab's stack, index 4, instead of the
		// account tab's.
		waitFor("the info center", () -> top(4) instanceof InfoCenterActivity);
		assertEquals("Plus", PropertyManager.getInstance().getNickname());

		top(4).findViewById(R.id.sign_out).performClick();
		assertTrue(functions(more).contains("Login"));
		// A ListView's own count follows its adapter only after a data-change notice, so equal
		// counts show that the list was told about the new row.
		assertEquals(list.getAdapter().getCount(), list.getCount());
	}

	@Test
	public void aLostSessionOnTheFavouritesShowsTheLoginRowAgainAndItsDialogLogsIn() {
		MainActivity main = AppDriver.start();
		loggedIn(main);
		TabMore more = moreTab(main);
		ListView list = (ListView) more.findViewById(R.id.function_list);
		// An unknown session ID makes the back end refuse the next request, as if the session had
		// expired.
		PropertyManager.getInstance().storeSessionID("lost", "Demo", 1001);
		list.performItemClick(null, functions(more).indexOf("Favourites"), 0);
		// The refused favourites request brings up the More tab's login dialog and clears the
		// login flag.
		waitFor("the login dialog", () -> ShadowDialog.getLatestDialog() instanceof TabLoginDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertFalse(AppContext.getInstance().isLogin());
		// Switching to another tab and back makes the More tab show again.
		main.findViewById(R.id.channel1).performClick();
		moreTab(main);
		// the system resumes a tab's page when the tab shows again; the test host leaves that out
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(more);
		assertTrue(functions(more).contains("Login"));
		assertEquals(list.getAdapter().getCount(), list.getCount());

		// The dialog kept from before the tab switch still logs in.
		logInAfterTheTap(dialog, DEMO, PWD);
	}

	@Test
	public void theLoginDialogsOfOrdersGoodsAndAddressesAnswerAfterTheTap() throws Exception {
		// Only the welcome step runs; no main screen is started.
		AppDriver.welcome();
		Robolectric.buildActivity(MyOrders.class).setup();
		logInAfterTheTap(ShadowDialog.getLatestDialog(), DEMO, PWD);

		restart();
		// The goods model is loaded straight from the back end, as the goods detail would receive
		// it.
		GoodsModel goods = GoodsModel.jsonToModel(new JSONObject(new HttpProxy().httpPostContent("/product/detail.view?id=5")));
		Goods_Detial detail = Robolectric.buildActivity(Goods_Detial.class,
				new Intent(app, Goods_Detial.class).putExtra("model", goods)).setup().get();
		// The store button of a logged-out detail page asks for a login through ModuleLoginDialog.
		detail.findViewById(R.id.store).performClick();
		waitFor("the goods' login dialog", () -> ShadowDialog.getLatestDialog() instanceof ModuleLoginDialog);
		logInAfterTheTap(ShadowDialog.getLatestDialog(), DEMO, PWD);

		restart();
		// The type extra 0 opens the addresses as the info center does; logged out, they show
		// LoginDialogFull.
		Robolectric.buildActivity(MyAddressActivity.class, new Intent(app, MyAddressActivity.class).putExtra("type", 0)).setup();
		waitFor("the addresses' login dialog", () -> ShadowDialog.getLatestDialog() instanceof LoginDialogFull);
		logInAfterTheTap(ShadowDialog.getLatestDialog(), DEMO, PWD);
	}

	/** Logs in on a login dialog: the tap returns with the dialog still open, and the reply closes it. */
	private static void logInAfterTheTap(Dialog dialog, String name, String pwd) {
		((EditText) dialog.findViewById(R.id.name_field)).setText(name);
		((EditText) dialog.findViewById(R.id.pass_field)).setText(pwd);
		dialog.findViewById(R.id.btn_login).performClick();
		// Right after the tap the dialog is still open, since the login runs in the background.
		assertTrue(dialog.isShowing());
		waitFor("the login", () -> !dialog.isShowing());
		assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(AppContext.getInstance().isLogin());
	}

	// ------------------------------------------------------------------ steps

	/** Opens the account tab, which shows the login page while logged out. */
	private static LoginActivity accountTab(MainActivity main) {
		main.findViewById(R.id.channel4).performClick();
		// Waits until the account tab exists and shows the login page, since the tab is built
		// after the click.
		waitFor("the login page", () -> AppContext.getInstance().getTab(3) != null && top(3) instanceof LoginActivity);
		return (LoginActivity) top(3);
	}

	private static InfoCenterActivity loggedIn(MainActivity main) {
		// Logs in without auto login and waits for both the info center and the login flag.
		logIn(accountTab(main), DEMO, PWD, false);
		waitFor("the info center", () -> top(3) instanceof InfoCenterActivity && AppContext.getInstance().isLogin());
		return (InfoCenterActivity) top(3);
	}

	/**
	 * Fills the login page and taps; it does not wait, so each caller waits for the result it
	 * expects.
	 */
	private static void logIn(LoginActivity page, String name, String pwd, boolean auto) {
		((EditText) page.findViewById(R.id.editText1)).setText(name);
		((EditText) page.findViewById(R.id.editText2)).setText(pwd);
		((CheckBox) page.findViewById(R.id.chkbox_login)).setChecked(auto);
		page.findViewById(R.id.btn_login).performClick();
	}

	private static void dialogLogIn(Dialog dialog, String name, String pwd) {
		((EditText) dialog.findViewById(R.id.name_field)).setText(name);
		((EditText) dialog.findViewById(R.id.pass_field)).setText(pwd);
		dialog.findViewById(R.id.btn_login).performClick();
		// Without draining, the dialog and the toast would still show the state from before the
		// login.
		drainTasks();
	}

	private static void register(RegistActivity page, String mail, String nick, String pwd) {
		type(page, R.id.mail_phone_field, mail);
		type(page, R.id.user_name_field, nick);
		type(page, R.id.password_field, pwd);
		// The done action on the confirmation field submits the form; no button is tapped.
		type(page, R.id.password_confirm_field, pwd).onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	private static EditText type(Activity page, int id, String text) {
		EditText field = (EditText) page.findViewById(id);
		// Each field takes the focus before its text is set, as it would while a user types.
		field.requestFocus();
		field.setText(text);
		return field;
	}

	/** A new start of the app in the same storage: the Application's start clears the singletons and the session. */
	private void restart() {
		// Calling the Application's onCreate again stands in for a new launch with the same
		// storage.
		app.onCreate();
	}

	/** The alarm that TimerManager set goes off, and the poll it starts ends. */
	private void poll() {
		// Fires the next scheduled alarm, then waits for the poll it starts.
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		drainTasks();
	}

	/** Waits until the app's AsyncTasks queued so far have run (they run one after another) and posted their results. */
	private static void drainTasks() {
		CountDownLatch done = new CountDownLatch(1);
		// Idling first runs posted messages that may still queue more tasks.
		shadowOf(Looper.getMainLooper()).idle();
		// The serial executor runs tasks one at a time in order, so this countdown runs only after
		// every task queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		waitFor("the app's tasks", () -> done.getCount() == 0);
		// Idling again delivers the results the finished tasks posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private NotificationManager notificationManager() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private List<Notification> notifications() {
		// Only active notifications are listed, so cancelAll empties the list.
		return shadowOf(notificationManager()).getAllNotifications();
	}

	private static TabMore moreTab(MainActivity main) {
		main.findViewById(R.id.channel5).performClick();
		// The More tab's page is read from AppContext after the click that shows it.
		final TabMore more = AppContext.getInstance().tabMore;
		// The function list gets its adapter only after loading, so functions and item clicks wait
		// for it.
		waitFor("the More list", () -> ((ListView) more.findViewById(R.id.function_list)).getAdapter() != null);
		return more;
	}

	private static List<String> functions(TabMore more) {
		ListAdapter adapter = ((ListView) more.findViewById(R.id.function_list)).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each item of the More list is a PageModel, and its name is the label the tests look
			// up.
			names.add(((PageModel) adapter.getItem(i)).name);
		}
		return names;
	}

	private <T extends Activity> T started(Class<T> cls) {
		// The shadow hands out each started intent once; a null intent means nothing was started.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// Building the page from the started intent passes its extras on.
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** The texts of one view in each row of a page's list, once the list has loaded. */
	private static List<String> rows(Activity page, int id) {
		final ListView list = (ListView) page.findViewById(R.id.listView1);
		waitFor("the list", () -> list.getAdapter() != null);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row for each index, even one that
			// is not on screen.
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}
}

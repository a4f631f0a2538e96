package com.weldazo.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk1590.AppDriver;
import cn.ixritia.mmi.online.apk1590.app.AppContext;

import com.weldazo.core.client.data.model.message.TextMessage;
import com.weldazo.cssdk.main.CSService;
import com.weldazo.cssdk.ui.ClientChatActivity;
import com.weldazo.sdk.core.chat.login.LoginManager;
import com.weldazo.sdk.qplus.api.R;
import com.weldazo.service.core.chat.session.SessionManager;
import com.weldazo.service.core.db.ChatDatabase;
import com.weldazo.service.core.net.NetworkManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import server.chat.ChatServer;
import server.mall.MallServer;

/** Text in the customer-service chat, and its login and session, against the chat server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ChatTextTest {

	/**
	 * Started once per test class run or reused; reset below so that its sessions and messages
	 * count only from this test.
	 */
	private ChatServer server;
	private Application app;
	/**
	 * Made on the first chatStarted of a test and kept, so a second open sends its commands to the
	 * same CSService, as a running service would get them.
	 */
	private ServiceController<CSService> service;

	@Before
	public void freshProcess() throws Exception {
		server = ChatServer.startDefault();
		server.reset();
		app = RuntimeEnvironment.getApplication();
		// the SDK's singletons outlive a test in Robolectric's class loader: start as a new process would
		NetworkManager.getInstance().disconnect();
		((List<?>) field(NetworkManager.class, "listeners").get(null)).clear();
		// A static field whose type is the class itself is taken as the singleton; nulling it
		// makes getInstance build a fresh one.
		for (Class<?> c : new Class<?>[] { ChatSdk.class, ChatManager.class, LoginManager.class, NetworkManager.class,
				SessionManager.class, ChatDatabase.class })
			for (Field f : c.getDeclaredFields())
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
		// 1 is the state the tests read after a logout, and 3 the state they read when logged in.
		LoginManager.loginState = 1;
		field(CSService.class, "initialized").set(null, false);
		CSService.username = null;
		field(Class.forName("com.weldazo.chat.ChatManager$ConnectDialog"), "dialogShowing").set(null, false);
	}

	private static Field field(Class<?> c, String name) throws NoSuchFieldException {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Runs the main looper, its clock going with the real one, until cond holds. */
	static void waitFor(String what, BooleanSupplier cond) {
		// Ten seconds of wall clock, because the server answers on its own threads in real time.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// The main looper is paused under Robolectric. Each pass moves its clock 10 ms and
			// sleeps 10 ms, so delays the SDK posts run about when real replies arrive.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (cond.getAsBoolean())
				return;
			// The condition is checked before the deadline, so a last idle pass still counts.
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The app's path: a screen's service button calls AppContext.startCs, CSService runs the SDK's commands. */
	ActivityController<ClientChatActivity> openChat() throws Exception {
		AppContext.getInstance().startCs();
		return chatStarted();
	}

	private ActivityController<ClientChatActivity> chatStarted() throws Exception {
		// startCs starts two services, the init command and then the start command, and they come
		// back in that order.
		Intent init = shadowOf(app).getNextStartedService();
		Intent start = shadowOf(app).getNextStartedService();
		if (service == null)
			service = Robolectric.buildService(CSService.class, init).create();
		// Start ids 1 and 2; the logout test goes on with 3.
		service.withIntent(init).startCommand(0, 1);
		service.withIntent(start).startCommand(0, 2);
		// Robolectric only records the activity start, so the test builds ClientChatActivity from
		// that intent itself.
		Intent chat = shadowOf(app).getNextStartedActivity();
		assertEquals(ClientChatActivity.class.getName(), chat.getComponent().getClassName());
		ActivityController<ClientChatActivity> activity = Robolectric.buildActivity(ClientChatActivity.class, chat).setup();
		// setup() has run create, start and resume, but the session comes from the server later.
		waitFor("a session", () -> SessionManager.getInstance().getCurrentSession() != null);
		return activity;
	}

	private static String shownText(ClientChatActivity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.chat_page);
		return ((TextMessage) list.getAdapter().getItem(position)).getText();
	}

	@Test
	public void theServiceButtonOpensTheChatLoggedInWithASession() throws Exception {
		// The mall server is needed by the app's first screen, whose btn_right is the service
		// button.
		MallServer.startDefault();
		AppDriver.start();
		AppDriver.top(0).findViewById(R.id.btn_right).performClick();
		ClientChatActivity chat = chatStarted().get();
		assertEquals(3, LoginManager.loginState);
		assertEquals(1, server.openSessions());
		assertEquals(ChatServer.AGENT_NAME, ((TextView) chat.findViewById(R.id.chatwith_name)).getText().toString());
		// the app's sdk.cfg is the SDK's app key
		waitFor("the app key", () -> "mall1590".equals(server.appKeyOf(LoginManager.getInstance().getUserName())));
	}

	@Test
	public void textWithASmileyReachesTheAgentAndTheAnswerIsShownAndKept() throws Exception {
		ActivityController<ClientChatActivity> controller = openChat();
		ClientChatActivity chat = controller.get();
		EditText input = (EditText) chat.findViewById(R.id.layout_chat_msg);
		input.setText("你好");
		// The cursor goes after the two characters, so the smiley is added at the end.
		input.setSelection(2);
		chat.findViewById(R.id.concrol_face_png).performClick();
		GridView faces = (GridView) chat.findViewById(R.id.chat_face_list);
		// The face at position 1 is inserted as "[s2]", as the agent's side checks below.
		faces.performItemClick(null, 1, 1);
		chat.findViewById(R.id.layout_chat_sentMsg).performClick();
		// sent before the first is answered: it waits in the session's queue for that answer
		input.setText("在吗");
		chat.findViewById(R.id.layout_chat_sentMsg).performClick();
		waitFor("the agent's side", () -> server.agentMessages().size() == 2);
		assertEquals("你好[s2]", server.agentMessages().get(0).text());
		assertEquals("在吗", server.agentMessages().get(1).text());

		server.agentSend("欢迎光临");
		ListView list = (ListView) chat.findViewById(R.id.chat_page);
		// Three rows: the two texts sent and the agent's answer.
		waitFor("the answer", () -> list.getAdapter().getCount() == 3);
		assertEquals("欢迎光临", shownText(chat, 2));

		// The chat is destroyed and opened again; the three rows must come back in the same order.
		controller.pause().stop().destroy();
		ClientChatActivity again = openChat().get();
		assertEquals(3, ((ListView) again.findViewById(R.id.chat_page)).getAdapter().getCount());
		assertEquals("你好[s2]", shownText(again, 0));
		assertEquals("欢迎光临", shownText(again, 2));
	}

	@Test
	public void withTheChatClosedAnAgentMessageIsUnreadUntilTheChatOpens() throws Exception {
		openChat().pause().stop().destroy();
		// -1 means the listener has not been called yet, so a 0 reported earlier cannot pass for
		// the message.
		int[] unread = { -1 };
		ChatManager.getInstance().addUnreadListener(count -> unread[0] = count);
		server.agentSend("还在吗？");
		waitFor("an unread message", () -> unread[0] == 1);

		ClientChatActivity chat = openChat().get();
		waitFor("the message read", () -> unread[0] == 0);
		assertEquals("还在吗？", shownText(chat, 0));
	}

	@Test
	public void loggingOutEndsTheSessionOnTheServer() throws Exception {
		openChat();
		assertEquals(1, server.openSessions());
		service.withIntent(new Intent(app, CSService.class).setAction(CSService.ACTION_LOGOUT)).startCommand(0, 3);
		waitFor("the session ended", () -> server.openSessions() == 0);
		assertEquals(1, LoginManager.loginState);
	}

	@Test
	public void aLostConnectionLogsInAgainAndGetsWhatTheAgentSentMeanwhile() throws Exception {
		ClientChatActivity chat = openChat().get();
		server.dropConnections();
		// The agent's message is sent only once the client has seen the loss, so it has to be
		// delivered after the new login.
		waitFor("the loss seen", () -> SessionManager.getInstance().getCurrentSession() == null);
		server.agentSend("刚才断线了");
		waitFor("the held message", () -> ((ListView) chat.findViewById(R.id.chat_page)).getCount() == 1);
		assertEquals("刚才断线了", shownText(chat, 0));
		waitFor("the session again", () -> SessionManager.getInstance().getCurrentSession() != null);
		assertEquals(3, LoginManager.loginState);
		// Only one session is open, so the login after the loss leaves no second one behind.
		assertEquals(1, server.openSessions());
	}
}

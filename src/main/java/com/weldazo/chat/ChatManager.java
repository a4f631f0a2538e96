/*
 * ChatManager is the process-wide chat facade. Most calls pass straight to the ChatSdk singleton,
 * while this class keeps three pieces of state: the in-memory message list the chat screen shows,
 * a cache of customer-service sessions by id, and the unread-count listeners. One inner
 * ChatEventListener is registered for login and session events when the manager is built. It
 * writes incoming messages and voice uploads into the list and the database and refreshes the
 * attached activity, or only notifies unread listeners when no activity is attached. onChatStart
 * attaches an activity and empties the list, onChatStop detaches it and resets the session
 * manager, and loadMessages pages stored rows into the front of the list.
 */
package com.weldazo.chat;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;

import com.weldazo.cssdk.main.CSService;
import com.weldazo.cssdk.main.IUnReadMessageListener;
import com.weldazo.cssdk.main.exception.CSException;
import com.weldazo.cssdk.ui.ClientChatActivity;
import com.weldazo.sdk.core.chat.login.AppConfig;
import com.weldazo.sdk.core.chat.login.LoginListener;
import com.weldazo.sdk.core.chat.login.LoginManager;
import com.weldazo.sdk.core.chat.login.LoginResult;
import com.weldazo.service.core.chat.session.SendError;
import com.weldazo.service.core.chat.session.SessionCallbacks;
import com.weldazo.service.core.chat.session.SessionListener;
import com.weldazo.service.core.chat.session.SessionManager;
import com.weldazo.sdk.core.service.chat.VoiceSender;
import com.weldazo.core.client.data.model.message.Message2;
import com.weldazo.core.client.data.model.message.TextMessage;
import com.weldazo.core.client.data.model.message.UploadRequest;
import com.weldazo.service.core.chat.voice.VoiceListener;
import com.weldazo.service.core.db.ChatDatabase;
import com.weldazo.core.client.packet.Event;
import com.weldazo.core.client.packet.EventListener;
import com.weldazo.core.client.packet.incoming.CustomerServiceResponse;
import com.weldazo.core.client.packet.incoming.ErrorPacket;
import com.weldazo.core.client.packet.incoming.Packet;
import com.weldazo.service.core.model.CustomerService;
import com.weldazo.service.core.net.NetworkManager;
import com.weldazo.service.core.net.command.FetchListener;
import com.weldazo.service.core.net.command.SessionResponse;
import com.weldazo.service.core.net.command.impl.BindAccountCommand;
import com.weldazo.service.core.net.command.impl.GetBindAccountCommand;
import com.weldazo.service.core.net.command.impl.LoginCommand;
import com.weldazo.core.client.util.Log2;
import com.weldazo.sdk.core.service.voice.VoicePlayer;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class ChatManager implements ChatService {
	
	/**
	 * A Vector, so single add and clear calls lock the list; loadMessages also holds its lock
	 * while paging, and returns this same list object rather than a copy.
	 */
	private List<Message2> messages = new Vector<Message2>();
	private List<IUnReadMessageListener> unreadListeners = new Vector<IUnReadMessageListener>();
	private ChatEventListener listenerHub = new ChatEventListener();
	/**
	 * Session cache keyed by CustomerService.getId(); putSession fills it, findSession reads it,
	 * and getSession fills it from the database on a miss.
	 */
	private HashMap<Long, CustomerService> sessions = new HashMap<Long, CustomerService>();
	/**
	 * Set true by onChatStart and false by onChatStop; isChatting reports it.
	 */
	private boolean chatting = false;
	/**
	 * Read from CSService.handler once, when the singleton is built; notifyUnreadChanged delivers
	 * nothing while it is null.
	 */
	private Handler handler = CSService.handler;
	private boolean showing = false;
	private static ChatManager instance;

	/**
	 * Creates the single instance on first call; the method lock means concurrent first calls
	 * still build only one.
	 */
	public static synchronized ChatManager getInstance() {
		if (instance == null)
			instance = new ChatManager();
		return instance;
	}

	/**
	 * Registers listenerHub as a session listener and as a login listener through ChatSdk, so it
	 * receives those events for as long as it stays registered.
	 */
	ChatManager() {
		addSessionListener(listenerHub);
		addLoginListener(listenerHub);
	}

	@Override
	public void setUsername (String username) throws CSException {
		ChatUi.setUsername(ChatUi.getContext(), username);
	}
	
    @Override
	public boolean isLoggedIn () {
		// Logged in only when LoginManager.loginState equals 3.
		return LoginManager.loginState == 3;
	}
	
	@Override
	public void addLoginListener (LoginListener l) {
		ChatSdk.getInstance().addListener(l);
	}
	
	@Override
	public void removeLoginListener (LoginListener l) {
		ChatSdk.getInstance().removeListener(l);
	}
	
    @Override
	public boolean ensureSession(Context context, final String token) {
		VoiceSender session;
		session = SessionManager.getInstance().getCurrentSession();
		if(session == null) {
			if(isLoggedIn()) {
				new ConnectDialog(context, token);
			}
			return false;
		}
		return true;
	}

    @Override
    public Message2 sendText(String message) {
    	// ChatSdk builds the message and attaches it to the current session (or sets
    	// customer-service id 0); it is then stored, marked for animation and appended to the tail
    	// of the shown list.
    	Message2 m = ChatSdk.getInstance().sendText(message);
    	ChatDatabase.getInstance().saveMessage(m);
    	m.setAnimated(true);
    	messages.add(m);
    	return m;
    }
    
    @Override
    public Message2 sendImage(byte[] bitmap, boolean isbig, final String url, String ext) {
    	// Same path as sendText: build and attach through ChatSdk, then store, animate and append.
    	Message2 m = ChatSdk.getInstance().sendImage(bitmap, isbig, url, ext);
    	ChatDatabase.getInstance().saveMessage(m);
    	m.setAnimated(true);
    	messages.add(m);
    	return m;
    }
    
	@Override
	public boolean startRecording() {
		return ChatSdk.getInstance().startRecording();
	}
	
	@Override
	public boolean stopRecording () {
		return ChatSdk.getInstance().stopRecording();
	}
	
	@Override
	public void addSessionListener (SessionListener l) {
		ChatSdk.getInstance().addSessionListener(l);
	}
	
	@Override
	public boolean removeSessionListener (SessionListener l) {
		return ChatSdk.getInstance().removeSessionListener(l);
	}
	
    @Override
	public void sendVoice(File file, boolean continuous) {
    	ChatSdk.getInstance().sendVoice(file, continuous);
    }
    
    @Override
	public void stopVoice() {
    	ChatSdk.getInstance().stopVoice();
    }
    
    @Override
	public void setVoiceListener(VoiceListener l) {
    	ChatSdk.getInstance().setVoiceListener(l);
    }
	
    @Override
	public void closeSession() {
    	ChatSdk.getInstance().closeSession();
    }
    
	@Override
	public SessionResponse fetchSession(long csid, FetchListener l) {
		if (csid == 0)
			// Do not attempt to fetch session with servicerId == 0
			return null;
		return ChatSdk.getInstance().fetchSession(csid, l);
	}
	
	@Override
	public boolean isChatting() {
		return chatting;
	}
	
	@Override
	public List<Message2> loadMessages(boolean loadDB, int[] count, int max) {
		// Locks the message list first and then the database singleton, for the whole paging step.
		synchronized (messages) {
			synchronized (ChatDatabase.getInstance()) {
				if (!loadDB) {
					return messages;
				}
				int addCount = 0;
				long id;
				Cursor cursor;
				boolean loadNewer;
				// An empty list anchors the query at the database's latest id with loadNewer true;
				// otherwise it anchors at the id of the front message, the oldest loaded, with
				// loadNewer false.
				if (messages.size() == 0) {
					id = ChatDatabase.getInstance().getLatestId();
					loadNewer = true;
				} else {
					loadNewer = false;
					Message2 m = messages.get(0);
					id = m.getMessageId();
				}
				cursor = ChatDatabase.getInstance().queryMessages(id, 15, loadNewer);
				// Stops after max rows or when the cursor runs out; e.g. max 10 on a 15-row page
				// reads 10 rows, and each row goes to index 0, so the last row read ends up first.
				while (max > 0 && cursor.moveToNext()) {
					try {
						Message2 msg;
						msg = Message2.fromCursor(cursor);
						messages.add(0, msg);
						addCount++;
					} catch (Exception ex) {
						ex.printStackTrace();
						// A row that cannot be parsed becomes an empty text message added at its
						// place, and is not counted in addCount.
						TextMessage msg = new TextMessage();
						msg.setText("");
						messages.add(0, msg);
					}
					max--;
				}
				count[0] = addCount;
				// Rows not turned into counted messages: unread ones plus failed ones; e.g. 15
				// rows, max 20 and 2 bad rows give count {13, 2}.
				count[1] = cursor.getCount() - addCount;
				cursor.close();
				return messages;
			}
		}
	}

	private void clearMessages() {
		messages.clear();
	}

	@Override
	public void onChatStart(ClientChatActivity ctx) {
		// The database sync runs on its own thread; its exceptions are dropped so the unread
		// notification still follows.
		new Thread(new Runnable() {
			public void run() {
				try {
					ChatDatabase.getInstance().sync();
				} catch(Exception e) {}
				notifyUnreadChanged();
				
			}
		}).start();
		
		// After this the next loadMessages(true, ...) sees an empty list and anchors at the latest
		// stored id.
		clearMessages();
		
		// From here on, events refresh this activity instead of only updating unread counts.
		listenerHub.setActivity(ctx);
		chatting = true;
	}
	
	@Override
	public void onChatStop(ClientChatActivity ctx) {
		// Stops and releases the shared VoicePlayer, detaches the activity so later incoming
		// messages only raise the unread count, empties the list and resets the session manager.
		VoicePlayer.getInstance().stop();
		VoicePlayer.getInstance().release();
		listenerHub.setActivity(null);
		clearMessages();
		SessionManager.getInstance().reset();
		chatting = false;
	}
	
	@Override
    public void closeChat() {
		// Only clears the force-logout flag through ChatSdk.hideChat; no screen is closed here.
		ChatSdk.getInstance().hideChat();
    }
	
	@Override
	public CustomerService getSession(long csID) {
		CustomerService cs;
		try {
			cs = findSession(csID);
			if (cs == null) {
				cs = ChatDatabase.getInstance().loadSession(csID);
				if (cs != null) {
					putSession(cs);
				} else {
					fetchSession(csID, SessionCallbacks.create());
					cs = null;
				}
			}
		} catch (Exception e) {
			cs = null;
		}
		
		return cs;
	}
	
	@Override
	public void putSession(CustomerService cs) {
		// A second session with the same id replaces the first; a null cs throws and nothing is
		// stored.
		sessions.put(cs.getId(), cs);
	}
	
	public CustomerService findSession(long csID) {
		return sessions.get(csID);
	}
	
	/**
	 * Single event sink for the manager; whether activity is set decides if events change the
	 * screen or only the unread count.
	 */
	class ChatEventListener implements LoginListener, 
		SessionListener {

		/**
		 * Set by onVoiceCreated and cleared by the next onVoiceSent, which then scrolls to the
		 * tail instead of only refreshing.
		 */
		private boolean pendingVoice = false;
		private ClientChatActivity activity;
		
		@Override
		public void onLoginSuccess(LoginResult result) {			
		}
		
		@Override
		public void onLoginFailure (LoginResult result) {
			
		}

		@Override
		public void onLoggedOut() {
		}

		@Override
		public void onLoggedIn() {
			// Runs a login command with the app key, then queries the bound account and in its
			// result may bind CSService.bindAccount.
			final LoginCommand loginCommand = new LoginCommand(AppConfig.appKey);
			loginCommand.execute();
			
			final GetBindAccountCommand getBindCommand = new GetBindAccountCommand() {
				@Override
				public void onResult(int result) {
					String boundAccount = getBindAccount();
					// With an account already bound, a new bind happens only if toBeBind is set
					// and the configured account is non-empty and different; e.g. bound "a",
					// configured "b", toBeBind true binds "b" and then clears toBeBind.
					if(boundAccount != null && !boundAccount.equals("")) {
						if(CSService.toBeBind && CSService.bindAccount != null && !CSService.bindAccount.equals(boundAccount) && !CSService.bindAccount.equals("")) {
							BindAccountCommand bindcommand = new BindAccountCommand() {
								@Override
								public void onResult(int result) {
									super.onResult(result);
									CSService.toBeBind = false;
									Log2.i("", "bindaccount sucess3");
								}
							};
							bindcommand.setAccount(CSService.bindAccount);
							bindcommand.execute();
						}
					} else {
						// With no bound account, any non-empty configured account is bound,
						// whatever toBeBind holds.
						if(CSService.bindAccount != null && !CSService.bindAccount.equals("")) {
							BindAccountCommand bindcommand = new BindAccountCommand() {
								@Override
								public void onResult(int result) {
									super.onResult(result);
									Log2.i("", "bindaccount sucess2");
								}
							};
							bindcommand.setAccount(CSService.bindAccount);
							bindcommand.execute();
						}
					}
				}
			};
			getBindCommand.execute();
		}

		@Override
		public void onSessionLoaded(CustomerService cs) {
			// The loaded session is stored in the database before the attached list is refreshed.
			ChatDatabase.getInstance().saveSession(cs);
			if (activity != null)
				activity.refreshList();
		}

		@Override
		public void onSessionResult (boolean success, long servicerID) {
		}
		
		@Override
		public void onVoiceCreated (UploadRequest upload) {
			// A new voice upload is stored and appended like a sent text message, and marks the
			// next onVoiceSent to scroll to the tail.
			ChatDatabase.getInstance().saveMessage(upload);
			upload.setAnimated(true);
			messages.add(upload);
			pendingVoice = true;
		}
		
		@Override
		public void onMessageSent(boolean success, final Message2 message) {
			
		}

		@Override
		public void onMessageAdded (Message2 message) {
			// With an activity attached the message is marked read in memory and in the database,
			// appended and scrolled to; without one it is not added to the list and only the
			// unread count is pushed.
			if (activity != null) {
				message.setAnimated(true);
				message.setRead(true);
				ChatDatabase.getInstance().markRead(message.getMessageId());
				messages.add(message);
				activity.refreshToTail();
			} else
				notifyUnreadChanged();
		}
		
		@Override
		public void onSessionStatus(boolean success, boolean created,
			    long servicerID) {
		}
		
		@Override
		public void onVoiceUpdated (UploadRequest upload) {
			if (activity != null)
				activity.refreshList();
		}
		
		@Override
		public void onVoiceSent(UploadRequest upload, int amrLength, long duration) {
			// update duration in db
			ChatDatabase.getInstance().updateVoiceDuration(upload.getMessageId(), duration);
			// The first send after onVoiceCreated scrolls to the new tail; a send with the flag
			// already cleared only redraws the list.
			if (pendingVoice) {
				pendingVoice = false;
				if (activity != null)
					activity.refreshToTail();
			} else {
				if (activity != null)
					activity.refreshList();
			}
				
		}
		
		@Override
		public void onVoiceFailed (UploadRequest message) {
			// Without an activity the failure is reported only as a fresh unread count.
			if (activity != null)
				activity.refreshList();
			else
				notifyUnreadChanged();
		}
		
		@Override
		public void onRecordStopped (UploadRequest message) {
			if (activity != null) {
				// The activity is told to stop recording before its list is redrawn.
				activity.stopRecord();
				activity.refreshList();
			}
		}
		
		@Override
		public void onSendError(SendError error) {
			
		}
		
		@Override
		public void onSessionClosed(boolean success, long servicerId) {
		}
		
		public void setActivity (ClientChatActivity activity) {
			this.activity = activity;
		}

	}
	
	@Override
	public boolean isShowing() {
		return showing;
	}
	
	@Override
	public void setShowing(boolean showing) {
		this.showing = showing;
		if (showing) {
			if (!VoicePlayer.getInstance().isPlaying()) {
				ChatUi.showChat(ChatUi.getContext());
			}
		} else
			ChatUi.hideChat(ChatUi.getContext());
	}
	
	@Override
	public void addUnreadListener(IUnReadMessageListener l) {
		// Starts a count notification before adding l; null and already-registered listeners are
		// not added.
		notifyUnreadChanged();
		if (l != null && !unreadListeners.contains(l))
			unreadListeners.add(l);
	}

	@Override
	public void removeUnreadListener(IUnReadMessageListener l) {
		if (l != null)
			unreadListeners.remove(l);
	}

	@Override
	public void notifyUnreadChanged() {
		// A background thread reads the unread count and copies the listener list, then posts one
		// runnable that gives every copied listener the same count; any exception, or a null
		// handler, means no one is told.
		new Thread(new Runnable() {
			
			public void run() {
				try {
					final int count = ChatDatabase.getInstance().getUnreadCount();
					final Object[] array = unreadListeners.toArray();
					if(handler!=null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								for (Object o : array) {
									((IUnReadMessageListener) o).onUnReadMessageChanged(count);
								};
							}
						});
					}
				} catch(Exception e) {} 
			}
		}).start();
	}
	
	/**
	 * A blocking progress dialog shown while a session opens; the static flag keeps at most one
	 * showing, and the instance listens to network events until the dialog is dismissed.
	 */
	static class ConnectDialog implements EventListener {
		ProgressDialog dialog;
		private static boolean dialogShowing = false;
		
		public ConnectDialog(Context context, final String token) {
			synchronized (this) {
				// While another dialog shows, this instance returns at once without a dialog or a
				// network listener.
				if (dialogShowing)
					return;
				dialogShowing = true;
			}

			// Touch and back cannot cancel it, so it closes only through the dismiss calls below.
			dialog = new ProgressDialog(context);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.setMessage("正在连接客服，请稍候...");
			dialog.show();
			NetworkManager.addListener(this);


			// The flag is cleared and the listener removed only when the dialog is dismissed,
			// which happens on a service response, error code 1 or a failure to open the session.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					NetworkManager.removeListener(ConnectDialog.this);
					dialogShowing = false;
				}
				
			});
			try {
				// The token's bytes in the platform default charset open the session; if that
				// throws, the dialog closes at once.
				SessionManager.getInstance().openSession(token.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
				dialog.dismiss();
			}

		}
		
		@Override
		public void onEvent(Event event) {
			// Any CustomerServiceResponse, or an ErrorPacket with code 1, closes the dialog; all
			// other packets leave it open.
			Packet p = event.getPacket();
			if (p != null) {
				if (p instanceof CustomerServiceResponse) {
					dialog.dismiss();
				} else if (p instanceof ErrorPacket) {
					ErrorPacket ep = (ErrorPacket) p;
					if (ep.getErrorCode() == 1)
						dialog.dismiss();
				}
			}
		}

	}
	
}

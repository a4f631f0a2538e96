/* Chat SDK class missing from the tree, written from its callers (stubs/java): the chat's SQLite store, one file
 * per app key and user; messages in Message2.fromCursor's columns, and the agents. client.core.data.DataManager
 * and client.core.db.MessageStore are other names for it. */
package com.weldazo.service.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weldazo.core.client.data.model.message.BigImageMessage;
import com.weldazo.core.client.data.model.message.Message2;
import com.weldazo.core.client.data.model.message.UploadRequest;
import com.weldazo.service.core.model.CustomerService;

public class ChatDatabase {

	private static ChatDatabase instance;
	private SQLiteDatabase db;

	protected ChatDatabase() {
	}

	public static synchronized ChatDatabase getInstance() {
		if (instance == null)
			instance = new ChatDatabase();
		return instance;
	}

	public synchronized void open(Context context, String appKey, String userName) {
		if (db != null)
			db.close();
		db = new SQLiteOpenHelper(context, "cssdk_" + appKey + "_" + userName + ".db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase d) {
				d.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, content BLOB,"
						+ " res_url TEXT, filepath TEXT, pro INTEGER, time INTEGER, customerServiceID INTEGER,"
						+ " date INTEGER, is_received_msg INTEGER, is_read INTEGER)");
				d.execSQL("CREATE TABLE sessions (_id INTEGER PRIMARY KEY, name TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	/** Stores a new message and gives it its id. */
	public synchronized void saveMessage(Message2 m) {
		ContentValues v = new ContentValues();
		v.put("type", m.getType().ordinal());
		v.put("content", m.getContent());
		if (m instanceof BigImageMessage) {
			BigImageMessage b = (BigImageMessage) m;
			v.put("content", b.getThumbnailBytes());
			v.put("res_url", b.getPath());
			v.put("filepath", b.getFile() == null ? null : b.getFile().getAbsolutePath());
		} else if (m instanceof UploadRequest) {
			UploadRequest u = (UploadRequest) m;
			v.put("res_url", m.isReceived() ? u.getUrl() : null);
			v.put("filepath", u.getFilePath());
			v.put("pro", u.getState());
			v.put("time", u.getDuration());
		}
		v.put("customerServiceID", m.getCustomerServiceId());
		v.put("date", m.getDate());
		v.put("is_received_msg", m.isReceived() ? 1 : 0);
		v.put("is_read", m.isRead() ? 1 : 0);
		m.setMessageId(db.insert("messages", null, v));
	}

	public synchronized long getLatestId() {
		Cursor c = db.rawQuery("SELECT max(_id) FROM messages", null);
		try {
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

	/** Up to limit messages from id down (newer) or below id, newest first. */
	public synchronized Cursor queryMessages(long id, int limit, boolean newer) {
		return db.query("messages", null, newer ? "_id<=?" : "_id<?", new String[] { String.valueOf(id) }, null,
				null, "_id DESC", String.valueOf(limit));
	}

	/** The chat is open: every message counts as read. */
	public synchronized void sync() {
		db.execSQL("UPDATE messages SET is_read=1 WHERE is_read=0");
	}

	public synchronized void markRead(long id) {
		update(id, "is_read", 1);
	}

	public synchronized int getUnreadCount() {
		Cursor c = db.rawQuery("SELECT count(*) FROM messages WHERE is_received_msg=1 AND is_read=0", null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	public synchronized void updateVoiceDuration(long id, long duration) {
		update(id, "time", duration);
	}

	public synchronized void updateVoice(long id, String path, int duration, int state) {
		ContentValues v = new ContentValues();
		v.put("filepath", path);
		v.put("time", duration);
		v.put("pro", state);
		db.update("messages", v, "_id=?", new String[] { String.valueOf(id) });
	}

	public synchronized void updateState(long id, int state) {
		update(id, "pro", state);
	}

	public synchronized void saveImagePath(long id, String path) {
		ContentValues v = new ContentValues();
		v.put("filepath", path);
		db.update("messages", v, "_id=?", new String[] { String.valueOf(id) });
	}

	private void update(long id, String column, long value) {
		ContentValues v = new ContentValues();
		v.put(column, value);
		db.update("messages", v, "_id=?", new String[] { String.valueOf(id) });
	}

	public synchronized CustomerService loadSession(long csid) {
		Cursor c = db.query("sessions", null, "_id=?", new String[] { String.valueOf(csid) }, null, null, null);
		try {
			return c.moveToFirst() ? new CustomerService(csid, c.getString(c.getColumnIndex("name"))) : null;
		} finally {
			c.close();
		}
	}

	public synchronized void saveSession(CustomerService cs) {
		ContentValues v = new ContentValues();
		v.put("_id", cs.getId());
		v.put("name", cs.getName());
		db.insertWithOnConflict("sessions", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}
}

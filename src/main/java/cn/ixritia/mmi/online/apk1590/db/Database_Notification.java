/*
 * Stores and lists notifications in the notification table; each method opens its own connection,
 * runs one operation inside a transaction and closes the connection before returning.
 */
package cn.ixritia.mmi.online.apk1590.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.ixritia.mmi.online.apk1590.model.NotificationModel;

import java.util.ArrayList;
import java.util.List;

public class Database_Notification extends DataBaseManager {

	public Database_Notification(Context context) {
		super(context, null);
	}

	public List<NotificationModel> getNotification() {
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		// The limit rides inside the orderBy string, so this returns at most 200 rows, highest id
		// first; an empty table gives an empty list.
		Cursor c = db.query(NotificationModel.TABLE_NAME, null, null, null,
				null, null, "id DESC LIMIT 200");
		List<NotificationModel> list = new ArrayList<NotificationModel>();
		while (c.moveToNext()) {
			list.add(NotificationModel.cursorToModel(c));
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		c.close();
		db.close();
		return list;
	}

	public long insertNotification(NotificationModel message) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		// insert returns the new row id, or -1 if the row could not be written.
		long ret = db.insert(NotificationModel.TABLE_NAME, null, message.getContentValues());
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		return ret;
	}
}

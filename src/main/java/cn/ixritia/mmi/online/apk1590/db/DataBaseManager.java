/*
 * SQLite helper at version 1 that creates the notification table and the bottom-tab table;
 * Database_Tab extends it to work on the second one.
 */
package cn.ixritia.mmi.online.apk1590.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import cn.ixritia.mmi.online.apk1590.model.NotificationModel;
import cn.ixritia.mmi.online.apk1590.model.PageModel;

/**
 * 本地数据库：消息通知表和底部tab表
 */
public class DataBaseManager extends SQLiteOpenHelper {

	private static final String DB_NAME = "apk1590.db";
	private static final int DB_VERSION = 1;

	public DataBaseManager(Context context, CursorFactory factory) {
		super(context, DB_NAME, factory, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The notification id is a plain INTEGER PRIMARY KEY, so a supplied id is stored as the
		// row id; column names come from NotificationModel.
		db.execSQL("CREATE TABLE " + NotificationModel.TABLE_NAME + " ("
				+ NotificationModel.COLUMN_ID + " INTEGER PRIMARY KEY, "
				+ NotificationModel.COLUMN_TIME + " TEXT, "
				+ NotificationModel.COLUMN_MSG + " TEXT, "
				+ NotificationModel.COLUMN_IMG_URL + " TEXT, "
				+ NotificationModel.COLUMN_USER_NAME + " TEXT, "
				+ NotificationModel.COLUMN_USER_ID + " INTEGER)");
		// Column names come from PageModel and must match what its getContentValues and
		// cursorToModel use; the id is assigned by AUTOINCREMENT.
		db.execSQL("CREATE TABLE " + Database_Tab.TABLE_NAME + " ("
				+ PageModel.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ PageModel.COLUMN_INDEX + " INTEGER, "
				+ PageModel.COLUMN_NAME + " TEXT, "
				+ PageModel.COLUMN_ICON + " TEXT, "
				+ PageModel.COLUMN_MODULEURL + " TEXT, "
				+ PageModel.COLUMN_MODULETYPE + " INTEGER, "
				+ PageModel.COLUMN_MODULETYPE_ID + " INTEGER, "
				+ PageModel.COLUMN_STYLEID + " INTEGER, "
				+ PageModel.COLUMN_IS_BIG_IMG + " INTEGER, "
				+ PageModel.COLUMN_MEMO + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops both tables and rebuilds them, so raising DB_VERSION discards
		// all stored notifications and tabs.
		db.execSQL("DROP TABLE IF EXISTS " + NotificationModel.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + Database_Tab.TABLE_NAME);
		onCreate(db);
	}
}

/*
 * Stores the bottom-tab list as PageModel rows in the tab table; each method opens its own
 * database handle and closes it before returning.
 */
package cn.ixritia.mmi.online.apk1590.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.ixritia.mmi.online.apk1590.model.PageModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部tab配置，启动时从服务器取得后保存
 */
public class Database_Tab extends DataBaseManager {

	public static final String TABLE_NAME = "tab";

	public Database_Tab(Context context) {
		super(context, null);
	}

	public void deleteAllTab() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE_NAME, null, null);
		db.close();
	}

	public long insertTab(PageModel model) {
		SQLiteDatabase db = getWritableDatabase();
		// Returns the new row id, or -1 when SQLite rejects the insert.
		long ret = db.insert(TABLE_NAME, null, model.getContentValues());
		db.close();
		return ret;
	}

	/**
	 * 按tab_index排序，没有数据时返回空列表
	 */
	public List<PageModel> getTabs() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query(TABLE_NAME, null, null, null, null, null,
				PageModel.COLUMN_INDEX + " ASC");
		List<PageModel> list = new ArrayList<PageModel>();
		// Each row becomes one PageModel; the cursor is closed before the database.
		while (c.moveToNext()) {
			list.add(PageModel.cursorToModel(c));
		}
		c.close();
		db.close();
		return list;
	}
}

/*
 * Wraps SharedPreferences access in a singleton that must first be created with a Context; the
 * no-argument getInstance returns null until then. Creating it wipes the stored session, nickname
 * and user id, and writes isFirstEntry false into a separate SDK preference file, so a stored
 * session lasts only until the singleton is next created. Data is split across the preference
 * files user, address_<userId>, img_pre, system_cfg, guide and setting. Every write uses commit,
 * which saves synchronously, and several accessors are synchronized on the instance.
 */
package cn.ixritia.mmi.online.apk1590.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import cn.ixritia.mmi.online.apk1590.model.AddressModel;
import cn.ixritia.mmi.online.apk1590.model.SystemModel;

public class PropertyManager {
	
	
	private static PropertyManager property;
	private Context context;
	private PropertyManager(Context context) {
		this.context = context;
		removeSessionID();
		setSdkNoSplash();
	}
	public static PropertyManager getInstance() {
		return property;
	}
	
	public static PropertyManager getInstance(Context context) {
		if (property == null) {
			property = new PropertyManager(context);
		}
		return property;
	}
	
	
	private void setSdkNoSplash() {
		SharedPreferences sp = context.getSharedPreferences("QPlusSDK", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putBoolean("isFirstEntry", false);
		edit.commit();
	}
	
	/**
	 * 自动登录
	 * 
	 * @return
	 */
	public boolean autoLogin() {
		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		return sp.getBoolean("autoLogin", false);
	}

	/**
	 * 手机默认地址
	 * 
	 * @param userId
	 * @return
	 */
	public AddressModel getDefaultAddressModel(long userId) {
		AddressModel am = new AddressModel();
		// The file name embeds the user id, so each user keeps one default address.
		// storeDefaultAddress builds the same name from am.user_id, so user 42 reads and writes
		// address_42.
		SharedPreferences sp = context.getSharedPreferences("address_" + userId, Context.MODE_PRIVATE);
		// An id of -1 is the default for a missing key, so an unsaved address returns null; an
		// address saved with id -1 would also read back as null.
		am.id = sp.getInt("id", -1);

		if (am.id == -1)
			return null;

		am.is_default = sp.getInt("is_default", -1);
		am.user_id = sp.getInt("user_id", -1);
		am.address = sp.getString("address", "");
		am.area = sp.getString("area", "");
		am.linker = sp.getString("linker", "");
		am.phone = sp.getString("phone", "");
		am.postcode = sp.getString("postcode", "");
		return am;
	}

	public synchronized String getImagePre() {
		SharedPreferences sp = context.getSharedPreferences("img_pre", Context.MODE_PRIVATE);
		return sp.getString("url", null);
	}

	public synchronized String getNickname() {
		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		// Returns "no name" when nothing is stored, including right after the constructor clears
		// the key.
		return sp.getString("nickname", "no name");
	}

	public synchronized String getSessionID() {
		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		// Gives "" when no session is stored, for example after removeSessionID.
		return sp.getString("session", "");
	}

	/**
	 * 获取系统配置文件
	 */
	public synchronized SystemModel getSystemConfig() {
		SharedPreferences sp = context.getSharedPreferences("system_cfg", Context.MODE_PRIVATE);
		SystemModel systemModel = new SystemModel();
		// When nothing is stored, comment, ask and buy are allowed, buyType is 0 and trafficPay is
		// 0.
		systemModel.canComment = sp.getBoolean("item_0", true);
		systemModel.canAsk = sp.getBoolean("item_1", true);
		systemModel.canBuy = sp.getBoolean("item_2", true);
		systemModel.buyType = sp.getInt("item_3", 0);
		systemModel.trafficPay = sp.getFloat("item_4", 0);
		String tmp = sp.getString("item_5", "");
		// Splitting the default "" gives a one-element array holding an empty string, not an empty
		// array; "a,b" gives two items.
		systemModel.storeItems = tmp.split(",");
		tmp = sp.getString("item_6", "");
		systemModel.searchItems = tmp.split(",");
		systemModel.img_pre = sp.getString("item_7", "");
		return systemModel;
	}

	public synchronized long getUserID() {
		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		// -1 means no user is stored.
		return sp.getLong("user_id", -1);
	}

	public void removeAutoLogin() {
		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("autoLogin", false);
		// Turning the flag off also removes the saved name and pwd, undoing everything
		// saveAutoLogin wrote.
		editor.remove("name");
		editor.remove("pwd");
		editor.commit();
	}

	public synchronized void removeSessionID() {
		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.remove("session");
		editor.remove("nickname");
		editor.remove("user_id");
		editor.commit();
	}

	public void saveAutoLogin(boolean autoLogin, String user, String pass) {
		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("autoLogin", autoLogin);
		editor.putString("name", user);
		editor.putString("pwd", pass);
		editor.commit();
	}
	
	public void saveGuideInit() {
		SharedPreferences sp = context.getSharedPreferences("guide", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("already_guide", true);
		editor.commit();
	}
	
	public boolean canShowGuide() {
		SharedPreferences sp = context.getSharedPreferences("guide", Context.MODE_PRIVATE);
		boolean isAlready =  sp.getBoolean("already_guide", false);
		// The guide shows when app.cfg asks for it on every start or when saveGuideInit has not
		// run yet. AppContext must exist first, otherwise getInstance() returns null and this line
		// throws.
		return AppContext.getInstance().isAlwaysDisplayGuide || !isAlready;
	}

	public synchronized void saveImagePre(String url) {
		SharedPreferences sp = context.getSharedPreferences("img_pre", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("url", url);
		editor.commit();
	}

	/** 保存接收消息通知设置 */
	public void saveShowMsgNotification(boolean showNotify) {
		SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("showMsgNotification", showNotify);
		editor.commit();
	}

	/**
	 * 保存系统配置文件
	 * 
	 * @param systemModel
	 */
	public synchronized void saveSystemConfig(SystemModel systemModel) {
		SharedPreferences sp = context.getSharedPreferences("system_cfg", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("item_0", systemModel.canComment);
		editor.putBoolean("item_1", systemModel.canAsk);
		editor.putBoolean("item_2", systemModel.canBuy);
		editor.putInt("item_3", systemModel.buyType);
		editor.putFloat("item_4", systemModel.trafficPay);
		// 以逗号连接，读取时按逗号拆分
		editor.putString("item_5", systemModel.storeItems == null ? "" : TextUtils.join(",", systemModel.storeItems));
		// A null array is stored as "", which getSystemConfig reads back as one empty item. An
		// item that contains a comma would come back as two items.
		editor.putString("item_6", systemModel.searchItems == null ? "" : TextUtils.join(",", systemModel.searchItems));
		editor.putString("item_7", systemModel.img_pre);
		editor.commit();
	}

	/** 是否显示接收消息通知（默认通知开启） */
	public boolean showMsgNotification() {
		SharedPreferences sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sp.getBoolean("showMsgNotification", true);
	}

	/**
	 * 手机默认地址
	 * 
	 * @param am
	 * @return
	 */
	public boolean storeDefaultAddress(AddressModel am) {
		SharedPreferences sp = context.getSharedPreferences("address_" + am.user_id, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt("id", am.id);
		editor.putInt("is_default", am.is_default);
		editor.putInt("user_id", am.user_id);
		editor.putString("address", am.address);
		editor.putString("area", am.area);
		editor.putString("linker", am.linker);
		editor.putString("phone", am.phone);
		editor.putString("postcode", am.postcode);
		// Unlike the other writers, this one returns commit's result, which is false if the write
		// failed.
		return editor.commit();
	}

	/**
	 * The three keys are written in one commit, and removeSessionID clears the same three.
	 */
	public synchronized void storeSessionID(String sessionID, String nickname, long userID) {
		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("session", sessionID);
		editor.putString("nickname", nickname);
		editor.putLong("user_id", userID);
		editor.commit();
	}
}

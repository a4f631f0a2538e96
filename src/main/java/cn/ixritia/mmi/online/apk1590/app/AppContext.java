/*
 * Holds process-wide app state in a lazily created singleton. Its constructor reads two asset
 * files into static config fields, and the process exits if that fails. getInstance(Application)
 * must run before the no-argument getInstance, which otherwise returns null. setLogin links login
 * state to message polling: on login it starts TimerManager's repeating alarm and a
 * DynamicReceiver, and on logout it stops both. The tab fields are assigned from outside and
 * routed by index 0 to 4 in getTab and startActivity.
 */
package cn.ixritia.mmi.online.apk1590.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import cn.ixritia.mmi.online.apk1590.app.receiver.DynamicReceiver;
import cn.ixritia.mmi.online.apk1590.base.BaseActivityGroup;
import cn.ixritia.mmi.online.apk1590.model.SystemModel;
import cn.ixritia.mmi.online.apk1590.ui.main.MainActivity;
import cn.ixritia.mmi.online.apk1590.ui.main.TabFirst;
import cn.ixritia.mmi.online.apk1590.ui.main.TabForth;
import cn.ixritia.mmi.online.apk1590.ui.main.TabMore;
import cn.ixritia.mmi.online.apk1590.ui.main.TabSecond;
import cn.ixritia.mmi.online.apk1590.ui.main.TabThrid;
import cn.ixritia.mmi.online.framework.net.UrlHold;

import com.weldazo.cssdk.main.CSAPIFactory;
import com.weldazo.cssdk.main.ICSAPI;
import com.weldazo.cssdk.main.exception.CSInitialException;
import com.weldazo.cssdk.main.exception.CSUnValidateOperationException;
import com.weldazo.sdk.core.chat.login.AppConfig;

import java.io.DataInputStream;
import java.io.IOException;

public class AppContext {

	private AppContext(Application app) {
		this.app = app;
		try {
			initCfg();
		} catch (Exception e) {
			// 配置文件读取失败时直接退出
			System.exit(-1);
		}
	}
	
	private SystemModel systemConfig;
	public static final String ERROR_REPORT_EMAIL = "crash.report@mail.example";//向测试人员发送错崩溃信息的邮箱
	public static final String ERROR_REPORT_EMAIL_2 = "crash.report2@mail.example";//向测试人员发送错崩溃信息的邮箱
	public MainActivity mainActivity;
	public TabFirst tabFirst;
	public TabSecond tabSecond;
	public TabThrid tabThrid;
	public TabForth tabForth;
	public TabMore tabMore;
	private boolean isLogin;
	private boolean isSdkInit;
	private String sdkId;
	private boolean isSDKInit;
	private DynamicReceiver receiver;
	public Application app;
	public static String MSG_ACTION;
	public DisplayMetrics metrics;
	public boolean isAlwaysDisplayGuide = false;//是否一直显示引导页
	public int guideCount = 0;//引导页的数量
	private static AppContext appContext;
	public static AppContext getInstance(Application application) {
		if (appContext == null) {
			appContext = new AppContext(application);
		}
		return appContext;
	}
	public static AppContext getInstance() {
		return appContext;
	}
	
	//版本号
	public int appVersion;
	/**
	 * 读取配置文件
	 */
	private void initCfg() throws IOException, PackageManager.NameNotFoundException {
		// app.cfg holds '#'-separated fields: CID, buildType, style, guide count, guide flag and
		// root URL. For "c1#1#2#3#0#root", CID is "c1", guideCount is 3, and the flag 0 makes
		// isAlwaysDisplayGuide true. A missing field or a non-number throws, and the constructor
		// then exits.
		DataInputStream in = new DataInputStream(app.getAssets().open("app.cfg"));
		byte[] buff = new byte[in.available()];
		in.read(buff);
		in.close();
		String[] fields = new String(buff).split("#");
		Contact.CID = fields[0].trim();
	    Contact.buildType = Integer.parseInt(fields[1].trim());
		Contact.style = Integer.parseInt(fields[2].trim());
		this.guideCount = Integer.parseInt(fields[3].trim()); //在引导页的数量
		if(Integer.parseInt(fields[4].trim()) == 0) {
			this.isAlwaysDisplayGuide = true; //是否在每次开启都显示引导页
		}else {
			this.isAlwaysDisplayGuide = false; //是否在每次开启都显示引导页
		}
		// Unlike the other fields, this one is not trimmed, so any surrounding whitespace or
		// newline stays in the root URL.
		UrlHold.ROOT_URL=fields[5];
		//得到版本号
		appVersion = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		
		DataInputStream sdkIn = new DataInputStream(app.getAssets().open("sdk.cfg"));
		byte[] sdkBuff = new byte[sdkIn.available()];
		sdkIn.read(sdkBuff);
		sdkIn.close();
		// The trimmed sdk.cfg content becomes the SDK id, copied into both Contact and the SDK's
		// AppConfig.
		this.sdkId = new String(sdkBuff).trim();
		Contact.sdkID = this.sdkId;
		AppConfig.appKey = this.sdkId;
		// The action embeds CID, so it can only be built after app.cfg is parsed; until initCfg
		// runs, this static field is null.
		MSG_ACTION = "com.android.intent.onlin.apk1590.getMessgae.for.id_" + Contact.CID;
	}
	/**
	 * 系统配置信息
	 * 
	 * @return
	 */
	public SystemModel getSystemConfig() {
		// Loaded once and then cached, so a later saveSystemConfig is not seen through this
		// getter.
		if (systemConfig == null) {
			systemConfig = PropertyManager.getInstance(app).getSystemConfig();
		}
		if (systemConfig == null) {
			new RuntimeException("systemConfig is null at AppContext.java 161 line");
		}
		return systemConfig;
	}
	/**
	 * 获取tab的group对象
	 * @param index
	 * @return
	 */
	public BaseActivityGroup getTab(int index) {
		// Indexes 0 to 3 map to the first four tabs; any other value, including a negative one,
		// returns tabMore.
		return index == 0 ? tabFirst : (
				index == 1 ? tabSecond : (
						index == 2 ? tabThrid : (
								index == 3 ? tabForth : tabMore)));
	}
	/**
	 * 判断是否登录
	 * @return
	 */
	public boolean isLogin() {
		return isLogin;
	}
	/**
	 * 判断SDK是否有效
	 * 
	 * @return
	 */
	public boolean isSDKInit() {
		return isSDKInit;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
		
		// 登录时建立一个定时器，进行获取消息的广播
		if (isLogin) {
			if (tabMore != null)
				tabMore.hideLoginOption();
			
			TimerManager.getInstance(app).getMsgTask();
			if(receiver == null) receiver = new DynamicReceiver();
			receiver.register(app);
			Intent intent = new Intent(MSG_ACTION);
			app.sendBroadcast(intent);
		} else {
			// Logout unregisters the receiver and drops it, so the next login creates a new one;
			// it then cancels the alarm.
			if(receiver != null) {
				receiver.unRegisterReceiver(app);
				receiver = null;
			}
			// 退出时取消定时器
			TimerManager.getInstance(app).cancelTimer();
		}
	}

	public void setSDKInit(boolean isSDKInit) {
		this.isSDKInit = isSDKInit;
	}

	/**
	 * The chosen tab field must already be assigned. Indexes outside 0 to 4 do nothing, and the
	 * index is passed on to the tab.
	 */
	public void startActivity(Class<?> cls, int index) {
		switch (index) {
		case 0:
			tabFirst.startActivityInLayout(cls, index);
			break;
		case 1:
			tabSecond.startActivityInLayout(cls, index);
			break;
		case 2:
			tabThrid.startActivityInLayout(cls, index);
			break;
		case 3:
			tabForth.startActivityInLayout(cls, index);
			break;
		case 4:
			tabMore.startActivityInLayout(cls, index);
			break;
		}
	}
	
	public void startCs() {
		ICSAPI api = CSAPIFactory.getCSAPI();
		String result = null;
		try {
			// The string returned by init is handed to startCS. If init throws, startCS is skipped
			// and the exception is only printed.
			result = api.init(app, null);
			api.startCS(app, result);
		} catch (CSInitialException e) {
			e.printStackTrace();
		} catch (CSUnValidateOperationException e) {
			e.printStackTrace();
		}
		
	}
}

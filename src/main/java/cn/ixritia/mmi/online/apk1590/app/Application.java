/*
 * Creates the shared AppContext from this application at process start, stores the display metrics
 * on it, then sets up PropertyManager.
 */
package cn.ixritia.mmi.online.apk1590.app;

/**
 * 应用入口：读取配置(app.cfg, sdk.cfg)，初始化全局对象
 */
public class Application extends android.app.Application {

	@Override
	public void onCreate() {
		super.onCreate();
		AppContext appContext = AppContext.getInstance(this);
		appContext.metrics = getResources().getDisplayMetrics();
		PropertyManager.getInstance(this);
	}
}

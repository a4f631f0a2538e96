/*
 * Holds the server base address and the relative paths of several endpoints as mutable static
 * strings.
 */
package cn.ixritia.mmi.online.framework.net;

/**
 * 服务器地址。ROOT_URL由AppContext从app.cfg写入，这发生在本类加载之后，
 * 所以其余地址都是相对ROOT_URL的路径(以/开头)：GOODS_ATTR由调用者拼接ROOT_URL，
 * 其余的由HttpProxy在请求时拼接。
 */
public class UrlHold {

	/**
	 * Stays null until it is assigned; the relative paths below can be requested only once it
	 * holds the scheme and host.
	 */
	public static String ROOT_URL;

	/** 底部tab配置 */
	public static String TAB_INIT_URL = "/module/tab.view";

	/** 检查更新 */
	public static String UPDATE_URL = "/site/update.view";

	/** 立即购买下单 */
	public static String SUBMIT_ORDER = "/user/order/create.view";

	/** 购物车多件商品下单 */
	public static String SUBMIT_MORE_ORDER = "/user/order/create_more.view";

	/** 商品详情，后接商品id */
	public static String GOODS_ATTR = "/product/detail.view?id=";
}

package cn.ixritia.mmi.online.apk1590.module.zxing;

/**
 * Enumerates the possible sources of an Intent to launch the barcode scanner.
 * 
 */
enum IntentSource {
	NATIVE_APP_INTENT,

	/**
	 * Two constants share this line; declaration order fixes each ordinal.
	 */
	PRODUCT_SEARCH_LINK, ZXING_LINK,

	NONE
}

package cn.ixritia.mmi.online.apk1590.module.zxing.wifi;

/**
 * Network we can connect to using the ZXing barcode format for joining a Wi-Fi network (WIFI:...).
 */
enum NetworkType {
  WEP,
  WPA,
  NO_PASSWORD;

  /**
   * Null maps to NO_PASSWORD, as "nopass" does; matching is case-sensitive, and any other value
   * throws IllegalArgumentException.
   */
  static NetworkType forIntentValue(String networkTypeString) {
    if (networkTypeString == null) {
      return NO_PASSWORD;
    } else if ("WPA".equals(networkTypeString)) {
      return WPA;
    } else if ("WEP".equals(networkTypeString)) {
      return WEP;
    } else if ("nopass".equals(networkTypeString)) {
      return NO_PASSWORD;
    } else {
      throw new IllegalArgumentException(networkTypeString);
    }
  }

}

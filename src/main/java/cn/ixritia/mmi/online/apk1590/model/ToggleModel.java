/*
 * Plain pair of a key string and a display name.
 */
package cn.ixritia.mmi.online.apk1590.model;

public class ToggleModel {
	public String key;
	public String name;
}

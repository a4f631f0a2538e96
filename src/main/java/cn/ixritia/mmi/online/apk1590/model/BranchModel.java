/*
 * Plain data holder for a branch shop with id, name and location fields.
 */
package cn.ixritia.mmi.online.apk1590.model;

/**
 * 连锁店实体
 */
public class BranchModel {

	public int id;
	public String name;
	public String provice;
	public String city;
	public String address;
}

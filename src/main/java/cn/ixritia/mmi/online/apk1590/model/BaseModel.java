package cn.ixritia.mmi.online.apk1590.model;

/**
 * 数据实体基类
 */
public abstract class BaseModel {
}

/*
 * Holds one search hit, parsed from JSON by one of two factory methods and turned into a
 * GoodsModel for display. jsonToModel and toGoodsModel handle ordinary goods, while
 * jsonToModelCoupon and toGoodsModelCoupon handle coupons, which carry fewer keys and use
 * detail_img instead of detail_img1. Each converter reads only the fields its matching parser
 * fills.
 */
package cn.ixritia.mmi.online.apk1590.model;

import cn.ixritia.mmi.online.apk1590.module.model.GoodsModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索返回的实体类
 */
public class SearchResultModel {
    public long id;
    public String name;
    public String description;
    public String detail_img;
    public String detail_img1;
    public int type;//商品类型 1显示抢购 2显示优惠券 3显示优惠折扣 4 显示订单 5显示商品、电子产品(属于ytype=2的站点)
    public int type_id;//栏目id
    public int price;//优惠价
    public int old_price;//市价
    public int limit;//最大购买限制数
    public String start_time;
    public String end_time;
    public String url;
    public int isOver;//是否过期 1为过期 0为没有过期
    public String atts;//产品属性
    public String detailimgs;

    /**
     * Requires all fifteen listed keys and throws JSONException on any missing one; detail_img is
     * left null on this path.
     */
    public static SearchResultModel jsonToModel(JSONObject json) throws JSONException {
        SearchResultModel model = new SearchResultModel();
        model.id = json.getLong("id");
        model.name = json.getString("name");
        model.description = json.getString("description");
        model.detail_img1 = json.getString("detail_img1");
        model.type = json.getInt("type");
        model.type_id = json.getInt("type_id");
        // Prices are held as ints here and become strings only in toGoodsModel.
        model.price = json.getInt("price");
        model.old_price = json.getInt("old_price");
        model.limit = json.getInt("limit");
        model.start_time = json.getString("start_time");
        model.end_time = json.getString("end_time");
        model.url = json.getString("url");
        model.isOver = json.getInt("isOver");
        model.atts = json.getString("atts");
        model.detailimgs = json.getString("detailimgs");
        return model;
    }

    /**
     * Coupon results need only eight keys and fill detail_img rather than detail_img1; type,
     * prices and limit stay 0.
     */
    public static SearchResultModel jsonToModelCoupon(JSONObject json) throws JSONException {
        SearchResultModel model = new SearchResultModel();
        model.id = json.getLong("id");
        model.name = json.getString("name");
        model.description = json.getString("description");
        model.start_time = json.getString("start_time");
        model.end_time = json.getString("end_time");
        model.detail_img = json.getString("detail_img");
        model.isOver = json.getInt("isOver");
        model.url = json.getString("url");
        return model;
    }

    /**
     * Copies the fields of the goods path; prices turn into their decimal text, e.g. price 1999
     * gives "1999". start_time, isOver, atts and detailimgs are not carried over.
     */
    public GoodsModel toGoodsModel() {
        GoodsModel model = new GoodsModel();
        model.id = this.id;
        model.type = this.type;
        model.name = this.name;
        model.desc = this.description;
        model.oldPrice = String.valueOf(this.old_price);
        model.price = String.valueOf(this.price);
        model.endTime = this.end_time;
        model.detailImg = this.detail_img1;
        model.limit = this.limit;
        model.url = this.url;
        return model;
    }

    /**
     * Copies the fields the coupon parser fills, including start_time and isOver, and uses
     * detail_img for the image.
     */
    public GoodsModel toGoodsModelCoupon() {
        GoodsModel model = new GoodsModel();
        model.id = this.id;
        model.name = this.name;
        model.desc = this.description;
        model.startTime = this.start_time;
        model.endTime = this.end_time;
        model.detailImg = this.detail_img;
        model.isOver = this.isOver;
        model.url = this.url;
        return model;
    }
}

/*
 * Parses one product line of an order from JSON. It can also turn that line into a minimal
 * GoodsModel that refers to the same product.
 */
package cn.ixritia.mmi.online.apk1590.module.model;

import cn.ixritia.mmi.online.framework.net.UrlHold;

import org.json.JSONException;
import org.json.JSONObject;

public class Order_Goods_Model {
	public long order_id;// 订单Id
	public long goods_id;// 商品Id
	public int product_count; // 个数
	public String product_name;// 商品名称
	public double product_price; // 商品价格
	public String product_property;
	public int product_type; // 商品种类
	
	public String img;// 商品图片

	/**
	 * json转model
	 */
	public static Order_Goods_Model jsonToDetial(JSONObject json)
			throws JSONException {
		Order_Goods_Model model = new Order_Goods_Model();

		// goods_id comes from the "product_id" key.
		model.goods_id = json.getLong("product_id");
		model.order_id = json.getLong("order_id");
		model.product_count = json.getInt("product_count");
		model.product_name = json.getString("product_name");
		model.product_price = json.getDouble("product_price");
		model.product_property = json.getString("product_property");
		model.product_type = json.getInt("product_type");
		model.img = json.getString("img");

		return model;
	}

	/**
	 * 转商品列表model
	 */
	public GoodsModel toGoodsModel() {
		// Only id, name, type and url are set; the prices, images and times stay null or zero.
		GoodsModel model = new GoodsModel();
		model.id = goods_id;
		model.name = product_name;
		model.type = product_type;
		// The URL is built the same way as in GoodsModel.jsonToModel, so an order line gives the
		// same attribute URL as the goods list does for that id.
		model.url = UrlHold.GOODS_ATTR + model.id;

		return model;
	}
}

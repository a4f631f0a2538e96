/*
 * Parses a store listing from JSON into a StoreModel, filling the same fields from either a nested
 * product or a nested coupon. It can then convert the result to a GoodsModel for reuse with goods
 * screens. jsonToModel picks the branch by the outer type, and toGoodsModel copies the filled
 * fields across.
 */
package cn.ixritia.mmi.online.apk1590.model;

import cn.ixritia.mmi.online.apk1590.module.model.GoodsModel;
import cn.ixritia.mmi.online.apk1590.module.model.OrderInfoModel;
import cn.ixritia.mmi.online.framework.net.UrlHold;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreModel {
	public long id;
	public long product_id;
	public String name;
	public String startTime;
	public String endTime;
	public String oldPrice;
	public String price;
	public String description;
	public String listImg;
	public String detailImg1;
	public int type;
	public int modelType;
	public String url;
	public int isOver;
	public List<OrderInfoModel> atts;
	
	
	public static StoreModel jsonToModel(JSONObject json)throws JSONException {
		StoreModel model=new StoreModel();
		model.id=json.getLong("id");
		model.type=json.getInt("type");
		// Only type 1 reads the "product" object; every other type value, for example 2, falls
		// through to the coupon branch.
		if(model.type==1){
			//product
			JSONObject data=json.getJSONObject("product");
			model.name=data.getString("name");
			model.product_id=data.getLong("id");
			model.description=data.getString("description");
			model.oldPrice=data.getString("old_price");
			model.price=data.getString("price");
			model.listImg=data.getString("list_img");
			model.startTime=data.getString("start_time");
			model.endTime=data.getString("end_time");
			model.detailImg1=data.getString("detail_img1");
			model.url=UrlHold.GOODS_ATTR+model.product_id;
			// modelType holds the product's own type, separate from the outer type that chose this
			// branch.
			model.modelType=data.getInt("type");
			model.isOver=data.getInt("isOver");
			JSONArray atts=data.getJSONArray("atts");
			// An empty atts array leaves atts null rather than an empty list, so readers must
			// check for null.
			if(atts.length()>0){
				model.atts=new ArrayList<OrderInfoModel>();
				for(int a=0;a<atts.length();a++){
					JSONObject attsData=atts.getJSONObject(a);
					OrderInfoModel om=OrderInfoModel.jsonToModel(attsData);
					model.atts.add(om);
				}
			}
		}else{
			//coupon
			JSONObject data=json.getJSONObject("coupon");
			model.name=data.getString("name");
			model.product_id=data.getLong("id");
			model.description=data.getString("list_img");
			model.listImg=data.getString("detail_img");
			model.startTime=data.getString("start_time");
			model.endTime=data.getString("end_time");
			model.detailImg1=data.getString("detail_img");
			model.isOver=data.getInt("isOver");
			model.url=UrlHold.GOODS_ATTR+model.product_id;
		}
		return model;
	}

	/**
	 * Copies fields only; atts and the outer type are not carried over.
	 */
	public GoodsModel toGoodsModel() {
		GoodsModel model=new GoodsModel();
		model.id=product_id;
		model.name=name;
		model.desc=description;
		model.oldPrice=oldPrice;
		model.price=price;
		model.icon=listImg;
		model.startTime=startTime;
		model.endTime=endTime;
		model.type=modelType;
		model.isOver=isOver;
		model.detailImg=detailImg1;
		model.url=url;
		return model;
	}
}

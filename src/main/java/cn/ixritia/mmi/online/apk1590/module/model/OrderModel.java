/*
 * Parses orders from JSON in two shapes. jsonToListModel reads a flat summary for order lists.
 * jsonToDetial reads the nested "order", "delivery" and "item" sections for one order, which fills
 * the delivery fields and the product list.
 */
package cn.ixritia.mmi.online.apk1590.module.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderModel {
    public long id;
    public String createTime;
    public String orderIndex;
    public int goodsCount;
    public double totalMoney;
    public int buyType;
    public int state;

    public String address;// 地址
    public String consignee;// 收货人姓名
    public int delivery_time;// 时间
    public String email;// 电子邮箱
    public String postcode;// 邮编
    public String mark;// 备注
    public String telphone;// 电话

    public List<Order_Goods_Model> products;

    /**
     * Only the summary fields are set; the delivery fields and products stay at their defaults.
     */
    public static OrderModel jsonToListModel(JSONObject json) throws JSONException {
        OrderModel model = new OrderModel();
        model.id = json.getLong("id");
        model.createTime = json.getString("create_time");
        model.orderIndex = json.getString("order_num");
        model.goodsCount = json.getInt("order_count");
        // The total is read as a double, not as a decimal string.
        model.totalMoney = json.getDouble("order_sumprice");
        model.buyType = json.getInt("payment_status");
        model.state = json.getInt("order_status");

        return model;
    }

    public static OrderModel jsonToDetial(JSONObject json) throws JSONException {
        OrderModel model = new OrderModel();

        // All three sections are fetched first, so if any one is missing, the method throws before
        // any field is filled.
        JSONObject delivery = json.getJSONObject("delivery");
        JSONArray item = json.getJSONArray("item");
        JSONObject order = json.getJSONObject("order");

        model.id = order.getLong("id");
        model.createTime = order.getString("create_time");
        model.orderIndex = order.getString("order_num");
        model.goodsCount = order.getInt("order_count");
        model.totalMoney = order.getDouble("order_sumprice");
        model.buyType = order.getInt("payment_status");
        model.state = order.getInt("order_status");

        model.address = delivery.getString("address");
        model.consignee = delivery.getString("consignee");
        model.delivery_time = delivery.getInt("delivery_time");
        model.email = delivery.getString("email");
        model.postcode = delivery.getString("postcode");
        model.mark = delivery.getString("mark");
        model.telphone = delivery.getString("telphone");

        // products is created only when there is at least one item; for an empty item array, it
        // stays null instead of holding an empty list.
        if (item.length() > 0) {
            model.products = new ArrayList<Order_Goods_Model>();

            for (int i = 0; i < item.length(); i++) {
                model.products.add(Order_Goods_Model.jsonToDetial(item.getJSONObject(i)));
            }
        }

        return model;
    }
}

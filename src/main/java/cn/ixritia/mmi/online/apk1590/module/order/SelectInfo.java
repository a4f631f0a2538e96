/*
 * Shows a picker where the user chooses one value for each attribute in `info.attr`, as a grouped
 * list that is opened at the start and cannot be collapsed. The adapter records each choice in a
 * map that this class shares with it. The confirm button then does one of two things. In mode 0 it
 * starts a task that adds one unit of the item to the shopping car. In any other mode it opens
 * `SubmitOrder` with two strings built from the choices, then closes.
 */
package cn.ixritia.mmi.online.apk1590.module.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.module.adapter.SelecteInfoAdapter;
import cn.ixritia.mmi.online.apk1590.module.model.DetialModel;
import cn.ixritia.mmi.online.apk1590.module.model.GoodsModel;
import cn.ixritia.mmi.online.apk1590.module.model.OrderInfoModel;
import cn.ixritia.mmi.online.apk1590.module.task.GoodsAddToShoppingCarTask;
import cn.ixritia.mmi.online.framework.util.SelectorUtil;

import java.util.HashMap;
import java.util.Map;

public class SelectInfo extends Activity implements View.OnClickListener {
	private ExpandableListView listView;
	private SelecteInfoAdapter adapter;
	private DetialModel info;
	private Map<String, String> selectedInfo;
	private GoodsModel model;
	private Button back_btn, add_btn;
	/**
	 * Mode comes from the "type" extra and defaults to 0. Mode 0 adds to the shopping car; any
	 * other value goes straight to buying.
	 */
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras are read before `initView` because `initView` uses both `info.attr` and
		// `type`.
		model = getIntent().getParcelableExtra("model");
		info = getIntent().getParcelableExtra("info");
		type = getIntent().getIntExtra("type", 0);
		selectedInfo = new HashMap<String, String>();
		setContentView(R.layout.module_select_goods_info_layout);
		initView();
	}

	private void initView() {
		listView = (ExpandableListView) findViewById(R.id.info_list);
		back_btn = (Button) findViewById(R.id.back_btn);
		add_btn = (Button) findViewById(R.id.add_to_shopping_car_btn);
		add_btn.setBackgroundDrawable(SelectorUtil.newSelector(this,
				R.drawable.goods_add_to_shoppingcar_btn_up,
				R.drawable.goods_add_to_shoppingcar_btn_down, -1, -1));

		if (type == 0)
			add_btn.setText(getString(R.string.order_page_btn_text_add_to_shoppingcar));
		else
			add_btn.setText(getString(R.string.order_page_btn_text_buy));

		// The adapter writes the user's picks into selectedInfo, keyed by attribute name; onClick
		// and the string builders read them back from that same map.
		adapter = new SelecteInfoAdapter(this, info.attr, selectedInfo);
		listView.setAdapter(adapter);
		// Every group is expanded so that all attribute choices are visible at once.
		int count = adapter.getGroupCount();
		for (int i = 0; i < count; i++)
			listView.expandGroup(i);
		back_btn.setOnClickListener(this);
		add_btn.setOnClickListener(this);

		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes group header clicks, so no group can be collapsed after
				// the loop above has expanded it.
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		StringBuilder sb = null;
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.add_to_shopping_car_btn:
			sb = new StringBuilder();
			// Each attribute becomes "name:value," with a trailing comma. An attribute with no
			// choice gives "name:null,". For example, color=red and size=M give
			// "color:red,size:M,".
			for (OrderInfoModel o : info.attr)
				sb.append(o.name + ":" + selectedInfo.get(o.name) + ",");
			if (type == 0)
				new GoodsAddToShoppingCarTask(this, 1)
						.execute(String.valueOf(model.id),
								model.name, "1", "-1,-1",
								sb.toString());
			else {
				Intent it = new Intent(this, SubmitOrder.class);
				it.putExtra("model", model);
				it.putExtra("info", getAttrStrForSubmit());
				it.putExtra("attr", getAttrStr());
				startActivity(it);
				// Finishing here means that going back from `SubmitOrder` skips this picker.
				finish();
			}
			break;
		}
	}

	/**
	 * Same pairs as below, but each is followed by two spaces instead of a comma, for example
	 * "color:red  size:M  ".
	 */
	private String getAttrStr() {
		StringBuilder sb = new StringBuilder();
		for (OrderInfoModel o : info.attr)
			sb.append(o.name + ":" + selectedInfo.get(o.name) + "  ");
		return sb.toString();
	}

	private String getAttrStrForSubmit() {
		StringBuilder sb = new StringBuilder();
		for (OrderInfoModel o : info.attr)
			sb.append(o.name + ":" + selectedInfo.get(o.name) + ",");
		return sb.toString();
	}
}

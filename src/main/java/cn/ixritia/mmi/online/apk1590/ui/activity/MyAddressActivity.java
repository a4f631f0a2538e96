/*
 * Lists the user's saved addresses, loaded by MyAddressTask on every onResume, so the list
 * refreshes when the user comes back from the add or edit screen. The intent extra "type" picks
 * what a row tap does: with 0 it opens the editor, and with 1 it returns the chosen address to the
 * caller. A long press asks for confirmation and then runs DeleteAddressTask, which sends the
 * session id and the address id to the server and reloads the list on success. ListAdapter reads
 * the shared data field directly.
 */
package cn.ixritia.mmi.online.apk1590.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.Contact;
import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.base.BaseActivityFull;
import cn.ixritia.mmi.online.apk1590.model.AddressModel;
import cn.ixritia.mmi.online.apk1590.module.task.MyAddressTask;
import cn.ixritia.mmi.online.apk1590.ui.dialog.LoginDialog;
import cn.ixritia.mmi.online.apk1590.ui.dialog.SimpleDialog;
import cn.ixritia.mmi.online.framework.net.UrlHold;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;
import cn.ixritia.mmi.online.framework.util.ResourceUtil;
import cn.ixritia.mmi.online.framework.util.SelectorUtil;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class MyAddressActivity extends BaseActivityFull {
	private Button btnLeft;
	private Button btnAdd;
	private ListView mListView;
	/**
	 * Set only from a load that returned "1", and stays null until then; ListAdapter reads this
	 * field directly, so it is the list the rows show.
	 */
	private List<AddressModel> data;
	/**
	 * Read once in onCreate, defaulting to -1; only 0 and 1 give a row tap any effect.
	 */
	private int type;
	private View noContent;

	private ListAdapter adapter;

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;

			// The add screen gets the mode and the current address count, which is 0 before any
			// successful load.
			case R.id.btn_right:
				Intent intent = new Intent(MyAddressActivity.this,
						AddAddressActivity.class).putExtra("type", type)
						.putExtra(
								"size",
								data == null ? 0
										: data.size());
				startActivity(intent);
				break;
			}
		}
	};

	private void initData() {
		// The list loads off the UI thread; it is shown in onPostExecute, once the task is done.
		new MyAddressTask(this) {
			@Override
			public void onPostExecute(String result) {
				super.onPostExecute(result);
				// A result other than "1" keeps the previous data, so the add button stays hidden
				// and the old list is shown again.
				if ("1".equals(result)) {
					data = getData();
					btnAdd.setVisibility(View.VISIBLE);
				}

				if (data != null && data.size() != 0) {
					noContent.setVisibility(View.INVISIBLE);
					mListView.setVisibility(View.VISIBLE);
					// A fresh adapter and fresh listeners are attached on every load that has
					// rows, so the rows always reflect the data just assigned.
					adapter = new ListAdapter();
					mListView.setAdapter(adapter);
					mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							switch (type) {
							case 0:
								Intent intent = new Intent(MyAddressActivity.this,
										EditAddressActivity.class).putExtra(
										"address_model", adapter.getItem(position))
										.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);

								break;

							case 1:
								// In picker mode the chosen AddressModel goes back under
								// "address_model" with RESULT_OK, and this screen closes.
								Intent intentResult = new Intent().putExtra(
										"address_model", adapter.getItem(position));
								System.out.println(adapter.getItem(position).toString());
								setResult(RESULT_OK, intentResult);
								finish();
								break;
							}
						}
					});

					mListView
							.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

								@Override
								public boolean onItemLongClick(AdapterView<?> parent,
										View view, final int position, long id) {
									final SimpleDialog dialog = new SimpleDialog(
											MyAddressActivity.this);
									dialog.setTitle(
											getResources().getString(
													R.string.dialog_title_delete_address))
											.setPosListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													dialog.cancel();
													// The address id is read from the adapter when the
													// user confirms, using the position captured at the
													// long press.
													DeleteAddressTask deleteAddressTask = new DeleteAddressTask(
															MyAddressActivity.this);

													deleteAddressTask
															.execute(adapter
																	.getItem(position).id);
												}
											});
									dialog.show();
									return true;
								}
							});
				} else {
					noContent.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.INVISIBLE);
				}
			}
		}.execute();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.title_my_address);
		btnLeft = (Button) findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(clickListener);
		btnAdd = (Button) findViewById(R.id.btn_right);
		btnAdd.setOnClickListener(clickListener);
		// Kept hidden until a load returns "1", so adding is not offered before the list has
		// loaded.
		btnAdd.setVisibility(View.INVISIBLE);
		setAddBtn();
		mListView = (ListView) findViewById(R.id.listView1);
		noContent = findViewById(R.id.no_content);
	}

	private void setAddBtn() {
		// Contact.style sets the add button's look: 0 gives a text label and 1 gives a
		// pressed/normal selector built from drawables looked up by name. Any other value except
		// -1 leaves the button as the layout defines it.
		switch (Contact.style) {
		case -1:
			System.exit(-1);
			break;
		case 0:
			btnAdd.setText(R.string.add);
			break;
		case 1:
			int upID = ResourceUtil.getDrableResourceID(this, "add_addr_up_1");
			int downID = ResourceUtil.getDrableResourceID(this,
					"add_addr_down_1");
			btnAdd.setBackgroundDrawable(SelectorUtil.newSelector(
					this, upID, downID, -1, -1));
			break;
		}
	}

	private void showLoginDialog() {
		LoginDialog dialog = new LoginDialog(this, R.style.DialogTheme);
		dialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_my_address);
		// The mode is read before initView and stays fixed for the life of the activity.
		type = getIntent().getIntExtra("type", -1);
		initView();
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onResume() {
		// Each resume starts a new load, which is how additions and edits made on other screens
		// show up here.
		initData();
		super.onResume();
	}

	private class DeleteAddressTask extends AsyncTask<Integer, Void, String> {
		/**
		 * The activity that shows the progress dialog and hosts the toasts for this delete.
		 */
		private BaseActivityFull activity;

		public DeleteAddressTask(BaseActivityFull activity) {
			this.activity = activity;
		}

		@Override
		protected String doInBackground(Integer... params) {
			// The session id and the address id travel as query parameters on the POST URL;
			// params[0] is the single id passed to execute.
			String url = UrlHold.ROOT_URL + "/user/del_address.view?sessionid="
					+ PropertyManager.getInstance().getSessionID() + "&id="
					+ params[0];
			String result = null;
			try {
				// Any I/O failure leaves the result null, which onPostExecute reports as a failed
				// delete.
				result = new HttpProxy().httpPostContent(url).trim();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			dismiss();
			// "-1" means the session is invalid; "0" or null (no reply) means the delete failed.
			// Every other value is treated as a success and reloads the list.
			if ("-1".equals(result)) {
				showLoginDialog();
			} else if (result == null || "0".equals(result)) {
				Toast.makeText(activity, R.string.del_error, Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(activity, R.string.del_success,
						Toast.LENGTH_SHORT).show();
				// On success the whole list is fetched again rather than removing the row locally.
				initData();

			}

		}

		@Override
		protected void onPreExecute() {
			activity.showProgressDialog();
		}

	}

	/**
	 * Only created once data is non-null and non-empty, so getCount and getItem never see a null
	 * list.
	 */
	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public AddressModel getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when there is no view to reuse; a reused view carries its
			// ViewHolder in the tag, which avoids findViewById on every bind.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.item_list_my_address, null);
				holder.linkerView = (TextView) convertView
						.findViewById(R.id.linker);
				holder.areaView = (TextView) convertView.findViewById(R.id.area);
				holder.addressView = (TextView) convertView
						.findViewById(R.id.address);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			AddressModel model = getItem(position);
			holder.linkerView.setText(model.linker);
			holder.areaView.setText(model.area);
			holder.addressView.setText(model.address);

			return convertView;
		}

		private class ViewHolder {
			public TextView linkerView;
			public TextView areaView;
			public TextView addressView;
		}

	}
}

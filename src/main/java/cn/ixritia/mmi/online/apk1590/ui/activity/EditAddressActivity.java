/*
 * Shows a form that creates a new delivery address, or edits or deletes one passed in as the
 * intent's "address_model" parcelable. Each of the four text rows switches between a read-only
 * TextView and a hidden EditText: touching the row reveals and focuses the field, and losing focus
 * copies the trimmed text back, checks it and records the outcome in inputFinish. Save reads the
 * TextViews, not the EditTexts, and runs SaveAddressTask or ModifyAddressTask, which post the
 * fields to the server; DeleteAddressTask sends only the id. Each task shows the shared progress
 * dialog first and dismisses it afterwards, then opens login on "-1", shows a toast on failure,
 * and finishes the activity on success.
 */
package cn.ixritia.mmi.online.apk1590.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.PropertyManager;
import cn.ixritia.mmi.online.apk1590.model.AddressModel;
import cn.ixritia.mmi.online.apk1590.ui.dialog.LoginDialog;
import cn.ixritia.mmi.online.apk1590.ui.dialog.SimpleDialog;
import cn.ixritia.mmi.online.framework.net.UrlHold;
import cn.ixritia.mmi.online.framework.net.httpproxy.HttpProxy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class EditAddressActivity extends Activity {
	/**
	 * Sent to the area picker as the "requestCode" extra and also matched against the result in
	 * onActivityResult.
	 */
	public static final int REQUEST_CODE = 2;
	
	/**
	 * Read from the intent in onCreate before initView; null means a new address is being created,
	 * which decides the title, the visible rows and whether Save runs saveAddress or
	 * modifyAddress.
	 */
	private AddressModel addressModel;
	
	/**
	 * Filled lazily by the delete and discard handlers before they read dialog strings.
	 */
	private Resources resources;
	/**
	 * Holds the most recent either-or dialog so that onPause can dismiss it.
	 */
	private SimpleDialog dialog;
	/**
	 * Shared by all three tasks: showProgressDialog replaces it on each run, and dismiss() closes
	 * whichever one is current.
	 */
	private ProgressDialog progress;
	
	/**
	 * Each task is kept so that a second tap while it runs starts nothing new; a finished
	 * AsyncTask cannot be executed again, so a fresh one is built once the status is FINISHED.
	 */
	private SaveAddressTask saveTask;
	private ModifyAddressTask modifyTask;
	private DeleteAddressTask delTask;
	
	/**
	 * The four rows after the area row forward touches to their hidden fields; the area row opens
	 * the picker.
	 */
	private View areaRow;
	private View addressRow;
	private View nameRow;
	private View telRow;
	private View postcodeRow;
	
	private View setDefaultLayout;
	private CheckBox setDefaultAddress;
	
	private EditText addressField;
	private EditText nameField;
	private EditText telField;
	private EditText postcodeField;
	
	private TextView areaText;
	private TextView addressText;
	private TextView addressLabel;
	private TextView nameText;
	private TextView nameLabel;
	private TextView telText;
	private TextView telLabel;
	private TextView postcodeText;
	private TextView postcodeLabel;
	
	/**
	 * Error markers shown by the focus handler when a rule fails, and by checkNoInput when a field
	 * is empty.
	 */
	private View addressError;
	private View nameError;
	private View telError;
	private View postcodeError;
	
	private Button btnSave;
	private Button delete;
	
	/**
	 * Becomes true after any watched text or the default checkbox changes. While it is false,
	 * modifyAddress sends nothing and back closes the screen without asking. In edit mode the
	 * prefilled text is set in initView before setListener attaches the watcher, so the loaded
	 * values alone do not set it.
	 */
	private boolean isChanged;
	
	// 标志是否输入已完成
	private boolean[] inputFinish = new boolean[4];
	
	/**
	 * One watcher is shared by areaText and the four fields, so a newly picked area also counts as
	 * a change.
	 */
	private TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			isChanged = true;
		}
	};
	
	// 显示EditText使之获得焦点
	private OnTouchListener mOnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Makes the row's EditText visible, focuses it and passes it the same touch event so
			// the field reacts to the first tap; returning false leaves the event unconsumed by
			// the row.
			switch (v.getId()) {
			
			case R.id.layout1:
				addressField.setVisibility(View.VISIBLE);
				addressField.requestFocus();
				addressField.onTouchEvent(event);
				break;
				
			case R.id.layout2:
				nameField.setVisibility(View.VISIBLE);
				nameField.requestFocus();
				nameField.onTouchEvent(event);
				break;
				
			case R.id.layout3:
				telField.setVisibility(View.VISIBLE);
				telField.requestFocus();
				telField.onTouchEvent(event);
				break;
				
			case R.id.layout4:
				postcodeField.setVisibility(View.VISIBLE);
				postcodeField.requestFocus();
				postcodeField.onTouchEvent(event);
				break;
			}
			
			return false;
		}
	};
	
	/**
	 * A single listener serves every clickable view and dispatches on the view id.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.layout0:
				// A new picker opens above this screen, so the form stays as it is; the chosen
				// area comes back in onActivityResult.
				Intent i = new Intent(EditAddressActivity.this, AddAddressActivity.class)
				.putExtra("requestCode", REQUEST_CODE);
				startActivityForResult(i, REQUEST_CODE);
				break;
				
			// The whole row toggles the checkbox, and the toggle reaches onCheckedChanged, which
			// sets isChanged.
			case R.id.set_default_layout:
				setDefaultAddress.toggle();
				break;
				
			// requestFocusFromTouch pulls focus off any field still being edited, so its
			// onFocusChange copies and checks the text before the task reads the TextViews;
			// without it the last typed value could be missed.
			case R.id.btn_save: // 保存
				v.requestFocusFromTouch();
				checkNoInput();
				closeSoftKeyboard();
				if (addressModel == null)
					saveAddress();
				else
					modifyAddress();
				break;
				
			case R.id.btn_del: // 删除
				if (resources == null)
					resources = getResources();
				// The delete button is wired only in edit mode, so addressModel.id is available
				// when the positive button runs the task.
				showEitherOrDialog(resources.getString(R.string.dialog_title_delete_address), null, 
						resources.getString(R.string.order_delete), new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (delTask == null || delTask.getStatus() == Status.FINISHED)
							delTask = new DeleteAddressTask(EditAddressActivity.this);
						if (delTask.getStatus() != Status.RUNNING)
							delTask.execute(addressModel.id);
					}
				});
				break;
				
			// The title-bar back button behaves the same as the system back key.
			case R.id.btn_left: // 点左上角的返回按钮
				discardChangeAndBack();
				break;
			}
		}
	};
	
	private OnFocusChangeListener mOnFocusChangeListener = new OnFocusChangeListener() {
		
		/**判断是否为手机号码*/
		private boolean isCellPhone(String phone) {
			boolean result = false;
			if (phone == null || phone.length() != 11)
				return false;
			String s = phone.substring(0, 2);
			if (s.equals("13") || s.equals("14") || s.equals("15") || s.equals("18"))
				result = true;
			
			return result;
		}
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			TextView view;
			String text;
			
			switch (v.getId()) {
			
			case R.id.editText1: // 地址
				if (hasFocus) {
					EditText editText = ((EditText) v);
					editText.setSelection(editText.getText().toString().length());
					addressText.setVisibility(View.INVISIBLE);
					addressLabel.setVisibility(View.INVISIBLE);
					addressError.setVisibility(View.INVISIBLE);
					inputFinish[0] = false;
				} else {
					view = (TextView) v;
					text = view.getText().toString().trim();
					if (text.length() == 0) // 输入被忽略，不做以下处理
						return;
					addressText.setVisibility(View.VISIBLE);
					addressLabel.setVisibility(View.VISIBLE);
					v.setVisibility(View.INVISIBLE);
					addressText.setText(text);
					// The trimmed length must be between 5 and 60 inclusive: 4 characters shows
					// the error, 5 passes.
					if (text.length() < 5 || text.length() > 60) {
						addressError.setVisibility(View.VISIBLE);
						inputFinish[0] = false;
					} else {
						inputFinish[0] = true;
					}
				}
				break;
				
			case R.id.editText2: // 姓名
				if (hasFocus) {
					EditText editText = ((EditText) v);
					editText.setSelection(editText.getText().toString().length());
					nameText.setVisibility(View.INVISIBLE);
					nameLabel.setVisibility(View.INVISIBLE);
					nameError.setVisibility(View.INVISIBLE);
					inputFinish[1] = false;
				} else {
					view = (TextView) v;
					text = view.getText().toString().trim();
					if (text.length() == 0) // 输入被忽略，不做以下处理
						return;
					nameText.setVisibility(View.VISIBLE);
					nameLabel.setVisibility(View.VISIBLE);
					v.setVisibility(View.INVISIBLE);
					nameText.setText(text);
					// The trimmed length must be between 2 and 15 inclusive, so a one-character
					// name is rejected.
					if (text.length() < 2 || text.length() > 15) {
						nameError.setVisibility(View.VISIBLE);
						inputFinish[1] = false;
					} else {
						inputFinish[1] = true;
					}
				}
				break;
				
			case R.id.editText3: // 电话号码
				if (hasFocus) {
					EditText editText = ((EditText) v);
					editText.setSelection(editText.getText().toString().length());
					telText.setVisibility(View.INVISIBLE);
					telLabel.setVisibility(View.INVISIBLE);
					telError.setVisibility(View.INVISIBLE);
					inputFinish[2] = false;
				} else {
					view = (TextView) v;
					text = view.getText().toString().trim();
					if (text.length() == 0) // 输入被忽略，不做以下处理
						return;
					telText.setVisibility(View.VISIBLE);
					telLabel.setVisibility(View.VISIBLE);
					v.setVisibility(View.INVISIBLE);
					telText.setText(text);
					if (!isCellPhone(text)) {
						telError.setVisibility(View.VISIBLE);
						inputFinish[2] = false;
					} else {
						inputFinish[2] = true;
					}
				}
				break;
				
			case R.id.editText4: // 邮编
				if (hasFocus) {
					EditText editText = ((EditText) v);
					editText.setSelection(editText.getText().toString().length());
					postcodeText.setVisibility(View.INVISIBLE);
					postcodeLabel.setVisibility(View.INVISIBLE);
					postcodeError.setVisibility(View.INVISIBLE);
					inputFinish[3] = false;
				} else {
					view = (TextView) v;
					text = view.getText().toString().trim();
					if (text.length() == 0) // 输入被忽略，不做以下处理
						return;
					postcodeText.setVisibility(View.VISIBLE);
					postcodeLabel.setVisibility(View.VISIBLE);
					v.setVisibility(View.INVISIBLE);
					postcodeText.setText(text);
					// Exactly 6 characters are required: "10000" fails at 5 and "100000" passes.
					// Digits are not checked here.
					if (text.length() != 6) {
						postcodeError.setVisibility(View.VISIBLE);
						inputFinish[3] = false;
					} else {
						inputFinish[3] = true;
					}
				}
				break;
			}
		}
	};
	
	/**检查输入是否已完成，完成则置标识为true*/
	private void checkInputCompleteness(TextView textview, int position) {
		if (textview.getText().toString().trim().length() != 0)
			inputFinish[position] = true;
	}
	
	/**
	 * Compares raw lengths without trimming, so "  " is not flagged here. It only shows error
	 * markers and never changes inputFinish.
	 */
	private void checkNoInput() {
		if (isEmpty(addressField))
			addressError.setVisibility(View.VISIBLE);
		if (isEmpty(nameField))
			nameError.setVisibility(View.VISIBLE);
		if (isEmpty(telField))
			telError.setVisibility(View.VISIBLE);
		if (isEmpty(postcodeField))
			postcodeError.setVisibility(View.VISIBLE);
	}
	
	/**
	 * With no changes the screen finishes at once. Otherwise the confirmation's positive button
	 * finishes it, and null button labels are passed through to the dialog.
	 */
	private void discardChangeAndBack() {
		if (!isChanged) {
			finish();
			return;
		}
		if (resources == null)
			resources = getResources();
		showEitherOrDialog(resources.getString(R.string.dialog_title_discard_changes),
				null, null, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**初始化View*/
	private void initView() {
		// Taking focus on the save button means that no EditText starts focused.
		TextView title = (TextView) findViewById(R.id.title);
		btnSave = (Button) findViewById(R.id.btn_save);
		btnSave.requestFocusFromTouch(); // 获得焦点
		
		addressField = (EditText) findViewById(R.id.editText1);
		nameField = (EditText) findViewById(R.id.editText2);
		telField = (EditText) findViewById(R.id.editText3);
		postcodeField = (EditText) findViewById(R.id.editText4);
		
		areaRow = findViewById(R.id.layout0);
		addressRow = findViewById(R.id.layout1);
		nameRow = findViewById(R.id.layout2);
		telRow = findViewById(R.id.layout3);
		postcodeRow = findViewById(R.id.layout4);
		
		setDefaultLayout = findViewById(R.id.set_default_layout);
		
		addressError = findViewById(R.id.error_address);
		nameError = findViewById(R.id.error_name);
		telError = findViewById(R.id.error_tel);
		postcodeError = findViewById(R.id.error_postcode);
		
		areaText = (TextView) findViewById(R.id.textView1);
		addressText = (TextView) findViewById(R.id.textView3);
		addressLabel = (TextView) findViewById(R.id.textView4);
		nameText = (TextView) findViewById(R.id.textView5);
		nameLabel = (TextView) findViewById(R.id.textView6);
		telText = (TextView) findViewById(R.id.textView7);
		telLabel = (TextView) findViewById(R.id.textView8);
		postcodeText = (TextView) findViewById(R.id.textView9);
		postcodeLabel = (TextView) findViewById(R.id.textView10);
		
		// New address: the default row is hidden and the area comes from the "area" extra. Edit:
		// the model fills both the TextViews and the EditTexts, the display views are shown and
		// the fields hidden.
		if (addressModel == null) {
			title.setText(R.string.title_add_address_simple);
			setDefaultLayout.setVisibility(View.GONE);
			areaText.setText(getIntent().getStringExtra("area"));
		} else {
			title.setText(R.string.title_manage_address);
			// The delete button and checkbox are looked up only in edit mode; setDefaultAddress
			// stays null otherwise, which setListener checks.
			delete = (Button) findViewById(R.id.btn_del);
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(mOnClickListener);
			setDefaultAddress = (CheckBox) findViewById(R.id.checkbox_set_default);
			
			areaText.setText(addressModel.area);
			addressText.setText(addressModel.address);
			nameText.setText(addressModel.linker);
			telText.setText(addressModel.phone);
			postcodeText.setText(addressModel.postcode);
			addressField.setText(addressModel.address);
			nameField.setText(addressModel.linker);
			telField.setText(addressModel.phone);
			postcodeField.setText(addressModel.postcode);
			
			checkInputCompleteness(addressText, 0);
			checkInputCompleteness(nameText, 1);
			checkInputCompleteness(telText, 2);
			checkInputCompleteness(postcodeText, 3);
			
			addressText.setVisibility(View.VISIBLE);
			addressLabel.setVisibility(View.VISIBLE);
			nameText.setVisibility(View.VISIBLE);
			nameLabel.setVisibility(View.VISIBLE);
			telText.setVisibility(View.VISIBLE);
			telLabel.setVisibility(View.VISIBLE);
			postcodeText.setVisibility(View.VISIBLE);
			postcodeLabel.setVisibility(View.VISIBLE);
			
			addressField.setVisibility(View.INVISIBLE);
			nameField.setVisibility(View.INVISIBLE);
			telField.setVisibility(View.INVISIBLE);
			postcodeField.setVisibility(View.INVISIBLE);
			
			// An address that is already the default has no row to set it; modifyAddress then
			// sends "1" whatever the checkbox state.
			if (addressModel.is_default == 1)
				setDefaultLayout.setVisibility(View.GONE);
			else {
				setDefaultLayout.setVisibility(View.VISIBLE);
				setDefaultLayout.setOnClickListener(mOnClickListener);
			}
		}
	}
	
	/**
	 * Whitespace counts as content here.
	 */
	private boolean isEmpty(EditText editText) {
		return editText.getText().length() == 0;
	}
	
	/**
	 * Returns without any message if nothing changed or if any of the four slots is false.
	 * Otherwise the values come from the display TextViews. Example: is_default 0 with the box
	 * checked sends "1", unchecked sends "0".
	 */
	private void modifyAddress() {
		if (!isChanged)
			return;
		boolean finished = true;
		for (boolean b : inputFinish)
			if (!b) {
				finished = false;
				break;
			}
		if (!finished)
			return;
		
		if (modifyTask == null || modifyTask.getStatus() == Status.FINISHED) {
			modifyTask = new ModifyAddressTask(this);
		}
		// The argument order (area, address, name, phone, postcode, default flag, id) must match
		// the indices read in doInBackground.
		if (modifyTask.getStatus() != Status.RUNNING)
			modifyTask.execute(areaText.getText(), addressText.getText(), nameText.getText(), 
					telText.getText(), postcodeText.getText(), 
					addressModel.is_default == 1 || setDefaultAddress.isChecked() ? "1" : "0", // 把boolean表示成String
							String.valueOf(addressModel.id));
	}
	
	/**
	 * Unlike modify, this does not check isChanged. The default flag comes from the "size" extra:
	 * 0 or missing sends "1", so a first address becomes the default, while size 3 sends "0".
	 */
	private void saveAddress() {
		boolean finished = true;
		for (boolean b : inputFinish)
			if (!b) {
				finished = false;
				break;
			}
		if (!finished)
			return;
		
		if (saveTask == null || saveTask.getStatus() == Status.FINISHED)
			saveTask = new SaveAddressTask();
		if (saveTask.getStatus() != Status.RUNNING)
			saveTask.execute(areaText.getText(), addressText.getText(), nameText.getText(), 
					telText.getText(), postcodeText.getText(), 
					getIntent().getIntExtra("size", 0) > 0 ? "0" : "1");
	}
	
	/**
	 * Must run after initView, whose view fields it uses, and after the prefill, so that the
	 * watchers do not treat the loaded values as edits.
	 */
	private void setListener() {
		findViewById(R.id.btn_left).setOnClickListener(mOnClickListener);
		btnSave.setOnClickListener(mOnClickListener);
		areaRow.setOnClickListener(mOnClickListener);
		addressRow.setOnTouchListener(mOnTouchListener);
		nameRow.setOnTouchListener(mOnTouchListener);
		telRow.setOnTouchListener(mOnTouchListener);
		postcodeRow.setOnTouchListener(mOnTouchListener);
		
		addressField.setOnFocusChangeListener(mOnFocusChangeListener);
		nameField.setOnFocusChangeListener(mOnFocusChangeListener);
		telField.setOnFocusChangeListener(mOnFocusChangeListener);
		postcodeField.setOnFocusChangeListener(mOnFocusChangeListener);
		
		areaText.addTextChangedListener(watcher);
		addressField.addTextChangedListener(watcher);
		nameField.addTextChangedListener(watcher);
		telField.addTextChangedListener(watcher);
		postcodeField.addTextChangedListener(watcher);
		
		if (setDefaultAddress != null) // 不是新建、而是修改时
			setDefaultAddress.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isChanged = true;
				}
			});
	}
	
	/**
	 * Replaces the stored dialog on each call; the positive listener is attached only when it is
	 * non-null.
	 */
	private void showEitherOrDialog(String title, String negative, String positive, OnClickListener listener) {
		dialog = new SimpleDialog(this);
		dialog.setTitle(title).setNegative(negative).setPositive(positive);
		if (listener != null)
			dialog.setPosListener(listener);
		dialog.show();
	}
	
	/**弹出登录对话框*/
	private void showLoginDialog() {
		new LoginDialog(this, R.style.DialogTheme).show();
	}
	
	/**
	 * Hides the keyboard only when some view has focus, using that view's window token; after a
	 * save click, that view is the button.
	 */
	public void closeSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			View view = getCurrentFocus();
			if (null != view)
				imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Called by every task's onPostExecute to close the current progress dialog.
	 */
	public void dismiss() {
		if (progress != null)
			progress.dismiss();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the area picker updates the area; the shared watcher then marks
		// the form changed.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK)
			areaText.setText(data.getStringExtra("area"));
	}
	
	@Override
	public void onBackPressed() {
		discardChangeAndBack();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initView, which chooses between the create and edit layouts from this
		// value.
		addressModel = getIntent().getParcelableExtra("address_model");
		setContentView(R.layout.layout_edit_address);
		initView();
		setListener();
	}
	
	@Override
	public void onDestroy() {
		addressModel = null;
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// Closes any open either-or dialog when the screen leaves the foreground.
		if (dialog != null)
			dialog.dismiss();
		super.onPause();
	}
	
    /**
     * Each call builds a new dialog and overwrites progress, so dismiss() reaches only the latest
     * one.
     */
    public void showProgressDialog() {
    	progress = new ProgressDialog(EditAddressActivity.this);
		progress.setMessage(getResources().getString(R.string.base_activity_progress_message));
		progress.show(); 
    }
	
	/**
	 * Receives seven CharSequence values, builds a model from them in the background and posts it
	 * with the session id to the modify endpoint, returning the trimmed reply, or null after an
	 * I/O or protocol error.
	 */
	private class ModifyAddressTask extends AsyncTask<CharSequence, Void, String> {
		private AddressModel addressModel;
		private Activity activity;
		
		public ModifyAddressTask(Activity acti) {
			activity = acti;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected String doInBackground(CharSequence... params) {
			addressModel = new AddressModel();
			addressModel.area = params[0].toString();
			addressModel.address = params[1].toString();
			addressModel.linker = params[2].toString();
			addressModel.phone = params[3].toString();
			addressModel.postcode = params[4].toString();
			// The default flag arrives as "0" or "1", and the id as String.valueOf of
			// addressModel.id.
			addressModel.is_default = Integer.parseInt(params[5].toString());
			addressModel.id = Integer.parseInt(params[6].toString());

			String url = UrlHold.ROOT_URL+ "/user/address/modify.view";
			String result = null;
			try {
				HttpClient hc = new DefaultHttpClient();
				HttpPost hp = new HttpPost(url);
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("sessionid", PropertyManager.getInstance().getSessionID()));
				nvps.add(new BasicNameValuePair("address", addressModel.address));
				nvps.add(new BasicNameValuePair("linker", addressModel.linker));
				nvps.add(new BasicNameValuePair("phone", addressModel.phone));
				nvps.add(new BasicNameValuePair("postcode", addressModel.postcode));
				nvps.add(new BasicNameValuePair("is_default", String
						.valueOf(addressModel.is_default)));
				nvps.add(new BasicNameValuePair("area", addressModel.area));
				nvps.add(new BasicNameValuePair("id", String
						.valueOf(addressModel.id)));
				// Fields are sent form-encoded as UTF-8, matching the charset used to read the
				// reply.
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps,
						"UTF-8");

				hp.setEntity(entity);
				HttpResponse hr = hc.execute(hp);
				result = EntityUtils.toString(hr.getEntity(), "UTF-8").trim();
				System.out.println("result :\r" + result);
				
				// A reply of four or more characters, such as an HTML error page, becomes "0"; "1"
				// or "12" are kept as they are.
				if (result.length() > 3) // 较长的返回值视为失败
					result = "0";
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return result;
		}

		/**
		 * Any short reply other than "-1" or "0", for example "1", counts as success, shows a
		 * toast and closes the screen.
		 */
		protected void onPostExecute(String result) {
			dismiss();
			if ("-1".equals(result)) // 未登录
				showLoginDialog();
			else if (result == null || "0".equals(result)) // null: 请求失败
				Toast.makeText(activity, R.string.save_error, Toast.LENGTH_SHORT).show();
			else {
				Toast.makeText(activity, R.string.save_success, Toast.LENGTH_SHORT).show();
				activity.finish();
			}
		}
	}
	
	/**
	 * Takes the address id as its single parameter and sends it, with the session id, in the query
	 * string of the delete endpoint through HttpProxy.
	 */
	private class DeleteAddressTask extends AsyncTask<Integer, Void, String> {
		private Activity activity;
		
		public DeleteAddressTask(Activity acti) {
			activity = acti;
		}
		
		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected String doInBackground(Integer... params) {
			String url = UrlHold.ROOT_URL + "/user/del_address.view?sessionid=" 
					+ PropertyManager.getInstance().getSessionID() + "&id=" + params[0];
	    	String result = null;
	    	
			try {
				// The reply is trimmed before comparing it with "-1" and "0"; no reply (null)
				// counts as a failure and any other reply as success.
				result = new HttpProxy().httpPostContent(url).trim();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return result;
		}
		
		/**
		 * Applies the same reply mapping as the modify task, with the delete messages.
		 */
		protected void onPostExecute(String result) {
			dismiss();
			if ("-1".equals(result)) // 未登录
				showLoginDialog();
			else if (result == null || "0".equals(result)) // null: 请求失败
				Toast.makeText(activity, R.string.del_error, Toast.LENGTH_SHORT).show();
			else {
				Toast.makeText(activity, R.string.del_success, Toast.LENGTH_SHORT).show();
				activity.finish();
			}
		}
    }
	
	/**
	 * Receives six values with no id, builds a model and posts the form to the create endpoint;
	 * the reply is trimmed, or null on an I/O or protocol error.
	 */
	private class SaveAddressTask extends AsyncTask<CharSequence, Void, String> {
        private AddressModel addressModel;
		
		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected String doInBackground(CharSequence... params) {
			addressModel = new AddressModel();
			addressModel.area = params[0].toString();
			addressModel.address = params[1].toString();
			addressModel.linker = params[2].toString();
			addressModel.phone = params[3].toString();
			addressModel.postcode = params[4].toString();
			addressModel.is_default = Integer.parseInt(params[5].toString());
			addressModel.user_id = (int) PropertyManager.getInstance().getUserID();
			
			String url = UrlHold.ROOT_URL + "/user/create_add.view";
			String result = null;
			
			try {
				HttpClient hc = new DefaultHttpClient();
				HttpPost hp = new HttpPost(url);
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("sessionid", 
						PropertyManager.getInstance().getSessionID()));
				nvps.add(new BasicNameValuePair("address", addressModel.address));
				nvps.add(new BasicNameValuePair("linker", addressModel.linker));
				nvps.add(new BasicNameValuePair("phone", addressModel.phone));
				nvps.add(new BasicNameValuePair("postcode", addressModel.postcode));
				// The raw "0" or "1" string is sent instead of the parsed int, which gives the
				// same text.
				nvps.add(new BasicNameValuePair("is_default", params[5].toString()));
				nvps.add(new BasicNameValuePair("area", addressModel.area));
				hp.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
				HttpResponse hr = hc.execute(hp);
				result = EntityUtils.toString(hr.getEntity(), "UTF-8").trim();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return result;
		}

		/**
		 * The progress dialog is closed before the reply is handled, so a login dialog or toast
		 * does not appear under it.
		 */
		protected void onPostExecute(String result) {
			dismiss();
			checkResult(result);
		}

		/**
		 * Example: "-1" opens login, "0" or "error" shows the error toast, and "5" shows success
		 * and finishes the activity.
		 */
		private void checkResult(String result) {
			if (result == null) { // 请求失败
				Toast.makeText(EditAddressActivity.this, R.string.save_error, Toast.LENGTH_SHORT).show();
				return;
			}
			// A plain integer is expected: -1 opens login, 0 or a reply that is no integer (an
			// error page) shows an error, and any other number counts as success and closes the screen.
			switch (result.matches("-?\\d+") ? Integer.parseInt(result) : 0) {
			case -1: // 未登录
				showLoginDialog();
				break;
			case 0:
				Toast.makeText(EditAddressActivity.this, R.string.save_error, Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(EditAddressActivity.this, R.string.save_success, Toast.LENGTH_SHORT).show();
				EditAddressActivity.this.finish();
				break;
			}
		}
	}
}

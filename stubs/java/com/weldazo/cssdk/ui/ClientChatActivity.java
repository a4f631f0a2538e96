/* Chat SDK class missing from the tree, written from its callers (stubs/java): the chat screen (layout
 * main_activity). It shows the chat model's messages through ChatMessageAdapter, opens a session with an agent
 * once logged in, sends the typed text with the smileys of the panel (SmileyAdapter) and the picture the user
 * picks (scaled down, as a small image), records voice while the talk button is held, and shows the agent's head
 * (ImageLoader2, by the agent's id). */
package com.weldazo.cssdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldazo.chat.ChatManager;
import com.weldazo.chat.ChatService;
import com.weldazo.client.core.util.SmileyUtil;
import com.weldazo.core.client.data.model.message.Message2;
import com.weldazo.core.client.util.ImageLoader2;
import com.weldazo.cssdk.ui.chat.ChatMessageAdapter;
import com.weldazo.cssdk.ui.chat.SmileyAdapter;
import com.weldazo.sdk.core.chat.login.LoginListener;
import com.weldazo.sdk.core.chat.login.LoginResult;
import com.weldazo.sdk.core.service.voice.VoicePlayer;
import com.weldazo.sdk.qplus.api.R;
import com.weldazo.service.core.chat.session.SessionManager;
import com.weldazo.service.core.model.CustomerService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

public class ClientChatActivity extends Activity implements LoginListener {

	private ChatService chat;
	private List<Message2> messages;
	private ChatMessageAdapter adapter;
	private ListView list;
	private EditText input;
	private GridView faces;
	private TextView agentName;
	private View talk;
	private ImageView head;
	private String token;
	/** ImageLoader2 tells of a downloaded head (5566). */
	private final Handler headLoaded = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			refreshList();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		chat = ChatManager.getInstance();
		token = getIntent().getStringExtra("Origin_Tag");
		if (token == null)
			token = "";
		list = (ListView) findViewById(R.id.chat_page);
		input = (EditText) findViewById(R.id.layout_chat_msg);
		agentName = (TextView) findViewById(R.id.chatwith_name);
		faces = (GridView) findViewById(R.id.chat_face_list);
		talk = findViewById(R.id.btn_chat_sentVoice);
		head = (ImageView) findViewById(R.id.img_customer_head);

		faces.setAdapter(new SmileyAdapter(this, getResources()));
		faces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String code = getResources().getStringArray(R.array.smiley_res_text_array)[position];
				input.getText().insert(input.getSelectionStart(), SmileyUtil.parse(ClientChatActivity.this,
						getResources(), code));
			}
		});
		findViewById(R.id.concrol_face_png).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				faces.setVisibility(faces.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		findViewById(R.id.layout_chat_sentMsg).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send();
			}
		});
		findViewById(R.id.concrol_picture_png).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
			}
		});
		findViewById(R.id.btn_chat_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.concrol_voice_png).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showTalk(true);
			}
		});
		findViewById(R.id.concrol_writing_png).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showTalk(false);
			}
		});
		talk.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (chat.startRecording())
						talk.setBackgroundResource(R.drawable.btn_speak_down);
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					chat.stopRecording();
					stopRecord();
				}
				return true;
			}
		});

		chat.onChatStart(this);
		messages = chat.loadMessages(true, new int[2], 15);
		adapter = new ChatMessageAdapter(this, messages);
		list.setAdapter(adapter);
		VoicePlayer.getInstance().setCallback(adapter);
		chat.addLoginListener(this);
		chat.ensureSession(this, token);
		refreshToTail();
	}

	private void showTalk(boolean voice) {
		talk.setVisibility(voice ? View.VISIBLE : View.GONE);
		findViewById(R.id.layout_chat_msg_ui).setVisibility(voice ? View.GONE : View.VISIBLE);
		findViewById(R.id.concrol_voice_png).setVisibility(voice ? View.GONE : View.VISIBLE);
		findViewById(R.id.concrol_writing_png).setVisibility(voice ? View.VISIBLE : View.GONE);
	}

	private void send() {
		String text = input.getText().toString();
		if (text.trim().length() == 0)
			return;
		if (!chat.ensureSession(this, token)) {
			Toast.makeText(this, "正在连接客服，请稍候...", Toast.LENGTH_SHORT).show();
			return;
		}
		chat.sendText(text);
		input.setText("");
		faces.setVisibility(View.GONE);
		refreshToTail();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK || data == null || data.getData() == null)
			return;
		Bitmap picture = null;
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			picture = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
		}
		if (picture == null || !chat.ensureSession(this, token)) {
			Toast.makeText(this, picture == null ? "图片不存在" : "正在连接客服，请稍候...", Toast.LENGTH_SHORT).show();
			return;
		}
		// the longer side at most 480 px, so that the picture goes as it is (a small image)
		float scale = Math.min(1f, 480f / Math.max(picture.getWidth(), picture.getHeight()));
		picture = Bitmap.createScaledBitmap(picture, Math.max(1, (int) (picture.getWidth() * scale)),
				Math.max(1, (int) (picture.getHeight() * scale)), true);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
		chat.sendImage(jpeg.toByteArray(), false, null, null);
		refreshToTail();
	}

	public void refreshList() {
		CustomerService agent = SessionManager.getInstance().getAgent();
		agentName.setText(agent == null ? "" : agent.getName());
		Bitmap face = agent == null ? null : ImageLoader2.getInstance().loadBitmap(String.valueOf(agent.getId()), true,
				headLoaded);
		if (face != null)
			head.setImageBitmap(face);
		adapter.notifyDataSetChanged();
	}

	public void refreshToTail() {
		refreshList();
		list.setSelection(adapter.getCount() - 1);
	}

	public void stopRecord() {
		talk.setBackgroundResource(R.drawable.btn_speak_up);
	}

	@Override
	public void onLoggedIn() {
		chat.ensureSession(this, token);
	}

	@Override
	public void onLoginSuccess(LoginResult result) {
	}

	@Override
	public void onLoginFailure(LoginResult result) {
	}

	@Override
	public void onLoggedOut() {
	}

	@Override
	protected void onDestroy() {
		chat.removeLoginListener(this);
		chat.onChatStop(this);
		super.onDestroy();
	}
}

/* Chat SDK class missing from the tree, written from its callers (stubs/java): the chat screen (layout
 * main_activity). It shows the chat model's messages through ChatMessageAdapter, opens a session with an agent
 * once logged in, sends the typed text with the smileys of the panel (SmileyAdapter), and records voice while
 * the talk button is held. */
package com.weldazo.cssdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldazo.chat.ChatManager;
import com.weldazo.chat.ChatService;
import com.weldazo.client.core.util.SmileyUtil;
import com.weldazo.core.client.data.model.message.Message2;
import com.weldazo.cssdk.ui.chat.ChatMessageAdapter;
import com.weldazo.cssdk.ui.chat.SmileyAdapter;
import com.weldazo.sdk.core.chat.login.LoginListener;
import com.weldazo.sdk.core.chat.login.LoginResult;
import com.weldazo.sdk.core.service.voice.VoicePlayer;
import com.weldazo.sdk.qplus.api.R;
import com.weldazo.service.core.chat.session.SessionManager;
import com.weldazo.service.core.model.CustomerService;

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
	private String token;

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
					if (chat.isSessionActive())
						talk.setBackgroundResource(R.drawable.btn_speak_down);
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					chat.flushSession();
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

	public void refreshList() {
		CustomerService agent = SessionManager.getInstance().getAgent();
		agentName.setText(agent == null ? "" : agent.getName());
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

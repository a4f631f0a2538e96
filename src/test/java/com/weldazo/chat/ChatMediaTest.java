package com.weldazo.chat;

import static com.weldazo.chat.ChatTextTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldazo.client.core.chat.listener.VoicePlayCallback;
import com.weldazo.core.client.data.model.message.BigImageMessage;
import com.weldazo.core.client.data.model.message.UploadRequest;
import com.weldazo.cssdk.ui.ClientChatActivity;
import com.weldazo.cssdk.ui.ShowPicDialog;
import com.weldazo.sdk.core.service.voice.VoicePlayer;
import com.weldazo.sdk.core.service.voice.VoiceRecorder;
import com.weldazo.sdk.qplus.api.R;
import com.zenlatix.codec.AmrEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import server.chat.ChatServer;

/** Pictures and voice in the customer-service chat (issue 12) against the chat server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {

	private final ChatTextTest chat = new ChatTextTest();
	private ChatServer server;

	@Before
	public void freshProcess() throws Exception {
		chat.freshProcess();
		server = ChatServer.startDefault();
		// the microphone gives a tone in real time, as a device does
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] audio, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(size / 8);
				} catch (InterruptedException e) {
					return 0;
				}
				for (int i = 0; i < size; i++)
					audio[offset + i] = (short) (8000 * Math.sin(i / 4.0));
				return size;
			}
		});
	}

	@After
	public void quiet() {
		ShadowAudioRecord.clearSource();
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.chat_page);
	}

	/** The row the chat shows for a message. */
	private static View row(Activity activity, int position) {
		return list(activity).getAdapter().getView(position, null, list(activity));
	}

	private static byte[] png(int width, int height) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, b);
		return b.toByteArray();
	}

	@Test
	public void aPickedPictureReachesTheAgentAndTheAgentsPictureOpensFullSize() throws Exception {
		ClientChatActivity activity = chat.openChat().get();
		// the agent's head comes from the file side
		ImageView head = (ImageView) activity.findViewById(R.id.img_customer_head);
		waitFor("the agent's head", () -> head.getDrawable() != null);

		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		Files.write(picked.toPath(), png(960, 640));
		activity.findViewById(R.id.concrol_picture_png).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		waitFor("the picture at the agent's", () -> server.agentMessages().size() == 1);
		assertEquals(ChatServer.SMALL_IMAGE, server.agentMessages().get(0).type);
		byte[] sent = server.agentMessages().get(0).content;
		Bitmap scaled = BitmapFactory.decodeByteArray(sent, 0, sent.length);
		assertEquals(480, scaled.getWidth());
		assertEquals(320, scaled.getHeight());
		row(activity, 0).findViewById(R.id.right_layout).findViewById(R.id.item_session_my_pic).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShowPicDialog);
		ShadowDialog.getLatestDialog().dismiss();

		byte[] full = png(1200, 900);
		server.agentSendFile(ChatServer.BIG_IMAGE, full, png(120, 90));
		waitFor("the agent's picture", () -> list(activity).getCount() == 2);
		ImageView thumb = (ImageView) row(activity, 1).findViewById(R.id.left_layout)
				.findViewById(R.id.item_session_my_pic);
		thumb.performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		BigImageMessage big = (BigImageMessage) list(activity).getAdapter().getItem(1);
		waitFor("the full picture", () -> big.getFile() != null);
		assertArrayEquals(full, Files.readAllBytes(big.getFile().toPath()));
	}

	private static void touch(View v, int action) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	@Test
	public void aHeldTalkButtonSendsTheVoiceWithItsLengthAndATooShortOneIsRefused() throws Exception {
		ClientChatActivity activity = chat.openChat().get();
		activity.findViewById(R.id.concrol_voice_png).performClick();
		View talk = activity.findViewById(R.id.btn_chat_sentVoice);
		touch(talk, MotionEvent.ACTION_DOWN);
		touch(talk, MotionEvent.ACTION_UP);
		waitFor("the short voice dropped", VoiceRecorder::isAvailable);

		touch(talk, MotionEvent.ACTION_DOWN);
		Thread.sleep(1500);
		touch(talk, MotionEvent.ACTION_UP);
		waitFor("the voice at the agent's", () -> server.agentMessages().size() == 1);
		ChatServer.AgentMessage voice = server.agentMessages().get(0);
		assertEquals(ChatServer.VOICE_FILE, voice.type);
		assertTrue(voice.duration + " ms", voice.duration >= 1400 && voice.duration <= 2000);
		assertEquals(1, list(activity).getCount());
		UploadRequest sent = (UploadRequest) list(activity).getAdapter().getItem(0);
		// the recording's frames, without the "#!AMR" trailer that ends the file
		byte[] recorded = Files.readAllBytes(sent.getFile().toPath());
		assertArrayEquals(Arrays.copyOf(recorded, recorded.length - 5), voice.voice);
	}

	@Test
	public void aVoiceFromTheAgentIsDownloadedAndPlays() throws Exception {
		ClientChatActivity activity = chat.openChat().get();
		AmrEncoder encoder = new AmrEncoder();
		encoder.init();
		byte[] amr = new byte[100 * 32];
		encoder.encode(new short[16000], 0, amr, 16000, 0, 1);
		server.agentSendFile(ChatServer.VOICE_FILE, amr, null);
		waitFor("the voice", () -> list(activity).getCount() == 1);
		waitFor("the download", () -> "2''".equals(((TextView) row(activity, 0).findViewById(R.id.left_layout)
				.findViewById(R.id.item_other_voice_time)).getText().toString()));

		VoicePlayCallback shown = (VoicePlayCallback) list(activity).getAdapter();
		List<Float> played = new CopyOnWriteArrayList<Float>();
		VoicePlayer.getInstance().setCallback(new VoicePlayCallback() {
			public void onPlayPrepared() {
				shown.onPlayPrepared();
			}

			public void onPlayProgress(float seconds) {
				played.add(seconds);
				shown.onPlayProgress(seconds);
			}

			public void onPlayCompleted() {
				played.add(-1f);
				shown.onPlayCompleted();
			}

			public void onPlayStopped() {
				shown.onPlayStopped();
			}
		});
		row(activity, 0).findViewById(R.id.left_layout).findViewById(R.id.item_session_other_voice_bg).performClick();
		waitFor("the voice played", () -> played.contains(-1f));
		assertEquals(List.of(1f, 2f, -1f), played);
	}
}

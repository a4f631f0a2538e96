/*
 * Tests pictures and voice in the customer-service chat against a local ChatServer. The AMR
 * reader, decoder and voice uploader are also tested on their own. Each test starts with
 * ChatTextTest's freshProcess, and calls its openChat where a chat screen is needed. The server
 * records what reaches the agent and can send files as the agent. During each test a paced sine
 * tone feeds the shadowed AudioRecord, and the tone is cleared afterwards.
 */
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
import com.weldazo.sdk.core.chat.login.AppConfig;
import com.weldazo.sdk.core.service.voice.VoicePlayer;
import com.weldazo.sdk.core.service.voice.VoiceRecorder;
import com.weldazo.sdk.qplus.api.R;
import com.weldazo.voice.upload.VoiceUploader;
import com.zenlatix.codec.AmrDecoder;
import com.zenlatix.codec.AmrEncoder;
import com.zenlatix.codec.AmrFileReader;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import server.chat.ChatServer;

/** Pictures and voice in the customer-service chat against the chat server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {

	/**
	 * A ChatTextTest instance is reused for its process setup and chat-opening steps.
	 */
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
					// Sleeping size / 8 ms paces the source at 8000 samples per second; for
					// example, a read of 1600 samples takes 200 ms.
					Thread.sleep(size / 8);
				} catch (InterruptedException e) {
					// An interrupt returns no samples at once, so the sleep does not hold up a
					// stopping recorder.
					return 0;
				}
				// A sine of amplitude 8000 with a period of 8π, about 25 samples, restarting at
				// each read.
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
		// Builds the row from the adapter with no recycled view, so rows exist without a layout
		// pass.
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
		// The tap asks for a picture with ACTION_GET_CONTENT; the test answers with a file Uri, as
		// a picker would.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		waitFor("the picture at the agent's", () -> server.agentMessages().size() == 1);
		assertEquals(ChatServer.SMALL_IMAGE, server.agentMessages().get(0).type);
		byte[] sent = server.agentMessages().get(0).content;
		Bitmap scaled = BitmapFactory.decodeByteArray(sent, 0, sent.length);
		// The 960 × 640 picture reaches the agent halved, at 480 × 320.
		assertEquals(480, scaled.getWidth());
		assertEquals(320, scaled.getHeight());
		// The client's own picture is in the row's right layout, and tapping it opens a
		// ShowPicDialog.
		row(activity, 0).findViewById(R.id.right_layout).findViewById(R.id.item_session_my_pic).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShowPicDialog);
		ShadowDialog.getLatestDialog().dismiss();

		byte[] full = png(1200, 900);
		// The agent sends a 1200 × 900 picture with a 120 × 90 thumbnail, which appears in the
		// left layout of the second row.
		server.agentSendFile(ChatServer.BIG_IMAGE, full, png(120, 90));
		waitFor("the agent's picture", () -> list(activity).getCount() == 2);
		ImageView thumb = (ImageView) row(activity, 1).findViewById(R.id.left_layout)
				.findViewById(R.id.item_session_my_pic);
		thumb.performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		BigImageMessage big = (BigImageMessage) list(activity).getAdapter().getItem(1);
		// The full picture is fetched after the thumbnail is tapped, and its file must match the
		// sent bytes exactly.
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
		// Pressing and releasing at once records too little to send. The recording is dropped, the
		// recorder becomes available again, and the button returns to its released background.
		touch(talk, MotionEvent.ACTION_DOWN);
		touch(talk, MotionEvent.ACTION_UP);
		waitFor("the short voice dropped", VoiceRecorder::isAvailable);
		assertEquals(R.drawable.btn_speak_up, shadowOf(talk.getBackground()).getCreatedFromResId());

		// longer than the uploader's first part (4096 bytes): the rest goes from where the server says it stands
		touch(talk, MotionEvent.ACTION_DOWN);
		// A 3 s hold; the check below allows 2600 to 4000 ms, since recording starts and stops
		// around the touches.
		Thread.sleep(3000);
		touch(talk, MotionEvent.ACTION_UP);
		waitFor("the voice at the agent's", () -> server.agentMessages().size() == 1);
		ChatServer.AgentMessage voice = server.agentMessages().get(0);
		assertEquals(ChatServer.VOICE_FILE, voice.type);
		assertTrue(voice.duration + " ms", voice.duration >= 2600 && voice.duration <= 4000);
		// Only the long recording has a row; the dropped one added none.
		assertEquals(1, list(activity).getCount());
		UploadRequest sent = (UploadRequest) list(activity).getAdapter().getItem(0);
		// the recording's frames, without the "#!AMR" trailer that ends the file
		byte[] recorded = Files.readAllBytes(sent.getFile().toPath());
		assertArrayEquals(Arrays.copyOf(recorded, recorded.length - 5), voice.voice);
	}

	/** A frame of AMR-NB's frame type: its ToC byte and the type's size of payload. */
	private static byte[] frame(int type, int size) {
		byte[] f = new byte[size + 1];
		// The ToC byte holds the frame type in bits 3 to 6 and sets bit 2 (value 4). For type 7 it
		// is 7 << 3 | 4 = 0x3C. The payload stays zero.
		f[0] = (byte) (type << 3 | 4);
		return f;
	}

	@Test
	public void theReaderHandsOnWholeFramesOfEachSizeAsTheFileGrowsUpToItsTrailer() throws Exception {
		ByteArrayOutputStream voice = new ByteArrayOutputStream();
		// 4.75 kbit/s, 12.2 kbit/s, a silence descriptor, no data
		for (byte[] f : new byte[][] { frame(0, 12), frame(7, 31), frame(8, 5), frame(15, 0) })
			voice.write(f);
		voice.write("#!AMR".getBytes());
		// The frames are 13, 32, 6 and 1 bytes long, 52 in all, and the 5-byte trailer brings the
		// total to 57.
		byte[] bytes = voice.toByteArray();
		File file = File.createTempFile("voice", null);
		FileOutputStream out = new FileOutputStream(file);
		// Only 20 bytes are written at first: the first frame (bytes 0 to 12) is whole, and the
		// second (13 to 44) is not.
		out.write(bytes, 0, 20);
		AmrFileReader reader = new AmrFileReader(file, "r", true);
		byte[] buf = new byte[64];
		// Each result pairs the number of frames read with the number of bytes read.
		assertArrayEquals(new int[] { 0, 0 }, reader.readBlock(buf, 0, 64));
		assertArrayEquals(new int[] { 1, 13 }, reader.readBlock(buf, 0, 64));
		// the second frame is not whole yet: the reader waits
		assertArrayEquals(new int[] { 0, 0 }, reader.readBlock(buf, 0, 64));
		out.write(bytes, 20, bytes.length - 20);
		out.close();
		// After the rest is written, one more empty read comes before the three remaining frames
		// arrive: 32 + 6 + 1 = 39 bytes, bytes 13 to 51.
		assertArrayEquals(new int[] { 0, 0 }, reader.readBlock(buf, 0, 64));
		assertArrayEquals(new int[] { 3, 39 }, reader.readBlock(buf, 0, 64));
		assertArrayEquals(Arrays.copyOfRange(bytes, 13, 52), Arrays.copyOf(buf, 39));
		// At the "#!AMR" trailer the reader reports the end as -1, -1.
		assertArrayEquals(new int[] { -1, -1 }, reader.readBlock(buf, 0, 64));
		reader.close();
	}

	@Test
	public void anUploadThatCannotGoOnFails() throws Exception {
		// a file side that takes the first part and then cannot tell how much it holds
		HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Returns a FileID for /UploadFile and a bodiless 500 for every other path, so any step
		// after the first upload fails.
		files.createContext("/", x -> {
			x.getRequestBody().readAllBytes();
			byte[] answer = "{\"FileID\":\"f1\"}".getBytes();
			boolean upload = x.getRequestURI().getPath().equals("/UploadFile");
			x.sendResponseHeaders(upload ? 200 : 500, upload ? answer.length : -1);
			x.getResponseBody().write(upload ? answer : new byte[0]);
			x.close();
		});
		files.start();
		AppConfig.serverUrl = "http://127.0.0.1:" + files.getAddress().getPort() + "/";
		AppConfig.userKey = "key";
		File file = File.createTempFile("voice", null);
		// 200 frames of 32 bytes, each starting with 0x3C, the ToC byte of type 7. Their 6400
		// bytes plus the trailer exceed the uploader's 4096-byte first part.
		byte[] frames = new byte[200 * 32];
		for (int i = 0; i < frames.length; i += 32)
			frames[i] = 0x3C;
		Files.write(file.toPath(), frames);
		Files.write(file.toPath(), "#!AMR".getBytes(), StandardOpenOption.APPEND);
		UploadRequest request = new UploadRequest();
		request.setFile(file);
		BlockingQueue<Boolean> result = new LinkedBlockingQueue<Boolean>();
		VoiceUploader.getInstance().enqueue(request, (ok, r) -> result.add(ok));
		try {
			// poll returns null if the callback has not run within 20 s, and null also fails this
			// assert.
			assertEquals(false, result.poll(20, TimeUnit.SECONDS));
		} finally {
			files.stop(0);
		}
	}

	@Test
	public void aVoiceFromTheAgentIsDownloadedAndPlays() throws Exception {
		ClientChatActivity activity = chat.openChat().get();
		AmrEncoder encoder = new AmrEncoder();
		encoder.init();
		byte[] amr = new byte[100 * 32];
		// 16000 zero samples are encoded; once downloaded, the row shows a length of 2''.
		encoder.encode(new short[16000], 0, amr, 16000, 0, 1);
		server.agentSendFile(ChatServer.VOICE_FILE, amr, null);
		waitFor("the voice", () -> list(activity).getCount() == 1);
		waitFor("the download", () -> "2''".equals(((TextView) row(activity, 0).findViewById(R.id.left_layout)
				.findViewById(R.id.item_other_voice_time)).getText().toString()));

		// The list's adapter serves as the player's callback. The wrapper below records progress
		// and completion and forwards every call, so the row still updates.
		VoicePlayCallback shown = (VoicePlayCallback) list(activity).getAdapter();
		// Copy-on-write, so the test can read the list while callbacks add to it.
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
		// Progress at 1 s and 2 s, then -1 marking completion.
		assertEquals(List.of(1f, 2f, -1f), played);
	}

	@Test
	public void theReaderAndDecoderFillFromTheGivenOffsetAndACutLastFrameEndsTheFile() throws Exception {
		byte[] whole = frame(7, 31);
		// Sets a payload byte so the frame is not all zeros.
		whole[1] = 0x40;
		File file = File.createTempFile("voice", null);
		Files.write(file.toPath(), whole);
		// Appends only the first 10 bytes of a second 32-byte frame, cutting it short.
		Files.write(file.toPath(), Arrays.copyOf(frame(7, 31), 10), StandardOpenOption.APPEND);
		AmrFileReader reader = new AmrFileReader(file, "r", false);
		byte[] buf = new byte[64];
		// The first 8 bytes mark the area before the offset, which reads must leave alone.
		Arrays.fill(buf, 0, 8, (byte) 1);
		// Reads at offset 8 with 56 bytes of room; the whole frame lands in bytes 8 to 39.
		assertArrayEquals(new int[] { 0, 0 }, reader.readBlock(buf, 8, 56));
		assertArrayEquals(new int[] { 1, 32 }, reader.readBlock(buf, 8, 56));
		assertArrayEquals(new byte[] { 1, 1, 1, 1, 1, 1, 1, 1 }, Arrays.copyOf(buf, 8));
		assertArrayEquals(whole, Arrays.copyOfRange(buf, 8, 40));
		// Opened with false, the reader ends the file at the cut frame instead of waiting for
		// more.
		assertArrayEquals(new int[] { -1, -1 }, reader.readBlock(buf, 8, 56));
		reader.close();

		AmrDecoder decoder = new AmrDecoder();
		decoder.init();
		short[] front = new short[160], out = new short[320];
		Arrays.fill(out, 0, 160, (short) 1);
		// Decodes the frame once at offset 0 as a reference. It is decoded again at offset 160 of
		// a larger buffer, which must return 160 samples, leave out[0] at its marker, and match
		// the reference.
		decoder.decode(whole, front, 0, 160);
		assertEquals(160, decoder.decode(whole, out, 160, 160));
		assertEquals(1, out[0]);
		assertArrayEquals(front, Arrays.copyOfRange(out, 160, 320));
	}
}

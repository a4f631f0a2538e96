/* Chat SDK class missing from the tree, written from its callers (stubs/java): records the microphone (8 kHz mono)
 * through AmrEncoder into a voice file of raw frames ending with the "#!AMR" trailer, on a thread of its own.
 * When stopped, a voice under a second is dropped (onVoiceTooShort); else the listener gets it (onVoiceReady,
 * then onVoiceSaved). The settings' mode is the voice's upload type. One recording at a time. */
package com.weldazo.sdk.core.service.voice;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.weldazo.core.client.data.model.message.UploadRequest;
import com.weldazo.core.client.util.Log2;
import com.weldazo.core.client.util.StorageUtil;
import com.weldazo.service.core.util.TimeUtil;
import com.zenlatix.codec.AmrEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

public class VoiceRecorder {

	public interface SendListener {
		void onVoiceReady(UploadRequest voice);

		void onSendProgress(UploadRequest voice, int net, int time);

		void onVoiceSaved(UploadRequest voice);

		void onVoiceTooShort();

		void onRecordError();
	}

	public static class Settings {
		private int mode;

		public void setMode(int mode) {
			this.mode = mode;
		}

		public int getMode() {
			return mode;
		}
	}

	private static volatile boolean busy;

	private final int pitch;
	private final float tempo;
	private final Settings settings = new Settings();
	private SendListener listener;
	private volatile boolean recording;

	public VoiceRecorder(Context context, int pitch, float tempo) {
		this.pitch = pitch;
		this.tempo = tempo;
	}

	public static boolean isAvailable() {
		return !busy;
	}

	public Settings getSettings() {
		return settings;
	}

	public void setListener(SendListener listener) {
		this.listener = listener;
	}

	public void start() {
		busy = true;
		recording = true;
		new Thread("cs-voice-record") {
			public void run() {
				record();
			}
		}.start();
	}

	public void stop() {
		recording = false;
	}

	private void record() {
		File file = new File(StorageUtil.getVoiceDir(), UUID.randomUUID().toString());
		int min = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord rec = null;
		AmrEncoder encoder = new AmrEncoder();
		int frames = 0;
		try {
			rec = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 3200));
			encoder.init();
			encoder.setSoundTouch(pitch, tempo);
			FileOutputStream out = new FileOutputStream(file);
			short[] pcm = new short[1600];
			byte[] amr = new byte[(pcm.length / 160 + 2) * 32];
			short[] left = new short[0];
			rec.startRecording();
			try {
				boolean end = false;
				while (!end) {
					end = !recording;
					int n = end ? 0 : rec.read(pcm, 0, pcm.length);
					if (n < 0)
						throw new IllegalStateException("AudioRecord " + n);
					short[] in = new short[left.length + n];
					System.arraycopy(left, 0, in, 0, left.length);
					System.arraycopy(pcm, 0, in, left.length, n);
					left = encoder.encode(in, 0, amr, in.length, 0, end ? 1 : 0);
					int f = (in.length - left.length + 159) / 160;
					out.write(amr, 0, f * 32);
					frames += f;
				}
				out.write("#!AMR".getBytes());
			} finally {
				out.close();
			}
		} catch (Exception e) {
			Log2.error("VoiceRecorder", e.toString());
			file.delete();
			if (listener != null)
				listener.onRecordError();
			return;
		} finally {
			if (rec != null)
				rec.release();
			encoder.release();
			busy = false;
		}
		long duration = frames * 20L;
		if (duration < 1000) {
			file.delete();
			if (listener != null)
				listener.onVoiceTooShort();
			return;
		}
		UploadRequest voice = new UploadRequest();
		voice.setFile(file);
		voice.setDuration(duration);
		voice.setUploadType(settings.getMode());
		voice.setDate(TimeUtil.currentTime());
		voice.setState(100);
		if (listener != null) {
			listener.onVoiceReady(voice);
			listener.onVoiceSaved(voice);
		}
	}
}

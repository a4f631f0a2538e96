/* Chat SDK class missing from the tree, written from its callers (stubs/java); ChatManager named it
 * com.weldazo.chat.VoicePlayer too. Plays an AMR file through AmrDecoder and an AudioTrack (8 kHz mono),
 * one at a time, telling the VoicePlayCallback. */
package com.weldazo.sdk.core.service.voice;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.weldazo.client.core.chat.listener.VoicePlayCallback;
import com.weldazo.core.client.util.Log2;
import com.weldazo.voice.upload.AmrSource;
import com.zenlatix.codec.AmrDecoder;

import java.io.File;

public class VoicePlayer {

	private static final VoicePlayer instance = new VoicePlayer();

	private VoicePlayCallback callback;
	private volatile Thread player;

	public static VoicePlayer getInstance() {
		return instance;
	}

	public void setCallback(VoicePlayCallback callback) {
		this.callback = callback;
	}

	public boolean isPlaying() {
		return player != null;
	}

	public synchronized void play(final String path, final boolean loop) {
		stop();
		player = new Thread("cs-voice-play") {
			public void run() {
				boolean done = playFile(path, loop, this);
				VoicePlayCallback cb = callback;
				synchronized (VoicePlayer.this) {
					if (player == this)
						player = null;
				}
				if (cb != null) {
					if (done)
						cb.onPlayCompleted();
					else
						cb.onPlayStopped();
				}
			}
		};
		player.start();
	}

	private boolean playFile(String path, boolean loop, Thread self) {
		int min = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 3200), AudioTrack.MODE_STREAM);
		AmrDecoder decoder = new AmrDecoder();
		decoder.init();
		byte[] buf = new byte[32 * 25];
		short[] pcm = new short[160 * 25];
		try {
			track.play();
			if (callback != null)
				callback.onPlayPrepared();
			do {
				AmrSource source = decoder.createReader(new File(path), "r", false);
				long samples = 0;
				int idle = 0;
				try {
					while (player == self) {
						int[] read = source.readBlock(buf, 0, buf.length);
						// the first read only fills the reader; two empty reads in a row: a cut frame at the end
						idle = read[1] == 0 ? idle + 1 : 0;
						if (read[1] == -1 || idle > 1)
							break;
						int n = decoder.decode(buf, pcm, 0, read[0] * 160);
						track.write(pcm, 0, n);
						if ((samples + n) / 8000 > samples / 8000 && callback != null)
							callback.onPlayProgress((samples + n) / 8000f);
						samples += n;
					}
				} finally {
					source.close();
				}
			} while (loop && player == self);
			return player == self;
		} catch (Exception e) {
			Log2.error("VoicePlayer", path + ": " + e);
			return false;
		} finally {
			track.release();
		}
	}

	public synchronized void stop() {
		player = null;
	}

	public void release() {
		stop();
		callback = null;
	}
}

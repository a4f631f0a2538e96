/* Chat SDK class missing from the tree, written from its callers (stubs/java): reads a voice file as it is being
 * written (up to its "#!AMR" trailer) and hands on blocks of whole frames, on a thread of its own. */
package com.weldazo.sdk.core.service.voice;

import com.weldazo.core.client.util.Log2;
import com.zenlatix.codec.AmrFileReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class VoiceStreamer {

	public interface RecordListener {
		void onAudioFrames(byte[] buf, int len, int frames);

		void onVoiceEnd();
	}

	private final AmrFileReader reader;
	private final RecordListener listener;

	public VoiceStreamer(File file, RecordListener listener) throws FileNotFoundException {
		this.reader = new AmrFileReader(file, "r", true);
		this.listener = listener;
	}

	public boolean send() {
		new Thread("cs-voice-stream") {
			public void run() {
				byte[] buf = new byte[32 * 25];
				try {
					while (true) {
						int[] read = reader.readBlock(buf, 0, buf.length);
						if (read[1] == -1)
							break;
						if (read[1] == 0)
							Thread.sleep(20);
						else
							listener.onAudioFrames(buf, read[1], read[0]);
					}
					reader.close();
				} catch (IOException e) {
					Log2.error("VoiceStreamer", e.toString());
				} catch (InterruptedException e) {
					return;
				}
				listener.onVoiceEnd();
			}
		}.start();
		return true;
	}
}

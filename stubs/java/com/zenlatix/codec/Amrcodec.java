/* Stand-in (stubs/java) for the native AMR-NB codec, which no registry serves. It is no AMR coder: it turns
 * 8 kHz PCM into frames of AMR-NB's 12.2 kbit/s size (a ToC byte 0x3C and 31 bytes, 160 samples, 20 ms, no file
 * header), each byte the mean of a stretch of samples, and such frames (of any AMR-NB size) back into PCM.
 * The voice changer (SoundTouch) is not rebuilt: its settings have no effect. */
package com.zenlatix.codec;

import java.util.Arrays;

public class Amrcodec {

	private static final int[] SIZES = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5, 0, 0, 0, 0 };
	private static final int SAMPLES = 160;
	private static final int PAYLOAD = 31;

	public int encodeInit(int sampleRate, int channels) {
		return 0;
	}

	/** Encodes the whole frames of size samples from pcm[offsetIn] into out[offsetOut] (32 bytes a frame) and
	 * returns the samples left over; with isEnd set these are padded with silence into one more frame. */
	public short[] amrEncode(short[] pcm, int offsetIn, byte[] out, int size, int offsetOut, int isEnd) {
		int frames = size / SAMPLES;
		int o = offsetOut;
		for (int f = 0; f < frames; f++, o += PAYLOAD + 1)
			encodeFrame(pcm, offsetIn + f * SAMPLES, out, o);
		int rest = size - frames * SAMPLES;
		short[] left = Arrays.copyOfRange(pcm, offsetIn + frames * SAMPLES, offsetIn + size);
		if (isEnd == 0 || rest == 0)
			return left;
		encodeFrame(Arrays.copyOf(left, SAMPLES), 0, out, o);
		return new short[0];
	}

	private static void encodeFrame(short[] pcm, int at, byte[] out, int o) {
		out[o] = 0x3C;
		for (int j = 0; j < PAYLOAD; j++) {
			int from = j * SAMPLES / PAYLOAD, to = (j + 1) * SAMPLES / PAYLOAD;
			int sum = 0;
			for (int k = from; k < to; k++)
				sum += pcm[at + k];
			out[o + 1 + j] = (byte) ((sum / (to - from)) >> 8);
		}
	}

	public int encodeExit() {
		return 0;
	}

	public int enableSoundTouch(int pitch, float tempo) {
		return 0;
	}

	public int decodeInit() {
		return 0;
	}

	/** Decodes the whole frames of amr into pcm, at most nsamples; returns the samples written. */
	public int amrDecode(byte[] amr, short[] pcm, int nsamples, int flag) {
		int i = 0, o = 0;
		while (i < amr.length && o + SAMPLES <= nsamples) {
			int n = SIZES[(amr[i] >> 3) & 0x0F];
			if (i + 1 + n > amr.length)
				break;
			for (int k = 0; k < SAMPLES; k++)
				pcm[o + k] = n == 0 ? 0 : (short) (amr[i + 1 + k * n / SAMPLES] << 8);
			i += n + 1;
			o += SAMPLES;
		}
		return o;
	}
}

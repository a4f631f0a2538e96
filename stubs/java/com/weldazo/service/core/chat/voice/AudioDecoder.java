/* Chat SDK class missing from the tree, written from its callers (stubs/java): a voice decoder (AmrDecoder). */
package com.weldazo.service.core.chat.voice;

import com.weldazo.voice.upload.AmrSource;

import java.io.File;
import java.io.FileNotFoundException;

public abstract class AudioDecoder {

	public abstract void init();

	/** Decodes the whole frames in data into out; returns the samples written. */
	public abstract int decode(byte[] data, short[] out, int outOffset, int nsamples);

	public abstract AmrSource createReader(File file, String mode, boolean isWait) throws FileNotFoundException;
}

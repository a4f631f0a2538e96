/* Chat SDK class missing from the tree, written from its callers (stubs/java): a voice file, possibly still being
 * written (isWait: its end is the "#!AMR" trailer, not the end of the file). */
package com.weldazo.voice.upload;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public abstract class AmrSource extends RandomAccessFile implements VoiceSource {

	protected boolean isWait;

	public AmrSource(File file, String mode, boolean isWait) throws FileNotFoundException {
		super(file, mode);
		this.isWait = isWait;
	}

	@Override
	public abstract int[] readBlock(byte[] output, int offset, int length) throws IOException;
}

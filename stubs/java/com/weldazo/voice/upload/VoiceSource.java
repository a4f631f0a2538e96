/* Chat SDK class missing from the tree, written from its callers (stubs/java): a voice file read as blocks of
 * whole frames (AmrSource); StreamBody uploads from it. */
package com.weldazo.voice.upload;

import java.io.Closeable;
import java.io.IOException;

public interface VoiceSource extends Closeable {

	/** Returns {frames, bytes}; {0, 0}: nothing yet, the file still grows; {-1, -1}: the end. */
	int[] readBlock(byte[] output, int offset, int length) throws IOException;

	void seek(long position) throws IOException;
}

/* Chat SDK class missing from the tree, written from its callers (stubs/java): a voice encoder (AmrEncoder). */
package com.weldazo.service.core.chat.voice;

public abstract class AudioEncoder {

	public abstract void init();

	/** Encodes whole frames of size samples from in[offsetIn] into out[offsetOut]; returns the samples left over
	 * (none when isEnd is set). */
	public abstract short[] encode(short[] in, int offsetIn, byte[] out, int size, int offsetOut, int isEnd);

	public abstract void release();

	public abstract void setSoundTouch(int pitch, float tempo);
}

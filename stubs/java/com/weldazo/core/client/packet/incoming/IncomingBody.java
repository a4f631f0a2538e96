/* Chat SDK class missing from the tree, written from its callers (stubs/java): a body read from a frame (see PacketBody). */
package com.weldazo.core.client.packet.incoming;

import java.nio.charset.Charset;

public abstract class IncomingBody extends Packet {

	private int cursor;

	/** data holds the frame; the body starts at beginPos. */
	public void parse(byte[] data, int beginPos, int bodyLength) {
		cursor = beginPos;
		parseBody(data, beginPos, bodyLength);
	}

	protected abstract void parseBody(byte[] data, int beginPos, int bodyLength);

	protected int readInt(byte[] data) {
		int v = ((data[cursor] & 0xff) << 24) | ((data[cursor + 1] & 0xff) << 16)
				| ((data[cursor + 2] & 0xff) << 8) | (data[cursor + 3] & 0xff);
		cursor += 4;
		return v;
	}

	protected long readLong(byte[] data) {
		long high = readInt(data) & 0xffffffffL;
		return (high << 32) | (readInt(data) & 0xffffffffL);
	}

	protected byte[] readBytes(byte[] data) {
		int n = readInt(data);
		byte[] b = new byte[n];
		System.arraycopy(data, cursor, b, 0, n);
		cursor += n;
		return b;
	}

	protected String readString(byte[] data) {
		return new String(readBytes(data), Charset.forName("UTF-8"));
	}
}

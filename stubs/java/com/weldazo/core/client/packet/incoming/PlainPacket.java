/* Chat SDK class missing from the tree, written from PacketId and its callers (stubs/java): 3101, a pushed notice. */
package com.weldazo.core.client.packet.incoming;

public class PlainPacket extends IncomingBody {

	private String text;

	@Override
	protected void parseBody(byte[] data, int beginPos, int bodyLength) {
		text = readString(data);
	}

	public String getText() {
		return text;
	}
}

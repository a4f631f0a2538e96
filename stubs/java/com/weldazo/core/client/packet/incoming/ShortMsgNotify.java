/* Chat SDK class missing from the tree, written from PacketId and its callers (stubs/java): 3214. */
package com.weldazo.core.client.packet.incoming;

public class ShortMsgNotify extends IncomingBody {

	private String text;

	@Override
	protected void parseBody(byte[] data, int beginPos, int bodyLength) {
		text = readString(data);
	}

	public String getText() {
		return text;
	}
}

/* Chat SDK class missing from the tree, written from PacketId and its callers (stubs/java): 3212, result 0 = delivered. */
package com.weldazo.core.client.packet.incoming;

public class ChatSendResponse extends IncomingBody {

	private int result;

	@Override
	protected void parseBody(byte[] data, int beginPos, int bodyLength) {
		result = readInt(data);
	}

	public int getResult() {
		return result;
	}
}

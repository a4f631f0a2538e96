/* Chat SDK class missing from the tree, written from PacketId and its callers (stubs/java): 3222, result 0 = voice stored. */
package com.weldazo.core.client.packet.incoming;

public class VoiceEndResponse extends IncomingBody {

	private int result;

	@Override
	protected void parseBody(byte[] data, int beginPos, int bodyLength) {
		result = readInt(data);
	}

	public int getResult() {
		return result;
	}
}

/* Chat SDK class missing from the tree, written from PacketId and its callers (stubs/java): 3219, result 0 or 2 = accepted. */
package com.weldazo.core.client.packet.incoming;

public class VoiceBeginResponse extends IncomingBody {

	private int result;
	private long sessionId;

	@Override
	protected void parseBody(byte[] data, int beginPos, int bodyLength) {
		result = readInt(data);
		sessionId = readLong(data);
	}

	public int getResult() {
		return result;
	}

	public long getSessionId() {
		return sessionId;
	}
}

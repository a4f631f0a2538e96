/* Chat SDK class missing from the tree, written from PacketId and its callers (stubs/java): 3214. */
package com.weldazo.core.client.packet.incoming;

public class ShortMsgNotify extends IncomingBody {

	@Override
	protected void parseBody(byte[] data, int beginPos, int bodyLength) {
	}
}

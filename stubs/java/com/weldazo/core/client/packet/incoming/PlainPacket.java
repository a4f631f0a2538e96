/* Chat SDK class missing from the tree, written from PacketId and its callers (stubs/java): 3101, a pushed notice. */
package com.weldazo.core.client.packet.incoming;

public class PlainPacket extends IncomingBody {

	@Override
	protected void parseBody(byte[] data, int beginPos, int bodyLength) {
	}
}

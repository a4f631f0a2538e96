/* Chat SDK class missing from the tree, written from PacketId and its callers (stubs/java): 3100, the server logs the client off. */
package com.weldazo.core.client.packet.incoming;

public class ForceLogoutNotify extends IncomingBody {

	@Override
	protected void parseBody(byte[] data, int beginPos, int bodyLength) {
	}
}

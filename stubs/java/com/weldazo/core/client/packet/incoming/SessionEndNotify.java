/* Chat SDK class missing from the tree, written from PacketId and its callers (stubs/java): 3210, the agent ended the session. */
package com.weldazo.core.client.packet.incoming;

public class SessionEndNotify extends IncomingBody {

	private long customerServiceId;

	@Override
	protected void parseBody(byte[] data, int beginPos, int bodyLength) {
		customerServiceId = readLong(data);
	}

	public long getCustomerServiceId() {
		return customerServiceId;
	}
}

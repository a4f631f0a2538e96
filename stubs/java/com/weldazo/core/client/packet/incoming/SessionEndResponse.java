/* Chat SDK class missing from the tree, written from PacketId and its callers (stubs/java): 3209. */
package com.weldazo.core.client.packet.incoming;

public class SessionEndResponse extends IncomingBody {

	private long customerServiceId;

	@Override
	protected void parseBody(byte[] data, int beginPos, int bodyLength) {
		readInt(data); // the result
		customerServiceId = readLong(data);
	}

	public long getCustomerServiceId() {
		return customerServiceId;
	}
}

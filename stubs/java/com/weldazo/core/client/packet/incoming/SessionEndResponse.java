/* Chat SDK class missing from the tree, written from PacketId and its callers (stubs/java): 3209. */
package com.weldazo.core.client.packet.incoming;

public class SessionEndResponse extends IncomingBody {

	private int result;
	private long customerServiceId;

	@Override
	protected void parseBody(byte[] data, int beginPos, int bodyLength) {
		result = readInt(data);
		customerServiceId = readLong(data);
	}

	public int getResult() {
		return result;
	}

	public long getCustomerServiceId() {
		return customerServiceId;
	}
}

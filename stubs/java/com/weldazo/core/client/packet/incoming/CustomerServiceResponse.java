/* Chat SDK class missing from the tree, written from PacketId and its callers (stubs/java): 3201, result 0 = an agent was assigned, with the session. */
package com.weldazo.core.client.packet.incoming;

public class CustomerServiceResponse extends IncomingBody {

	private int result;
	private long customerServiceId;
	private long sessionId;
	private String name;

	@Override
	protected void parseBody(byte[] data, int beginPos, int bodyLength) {
		result = readInt(data);
		customerServiceId = readLong(data);
		sessionId = readLong(data);
		name = readString(data);
	}

	public int getResult() {
		return result;
	}

	public long getCustomerServiceId() {
		return customerServiceId;
	}

	public long getSessionId() {
		return sessionId;
	}

	public String getName() {
		return name;
	}
}

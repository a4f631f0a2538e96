/* Chat SDK class missing from the tree, written from PacketId and its callers (stubs/java): 3213, a message from the agent: MessageType ordinal, date in seconds, content. */
package com.weldazo.core.client.packet.incoming;

public class ChatRecvNotify extends IncomingBody {

	private long customerServiceId;
	private int type;
	private long date;
	private byte[] content;

	@Override
	protected void parseBody(byte[] data, int beginPos, int bodyLength) {
		customerServiceId = readLong(data);
		type = readInt(data);
		date = readLong(data);
		content = readBytes(data);
	}

	public long getCustomerServiceId() {
		return customerServiceId;
	}

	public int getType() {
		return type;
	}

	public long getDate() {
		return date;
	}

	public byte[] getContent() {
		return content;
	}
}

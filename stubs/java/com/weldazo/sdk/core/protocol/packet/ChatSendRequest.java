/* Chat SDK class missing from the tree, written from PacketId and its callers (stubs/java): 3211 (PacketId names it under core.client.packet.outgoing too), a message: MessageType ordinal and content. */
package com.weldazo.sdk.core.protocol.packet;

import com.weldazo.core.client.packet.PacketBody;

import java.io.DataOutputStream;
import java.io.IOException;

public class ChatSendRequest extends PacketBody {

	private long sessionId;
	private int type;
	private byte[] content;

	public ChatSendRequest build(long sessionId, int type, byte[] content) {
		this.sessionId = sessionId;
		this.type = type;
		this.content = content;
		return this;
	}

	@Override
	protected void writeBody(DataOutputStream out) throws IOException {
		out.writeLong(sessionId);
		out.writeInt(type);
		writeBytes(out, content);
	}
}

/* Chat SDK class missing from the tree, written from PacketId and its callers (stubs/java): 3208, end the session. */
package com.weldazo.core.client.packet.outgoing;

import com.weldazo.core.client.packet.PacketBody;

import java.io.DataOutputStream;
import java.io.IOException;

public class SessionEndRequest extends PacketBody {

	private long sessionId;

	public SessionEndRequest build(long sessionId) {
		this.sessionId = sessionId;
		return this;
	}

	@Override
	protected void writeBody(DataOutputStream out) throws IOException {
		out.writeLong(sessionId);
	}
}

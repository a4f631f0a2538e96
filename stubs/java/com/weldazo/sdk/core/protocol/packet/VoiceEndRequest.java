/* Chat SDK class missing from the tree, written from PacketId and its callers (stubs/java): 3221 (also named under core.client.packet.outgoing). */
package com.weldazo.sdk.core.protocol.packet;

import com.weldazo.core.client.packet.PacketBody;

import java.io.DataOutputStream;
import java.io.IOException;

public class VoiceEndRequest extends PacketBody {

	private long sessionId;

	public VoiceEndRequest build(long sessionId) {
		this.sessionId = sessionId;
		return this;
	}

	@Override
	protected void writeBody(DataOutputStream out) throws IOException {
		out.writeLong(sessionId);
	}
}

/* Chat SDK class missing from the tree, written from PacketId and its callers (stubs/java): 3200, ask for an agent; the token tells where the user came from. */
package com.weldazo.core.client.packet.outgoing;

import com.weldazo.core.client.packet.PacketBody;

import java.io.DataOutputStream;
import java.io.IOException;

public class CustomerServiceRequest extends PacketBody {

	private byte[] token;

	public CustomerServiceRequest build(byte[] token) {
		this.token = token;
		return this;
	}

	@Override
	protected void writeBody(DataOutputStream out) throws IOException {
		writeBytes(out, token);
	}
}

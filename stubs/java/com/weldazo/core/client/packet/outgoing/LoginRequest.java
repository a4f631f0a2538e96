/* Chat SDK class missing from the tree, written from PacketId and its callers (stubs/java): 3000, log in with a user name. */
package com.weldazo.core.client.packet.outgoing;

import com.weldazo.core.client.packet.PacketBody;

import java.io.DataOutputStream;
import java.io.IOException;

public class LoginRequest extends PacketBody {

	private String userName;

	public LoginRequest build(String userName) {
		this.userName = userName;
		return this;
	}

	@Override
	protected void writeBody(DataOutputStream out) throws IOException {
		writeString(out, userName);
	}
}

/* Chat SDK class missing from the tree, written from PacketId and its callers (stubs/java): 3002, go online with the id and key of the login answer. */
package com.weldazo.core.client.packet.outgoing;

import com.weldazo.core.client.packet.PacketBody;

import java.io.DataOutputStream;
import java.io.IOException;

public class UserLoginRequest extends PacketBody {

	private long userId;
	private String userKey;

	public UserLoginRequest build(long userId, String userKey) {
		this.userId = userId;
		this.userKey = userKey;
		return this;
	}

	@Override
	protected void writeBody(DataOutputStream out) throws IOException {
		out.writeLong(userId);
		writeString(out, userKey);
	}
}

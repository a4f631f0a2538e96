/* Chat SDK class missing from the tree, written from PacketId and its callers (stubs/java): 3001, the answer to the login: result (0 = accepted), user id and key, port of the file server. */
package com.weldazo.core.client.packet.incoming;

public class LoginAck extends IncomingBody {

	private int result;
	private long userId;
	private String userKey;
	private int filePort;

	@Override
	protected void parseBody(byte[] data, int beginPos, int bodyLength) {
		result = readInt(data);
		userId = readLong(data);
		userKey = readString(data);
		filePort = readInt(data);
	}

	public int getResult() {
		return result;
	}

	public long getUserId() {
		return userId;
	}

	public String getUserKey() {
		return userKey;
	}

	public int getFilePort() {
		return filePort;
	}
}

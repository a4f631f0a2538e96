/* Chat SDK class missing from the tree, written from PacketId and its callers (stubs/java): raised by the client itself; code 1 means the connection to the chat server failed. */
package com.weldazo.core.client.packet.incoming;

public class ErrorPacket extends Packet {

	private int errorCode;

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
}

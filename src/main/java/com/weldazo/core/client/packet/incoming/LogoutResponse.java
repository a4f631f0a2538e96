/*
 * Holds the integer result code read from a logout response body.
 */
package com.weldazo.core.client.packet.incoming;

public class LogoutResponse extends IncomingBody {

	int resultCode;

	@Override
	protected void parseBody(byte[] data, int beginPos, int bodyLength) {
		resultCode = readInt(data);
	}

}

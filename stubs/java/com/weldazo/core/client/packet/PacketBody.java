/* Chat SDK class missing from the tree, written from its callers (stubs/java): the body of a packet.
 * Wire frame (shared with server.chat.ChatServer): int body length, int packet id, then the body; big-endian.
 * In bodies, numbers are big-endian, byte arrays and strings (UTF-8) are an int length and the bytes. */
package com.weldazo.core.client.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class PacketBody implements Cloneable {

	/** Bytes before the body in a frame: body length and packet id. */
	public static final int HEADER_LENGTH = 8;

	private int packetId;

	public PacketBody copy() {
		try {
			return (PacketBody) clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	public void setPacketId(int packetId) {
		this.packetId = packetId;
	}

	public void setReplyId(int replyId) {
	}

	public void setPacket(PacketId packet) {
	}

	/** Outgoing bodies write their fields here. */
	protected void writeBody(DataOutputStream out) throws IOException {
	}

	/** The whole frame: header and body. */
	public byte[] toFrame() {
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			writeBody(new DataOutputStream(body));
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(frame);
			out.writeInt(body.size());
			out.writeInt(packetId);
			body.writeTo(out);
			return frame.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	protected static void writeBytes(DataOutputStream out, byte[] b) throws IOException {
		if (b == null)
			b = new byte[0];
		out.writeInt(b.length);
		out.write(b);
	}

	protected static void writeString(DataOutputStream out, String s) throws IOException {
		writeBytes(out, s == null ? null : s.getBytes("UTF-8"));
	}
}

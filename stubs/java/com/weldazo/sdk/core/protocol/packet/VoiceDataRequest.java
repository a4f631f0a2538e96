/* Chat SDK class missing from the tree, written from PacketId and its callers (stubs/java): 3220 (also named under core.client.packet.outgoing), a block of whole AMR-NB frames. */
package com.weldazo.sdk.core.protocol.packet;

import com.weldazo.core.client.packet.PacketBody;

import java.io.DataOutputStream;
import java.io.IOException;

public class VoiceDataRequest extends PacketBody {

	private long sessionId;
	private int frames;
	private byte[] data;

	public VoiceDataRequest build(long sessionId, int len, byte[] buf, int frames) {
		this.sessionId = sessionId;
		this.frames = frames;
		this.data = new byte[len];
		System.arraycopy(buf, 0, data, 0, len);
		return this;
	}

	@Override
	protected void writeBody(DataOutputStream out) throws IOException {
		out.writeLong(sessionId);
		out.writeInt(frames);
		writeBytes(out, data);
	}
}

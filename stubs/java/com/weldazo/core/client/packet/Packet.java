/* Chat SDK class missing from the tree, written from its callers (stubs/java): a packet type, as PacketId implements it. */
package com.weldazo.core.client.packet;

public interface Packet {

	PacketBody getBody();

	Packet findById(int id);

	/** A fresh body of this packet type, stamped with its ids, ready to be filled and sent. */
	default PacketBody createPacket() {
		return getBody();
	}
}

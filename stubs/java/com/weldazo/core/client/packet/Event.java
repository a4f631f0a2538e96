/* Chat SDK class missing from the tree, written from its callers (stubs/java): a packet handed to the EventListeners. */
package com.weldazo.core.client.packet;

import com.weldazo.core.client.packet.incoming.Packet;

public class Event {

	private final Packet packet;

	public Event(Packet packet) {
		this.packet = packet;
	}

	public Packet getPacket() {
		return packet;
	}
}

/* Chat SDK class missing from the tree, written from PacketId and its callers (stubs/java): raised by the client once it is logged in. */
package com.weldazo.core.client.packet.incoming;

public class ConnectedPacket extends Packet {
}

/* Chat SDK class missing from the tree, written from PacketId and its callers (stubs/java): raised by the client when the server forces it off. */
package com.weldazo.core.client.packet.incoming;

public class ForceLogoutPacket extends Packet {
}

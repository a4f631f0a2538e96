/* Chat SDK class missing from the tree, written from its callers (stubs/java): what reaches the EventListeners,
 * a body read from the server (IncomingBody) or one the client raises itself (negative ids). */
package com.weldazo.core.client.packet.incoming;

import com.weldazo.core.client.packet.PacketBody;

public abstract class Packet extends PacketBody {
}

/* Chat SDK class missing from the tree, written from PacketId and its callers (stubs/java): 3006, the client is ready for messages. */
package com.weldazo.core.client.packet.outgoing;

import com.weldazo.core.client.packet.PacketBody;

public class ClientOnlineNotify extends PacketBody {
}

/* Chat SDK class missing from the tree, written from PacketId and its callers (stubs/java): 3202. */
package com.weldazo.core.client.packet.outgoing;

import com.weldazo.core.client.packet.PacketBody;

public class ChangeCsRequest extends PacketBody {
}

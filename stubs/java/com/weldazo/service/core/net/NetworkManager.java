/* Chat SDK class missing from the tree, written from its callers (stubs/java); FileVoiceSender named it
 * sdk.core.network.NetworkManager too. The TCP connection to the chat server: frames as PacketBody describes,
 * written by one writer thread, read by one reader thread; what is read goes to the EventListeners on the main
 * thread. A lost connection, or a send with none, is told as ErrorPacket code 1. */
package com.weldazo.service.core.net;

import android.os.Handler;
import android.os.Looper;

import com.weldazo.core.client.packet.Event;
import com.weldazo.core.client.packet.EventListener;
import com.weldazo.core.client.packet.PacketBody;
import com.weldazo.core.client.packet.PacketId;
import com.weldazo.core.client.packet.incoming.ErrorPacket;
import com.weldazo.core.client.packet.incoming.IncomingBody;
import com.weldazo.core.client.packet.incoming.Packet;
import com.weldazo.core.client.util.Log2;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetworkManager {

	private static NetworkManager instance;
	private static final Vector<EventListener> listeners = new Vector<EventListener>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Socket socket;
	private ExecutorService writer;

	public static synchronized NetworkManager getInstance() {
		if (instance == null)
			instance = new NetworkManager();
		return instance;
	}

	public static void addListener(EventListener l) {
		if (!listeners.contains(l))
			listeners.add(l);
	}

	public static void removeListener(EventListener l) {
		listeners.remove(l);
	}

	/** Opens a new connection (closing the old one) and starts reading; blocks, so not on the main thread. */
	public void connect(String host, int port) throws IOException {
		disconnect();
		final Socket s = new Socket();
		s.connect(new InetSocketAddress(host, port), 10000);
		synchronized (this) {
			socket = s;
			writer = Executors.newSingleThreadExecutor();
		}
		new Thread("cs-reader") {
			public void run() {
				read(s);
			}
		}.start();
	}

	public synchronized void send(PacketBody body) {
		final byte[] frame = body.toFrame();
		final Socket s = socket;
		if (s == null) {
			post(error());
			return;
		}
		writer.execute(new Runnable() {
			public void run() {
				try {
					OutputStream out = s.getOutputStream();
					out.write(frame);
					out.flush();
				} catch (IOException e) {
					close(s);
				}
			}
		});
	}

	/** Closes the connection once what is queued has been written. */
	public synchronized void disconnect() {
		final Socket s = socket;
		if (s == null)
			return;
		socket = null;
		writer.execute(new Runnable() {
			public void run() {
				close(s);
			}
		});
		writer.shutdown();
		writer = null;
	}

	private void read(Socket s) {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			while (true) {
				int length = in.readInt();
				int id = in.readInt();
				byte[] frame = new byte[PacketBody.HEADER_LENGTH + length];
				in.readFully(frame, PacketBody.HEADER_LENGTH, length);
				PacketId type = PacketId.forId(id);
				PacketBody body = type == null ? null : type.getBody();
				if (body instanceof IncomingBody) {
					((IncomingBody) body).parse(frame, PacketBody.HEADER_LENGTH, length);
					post((Packet) body);
				} else {
					Log2.debug("NetworkManager", "packet dropped: " + id);
				}
			}
		} catch (IOException e) {
			// the connection ended
		} catch (RuntimeException e) {
			Log2.error("NetworkManager", "bad packet: " + e);
		}
		boolean lost;
		synchronized (this) {
			lost = socket == s;
			if (lost) {
				socket = null;
				writer.shutdown();
				writer = null;
			}
		}
		close(s);
		if (lost)
			post(error());
	}

	private static ErrorPacket error() {
		ErrorPacket e = (ErrorPacket) PacketId.ERROR_PACKET.getBody();
		e.setErrorCode(1);
		return e;
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
		}
	}

	/** Hands a packet to the listeners on the main thread. */
	public void post(final Packet packet) {
		handler.post(new Runnable() {
			public void run() {
				for (Object l : listeners.toArray())
					((EventListener) l).onEvent(new Event(packet));
			}
		});
	}
}

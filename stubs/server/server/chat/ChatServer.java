// Replacement of the chat server (stand-in), on 127.0.0.1: see the class comment.
package server.chat;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Replacement of the chat SDK's customer-service server (a stand-in: the real server can't be had), on
 * 127.0.0.1: the packet protocol of com.weldazo.core.client.packet.PacketId on a TCP port, and the SDK's HTTP
 * calls (its command and file side) on the next port. One agent serves every customer.
 *
 * Frame, both ways: int body length, int packet id, body; big-endian; in bodies byte arrays and strings (UTF-8)
 * are an int length and the bytes.
 * <pre>
 * 3000 login(name)                    -> 3001 (result 0 | 1 no name, user id, user key, HTTP port)
 * 3002 online(user id, key)           -> 3003 (result 0 | 1 unknown); 3006 ready: held agent messages follow
 * 3004 logout                         -> 3005 (0); the user's open session ends
 * 3200 ask an agent(token)            -> 3201 (0, agent id, session id, agent name) the open one or a new one | (1, 0, 0, "")
 * 3208 end session(session)           -> 3209 (0 | 1, agent id)
 * 3211 message(session, type, content) -> 3212 (0 | 1 no such open session)
 * 3218 voice begin(session)           -> 3219 (0 | 1, session); 3220 voice data(session, frames, bytes);
 * 3221 voice end(session)             -> 3222 (0 | 1): the streamed voice becomes a message
 * 3202 change agent(session)          -> 3203 (1, agent id): there is one agent
 * pushed: 3213 message(agent id, type, date in seconds, content), 3210 session ended(agent id)
 * </pre>
 * Types are MessageType ordinals: 0 text (CryptoUtil: Base64 of UTF-8), 1 small image, 2 big image, 3 voice,
 * 4 voice file (content: encoded {"FileID","Duration"}).
 * HTTP, headers UID and UKEY (the user's key; Download takes it Base64-encoded, as the SDK sends it there):
 * POST Login(AppKey), GetBindAccount -> {"Account"}, BindAccount(Account), GetSession(CSID) -> {"Name"},
 * UploadFile (multipart Ext, Pos, FileID, uploaded_file) -> {"FileID"}, GetFileInfo(FileID) -> {"Length"},
 * GET Download?FileID= -> the file; the agent's head picture is the file named by the agent's id.
 * The agent's side: {@link #agentMessages()}, {@link #agentSend(String)}, {@link #agentSendFile},
 * {@link #agentEndSession()}, {@link #openSessions()}, {@link #appKeyOf}, {@link #dropConnections()}, {@link #reset()}.
 */
public class ChatServer {

	public static final int DEFAULT_PORT = 18090;
	public static final long AGENT_ID = 1001;
	public static final String AGENT_NAME = "客服小美";
	public static final int TEXT = 0, SMALL_IMAGE = 1, BIG_IMAGE = 2, VOICE = 3, VOICE_FILE = 4;
	private static final String TRAILER = "#!AMR";
	private static final int[] FRAME_SIZES = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5, 0, 0, 0, 0 };
	private static ChatServer defaultServer;

	/** What a customer sent, as the agent sees it. */
	public static class AgentMessage {
		public final String user;
		public final long sessionId;
		public final int type;
		public final byte[] content;
		/** A voice's AMR-NB frames (streamed, or uploaded and named in a voice file's content). */
		public final byte[] voice;
		/** ms, for voice. */
		public final long duration;

		AgentMessage(String user, long sessionId, int type, byte[] content, byte[] voice) {
			this.user = user;
			this.sessionId = sessionId;
			this.type = type;
			this.content = content;
			this.voice = voice;
			this.duration = voice == null ? 0 : frames(voice) * 20L;
		}

		/** The text of a text message. */
		public String text() {
			return new String(Base64.getDecoder().decode(content), StandardCharsets.UTF_8);
		}
	}

	static class User {
		final long id;
		final String name;
		final String key = UUID.randomUUID().toString();
		String appKey, account = "";
		Connection connection;
		final List<byte[]> held = new ArrayList<byte[]>();

		User(long id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	static class Session {
		final long id;
		final User user;
		boolean open = true;
		ByteArrayOutputStream voice;
		int voiceFrames;

		Session(long id, User user) {
			this.id = id;
			this.user = user;
		}
	}

	private final ServerSocket socketServer;
	private final HttpServer http;
	private final List<Connection> connections = new ArrayList<Connection>();
	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<Long, Session> sessions = new HashMap<Long, Session>();
	private final List<AgentMessage> received = new ArrayList<AgentMessage>();
	private final Map<String, ByteArrayOutputStream> files = new HashMap<String, ByteArrayOutputStream>();
	private long nextId = 1;
	private Session latest;

	/** Starts the server once per JVM on 127.0.0.1:18090 (HTTP on 18091) and returns it. */
	public static synchronized ChatServer startDefault() {
		for (int i = 0; defaultServer == null; i++) {
			try {
				defaultServer = new ChatServer(DEFAULT_PORT);
			} catch (BindException e) {
				// a copy of this class in another class loader (another Robolectric sandbox) holds the ports
				if (i == 0)
					stopOther();
				else if (i == 50)
					throw new IllegalStateException("port " + DEFAULT_PORT + " is in use", e);
				pause(100);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return defaultServer;
	}

	private static void stopOther() {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + (DEFAULT_PORT + 1)
					+ "/stop?pid=" + ProcessHandle.current().pid()).openConnection();
			c.getResponseCode();
			c.disconnect();
		} catch (IOException e) {
			// not a server of this JVM
		}
	}

	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public ChatServer(int port) throws IOException {
		InetAddress host = InetAddress.getByName("127.0.0.1");
		http = HttpServer.create(new InetSocketAddress(host, port + 1), 0);
		socketServer = new ServerSocket(port, 50, host);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, "chat-http")));
		http.start();
		daemon(this::accept, "chat-accept").start();
		reset();
	}

	private static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	public void stop() {
		http.stop(0);
		try {
			socketServer.close();
		} catch (IOException e) {
		}
		dropConnections();
		synchronized (ChatServer.class) {
			if (defaultServer == this)
				defaultServer = null;
		}
	}

	// ------------------------------------------------------------------ the agent's side

	/** Forgets users, sessions, messages and files, and drops the connections. */
	public void reset() {
		dropConnections();
		synchronized (this) {
			users.clear();
			sessions.clear();
			received.clear();
			files.clear();
			files.put(String.valueOf(AGENT_ID), head());
			latest = null;
		}
	}

	/** The agent's head: a plain blue square (PNG). */
	private static ByteArrayOutputStream head() {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 48 * 48; i++)
			img.setRGB(i % 48, i / 48, 0x2F6FB0);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", b);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return b;
	}

	/** What the customers sent, oldest first. */
	public synchronized List<AgentMessage> agentMessages() {
		return new ArrayList<AgentMessage>(received);
	}

	/** Answers the customer of the latest open session (held until the customer is online). */
	public void agentSend(String text) {
		push(TEXT, Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8))
				.getBytes(StandardCharsets.US_ASCII));
	}

	/**
	 * Sends a file to the customer of the latest open session: a picture (BIG_IMAGE: a thumbnail and the URL of the
	 * picture on the file side, laid out as BitmapUtil2.packImage) or a voice (VOICE_FILE: frames of AMR-NB).
	 */
	public void agentSendFile(int type, byte[] file, byte[] thumbnail) {
		String id = store(file);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try {
			DataOutputStream out = new DataOutputStream(b);
			if (type == BIG_IMAGE) {
				byte[] url = ("http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort()
						+ "/Download?FileID=" + id)
						.getBytes(StandardCharsets.UTF_8);
				out.writeInt(0);
				out.writeInt(url.length);
				out.write(url);
				out.writeInt(thumbnail.length);
				out.write(thumbnail);
			} else {
				String info = "{\"FileID\":\"" + id + "\",\"Duration\":" + frames(file) * 20 + "}";
				out.write(Base64.getEncoder().encode(info.getBytes(StandardCharsets.UTF_8)));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		push(type, b.toByteArray());
	}

	/** The agent ends the latest open session. */
	public void agentEndSession() {
		Session s;
		synchronized (this) {
			s = latest;
			if (s == null || !s.open)
				return;
			s.open = false;
		}
		deliver(s.user, frame(3210, out -> out.writeLong(AGENT_ID)));
	}

	/** The app key the user's app registered (Login call), or null. */
	public synchronized String appKeyOf(String user) {
		User u = users.get(user);
		return u == null ? null : u.appKey;
	}

	/** The sessions still open. */
	public synchronized int openSessions() {
		int n = 0;
		for (Session s : sessions.values())
			if (s.open)
				n++;
		return n;
	}

	/** Cuts every connection, as a network failure would. */
	public void dropConnections() {
		List<Connection> all;
		synchronized (this) {
			all = new ArrayList<Connection>(connections);
		}
		for (Connection c : all)
			c.close();
	}

	private void push(int type, byte[] content) {
		Session s;
		synchronized (this) {
			s = latest;
			if (s == null || !s.open)
				throw new IllegalStateException("no open session");
		}
		deliver(s.user, frame(3213, out -> {
			out.writeLong(AGENT_ID);
			out.writeInt(type);
			out.writeLong(System.currentTimeMillis() / 1000);
			writeBytes(out, content);
		}));
	}

	/** Writes to the user's connection; with none, or when the write fails, holds the frame for the next login. */
	private void deliver(User u, byte[] frame) {
		Connection c;
		synchronized (this) {
			c = u.connection;
		}
		if (c == null || !c.write(frame)) {
			synchronized (this) {
				u.held.add(frame);
			}
		}
	}

	// ------------------------------------------------------------------ the packet protocol

	private interface Body {
		void write(DataOutputStream out) throws IOException;
	}

	static byte[] frame(int id, Body body) {
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			body.write(new DataOutputStream(b));
			ByteArrayOutputStream f = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(f);
			out.writeInt(b.size());
			out.writeInt(id);
			b.writeTo(out);
			return f.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static void writeBytes(DataOutputStream out, byte[] b) throws IOException {
		out.writeInt(b.length);
		out.write(b);
	}

	static void writeString(DataOutputStream out, String s) throws IOException {
		writeBytes(out, s.getBytes(StandardCharsets.UTF_8));
	}

	static byte[] readBytes(DataInputStream in) throws IOException {
		byte[] b = new byte[in.readInt()];
		in.readFully(b);
		return b;
	}

	static String readString(DataInputStream in) throws IOException {
		return new String(readBytes(in), StandardCharsets.UTF_8);
	}

	private void accept() {
		while (!socketServer.isClosed()) {
			try {
				Connection c = new Connection(socketServer.accept());
				synchronized (this) {
					connections.add(c);
				}
				daemon(c::run, "chat-connection").start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	class Connection {
		final Socket socket;
		User user;

		Connection(Socket socket) {
			this.socket = socket;
		}

		synchronized boolean write(byte[] frame) {
			try {
				OutputStream out = socket.getOutputStream();
				out.write(frame);
				out.flush();
				return true;
			} catch (IOException e) {
				close();
				return false;
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
			synchronized (ChatServer.this) {
				connections.remove(this);
				if (user != null && user.connection == this)
					user.connection = null;
			}
		}

		void run() {
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				while (true) {
					int length = in.readInt();
					int id = in.readInt();
					byte[] body = new byte[length];
					in.readFully(body);
					packet(id, new DataInputStream(new ByteArrayInputStream(body)));
				}
			} catch (IOException e) {
				// the client left
			} finally {
				close();
			}
		}

		private void packet(int id, DataInputStream in) throws IOException {
			switch (id) {
			case 3000: {
				String name = readString(in);
				User u = null;
				if (!name.isEmpty()) {
					synchronized (ChatServer.this) {
						u = users.get(name);
						if (u == null)
							users.put(name, u = new User(nextId++, name));
					}
				}
				User answer = u;
				write(frame(3001, out -> {
					out.writeInt(answer == null ? 1 : 0);
					out.writeLong(answer == null ? 0 : answer.id);
					writeString(out, answer == null ? "" : answer.key);
					out.writeInt(http.getAddress().getPort());
				}));
				break;
			}
			case 3002: {
				long userId = in.readLong();
				String key = readString(in);
				User u = byId(userId, key);
				if (u != null) {
					synchronized (ChatServer.this) {
						user = u;
						u.connection = this;
					}
				}
				write(frame(3003, out -> out.writeInt(u == null ? 1 : 0)));
				break;
			}
			case 3006: {
				List<byte[]> held;
				synchronized (ChatServer.this) {
					if (user == null)
						break;
					held = new ArrayList<byte[]>(user.held);
					user.held.clear();
				}
				for (byte[] f : held)
					write(f);
				break;
			}
			case 3004:
				synchronized (ChatServer.this) {
					Session s = user == null ? null : openSession(user);
					if (s != null)
						s.open = false;
					if (user != null)
						user.connection = null;
					user = null;
				}
				write(frame(3005, out -> out.writeInt(0)));
				break;
			case 3200: {
				readBytes(in);
				Session s;
				synchronized (ChatServer.this) {
					s = user == null ? null : openSession(user);
					if (s == null && user != null) {
						s = new Session(nextId++, user);
						sessions.put(s.id, s);
					}
					if (s != null)
						latest = s;
				}
				Session answer = s;
				write(frame(3201, out -> {
					out.writeInt(answer == null ? 1 : 0);
					out.writeLong(answer == null ? 0 : AGENT_ID);
					out.writeLong(answer == null ? 0 : answer.id);
					writeString(out, answer == null ? "" : AGENT_NAME);
				}));
				break;
			}
			case 3208: {
				Session s = mine(in.readLong());
				if (s != null)
					s.open = false;
				write(frame(3209, out -> {
					out.writeInt(s == null ? 1 : 0);
					out.writeLong(AGENT_ID);
				}));
				break;
			}
			case 3211: {
				Session s = mine(in.readLong());
				int type = in.readInt();
				byte[] content = readBytes(in);
				if (s != null) {
					synchronized (ChatServer.this) {
						received.add(new AgentMessage(s.user.name, s.id, type, content, type == VOICE_FILE
								? uploaded(content) : null));
					}
				}
				write(frame(3212, out -> out.writeInt(s == null ? 1 : 0)));
				break;
			}
			case 3218: {
				long sessionId = in.readLong();
				Session s = mine(sessionId);
				if (s != null) {
					s.voice = new ByteArrayOutputStream();
					s.voiceFrames = 0;
				}
				write(frame(3219, out -> {
					out.writeInt(s == null ? 1 : 0);
					out.writeLong(sessionId);
				}));
				break;
			}
			case 3220: {
				Session s = mine(in.readLong());
				int frames = in.readInt();
				byte[] data = readBytes(in);
				if (s != null && s.voice != null) {
					s.voice.write(data);
					s.voiceFrames += frames;
				}
				break;
			}
			case 3221: {
				Session s = mine(in.readLong());
				boolean ok = s != null && s.voice != null;
				if (ok) {
					s.voice.write(TRAILER.getBytes(StandardCharsets.US_ASCII));
					synchronized (ChatServer.this) {
						received.add(new AgentMessage(s.user.name, s.id, VOICE, null, s.voice.toByteArray()));
					}
					s.voice = null;
				}
				write(frame(3222, out -> out.writeInt(ok ? 0 : 1)));
				break;
			}
			case 3202:
				in.readLong();
				write(frame(3203, out -> {
					out.writeInt(1);
					out.writeLong(AGENT_ID);
				}));
				break;
			default:
				break;
			}
		}

		/** An open session of this connection's user. */
		private Session mine(long sessionId) {
			synchronized (ChatServer.this) {
				Session s = sessions.get(sessionId);
				return s != null && s.open && s.user == user ? s : null;
			}
		}
	}

	private Session openSession(User u) {
		for (Session s : sessions.values())
			if (s.user == u && s.open)
				return s;
		return null;
	}

	/** The uploaded file a voice file message names ({"FileID":"..."} encoded). */
	private byte[] uploaded(byte[] content) {
		String info = new String(Base64.getDecoder().decode(content), StandardCharsets.UTF_8);
		int at = info.indexOf("\"FileID\":\"") + 10;
		ByteArrayOutputStream f = at < 10 ? null : files.get(info.substring(at, info.indexOf('"', at)));
		return f == null ? null : f.toByteArray();
	}

	private synchronized User byId(long id, String key) {
		for (User u : users.values())
			if (u.id == id && u.key.equals(key))
				return u;
		return null;
	}

	private synchronized String store(byte[] file) {
		String id = UUID.randomUUID().toString();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(file, 0, file.length);
		files.put(id, b);
		return id;
	}

	/** AMR-NB frames before the trailer. */
	static int frames(byte[] b) {
		int n = 0;
		for (int i = 0; i < b.length && b[i] != '#'; i += FRAME_SIZES[(b[i] >> 3) & 0x0F] + 1)
			n++;
		return n;
	}

	// ------------------------------------------------------------------ the HTTP side

	private void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath().substring(1);
		int status = 200;
		byte[] answer;
		try {
			if (path.equals("stop")) {
				answer = new byte[0];
				if (String.valueOf(ProcessHandle.current().pid()).equals(query(x).get("pid")))
					daemon(this::stop, "chat-stop").start();
			} else {
				answer = call(path, x);
			}
		} catch (Failure f) {
			status = f.status;
			answer = f.getMessage().getBytes(StandardCharsets.UTF_8);
		}
		x.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
		OutputStream out = x.getResponseBody();
		out.write(answer);
		out.close();
	}

	static class Failure extends Exception {
		final int status;

		Failure(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private byte[] call(String path, HttpExchange x) throws IOException, Failure {
		String uid = x.getRequestHeaders().getFirst("UID");
		String ukey = x.getRequestHeaders().getFirst("UKEY");
		User u;
		synchronized (this) {
			u = null;
			for (User each : users.values())
				if (String.valueOf(each.id).equals(uid))
					u = each;
		}
		String key = u == null ? null : path.equals("Download")
				? Base64.getEncoder().encodeToString(u.key.getBytes(StandardCharsets.UTF_8)) : u.key;
		if (key == null || !key.equals(ukey))
			throw new Failure(403, "unknown user");
		if (path.equals("Download")) {
			ByteArrayOutputStream f = file(query(x).get("FileID"));
			synchronized (f) {
				return f.toByteArray();
			}
		}
		if (path.equals("UploadFile"))
			return upload(x);
		Map<String, String> form = form(new String(readAll(x.getRequestBody()), StandardCharsets.UTF_8));
		synchronized (this) {
			switch (path) {
			case "Login":
				if (form.get("AppKey") == null || form.get("AppKey").isEmpty())
					throw new Failure(400, "no app key");
				u.appKey = form.get("AppKey");
				return json("Result", 0);
			case "GetBindAccount":
				return json("Account", u.account);
			case "BindAccount":
				u.account = form.get("Account") == null ? "" : form.get("Account");
				return json("Result", 0);
			case "GetSession":
				if (!String.valueOf(AGENT_ID).equals(form.get("CSID")))
					throw new Failure(404, "no such agent");
				return json("Name", AGENT_NAME);
			case "GetFileInfo": {
				ByteArrayOutputStream f = file(form.get("FileID"));
				return json("Length", f.size());
			}
			default:
				throw new Failure(404, "no such call");
			}
		}
	}

	private synchronized ByteArrayOutputStream file(String id) throws Failure {
		ByteArrayOutputStream f = files.get(id);
		if (f == null)
			throw new Failure(404, "no such file");
		return f;
	}

	/** A part of a voice file: written at Pos; the first part (no FileID) makes the file. */
	private byte[] upload(HttpExchange x) throws IOException, Failure {
		String type = x.getRequestHeaders().getFirst("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (at < 0)
			throw new Failure(400, "not multipart");
		String boundary = type.substring(at + 9).split(";")[0].replace("\"", "").trim();
		Map<String, byte[]> parts = multipart(readAll(x.getRequestBody()), boundary);
		byte[] data = parts.get("uploaded_file");
		if (data == null || parts.get("Pos") == null)
			throw new Failure(400, "no file");
		int pos = Integer.parseInt(new String(parts.get("Pos"), StandardCharsets.UTF_8).trim());
		String id = parts.get("FileID") == null ? null : new String(parts.get("FileID"), StandardCharsets.UTF_8);
		if (id == null)
			id = store(new byte[0]);
		ByteArrayOutputStream f = file(id);
		synchronized (f) {
			if (pos > f.size())
				throw new Failure(400, "gap before " + pos);
			byte[] old = f.toByteArray();
			f.reset();
			f.write(old, 0, pos);
			f.write(data);
		}
		return json("FileID", id);
	}

	private static Map<String, byte[]> multipart(byte[] body, String boundary) {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String mark = "--" + boundary;
		for (int from = text.indexOf(mark); from >= 0;) {
			int next = text.indexOf(mark, from + mark.length());
			if (next < 0)
				break;
			String part = text.substring(from + mark.length() + 2, next - 2);
			int split = part.indexOf("\r\n\r\n");
			String headers = part.substring(0, split);
			int name = headers.indexOf("name=\"") + 6;
			parts.put(headers.substring(name, headers.indexOf('"', name)),
					part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1));
			from = next;
		}
		return parts;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			b.write(buf, 0, n);
		return b.toByteArray();
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<String, String>();
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	private static Map<String, String> query(HttpExchange x) {
		String q = x.getRequestURI().getRawQuery();
		return form(q == null ? "" : q);
	}

	private static byte[] json(String name, Object value) {
		String v = value instanceof String ? "\"" + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + "\""
				: String.valueOf(value);
		return ("{\"" + name + "\":" + v + "}").getBytes(StandardCharsets.UTF_8);
	}
}

// Replacement of the shop back end (stand-in), on 127.0.0.1: see the class comment.
package server.mall;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Replacement of the mall's shop back end (a stand-in: the real server can't be had). Plain HTTP on
 * 127.0.0.1, state in memory, seeded from seed.json beside this file. Every call of the app is
 * answered from that state and the request: accounts and sessions, catalogue pages, goods, coupons,
 * search, comments, questions, favourites, cart, orders, addresses, branches, votes, notification
 * messages, generated images and the update package. Replies follow the app's conventions: HTTP 200,
 * UTF-8 text without a trailing newline, "-1" for an unknown session, "0" for a failure, "1" for a
 * done action, lists paged by 20 from page 0.
 *
 * The calls of the order cancel (OrderCancelTask) and the password reminder (RetakeActivity):
 * <pre>
 * /user/order/cancel.view?sessionid=S&id=ORDER_ID   1 cancelled, -1 unknown session, 0 not found or no longer pending
 * /user/retake.view?site_id=C&name=MAIL             1 the name (mail or mobile) is known and its password is mailed, 0 unknown
 * </pre>
 * Test hooks: {@link #reset()}, {@link #queueMessage}, {@link #setUpdate}, {@link #setOrderStatus},
 * {@link #answerQuestion}, {@link #setSite}, {@link #setReply}, {@link #setCompany}.
 */
public class MallServer {

	public static final int DEFAULT_PORT = 18080;
	private static final int PAGE = 20;
	private static final String SEED = "stubs/server/server/mall/seed.json";
	private static MallServer defaultServer;

	private interface Route {
		String answer(Map<String, String> p, String host) throws Exception;
	}

	private final HttpServer http;
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private JSONObject site, company;
	private List<JSONObject> users, addresses, cats, pages, goods, coupons, provinces, cities, shops, comments, asks, votes;
	private List<JSONObject> carts, orders, favs, msgs;
	private Map<String, Long> sessions;
	private Set<String> delivered, ballots;
	private Map<String, String> replies;
	private long nextId;

	/** Starts the server once per JVM on 127.0.0.1:18080 and returns it. */
	public static synchronized MallServer startDefault() {
		if (defaultServer == null) {
			try {
				defaultServer = start(DEFAULT_PORT);
			} catch (IllegalStateException e) {
				// A copy of this class in another class loader (another Robolectric sandbox) holds the port:
				// stop it. Another JVM's tests may hold it too: wait for them (mall.wait seconds, 120 by default).
				stopOther();
				long end = System.currentTimeMillis() + 1000 * Long.getLong("mall.wait", 120);
				while (defaultServer == null) {
					try {
						defaultServer = start(DEFAULT_PORT);
					} catch (IllegalStateException again) {
						if (System.currentTimeMillis() > end) {
							throw again;
						}
						pause(200);
					}
				}
			}
		}
		return defaultServer;
	}

	public static MallServer start(int port) {
		try {
			return new MallServer(port);
		} catch (BindException e) {
			throw new IllegalStateException("port " + port + " is in use", e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void stopOther() {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + DEFAULT_PORT
					+ "/stop?pid=" + ProcessHandle.current().pid()).openConnection();
			c.getResponseCode();
			c.disconnect();
		} catch (IOException e) {
			// not a server of this JVM: the next start reports the port in use
		}
	}

	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private MallServer(int port) throws IOException {
		reset();
		routes();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "mall-server");
			t.setDaemon(true);
			return t;
		}));
		// the dispatcher thread takes its daemon flag from the thread that starts it: keep no JVM alive
		Thread starter = new Thread(http::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public void stop() {
		http.stop(0);
		synchronized (MallServer.class) {
			if (defaultServer == this) {
				defaultServer = null;
			}
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	// ------------------------------------------------------------------ state and test hooks

	/** Restores the seed state: users, catalogue, orders, carts, messages and sessions as seeded. */
	public synchronized void reset() {
		try {
			InputStream in = MallServer.class.getResourceAsStream("seed.json");
			String text = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
					: new String(Files.readAllBytes(Paths.get(System.getProperty("mall.seed", SEED))), StandardCharsets.UTF_8);
			JSONObject seed = new JSONObject(text);
			site = seed.getJSONObject("site");
			company = seed.getJSONObject("company");
			users = list(seed, "users");
			addresses = list(seed, "addresses");
			cats = list(seed, "cats");
			pages = list(seed, "pages");
			goods = expand(list(seed, "goods"));
			coupons = expand(list(seed, "coupons"));
			provinces = list(seed, "provinces");
			cities = list(seed, "cities");
			shops = expand(list(seed, "shops"));
			comments = list(seed, "comments");
			asks = list(seed, "asks");
			votes = list(seed, "votes");
			carts = new ArrayList<JSONObject>();
			orders = new ArrayList<JSONObject>();
			favs = new ArrayList<JSONObject>();
			msgs = new ArrayList<JSONObject>();
			sessions = new HashMap<String, Long>();
			delivered = new HashSet<String>();
			ballots = new HashSet<String>();
			replies = new HashMap<String, String>();
			nextId = 10000;
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("seed", e);
		}
	}

	/** Queues a notification for the user with this login name, or for every user when name is null; returns its id. */
	public synchronized long queueMessage(String name, String message, String image) {
		JSONObject user = name == null ? null : user(name);
		if (name != null && user == null) {
			throw new IllegalArgumentException("no user " + name);
		}
		long id = nextId++;
		msgs.add(json("id", id, "user_id", user == null ? 0L : user.optLong("id"), "message", message,
				"message_img", image == null ? "" : image, "create_time", now(), "standard_user_name", company.optString("company_name")));
		return id;
	}

	/** Makes the stored version newer (or not) than the app's; a newer one offers update/mall_VERSION.apk. */
	public synchronized void setUpdate(int version) {
		put(site, "version", version);
	}

	/** Moves an order to a status (1 pending, 2 confirmed, 3 shipped, 4 completed, 5 cancelled) and tells its owner. */
	public synchronized void setOrderStatus(String orderNum, int status) {
		for (JSONObject order : orders) {
			JSONObject head = order.optJSONObject("order");
			if (head.optString("order_num").equals(orderNum)) {
				put(head, "order_status", status);
				long id = nextId++;
				msgs.add(json("id", id, "user_id", order.optLong("user_id"), "message", "Order " + orderNum + ": "
						+ new String[] { "", "pending", "confirmed", "shipped", "completed", "cancelled" }[status],
						"message_img", "", "create_time", now(), "standard_user_name", company.optString("company_name")));
				return;
			}
		}
		throw new IllegalArgumentException("no order " + orderNum);
	}

	/** Answers a question (the shop's side of "consult"). */
	public synchronized void answerQuestion(long id, String answer) {
		JSONObject ask = byId(asks, id);
		put(ask, "answer", answer);
		put(ask, "answer_time", now());
	}

	/** Sets a site switch or value: ifcomment, ifconsult, ifbuy (0 = allowed), buytype, fee. */
	public synchronized void setSite(String key, Object value) {
		put(site, key, value);
	}

	/** Answers every call of this path with this text instead of its route, until reset: e.g. a proxy's page. */
	public synchronized void setReply(String path, String reply) {
		replies.put(path, reply);
	}

	/** Sets a field of the company info (weibo, weburl, company_address, ...) as seed.json names it. */
	public synchronized void setCompany(String key, Object value) {
		put(company, key, value);
	}

	// ------------------------------------------------------------------ HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> p = new HashMap<String, String>();
			form(ex.getRequestURI().getRawQuery(), p);
			form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), p);
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host == null) {
				host = "127.0.0.1:" + getPort();
			}
			if (path.startsWith("/img/")) {
				byte[] body = file(path.substring(5));
				send(ex, body == null ? 404 : 200, path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png",
						body == null ? new byte[0] : body);
				return;
			}
			if (path.equals("/stop") && String.valueOf(ProcessHandle.current().pid()).equals(p.get("pid"))) {
				send(ex, 200, "text/plain; charset=UTF-8", "1".getBytes(StandardCharsets.UTF_8));
				new Thread(this::stop).start();
				return;
			}
			Route route = routes.get(path);
			String reply;
			synchronized (this) {
				try {
					reply = replies.containsKey(path) ? replies.get(path) : route == null ? "0" : route.answer(p, host);
				} catch (Exception e) {
					e.printStackTrace();
					reply = "0";
				}
			}
			send(ex, route == null ? 404 : 200, "text/plain; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Form-decodes a query or body into p: %XX and + are decoded, raw UTF-8 bytes are accepted. */
	private static void form(String text, Map<String, String> p) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
			}
		}
	}

	private static String decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+') {
				out.write(' ');
			} else if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) && hex(s.charAt(i + 2))) {
				out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c < 256) {
				out.write(c);
			} else {
				int end = i + Character.charCount(s.codePointAt(i));
				out.writeBytes(s.substring(i, end).getBytes(StandardCharsets.UTF_8));
				i = end - 1;
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static boolean hex(char c) {
		return Character.digit(c, 16) >= 0;
	}

	// ------------------------------------------------------------------ the calls

	private void routes() {
		// site, tabs and pages
		routes.put("/site/config.view", (p, host) -> json("ifcomment", site.optInt("ifcomment"), "ifconsult", site.optInt("ifconsult"),
				"ifbuy", site.optInt("ifbuy"), "buytype", site.optInt("buytype"), "fee", site.optDouble("fee"),
				"preurl", "http://" + host + "/img/").toString());
		routes.put("/site/update.view", (p, host) -> site.optInt("version") > num(p, "version")
				? json("package_url", "update/mall_" + site.optInt("version") + ".apk").toString() : "{}");
		routes.put("/site/info.view", (p, host) -> {
			JSONObject info = new JSONObject(company.toString());
			info.remove("logos");
			info.put("logo", images("company/logo_", company.optInt("logos")));
			return info.toString();
		});
		routes.put("/module/tab.view", (p, host) -> pageList(-1, 0).toString());
		routes.put("/module/more.view", (p, host) -> pageList(-1, -1).toString());
		routes.put("/module/list.view", (p, host) -> pageList(num(p, "page"), num(p, "pid")).toString());

		// catalogue
		routes.put("/product/list.view", (p, host) -> {
			JSONArray out = new JSONArray();
			for (JSONObject g : page(inCat(goods, num(p, "cat")), num(p, "page"))) {
				out.put(goodsJson(g));
			}
			return out.toString();
		});
		routes.put("/product/tabs.view", (p, host) -> {
			JSONArray out = new JSONArray();
			if (p.containsKey("page")) {
				return out.toString(); // the tab list has no pages; each tab's goods page through /product/list.view
			}
			long cat = num(p, "cat");
			for (JSONObject c : cats) {
				if (c.optLong("pid") == cat || (c.optLong("id") == cat && !hasChildren(cat))) {
					out.put(json("id", c.optLong("id"), "name", c.optString("name"), "url", "/product/list.view?site_id="
							+ site.optLong("id") + "&cat=" + c.optLong("id")));
				}
			}
			return out.toString();
		});
		routes.put("/coupon/list.view", (p, host) -> {
			JSONArray out = new JSONArray();
			for (JSONObject c : page(inCat(coupons, num(p, "cat")), num(p, "page"))) {
				out.put(couponJson(c));
			}
			return out.toString();
		});
		routes.put("/search.view", (p, host) -> {
			String word = p.getOrDefault("word", "").trim().toLowerCase(Locale.ROOT);
			JSONArray out = new JSONArray();
			boolean isGoods = num(p, "type") != 2;
			for (JSONObject x : isGoods ? goods : coupons) {
				if ((x.optString("name") + " " + x.optString("desc")).toLowerCase(Locale.ROOT).contains(word)) {
					out.put(isGoods ? goodsJson(x) : couponJson(x));
				}
			}
			return out.toString();
		});
		routes.put("/product/detail.view", (p, host) -> {
			JSONObject g = byId(goods, num(p, "id"));
			return g == null ? "0" : goodsJson(g).toString();
		});
		routes.put("/coupon/detail.view", (p, host) -> {
			JSONObject c = byId(coupons, num(p, "id"));
			return c == null ? "0" : couponJson(c).toString();
		});
		routes.put("/chainshop/coupon_shop.view", (p, host) -> {
			JSONObject c = byId(coupons, num(p, "coupon_id"));
			List<JSONObject> list = new ArrayList<JSONObject>();
			JSONArray ids = c == null ? new JSONArray() : c.optJSONArray("shops");
			for (int i = 0; i < ids.length(); i++) {
				list.add(byId(shops, ids.optLong(i)));
			}
			return shopList(page(list, num(p, "page")));
		});

		// comments and questions
		routes.put("/comment/list.view", (p, host) -> objectList(comments, p, false));
		routes.put("/feedback/list.view", (p, host) -> objectList(asks, p, false));
		routes.put("/comment/add.view", (p, host) -> publish(p, comments, "ifcomment", "content"));
		routes.put("/feedback/add.view", (p, host) -> publish(p, asks, "ifconsult", "question"));

		// accounts
		routes.put("/user/regist.view", (p, host) -> {
			String name = p.getOrDefault("name", "").trim().toLowerCase(Locale.ROOT);
			String pwd = p.getOrDefault("pwd", "");
			if (name.isEmpty() || pwd.isEmpty() || user(name) != null) {
				return "0";
			}
			String nick = p.getOrDefault("nick", "").trim();
			JSONObject u = json("id", nextId++, "name", name, "nick", nick.isEmpty() ? name : nick, "pwd", pwd);
			users.add(u);
			return login(u);
		});
		routes.put("/user/login.view", (p, host) -> {
			JSONObject u = user(p.getOrDefault("name", "").trim());
			return u == null || !u.optString("pwd").equals(p.get("pwd")) ? "-1" : login(u);
		});
		routes.put("/user/retake.view", (p, host) -> user(p.getOrDefault("name", p.getOrDefault("mail", "")).trim()) == null ? "0" : "1");
		routes.put("/user/info.view", (p, host) -> {
			Long uid = session(p);
			if (uid == null || (p.containsKey("id") && num(p, "id") != uid)) {
				return "-1";
			}
			String sid = "?sessionid=" + p.get("sessionid") + "&site_id=" + site.optLong("id");
			return json("commentCount", mine(comments, uid).size(), "commentUrl", "/user/comment.view" + sid,
					"feedbackCount", mine(asks, uid).size(), "feedbackUrl", "/user/feedback.view" + sid,
					"msgUrl", "/user/msg.view" + sid, "orderCount", mine(orders, uid).size()).toString();
		});
		routes.put("/user/comment.view", (p, host) -> session(p) == null ? "-1" : objectList(comments, p, true));
		routes.put("/user/feedback.view", (p, host) -> session(p) == null ? "-1" : objectList(asks, p, true));
		routes.put("/user/msg.view", (p, host) -> {
			Long uid = session(p);
			if (uid == null) {
				return "-1";
			}
			JSONArray out = new JSONArray();
			for (JSONObject m : msgs) {
				long to = m.optLong("user_id");
				if ((to == 0 || to == uid) && delivered.add(m.optLong("id") + ":" + uid)) {
					JSONObject copy = new JSONObject(m.toString());
					copy.put("user_id", uid);
					out.put(copy);
				}
			}
			return out.toString();
		});

		// favourites
		routes.put("/collect/add.view", (p, host) -> {
			Long uid = session(p);
			if (uid == null) {
				return "-1";
			}
			int type = num(p, "type") == 1 ? 1 : 2;
			long obj = num(p, "obj_id");
			if (byId(type == 1 ? goods : coupons, obj) == null) {
				return "0";
			}
			for (JSONObject f : mine(favs, uid)) {
				if (f.optInt("type") == type && f.optLong("obj_id") == obj) {
					return "0";
				}
			}
			favs.add(json("id", nextId++, "user_id", uid, "type", type, "obj_id", obj));
			return "1";
		});
		routes.put("/collect/info.view", (p, host) -> {
			Long uid = session(p);
			if (uid == null) {
				return "-1";
			}
			int type = num(p, "type") == 1 ? 1 : 2;
			JSONArray out = new JSONArray();
			for (JSONObject f : num(p, "page") > 0 ? new ArrayList<JSONObject>() : mine(favs, uid)) {
				if (f.optInt("type") == type) {
					JSONObject x = byId(type == 1 ? goods : coupons, f.optLong("obj_id"));
					out.put(json("id", f.optLong("id"), "type", type, type == 1 ? "product" : "coupon", type == 1 ? goodsJson(x) : couponJson(x)));
				}
			}
			return out.toString();
		});
		routes.put("/collect/del.view", (p, host) -> remove(p, favs));

		// cart
		routes.put("/cart/create.view", (p, host) -> {
			Long uid = session(p);
			if (uid == null) {
				return "-1";
			}
			JSONObject g = byId(goods, num(p, "obj_id"));
			int n = Math.max(1, num(p, "num"));
			if (g == null || site.optInt("ifbuy") != 0 || over(g.optString("end"))) {
				return "0";
			}
			String attName = decode(p.getOrDefault("att_name", ""));
			for (JSONObject c : mine(carts, uid)) {
				if (c.optLong("object_id") == g.optLong("id") && c.optString("att_name").equals(attName)) {
					c.put("num", Math.min(c.optInt("num") + n, limit(g)));
					return "1";
				}
			}
			carts.add(json("id", nextId++, "user_id", uid, "object_id", g.optLong("id"), "name", g.optString("name"), "create_time", now(),
					"att_id", p.getOrDefault("att", ""), "att_name", attName, "num", Math.min(n, limit(g))));
			return "1";
		});
		routes.put("/cart/mycart.view", (p, host) -> {
			Long uid = session(p);
			if (uid == null) {
				return "-1";
			}
			JSONArray out = new JSONArray();
			for (JSONObject c : mine(carts, uid)) {
				JSONObject row = new JSONObject(c.toString());
				row.put("product", goodsJson(byId(goods, c.optLong("object_id"))));
				out.put(row);
			}
			return out.toString();
		});
		routes.put("/cart/del.view", (p, host) -> remove(p, carts));

		// orders
		routes.put("/user/order/create.view", (p, host) -> {
			Long uid = session(p);
			if (uid == null) {
				return "-1";
			}
			JSONObject g = byId(goods, num(p, "pid"));
			int count = num(p, "count");
			if (g == null) {
				return warning("This product is no longer sold");
			}
			if (count < 1 || count > limit(g)) {
				return warning("You can buy 1 to " + limit(g) + " of " + g.optString("name"));
			}
			List<Object[]> lines = new ArrayList<Object[]>();
			lines.add(new Object[] { g, count, decode(p.getOrDefault("att", "")) });
			return order(uid, p, lines, new ArrayList<JSONObject>());
		});
		routes.put("/user/order/create_more.view", (p, host) -> {
			Long uid = session(p);
			if (uid == null) {
				return "-1";
			}
			String[] ids = p.getOrDefault("carts", "").split(",");
			String[] nums = p.getOrDefault("nums", "").split(",");
			List<Object[]> lines = new ArrayList<Object[]>();
			List<JSONObject> used = new ArrayList<JSONObject>();
			for (int i = 0; i < ids.length; i++) {
				JSONObject c = byId(mine(carts, uid), toLong(ids[i]));
				if (c == null) {
					return warning("Your cart has changed, please open it again");
				}
				JSONObject g = byId(goods, c.optLong("object_id"));
				int n = i < nums.length ? (int) toLong(nums[i]) : c.optInt("num");
				lines.add(new Object[] { g, Math.max(1, Math.min(n, limit(g))), c.optString("att_name") });
				used.add(c);
			}
			return order(uid, p, lines, used);
		});
		routes.put("/user/order/list.view", (p, host) -> {
			Long uid = session(p);
			if (uid == null) {
				return "-1";
			}
			int type = num(p, "type");
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject order : mine(orders, uid)) {
				int status = order.optJSONObject("order").optInt("order_status");
				if (type == 0 ? status <= 3 : status == (type == 1 ? 5 : 4)) {
					list.add(0, order.optJSONObject("order"));
				}
			}
			return new JSONArray(page(list, num(p, "page"))).toString();
		});
		routes.put("/user/order/detail.view", (p, host) -> {
			Long uid = session(p);
			if (uid == null) {
				return "-1";
			}
			JSONObject order = byId(mine(orders, uid), num(p, "id"));
			if (order == null) {
				return "0";
			}
			JSONObject out = new JSONObject(order.toString());
			out.remove("user_id");
			out.remove("id");
			return out.toString();
		});
		routes.put("/user/order/cancel.view", (p, host) -> {
			Long uid = session(p);
			if (uid == null) {
				return "-1";
			}
			JSONObject order = byId(mine(orders, uid), num(p, "id"));
			if (order == null || order.optJSONObject("order").optInt("order_status") != 1) {
				return "0";
			}
			order.optJSONObject("order").put("order_status", 5);
			return "1";
		});

		// addresses
		routes.put("/user/address.view", (p, host) -> {
			Long uid = session(p);
			return uid == null ? "-1" : new JSONArray(mine(addresses, uid)).toString();
		});
		routes.put("/user/create_add.view", (p, host) -> {
			Long uid = session(p);
			if (uid == null) {
				return "-1";
			}
			JSONObject a = json("id", nextId++, "user_id", uid, "is_default", 0);
			if (!fill(a, p)) {
				return "0";
			}
			addresses.add(a);
			if (num(p, "is_default") == 1 || defaultAddress(uid) == null) {
				makeDefault(a);
			}
			return "1";
		});
		routes.put("/user/address/modify.view", (p, host) -> {
			Long uid = session(p);
			if (uid == null) {
				return "-1";
			}
			JSONObject a = byId(mine(addresses, uid), num(p, "id"));
			if (a == null || !fill(a, p)) {
				return "0";
			}
			if (num(p, "is_default") == 1) {
				makeDefault(a);
			}
			return "1";
		});
		routes.put("/user/del_address.view", (p, host) -> {
			Long uid = session(p);
			String done = remove(p, addresses);
			if (uid != null && defaultAddress(uid) == null && !mine(addresses, uid).isEmpty()) {
				makeDefault(mine(addresses, uid).get(0));
			}
			return done;
		});

		// branches and areas
		routes.put("/chainshop/site_shop.view", (p, host) -> shopList(page(shops, num(p, "page"))));
		routes.put("/chainshop/area_shop.view", (p, host) -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject s : shops) {
				if (s.optLong("area_id") == num(p, "area")) {
					list.add(s);
				}
			}
			return shopList(page(list, num(p, "page")));
		});
		routes.put("/chainshop/t_area.view", (p, host) -> new JSONArray(provinces).toString());
		routes.put("/chainshop/s_area.view", (p, host) -> {
			JSONArray out = new JSONArray();
			for (JSONObject c : cities) {
				if (c.optString("pcode").equals(p.get("area"))) {
					out.put(json("id", c.optLong("id"), "code", c.optString("code"), "name", c.optString("name")));
				}
			}
			return out.toString();
		});

		// votes
		routes.put("/vote/topics.view", (p, host) -> {
			JSONArray out = new JSONArray();
			for (JSONObject v : votes) {
				out.put(json("id", v.optLong("id"), "num", total(v), "site_id", site.optLong("id"), "type", v.optInt("type"),
						"title", v.optString("title"), "end_time", v.optString("end_time"), "url", "/vote/result.view?vote_id=" + v.optLong("id")));
			}
			return out.toString();
		});
		routes.put("/vote/result.view", (p, host) -> {
			JSONObject v = byId(votes, num(p, "vote_id"));
			if (v == null) {
				return "0";
			}
			Long uid = session(p);
			int status = uid == null ? -1 : ballots.contains(v.optLong("id") + ":" + uid) ? 1 : over(v.optString("end_time")) ? 2 : 0;
			JSONArray items = new JSONArray();
			JSONArray seeded = v.optJSONArray("items");
			for (int i = 0; i < seeded.length(); i++) {
				JSONObject item = seeded.optJSONObject(i);
				items.put(json("id", item.optLong("id"), "vote_id", v.optLong("id"), "selectnum", item.optInt("selectnum"), "value", item.optString("value")));
			}
			return new JSONArray().put(status).put(items).toString();
		});
		routes.put("/vote/action.view", (p, host) -> {
			Long uid = session(p);
			if (uid == null) {
				return "-1";
			}
			JSONObject v = byId(votes, num(p, "vote_id"));
			if (v == null || over(v.optString("end_time")) || ballots.contains(v.optLong("id") + ":" + uid)) {
				return "0";
			}
			List<JSONObject> chosen = new ArrayList<JSONObject>();
			for (String id : p.getOrDefault("item_id", "").split(",")) {
				JSONObject item = id.trim().isEmpty() ? null : byId(list(v, "items"), toLong(id));
				if (item == null || chosen.contains(item)) {
					return "0";
				}
				chosen.add(item);
			}
			if (chosen.isEmpty() || chosen.size() > v.optInt("type")) {
				return "0";
			}
			for (JSONObject item : chosen) {
				item.put("selectnum", item.optInt("selectnum") + 1);
			}
			ballots.add(v.optLong("id") + ":" + uid);
			return "1";
		});
	}

	// ------------------------------------------------------------------ replies

	private JSONArray pageList(int pageNo, long pid) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject pg : pages) {
			if (pg.optLong("pid") == pid) {
				list.add(pg);
			}
		}
		JSONArray out = new JSONArray();
		for (JSONObject pg : pageNo < 0 ? list : page(list, pageNo)) {
			int type = pg.optInt("type"), style = pg.optInt("style"), typeId = pg.optInt("type_id");
			String query = "?site_id=" + site.optLong("id") + "&cat=" + pg.optLong("cat");
			String url = typeId > 0 ? "" : type == 0 ? "/module/list.view?site_id=" + site.optLong("id") + "&pid=" + pg.optLong("id")
					: type == 2 ? "/coupon/list.view" + query : style == 5 ? "/product/tabs.view" + query : "/product/list.view" + query;
			out.put(json("name", pg.optString("name"), "icon", pg.optString("icon", "page/" + pg.optLong("id") + ".png"), "url", url,
					"module_type", type, "module_type_id", typeId, "style_id", typeId > 0 ? "" : String.valueOf(style),
					"ifbigicon", pg.optInt("big"), "memo", pg.optString("memo")));
		}
		return out;
	}

	/** Every key that any goods reader takes: lists, banner, detail, search, cart and favourites. */
	private JSONObject goodsJson(JSONObject g) {
		long id = g.optLong("id");
		JSONArray atts = new JSONArray();
		JSONObject groups = g.optJSONObject("atts");
		if (groups != null) {
			Iterator<String> names = groups.keys();
			for (int i = 1; names.hasNext(); i++) {
				String name = names.next();
				JSONArray values = groups.optJSONArray(name), infos = new JSONArray();
				for (int k = 0; k < values.length(); k++) {
					infos.put(json("id", i * 10 + k + 1, "name", values.optString(k)));
				}
				atts.put(json("id", i, "name", name, "infos", infos));
			}
		}
		String end = g.optString("end");
		return json("id", id, "name", g.optString("name"), "description", g.optString("desc"), "type", g.optInt("type"),
				"type_id", g.optLong("cat"), "old_price", g.optString("old"), "price", g.optString("price"),
				"start_time", g.optString("start", "2024-01-01 00:00"), "end_time", end, "limit", limit(g), "isOver", over(end) ? 1 : 0,
				"ifbanner", g.optInt("banner"), "banner_url", "goods/" + id + "_banner.png", "list_img", "goods/" + id + "_list.png",
				"detail_img1", "goods/" + id + "_1.png", "url", "/product/detail.view?id=" + id, "atts", atts,
				"detailimgs", images("goods/" + id + "_", g.optInt("imgs", 2)));
	}

	private JSONObject couponJson(JSONObject c) {
		long id = c.optLong("id");
		return json("id", id, "name", c.optString("name"), "description", c.optString("desc"), "list_img", "coupon/" + id + "_list.png",
				"detail_img", "coupon/" + id + "_detail.png", "start_time", c.optString("start"), "end_time", c.optString("end"),
				"isOver", over(c.optString("end")) ? 1 : 0, "url", "/coupon/detail.view?id=" + id);
	}

	private String shopList(List<JSONObject> list) {
		JSONArray out = new JSONArray();
		for (JSONObject s : list) {
			long id = s.optLong("id");
			JSONObject shop = json("id", id, "area_id", s.optLong("area_id"), "name", s.optString("name"), "simple_name", s.optString("simple_name"),
					"address", s.optString("address"), "description", s.optString("description"), "list_img", "shop/" + id + "_list.png",
					"phone", s.optString("phone"), "lat", s.optString("lat"), "lng", s.optString("lng"));
			for (int k = 1; k <= 10; k++) {
				put(shop, "img" + k, k <= s.optInt("imgs") ? "shop/" + id + "_" + k + ".png" : "");
			}
			out.put(shop);
		}
		return out.toString();
	}

	/**
	 * Comments or questions, newest first, 20 a page: of one object (obj_id and type), or of the session's
	 * user (mine). A positive id is a cursor (items older than it), otherwise page is the offset.
	 */
	private String objectList(List<JSONObject> rows, Map<String, String> p, boolean mine) throws JSONException {
		Long uid = session(p);
		long cursor = num(p, "id");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject r : rows) {
			boolean match = mine ? uid != null && r.optLong("user_id") == uid
					: r.optLong("obj_id") == num(p, "obj_id") && r.optInt("type") == num(p, "type");
			if (match && (cursor <= 0 || r.optLong("id") < cursor)) {
				list.add(0, r);
			}
		}
		JSONArray out = new JSONArray();
		for (JSONObject r : cursor > 0 ? page(list, 0) : page(list, num(p, "page"))) {
			JSONObject x = new JSONObject(r.toString());
			x.put("object_id", r.optLong("obj_id"));
			x.put("object_name", r.optString("obj_name"));
			x.put("site_id", site.optLong("id"));
			if (mine && r.has("question") && r.optString("answer").isEmpty()) {
				x.put("answer_time", JSONObject.NULL); // the user's list hides the answer of an unanswered question by this
			}
			out.put(x);
		}
		return out.toString();
	}

	private String publish(Map<String, String> p, List<JSONObject> rows, String switchKey, String textKey) {
		Long uid = session(p);
		if (uid == null) {
			return "-1";
		}
		String text = decode(p.getOrDefault(textKey, "")).trim();
		int type = num(p, "type");
		long obj = num(p, "obj_id");
		if (site.optInt(switchKey) != 0 || text.isEmpty() || byId(type == 1 ? goods : coupons, obj) == null) {
			return "0";
		}
		JSONObject row = json("id", nextId++, "obj_id", obj, "type", type, "obj_name", decode(p.getOrDefault("obj_name", "")),
				"user_id", uid, "user_name", byId(users, uid).optString("nick"), textKey, text);
		if (textKey.equals("content")) {
			put(row, "create_time", now());
		} else {
			put(row, "question_time", now());
			put(row, "answer", "");
			put(row, "answer_time", "");
		}
		rows.add(row);
		return "1";
	}

	/**
	 * Places one order from lines of {product, count, property}: checks buying, the address and the client's
	 * freight, totals goods and freight, and consumes the cart rows used.
	 */
	private String order(long uid, Map<String, String> p, List<Object[]> lines, List<JSONObject> used) throws JSONException {
		double fee = site.optDouble("fee");
		if (site.optInt("ifbuy") != 0) {
			return warning("Buying is closed at present");
		}
		JSONObject a = byId(mine(addresses, uid), num(p, "aid"));
		if (a == null) {
			return warning("Please choose a delivery address");
		}
		if (Math.abs(toDouble(p.get("freight")) - fee) > 0.005) {
			return warning("The freight is now " + fee);
		}
		long id = nextId++;
		double sum = fee;
		int count = 0;
		JSONArray items = new JSONArray();
		for (Object[] line : lines) {
			JSONObject g = (JSONObject) line[0];
			int n = (Integer) line[1];
			if (over(g.optString("end"))) {
				return warning(g.optString("name") + " is no longer sold at this price");
			}
			double price = Double.parseDouble(g.optInt("type") == 0 ? g.optString("old") : g.optString("price"));
			sum += price * n;
			count += n;
			items.put(json("product_id", g.optLong("id"), "order_id", id, "product_count", n, "product_name", g.optString("name"),
					"product_price", price, "product_property", line[2], "product_type", g.optInt("type"),
					"img", "goods/" + g.optLong("id") + "_list.png"));
		}
		sum = Math.round(sum * 100) / 100.0;
		String orderNum = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + String.format(Locale.US, "%06d", id);
		int dtime = num(p, "dtime");
		JSONObject user = byId(users, uid);
		orders.add(json("id", id, "user_id", uid,
				"order", json("id", id, "create_time", now(), "order_num", orderNum, "order_count", count, "order_sumprice", sum,
						"payment_status", 0, "order_status", 1),
				"delivery", json("address", a.optString("area") + a.optString("address"), "consignee", a.optString("linker"),
						"delivery_time", dtime >= 1 && dtime <= 3 ? dtime : 1, "email", user.optString("name").contains("@") ? user.optString("name") : "",
						"postcode", a.optString("postcode"), "mark", decode(p.getOrDefault("mark", "")), "telphone", a.optString("phone")),
				"item", items));
		carts.removeAll(used);
		return json("order_num", orderNum, "order_sumprice", sum).toString();
	}

	private String warning(String text) {
		return json("warning", text, "freight", site.optDouble("fee")).toString();
	}

	private String login(JSONObject u) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, u.optLong("id"));
		return json("id", u.optLong("id"), "sessionid", sid, "nickname", u.optString("nick")).toString();
	}

	private String remove(Map<String, String> p, List<JSONObject> rows) {
		Long uid = session(p);
		if (uid == null) {
			return "-1";
		}
		JSONObject row = byId(mine(rows, uid), num(p, "id"));
		return row != null && rows.remove(row) ? "1" : "0";
	}

	private static boolean fill(JSONObject a, Map<String, String> p) {
		for (String key : new String[] { "area", "address", "linker", "phone", "postcode" }) {
			String value = p.getOrDefault(key, "").trim();
			if (value.isEmpty()) {
				return false;
			}
			put(a, key, value);
		}
		return true;
	}

	private JSONObject defaultAddress(long uid) {
		for (JSONObject a : mine(addresses, uid)) {
			if (a.optInt("is_default") == 1) {
				return a;
			}
		}
		return null;
	}

	private void makeDefault(JSONObject a) {
		for (JSONObject other : mine(addresses, a.optLong("user_id"))) {
			put(other, "is_default", other == a ? 1 : 0);
		}
	}

	// ------------------------------------------------------------------ helpers

	private Long session(Map<String, String> p) {
		return sessions.get(p.getOrDefault("sessionid", ""));
	}

	private JSONObject user(String name) {
		for (JSONObject u : users) {
			if (u.optString("name").equalsIgnoreCase(name)) {
				return u;
			}
		}
		return null;
	}

	private static List<JSONObject> mine(List<JSONObject> rows, long uid) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject r : rows) {
			if (r.optLong("user_id") == uid) {
				out.add(r);
			}
		}
		return out;
	}

	private static JSONObject byId(List<JSONObject> rows, long id) {
		for (JSONObject r : rows) {
			if (r.optLong("id") == id) {
				return r;
			}
		}
		return null;
	}

	private boolean hasChildren(long cat) {
		for (JSONObject c : cats) {
			if (c.optLong("pid") == cat) {
				return true;
			}
		}
		return false;
	}

	/** Rows of a category and of its sub-categories; category 0 is everything. */
	private List<JSONObject> inCat(List<JSONObject> rows, long cat) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject r : rows) {
			JSONObject c = byId(cats, r.optLong("cat"));
			if (cat == 0 || r.optLong("cat") == cat || (c != null && c.optLong("pid") == cat)) {
				out.add(r);
			}
		}
		return out;
	}

	private static <T> List<T> page(List<T> list, int page) {
		int from = Math.max(0, page) * PAGE;
		return from >= list.size() ? new ArrayList<T>() : list.subList(from, Math.min(list.size(), from + PAGE));
	}

	private static int total(JSONObject vote) {
		int sum = 0;
		JSONArray items = vote.optJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			sum += items.optJSONObject(i).optInt("selectnum");
		}
		return sum;
	}

	private static int limit(JSONObject g) {
		return g.optInt("limit", 99);
	}

	/** Seed rows with "count": n stand for n numbered rows with ids from their id on. */
	private static List<JSONObject> expand(List<JSONObject> rows) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject r : rows) {
			int n = r.optInt("count", 0);
			if (n == 0) {
				out.add(r);
			}
			for (int i = 0; i < n; i++) {
				JSONObject copy = new JSONObject(r.toString());
				copy.remove("count");
				copy.put("id", r.optLong("id") + i);
				copy.put("name", r.optString("name") + " " + (i + 1));
				out.add(copy);
			}
		}
		return out;
	}

	private static List<JSONObject> list(JSONObject seed, String key) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray array = seed.optJSONArray(key);
		for (int i = 0; array != null && i < array.length(); i++) {
			out.add(array.optJSONObject(i));
		}
		return out;
	}

	private static JSONArray images(String prefix, int n) {
		JSONArray out = new JSONArray();
		for (int k = 1; k <= n; k++) {
			out.put(prefix + k + ".png");
		}
		return out;
	}

	private static int num(Map<String, String> p, String key) {
		return (int) toLong(p.get(key));
	}

	private static long toLong(String s) {
		try {
			return s == null ? 0 : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static double toDouble(String s) {
		try {
			return s == null ? -1 : Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
	}

	/** True when a "yyyy-MM-dd HH:mm" time is past; an empty time never ends. */
	private static boolean over(String time) {
		try {
			return !time.isEmpty() && new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(time).before(new Date());
		} catch (ParseException e) {
			return true;
		}
	}

	private static JSONObject json(Object... kv) {
		JSONObject object = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			put(object, (String) kv[i], kv[i + 1]);
		}
		return object;
	}

	private static void put(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	// ------------------------------------------------------------------ files

	/** An image (a solid PNG whose colour comes from its path) or the update package; null when there is none. */
	private byte[] file(String path) throws IOException {
		if (path.endsWith(".apk")) {
			int version;
			synchronized (this) {
				version = site.optInt("version");
			}
			if (!path.equals("update/mall_" + version + ".apk")) {
				return null;
			}
			ByteArrayOutputStream zip = new ByteArrayOutputStream();
			try (ZipOutputStream out = new ZipOutputStream(zip)) {
				out.putNextEntry(new ZipEntry("version.txt"));
				out.write(String.valueOf(version).getBytes(StandardCharsets.UTF_8));
			}
			return zip.toByteArray();
		}
		int rgb = path.hashCode() & 0x7f7f7f | 0x404040;
		int w = path.contains("banner") ? 160 : 80, h = 60;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(header);
		d.writeInt(w);
		d.writeInt(h);
		d.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(png, "IHDR", header.toByteArray());
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try (DeflaterOutputStream deflater = new DeflaterOutputStream(data)) {
			deflater.write(raw.toByteArray());
		}
		chunk(png, "IDAT", data.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(png);
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		d.writeInt(data.length);
		d.write(name);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}

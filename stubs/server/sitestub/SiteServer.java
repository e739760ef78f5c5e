/*
 * Stand-in for the site's servers, which can't be had here: the API host www.bookapi.example
 * (every path in the app's api/LUrl.java), the captcha at www.novelsite.example/api/app/captcha/
 * and the covers under media-host.example/media/. The test JVM's hosts file points those names
 * at 127.0.0.1, where this answers over TLS on port 443 (the certificate is made here with the
 * JDK's keytool, and this JVM is told to trust it) and serves the covers also on port 80.
 *
 * Books, chapters, magazine issues, recharge products and the shelf a new session starts with
 * come from site.json beside this file; favourites, purchases, orders, captcha codes and
 * comments live in memory, per session. Sign-in is a stand-in: a request whose cookie holds a
 * sessionid is signed in as that session. Billing is a stand-in that answers unpaid: a session's
 * balance starts at 0 and only a test's own call (addCoins, markPaid) raises it or pays its orders.
 */
package sitestub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SiteServer {
	private static final int NOT_SIGNED_IN = 50001;
	private static final int NOT_FOUND = 40400;
	private static final int REFUSED = 40001;
	private static SiteServer instance;

	private final JSONObject site;
	private final HttpServer server;
	private boolean errorPage;
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Map<Integer, JSONObject> orders = new HashMap<Integer, JSONObject>();
	private final Random random = new Random();
	private int nextId = 1;

	/** What one signed-in (or anonymous, key "") visitor has done. */
	private static class Session {
		final String id;
		int coins;
		final Map<Integer, Integer> favBooks = new LinkedHashMap<Integer, Integer>(); // book_id -> fav_id
		final Map<Integer, Integer> favIssues = new LinkedHashMap<Integer, Integer>(); // issue_id -> fid
		final Set<Integer> wholeBooks = new HashSet<Integer>();
		final Set<Integer> chapters = new HashSet<Integer>();
		final Set<Integer> issues = new HashSet<Integer>();
		final List<JSONObject> comments = new ArrayList<JSONObject>();
		String captcha;

		Session(String id) {
			this.id = id;
		}
	}

	private SiteServer() throws IOException, GeneralSecurityException, InterruptedException {
		site = JSON.parseObject(new String(Files.readAllBytes(new File("stubs/server/site.json").toPath()),
				StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		HttpsServer secureServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		secureServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
		for (HttpServer s : new HttpServer[] {server, secureServer}) {
			s.setExecutor(Executors.newCachedThreadPool());
			s.createContext(s == server ? "/media/" : "/", this::handle);
			s.start();
		}
	}

	/** A TLS context with a certificate for the API and captcha hosts, which this JVM then trusts. */
	private static SSLContext tls() throws IOException, GeneralSecurityException, InterruptedException {
		File store = new File("target/sitestub-tls.p12");
		char[] password = "sitestub".toCharArray();
		if (!store.exists()) {
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "sitestub", "-alias", "site",
					"-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=www.bookapi.example",
					"-ext", "SAN=dns:www.bookapi.example,dns:www.novelsite.example").inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
		}
		System.setProperty("javax.net.ssl.trustStore", store.getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", "sitestub");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		return tls;
	}

	/** Starts the server once for this JVM, or clears the state of the one already running. */
	public static synchronized SiteServer start() throws Exception {
		if (instance == null) {
			instance = new SiteServer();
		}
		synchronized (instance) {
			instance.sessions.clear();
			instance.orders.clear();
			instance.errorPage = false;
		}
		return instance;
	}

	/** Makes the API host answer with an HTML error page, as a proxy does while the site is down. */
	public synchronized void serveErrorPage(boolean on) {
		errorPage = on;
	}

	public synchronized void addCoins(String sessionid, int coins) {
		session(sessionid).coins += coins;
	}

	/** Marks the session's orders paid and credits the session with 100 coins a yuan. */
	public synchronized void markPaid(String sessionid) {
		for (JSONObject order : orders.values()) {
			if (order.getString("session").equals(sessionid) && !order.getBooleanValue("is_pay")) {
				order.put("is_pay", true);
				session(sessionid).coins += order.getIntValue("money") * 100;
			}
		}
	}

	public synchronized String captcha(String sessionid) {
		return session(sessionid).captcha;
	}

	public synchronized List<JSONObject> comments(String sessionid) {
		return session(sessionid).comments;
	}

	private Session session(String id) {
		Session s = sessions.get(id);
		if (s == null) {
			s = new Session(id);
			if (!id.isEmpty()) {
				JSONObject shelf = site.getJSONObject("shelf");
				for (Object bookId : shelf.getJSONArray("books")) {
					favourite(s.favBooks, (Integer) bookId);
				}
				for (Object issueId : shelf.getJSONArray("issues")) {
					favourite(s.favIssues, (Integer) issueId);
				}
			}
			sessions.put(id, s);
		}
		return s;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = new HashMap<String, String>();
			parseForm(exchange.getRequestURI().getRawQuery(), params);
			if ("POST".equals(exchange.getRequestMethod())) {
				parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
			}
			String sessionid = sessionid(exchange.getRequestHeaders().getFirst("Cookie"));
			byte[] body;
			String type;
			int status = 200;
			synchronized (this) {
				if (path.equals("/api/app/captcha/")) {
					Session s = session(sessionid == null ? "" : sessionid);
					s.captcha = String.valueOf(1000 + random.nextInt(9000));
					body = captchaPng(s.captcha);
					type = "image/png";
				} else if (path.startsWith("/media/")) {
					body = png(new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), 0xC8B89A);
					type = "image/png";
				} else if (errorPage) {
					status = 502;
					body = "<html><body><h1>502 Bad Gateway</h1></body></html>".getBytes(StandardCharsets.UTF_8);
					type = "text/html";
				} else {
					JSONObject answer = api(path, params, sessionid == null ? null : session(sessionid));
					body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
					type = "application/json; charset=utf-8";
				}
			}
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(status, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		} catch (RuntimeException e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	private JSONObject api(String path, Map<String, String> p, Session s) {
		Matcher m;
		if ((m = match("/api/book/(\\d+)/topic/all/", path)) != null) {
			JSONObject book = book(m.group(1));
			if (book == null) {
				return fail(NOT_FOUND, "书籍不存在");
			}
			JSONArray list = new JSONArray();
			for (Object o : book.getJSONArray("chapters")) {
				JSONObject c = (JSONObject) o;
				list.add(pick(c, "cid", "chapter_id", "title", "fee_type"));
			}
			JSONObject data = new JSONObject();
			data.put("book_id", book.get("book_id"));
			data.put("chapter_list", list);
			return ok(data);
		}
		if ((m = match("/api/book/(\\d+)/(\\d+)/", path)) != null) {
			return chapterDetail(book(m.group(1)), Integer.parseInt(m.group(2)), s);
		}
		if ((m = match("/api/journal/issue/(\\d+)/topic/", path)) != null) {
			JSONObject issue = issue(m.group(1));
			if (issue == null) {
				return fail(NOT_FOUND, "期刊不存在");
			}
			JSONArray list = new JSONArray();
			for (Object o : issue.getJSONArray("chapters")) {
				list.add(pick((JSONObject) o, "id", "name", "is_free"));
			}
			JSONObject data = new JSONObject();
			data.put("chapters", list);
			return ok(data);
		}
		if ((m = match("/api/journal/issue/(\\d+)/read/(\\d+)/", path)) != null) {
			return journalChapter(issue(m.group(1)), Integer.parseInt(m.group(2)), s);
		}
		if (s == null) {
			return fail(NOT_SIGNED_IN, "请先登录");
		}
		if (path.equals("/api/favorite/book/all/app/")) {
			return ok(favBooks(s));
		}
		if (path.equals("/api/favorite/book/app/")) {
			int page = Integer.parseInt(p.containsKey("page") ? p.get("page") : "1");
			JSONArray all = favBooks(s);
			JSONObject data = new JSONObject();
			data.put("list", new JSONArray(all.subList(Math.min(all.size(), (page - 1) * 10),
					Math.min(all.size(), page * 10))));
			data.put("page", page);
			return ok(data);
		}
		if (path.equals("/api/favorite/book/app/add/")) {
			JSONObject book = book(p.get("book_id"));
			if (book == null) {
				return fail(NOT_FOUND, "书籍不存在");
			}
			return ok(favBook(book, favourite(s.favBooks, book.getInteger("book_id"))));
		}
		if (path.equals("/api/favorite/book/delete/")) {
			return removeFavourites(s.favBooks, p.get("favorite_ids"));
		}
		if (path.equals("/api/favorite/journal/all/")) {
			JSONArray list = new JSONArray();
			for (Map.Entry<Integer, Integer> fav : s.favIssues.entrySet()) {
				list.add(favIssue(issue(String.valueOf(fav.getKey())), fav.getValue()));
			}
			return ok(list);
		}
		if (path.equals("/api/favorite/journal/app/add/")) {
			JSONObject issue = issue(p.get("issue_id"));
			if (issue == null) {
				return fail(NOT_FOUND, "期刊不存在");
			}
			return ok(favIssue(issue, favourite(s.favIssues, issue.getInteger("issue_id"))));
		}
		if (path.equals("/api/favorite/journal/delete/")) {
			return removeFavourites(s.favIssues, p.get("ids"));
		}
		if (path.equals("/api/money/book/subscribe/")) {
			JSONObject book = book(p.get("book_id"));
			JSONObject chapter = book == null ? null : chapter(book, parseInt(p.get("cid")));
			if (chapter == null) {
				return fail(NOT_FOUND, "章节不存在");
			}
			boolean whole = "2".equals(p.get("method"));
			int price = whole ? book.getIntValue("vips_coin") : chapter.getIntValue("coin");
			if (s.coins < price) {
				return fail(REFUSED, "余额不足");
			}
			s.coins -= price;
			if (whole) {
				s.wholeBooks.add(book.getInteger("book_id"));
			} else {
				s.chapters.add(chapter.getInteger("cid"));
			}
			return ok(new JSONObject());
		}
		if (path.equals("/api/money/journal/issue_subscribe/")) {
			JSONObject issue = issue(p.get("issue_id"));
			if (issue == null) {
				return fail(NOT_FOUND, "期刊不存在");
			}
			if (s.coins < issue.getIntValue("coin")) {
				return fail(REFUSED, "余额不足");
			}
			s.coins -= issue.getIntValue("coin");
			s.issues.add(issue.getInteger("issue_id"));
			return ok(new JSONObject());
		}
		if ((m = match("/m/pay/weixinapp/order/(\\d+)/submit/android/", path)) != null) {
			JSONObject product = find(site.getJSONArray("products"), "pid", Integer.parseInt(m.group(1)));
			if (product == null) {
				return fail(NOT_FOUND, "商品不存在");
			}
			JSONObject order = new JSONObject();
			order.put("id", nextId++);
			order.put("subject", product.get("subject"));
			order.put("money", product.get("money"));
			order.put("serial_no", "WX" + System.currentTimeMillis() + order.get("id"));
			order.put("is_pay", false);
			order.put("session", s.id);
			orders.put(order.getInteger("id"), order);
			return ok(pick(order, "id", "subject", "money", "serial_no"));
		}
		if ((m = match("/api/pay/status/(\\d+)/", path)) != null) {
			JSONObject order = orders.get(Integer.parseInt(m.group(1)));
			if (order == null || !order.getString("session").equals(s.id)) {
				return fail(NOT_FOUND, "订单不存在");
			}
			return ok(pick(order, "id", "is_pay"));
		}
		if (path.equals("/api/comment/book/post/")) {
			String expected = s.captcha;
			s.captcha = null;
			if (book(p.get("book_id")) == null) {
				return fail(NOT_FOUND, "书籍不存在");
			}
			if (expected == null || !expected.equalsIgnoreCase(p.get("code"))) {
				return fail(REFUSED, "验证码错误");
			}
			return comment(s, p, "book_id", "title", "content");
		}
		if (path.equals("/api/comment/journal/post/")) {
			if (issue(p.get("issue_id")) == null) {
				return fail(NOT_FOUND, "期刊不存在");
			}
			return comment(s, p, "issue_id", "content");
		}
		return fail(NOT_FOUND, "接口不存在");
	}

	private JSONObject chapterDetail(JSONObject book, int cid, Session s) {
		JSONObject chapter = book == null ? null : chapter(book, cid);
		if (chapter == null) {
			return fail(NOT_FOUND, "章节不存在");
		}
		JSONArray chapters = book.getJSONArray("chapters");
		int index = chapters.indexOf(chapter);
		boolean has = chapter.getIntValue("fee_type") == 1 || s != null
				&& (s.wholeBooks.contains(book.getInteger("book_id")) || s.chapters.contains(cid));
		JSONObject c = pick(chapter, "cid", "chapter_id", "title", "fee_type");
		c.put("content", has ? chapter.getString("content") : "");
		c.put("size", 1);
		c.put("has_pre", index > 0);
		c.put("has_next", index < chapters.size() - 1);
		c.put("pre_cid", index > 0 ? chapters.getJSONObject(index - 1).get("cid") : 0);
		c.put("next_cid", index < chapters.size() - 1 ? chapters.getJSONObject(index + 1).get("cid") : 0);
		int vips = 0;
		for (Object o : chapters) {
			vips += ((JSONObject) o).getIntValue("fee_type") == 2 ? 1 : 0;
		}
		JSONObject subscribe = new JSONObject();
		subscribe.put("has_subscribe", has);
		subscribe.put("vips_coin", book.get("vips_coin"));
		subscribe.put("vips_count", vips);
		subscribe.put("chapter_coin", chapter.get("coin"));
		subscribe.put("remind", false);
		JSONObject b = pick(book, "book_id", "book_name");
		b.put("chapters", chapters.size());
		JSONObject data = new JSONObject();
		data.put("chapter", c);
		data.put("subscribe", subscribe);
		data.put("book", b);
		data.put("author", pick(book, "pen_name", "author_id", "author_uid"));
		return ok(data);
	}

	private JSONObject journalChapter(JSONObject issue, int chapterId, Session s) {
		JSONArray chapters = issue == null ? null : issue.getJSONArray("chapters");
		JSONObject chapter = chapters == null ? null : find(chapters, "id", chapterId);
		if (chapter == null) {
			return fail(NOT_FOUND, "章节不存在");
		}
		int index = chapters.indexOf(chapter);
		boolean has = s != null && s.issues.contains(issue.getInteger("issue_id"));
		JSONObject data = pick(issue, "issue_id", "issue_name", "journal_id", "coin", "year_coin");
		data.put("chapter_id", chapterId);
		data.put("chapter_name", chapter.get("name"));
		data.put("is_free", chapter.get("is_free"));
		data.put("has_subscribe", has);
		data.put("content", has || chapter.getBooleanValue("is_free") ? chapter.getString("content") : "");
		data.put("has_pre", index > 0);
		data.put("has_next", index < chapters.size() - 1);
		data.put("pre_id", index > 0 ? chapters.getJSONObject(index - 1).get("id") : 0);
		data.put("next_id", index < chapters.size() - 1 ? chapters.getJSONObject(index + 1).get("id") : 0);
		return ok(data);
	}

	private JSONObject comment(Session s, Map<String, String> p, String... fields) {
		JSONObject comment = new JSONObject();
		for (String field : fields) {
			if (p.get(field) == null || p.get(field).isEmpty()) {
				return fail(REFUSED, "内容不能为空");
			}
			comment.put(field, p.get(field));
		}
		s.comments.add(comment);
		return ok(comment);
	}

	private JSONArray favBooks(Session s) {
		JSONArray list = new JSONArray();
		for (Map.Entry<Integer, Integer> fav : s.favBooks.entrySet()) {
			list.add(favBook(book(String.valueOf(fav.getKey())), fav.getValue()));
		}
		return list;
	}

	private JSONObject favBook(JSONObject book, int favId) {
		JSONObject item = pick(book, "book_id", "book_name", "pen_name", "author_id", "author_uid", "image", "intro");
		item.put("book_status", 2);
		item.put("fav_id", favId);
		return item;
	}

	private JSONObject favIssue(JSONObject issue, int fid) {
		JSONObject item = pick(issue, "issue_id", "issue_name", "image", "thumb");
		item.put("fid", fid);
		return item;
	}

	/** The favourite id of a book or issue, given a new one when it isn't a favourite yet. */
	private int favourite(Map<Integer, Integer> favourites, int id) {
		if (!favourites.containsKey(id)) {
			favourites.put(id, nextId++);
		}
		return favourites.get(id);
	}

	private JSONObject removeFavourites(Map<Integer, Integer> favourites, String ids) {
		JSONArray list = ids == null ? null : JSON.parseArray(ids);
		if (list == null || list.isEmpty() || !favourites.values().containsAll(list)) {
			return fail(NOT_FOUND, "收藏不存在");
		}
		favourites.values().removeAll(list);
		return ok(new JSONObject());
	}

	private JSONObject book(String id) {
		return find(site.getJSONArray("books"), "book_id", parseInt(id));
	}

	private JSONObject issue(String id) {
		return find(site.getJSONArray("issues"), "issue_id", parseInt(id));
	}

	private static JSONObject chapter(JSONObject book, int cid) {
		return find(book.getJSONArray("chapters"), "cid", cid);
	}

	private static JSONObject find(JSONArray list, String key, int id) {
		for (Object o : list) {
			if (((JSONObject) o).getIntValue(key) == id) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private static JSONObject pick(JSONObject from, String... keys) {
		JSONObject to = new JSONObject(true);
		for (String key : keys) {
			to.put(key, from.get(key));
		}
		return to;
	}

	private static JSONObject ok(Object data) {
		JSONObject answer = new JSONObject();
		answer.put("code", 0);
		answer.put("data", data);
		return answer;
	}

	private static JSONObject fail(int code, String msg) {
		JSONObject answer = new JSONObject();
		answer.put("code", code);
		answer.put("msg", msg);
		return answer;
	}

	private static Matcher match(String regex, String path) {
		Matcher m = Pattern.compile(regex).matcher(path);
		return m.matches() ? m : null;
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static String sessionid(String cookie) {
		if (cookie != null) {
			for (String part : cookie.split(";")) {
				String[] kv = part.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals("sessionid") && !kv[1].isEmpty()) {
					return kv[1];
				}
			}
		}
		return null;
	}

	private static void parseForm(String form, Map<String, String> into) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			String[] kv = pair.split("=", 2);
			into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** The code's digits drawn as seven-segment figures, dark on light. */
	private static byte[] captchaPng(String code) throws IOException {
		// segments a..g of each digit, as bits 0..6
		int[] digits = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
		int[][] segments = {{2, 0, 10, 2}, {12, 2, 2, 10}, {12, 14, 2, 10}, {2, 24, 10, 2},
				{0, 14, 2, 10}, {0, 2, 2, 10}, {2, 12, 10, 2}};
		BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		fill(image, 0, 0, 100, 40, 0xF0F0E0);
		for (int i = 0; i < code.length(); i++) {
			int bits = digits[code.charAt(i) - '0'];
			for (int seg = 0; seg < 7; seg++) {
				if ((bits >> seg & 1) != 0) {
					int[] r = segments[seg];
					fill(image, 10 + i * 22 + r[0], 7 + r[1], r[2], r[3], 0x203040);
				}
			}
		}
		return png(image, -1);
	}

	private static void fill(BufferedImage image, int x, int y, int w, int h, int rgb) {
		for (int i = x; i < x + w; i++) {
			for (int j = y; j < y + h; j++) {
				image.setRGB(i, j, rgb);
			}
		}
	}

	private static byte[] png(BufferedImage image, int fillRgb) throws IOException {
		if (fillRgb >= 0) {
			fill(image, 0, 0, image.getWidth(), image.getHeight(), fillRgb);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}

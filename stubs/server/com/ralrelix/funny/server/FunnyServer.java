// Stand-in for the app's server: the Funny API, its files and the OAuth sign-in, kept in memory.
package com.ralrelix.funny.server;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class FunnyServer {

	public static String latestVersion = "1.0";

	private static final String HOST = "http://127.0.0.1:18080";
	private static final String DATA = "stubs/server/news.json";

	private static HttpServer server;
	private static int seq;
	private static List<Map<String, Object>> users, news, comments, messages, reports, feedback;
	// "<who>|<id>" pairs in the order they were made; who is "u<user id>" or "d<device>"
	private static List<String> newsPraises, commentPraises, saves;
	private static Map<String, byte[]> uploads;
	private static Set<String> codes;

	public static void main(String[] args) throws InterruptedException {
		start();
		Thread.currentThread().join();
	}

	public static synchronized void start() {
		if (server != null)
			return;
		reset();
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", FunnyServer::handle);
		// the dispatcher thread takes its daemon flag from the thread that starts it
		Thread starter = new Thread(server::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	@SuppressWarnings("unchecked")
	public static synchronized void reset() {
		Map<String, Object> data;
		try {
			data = (Map<String, Object>) new Json(new String(Files.readAllBytes(Paths.get(DATA)), UTF_8)).value();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		users = (List<Map<String, Object>>) data.get("users");
		news = (List<Map<String, Object>>) data.get("news");
		comments = (List<Map<String, Object>>) data.get("comments");
		for (Map<String, Object> n : news)
			for (String k : new String[] { "thumsimg_url", "img_urls_536", "sina_gif_id", "tencent_gif_url" })
				n.putIfAbsent(k, "");
		messages = new ArrayList<>();
		reports = new ArrayList<>();
		feedback = new ArrayList<>();
		newsPraises = new ArrayList<>();
		commentPraises = new ArrayList<>();
		saves = new ArrayList<>();
		uploads = new HashMap<>();
		codes = new HashSet<>();
		seq = 1000;
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> p = new HashMap<>();
			parse(ex.getRequestURI().getRawQuery(), p);
			if (!ctype.startsWith("multipart/"))
				parse(new String(body, ISO_8859_1), p);
			synchronized (FunnyServer.class) {
				respond(ex, ex.getRequestURI().getPath(), p, body, ctype);
			}
		} finally {
			ex.close();
		}
	}

	private static void respond(HttpExchange ex, String path, Map<String, String> p, byte[] body, String ctype)
			throws IOException {
		String file = path.substring(path.lastIndexOf('/') + 1);
		if (path.equals("/mhsg/flash_data_url")) {
			json(ex, map("logo_url", HOST + "/Funny/img/ad.png", "webview_url", HOST + "/Funny/ad.html"));
		} else if (path.equals("/Funny/ad.html")) {
			send(ex, 200, "text/html; charset=utf-8",
					"<html><body><h1>搞笑大全</h1><p>每天都有新笑话</p></body></html>".getBytes(UTF_8));
		} else if (path.equals("/Funny/moreapp.jsp")) {
			send(ex, 200, "text/html; charset=utf-8",
					"<html><body><h1>推荐应用</h1><p>搞笑大全</p></body></html>".getBytes(UTF_8));
		} else if (path.startsWith("/Funny/img/") && file.matches("[\\w-]+\\.(png|jpg|gif)")) {
			String ext = file.substring(file.lastIndexOf('.') + 1);
			byte[] b = uploads.get(file);
			send(ex, 200, "image/" + (ext.equals("jpg") ? "jpeg" : ext), b != null ? b : picture(file, ext));
		} else if (path.equals("/Funny/apk/funny.apk")) {
			send(ex, 200, "application/vnd.android.package-archive", filler(file, 8192));
		} else if (path.matches("/Funny/music/[^/]+\\.mp3")) {
			send(ex, 200, "audio/mpeg", filler(file, 16384));
		} else if (path.equals("/oauth2/authorize")) {
			String code = "code" + ++seq;
			String uri = p.getOrDefault("redirect_uri", "");
			codes.add(code);
			ex.getResponseHeaders().set("Location", uri + (uri.contains("?") ? "&" : "?") + "code=" + code
					+ (p.containsKey("state") ? "&state=" + URLEncoder.encode(p.get("state"), UTF_8) : ""));
			send(ex, 302, "text/plain", new byte[0]);
		} else if (path.equals("/oauth2/access_token")) {
			json(ex, codes.remove(p.get("code"))
					? map("access_token", "token" + ++seq, "expires_in", "3600", "refresh_token", "refresh" + seq,
							"token_type", "bearer")
					: map("error", "invalid_grant", "error_description", "the code is unknown or used"));
		} else if (path.matches("/Funny/\\w+\\.do")) {
			json(ex, api(file.replace(".do", ".") + p.get("method"), p, body, ctype));
		} else {
			send(ex, 404, "text/plain", "Not Found".getBytes(US_ASCII));
		}
	}

	private static Map<String, Object> api(String action, Map<String, String> p, byte[] body, String ctype) {
		int uid = num(p.get("user_id")), from = num(p.get("from_user_id"));
		Map<String, Object> n = find(news, "news_id", num(p.get("news_id")));
		Map<String, Object> c = find(comments, "comment_id", num(p.get("comment_id")));
		List<Object> list = new ArrayList<>();
		switch (action) {
		case "news.list":
			for (Map<String, Object> x : news)
				if (num(x.get("news_type")) == num(p.get("news_type")))
					list.add(news(x, who(p, "user_id")));
			return page(list, p, null);
		case "news.getNews":
			return n == null ? fail("内容不存在") : ok(news(n, who(p, "user_id")));
		case "news.savelist":
			return page(newsOf(saves, who(p, "user_id")), p, null);
		case "news.praise":
			if (n == null)
				return fail("内容不存在");
			return done(toggle(newsPraises, who(p, "from_user_id") + "|" + n.get("news_id")) ? "赞成功" : "取消赞成功");
		case "news.comments":
			for (Map<String, Object> x : comments)
				if (num(x.get("news_id")) == num(p.get("news_id")))
					list.add(comment(x, who(p, "user_id")));
			return page(list, p, "还没有评论");
		case "comment.add": {
			Map<String, Object> u = find(users, "id", from), to = find(users, "id", num(p.get("to_user_id")));
			if (u == null)
				return fail("请先登录");
			if (n == null)
				return fail("内容不存在");
			String text = html(decode2(p.get("content")));
			if ("1".equals(p.get("type")) && to != null) {
				text = "回复<font color='#0066cc'>@" + html((String) to.get("nickname")) + "</font>：" + text;
				if (to != u)
					message(to.get("id"), u, n.get("news_id"), 0);
			}
			Map<String, Object> added = map("comment_id", ++seq, "news_id", n.get("news_id"), "from_user_id", from,
					"to_user_id", num(p.get("to_user_id")), "reply_comment_id", num(p.get("comment_id")),
					"content", text, "create_at", now());
			comments.add(0, added);
			return ok(comment(added, "u" + from));
		}
		case "comment.praise":
			if (c == null)
				return fail("评论不存在");
			if (toggle(commentPraises, who(p, "from_user_id") + "|" + c.get("comment_id"))
					&& num(c.get("from_user_id")) != from)
				message(c.get("from_user_id"), find(users, "id", from), c.get("news_id"), 1);
			return done("");
		case "comment.del":
			if (c == null || num(c.get("from_user_id")) != uid)
				return fail("只能删除自己的评论");
			comments.remove(c);
			return done("删除成功");
		case "user.login": {
			int type = num(p.get("type"));
			for (Map<String, Object> u : users) {
				if (type == 0 && num(u.get("type")) == 0 && u.get("username").equals(p.get("username"))
						&& u.get("password").equals(p.get("password")))
					return ok(u);
				if (type != 0 && num(u.get("type")) == type && u.get("uuid").equals(p.get("uuid")))
					return ok(third(u, p));
			}
			if (type == 0)
				return fail("用户名或密码错误");
			Map<String, Object> u = map("id", ++seq, "username", "", "password", "", "nickname", "",
					"uuid", p.getOrDefault("uuid", ""), "type", type, "headurl", "");
			users.add(u);
			return ok(third(u, p));
		}
		case "user.reg": {
			for (Map<String, Object> u : users)
				if (num(u.get("type")) == 0 && u.get("username").equals(p.get("username")))
					return fail("该账号已被注册");
			Map<String, Object> u = map("id", ++seq, "username", p.getOrDefault("username", ""),
					"password", p.getOrDefault("password", ""), "nickname", decode2(p.get("nickname")),
					"uuid", "", "type", 0, "headurl", "");
			users.add(u);
			return ok(u);
		}
		case "user.save": {
			String key = who(p, "user_id") + "|" + num(p.get("news_id"));
			if (n == null)
				return fail("内容不存在");
			if (saves.contains(key))
				return fail("已收藏");
			saves.add(key);
			return done("收藏成功");
		}
		case "user.delSave":
			saves.remove(who(p, "user_id") + "|" + num(p.get("news_id")));
			return done("取消收藏成功");
		case "user.praiselist":
			return page(newsOf(newsPraises, who(p, "user_id")), p, "还没有赞过");
		case "user.comments":
			for (Map<String, Object> x : comments)
				if (num(x.get("from_user_id")) == uid) {
					Map<String, Object> m = comment(x, "u" + uid);
					m.put("news_content", find(news, "news_id", num(x.get("news_id"))).get("content"));
					list.add(m);
				}
			return page(list, p, "还没有评论");
		case "user.msg":
			for (Map<String, Object> m : messages)
				if (num(m.get("to_user_id")) == uid)
					list.add(m);
			return page(list, p, null);
		case "user.head":
			return head(find(users, "id", uid), body, ctype);
		case "sys.report":
			reports.add(map("user_id", uid, "news_id", num(p.get("news_id")), "comment_id", num(p.get("comment_id")),
					"create_at", now()));
			return done("举报成功");
		case "sys.version":
			if (latestVersion.equals(p.get("version")))
				return map("code", "CODE_0012", "msg", "", "data", map());
			return map("code", "CODE_0011", "msg", "", "data", map("content", "发现新版本 " + latestVersion
					+ "：修复了一些问题，笑话更多更好笑。", "url", HOST + "/Funny/apk/funny.apk"));
		case "sys.back":
			feedback.add(map("user_id", uid, "content", decode2(p.get("content")), "email",
					p.getOrDefault("email", ""), "create_at", now()));
			return done("反馈成功");
		default:
			return fail("不支持的请求");
		}
	}

	private static Map<String, Object> third(Map<String, Object> u, Map<String, String> p) {
		u.put("nickname", decode2(p.get("nickname")));
		u.put("headurl", p.getOrDefault("headurl", ""));
		return u;
	}

	// the first part that carries a filename is the picture
	private static Map<String, Object> head(Map<String, Object> u, byte[] body, String ctype) {
		if (u == null)
			return fail("请先登录");
		String s = new String(body, ISO_8859_1);
		int at = s.indexOf("filename="), start = s.indexOf("\r\n\r\n", Math.max(at, 0)) + 4;
		if (at < 0 || start < 4)
			return fail("没有收到图片");
		int end = s.indexOf("--" + ctype.replaceFirst(".*boundary=", ""), start);
		if (end < 0)
			end = s.length();
		while (end > start && (s.charAt(end - 1) == '\r' || s.charAt(end - 1) == '\n'))
			end--;
		String name = "head_" + u.get("id") + "_" + ++seq + (s.startsWith("\u0089PNG", start) ? ".png" : ".jpg");
		uploads.put(name, s.substring(start, end).getBytes(ISO_8859_1));
		u.put("headurl", HOST + "/Funny/img/" + name);
		return map("code", "CODE_0000", "msg", "", "headurl", u.get("headurl"), "data", u);
	}

	private static void message(Object to, Map<String, Object> from, Object newsId, int type) {
		messages.add(0, map("to_user_id", to, "nickname", from == null ? "游客" : from.get("nickname"),
				"news_id", newsId, "type", type, "create_at", now()));
	}

	private static Map<String, Object> news(Map<String, Object> n, String who) {
		Map<String, Object> m = new LinkedHashMap<>(n);
		int id = num(n.get("news_id")), count = 0;
		for (Map<String, Object> c : comments)
			if (num(c.get("news_id")) == id)
				count++;
		m.put("ispraise", newsPraises.contains(who + "|" + id) ? 1 : 0);
		m.put("praise_count", num(n.get("praise_count")) + count(newsPraises, id));
		m.put("comment_count", count);
		return m;
	}

	private static List<Object> newsOf(List<String> pairs, String who) {
		List<Object> list = new ArrayList<>();
		for (String pair : pairs)
			if (pair.startsWith(who + "|"))
				list.add(0, news(find(news, "news_id", num(pair.substring(who.length() + 1))), who));
		return list;
	}

	private static Map<String, Object> comment(Map<String, Object> c, String who) {
		Map<String, Object> m = new LinkedHashMap<>(c);
		Map<String, Object> u = find(users, "id", num(c.get("from_user_id")));
		m.put("nickname", u == null ? "" : u.get("nickname"));
		m.put("headurl", u == null ? "" : u.get("headurl"));
		m.put("praise_count", num(c.get("praise_count")) + count(commentPraises, num(c.get("comment_id"))));
		m.put("ispraise", commentPraises.contains(who + "|" + c.get("comment_id")) ? 1 : 0);
		return m;
	}

	private static boolean toggle(List<String> pairs, String pair) {
		return !pairs.remove(pair) && pairs.add(pair);
	}

	private static int count(List<String> pairs, int id) {
		int count = 0;
		for (String pair : pairs)
			if (pair.endsWith("|" + id))
				count++;
		return count;
	}

	// anonymous callers (user id 0) are known by their device
	private static String who(Map<String, String> p, String key) {
		int id = num(p.get(key));
		String device = p.getOrDefault("device_id", "");
		return id > 0 ? "u" + id : "d" + (device.isEmpty() ? p.get("usercode") : device);
	}

	private static Map<String, Object> page(List<Object> all, Map<String, String> p, String emptyMsg) {
		if (all.isEmpty() && emptyMsg != null)
			return fail(emptyMsg);
		int size = num(p.get("pagesize")), from = Math.max(0, (num(p.get("current")) - 1) * size);
		Map<String, Object> r = ok(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
		r.put("columns", all.size());
		return r;
	}

	private static Map<String, Object> find(List<Map<String, Object>> list, String key, int id) {
		for (Map<String, Object> m : list)
			if (num(m.get(key)) == id)
				return m;
		return null;
	}

	private static Map<String, Object> ok(Object data) {
		return map("code", "CODE_0000", "msg", "", "data", data);
	}

	private static Map<String, Object> done(String msg) {
		return map("code", "CODE_0000", "msg", msg);
	}

	private static Map<String, Object> fail(String msg) {
		return map("code", "CODE_0001", "msg", msg);
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static int num(Object o) {
		if (o instanceof Number)
			return ((Number) o).intValue();
		try {
			return Integer.parseInt(String.valueOf(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
	}

	// fields the app sends through ConvertUtil.encode
	private static String decode2(String s) {
		return s == null ? "" : unescape(unescape(s, UTF_8), UTF_8);
	}

	private static String unescape(String s, Charset cs) {
		try {
			return URLDecoder.decode(s, cs);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static void parse(String s, Map<String, String> p) {
		if (s == null)
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				p.put(unescape(kv.substring(0, i), ISO_8859_1), unescape(kv.substring(i + 1), ISO_8859_1));
		}
	}

	private static byte[] picture(String name, String ext) throws IOException {
		BufferedImage img = new BufferedImage(96, 72, BufferedImage.TYPE_INT_RGB);
		int color = name.hashCode() & 0x7f7f7f;
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				img.setRGB(x, y, (x / 12 + y / 12) % 2 == 0 ? color : 0xffffff);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, ext.equals("jpg") ? "jpeg" : ext, out);
		return out.toByteArray();
	}

	private static byte[] filler(String name, int size) {
		byte[] seed = (name + "\n").getBytes(US_ASCII), b = new byte[size];
		for (int i = 0; i < size; i++)
			b[i] = seed[i % seed.length];
		return b;
	}

	private static void json(HttpExchange ex, Map<String, Object> m) throws IOException {
		StringBuilder sb = new StringBuilder();
		write(sb, m);
		send(ex, 200, "application/json", sb.toString().getBytes(US_ASCII));
	}

	// ASCII only: the app reads the body as ISO-8859-1 and decodes it again as UTF-8
	private static void write(StringBuilder sb, Object o) {
		String sep = "";
		if (o instanceof Map) {
			sb.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				sb.append(sep);
				write(sb, e.getKey());
				sb.append(':');
				write(sb, e.getValue());
				sep = ",";
			}
			sb.append('}');
		} else if (o instanceof List) {
			sb.append('[');
			for (Object e : (List<?>) o) {
				sb.append(sep);
				write(sb, e);
				sep = ",";
			}
			sb.append(']');
		} else if (o instanceof String) {
			sb.append('"');
			for (char ch : ((String) o).toCharArray())
				if (ch == '"' || ch == '\\')
					sb.append('\\').append(ch);
				else if (ch < 0x20 || ch > 0x7e)
					sb.append(String.format("\\u%04x", (int) ch));
				else
					sb.append(ch);
			sb.append('"');
		} else {
			sb.append(o);
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		if (b.length > 0)
			ex.getResponseBody().write(b);
	}

	// reads the shipped data file: objects, arrays, strings and integers
	private static class Json {
		private final String s;
		private int i;

		Json(String s) {
			this.s = s;
		}

		Object value() {
			char c = skip();
			if (c == '{' || c == '[') {
				Map<String, Object> m = new LinkedHashMap<>();
				List<Object> l = new ArrayList<>();
				for (i++; skip() != (c == '{' ? '}' : ']');) {
					if (c == '{') {
						String k = (String) value();
						skip();
						i++;
						m.put(k, value());
					} else {
						l.add(value());
					}
					if (skip() == ',')
						i++;
				}
				i++;
				return c == '{' ? m : l;
			}
			if (c == '"') {
				StringBuilder sb = new StringBuilder();
				for (i++; s.charAt(i) != '"'; i++)
					sb.append(s.charAt(i) == '\\' && s.charAt(++i) == 'n' ? '\n' : s.charAt(i));
				i++;
				return sb.toString();
			}
			int start = i;
			while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0)
				i++;
			return Integer.valueOf(s.substring(start, i));
		}

		private char skip() {
			while (Character.isWhitespace(s.charAt(i)))
				i++;
			return s.charAt(i);
		}
	}
}

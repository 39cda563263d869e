/*
 * Stand-in for the app's own HTTP server, http://api.service.example/api/ (com.cysanix.settings.AppSettings
 * REQUEST_DOMAIN + REQUEST_URL_PREFIX), which cannot be had. Plain JDK (com.sun.net.httpserver), no Android.
 * It answers every path of com.obdanex.assistant.models.DataMainProcess, the push pull path
 * util/get_message.php, the crash report path util/track_client_active.php, images, the APK download and
 * the Weibo sign-in pages, from a data folder (stubs/data).
 *
 * Run on its own:  java stubs/server/stubserver/ApiServer.java 8080 stubs/data
 * From tests:      ApiServer s = ApiServer.start(0, new File("stubs/data")); ... s.port() ... s.stop();
 * The app reaches it through its debug proxy (127.0.0.1:port): requests come in absolute form
 * (GET http://api.service.example/api/... HTTP/1.1); plain paths (/api/...) are served the same way.
 *
 * JSON envelope of every JSON answer (all values are strings):
 *   {"result":"1", "message":"", "totalcount":"N", <detail fields>, "items":[{...},{...}]}
 * result "1" = success, anything else = failure with a Chinese "message". "items" (list rows) and
 * "totalcount" (all rows, for paging) appear on list answers; every other top-level field is detail
 * information (e.g. "timestamp", "token"). Article and topic answers carry their fields at the top level.
 * Unknown paths give HTTP 404; /admin/fail makes the next answers fail on demand.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ApiServer {
	public static final String HOST = "api.service.example";
	public static final String BASE = "http://" + HOST + "/api/";

	private final File dir;
	private HttpServer http;
	private final List<Map<String, Object>> categories, articles, topics;
	private final Map<String, Object> ads, version;
	private final List<String> requests = new ArrayList<String>();
	private final List<Map<String, String>> feedbacks = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> posts = new ArrayList<Map<String, String>>();
	private final List<String> crashReports = new ArrayList<String>();
	private Map<String, String> lastTrace = null;
	/** oauth token -> {target, user, secret}; Weibo tickets -> token. */
	private final Map<String, Map<String, String>> weiboTokens = new HashMap<String, Map<String, String>>();
	private final Map<String, String> weiboTickets = new HashMap<String, String>();
	/** Push messages: per token queue, plus broadcasts read through a per-token cursor. */
	private final Map<String, List<Map<String, String>>> queues = new LinkedHashMap<String, List<Map<String, String>>>();
	private final List<Map<String, String>> broadcast = new ArrayList<Map<String, String>>();
	private final Map<String, Integer> cursors = new HashMap<String, Integer>();
	private int messageId = 0;
	private int failCount = 0, failStatus = 500;
	private String failBody = "";
	private long delayMs = 0;
	/** The newest list timestamp handed out; articles added later are newer, so its pages stay as they were. */
	private long lastSnapshot = 0;

	@SuppressWarnings("unchecked")
	private ApiServer(File dataDir) throws IOException {
		dir = dataDir;
		categories = (List<Map<String, Object>>) Json.parse(read("categories.json"));
		articles = (List<Map<String, Object>>) Json.parse(read("articles.json"));
		topics = (List<Map<String, Object>>) Json.parse(read("topics.json"));
		ads = (Map<String, Object>) Json.parse(read("ads.json"));
		version = (Map<String, Object>) Json.parse(read("version.json"));
	}

	/** Starts on 127.0.0.1:port (0 = a free port) serving dataDir; stop() ends it. */
	public static ApiServer start(int port, File dataDir) throws IOException {
		ApiServer s = new ApiServer(dataDir);
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.http.createContext("/", s::handle);
		s.http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "ApiServer");
			t.setDaemon(true);
			return t;
		}));
		s.http.start();
		return s;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		ApiServer s = start(port, new File(args.length > 1 ? args[1] : "stubs/data"));
		System.out.println("ApiServer on 127.0.0.1:" + s.port() + " (proxy for " + BASE + ")");
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	// ---- hooks for tests (the same as the /admin/ paths) ----

	/** Queues a push message (content, pushtype, pushurl, ok_button_text) for a token; "*" or null = every client. */
	public synchronized void push(String token, Map<String, String> msg) {
		Map<String, String> m = new LinkedHashMap<String, String>(msg);
		m.put("messageid", String.valueOf(++messageId));
		if (token == null || token.length() < 1 || "*".equals(token))
			broadcast.add(m);
		else
			queue(token).add(m);
	}

	/** The next count answers under /api/ get this HTTP status and body (e.g. 500, or 200 with "not json"). */
	public synchronized void failNext(int count, int status, String body) {
		failCount = count;
		failStatus = status;
		failBody = body == null ? "" : body;
	}

	/** Sets the offered version: versioncode above the app's = optional upgrade, compatible above it = forced. */
	public synchronized void setVersion(int versioncode, int compatible) {
		version.put("versioncode", String.valueOf(versioncode));
		version.put("compatible", String.valueOf(compatible));
	}

	/** Delays every answer (for the diagnosis speed test). */
	public synchronized void setDelay(long ms) {
		delayMs = ms;
	}

	/** Adds an article now (newest first in its category), e.g. to see the list timestamp keep page 2 stable. */
	public synchronized void addArticle(String categoryId, String id, String title, String content) {
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		a.put("id", id);
		a.put("category_id", categoryId);
		a.put("title", title);
		a.put("summary", title);
		a.put("ts", String.valueOf(Math.max(now(), lastSnapshot + 1)));
		a.put("content", content);
		articles.add(a);
	}

	/** Signs in to Weibo as the pages do; gives {oauth_token, oauth_token_secret}. */
	public synchronized String[] weiboSignIn(String target, String user) {
		String token = newId(), secret = newId();
		Map<String, String> t = new HashMap<String, String>();
		t.put("target", target);
		t.put("user", user);
		t.put("secret", secret);
		weiboTokens.put(token, t);
		return new String[] { token, secret };
	}

	public synchronized List<Map<String, String>> feedbacks() {
		return new ArrayList<Map<String, String>>(feedbacks);
	}

	/** Weibo posts and follows: target, user, content, content_imgurl (or action=follow). */
	public synchronized List<Map<String, String>> posts() {
		return new ArrayList<Map<String, String>>(posts);
	}

	/** The last usage report of util/get_version.php (client_data = the trace counts "3:0:5"), or null. */
	public synchronized Map<String, String> lastTrace() {
		return lastTrace;
	}

	public synchronized List<String> crashReports() {
		return new ArrayList<String>(crashReports);
	}

	/** Every request as "METHOD uri", the uri as received (absolute form when it came through the proxy). */
	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	/** Push tokens handed out or seen by util/get_message.php. */
	public synchronized List<String> tokens() {
		return new ArrayList<String>(queues.keySet());
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath() == null ? "/" : uri.getPath();
			byte[] body = readAll(ex);
			Map<String, String> p = form(uri.getRawQuery());
			if ("POST".equals(ex.getRequestMethod()))
				p.putAll(form(new String(body, StandardCharsets.UTF_8)));
			long delay;
			boolean fail;
			synchronized (this) {
				requests.add(ex.getRequestMethod() + " " + uri);
				delay = delayMs;
				fail = failCount > 0 && path.startsWith("/api/");
				if (fail)
					failCount--;
			}
			if (delay > 0)
				Thread.sleep(delay);
			if (uri.getHost() != null && !HOST.equalsIgnoreCase(uri.getHost())) {
				send(ex, 502, "text/plain", "unknown host".getBytes());
			} else if (fail) {
				send(ex, failStatus, "text/plain; charset=utf-8", failBody.getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/api/")) {
				api(ex, path.substring(5), p, body);
			} else if (path.startsWith("/admin/")) {
				admin(ex, path.substring(7), p);
			} else {
				send(ex, 404, "text/plain", "not found".getBytes());
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes());
		} finally {
			ex.close();
		}
	}

	private void api(HttpExchange ex, String path, Map<String, String> p, byte[] body) throws IOException {
		Map<String, Object> r;
		switch (path) {
		case "51jobbook/get_ads.php": r = getAds(p.get("adtype")); break;
		case "51jobbook/get_categories.php": r = list(new ArrayList<Object>(categories), 0, 0); break;
		case "51jobbook/get_articles.php": r = getArticles(p); break;
		case "51jobbook/get_category_package.php":
			byte[] zip = categoryPackage(p.get("category_id"), p.get("last_timestamp"));
			if (zip == null)
				json(ex, 404, error("分类不存在"));
			else
				send(ex, 200, "application/zip", zip);
			return;
		case "51jobbook/get_article_info.php": r = articleInfo(p.get("article_id")); break;
		case "51jobbook/get_special_topic_info.php": r = topicInfo(p.get("topic_id")); break;
		case "51jobbook/article_search.php": r = search(p); break;
		case "51jobbook/article_page.php": articlePage(ex, p.get("article_id")); return;
		case "market/add_feedback.php": r = addFeedback(p); break;
		case "util/get_version.php": r = getVersion(new String(body, StandardCharsets.UTF_8)); break;
		case "util/track_client_active.php": r = crashReport(p, body); break;
		case "util/get_message.php": r = getMessages(p.get("token"), p.get("uuid")); break;
		case "util/weibo_request.php": weiboRequest(ex, p.get("target")); return;
		case "util/weibo_login.php": weiboLogin(ex, p, "POST".equals(ex.getRequestMethod())); return;
		case "util/weibo_callback.php": weiboCallback(ex, p.get("ticket")); return;
		case "util/weibo_sendmsg.php": r = weiboSend(p, false); break;
		case "util/add_friendships.php": r = weiboSend(p, true); break;
		default:
			if (path.startsWith("images/") || path.startsWith("download/")) {
				File f = new File(dir, path.startsWith("images/") ? path : path.substring(9));
				boolean ok = path.startsWith("images/") ? f.getParentFile().getName().equals("images")
						: f.getName().equals(version.get("apk"));
				if (ok && f.isFile()) {
					send(ex, 200, path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive", Files.readAllBytes(f.toPath()));
					return;
				}
			}
			send(ex, 404, "text/plain", "not found".getBytes());
			return;
		}
		json(ex, 200, r);
	}

	/** /admin/push?token=&content=&pushtype=&pushurl=&ok_button_text=, /admin/fail?count=&status=&body=,
	 * /admin/version?versioncode=&compatible=, /admin/state. */
	private void admin(HttpExchange ex, String path, Map<String, String> p) throws IOException {
		Map<String, Object> r = ok();
		if ("push".equals(path)) {
			Map<String, String> m = new LinkedHashMap<String, String>(p);
			m.remove("token");
			push(p.get("token"), m);
		} else if ("fail".equals(path)) {
			failNext(toInt(p.get("count"), 1), toInt(p.get("status"), 500), p.get("body"));
		} else if ("version".equals(path)) {
			setVersion(toInt(p.get("versioncode"), 1), toInt(p.get("compatible"), 0));
		} else if ("state".equals(path)) {
			synchronized (this) {
				r.put("tokens", tokens());
				r.put("feedbacks", feedbacks);
				r.put("posts", posts);
				r.put("trace", lastTrace);
				r.put("requests", String.valueOf(requests.size()));
			}
		} else {
			send(ex, 404, "text/plain", "not found".getBytes());
			return;
		}
		json(ex, 200, r);
	}

	// ---- the answers ----

	private Map<String, Object> getAds(String adtype) {
		Object list = ads.get(adtype == null ? "" : adtype);
		if (!(list instanceof List))
			return error("广告类型无效");
		List<Object> items = new ArrayList<Object>();
		for (Object o : (List<?>) list) {
			Map<String, Object> a = new LinkedHashMap<String, Object>(cast(o));
			a.put("imgurl", BASE + "images/" + a.remove("img"));
			items.add(a);
		}
		return list(items, 0, 0);
	}

	private synchronized Map<String, Object> getArticles(Map<String, String> p) {
		String cat = p.get("category_id");
		if (find(categories, cat) == null)
			return error("分类不存在");
		long snapshot = snapshot(p.get("timestamp"));
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> e : entries(cat))
			if (toLong((String) e.get("ts"), 0) <= snapshot)
				rows.add(row(e));
		Map<String, Object> r = list(rows, toInt(p.get("pageno"), 1), toInt(p.get("pagesize"), 20));
		r.put("category_id", cat);
		r.put("timestamp", String.valueOf(snapshot));
		return r;
	}

	/** The timestamp sent with a later page, or (page 1: none sent) a new one covering every entry so far. */
	private long snapshot(String ts) {
		if (ts != null && ts.trim().length() > 0)
			return toLong(ts, now());
		long t = now();
		for (Map<String, Object> a : articles)
			t = Math.max(t, toLong((String) a.get("ts"), 0));
		return lastSnapshot = Math.max(t, lastSnapshot);
	}

	/** Articles and topics of a category, newest first. */
	private List<Map<String, Object>> entries(String cat) {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : articles)
			if (cat.equals(a.get("category_id")))
				all.add(a);
		for (Map<String, Object> t : topics)
			if (cat.equals(t.get("category_id")))
				all.add(t);
		Collections.sort(all, (a, b) -> Long.compare(toLong((String) b.get("ts"), 0), toLong((String) a.get("ts"), 0)));
		return all;
	}

	/** A list row: id, title, summary, imgurl, post_time, is_special ("1" = topic). */
	private Map<String, Object> row(Map<String, Object> e) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		boolean topic = e.containsKey("articles");
		r.put("id", e.get("id"));
		r.put("title", e.get("title"));
		r.put("summary", e.get("summary"));
		r.put("imgurl", topic ? BASE + "images/" + e.get("img") : firstImage(e));
		r.put("post_time", postTime(e));
		r.put("is_special", topic ? "1" : "0");
		return r;
	}

	private String firstImage(Map<String, Object> a) {
		List<?> imgs = (List<?>) a.get("imgs");
		return imgs == null || imgs.isEmpty() ? "" : BASE + "images/" + imgs.get(0);
	}

	private synchronized Map<String, Object> articleInfo(String id) {
		Map<String, Object> a = find(articles, id);
		if (a == null)
			return error("文章不存在或已删除");
		Map<String, Object> r = ok();
		r.put("id", id);
		r.put("title", a.get("title"));
		r.put("summary", a.get("summary"));
		r.put("post_time", postTime(a));
		r.put("content", a.get("content"));
		List<Object> imgs = new ArrayList<Object>();
		if (a.get("imgs") != null)
			for (Object name : (List<?>) a.get("imgs")) {
				Map<String, Object> img = new LinkedHashMap<String, Object>();
				img.put("src", BASE + "images/" + name);
				imgs.add(img);
			}
		r.put("content_imgs", imgs);
		String url = BASE + "51jobbook/article_page.php?article_id=" + id;
		r.put("share_url", url);
		r.put("share_img", firstImage(a));
		r.put("share_txt", "【" + a.get("title") + "】" + a.get("summary"));
		r.put("email_title", a.get("title"));
		r.put("email_txt", a.get("summary") + "\n" + url);
		r.put("sms_txt", a.get("title") + " " + url);
		return r;
	}

	private synchronized Map<String, Object> topicInfo(String id) {
		Map<String, Object> t = find(topics, id);
		if (t == null)
			return error("专题不存在或已删除");
		List<Object> rows = new ArrayList<Object>();
		for (Object aid : (List<?>) t.get("articles")) {
			Map<String, Object> a = find(articles, (String) aid);
			if (a != null)
				rows.add(row(a));
		}
		Map<String, Object> r = list(rows, 0, 0);
		r.put("id", id);
		r.put("title", t.get("title"));
		r.put("summary", t.get("summary"));
		r.put("topic_img", BASE + "images/" + t.get("img"));
		r.put("post_time", postTime(t));
		return r;
	}

	/** keywords (all must match), keywords_type 0 = titles, 1 = full text; timestamp, pageno, pagesize as the lists. */
	private synchronized Map<String, Object> search(Map<String, String> p) {
		String[] words = p.getOrDefault("keywords", "").trim().split("\\s+");
		if (words[0].length() < 1)
			return error("请输入搜索关键字");
		boolean fullText = !"0".equals(p.get("keywords_type"));
		long snapshot = snapshot(p.get("timestamp"));
		List<Map<String, Object>> hits = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : articles) {
			String text = (String) a.get("title");
			if (fullText)
				text += " " + a.get("summary") + " " + ((String) a.get("content")).replaceAll("<[^>]*>", " ");
			boolean all = toLong((String) a.get("ts"), 0) <= snapshot;
			for (String w : words)
				all &= text.toLowerCase().contains(w.toLowerCase());
			if (all)
				hits.add(a);
		}
		Collections.sort(hits, (a, b) -> Long.compare(toLong((String) b.get("ts"), 0), toLong((String) a.get("ts"), 0)));
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> a : hits)
			rows.add(row(a));
		Map<String, Object> r = list(rows, toInt(p.get("pageno"), 1), toInt(p.get("pagesize"), 10));
		r.put("timestamp", String.valueOf(snapshot));
		return r;
	}

	/**
	 * The offline package, in the layout FileOprateUtil.setZipFileToCache reads: package-info.json (result,
	 * timestamp, "articles" [{article-id, article-name}], "special-topics" [{topic-id, topic-name}], "images"
	 * [{image-real-url, image-name}]), article.json (the first list page, as get_articles.php), articles/NAME,
	 * special-topics/NAME (as get_article_info / get_special_topic_info) and images/NAME (the image bytes).
	 * Only entries newer than last_timestamp get their article, topic and image files.
	 */
	private synchronized byte[] categoryPackage(String cat, String last) throws IOException {
		if (find(categories, cat) == null)
			return null;
		long since = toLong(last, 0);
		Map<String, String> q = new HashMap<String, String>();
		q.put("category_id", cat);
		Map<String, Object> list = getArticles(q);
		List<Object> arts = new ArrayList<Object>(), tops = new ArrayList<Object>(), imgs = new ArrayList<Object>();
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		List<String> imageNames = new ArrayList<String>();
		List<Map<String, Object>> todo = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> e : entries(cat))
			if (toLong((String) e.get("ts"), 0) > since)
				todo.add(e);
		for (int i = 0; i < todo.size(); i++) {
			Map<String, Object> e = todo.get(i);
			String id = (String) e.get("id"), name = id + ".json";
			if (e.containsKey("articles")) {
				tops.add(entry("topic-id", id, "topic-name", name));
				files.put("special-topics/" + name, Json.write(topicInfo(id)).getBytes(StandardCharsets.UTF_8));
				imageNames.add((String) e.get("img"));
				for (Object aid : (List<?>) e.get("articles"))
					if (find(articles, (String) aid) != null && !todo.contains(find(articles, (String) aid)))
						todo.add(find(articles, (String) aid));
			} else {
				arts.add(entry("article-id", id, "article-name", name));
				files.put("articles/" + name, Json.write(articleInfo(id)).getBytes(StandardCharsets.UTF_8));
				if (e.get("imgs") != null)
					for (Object img : (List<?>) e.get("imgs"))
						imageNames.add((String) img);
			}
		}
		for (String img : imageNames)
			if (!files.containsKey("images/" + img)) {
				imgs.add(entry("image-real-url", BASE + "images/" + img, "image-name", img));
				files.put("images/" + img, Files.readAllBytes(new File(dir, "images/" + img).toPath()));
			}
		Map<String, Object> info = ok();
		info.put("category_id", cat);
		info.put("timestamp", list.get("timestamp"));
		info.put("articles", arts);
		info.put("special-topics", tops);
		info.put("images", imgs);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("package-info.json"));
			zip.write(Json.write(info).getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("article.json"));
			zip.write(Json.write(list).getBytes(StandardCharsets.UTF_8));
			for (Map.Entry<String, byte[]> f : files.entrySet()) {
				zip.putNextEntry(new ZipEntry(f.getKey()));
				zip.write(f.getValue());
			}
		}
		return bytes.toByteArray();
	}

	private static Map<String, Object> entry(String k1, String v1, String k2, String v2) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put(k1, v1);
		m.put(k2, v2);
		return m;
	}

	/** The page share_url points at; it links back into the app (job51book://home/show_article). */
	private void articlePage(HttpExchange ex, String id) throws IOException {
		Map<String, Object> a = articleInfo(id);
		if (!"1".equals(a.get("result"))) {
			html(ex, 404, "文章不存在", "<p>" + a.get("message") + "</p>");
			return;
		}
		String body = (String) a.get("content");
		int i = 1;
		for (Object img : (List<?>) a.get("content_imgs"))
			body = body.replace("<!--IMG##" + i++ + "-->", "<img src=\"" + ((Map<?, ?>) img).get("src") + "\">");
		html(ex, 200, (String) a.get("title"), "<h1>" + a.get("title") + "</h1><p>" + a.get("post_time") + "</p>" + body
				+ "<p><a href=\"job51book://home/show_article?articleid=" + id + "\">在职场助手中打开</a></p>");
	}

	private synchronized Map<String, Object> addFeedback(Map<String, String> p) {
		String text = p.getOrDefault("feedback", "").trim();
		if (text.length() < 1)
			return error("反馈内容不能为空");
		Map<String, String> f = new LinkedHashMap<String, String>();
		f.put("feedback", text);
		f.put("contact", p.getOrDefault("contact", ""));
		f.put("productname", p.getOrDefault("productname", ""));
		f.put("uuid", p.getOrDefault("uuid", ""));
		f.put("time", String.valueOf(now()));
		feedbacks.add(f);
		Map<String, Object> r = ok();
		r.put("message", "提交成功，感谢您的反馈！");
		return r;
	}

	/**
	 * Takes the usage report (TRACKING.getTracePostData: client_type, productname, client_version, client_os,
	 * client_uuid, client_data, client_valid = md5(uuid-android-version-data)) and answers two rows:
	 * type "client" (versionname, versioncode, compatible, updatelog, downloadurl, valid = the APK's MD5)
	 * and type "dd" (the report's receipt).
	 */
	private synchronized Map<String, Object> getVersion(String raw) {
		Map<String, String> t = new LinkedHashMap<String, String>();
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				t.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		String data = t.get("client_data");
		if (data != null && !md5((t.get("client_uuid") + "-android-" + t.get("client_version") + "-" + data).getBytes(StandardCharsets.UTF_8))
				.equals(t.get("client_valid")))
			return error("使用统计校验失败");
		if (!t.isEmpty())
			lastTrace = t;
		File apk = new File(dir, (String) version.get("apk"));
		Map<String, Object> client = new LinkedHashMap<String, Object>();
		client.put("type", "client");
		for (String k : new String[] { "versionname", "versioncode", "compatible", "updatelog" })
			client.put(k, version.get(k));
		client.put("downloadurl", BASE + "download/" + apk.getName());
		try {
			client.put("valid", md5(Files.readAllBytes(apk.toPath())));
		} catch (IOException e) {
			client.put("valid", "");
		}
		Map<String, Object> dd = new LinkedHashMap<String, Object>();
		dd.put("type", "dd");
		dd.put("received", data == null ? "0" : "1");
		dd.put("time", String.valueOf(now()));
		List<Object> items = new ArrayList<Object>();
		items.add(client);
		items.add(dd);
		return list(items, 0, 0);
	}

	private synchronized Map<String, Object> crashReport(Map<String, String> p, byte[] body) {
		crashReports.add(p.getOrDefault("action", "") + ":" + new String(body, StandardCharsets.UTF_8));
		return ok();
	}

	/**
	 * The push pull: token = the client's token ("" on the first pull: the server hands one out, made from
	 * the uuid parameter when there is one). Answers "token" and the messages waiting for it as items
	 * (messageid, content, pushtype = article|topic|inurl|outurl, pushurl, ok_button_text); each is given once.
	 */
	private synchronized Map<String, Object> getMessages(String token, String uuid) {
		if (token == null || token.trim().length() < 1)
			token = uuid != null && uuid.length() > 0 ? md5(("push-" + uuid).getBytes(StandardCharsets.UTF_8)) : newId();
		token = token.trim();
		List<Object> items = new ArrayList<Object>(queue(token));
		queue(token).clear();
		items.addAll(broadcast.subList(cursors.getOrDefault(token, 0), broadcast.size()));
		cursors.put(token, broadcast.size());
		Map<String, Object> r = list(items, 0, 0);
		r.put("token", token);
		return r;
	}

	private List<Map<String, String>> queue(String token) {
		List<Map<String, String>> q = queues.get(token);
		if (q == null)
			queues.put(token, q = new ArrayList<Map<String, String>>());
		return q;
	}

	// ---- Weibo: request -> (302) sign-in page -> (POST, 302) callback page holding the tokens ----

	private static String weiboName(String target) {
		return "sina.weibo".equals(target) ? "新浪微博" : "qq.weibo".equals(target) ? "腾讯微博" : null;
	}

	private void weiboRequest(HttpExchange ex, String target) throws IOException {
		if (weiboName(target) == null) {
			html(ex, 400, "授权失败", "<p>不支持的微博：" + esc(target) + "</p>");
			return;
		}
		ex.getResponseHeaders().set("Location", BASE + "util/weibo_login.php?target=" + URLEncoder.encode(target, "UTF-8"));
		send(ex, 302, "text/plain", new byte[0]);
	}

	private void weiboLogin(HttpExchange ex, Map<String, String> p, boolean post) throws IOException {
		String target = p.getOrDefault("target", ""), user = p.getOrDefault("user", "").trim();
		if (weiboName(target) == null) {
			html(ex, 400, "授权失败", "<p>不支持的微博</p>");
			return;
		}
		if (post && user.length() > 0) {
			String[] tk = weiboSignIn(target, user);
			String ticket = newId();
			synchronized (this) {
				weiboTickets.put(ticket, tk[0]);
			}
			ex.getResponseHeaders().set("Location", BASE + "util/weibo_callback.php?target=" + URLEncoder.encode(target, "UTF-8") + "&ticket=" + ticket);
			send(ex, 302, "text/plain", new byte[0]);
			return;
		}
		html(ex, 200, weiboName(target) + "授权", "<h1>" + weiboName(target) + "授权</h1>"
				+ (post ? "<p style=\"color:red\">请输入帐号</p>" : "")
				+ "<form method=\"post\" action=\"" + BASE + "util/weibo_login.php\">"
				+ "<input type=\"hidden\" name=\"target\" value=\"" + esc(target) + "\">"
				+ "<p>帐号 <input name=\"user\" value=\"\"></p><p>密码 <input type=\"password\" name=\"password\"></p>"
				+ "<p><input type=\"submit\" value=\"授权\"> <a href=\"#\" node-type=\"cancel\""
				+ " onclick=\"window.jobsAPI.OAUTH_CANCEL(true);return false;\">取消</a></p></form>");
	}

	/** Sets window.OAUTH_STATUS ("1" or "0"), USER_NAME, OAUTH_TOKEN and OAUTH_TOKEN_SECRET, which WeiboAuthorizeActivity reads. */
	private void weiboCallback(HttpExchange ex, String ticket) throws IOException {
		Map<String, String> t = null;
		String token = null;
		synchronized (this) {
			token = ticket == null ? null : weiboTickets.remove(ticket);
			if (token != null)
				t = weiboTokens.get(token);
		}
		String js = t == null ? "window.OAUTH_STATUS='0';"
				: "window.OAUTH_STATUS='1';window.USER_NAME='" + js(t.get("user")) + "';window.OAUTH_TOKEN='" + token
						+ "';window.OAUTH_TOKEN_SECRET='" + t.get("secret") + "';";
		html(ex, 200, t == null ? "授权失败" : "授权成功", "<script>" + js + "</script><p>" + (t == null ? "授权失败" : "授权成功") + "</p>");
	}

	/** util/weibo_sendmsg.php (content at most 140 characters, content_imgurl) and util/add_friendships.php. */
	private synchronized Map<String, Object> weiboSend(Map<String, String> p, boolean follow) {
		Map<String, String> t = weiboTokens.get(p.getOrDefault("oauth_token", ""));
		if (t == null || !t.get("secret").equals(p.get("oauth_token_secret")) || !t.get("target").equals(p.get("target")))
			return error("授权已失效，请重新授权");
		String content = p.getOrDefault("content", "").trim();
		if (!follow && content.length() < 1)
			return error("微博内容不能为空");
		if (!follow && content.codePointCount(0, content.length()) > 140)
			return error("微博内容不能超过140个字");
		Map<String, String> post = new LinkedHashMap<String, String>();
		post.put("target", t.get("target"));
		post.put("user", t.get("user"));
		if (follow) {
			post.put("action", "follow");
		} else {
			post.put("content", content);
			post.put("content_imgurl", p.getOrDefault("content_imgurl", ""));
		}
		posts.add(post);
		Map<String, Object> r = ok();
		r.put("message", follow ? "关注成功" : "发送成功");
		return r;
	}

	// ---- helpers ----

	private static Map<String, Object> ok() {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("result", "1");
		r.put("message", "");
		return r;
	}

	private static Map<String, Object> error(String message) {
		Map<String, Object> r = ok();
		r.put("result", "0");
		r.put("message", message);
		return r;
	}

	/** A list answer: all rows, or page pageno of pagesize rows when pagesize > 0. */
	private static Map<String, Object> list(List<Object> rows, int pageno, int pagesize) {
		Map<String, Object> r = ok();
		r.put("totalcount", String.valueOf(rows.size()));
		if (pagesize > 0) {
			pageno = Math.max(1, pageno);
			int from = Math.min(rows.size(), (pageno - 1) * Math.min(pagesize, 100));
			rows = rows.subList(from, Math.min(rows.size(), from + Math.min(pagesize, 100)));
			r.put("pageno", String.valueOf(pageno));
			r.put("pagesize", String.valueOf(pagesize));
		}
		r.put("items", rows);
		return r;
	}

	private static Map<String, Object> find(List<Map<String, Object>> list, String id) {
		for (Map<String, Object> m : list)
			if (m.get("id").equals(id))
				return m;
		return null;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> cast(Object o) {
		return (Map<String, Object>) o;
	}

	private static String postTime(Map<String, Object> e) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		return f.format(new Date(toLong((String) e.get("ts"), 0) * 1000));
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static int toInt(String s, int def) {
		return (int) toLong(s, def);
	}

	private static long toLong(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	static String md5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String js(String s) {
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c");
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
	}

	private static byte[] readAll(HttpExchange ex) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = ex.getRequestBody().read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static Map<String, String> form(String s) throws IOException {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (s != null)
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				if (pair.length() > 0)
					m.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
							eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		return m;
	}

	private static void json(HttpExchange ex, int status, Map<String, Object> r) throws IOException {
		send(ex, status, "application/json; charset=utf-8", Json.write(r).getBytes(StandardCharsets.UTF_8));
	}

	private static void html(HttpExchange ex, int status, String title, String body) throws IOException {
		send(ex, status, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
				+ "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
	}

	/** Just enough JSON: objects (LinkedHashMap), arrays (ArrayList), strings, numbers and literals as strings. */
	static class Json {
		private final String s;
		private int i;

		private Json(String s) {
			this.s = s;
		}

		static Object parse(String s) {
			Json j = new Json(s);
			Object v = j.value();
			j.ws();
			if (j.i < s.length())
				throw new IllegalArgumentException("JSON: trailing text at " + j.i);
			return v;
		}

		private void ws() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i)))
				i++;
		}

		private Object value() {
			ws();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				i++;
				ws();
				if (s.charAt(i) == '}') {
					i++;
					return m;
				}
				while (true) {
					ws();
					String k = string();
					ws();
					expect(':');
					m.put(k, value());
					ws();
					if (s.charAt(i++) == '}')
						return m;
				}
			}
			if (c == '[') {
				List<Object> l = new ArrayList<Object>();
				i++;
				ws();
				if (s.charAt(i) == ']') {
					i++;
					return l;
				}
				while (true) {
					l.add(value());
					ws();
					if (s.charAt(i++) == ']')
						return l;
				}
			}
			if (c == '"')
				return string();
			// Numbers, true and false come back as their text, so 12 gives the string "12", where
			// a standard JSON parser gives a number or a boolean; only the literal null gives
			// null.
			int start = i;
			while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0)
				i++;
			String lit = s.substring(start, i);
			return "null".equals(lit) ? null : lit;
		}

		private void expect(char c) {
			if (s.charAt(i++) != c)
				throw new IllegalArgumentException("JSON: '" + c + "' expected at " + (i - 1));
		}

		private String string() {
			expect('"');
			StringBuilder sb = new StringBuilder();
			char c;
			while ((c = s.charAt(i++)) != '"') {
				if (c == '\\') {
					c = s.charAt(i++);
					switch (c) {
					case 'n': c = '\n'; break;
					case 't': c = '\t'; break;
					case 'r': c = '\r'; break;
					case 'b': c = '\b'; break;
					case 'f': c = '\f'; break;
					case 'u': c = (char) Integer.parseInt(s.substring(i, i + 4), 16); i += 4; break;
					default: break;
					}
				}
				sb.append(c);
			}
			return sb.toString();
		}

		static String write(Object v) {
			StringBuilder sb = new StringBuilder();
			write(sb, v);
			return sb.toString();
		}

		private static void write(StringBuilder sb, Object v) {
			if (v == null) {
				sb.append("null");
			} else if (v instanceof Map) {
				sb.append('{');
				String sep = "";
				for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
					sb.append(sep);
					write(sb, String.valueOf(e.getKey()));
					sb.append(':');
					write(sb, e.getValue());
					sep = ",";
				}
				sb.append('}');
			} else if (v instanceof List) {
				sb.append('[');
				String sep = "";
				for (Object o : (List<?>) v) {
					sb.append(sep);
					write(sb, o);
					sep = ",";
				}
				sb.append(']');
			} else {
				// Every value other than null, a map or a list is written as a quoted string, so
				// the number 5 comes out as "5" rather than as the JSON number 5.
				sb.append('"');
				for (char c : v.toString().toCharArray()) {
					if (c == '"' || c == '\\')
						sb.append('\\').append(c);
					else if (c == '\n')
						sb.append("\\n");
					else if (c < 0x20)
						sb.append(String.format("\\u%04x", (int) c));
					else
						sb.append(c);
				}
				sb.append('"');
			}
		}
	}
}

/*
 * Stand-in for the police server that the app reaches at GlobalSetting.ServiceUrl (interface/...).
 * It serves, on 127.0.0.1 at the port it is given, only the paths the app calls plus
 * interface/addcallin, with the reply shapes the app's parsers read, computed from an in-memory
 * store filled through those requests. Nothing is written to disk.
 *
 * Run: java -cp <classes>:<android-all jar (org.json)> policeserver.PoliceServer PORT [versionFile]
 * In tests: PoliceServer s = PoliceServer.start(port, versionFile); ... s.code(tel); s.messages(); s.stop();
 *
 * Codes: "100" done, "-99" nothing found / already tagged, "-100" missing parameter, "-101" unknown
 * (user, wrong code, level, empty range), "-102" IMEI not bound to a user, "-98" bad altertel data.
 * Users are reviewed at once: register keeps them with status "1"; getinfo answers the kept status.
 * GetTelCode writes the code to stdout, as an SMS gateway's log would; code(tel) returns it.
 * Rows carry lv = the level id ("1".."3", NewTagPhone parses it as an int); getlevel names them.
 *
 * interface/addcallin, through which reporting phones add a call record:
 *   tel    calling number (required)
 *   addr   its address as "province|city" (required); each part gets an address id
 *   date   yyyy-MM-dd, time HH:mm:ss (default now)
 *   url    recording url (default "")
 *   level  danger level id (default: level of the number's newest tag, else the lowest, 3)
 *   imei   the reporting app user (optional; unknown gives "-102"), fills uploader, upaddr and
 *          app_user_name of the record from that user's tel, department and name
 *
 * interface/review, through which the police set a user's review status:
 *   imei   the user (required; unknown gives "-101")
 *   status "1" valid, "0" invalid, "-1" not reviewed (required)
 *
 * interface/version returns the version file's content as it is ({"version": N, "url": "..."}),
 * or {"version":1,"url":""} with no file; GET /files/<name> serves files beside the version file.
 */
package policeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class PoliceServer implements HttpHandler {

	/** 危险等级: id, lv, color */
	private static final String[][] LEVELS = { { "1", "一级", "#e53935" },
			{ "2", "二级", "#fb8c00" }, { "3", "三级", "#1e88e5" } };

	static class User { String name, department, tel, created, status = "1"; }

	static class Call { String tel, addr, ids, date, time, url, level, imei; }

	static class Tag { String tel, level, imei, hintType, hintContent, date, time, status = "1"; long changed; }

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final File versionFile;
	private final Random random = new Random();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, User> users = new HashMap<>(); // by imei
	private final List<Call> calls = new ArrayList<>();
	private final List<Tag> tags = new ArrayList<>();
	private final List<String[]> messages = new ArrayList<>();
	private final Map<String, Integer> addrIds = new HashMap<>(); // "province" or "province|city"
	private long changes; // blacklist time: counts tag changes

	private PoliceServer(int port, File versionFile) throws IOException {
		this.versionFile = versionFile;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.setExecutor(executor);
		server.start();
		System.out.println("police server stand-in on http://127.0.0.1:" + port + "/");
	}

	public static PoliceServer start(int port, File versionFile) throws IOException {
		return new PoliceServer(port, versionFile);
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The last verification code made for tel, or null. */
	public synchronized String code(String tel) {
		return codes.get(tel);
	}

	/** The reported SMS so far, each as {tel, datetime, content, imei}. */
	public synchronized List<String[]> messages() {
		return new ArrayList<>(messages);
	}

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]), args.length > 1 ? new File(args[1]) : null);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = null;
		if (path.startsWith("/files/") && versionFile != null) {
			File f = new File(versionFile.getAbsoluteFile().getParentFile(), path.substring(7));
			if (f.isFile())
				body = Files.readAllBytes(f.toPath());
		} else if (path.startsWith("/interface/")) {
			Map<String, String> p = params(ex);
			String reply;
			try {
				synchronized (this) {
					reply = answer(path.substring(11), p);
				}
			} catch (Exception e) {
				throw new IOException(e);
			}
			if (reply != null)
				body = reply.getBytes(StandardCharsets.UTF_8);
		}
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.getResponseHeaders().set("Content-Type", path.startsWith("/files/")
					? "application/octet-stream" : "text/plain; charset=utf-8");
			ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			ex.getResponseBody().write(body);
		}
		ex.close();
	}

	/** Query string and a=b&c=d body, split on & and the first =, each part URL-decoded. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		String q = ex.getRequestURI().getRawQuery();
		String b = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> p = new HashMap<>();
		for (String s : ((q == null ? "" : q) + "&" + b).split("&")) {
			int i = s.indexOf('=');
			if (i > 0)
				p.put(decode(s.substring(0, i)), decode(s.substring(i + 1)));
		}
		return p;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) { // raw text with a lone '%'
			return s;
		}
	}

	/** The value, or null when absent or empty. */
	private static String get(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null || v.isEmpty() ? null : v;
	}

	private static boolean missing(Map<String, String> p, String... keys) {
		for (String k : keys)
			if (get(p, k) == null)
				return true;
		return false;
	}

	private String answer(String name, Map<String, String> p) throws Exception {
		LocalDateTime now = LocalDateTime.now();
		String today = now.toLocalDate().toString();
		String time = now.format(DateTimeFormatter.ofPattern("HH:mm:ss"));
		switch (name) {
		case "GetTelCode": {
			if (missing(p, "tel"))
				return "-100";
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(p.get("tel"), code);
			System.out.println("SMS to " + p.get("tel") + ": verification code " + code);
			return "100";
		}
		case "register": {
			if (missing(p, "name", "department", "tel", "code", "imei"))
				return "-100";
			if (!p.get("code").equals(codes.get(p.get("tel"))))
				return "-101";
			User u = new User();
			u.name = p.get("name");
			u.department = p.get("department");
			u.tel = p.get("tel");
			u.created = today + " " + time;
			users.put(p.get("imei"), u);
			return "100";
		}
		case "getinfo": {
			if (missing(p, "imei"))
				return "-100";
			User u = users.get(p.get("imei"));
			if (u == null)
				return "-101";
			int uploads = 0, signs = 0;
			for (Call c : calls)
				if (p.get("imei").equals(c.imei))
					uploads++;
			for (Tag t : tags)
				if (t.imei.equals(p.get("imei")))
					signs++;
			return new JSONObject().put("name", u.name).put("department", u.department)
					.put("status", u.status).put("tel", u.tel).put("upload_times", "" + uploads)
					.put("sign_times", "" + signs).put("created_at", u.created).toString();
		}
		case "review": {
			if (missing(p, "imei", "status"))
				return "-100";
			User u = users.get(p.get("imei"));
			if (u == null)
				return "-101";
			u.status = p.get("status");
			return "100";
		}
		case "getlevel": {
			JSONArray a = new JSONArray();
			for (String[] l : LEVELS)
				a.put(new JSONObject().put("id", l[0]).put("lv", l[1]).put("color", l[2]));
			return a.toString();
		}
		case "addsigntel": {
			if (missing(p, "tel", "level", "imei"))
				return "-100";
			if (!users.containsKey(p.get("imei")))
				return "-102";
			if (color(p.get("level")) == null)
				return "-101";
			if (myTag(p.get("imei"), p.get("tel")) != null)
				return "-99";
			Tag t = new Tag();
			t.tel = p.get("tel");
			t.level = p.get("level");
			t.imei = p.get("imei");
			t.hintType = get(p, "hint_type") == null ? "0" : p.get("hint_type");
			t.hintContent = get(p, "hint_content") == null ? "" : p.get("hint_content");
			t.date = today;
			t.time = time;
			t.changed = ++changes;
			tags.add(t);
			return "100";
		}
		case "altertel": {
			if (missing(p, "imei", "tel", "data"))
				return "-100";
			if (!users.containsKey(p.get("imei")))
				return "-102";
			Tag t = myTag(p.get("imei"), p.get("tel"));
			if (t == null)
				return "-99";
			Map<String, String> data = new HashMap<>();
			for (String pair : p.get("data").split("\\|\\|")) {
				String[] f = pair.split("\\|", 2);
				if (f.length < 2 || !Arrays.asList("level", "hint_type", "hint_content", "status").contains(f[0]))
					return "-98";
				data.put(f[0], f[1]);
			}
			if (data.containsKey("level") && color(data.get("level")) == null)
				return "-101";
			t.level = data.getOrDefault("level", t.level);
			t.hintType = data.getOrDefault("hint_type", t.hintType);
			t.hintContent = data.getOrDefault("hint_content", t.hintContent);
			t.status = data.getOrDefault("status", t.status);
			t.changed = ++changes;
			return "100";
		}
		case "getsigntel": {
			List<JSONObject> rows = new ArrayList<>();
			int count = 0;
			for (Tag t : newest(tags)) {
				if (!t.status.equals("1") || get(p, "imei") != null && !t.imei.equals(p.get("imei"))
						|| get(p, "tel") != null && !t.tel.contains(p.get("tel")))
					continue;
				if (t.date.equals(today))
					count++;
				if (inRange(t.date, p))
					rows.add(tagRow(t));
			}
			return page(p, rows, count);
		}
		case "addcallin": {
			if (missing(p, "tel", "addr"))
				return "-100";
			if (get(p, "imei") != null && !users.containsKey(p.get("imei")))
				return "-102";
			Call c = new Call();
			c.tel = p.get("tel");
			c.addr = p.get("addr");
			c.date = get(p, "date") == null ? today : p.get("date");
			c.time = get(p, "time") == null ? time : p.get("time");
			c.url = get(p, "url") == null ? "" : p.get("url");
			c.imei = get(p, "imei");
			c.level = get(p, "level");
			if (c.level == null) {
				c.level = LEVELS[LEVELS.length - 1][0];
				for (Tag t : newest(tags))
					if (t.tel.equals(c.tel) && t.status.equals("1")) {
						c.level = t.level;
						break;
					}
			}
			if (color(c.level) == null)
				return "-101";
			String key = null;
			List<String> ids = new ArrayList<>();
			for (String part : c.addr.split("[|]")) {
				key = key == null ? part : key + "|" + part;
				if (!addrIds.containsKey(key))
					addrIds.put(key, addrIds.size() + 1);
				ids.add("" + addrIds.get(key));
			}
			c.ids = String.join(",", ids);
			calls.add(c);
			return "100";
		}
		case "callin":
		case "getdatabyaddr": {
			boolean byAddr = name.equals("getdatabyaddr");
			if (byAddr && missing(p, "addr"))
				return "-100";
			List<JSONObject> rows = new ArrayList<>();
			int count = 0;
			for (Call c : newest(calls)) {
				if (get(p, "tel") != null && !c.tel.contains(p.get("tel")) || byAddr
						&& !Arrays.asList(c.ids.split(",")).containsAll(Arrays.asList(p.get("addr").split(","))))
					continue;
				if (c.date.equals(today))
					count++;
				if (inRange(c.date, p))
					rows.add(callRow(c));
			}
			return page(p, rows, count);
		}
		case "getcalltotal":
		case "getteltotal": {
			List<String> dates = new ArrayList<>();
			if (name.equals("getcalltotal"))
				for (Call c : calls)
					dates.add(c.date);
			else
				for (Tag t : tags)
					if (t.status.equals("1"))
						dates.add(t.date);
			String lo = today, hi = today;
			for (String d : dates) {
				lo = d.compareTo(lo) < 0 ? d : lo;
				hi = d.compareTo(hi) > 0 ? d : hi;
			}
			LocalDate to = LocalDate.parse(get(p, "endtime") == null ? hi : p.get("endtime"));
			JSONArray data = new JSONArray();
			int total = 0;
			for (LocalDate d = LocalDate.parse(get(p, "starttime") == null ? lo : p.get("starttime")); !d.isAfter(to); d = d.plusDays(1)) {
				int n = Collections.frequency(dates, d.toString());
				total += n;
				data.put(new JSONObject().put("date", d.toString()).put("count", n));
			}
			return new JSONObject().put("total", total).put("data", data).toString();
		}
		case "gettotalbyaddr": {
			Map<String, Integer> counts = new LinkedHashMap<>();
			Map<String, String> ids = new HashMap<>();
			for (Call c : calls)
				if (inRange(c.date, p)) {
					counts.merge(c.addr, 1, Integer::sum);
					ids.put(c.addr, c.ids);
				}
			if (counts.isEmpty())
				return "-101";
			List<String> addrs = new ArrayList<>(counts.keySet());
			addrs.sort((a, b) -> counts.get(b) - counts.get(a));
			JSONArray a = new JSONArray();
			for (String addr : addrs)
				a.put(new JSONObject().put("addr", addr).put("count", counts.get(addr)).put("addr_id", ids.get(addr)));
			return a.toString();
		}
		case "getblacklist": {
			// Each number changed since time, in its current state: its newest standing tag, else
			// its newest withdrawn one (status "0").
			long since = get(p, "time") == null ? 0 : Long.parseLong(p.get("time"));
			Set<String> tels = new LinkedHashSet<>();
			for (Tag t : tags)
				if (t.changed > since)
					tels.add(t.tel);
			JSONArray data = new JSONArray();
			for (String tel : tels) {
				Tag s = null;
				for (Tag t : tags)
					if (t.tel.equals(tel) && (s == null || t.status.equals("1") && !s.status.equals("1")
							|| t.status.equals(s.status) && t.changed > s.changed))
						s = t;
				data.put(new JSONObject().put("tel", tel).put("addr", addrOf(tel)).put("lv", s.level)
						.put("color", color(s.level)).put("status", s.status).put("hint_type", s.hintType)
						.put("hint_content", s.hintContent));
			}
			return new JSONObject().put("time", "" + changes).put("data", data).toString();
		}
		case "version":
			return versionFile == null ? "{\"version\":1,\"url\":\"\"}"
					: new String(Files.readAllBytes(versionFile.toPath()), StandardCharsets.UTF_8);
		case "addrecvmessage":
			if (missing(p, "tel", "datetime", "content", "imei"))
				return "-100";
			messages.add(new String[] { p.get("tel"), p.get("datetime"), p.get("content"), p.get("imei") });
			System.out.println("SMS reported by " + p.get("imei") + ": " + p.get("tel") + " " + p.get("datetime"));
			return "100";
		default:
			return null;
		}
	}

	/** The standing tag that the user with imei put on tel, or null. */
	private Tag myTag(String imei, String tel) {
		for (Tag t : tags)
			if (t.imei.equals(imei) && t.tel.equals(tel) && t.status.equals("1"))
				return t;
		return null;
	}

	private static String color(String level) {
		for (String[] l : LEVELS)
			if (l[0].equals(level))
				return l[2];
		return null;
	}

	/** A number's address: that of its newest call record, else "". */
	private String addrOf(String tel) {
		for (Call c : newest(calls))
			if (c.tel.equals(tel))
				return c.addr;
		return "";
	}

	/** Newest first: by date and time, later additions first among equals. */
	private static <T> List<T> newest(List<T> list) {
		List<T> l = new ArrayList<>(list);
		Collections.reverse(l);
		l.sort((a, b) -> stamp(b).compareTo(stamp(a)));
		return l;
	}

	private static String stamp(Object o) {
		return o instanceof Call ? ((Call) o).date + ((Call) o).time : ((Tag) o).date + ((Tag) o).time;
	}

	private static boolean inRange(String date, Map<String, String> p) {
		return (get(p, "starttime") == null || date.compareTo(p.get("starttime")) >= 0)
				&& (get(p, "endtime") == null || date.compareTo(p.get("endtime")) <= 0);
	}

	/** {pages, count, data} for page of limit rows (no limit: all on page 1); "-99" if it is empty. */
	private static String page(Map<String, String> p, List<JSONObject> rows, int count) throws Exception {
		int limit = get(p, "limit") == null ? Math.max(rows.size(), 1) : Integer.parseInt(p.get("limit"));
		int from = ((get(p, "page") == null ? 1 : Integer.parseInt(p.get("page"))) - 1) * limit;
		if (from < 0 || from >= rows.size())
			return "-99";
		return new JSONObject().put("pages", (rows.size() + limit - 1) / limit).put("count", count)
				.put("data", new JSONArray(rows.subList(from, Math.min(rows.size(), from + limit)))).toString();
	}

	private JSONObject uploader(JSONObject row, String imei) throws Exception {
		User u = imei == null ? null : users.get(imei);
		return row.put("upaddr", u == null ? "" : u.department).put("uploader", u == null ? "" : u.tel)
				.put("app_user_name", u == null ? "" : u.name);
	}

	private JSONObject callRow(Call c) throws Exception {
		return uploader(new JSONObject().put("tel", c.tel).put("addr", c.addr).put("date", c.date)
				.put("time", c.time).put("lv", c.level).put("color", color(c.level)).put("url", c.url), c.imei);
	}

	private JSONObject tagRow(Tag t) throws Exception {
		int total = 0;
		for (Tag o : tags)
			if (o.tel.equals(t.tel) && o.status.equals("1"))
				total++;
		return uploader(new JSONObject().put("tel", t.tel).put("addr", addrOf(t.tel)).put("date", t.date)
				.put("time", t.time).put("total", total).put("lv", t.level).put("color", color(t.level))
				.put("hint_type", t.hintType).put("hint_content", t.hintContent), t.imei);
	}
}

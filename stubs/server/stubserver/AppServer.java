// Stand-in for the app's servers: the ASP.NET web services (*.asmx under /WebService/ and /SmsWebService/ on the
// *.example hosts, with their xmls/ and images/ folders), the SMS gateway behind them (what it would send is printed
// to stdout) and the BestPay order address (/bestpay/order). One small HTTP server on port 80 that keeps users,
// codes, messages, contacts, 企信 units, groups, records, pictures and places in memory and answers from that state.
// README.md says what it stands in for. Settings: settings.properties beside this file.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Function;

import static java.nio.charset.StandardCharsets.UTF_8;

public class AppServer {
	static final Path DIR = Paths.get("stubs/server/stubserver");
	static final String NO_UNIT = "999999999";
	static final Properties settings = new Properties();

	static class User { String id, password, nicheng, token = "", askloc = "CLOSE", dwid = NO_UNIT, yue = "0"; }
	static class Unit { String id, account, password, phone, xuniname; long dqts; }
	static class Group { String id, dwid, name, sqm; Map<String, String> members = new LinkedHashMap<>(); }
	static class Form extends HashMap<String, String> {
		@Override public String get(Object k) { return getOrDefault(k, ""); }
	}

	// All state below is only touched while holding the AppServer.class lock (see serve).
	static final Map<String, User> users = new HashMap<>();
	static final Map<String, Unit> units = new HashMap<>();                          // by dwid
	static final Map<String, Group> groups = new LinkedHashMap<>();                  // by group id
	static final Map<String, String> codes = new HashMap<>();                        // phone -> last code
	static final List<Map<String, String>> messages = new ArrayList<>(), sendRecords = new ArrayList<>(),
			recharges = new ArrayList<>(), tuijian = new ArrayList<>();
	static final Map<String, Map<String, Map<String, String>>> books = new HashMap<>(); // 美信 contacts: me -> you -> row
	static final Map<String, String> places = new HashMap<>(), asks = new HashMap<>();   // userid -> "la;lo;r", askid -> target
	static final Map<String, byte[]> pictures = new HashMap<>(), xmls = new HashMap<>();
	static int seq = 1000;
	/**
	 * Set by tests alone: a call whose path holds a key answers that HTTP status, or drops the connection for 0;
	 * 200 answers a reply cut off inside its string element.
	 * Kept in the system properties: test classes of another Robolectric sandbox load their own copy of this class.
	 */
	@SuppressWarnings("unchecked")
	public static final Map<String, Integer> failing = (Map<String, Integer>) System.getProperties()
			.computeIfAbsent("stubserver.failing", k -> new ConcurrentHashMap<String, Integer>());

	static final Map<String, Function<Form, String>> CALLS = new HashMap<>();

	static void on(String method, Function<Form, String> answer) { CALLS.put(method, answer); }

	static {
		// Accounts
		Function<Form, String> sysbaseinfo = f -> String.join(";", List.of("insert_cover", "bestpay_key",
				"bestpay_merchantid", "bestpay_merchantpwd", "alipay_partner", "alipay_private", "alipay_public",
				"alipay_seller", "palversion").stream().map(k -> settings.getProperty(k, "")).toList());
		on("get_sysbaseinfo_xmkx", sysbaseinfo);
		on("login", f -> {
			User u = users.get(f.get("userid"));
			if (u == null) return "0";
			if (!u.password.equals(f.get("password"))) return "1";
			u.token = UUID.randomUUID().toString().replace("-", "");
			Unit unit = units.get(u.dwid);
			return String.join(";", u.token, u.nicheng, u.yue, u.askloc, state(u), u.dwid,
					unit == null ? "" : unit.xuniname, unit == null ? "0" : String.valueOf(unit.dqts));
		});
		on("phonenumber_ifhas", f -> users.containsKey(f.get("userid")) ? "1" : "0");
		on("ReceiveSmsReq", f -> {
			String tagged = f.get("sverycode"), code = tagged.length() > 4 ? tagged.substring(4) : tagged;
			codes.put(f.get("sphonenumber"), code);
			sms(f.get("sphonenumber"), "您的验证码是" + code + "（" + tagged.substring(0, Math.min(4, tagged.length()))
					+ "），请勿告诉他人。【小美快信】");
			return "0";
		});
		on("YzmSubmit_f", f -> f.get("sverycode").equals(codes.get(f.get("sphonenumber"))) ? "0" : "1");
		on("XiugaiMima", f -> {
			User u = users.get(f.get("userid"));
			if (u == null) return "1";
			u.password = f.get("password");
			return "0";
		});
		on("writeuserinfo", f -> {
			if (users.containsKey(f.get("sphonenumber"))) return "1";
			User u = new User();
			u.id = f.get("sphonenumber");
			u.nicheng = f.get("snicheng");
			u.password = f.get("spassword");
			users.put(u.id, u);
			if (!f.get("spic").isEmpty() && !f.get("spic").equals("no")) pictures.put(u.id, base64(f.get("spic")));
			return "0";
		});
		on("get_nicheng", f -> users.containsKey(f.get("suserid")) ? users.get(f.get("suserid")).nicheng : "");
		on("xiugai_nicheng", f -> {
			User u = users.get(f.get("userid"));
			if (u == null) return "1";
			u.nicheng = f.get("nicheng");
			return "0";
		});
		on("receivepics", f -> {
			pictures.put(f.get("ImagefileName"), base64(f.get("image")));
			return "0";
		});
		on("insert_tuijianinfo", f -> {
			tuijian.add(row("userid", f.get("userid"), "tuijianma", f.get("tuijianma"), "creattime", now()));
			return "0";
		});
		on("zhuce_qixin", f -> {
			User u = users.get(f.get("phonenumber"));
			if (u == null || accountTaken(f.get("userid"))) return "1";
			Unit unit = new Unit();
			unit.id = String.valueOf(++seq);
			unit.account = f.get("userid");
			unit.password = f.get("password");
			unit.phone = u.id;
			unit.xuniname = f.get("userid");
			unit.dqts = 3;
			units.put(unit.id, unit);
			u.dwid = unit.id;
			return "0";
		});
		on("userid_ifhas", f -> accountTaken(f.get("userid")) ? "1" : "0");

		// Messages (美信)
		on("writemessage", f -> {
			for (String to : f.get("userid_to").split(",")) {
				if (!users.containsKey(to.trim())) continue;
				messages.add(row("id", String.valueOf(++seq), "userid_from", f.get("userid_from"), "message",
						f.get("message"), "creattime", now(), "userid_to", to.trim(), "messagetype",
						f.get("messagetype"), "nicheng", f.get("nicheng"), "staskidm", f.get("staskidm"),
						"sreback", "", "notified", "no"));
			}
			return "0";
		});
		on("findnewmes", f -> {
			User u = users.get(f.get("userid"));
			Unit unit = u == null ? null : units.get(u.dwid);
			long unread = inbox(f.get("userid")).stream().filter(m -> m.get("sreback").isEmpty()).count();
			return unread + ";" + (u == null ? "0" : u.yue) + ";" + (u == null ? "2" : state(u)) + ";"
					+ (unit == null ? 0 : unit.dqts);
		});
		on("findnewmesprenotify", f -> String.valueOf(
				inbox(f.get("userid")).stream().filter(m -> m.get("notified").equals("no")).count()));
		on("update_message_prenotify", f -> {
			inbox(f.get("sid")).forEach(m -> m.put("notified", "yes"));
			return "0";
		});
		on("update_message", f -> {
			for (Map<String, String> m : messages) {
				if (m.get("id").equals(f.get("sid"))) {
					m.put("sreback", f.get("sreback"));
					return "0";
				}
			}
			return "1";
		});
		on("findmes", f -> list("t_message", newestFirst(inbox(f.get("userid"))), "id", "userid_from", "message",
				"creattime"));

		// Sending
		on("CheckNeirong", f -> {
			for (String word : settings.getProperty("forbidden_words", "").split(",")) {
				if (!word.isBlank() && f.get("sneirong").contains(word.trim())) {
					return "内容含有违禁词“" + word.trim() + "”，请修改后再提交。";
				}
			}
			return "0";
		});
		on("sendinfo", f -> send(f, new ArrayList<>(List.of(f.get("phonenumbers").split(",")))));
		on("sendsmsbygroup", f -> {
			Set<String> to = new LinkedHashSet<>();
			for (String id : f.get("groupid").split(",")) {
				Group g = groups.get(id.trim());
				if (g != null) to.addAll(g.members.keySet());
			}
			return send(f, to);
		});
		on("writemobsendrecords", f -> {
			sendRecords.add(row("suserid", f.get("suserid"), "tophonenumbers", f.get("sphonenumbers"), "message",
					f.get("smessage"), "sendtime", now(), "infotype", f.get("sinfotype"), "qianming",
					f.get("sqianming"), "tiaoshu", f.get("stiaoshu")));
			return "0";
		});
		on("getsendrecords", f -> list("t_sendrecords", newestFirst(sendRecords.stream()
				.filter(r -> r.get("suserid").equals(f.get("suserid"))).toList()),
				"tophonenumbers", "message", "sendtime", "infotype", "qianming", "tiaoshu"));

		// Address books
		on("getmeixintxl", f -> list("t_mxtxl", new ArrayList<>(book(f.get("suserid")).values()), "you", "yourname",
				"creattime"));
		on("meixintxl", f -> {
			Map<String, Map<String, String>> book = book(f.get("me"));
			String you = f.get("you");
			if (f.get("addordel").equals("del")) {
				return book.remove(you) != null ? "0" : "通讯录中没有" + you + "。";
			}
			if (book.containsKey(you)) return you + "已在通讯录中。";
			book.put(you, row("you", you, "yourname", f.get("yourname"), "creattime", now(), "comefrom",
					f.get("comefrom")));
			return "0";
		});
		on("mobgetgroup", f -> list("t_dep", groups.values().stream().filter(g -> g.dwid.equals(f.get("dwid")))
				.map(g -> row("name", g.name, "id", g.id)).toList(), "name", "id"));
		on("mobaddgroupname", f -> {
			if (f.get("addordel").equals("del")) {
				Group g = groups.get(f.get("sdepname"));
				if (g == null || !g.dwid.equals(f.get("sdwid"))) return "没有这个分组。";
				groups.remove(g.id);
				return "0";
			}
			if (!units.containsKey(f.get("sdwid"))) return "您还没有企信单位。";
			Group g = new Group();
			g.id = String.valueOf(++seq);
			g.dwid = f.get("sdwid");
			g.name = f.get("sdepname");
			g.sqm = f.get("sqm");
			groups.put(g.id, g);
			return "0";
		});
		on("getqznumbers", f -> {
			Group g = groups.get(f.get("sid"));
			List<Map<String, String>> rows = new ArrayList<>();
			if (g != null) g.members.forEach((phone, name) -> rows.add(row("PHONENUMBER", phone, "THENAME", name)));
			return list("t_qznum", rows, "PHONENUMBER", "THENAME");
		});
		on("quzuaddnewphonenumber", f -> {
			Group g = groups.get(f.get("sqzid"));
			if (g == null) return "1";
			if (f.get("saddordel").equals("del")) g.members.remove(f.get("sphonenumber"));
			else g.members.put(f.get("sphonenumber"), f.get("sname"));
			return "0";
		});

		// Money
		on("insert_chongzhi", f -> {
			Unit unit = units.get(f.get("tophonenumber"));
			if (unit == null) return "1";
			unit.dqts += new BigDecimal(f.get("jine").trim()).divide(new BigDecimal("0.08"), 0, RoundingMode.FLOOR)
					.longValue();
			recharges.add(row("fromphonenumber", f.get("fromphonenumber"), "creattime", now(), "jine", f.get("jine"),
					"tophonenumber", f.get("tophonenumber"), "payway", f.get("payway"), "tradeno", f.get("tradeno"),
					"jilima", f.get("jilima"), "qianming", f.get("qianming")));
			return "0";
		});
		on("insert_sendsms", f -> {
			sms(f.get("sphonenumber"), f.get("ssmsneirong"));
			return "0";
		});
		on("get_chongzhirecords", f -> list("t_chongzhi", newestFirst(recharges.stream()
				.filter(r -> r.get("fromphonenumber").equals(f.get("suserid"))).toList()),
				"fromphonenumber", "creattime", "jine", "tophonenumber", "payway"));

		// Location
		on("WriteLocation", f -> {
			places.put(f.get("suserid"), f.get("sla") + ";" + f.get("slo") + ";" + f.get("sr"));
			return "0";
		});
		on("insert_askloc", f -> {
			if (!users.containsKey(f.get("s_target_userid"))) return "1";
			String id = String.valueOf(++seq);
			asks.put(id, f.get("s_target_userid"));
			return id;
		});
		on("getre_askloc", f -> {
			User target = users.get(asks.getOrDefault(f.get("askid"), ""));
			return target != null && target.askloc.equals("OPEN") && places.containsKey(target.id)
					? places.get(target.id) : "1";
		});
		on("set_askloc", f -> {
			User u = users.get(f.get("userid"));
			if (u == null) return "1";
			u.askloc = f.get("askloc");
			return "0";
		});

		// The xml-file list protocol
		on("delete_xmlfile", f -> xmls.remove(f.get("xmlfilename")) != null ? "0" : "1");
	}

	static String state(User u) { return Double.parseDouble(u.yue) < 15 ? "2" : "0"; }

	static boolean accountTaken(String account) {
		return units.values().stream().anyMatch(u -> u.account.equals(account));
	}

	static List<Map<String, String>> inbox(String userid) {
		return messages.stream().filter(m -> m.get("userid_to").equals(userid)).toList();
	}

	static List<Map<String, String>> newestFirst(List<Map<String, String>> rows) {
		List<Map<String, String>> copy = new ArrayList<>(rows);
		Collections.reverse(copy);
		return copy;
	}

	static Map<String, Map<String, String>> book(String me) {
		return books.computeIfAbsent(me, k -> new LinkedHashMap<>());
	}

	/** 企信 sending: dqts falls by recipients × pieces; "1003" when it is short. */
	static String send(Form f, Collection<String> to) {
		Unit unit = units.get(f.get("dwid"));
		if (unit == null) return "1";
		to.removeIf(String::isBlank);
		int count = f.get("content").length() + f.get("qianming").length() + 2;
		long cost = (long) to.size() * (count < 70 ? 1 : (count + 69) / 70);
		if (unit.dqts < cost) return "1003";
		unit.dqts -= cost;
		for (String phone : to) sms(phone.trim(), f.get("content") + "【" + f.get("qianming") + "】");
		return "0";
	}

	/** BestPay order: "00&..." when MAC is the hex MD5 of MainActivity's string built with the settings' key. */
	static String order(Form f) {
		String mac = "MERCHANTID=" + f.get("MERCHANTID") + "&ORDERSEQ=" + f.get("ORDERSEQ") + "&ORDERREQTRNSEQ="
				+ f.get("ORDERREQTRANSEQ") + "&ORDERTIME=" + f.get("ORDERTIME") + "&KEY="
				+ settings.getProperty("bestpay_key", "");
		try {
			mac = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(mac.getBytes(UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		boolean ok = mac.equalsIgnoreCase(f.get("MAC"));
		System.out.println("BestPay order " + f.get("ORDERSEQ") + " of " + f.get("ORDERAMOUNT") + (ok ? " accepted" : " refused"));
		return (ok ? "00&" : "01&") + f.get("ORDERSEQ") + "&" + f.get("ORDERREQTRANSEQ");
	}

	/** Writes a list file from the rows (tags in the given order) and returns its name. */
	static String list(String rowTag, List<Map<String, String>> rows, String... tags) {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><NewDataSet>");
		for (Map<String, String> r : rows) {
			b.append('<').append(rowTag).append('>');
			for (String t : tags) b.append('<').append(t).append('>').append(esc(r.get(t))).append("</").append(t).append('>');
			b.append("</").append(rowTag).append('>');
		}
		String name = rowTag + "_" + (++seq);
		xmls.put(name, b.append("</NewDataSet>").toString().getBytes(UTF_8));
		return name;
	}

	static Map<String, String> row(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return m;
	}

	static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }

	static byte[] base64(String s) { return Base64.getMimeDecoder().decode(s); }

	/**
	 * Only prints the text in this stub, where a real SMS gateway delivers it to the phone.
	 */
	static void sms(String to, String text) { System.out.println("SMS to " + to + ": " + text); }

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static Form form(HttpExchange ex) throws IOException {
		Form f = new Form();
		String query = ex.getRequestURI().getRawQuery(), body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
		for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
			if (part.isEmpty()) continue;
			int i = part.indexOf('=');
			f.put(URLDecoder.decode(i < 0 ? part : part.substring(0, i), UTF_8),
					i < 0 ? "" : URLDecoder.decode(part.substring(i + 1), UTF_8));
		}
		return f;
	}

	static void serve(HttpExchange ex) throws IOException {
		try (ex) {
			String path = ex.getRequestURI().getPath(), rest = path.replaceFirst("^/(Sms)?WebService/", "");
			Form f = form(ex);
			for (Map.Entry<String, Integer> fail : failing.entrySet()) {
				if (!path.contains(fail.getKey())) continue;
				if (fail.getValue() == 200) {
					byte[] cut = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"http://tempuri.org/\">x"
							.getBytes(UTF_8);
					ex.sendResponseHeaders(200, cut.length);
					ex.getResponseBody().write(cut);
				} else if (fail.getValue() > 0) ex.sendResponseHeaders(fail.getValue(), -1);
				return;
			}
			byte[] body = null;
			String type = "text/xml; charset=utf-8";
			synchronized (AppServer.class) {
				if (path.equals("/bestpay/order")) {
					body = order(f).getBytes(UTF_8);
					type = "text/plain; charset=utf-8";
				} else if (rest.equals(path)) {
					body = null;
				} else if (rest.matches("xmls/[\\w-]+\\.xml")) {
					body = xmls.get(rest.substring(5, rest.length() - 4));
				} else if (rest.matches("images/[\\w-]+\\.jpg")) {
					String name = rest.substring(7, rest.length() - 4);
					Path icon = DIR.resolve("images").resolve(name + ".jpg");
					body = pictures.containsKey(name) ? pictures.get(name)
							: Files.isRegularFile(icon) ? Files.readAllBytes(icon) : null;
					type = "image/jpeg";
				} else if (rest.contains(".asmx/") && CALLS.containsKey(rest.substring(rest.indexOf(".asmx/") + 6))) {
					String value;
					try {
						value = CALLS.get(rest.substring(rest.indexOf(".asmx/") + 6)).apply(f);
					} catch (RuntimeException e) {
						System.err.println(path + ": " + e);
						value = "1";
					}
					body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"http://tempuri.org/\">"
							+ esc(value) + "</string>").getBytes(UTF_8);
				}
			}
			if (body == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
		}
	}

	/** Starts the server on port 80 unless this JVM already runs it or another process holds the port. */
	public static synchronized void start() {
		if (System.getProperty("stubserver.running") != null) return;
		try (Reader r = Files.newBufferedReader(DIR.resolve("settings.properties"), UTF_8)) {
			settings.load(r);
			HttpServer server = HttpServer.create(new InetSocketAddress(80), 0);
			server.createContext("/", AppServer::serve);
			server.setExecutor(Executors.newCachedThreadPool(task -> new Thread(task, "stubserver")));
			// threads inherit daemon status: started from a daemon thread, the server never keeps a JVM alive
			Thread starter = new Thread(server::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
			System.setProperty("stubserver.running", "here");
			System.out.println("App server stand-in listening on port 80");
		} catch (BindException e) {
			System.setProperty("stubserver.running", "elsewhere");
			System.out.println("Port 80 is taken: using the server already there");
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		if (System.getProperty("stubserver.running").equals("here")) Thread.currentThread().join();
	}
}

/*
 * STAND-IN, for runs and tests on this machine only. It stands in for the outside services the app
 * talks to, which can't be had here:
 *  - the cloud HTTP API (accounts, tokens, machine list, shares, alert templates, product info,
 *    firmware), as the app's HttpManage calls it: a POST of a JSON object to each path, a JSON
 *    object back, failures as an HTTP error status with {"code", "msg"};
 *  - the IoT server (TCP link, MessagePackage frames AA|len|cmd|payload|xor|55: heartbeat, bind,
 *    unbind, switch machine, app<->MCU endpoint data, pass-through);
 *  - the alarm hosts behind it (endpoint data 0..23, detectors, wireless devices, study / delete /
 *    history / reset pass-through frames, alarm and arm-state reports);
 *  - the Wi-Fi pairing (SmartLink) responder of a host being set up (UDP).
 * JDK only, all state in memory. Run: java stubs/server/JinanStandIn.java [--demo]
 * Ports: -Dstandin.http.port (8080), -Dstandin.iot.port (8990), -Dsmartlink.port (48899);
 * -Dstandin.token.ttl seconds (7200); -Dstandin.heartbeat seconds between 0x20 heartbeats (20).
 * Type "help" on the console for its commands.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.*;
import java.util.concurrent.*;

public class JinanStandIn {
	static class Account {
		String email, pwd, nick, userId, fcm, current;
		final LinkedHashSet<String> machines = new LinkedHashSet<>();
		int forgot;
	}

	static class Host {
		String mid, pid, admin;
		int deviceId;                                            // the cloud's id of the machine, given once
		final Map<Integer, byte[]> ep = new HashMap<>();
		final TreeMap<Integer, byte[]> det = new TreeMap<>();   // 22-byte detector records by id
		final int[] wl = {-1, -1, -1, -1};                       // socket, relay, alarm 1, alarm 2: flag, -1 = absent
		final List<long[]> history = new ArrayList<>();         // {time ms, device id, alarm type}
		int fwCur = 1, fwNew = 2, study;                         // study: 0 learn, 1..3 fail status, -1 never answer
		boolean online = true;
		Future<?> studyTask;
	}

	static class Share {
		String id, from, to, mid, pid;
		int status;
	}

	static class Link {
		Socket s;
		String token, email;
	}

	static class ApiError extends RuntimeException {
		final int code;

		ApiError(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	// ids 100..130, as the app treats them: arm 106 109 120 122 126, disarm 107 110 112-116 121 124 127,
	// home arm 108 111 123 128 (HomeFragment); the alarm sound rings for 100 102 105 117 130 (MyApp)
	static final String[] ALERTS = {"*intrusion alarm", "*tamper alarm", "*panic alarm", "lost mains power",
			"mains power restored", "*fire alarm", "armed", "disarmed", "home-armed", "armed by remote control",
			"disarmed by remote control", "home-armed by remote control", "disarmed by phone call", "disarmed by SMS",
			"disarmed by RFID card", "disarmed by duress code", "disarmed from a wireless keypad", "*gas leak alarm",
			"battery low", "*battery low", "armed by timer", "disarmed by timer", "armed from the keypad",
			"home-armed from the keypad", "disarmed from the keypad", "network restored", "armed from the app",
			"disarmed from the app", "home-armed from the app", "went offline", "*water leak alarm"};

	final Map<String, Account> accounts = new LinkedHashMap<>();
	final Map<String, Host> hosts = new LinkedHashMap<>();
	final Map<String, Share> shares = new LinkedHashMap<>();
	final Map<String, Object[]> tokens = new HashMap<>();    // access token -> {email, expiry ms}
	final Map<String, String> refreshTokens = new HashMap<>();
	final List<Link> links = new CopyOnWriteArrayList<>();
	final ScheduledExecutorService timer = Executors.newScheduledThreadPool(1, JinanStandIn::daemon);
	long ttl = Long.getLong("standin.token.ttl", 7200);
	String pending;
	int nextId = 1000, hbId;
	HttpServer http;
	ServerSocket iot;
	DatagramSocket udp;

	// ---------------------------------------------------------------- start / stop / main

	public static JinanStandIn start(int httpPort, int iotPort, int smartLinkPort) throws IOException {
		final JinanStandIn s = new JinanStandIn();
		s.http = HttpServer.create(new InetSocketAddress(httpPort), 0);
		s.http.createContext("/", s::handle);
		s.http.setExecutor(Executors.newCachedThreadPool(JinanStandIn::daemon));
		s.http.start();
		s.iot = new ServerSocket(iotPort);
		s.udp = new DatagramSocket(smartLinkPort);
		daemon(s::acceptLoop).start();
		daemon(s::smartLinkLoop).start();
		long hb = Long.getLong("standin.heartbeat", 20);
		s.timer.scheduleAtFixedRate(s::heartbeat, hb, hb, TimeUnit.SECONDS);
		return s;
	}

	static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "standin");
		t.setDaemon(true);
		return t;
	}

	public int getHttpPort() {
		return http.getAddress().getPort();
	}

	public int getIotPort() {
		return iot.getLocalPort();
	}

	public int getSmartLinkPort() {
		return udp.getLocalPort();
	}

	public void stop() {
		http.stop(0);
		close(iot);
		udp.close();
		for (Link l : links) close(l.s);
		timer.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		JinanStandIn s = start(Integer.getInteger("standin.http.port", 8080), Integer.getInteger("standin.iot.port", 8990),
				Integer.getInteger("smartlink.port", 48899));
		System.out.println("JinanStandIn: http " + s.getHttpPort() + ", iot " + s.getIotPort() + ", smartlink udp "
				+ s.getSmartLinkPort() + " (type help)");
		if (Arrays.asList(args).contains("--demo")) s.demo();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; ) {
			if (line.trim().equals("quit")) {
				s.stop();
				return;
			}
			try {
				if (!line.isBlank()) System.out.println(s.command(line.trim().split("\\s+")));
			} catch (Exception e) {
				System.out.println("error: " + e);
			}
		}
		Thread.currentThread().join();   // stdin closed: keep serving
	}

	void demo() {
		createAccount("demo@example.com", "123456");
		bindHost("demo@example.com", "123456789", "16001");
		addDetector("123456789", 0, "Front door");
		addDetector("123456789", 7, "Hall");
		addDetector("123456789", 3, "Kitchen");
		addDetector("123456789", 9, "Remote");
		setEndpoint("123456789", 2, digits("13800138000"));
		System.out.println("demo: account demo@example.com / 123456, host mid 123456789 pid 16001 bound, 4 detectors");
	}

	String command(String[] a) {
		switch (a[0]) {
			case "account": createAccount(a[1], a[2]); break;
			case "host": createHost(a[1], a[2]); break;
			case "bind": bindHost(a[1], a[2], a[3]); break;
			case "detector":
				if (a[1].equals("add"))
					return "detector " + addDetector(a[2], Integer.decode(a[3]), String.join(" ", Arrays.copyOfRange(a, 4, a.length)));
				removeDetector(a[2], Integer.decode(a[3]));
				break;
			case "alarm": reportAlarm(a[1], Integer.parseInt(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 0); break;
			case "arm": {
				int v = Integer.parseInt(a[2]);
				reportState(a[1], v < 3 ? 106 + v : v);
				break;
			}
			case "reset": sendReset(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 0); break;
			case "online": setHostOnline(a[1], !a[2].equals("0")); break;
			case "study": setStudyResult(a[1], Integer.parseInt(a[2])); break;
			case "pending": setPendingHost(a[1].equals("none") ? null : a[1]); break;
			case "wholelist": setWholeList(a[1], !a[2].equals("0")); break;
			case "firmware": setFirmware(a[1], Integer.parseInt(a[2]), Integer.parseInt(a[3])); break;
			case "ttl": setTokenTtl(Long.parseLong(a[1])); break;
			case "expire": expireTokens(a[1]); break;
			case "heartbeat": heartbeat(); break;
			case "show": return show();
			default:
				return "commands: account <email> <pwd> | host <mid> <pid> | bind <email> <mid> <pid> | detector add <mid> <type> <name>"
						+ " | detector remove <mid> <id> | alarm <mid> <id 100..130> [detectorId] | arm <mid> <0 armed|1 disarmed|2 home|106..128>"
						+ " | reset <mid> [reason] | online <mid> <0|1> | study <mid> <0 ok|1..3 fail|-1 silent> | pending <mid|none>"
						+ " | wholelist <mid> <0|1> | firmware <mid> <current> <newest> | ttl <s> | expire <email> | heartbeat | show | quit";
		}
		return "ok";
	}

	synchronized String show() {
		StringBuilder b = new StringBuilder();
		for (Account a : accounts.values())
			b.append("account ").append(a.email).append(" machines ").append(a.machines).append(" current ").append(a.current).append('\n');
		for (Host h : hosts.values()) {
			b.append("host ").append(h.mid).append(" pid ").append(h.pid).append(" admin ").append(h.admin).append(" online ").append(h.online)
					.append(" wireless ").append(Arrays.toString(h.wl)).append(" history ").append(h.history.size()).append('\n');
			for (int i = 0; i <= 13; i++) b.append("  ep ").append(i).append(": ").append(hex(h.ep.get(i))).append('\n');
			for (byte[] r : h.det.values())
				b.append("  detector ").append(u16(r, 0)).append(" type ").append(u16(r, 2)).append(" '").append(name(r, 4, 16))
						.append("' right ").append(r[20]).append(" flag ").append(r[21]).append('\n');
		}
		return b.append("shares ").append(shares.size()).toString();
	}

	static void log(String s) {
		System.out.println(LocalTime.now().truncatedTo(java.time.temporal.ChronoUnit.MILLIS) + " " + s);
	}

	// ---------------------------------------------------------------- test / run API

	public synchronized void createAccount(String email, String password) {
		Account a = new Account();
		a.email = email;
		a.pwd = password;
		a.nick = email.split("@")[0];
		a.userId = String.valueOf(nextId++);
		accounts.put(email, a);
	}

	/** A host (alarm host behind the IoT server); it becomes the one SmartLink answers for. */
	public synchronized void createHost(String mid, String pid) {
		Host h = new Host();
		h.mid = mid;
		h.pid = pid;
		h.deviceId = nextId++;
		h.ep.put(0, new byte[]{0, 0, 0, 0, 0, 0, 0x01, 0x23});
		h.ep.put(1, new byte[]{1, 30, 30, 3, 60});   // disarmed, arm delay, alarm delay, volume, siren time
		for (int i = 2; i <= 8; i++) h.ep.put(i, digits(""));
		for (int i = 9; i <= 11; i++) h.ep.put(i, new byte[]{0, 0x7F, 22, 0, 7, 0});
		h.ep.put(12, new byte[]{1, 1, 1, 1, 1});
		h.ep.put(13, new byte[]{0, 0, 0, 60});
		hosts.put(mid, h);
		pending = mid;
	}

	/** Binds a host to an account as the IoT 0x01 command does (creates either if missing); it becomes current. */
	public synchronized void bindHost(String email, String mid, String pid) {
		if (!accounts.containsKey(email)) createAccount(email, "123456");
		if (!hosts.containsKey(mid)) createHost(mid, pid);
		Host h = hosts.get(mid);
		if (h.admin == null) h.admin = email;
		Account a = accounts.get(email);
		a.machines.add(mid);
		a.current = mid;
	}

	public synchronized int addDetector(String mid, int type, String name) {
		Host h = hosts.get(mid);
		int id = h.det.isEmpty() ? 1 : h.det.lastKey() + 1;
		byte[] r = new byte[22];
		put16(r, 0, id);
		put16(r, 2, type);
		byte[] n = name.getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(n, 0, r, 4, Math.min(16, n.length));
		r[21] = 1;   // alarm on
		h.det.put(id, r);
		return id;
	}

	public synchronized void removeDetector(String mid, int id) {
		hosts.get(mid).det.remove(id);
	}

	/** The 22-byte record of a detector (id, type, name[16], controlRight, flag), or null. */
	public synchronized byte[] getDetector(String mid, int id) {
		byte[] r = hosts.get(mid).det.get(id);
		return r == null ? null : r.clone();
	}

	public synchronized List<Integer> getDetectorIds(String mid) {
		return new ArrayList<>(hosts.get(mid).det.keySet());
	}

	/** Stored value of endpoint id 0..13 of a host. */
	public synchronized byte[] getEndpoint(String mid, int id) {
		return hosts.get(mid).ep.get(id).clone();
	}

	public synchronized void setEndpoint(String mid, int id, byte[] value) {
		hosts.get(mid).ep.put(id, value.clone());
	}

	/** 0 armed, 1 disarmed, 2 home-armed (endpoint 1 byte 0). */
	public synchronized int getMode(String mid) {
		return hosts.get(mid).ep.get(1)[0];
	}

	/** Endpoint 0 byte 6 = 0x02 makes the app list detectors with endpoints 22/23, else per type with 14/15. */
	public synchronized void setWholeList(String mid, boolean whole) {
		hosts.get(mid).ep.get(0)[6] = (byte) (whole ? 0x02 : 0x01);
	}

	/** Wireless device of type 0x2001 socket, 0x2002 relay, 0x2003/0x2004 alarm 1/2: its flag, or -1 when absent. */
	public synchronized int getWireless(String mid, int type) {
		return hosts.get(mid).wl[type - 0x2001];
	}

	public synchronized void setWireless(String mid, int type, int flag) {
		hosts.get(mid).wl[type - 0x2001] = flag;
	}

	/** Answer to the next study (0x37): 0 learn a device, 1..3 failure status, -1 never answer. */
	public synchronized void setStudyResult(String mid, int status) {
		hosts.get(mid).study = status;
	}

	public synchronized void setFirmware(String mid, int current, int newest) {
		Host h = hosts.get(mid);
		h.fwCur = current;
		h.fwNew = newest;
	}

	public synchronized int[] getFirmware(String mid) {
		Host h = hosts.get(mid);
		return new int[]{h.fwCur, h.fwNew};
	}

	/** Host SmartLink answers for (null: nobody answers). */
	public synchronized void setPendingHost(String mid) {
		pending = mid;
	}

	/** Offline hosts make the server answer 0x50 / pass-through with 0x72 0xF2; a change is told with 0x72 1 / 15. */
	public synchronized void setHostOnline(String mid, boolean online) {
		hosts.get(mid).online = online;
		for (Link l : linksOf(mid)) send(l, 0x72, 0, online ? 1 : 15);
	}

	public synchronized void setTokenTtl(long seconds) {
		ttl = seconds;
	}

	/** Expires every access token of the account now. */
	public synchronized void expireTokens(String email) {
		for (Object[] t : tokens.values()) if (t[0].equals(email)) t[1] = 0L;
	}

	public synchronized boolean isTokenValid(String token) {
		return account(token) != null;
	}

	/** True when an IoT link with a valid token of this account is up. */
	public synchronized boolean isLinked(String email) {
		for (Link l : links) if (email.equals(l.email)) return true;
		return false;
	}

	public synchronized List<String> getMachines(String email) {
		return new ArrayList<>(accounts.get(email).machines);
	}

	public synchronized String getCurrentMachine(String email) {
		return accounts.get(email).current;
	}

	public synchronized String getAdmin(String mid) {
		return hosts.get(mid).admin;
	}

	public synchronized String getFcmToken(String email) {
		return accounts.get(email).fcm;
	}

	public synchronized int getForgotCount(String email) {
		return accounts.get(email).forgot;
	}

	/** Sends 0x20 to every IoT link now (the app answers with its 0x70 heartbeat). */
	public synchronized void heartbeat() {
		hbId = hbId % 127 + 1;
		for (Link l : links) send(l, 0x20, hbId, 0);
	}

	/** The host reports an alarm (0x51 sub 3, id 100..130) from a detector (0 = the host) and keeps it in its history. */
	public void reportAlarm(String mid, int id, int detectorId) {
		reportAlarm(mid, id, detectorId, 1);
	}

	public synchronized void reportAlarm(String mid, int id, int detectorId, int alarmType) {
		Host h = hosts.get(mid);
		h.history.add(new long[]{System.currentTimeMillis(), detectorId, alarmType});
		report(h, id, detectorId);
	}

	/** The host reports an arm-state change (106..128); the mode in endpoint 1 follows. */
	public synchronized void reportState(String mid, int id) {
		Host h = hosts.get(mid);
		int mode = Arrays.asList(106, 109, 120, 122, 126).contains(id) ? 0 : Arrays.asList(108, 111, 123, 128).contains(id) ? 2
				: Arrays.asList(107, 110, 112, 113, 114, 115, 116, 121, 124, 127).contains(id) ? 1 : -1;
		if (mode >= 0) h.ep.get(1)[0] = (byte) mode;
		report(h, id, 0);
	}

	/** The host tells its reset notice on its own (pass-through 0x70; reason 0/2/7 asks, 1 = reset done). */
	public void sendReset(String mid) {
		sendReset(mid, 0);
	}

	public synchronized void sendReset(String mid, int reason) {
		for (Link l : linksOf(mid)) passThrough(l, 0x70, 0, reason);
	}

	void report(Host h, int id, int detectorId) {
		byte[] r = h.det.get(detectorId);
		byte[] name = (r != null ? name(r, 4, 16) : detectorId == 0 ? "Host" : String.valueOf(detectorId)).getBytes(StandardCharsets.ISO_8859_1);
		LocalTime t = LocalTime.now();
		byte[] d = new byte[13 + name.length];   // hour, 0, minute, second, 0, 0, mac[6], detector id, zone name
		d[0] = (byte) t.getHour();
		d[2] = (byte) t.getMinute();
		d[3] = (byte) t.getSecond();
		long mac = Long.parseLong(h.mid);
		for (int i = 0; i < 6; i++) d[6 + i] = (byte) (mac >> (40 - 8 * i));
		d[12] = (byte) detectorId;
		System.arraycopy(name, 0, d, 13, name.length);
		byte[] p = new byte[8 + d.length];   // [0][3][idH idL][pt][dt][lenH lenL][data]
		p[1] = 3;
		put16(p, 2, id);
		p[5] = 0x0A;
		put16(p, 6, d.length);
		System.arraycopy(d, 0, p, 8, d.length);
		for (Link l : linksOf(h.mid)) send(l, 0x51, p);
	}

	// ---------------------------------------------------------------- cloud HTTP API

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		int code = 200;
		Object reply;
		try {
			@SuppressWarnings("unchecked")
			Map<String, Object> in = body.isBlank() ? new HashMap<>() : (Map<String, Object>) new Json(body).value();
			synchronized (this) {
				reply = api(path, in, ex.getRequestHeaders().getFirst("Access-Token"));
			}
		} catch (ApiError e) {
			code = e.code / 10000;
			reply = map("code", e.code, "msg", e.getMessage());
		} catch (Exception e) {
			code = 503;
			reply = map("code", 5031001, "msg", "service error: " + e);
		}
		byte[] out = json(reply).getBytes(StandardCharsets.UTF_8);
		log("HTTP " + path + " " + body + " -> " + code + " " + json(reply));
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	Object api(String path, Map<String, Object> in, String token) {
		Account me = null;
		if (!path.startsWith("/product/") && !path.startsWith("/user/") || path.equals("/user/fcm_token")) {
			me = account(token);
			if (me == null) throw new ApiError(4031003, "invalid access token");
		}
		switch (path) {
			case "/user/register": {
				if (accounts.containsKey(s(in, "email"))) throw new ApiError(4001006, "e-mail already used");
				createAccount(s(in, "email"), s(in, "password"));
				accounts.get(s(in, "email")).nick = s(in, "nickname");
				return map();
			}
			case "/user/login": {
				Account a = accounts.get(s(in, "email"));
				if (a == null) throw new ApiError(4041011, "account does not exist");
				if (!a.pwd.equals(s(in, "password"))) throw new ApiError(4001007, "password wrong");
				Map<String, Object> m = map("user_id", a.userId, "authorize", UUID.randomUUID().toString().replace("-", ""));
				m.putAll(issue(a));
				return m;
			}
			case "/user/token/refresh": {
				String email = refreshTokens.remove(s(in, "refresh_token"));
				if (email == null) throw new ApiError(4031003, "invalid refresh token");
				return issue(accounts.get(email));
			}
			case "/user/password/forgot": {
				Account a = accounts.get(s(in, "email"));
				if (a == null) throw new ApiError(4041004, "e-mail not registered");
				a.forgot++;
				log("(a password reset mail would go to " + a.email + ")");
				return map();
			}
			case "/user/fcm_token":
				me.fcm = s(in, "token");
				return map();
			case "/machine/list": {
				List<Object> l = new ArrayList<>();
				for (String mid : me.machines)
					l.add(map("mac", mid, "deviceId", hosts.get(mid).deviceId, "productId", hosts.get(mid).pid, "isadmin", me.email.equals(hosts.get(mid).admin),
							"iscurrent", mid.equals(me.current)));
				return map("list", l);
			}
			case "/product/alert_config": {
				int id = Integer.parseInt(s(in, "endpointId"));
				if (id < 100 || id > 130) return map("content", "Host {Mac}: event " + id + " at {Hour}:{Time}", "encontent", null);
				String a = ALERTS[id - 100];
				String t = a.startsWith("*") ? "{Detector} " + a.substring(1) + " at {Hour}:{Time}, host {Mac}" : "Host {Mac} " + a + " at {Hour}:{Time}";
				return map("content", t, "encontent", t);
			}
			case "/product/info":
				return map("name", "Wi-Fi alarm host " + s(in, "pid"), "picUrl", "/product/" + s(in, "pid") + ".png");
			case "/firmware/check": {
				Host h = hostOf(me, "deviceId", s(in, "deviceId"), false);
				return map("current", String.valueOf(h.fwCur), "newest", String.valueOf(h.fwNew),
						"description", h.fwNew > h.fwCur ? "Version " + h.fwNew + ": faster detector reports" : "");
			}
			case "/firmware/upgrade": {
				Host h = hostOf(me, "deviceId", s(in, "deviceId"), false);
				h.fwCur = h.fwNew;
				return map();
			}
			case "/share/device": {
				Host h = hostOf(me, "mid", s(in, "mid"), true);
				String to = s(in, "email");
				if (!accounts.containsKey(to)) throw new ApiError(4041011, "user does not exist");
				for (Share sh : shares.values())
					if (sh.mid.equals(h.mid) && sh.to.equals(to) && sh.status < 2) throw new ApiError(4001009, "already shared with that user");
				if (to.equals(h.admin)) throw new ApiError(4001009, "already shared with that user");
				Share sh = new Share();
				sh.id = String.valueOf(nextId++);
				sh.from = me.email;
				sh.to = to;
				sh.mid = h.mid;
				sh.pid = h.pid;
				shares.put(sh.id, sh);
				return map();
			}
			case "/share/list": {
				List<Object> l = new ArrayList<>();
				for (Share sh : shares.values())
					if (sh.to.equals(me.email))
						l.add(map("id", sh.id, "status", sh.status, "fromemail", sh.from, "email", sh.to, "mid", sh.mid, "pid", sh.pid));
				return map("data", map("shareList", l));
			}
			case "/share/users": {
				Host h = hostOf(me, "mid", s(in, "mid"), true);
				List<Object> l = new ArrayList<>();
				l.add(map("id", me.userId, "shareid", "", "email", me.email, "status", 1, "isadmin", true, "userid", me.userId, "machineid", h.mid));
				for (Share sh : shares.values())
					if (sh.mid.equals(h.mid) && sh.status < 2) {
						String uid = accounts.get(sh.to).userId;
						l.add(map("id", uid, "shareid", sh.id, "email", sh.to, "status", sh.status, "isadmin", false, "userid", uid, "machineid", h.mid));
					}
				return map("data", map("userList", l));
			}
			case "/share/accept":
			case "/share/deny":
			case "/share/cancel": {
				Share sh = shares.get(s(in, "shareId"));
				if (sh == null || !me.email.equals(sh.to) && !(path.endsWith("cancel") && me.email.equals(sh.from)))
					throw new ApiError(4041011, "share does not exist");
				if (path.endsWith("deny")) sh.status = 2;
				else if (path.endsWith("cancel")) {
					shares.remove(sh.id);
					leave(accounts.get(sh.to), sh.mid);
				} else {
					sh.status = 1;
					me.machines.add(sh.mid);
					if (me.current == null) me.current = sh.mid;
				}
				return map();
			}
			default:
				throw new ApiError(4041011, "no such path");
		}
	}

	Map<String, Object> issue(Account a) {
		String at = UUID.randomUUID().toString().replace("-", ""), rt = UUID.randomUUID().toString().replace("-", "");
		tokens.put(at, new Object[]{a.email, System.currentTimeMillis() + ttl * 1000});
		refreshTokens.put(rt, a.email);
		return map("access_token", at, "refresh_token", rt, "expire_in", String.valueOf(ttl));
	}

	Account account(String token) {
		Object[] t = token == null ? null : tokens.get(token);
		return t == null || (Long) t[1] < System.currentTimeMillis() ? null : accounts.get((String) t[0]);
	}

	/** The account's machine whose mid or deviceId (key) is this value; none of them: an error. */
	Host hostOf(Account me, String key, String value, boolean admin) {
		Host h = null;
		for (String mid : me.machines)
			if (value.equals(key.equals("mid") ? mid : String.valueOf(hosts.get(mid).deviceId))) h = hosts.get(mid);
		if (h == null) throw new ApiError(4041011, "no machine");
		if (admin && !me.email.equals(h.admin)) throw new ApiError(5031001, "not the admin of this machine");
		return h;
	}

	void leave(Account a, String mid) {
		a.machines.remove(mid);
		if (mid.equals(a.current)) a.current = a.machines.isEmpty() ? null : a.machines.iterator().next();
	}

	// ---------------------------------------------------------------- IoT server

	void acceptLoop() {
		while (!iot.isClosed()) {
			try {
				Socket s = iot.accept();
				daemon(() -> serve(s)).start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	void serve(Socket s) {
		Link l = new Link();
		l.s = s;
		links.add(l);
		log("IOT link from " + s.getRemoteSocketAddress());
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			while (true) {
				if (in.readUnsignedByte() != 0xAA) continue;
				int len = in.readUnsignedShort();
				byte[] f = new byte[len];
				in.readFully(f);
				if (len < 3) continue;
				byte[] p = Arrays.copyOfRange(f, 1, len - 2);
				log("IOT < " + hex(new byte[]{f[0]}) + " | " + hex(p));
				synchronized (this) {
					frame(l, f[0] & 0xFF, p);
				}
			}
		} catch (IOException e) {
			// link closed
		} finally {
			links.remove(l);
			close(s);
			log("IOT link closed " + s.getRemoteSocketAddress());
		}
	}

	void frame(Link l, int cmd, byte[] p) {
		if (p.length == 0) return;
		int seq = p[0];
		if (cmd == 0x70) {   // heartbeat [id][0][token]
			String token = new String(p, Math.min(2, p.length), Math.max(0, p.length - 2), StandardCharsets.US_ASCII);
			Account a = account(token);
			boolean was = l.email != null;
			l.email = a == null ? null : a.email;
			l.token = token;
			if (a == null) send(l, 0x72, seq, 0xF1);
			else if (!was) send(l, 0x20, seq, 0);
			return;
		}
		Account a = account(l.token);
		if (a == null || l.email == null) {
			l.email = null;
			send(l, 0x72, seq, 0xF1);
			return;
		}
		boolean pass = cmd == 0x03 && p.length >= 7 && p[0] == 0 && p[1] == 0 && p[2] == 0 && p[3] == 0 && p[4] == 0;
		if ((cmd == 0x01 || cmd == 0x03 || cmd == 0x71) && !pass) {
			if (p.length >= 29) machine(l, a, cmd, p);
			return;
		}
		Host h = a.current == null ? null : hosts.get(a.current);
		if (h == null) send(l, 0x72, seq, 16);
		else if (!h.online) send(l, 0x72, seq, 0xF2);
		else if (pass) passThrough(l, h, p[5] & 0xFF, p[6], Arrays.copyOfRange(p, 7, p.length));
		else if (cmd == 0x50 && p.length >= 6) mcu(l, h, p);
	}

	/** Bind 0x01 / unbind 0x03 / switch 0x71: [seq][16 x 0][mac 17..24][pid 25..28]. */
	void machine(Link l, Account a, int cmd, byte[] p) {
		long le = 0, be = 0, pl = 0, pb = 0;
		for (int i = 0; i < 8; i++) {
			le |= (p[17 + i] & 0xFFL) << (8 * i);
			be = be << 8 | (p[17 + i] & 0xFF);
		}
		for (int i = 0; i < 4; i++) {
			pl |= (p[25 + i] & 0xFFL) << (8 * i);
			pb = pb << 8 | (p[25 + i] & 0xFF);
		}
		// The byte order depends on BytesUtil: take the reading that names a known host, else the smaller one.
		String mid = Long.toUnsignedString(hosts.containsKey(Long.toUnsignedString(le)) ? le
				: hosts.containsKey(Long.toUnsignedString(be)) ? be : Long.compareUnsigned(le, be) <= 0 ? le : be);
		Host h = hosts.get(mid);
		int seq = p[0];
		if (cmd == 0x01) {
			if (h == null) createHost(mid, String.valueOf(Math.min(pl, pb)));
			h = hosts.get(mid);
			int status = h.admin != null && !h.admin.equals(a.email) ? 3 : 0;
			if (status == 0) bindHost(a.email, mid, h.pid);
			byte[] r = new byte[18];
			r[0] = (byte) seq;
			r[1] = (byte) status;
			byte[] admin = h.admin.getBytes(StandardCharsets.US_ASCII);
			System.arraycopy(admin, 0, r, 2, Math.min(16, admin.length));
			send(l, 0x02, r);
		} else if (cmd == 0x71) {
			boolean mine = a.machines.contains(mid);
			if (mine) a.current = mid;
			send(l, 0x72, seq, mine ? 0 : 16);
		} else {
			boolean mine = a.machines.contains(mid);
			if (mine && a.email.equals(h.admin)) {   // the admin unbinds: the host leaves every account
				h.admin = null;
				for (Iterator<Share> it = shares.values().iterator(); it.hasNext(); ) {
					Share sh = it.next();
					if (sh.mid.equals(mid)) {
						it.remove();
						leave(accounts.get(sh.to), mid);
					}
				}
			}
			if (mine) leave(a, mid);
			shares.values().removeIf(sh -> sh.mid.equals(mid) && sh.to.equals(a.email));
			send(l, 0x04, seq, mine ? 0 : 1);
		}
	}

	/** 0x50 [seq][sub 1 get / 2 set][idH idL][pt][dt] + set: [lenH lenL][data] -> 0x51 [seq][sub][status][id][pt][dt][len][data]. */
	void mcu(Link l, Host h, byte[] p) {
		int sub = p[1], id = u16(p, 2);
		byte[] d = p.length >= 8 ? Arrays.copyOfRange(p, 8, Math.min(p.length, 8 + u16(p, 6))) : new byte[0];
		byte[] r = endpoint(h, id, sub == 2, d);
		byte[] out = new byte[9 + (r == null ? 0 : r.length)];
		out[0] = p[0];
		out[1] = (byte) sub;
		out[2] = (byte) (r == null ? 1 : 0);
		System.arraycopy(p, 2, out, 3, 4);
		if (r != null) {
			put16(out, 7, r.length);
			System.arraycopy(r, 0, out, 9, r.length);
		}
		send(l, 0x51, out);
	}

	/** The host's answer for an endpoint id; null = status 1 (unknown id / device, bad value). */
	byte[] endpoint(Host h, int id, boolean set, byte[] d) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		switch (id) {
			case 0:
				return h.ep.get(0).clone();
			case 1:
			case 13: {   // 0xFF keeps a byte (endpoint 13: its two flag bytes only)
				byte[] v = h.ep.get(id).clone();
				for (int i = 0; set && i < Math.min(d.length, v.length); i++) if (d[i] != (byte) 0xFF || id == 13 && i >= 2) v[i] = d[i];
				if (id == 1 && (v[0] < 0 || v[0] > 2 || v[3] < 0 || v[3] > 6)) return null;
				h.ep.put(id, v);
				return v.clone();
			}
			case 14:   // ids of the types asked
				for (int i = 0; i + 1 < d.length; i += 2)
					for (byte[] r : h.det.values()) if (u16(r, 2) == u16(d, i)) out.write(r, 0, 2);
				return out.toByteArray();
			case 15:
				return d.length < 2 || !h.det.containsKey(u16(d, 0)) ? null : h.det.get(u16(d, 0)).clone();
			case 16:
				if (d.length < 22) return null;
				h.det.put(u16(d, 0), Arrays.copyOf(d, 22));
				return Arrays.copyOf(d, 22);
			case 17:
			case 19:
				return new byte[]{0, (byte) (h.wl[(id - 17) / 2] >= 0 ? 1 : 0), (byte) Math.max(0, h.wl[(id - 17) / 2])};
			case 18:
			case 20:
				if (d.length < 2 || h.wl[(id - 18) / 2] < 0) return null;
				h.wl[(id - 18) / 2] = d[1] & 0xFF;
				return Arrays.copyOf(d, 2);
			case 21:
				return new byte[]{0, (byte) (h.wl[2] >= 0 ? 1 : 0), 0, (byte) (h.wl[3] >= 0 ? 1 : 0)};
			case 22:
				for (int i : h.det.keySet()) out.write(new byte[]{(byte) (i >> 8), (byte) i}, 0, 2);
				return out.toByteArray();
			case 23:
				for (int i = 0; i + 1 < d.length; i += 2) if (h.det.containsKey(u16(d, i))) out.write(h.det.get(u16(d, i)), 0, 22);
				return out.toByteArray();
			default:
				if (id < 2 || id > 12) return null;
				if (set) h.ep.put(id, d.clone());
				return h.ep.get(id).clone();
		}
	}

	/** Pass-through request [0 x5][type][msgId][data], answered as PacketParse reads it: data = [type][msgId][status...]. */
	void passThrough(Link l, Host h, int type, byte msg, byte[] d) {
		switch (type) {
			case 0x37: {   // study [0][0 0][type(2)]: "waiting" now, the learned device (or a failure) after a second
				if (h.studyTask != null) h.studyTask.cancel(false);
				passThrough(l, type, msg, 0, 0, 0);
				int kind = d.length >= 5 ? u16(d, 3) : 0, result = h.study;
				if (result >= 0)
					h.studyTask = timer.schedule(() -> {
						synchronized (this) {
							learn(l, h, kind, msg, result);
						}
					}, 1, TimeUnit.SECONDS);
				break;
			}
			case 0x3B:
				if (h.studyTask != null) h.studyTask.cancel(false);
				passThrough(l, type, msg, 0, 0, 0);
				break;
			case 0x39: {   // delete [0][id(2)]; wireless ids arrive cut to 16 bits (1000001 -> 0x4241)
				int id = d.length >= 3 ? u16(d, 1) : -1;
				boolean ok = h.det.remove(id) != null;
				for (int i = 0; i < 4; i++)
					if (h.wl[i] >= 0 && ((i + 1) * 1000000 + 1 & 0xFFFF) == id) {
						h.wl[i] = -1;
						ok = true;
					}
				passThrough(l, type, msg, ok ? 0 : 1, id >> 8, id);
				break;
			}
			case 0x3D:
				passThrough(l, type, msg, 0, h.history.size() >> 8, h.history.size());
				break;
			case 0x3E: {   // page [0][index(2), 1-based][count(2)], oldest first (the app puts each record at the top): year(2) month day hour minute id(2) type
				int from = d.length >= 5 ? u16(d, 1) : 1, count = d.length >= 5 ? u16(d, 3) : 0;
				List<Integer> b = new ArrayList<>(List.of(0));
				for (int i = from - 1; i < from - 1 + count && i < h.history.size(); i++) {
					long[] e = h.history.get(i);
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(e[0]);
					b.addAll(List.of(c.get(Calendar.YEAR) >> 8, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
							c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), (int) e[1] >> 8, (int) e[1], (int) e[2]));
				}
				passThrough(l, type, msg, b.stream().mapToInt(Integer::intValue).toArray());
				break;
			}
			case 0x70:   // reset asked by the app: the host forgets its devices and tells "reset done" (1)
				timer.schedule(() -> {
					synchronized (this) {
						h.det.clear();
						Arrays.fill(h.wl, -1);
						for (Link k : linksOf(h.mid)) passThrough(k, 0x70, msg, 1);
					}
				}, 500, TimeUnit.MILLISECONDS);
				break;
			default:
				log("(pass-through type " + type + " not answered)");
		}
	}

	void learn(Link l, Host h, int kind, byte msg, int status) {
		h.studyTask = null;
		int slot = kind == 0x2001 ? 0 : kind == 0x2002 ? 1 : kind == 0x2003 || kind == 0x2004 ? (h.wl[2] < 0 ? 2 : 3) : -1;
		if (status == 0 && slot >= 0 && h.wl[slot] >= 0) status = 3;   // no room for another one
		if (status != 0) {
			passThrough(l, 0x37, msg, 0, 0, status);
			return;
		}
		String name = slot == 0 ? "Socket" : slot == 1 ? "Relay" : slot > 1 ? "Alarm " + (slot - 1) : "Zone";
		int id = 1;
		if (slot >= 0) h.wl[slot] = 0;
		else id = addDetector(h.mid, kind, name + " " + (h.det.isEmpty() ? 1 : h.det.lastKey() + 1));
		byte[] rec = slot >= 0 ? null : h.det.get(id);
		// data after [type][msgId]: 0 0 status, id(2) flag type(2) controlRight group icon(2) mac(8) short(2) name(16)
		int[] r = new int[3 + 35];
		r[3] = id >> 8;
		r[4] = id;
		r[5] = rec == null ? 0 : rec[21];
		r[6] = kind >> 8;
		r[7] = kind;
		r[8] = rec == null ? 0 : rec[20];
		for (int i = 0; i < 8; i++) r[12 + i] = (int) (Long.parseLong(h.mid) >> (56 - 8 * i)) ^ (i == 7 ? id : 0);
		r[20] = id >> 8;
		r[21] = id;
		byte[] n = (rec == null ? name : name(rec, 4, 16)).getBytes(StandardCharsets.ISO_8859_1);
		for (int i = 0; i < n.length && i < 16; i++) r[22 + i] = n[i];
		passThrough(l, 0x37, msg, r);
	}

	void passThrough(Link l, int type, int msg, int... data) {
		byte[] p = new byte[7 + data.length];
		p[5] = (byte) type;
		p[6] = (byte) msg;
		for (int i = 0; i < data.length; i++) p[7 + i] = (byte) data[i];
		send(l, 0x03, p);
	}

	List<Link> linksOf(String mid) {
		List<Link> r = new ArrayList<>();
		for (Link l : links) {
			Account a = l.email == null ? null : accounts.get(l.email);
			if (a != null && mid.equals(a.current)) r.add(l);
		}
		return r;
	}

	void send(Link l, int cmd, int... p) {
		byte[] b = new byte[p.length];
		for (int i = 0; i < p.length; i++) b[i] = (byte) p[i];
		send(l, cmd, b);
	}

	/** AA | L(2) = payload + 3 | cmd | payload | xor of L, cmd, payload | 55 */
	void send(Link l, int cmd, byte[] p) {
		byte[] f = new byte[p.length + 6];
		f[0] = (byte) 0xAA;
		put16(f, 1, p.length + 3);
		f[3] = (byte) cmd;
		int x = f[1] ^ f[2] ^ f[3];
		for (int i = 0; i < p.length; i++) x ^= f[4 + i] = p[i];
		f[f.length - 2] = (byte) x;
		f[f.length - 1] = 0x55;
		log("IOT > " + hex(new byte[]{(byte) cmd}) + " | " + hex(p));
		try {
			synchronized (l) {
				l.s.getOutputStream().write(f);
				l.s.getOutputStream().flush();
			}
		} catch (IOException e) {
			close(l.s);
		}
	}

	// ---------------------------------------------------------------- SmartLink responder

	void smartLinkLoop() {
		byte[] buf = new byte[1024];
		while (!udp.isClosed()) {
			try {
				DatagramPacket dp = new DatagramPacket(buf, buf.length);
				udp.receive(dp);
				String ssid = new String(dp.getData(), 0, dp.getLength(), StandardCharsets.UTF_8).split("\n")[0];
				String mid;
				synchronized (this) {
					mid = pending;
				}
				String mac = mid == null ? null : String.format("%012X", Long.parseLong(mid));
				log("SMARTLINK < ssid " + ssid + " -> " + (mac == null ? "(no host pending, no answer)" : mac));
				if (mac != null) udp.send(new DatagramPacket(mac.getBytes(StandardCharsets.US_ASCII), 12, dp.getSocketAddress()));
			} catch (IOException e) {
				// closed
			}
		}
	}

	// ---------------------------------------------------------------- helpers

	static byte[] digits(String number) {
		byte[] b = new byte[20];
		Arrays.fill(b, (byte) 0xFF);
		for (int i = 0; i < number.length() && i < 20; i++) b[i] = (byte) (number.charAt(i) - '0');
		return b;
	}

	static int u16(byte[] b, int i) {
		return (b[i] & 0xFF) << 8 | b[i + 1] & 0xFF;
	}

	static void put16(byte[] b, int i, int v) {
		b[i] = (byte) (v >> 8);
		b[i + 1] = (byte) v;
	}

	static String name(byte[] b, int off, int len) {
		int n = 0;
		while (n < len && b[off + n] != 0) n++;
		return new String(b, off, n, StandardCharsets.ISO_8859_1);
	}

	static String hex(byte[] b) {
		if (b == null) return "-";
		StringBuilder s = new StringBuilder();
		for (byte x : b) s.append(String.format("%02X ", x));
		return s.toString().trim();
	}

	static void close(Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
			// ignore
		}
	}

	static String s(Map<String, Object> in, String key) {
		Object v = in.get(key);
		return v == null ? "" : v.toString();
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static String json(Object o) {
		if (o == null) return "null";
		if (o instanceof Number || o instanceof Boolean) return o.toString();
		StringBuilder b = new StringBuilder();
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			return b.length() == 0 ? "{}" : b.append('}').toString();
		}
		if (o instanceof List) {
			for (Object e : (List<?>) o) b.append(b.length() == 0 ? "[" : ",").append(json(e));
			return b.length() == 0 ? "[]" : b.append(']').toString();
		}
		b.append('"');
		for (char c : o.toString().toCharArray())
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		return b.append('"').toString();
	}

	/** A small JSON reader: objects (LinkedHashMap), arrays (List), strings, numbers (kept as their text), true/false/null. */
	static final class Json {
		final String s;
		int i;

		Json(String s) {
			this.s = s;
		}

		void ws() {
			while (Character.isWhitespace(s.charAt(i))) i++;
		}

		Object value() {
			ws();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				i++;
				ws();
				if (s.charAt(i) == '}') {
					i++;
					return m;
				}
				do {
					ws();
					String k = str();
					ws();
					if (s.charAt(i++) != ':') throw new IllegalArgumentException("':' expected at " + i);
					m.put(k, value());
					ws();
				} while (s.charAt(i++) == ',');
				return m;
			}
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				i++;
				ws();
				if (s.charAt(i) == ']') {
					i++;
					return l;
				}
				do {
					l.add(value());
					ws();
				} while (s.charAt(i++) == ',');
				return l;
			}
			if (c == '"') return str();
			int st = i;
			while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
			String t = s.substring(st, i);
			return t.equals("null") ? null : t.equals("true") || t.equals("false") ? Boolean.valueOf(t) : t;
		}

		String str() {
			StringBuilder b = new StringBuilder();
			i++;
			for (char c; (c = s.charAt(i++)) != '"'; ) {
				if (c == '\\') {
					c = s.charAt(i++);
					if (c == 'u') {
						c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
						i += 4;
					} else if ("nrtbf".indexOf(c) >= 0) c = "\n\r\t\b\f".charAt("nrtbf".indexOf(c));
				}
				b.append(c);
			}
			return b.toString();
		}
	}
}

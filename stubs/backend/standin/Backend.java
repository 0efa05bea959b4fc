/*
 * STAND-IN for the app's backend (automaticdata102/*.php) and its call-back server (ydtcall.php),
 * which can't be had here. Plain Java on the JDK's own HTTP server, holding its accounts in
 * memory. It speaks the app's wire format: POST bodies and replies are Base64 of a JSON object
 * (what StringUtil's encoder gives with its empty key); ydtcall.php and a GET of getcount.php
 * answer one line of plain JSON. It sends no SMS (a code is printed instead), takes no payment
 * (only recharge cards that a test adds pay) and places no call.
 *
 * Tests and the start example call start(0) for a loopback port; by hand:
 *     java stubs/backend/standin/Backend.java 8083
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Every request goes through handle(), and answer() picks the handler by the last path segment.
 * For a GET or ydtcall.php the input comes from the query string; otherwise it comes from a Base64
 * JSON body. Any RuntimeException while parsing or answering becomes a formaterror reply, and an
 * unknown name gets a bare 404. Handlers run under the object's lock, as do the test-side methods,
 * so accounts, codes and cards change one request at a time. Accounts are keyed by cid, numbered
 * from 10001, and find() scans them in insertion order for a matching mobile or devnumber.
 */
public class Backend {

    /** Days of use that a free trial (usetype "1") gets. */
    public static final int TRIAL_DAYS = 30;

    /** Profile fields, named as userinfo.php and login.php answer them. */
    static final String[] PROFILE = { "cusname", "sex", "area", "address", "idnumber",
            "contacter", "relation", "relationphone", "contacter2", "relation2", "relationphone2",
            "contacter3", "relation3", "relationphone3", "interest", "sickrecord", "usernote" };

    public static class Account {
        public String cid, mobile, usetype;
        public String devnumber = "", phonenumber = "", enddate = "", remark = "";
        /** "noinfo" until a profile is sent, then "inaudit", "notpass" or "pass". */
        public String state = "noinfo";
        public boolean stopped;
        public String sms = "0", net = "0", allnet = "0";
        public final Map<String, String> profile = new HashMap<String, String>();
    }

    private static class Code {
        String code, day;
        long time;
        int today;
    }

    private final HttpServer server;
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, Code> codes = new HashMap<String, Code>();
    private final Set<String> cards = new HashSet<String>();
    /** Each call-back asked of ydtcall.php, as "phone1,phone2". */
    public final List<String> callRequests = Collections.synchronizedList(new ArrayList<String>());
    private final Random random = new Random();
    private int nextCid = 10001;

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static Backend start(int port) throws IOException {
        return new Backend(port);
    }

    public static void main(String[] args) throws IOException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8083);
        System.out.println("backend stand-in on " + backend.postUrl() + " and " + backend.callUrl());
    }

    public void stop() {
        server.stop(0);
    }

    /** The base that Utils.POST_URL is set to. */
    public String postUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/automaticdata102/";
    }

    /** The base that Utils.CALL_URL is set to. */
    public String callUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    // ---- the seller's and the reviewer's side, called by tests ----

    /** The last code "sent" to this number (the SMS gateway's outbox). */
    public synchronized String lastCode(String mobile) {
        Code c = codes.get(mobile);
        return c == null ? null : c.code;
    }

    /** An account sold with a device that is not yet activated (its cid is the user number). */
    public synchronized Account addAccount(String mobile, String usetype, String enddate) {
        Account a = newAccount(mobile, usetype);
        a.enddate = enddate;
        return a;
    }

    public synchronized Account account(String cid) {
        return accounts.get(cid);
    }

    public synchronized Account accountByMobile(String mobile) {
        return find("mobile", mobile);
    }

    /** A recharge card that pays once. */
    public synchronized void addCard(String cardnum) {
        cards.add(cardnum);
    }

    /** Reviews a profile: "pass", "notpass" (with a remark) or "stop". */
    public synchronized void review(String cid, String verdict, String remark) {
        Account a = accounts.get(cid);
        if (verdict.equals("stop")) {
            a.stopped = true;
        } else {
            a.state = verdict;
            a.remark = remark;
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> reply;
        boolean plain = name.equals("ydtcall.php") || ex.getRequestMethod().equals("GET");
        try {
            Map<String, String> in = plain ? query(ex.getRequestURI().getRawQuery())
                    : Json.parse(new String(Base64.getMimeDecoder().decode(readAll(ex.getRequestBody())),
                            StandardCharsets.UTF_8));
            synchronized (this) {
                reply = answer(name, in);
            }
        } catch (RuntimeException e) {
            reply = result("formaterror");
        }
        if (reply == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        String json = Json.write(reply);
        byte[] body = (plain ? json + "\n"
                : Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)))
                .getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private Map<String, String> answer(String name, Map<String, String> in) {
        switch (name) {
        case "getrand.php": return getrand(in);
        case "reg.php": return reg(in);
        case "upddevice.php": return upddevice(in);
        case "order.php": return order(in);
        case "login.php": return login(in);
        case "activitycheck.php": return activitycheck(in);
        case "userinfo.php": return userinfo(in);
        case "userinfo_add.php": return userinfoAdd(in);
        case "getcount.php": return getcount(in);
        case "ydtcall.php": return ydtcall(in);
        default: return null;
        }
    }

    private Map<String, String> getrand(Map<String, String> in) {
        String mobile = in.get("mobile");
        if (!isMobile(mobile)) {
            return result("formaterror");
        }
        long now = System.currentTimeMillis();
        String day = LocalDate.now().toString();
        Code c = codes.get(mobile);
        if (c == null) {
            c = new Code();
            codes.put(mobile, c);
        } else if (now - c.time < 2 * 60 * 1000) {
            return result("twominute");
        }
        if (!day.equals(c.day)) {
            c.day = day;
            c.today = 0;
        }
        if (c.today >= 3) {
            return result("toomore");
        }
        c.today++;
        c.time = now;
        c.code = String.format("%04d", random.nextInt(10000));
        System.out.println("SMS to " + mobile + ": " + c.code);
        return result("success");
    }

    private String checkCode(Map<String, String> in) {
        if (!isMobile(in.get("mobile")) || empty(in.get("devnumber"))) {
            return "formaterror";
        }
        Code c = codes.get(in.get("mobile"));
        if (c == null || c.code == null) {
            return "norandnum";
        }
        return c.code.equals(in.get("randnum")) ? null : "randnumerror";
    }

    private Map<String, String> reg(Map<String, String> in) {
        String usetype = in.get("usetype");
        String error = checkCode(in);
        if (error == null && !"1".equals(usetype) && !"2".equals(usetype)) {
            error = "formaterror";
        }
        if (error == null && find("mobile", in.get("mobile")) != null) {
            error = "samemobile";
        }
        if (error == null && find("devnumber", in.get("devnumber")) != null) {
            error = "sameimei";
        }
        if (error != null) {
            return result(error);
        }
        codes.get(in.get("mobile")).code = null;
        Account a = newAccount(in.get("mobile"), usetype);
        a.devnumber = in.get("devnumber");
        if (usetype.equals("1")) {
            a.enddate = LocalDate.now().plusDays(TRIAL_DAYS).toString();
        }
        Map<String, String> out = result("success");
        out.put("usetype", usetype);
        out.put("mobile", a.mobile);
        return out;
    }

    private Map<String, String> upddevice(Map<String, String> in) {
        String error = checkCode(in);
        if (error != null) {
            return result(error);
        }
        Account a = find("mobile", in.get("mobile"));
        if (a == null) {
            return result("momobile");
        }
        String devnumber = in.get("devnumber"), phonenumber = in.get("phonenumber");
        if (devnumber.equals(a.devnumber) && phonenumber.equals(a.phonenumber)) {
            return result("matching");
        }
        Account other = find("devnumber", devnumber);
        if (other != null && other != a) {
            return result("sameimei");
        }
        codes.get(a.mobile).code = null;
        a.devnumber = devnumber;
        a.phonenumber = phonenumber;
        return result("success");
    }

    private Map<String, String> order(Map<String, String> in) {
        Account a = find("mobile", in.get("mobile"));
        if (a == null) {
            a = find("devnumber", in.get("devnumber"));
        }
        if (!"2".equals(in.get("paytype")) || a == null) {
            return result("error");
        }
        if (!cards.remove(in.get("cardnum"))) {
            return result("cardnumerror");
        }
        LocalDate from = LocalDate.now();
        if (!a.enddate.isEmpty() && LocalDate.parse(a.enddate).isAfter(from)) {
            from = LocalDate.parse(a.enddate);
        }
        a.enddate = from.plusYears(1).toString();
        Map<String, String> out = result("success");
        out.put("enddate", a.enddate);
        return out;
    }

    private Map<String, String> login(Map<String, String> in) {
        Account a = find("devnumber", in.get("devnumber"));
        if (empty(in.get("devnumber")) || a == null) {
            return result("noactivity");
        }
        if (a.phonenumber.isEmpty()) {
            a.phonenumber = in.get("phonenumber");
        } else if (!a.phonenumber.equals(in.get("phonenumber"))) {
            return result("carderror");
        }
        if (a.stopped) {
            return result("instop");
        }
        if (a.enddate.isEmpty()) {
            return result("nouse");
        }
        Map<String, String> out = result(a.state.equals("pass") ? "success" : a.state);
        out.put("phone", a.mobile);
        out.put("cid", a.cid);
        out.put("usetype", a.usetype);
        if (a.state.equals("noinfo") || a.state.equals("inaudit")) {
            return out;
        }
        putProfile(out, a);
        out.put("remark", a.remark);
        out.put("devnumber", a.devnumber);
        out.put("phonenumber", a.phonenumber);
        out.put("enddate", a.enddate);
        out.put("systemdate", LocalDate.now().toString());
        out.put("sms", a.sms);
        out.put("net", a.net);
        out.put("allnet", a.allnet);
        return out;
    }

    private Map<String, String> activitycheck(Map<String, String> in) {
        Account a = accounts.get(in.get("cid"));
        if (a == null) {
            return result("nouser");
        }
        String phone = in.get("phone");
        if (phone == null || !a.mobile.endsWith(phone) || phone.length() != 4) {
            return result("phoneerror");
        }
        if (!a.devnumber.isEmpty()) {
            return result("inuse");
        }
        if (empty(in.get("devnumber")) || find("devnumber", in.get("devnumber")) != null) {
            return result("samedevnumber");
        }
        a.devnumber = in.get("devnumber");
        Map<String, String> out = result("success");
        out.put("atype", a.usetype);
        return out;
    }

    private Map<String, String> userinfo(Map<String, String> in) {
        Account a = accounts.get(in.get("cid"));
        if (a == null) {
            return result("nouser");
        }
        Map<String, String> out = result("success");
        out.put("cid", a.cid);
        out.put("phone", a.mobile);
        out.put("devnumber", a.devnumber);
        out.put("phonenumber", a.phonenumber);
        putProfile(out, a);
        return out;
    }

    /** The profile form of InformationActivity: stored, then in audit. */
    private Map<String, String> userinfoAdd(Map<String, String> in) {
        Account a = accounts.get(in.get("cid"));
        if (a == null) {
            a = find("mobile", in.get("phone"));
        }
        if (a == null) {
            return result("nouser");
        }
        if (empty(in.get("cusname"))) {
            return result("formaterror");
        }
        for (String field : PROFILE) {
            a.profile.put(field, in.containsKey(field) ? in.get(field) : "");
        }
        a.state = "inaudit";
        return result("success");
    }

    private Map<String, String> getcount(Map<String, String> in) {
        Account a = accounts.get(in.get("cid"));
        if (a == null) {
            return result("nouser");
        }
        Map<String, String> out = result("success");
        out.put("sms", a.sms);
        out.put("net", a.net);
        out.put("allnet", a.allnet);
        return out;
    }

    /** The call-back server: it checks the caller's account and places no call. */
    private Map<String, String> ydtcall(Map<String, String> in) {
        callRequests.add(in.get("phone1") + "," + in.get("phone2"));
        Account a = find("mobile", in.get("phone1"));
        if (a != null && a.stopped) {
            return result("forbidden");
        }
        boolean active = a != null && !a.enddate.isEmpty()
                && !LocalDate.parse(a.enddate).isBefore(LocalDate.now()) && !empty(in.get("phone2"));
        return result(active ? "success" : "error");
    }

    // ---- helpers ----

    private Account newAccount(String mobile, String usetype) {
        Account a = new Account();
        a.cid = String.valueOf(nextCid++);
        a.mobile = mobile;
        a.usetype = usetype;
        accounts.put(a.cid, a);
        return a;
    }

    private Account find(String field, String value) {
        if (empty(value)) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (value.equals(field.equals("mobile") ? a.mobile : a.devnumber)) {
                return a;
            }
        }
        return null;
    }

    private static void putProfile(Map<String, String> out, Account a) {
        for (String field : PROFILE) {
            out.put(field, a.profile.containsKey(field) ? a.profile.get(field) : "");
        }
    }

    private static Map<String, String> result(String result) {
        Map<String, String> out = new LinkedHashMap<String, String>();
        out.put("result", result);
        return out;
    }

    private static boolean isMobile(String s) {
        return s != null && s.matches("\\d{11}");
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    /** Flat JSON objects of strings, as the app sends and reads them. */
    static class Json {
        static String write(Map<String, String> map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<String, String> e : map.entrySet()) {
                if (sb.length() > 1) {
                    sb.append(',');
                }
                sb.append(quote(e.getKey())).append(':').append(quote(e.getValue() == null ? "" : e.getValue()));
            }
            return sb.append('}').toString();
        }

        private static String quote(String s) {
            StringBuilder sb = new StringBuilder("\"");
            for (char ch : s.toCharArray()) {
                if (ch == '"' || ch == '\\') {
                    sb.append('\\').append(ch);
                } else if (ch < 0x20) {
                    sb.append(String.format("\\u%04x", (int) ch));
                } else {
                    sb.append(ch);
                }
            }
            return sb.append('"').toString();
        }

        static Map<String, String> parse(String s) {
            Map<String, String> map = new HashMap<String, String>();
            int[] pos = { s.indexOf('{') + 1 };
            while (true) {
                skip(s, pos);
                if (s.charAt(pos[0]) == '}') {
                    return map;
                }
                String key = string(s, pos);
                skip(s, pos);
                pos[0]++; // ':'
                skip(s, pos);
                String value;
                if (s.charAt(pos[0]) == '"') {
                    value = string(s, pos);
                } else {
                    int end = pos[0];
                    while (",} \n\r\t".indexOf(s.charAt(end)) < 0) {
                        end++;
                    }
                    value = s.substring(pos[0], end);
                    pos[0] = end;
                }
                map.put(key, value);
                skip(s, pos);
                if (s.charAt(pos[0]) == ',') {
                    pos[0]++;
                }
            }
        }

        private static void skip(String s, int[] pos) {
            while (Character.isWhitespace(s.charAt(pos[0]))) {
                pos[0]++;
            }
        }

        private static String string(String s, int[] pos) {
            StringBuilder sb = new StringBuilder();
            int i = pos[0] + 1;
            for (char ch; (ch = s.charAt(i)) != '"'; i++) {
                if (ch == '\\') {
                    char next = s.charAt(++i);
                    if (next == 'u') {
                        sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                        i += 4;
                    } else {
                        sb.append("bfnrt".indexOf(next) >= 0 ? "\b\f\n\r\t".charAt("bfnrt".indexOf(next)) : next);
                    }
                } else {
                    sb.append(ch);
                }
            }
            pos[0] = i + 1;
            return sb.toString();
        }
    }
}

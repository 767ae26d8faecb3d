/*
 * Stand-in for the app's API server (https://vpn.example/app/api and its fallbacks bill.vpn.example,
 * admin.vpn.example and <ip>:8443), started by the tests and the start example. A small working replacement
 * on the JDK's HttpsServer: accounts, services, devices, chat, payments and link codes live in memory and
 * every answer is computed from the request and that state. Every answer carries the X-KVPN-Build header
 * that ApiClient requires. Billing answers unpaid: only a test's own call (markPaid) marks a payment paid.
 * Besides /app/api/v1/... it serves the payment page (/app/api/payform/<id>), the update APK
 * (/app/api/download/...) and StatusFetcher's /k/status.
 * The key store is the PKCS12 file named by -Dkvpn.stub.keystore (default target/stub/server.p12, password
 * "changeit", alias "stub").
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.NamedParameterSpec;
import java.security.spec.XECPrivateKeySpec;
import java.security.spec.XECPublicKeySpec;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.KeyAgreement;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the app's HTTP calls from in-memory state that every listening port shares. handle reads
 * the body and, holding the server's lock, returns the pay page, the APK or route's JSON; a thrown
 * Answer becomes its status and body, a JSON parse failure a 400, any other failure a 500. route
 * answers the calls that need no token first. For a name in CALLS it finds the device by its
 * Bearer token through auth, runs refresh to renew or block expired services, and passes
 * /<name>/<usi> calls to serviceCall. The tests' own methods take the same lock.
 */
public final class ApiServer {
    /** Value of the X-KVPN-Build header on every answer. */
    public static final String BUILD = "stub-1";
    /** Placeholder TunnelManager.start replaces with the key stored as wgpriv_<usi>. */
    public static final String KEY_PLACEHOLDER = "%CLIENT_PRIVATE_KEY%";
    static final long DAY = 86_400_000L;
    static final SecureRandom RANDOM = new SecureRandom();

    /** An account: balance, services, support chat, charges and the app rule (mode null = none saved). */
    public static final class Account {
        public final int uid;
        public String name, login, tgId, phone = "", ruleMode;
        /** The rule is a preset: the app preselects its packages instead of ticking them. */
        public boolean rulePreset;
        public double balance, credit;
        public int activeUsi;
        public long readUpTo;
        public final List<String> rulePackages = new ArrayList<>();
        public final List<Service> services = new ArrayList<>();
        public final List<Message> chat = new ArrayList<>();
        public final List<Payment> charges = new ArrayList<>();
        public final Set<String> promosUsed = new HashSet<>();
        /** Traffic by day (yyyy-MM-dd), from the devices' stat reports. */
        public final Map<String, Long> days = new TreeMap<>();

        Account(int uid, String name) {
            this.uid = uid;
            this.name = name;
            this.login = "user" + uid;
            this.tgId = String.valueOf(700_000_000L + uid);
        }
    }

    /**
     * A service: status ACTIVE, PAUSED or BLOCK, its entry point (Entry id), the device on it, the code the
     * bot sent for an export, the public keys of exported files and the shared key given to devices that
     * have not registered their own.
     */
    public static final class Service {
        public final int usi;
        public String title, tariff, status = "ACTIVE", device = "", exportCode;
        public double cost;
        public long expire = System.currentTimeMillis() + 30 * DAY, pausedLeft, rx, tx;
        public boolean autoBill = true;
        public int serverId = 1;
        public final List<String> exportKeys = new ArrayList<>();
        public final String legacyKey = newPrivateKey();

        Service(int usi, String title, double cost) {
            this.usi = usi;
            this.title = title;
            this.tariff = "Месяц, " + money(cost) + " ₽";
            this.cost = cost;
        }
    }

    /** A device, linked to an account (uid > 0) or waiting for a link; keys are its public keys by usi. */
    public static final class Device {
        public final String id;
        public final long added = System.currentTimeMillis();
        public String name = "", secret, kod, token, version = "", net = "";
        public int uid;
        public boolean revoked, up;
        public long lastSeen, lastStat, uptime, handshake = -1, lastRx, lastTx;
        /** The service of the running session, whose counters lastRx and lastTx hold. */
        public int sessionUsi;
        public final Map<Integer, String> keys = new HashMap<>();
        public final List<Command> commands = new ArrayList<>();
        public JSONArray installedApps;

        Device(String id) {
            this.id = id;
        }
    }

    /** A chat message; ts in seconds. */
    public static final class Message {
        public final long id, ts = System.currentTimeMillis() / 1000;
        public final String who, text;

        Message(long id, String who, String text) {
            this.id = id;
            this.who = who;
            this.text = text;
        }
    }

    /** A payment (system "карта", "чек", "промокод"; status pending, paid or declined) or a charge. */
    public static final class Payment {
        public final int id, uid;
        public double amount;
        public final String system;
        public final long time = System.currentTimeMillis();
        public String status = "pending", filename;
        public int size;

        Payment(int id, int uid, double amount, String system) {
            this.id = id;
            this.uid = uid;
            this.amount = amount;
            this.system = system;
        }
    }

    /** A server command for a device (/v1/komandy) and its result (/v1/komanda-itog). */
    public static final class Command {
        public final int id;
        public final String chto;
        public boolean delivered;
        public String itog;

        Command(int id, String chto) {
            this.id = id;
            this.chto = chto;
        }
    }

    /** An entry point (WireGuard server) a service can be switched to. */
    public static final class Entry {
        public final int id;
        public final String host, publicKey = publicKeyOf(newPrivateKey());

        Entry(int id, String host) {
            this.id = id;
            this.host = host;
        }
    }

    /** Thrown by a handler to answer with an HTTP error and a JSON body. */
    static final class Answer extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final String body;

        Answer(int code, String error) {
            this(code, error, "");
        }

        Answer(int code, String error, String more) {
            super(error);
            this.code = code;
            this.body = "{\"error\":" + JSONObject.quote(error) + more + "}";
        }
    }

    /** The calls that need a token. */
    static final Set<String> CALLS = Set.of("me", "apps", "apps-installed", "usage-days", "order", "promo", "pay",
            "pay-receipt", "pays", "chat", "profile", "devices", "unlink", "komandy", "komanda-itog", "config",
            "device-key", "switch", "rescue", "choose", "export-request", "export", "pause", "resume", "autobill",
            "usage", "diag");

    private final List<HttpsServer> servers = new ArrayList<>();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "api-stub");
        t.setDaemon(true);
        return t;
    });
    private final SSLContext ssl;
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final List<Entry> entries = new ArrayList<>();
    private final Map<String, Integer> linkCodes = new HashMap<>();
    private final Map<String, Double> promos = new HashMap<>();
    private final List<Payment> payments = new ArrayList<>();
    private final Map<String, List<Message>> guestChats = new HashMap<>();
    private final List<JSONObject> logs = new ArrayList<>();
    private final List<JSONObject> diags = new ArrayList<>();
    private final List<JSONObject> stats = new ArrayList<>();
    private final List<String> presets = new ArrayList<>(List.of("org.telegram.messenger", "com.whatsapp",
            "com.google.android.youtube", "com.instagram.android"));
    private int nextUid = 1001;
    private int nextUsi = 101;
    private int nextId = 1;
    private long nextMessage = 1;
    private int updateCode = 94;
    private int updateMin;
    private String updateName = "1.93";
    private byte[] updateApk;

    private ApiServer() throws Exception {
        String path = System.getProperty("kvpn.stub.keystore", "target/stub/server.p12");
        char[] password = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            store.load(in, password);
        }
        // the default providers: under Robolectric that is Conscrypt, whose EC parameters the JDK's own TLS
        // engine cannot use in the same JVM
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password);
        ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        entries.add(new Entry(1, "nl1.vpn.example"));
        entries.add(new Entry(2, "de1.vpn.example"));
        entries.add(new Entry(3, "fi1.vpn.example"));
        promos.put("START", 100.0);
        Account a = addAccount("Тестовый пользователь");
        addService(a, "VPN", 199);
    }

    /** Starts the server on the given ports of 127.0.0.1 (443 when none is given). */
    public static ApiServer start(int... ports) throws Exception {
        ApiServer server = new ApiServer();
        for (int port : ports.length == 0 ? new int[]{443} : ports) server.listen(port);
        return server;
    }

    /** Answers on one more port as well, with the same state. */
    public synchronized void listen(int port) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
        servers.add(server);
    }

    /** The first port listened on. */
    public synchronized int port() { return servers.get(0).getAddress().getPort(); }

    public synchronized void stop() {
        for (HttpsServer server : servers) server.stop(0);
        servers.clear();
        executor.shutdownNow();
    }

    // ---- calls for the tests' own use (the bot, the billing, the support operator) ----

    /** The account made at start, which codes and waiting devices are linked to by default. */
    public synchronized Account account() { return accounts.values().iterator().next(); }

    public synchronized Account account(int uid) { return accounts.get(uid); }

    public synchronized Account addAccount(String name) {
        Account a = new Account(nextUid++, name);
        accounts.put(a.uid, a);
        return a;
    }

    public synchronized Service addService(Account a, String title, double cost) {
        Service s = new Service(nextUsi++, title, cost);
        s.serverId = entries.get((s.usi - 1) % entries.size()).id;
        a.services.add(s);
        if (a.activeUsi == 0) a.activeUsi = s.usi;
        return s;
    }

    public synchronized Service service(int usi) {
        for (Account a : accounts.values()) {
            for (Service s : a.services) {
                if (s.usi == usi) return s;
            }
        }
        return null;
    }

    /** A 6-character code the bot would give, linking a device to the default account. */
    public String issueLinkCode() { return issueLinkCode(account().uid); }

    public synchronized String issueLinkCode(int uid) {
        String code;
        do {
            code = digits(6);
        } while (linkCodes.containsKey(code));
        linkCodes.put(code, uid);
        return code;
    }

    /** Links a device waiting on /v1/waitlink (by its device id or shown code) to the default account. */
    public String linkWaiting(String deviceIdOrKod) { return linkWaiting(deviceIdOrKod, account().uid); }

    public synchronized String linkWaiting(String deviceIdOrKod, int uid) {
        for (Device d : devices.values()) {
            if (d.secret != null && (d.id.equals(deviceIdOrKod) || deviceIdOrKod.equals(d.kod))) return link(d, uid);
        }
        throw new IllegalArgumentException("устройство с таким кодом не ждёт подключения");
    }

    public synchronized Device device(String id) { return devices.get(id); }

    public synchronized List<Device> devices() { return new ArrayList<>(devices.values()); }

    /** Revokes a device as its owner would from another device. */
    public synchronized void revoke(String deviceId) {
        Device d = devices.get(deviceId);
        if (d != null) revokeDevice(d);
    }

    public synchronized Payment payment(int id) {
        for (Payment p : payments) {
            if (p.id == id) return p;
        }
        return null;
    }

    /** The last payment or receipt the app created, or null. */
    public synchronized Payment lastPayment() { return payments.isEmpty() ? null : payments.get(payments.size() - 1); }

    /** Marks a payment (or receipt) paid: the account's balance grows by its amount. */
    public void markPaid(int id) {
        markPaid(id, 0);
    }

    /** markPaid with the sum the payer chose (for a payment link asked with amount 0); 0 keeps the asked sum. */
    public synchronized void markPaid(int id, double amount) {
        Payment p = payment(id);
        if (p == null) throw new IllegalArgumentException("нет платежа " + id);
        if (p.status.equals("pending")) {
            if (amount > 0) p.amount = amount;
            p.status = "paid";
            Account a = accounts.get(p.uid);
            a.balance += p.amount;
            refresh(a);
        }
    }

    /** markPaid by the payment link /v1/pay gave. */
    public void markPaid(String url) { markPaid(Integer.parseInt(url.substring(url.lastIndexOf('/') + 1))); }

    public synchronized void decline(int id) {
        Payment p = payment(id);
        if (p != null && p.status.equals("pending")) p.status = "declined";
    }

    public synchronized void addPromo(String code, double bonus) { promos.put(code.toUpperCase(Locale.ROOT), bonus); }

    /** A support operator's answer in the account's chat. */
    public void supportReply(String text) { supportReply(account().uid, text); }

    public synchronized void supportReply(int uid, String text) {
        accounts.get(uid).chat.add(new Message(nextMessage++, "support", text));
    }

    public synchronized void guestReply(String deviceId, String text) {
        guestChats.computeIfAbsent(deviceId, k -> new ArrayList<>()).add(new Message(nextMessage++, "support", text));
    }

    public synchronized List<Message> guestChat(String deviceId) {
        return new ArrayList<>(guestChats.getOrDefault(deviceId, List.of()));
    }

    /** Queues a server command (e.g. "diagnostika") for a device; returns its id. */
    public synchronized int queueCommand(String deviceId, String chto) {
        Command c = new Command(nextId++, chto);
        devices.get(deviceId).commands.add(c);
        return c.id;
    }

    /** Publishes a new app version; its APK is served from /app/api/download/. */
    public synchronized void setUpdate(int code, String name, int min, byte[] apk) {
        updateCode = code;
        updateName = name;
        updateMin = min;
        updateApk = apk;
    }

    public synchronized void setPreset(List<String> packages) {
        presets.clear();
        presets.addAll(packages);
    }

    /** Logs (/v1/log: crash reports and events), each the posted body plus device_id and uid. */
    public synchronized List<JSONObject> logs() { return new ArrayList<>(logs); }

    /** Diagnostic reports (/v1/diag): device_id, otchet, kod, uid. */
    public synchronized List<JSONObject> diags() { return new ArrayList<>(diags); }

    /** Usage statistics (/v1/stat), as posted. */
    public synchronized List<JSONObject> stats() { return new ArrayList<>(stats); }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getPath();
            synchronized (this) {
                if (path.startsWith("/app/api/payform/")) {
                    type = "text/html; charset=utf-8";
                    out = payPage(path).getBytes(StandardCharsets.UTF_8);
                } else if (path.startsWith("/app/api/download/") && updateApk != null
                        && path.endsWith(apkName())) {
                    type = "application/vnd.android.package-archive";
                    out = updateApk;
                } else {
                    out = route(ex, path, body).toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            Answer a = e instanceof Answer ? (Answer) e : e instanceof JSONException
                    ? new Answer(400, "тело не JSON: " + e.getMessage()) : new Answer(500, "сбой сервера: " + e);
            code = a.code;
            out = a.body.getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("X-KVPN-Build", BUILD);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private JSONObject route(HttpExchange ex, String path, String text) throws Exception {
        String method = ex.getRequestMethod();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        JSONObject in = text.isBlank() ? new JSONObject() : new JSONObject(text);
        if (path.equals("/k/status")) {
            // the status witness (StatusFetcher): this server and its API are up
            return obj("glavnyj", true, "api", true, "soobshchenie", "");
        }
        if (!path.startsWith("/app/api/v1/")) throw new Answer(404, "нет такого пути: " + path);
        String rest = path.substring("/app/api/v1/".length());
        int slash = rest.indexOf('/');
        String head = slash < 0 ? rest : rest.substring(0, slash);
        String arg = slash < 0 ? null : rest.substring(slash + 1);
        String ip = ex.getRemoteAddress().getAddress().getHostAddress();
        // calls that need no token
        switch (method + " " + head + (arg == null ? "" : "/")) {
            case "GET health":
                return obj("ok", true, "time", System.currentTimeMillis() / 1000);
            case "GET version":
                return obj("code", updateCode, "name", updateName, "min", updateMin,
                        "url", updateApk == null ? "" : "https://vpn.example/app/api/download/" + apkName(),
                        "size", updateApk == null ? 0 : updateApk.length,
                        "sha256", updateApk == null ? "" : sha256(updateApk));
            case "GET whoami":
                // the stand-in's entry points all leave to the internet from this machine's own address
                return obj("ip", ip, "exit", ex.getLocalAddress().getAddress().getHostAddress());
            case "GET preset":
                return obj("packages", new JSONArray(presets));
            case "POST link":
                return linkByCode(in);
            case "POST waitlink":
                return waitLink(in);
            case "GET guestchat":
                return messages(guestChatOf(q.get("device_id")), Long.MAX_VALUE);
            case "POST guestchat": {
                List<Message> chat = guestChatOf(in.optString("device_id"));
                chat.add(new Message(nextMessage++, "client", checkText(in.optString("text"))));
                return messages(chat, Long.MAX_VALUE);
            }
            case "POST log":
                return obj("ok", true, "id", store(logs, in, caller(ex)).optInt("id"));
            case "POST diag": {
                String kod = String.format(Locale.ROOT, "D-%04d", diags.size() + 1);
                store(diags, in, caller(ex)).put("kod", kod);
                return obj("kod", kod);
            }
            case "POST stat":
                return stat(in, caller(ex));
            default:
                if (!CALLS.contains(head)) throw new Answer(404, "нет такого пути: " + path);
        }
        Device d = auth(ex);
        Account a = accounts.get(d.uid);
        refresh(a);
        switch (method + " " + head + (arg == null ? "" : "/")) {
            case "GET me":
                return me(a);
            case "GET apps":
                return rule(a);
            case "POST apps": {
                String mode = in.optString("mode");
                if (!List.of("all", "include", "exclude").contains(mode)) {
                    throw new Answer(400, "неизвестный режим: " + mode);
                }
                JSONArray packages = in.optJSONArray("packages");
                a.ruleMode = mode;
                a.rulePreset = in.optBoolean("preset");
                a.rulePackages.clear();
                for (int i = 0; packages != null && i < packages.length(); i++) a.rulePackages.add(packages.getString(i));
                return rule(a);
            }
            case "POST apps-installed":
                d.installedApps = in.optJSONArray("apps");
                if (!in.optString("imya").isBlank()) d.name = in.optString("imya");
                return obj("ok", true, "count", d.installedApps == null ? 0 : d.installedApps.length());
            case "GET usage-days": {
                JSONArray days = new JSONArray();
                for (Map.Entry<String, Long> e : a.days.entrySet()) days.put(obj("den", e.getKey(), "bytes", e.getValue()));
                return obj("days", days);
            }
            case "POST order": {
                double cost = 199;
                if (a.balance < cost) {
                    throw new Answer(402, "на счету " + money(a.balance) + " ₽, для заказа нужно " + money(cost)
                            + " ₽ — пополните баланс");
                }
                Service s = addService(a, "VPN", cost);
                charge(a, s);
                return obj("name", "Услуга «" + s.title + "» №" + s.usi + " оформлена", "usi", s.usi);
            }
            case "POST promo": {
                String code = in.optString("code").trim().toUpperCase(Locale.ROOT);
                Double bonus = promos.get(code);
                if (bonus == null) throw new Answer(404, "промокод не найден");
                if (!a.promosUsed.add(code)) throw new Answer(409, "промокод уже использован");
                Payment p = new Payment(nextId++, a.uid, bonus, "промокод");
                p.status = "paid";
                payments.add(p);
                a.balance += bonus;
                refresh(a);
                return obj("bonus", bonus, "balance", a.balance);
            }
            case "GET pay": {
                // amount 0 (the app knows no sum to suggest) leaves the sum to the payer on the page
                int amount = parseInt(q.get("amount"));
                if (amount < 0 || amount > 100_000) throw new Answer(400, "неверная сумма: " + q.get("amount"));
                Payment p = new Payment(nextId++, a.uid, amount, "карта");
                payments.add(p);
                String host = ex.getRequestHeaders().getFirst("Host");
                return obj("url", "https://" + (host == null ? "bill.vpn.example" : host) + "/app/api/payform/" + p.id,
                        "tg_id", a.tgId, "id", p.id);
            }
            case "POST pay-receipt": {
                byte[] data = Base64.getMimeDecoder().decode(in.optString("data"));
                if (data.length == 0) throw new Answer(400, "пустой файл чека");
                Payment p = new Payment(nextId++, a.uid, in.optDouble("amount", 0), "чек");
                p.filename = in.optString("filename");
                p.size = data.length;
                payments.add(p);
                return obj("id", p.id, "status", p.status);
            }
            case "GET pays": {
                JSONArray pays = new JSONArray();
                for (Payment p : payments) {
                    if (p.uid == a.uid && !p.status.equals("pending")) {
                        pays.put(obj("amount", p.amount, "date", date(p.time), "system", p.system,
                                "declined", p.status.equals("declined")));
                    }
                }
                JSONArray charges = new JSONArray();
                for (Payment p : a.charges) charges.put(obj("amount", p.amount, "date", date(p.time), "service", p.system));
                return obj("pays", pays, "charges", charges);
            }
            case "GET chat": {
                long before = q.containsKey("do") ? parseInt(q.get("do")) : Long.MAX_VALUE;
                if (before < 0) throw new Answer(400, "неверный параметр do: " + q.get("do"));
                if (before == Long.MAX_VALUE && !a.chat.isEmpty()) a.readUpTo = a.chat.get(a.chat.size() - 1).id;
                return messages(a.chat, before);
            }
            case "POST chat":
                a.chat.add(new Message(nextMessage++, "client", checkText(in.optString("text"))));
                a.readUpTo = a.chat.get(a.chat.size() - 1).id;
                return messages(a.chat, Long.MAX_VALUE);
            case "GET profile":
                return obj("phone", a.phone);
            case "POST profile": {
                String digits = in.optString("phone").replaceAll("\\D", "");
                if (digits.length() < 10 || digits.length() > 15) throw new Answer(400, "номер телефона не похож на настоящий");
                // Russian numbers: 10 digits, or 11 starting with 8, become +7...
                if (digits.length() == 10) digits = "7" + digits;
                if (digits.length() == 11 && digits.startsWith("8")) digits = "7" + digits.substring(1);
                a.phone = "+" + digits;
                return obj("phone", a.phone);
            }
            case "GET devices": {
                JSONArray list = new JSONArray();
                long now = System.currentTimeMillis();
                for (Device x : devices.values()) {
                    if (x.uid != a.uid || x.revoked || x.token == null) continue;
                    list.put(obj("id", x.id, "name", x.name, "this", x == d, "online", online(x),
                            "uptime_h", online(x) ? duration(x.uptime) : "", "last_seen_h", ago(x.lastSeen),
                            "added_h", new SimpleDateFormat("dd.MM.yyyy", Locale.ROOT).format(new Date(x.added)),
                            "version", x.version, "net", x.net, "na_svyazi", now - x.lastSeen < 5 * 60_000L));
                }
                return obj("devices", list);
            }
            case "POST devices/":
                if (arg.equals("revoke")) {
                    Device x = devices.get(in.optString("id"));
                    if (x == null || x.uid != a.uid || x.revoked) throw new Answer(404, "устройство не найдено");
                    // the service's shared key cannot be taken back, so a tunnel on it keeps working
                    boolean stillWorks = online(x) && x.keys.isEmpty();
                    revokeDevice(x);
                    return obj("ok", true, "tunnel_still_works", stillWorks);
                }
                break;
            case "POST unlink":
                releaseKeys(d);
                d.uid = 0;
                d.token = null;
                return obj("ok", true);
            case "GET komandy": {
                JSONArray list = new JSONArray();
                for (Command c : d.commands) {
                    if (!c.delivered) list.put(obj("id", c.id, "chto", c.chto));
                    c.delivered = true;
                }
                return obj("komandy", list);
            }
            case "POST komanda-itog":
                for (Command c : d.commands) {
                    if (c.id == in.optInt("id")) {
                        c.itog = in.optString("itog");
                        return obj("ok", true);
                    }
                }
                throw new Answer(404, "команда не найдена");
            default:
                if (arg != null) return serviceCall(method + " " + head, serviceOf(a, arg), a, d, in);
        }
        throw new Answer(404, "нет такого пути: " + method + " " + path);
    }

    /** The calls on one service: /v1/<name>/<usi>. */
    private JSONObject serviceCall(String call, Service s, Account a, Device d, JSONObject in) throws Exception {
        switch (call) {
            case "GET config":
                requireActive(s);
                return obj("config", config(s, d), "server_id", s.serverId, "usi", s.usi);
            case "POST device-key": {
                String key = in.optString("pubkey").trim();
                if (!isKey(key)) throw new Answer(400, "неверный ключ: нужен Base64 из 32 байт");
                requireActive(s);
                for (Device x : devices.values()) {
                    if (x != d && x.uid == a.uid && !x.revoked && x.keys.containsKey(s.usi)) {
                        throw new Answer(409, "на услуге уже стоит другое устройство: " + x.name);
                    }
                }
                // the public half of the shared key means the device goes back to the shared key
                if (key.equals(publicKeyOf(s.legacyKey))) d.keys.remove(s.usi);
                else d.keys.put(s.usi, key);
                s.device = d.name;
                return obj("config", config(s, d), "server_id", s.serverId);
            }
            case "POST switch":
            case "POST rescue": {
                requireActive(s);
                int target = in.optInt("target", 0);
                if (target > 0) {
                    if (entry(target) == null) throw new Answer(404, "нет такой точки входа: " + target);
                    s.serverId = target;
                } else {
                    if (entries.size() < 2) throw new Answer(409, "свободных точек входа нет");
                    int i = entries.indexOf(entry(s.serverId));
                    s.serverId = entries.get((i + 1) % entries.size()).id;
                }
                return obj("config", config(s, d), "server_id", s.serverId);
            }
            case "POST choose":
                a.activeUsi = s.usi;
                if (s.device.isEmpty()) s.device = d.name;
                return obj("active_usi", a.activeUsi);
            case "POST export-request":
                requireActive(s);
                s.exportCode = digits(6);
                return obj("ok", true);
            case "POST export": {
                String code = in.optString("code").trim();
                if (s.exportCode == null || !s.exportCode.equals(code)) throw new Answer(403, "неверный или устаревший код");
                s.exportCode = null;
                String key = newPrivateKey();
                s.exportKeys.add(publicKeyOf(key));
                return obj("config", config(s, key));
            }
            case "POST pause":
                if (!s.status.equals("ACTIVE")) throw new Answer(409, "услуга не активна: " + s.status);
                s.pausedLeft = Math.max(0, s.expire - System.currentTimeMillis());
                s.status = "PAUSED";
                return obj("status", s.status);
            case "POST resume":
                if (s.status.equals("PAUSED") && s.pausedLeft > 0) {
                    s.expire = System.currentTimeMillis() + s.pausedLeft;
                    s.status = "ACTIVE";
                } else if (!s.status.equals("ACTIVE") && !renew(a, s)) {
                    throw new Answer(402, "услуга заблокирована: на счету " + money(a.balance) + " ₽, нужно "
                            + money(s.cost) + " ₽");
                }
                return obj("status", s.status);
            case "POST autobill":
                s.autoBill = in.optBoolean("on", true);
                return obj("auto_bill", s.autoBill);
            case "GET usage": {
                long[] used = used(s);
                return obj("total_h", human(used[0] + used[1]), "rx", used[0], "tx", used[1]);
            }
            case "GET diag": {
                long[] used = used(s);
                long ago = d.handshake < 0 || !online(d) ? -1 : d.handshake + (System.currentTimeMillis() - d.lastStat) / 1000;
                String verdict = !s.status.equals("ACTIVE") ? "услуга не активна"
                        : !online(d) ? "туннель не поднят"
                        : ago < 0 || ago > 180 ? "нет обмена с входом" : "всё в порядке";
                return obj("verdict", verdict, "online", online(d), "handshake_ago", ago < 0 ? null : ago,
                        "traffic", used[0] + used[1] == 0 ? null : human(used[0] + used[1]), "status", s.status);
            }
            default:
                throw new Answer(404, "нет такого пути: " + call + "/" + s.usi);
        }
    }

    // ---- state ----

    private Device auth(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        String token = header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : "";
        for (Device d : devices.values()) {
            if (!token.isEmpty() && token.equals(d.token)) {
                if (d.revoked) {
                    throw new Answer(401, "устройство отвязано от учётной записи",
                            ",\"code\":\"device_revoked\",\"revoked\":true");
                }
                d.lastSeen = System.currentTimeMillis();
                return d;
            }
        }
        throw new Answer(401, "устройство не привязано", ",\"code\":\"no_token\"");
    }

    /** The device a token names, or null: for the calls that also work without one. */
    private Device caller(HttpExchange ex) {
        try {
            return auth(ex);
        } catch (Answer a) {
            return null;
        }
    }

    private String link(Device d, int uid) {
        if (!accounts.containsKey(uid)) throw new IllegalArgumentException("нет учётной записи " + uid);
        d.uid = uid;
        d.revoked = false;
        d.token = hex(24);
        d.lastSeen = System.currentTimeMillis();
        return d.token;
    }

    private JSONObject linkByCode(JSONObject in) throws Exception {
        String code = in.optString("code").trim().toUpperCase(Locale.ROOT);
        String id = in.optString("device_id");
        if (code.length() != 6) throw new Answer(400, "код состоит из шести знаков");
        if (id.isBlank()) throw new Answer(400, "нет device_id");
        Integer uid = linkCodes.remove(code);
        if (uid == null) throw new Answer(404, "код не найден или уже использован — возьмите новый в боте");
        Device d = devices.computeIfAbsent(id, Device::new);
        d.name = in.optString("device", d.name);
        return obj("token", link(d, uid), "uid", uid);
    }

    private JSONObject waitLink(JSONObject in) throws Exception {
        String id = in.optString("device_id");
        String sec = in.optString("sec");
        if (id.isBlank() || sec.isBlank()) throw new Answer(400, "нет device_id или sec");
        Device d = devices.computeIfAbsent(id, Device::new);
        if (d.secret == null) d.secret = sec;
        if (!d.secret.equals(sec)) throw new Answer(403, "секрет устройства не совпал");
        if (d.kod == null) d.kod = digits(6);
        d.name = in.optString("device", d.name);
        d.lastSeen = System.currentTimeMillis();
        boolean linked = d.uid > 0 && !d.revoked && d.token != null;
        return obj("linked", linked, "token", linked ? d.token : "", "kod", d.kod);
    }

    private void revokeDevice(Device d) {
        releaseKeys(d);
        d.revoked = true;
    }

    private void releaseKeys(Device d) {
        Account a = accounts.get(d.uid);
        for (Service s : a == null ? List.<Service>of() : a.services) {
            if (s.device.equals(d.name)) s.device = "";
        }
        d.keys.clear();
    }

    /** Expired services are renewed from the balance when auto-billing is on, blocked otherwise. */
    private void refresh(Account a) {
        for (Service s : a.services) {
            boolean due = s.status.equals("ACTIVE") && s.expire < System.currentTimeMillis() || s.status.equals("BLOCK");
            if (due && !(s.autoBill && renew(a, s))) s.status = "BLOCK";
        }
    }

    private boolean renew(Account a, Service s) {
        if (a.balance < s.cost) return false;
        charge(a, s);
        s.expire = Math.max(System.currentTimeMillis(), s.expire) + 30 * DAY;
        s.status = "ACTIVE";
        return true;
    }

    private void charge(Account a, Service s) {
        a.balance -= s.cost;
        Payment p = new Payment(nextId++, a.uid, s.cost, s.title + " №" + s.usi);
        p.status = "paid";
        a.charges.add(p);
    }

    private static void requireActive(Service s) {
        if (s.status.equals("PAUSED")) throw new Answer(403, "услуга приостановлена — включите её");
        if (!s.status.equals("ACTIVE")) throw new Answer(403, "услуга заблокирована: пополните баланс");
    }

    private Service serviceOf(Account a, String usi) {
        for (Service s : a.services) {
            if (String.valueOf(s.usi).equals(usi)) return s;
        }
        throw new Answer(404, "услуга не найдена: " + usi);
    }

    private Entry entry(int id) {
        for (Entry e : entries) {
            if (e.id == id) return e;
        }
        return null;
    }

    /** A service's traffic (rx, tx): its ended sessions and the counters of a session still running on it. */
    private long[] used(Service s) {
        long[] used = {s.rx, s.tx};
        for (Device d : devices.values()) {
            if (d.sessionUsi == s.usi) {
                used[0] += d.lastRx;
                used[1] += d.lastTx;
            }
        }
        return used;
    }

    private static boolean online(Device d) { return d.up && System.currentTimeMillis() - d.lastStat < 20 * 60_000L; }

    /** The config for the device: its own key (placeholder) when it registered one, else the shared key. */
    private String config(Service s, Device d) {
        return config(s, d.keys.containsKey(s.usi) ? KEY_PLACEHOLDER : s.legacyKey);
    }

    private String config(Service s, String privateKey) {
        Entry e = entry(s.serverId);
        return "[Interface]\n"
                + "PrivateKey = " + privateKey + "\n"
                + "Address = 10.66." + (s.usi / 250 % 250) + "." + (s.usi % 250 + 2) + "/32\n"
                + "DNS = 10.66.0.1\n"
                + "\n[Peer]\n"
                + "PublicKey = " + e.publicKey + "\n"
                + "AllowedIPs = 0.0.0.0/0, ::/0\n"
                + "Endpoint = " + e.host + ":51820\n"
                + "PersistentKeepalive = 25\n";
    }

    private JSONObject me(Account a) throws JSONException {
        JSONArray services = new JSONArray();
        Service next = null;
        for (Service s : a.services) {
            if (s.status.equals("ACTIVE") && s.autoBill && (next == null || s.expire < next.expire)) next = s;
            Entry e = entry(s.serverId);
            services.put(obj("usi", s.usi, "title", s.title, "tariff", s.tariff, "cost", s.cost, "list_cost", s.cost,
                    "group", "app", "kind", "wireguard", "status", s.status,
                    "expire", s.status.equals("PAUSED") ? "" : date(s.expire), "entry", e.host,
                    "traffic_rx", s.rx, "traffic_tx", s.tx, "auto_bill", s.autoBill,
                    "connectable", s.status.equals("ACTIVE"), "switchable", entries.size() > 1,
                    "device", s.device, "poyasnenie", s.status.equals("PAUSED")
                            ? "приостановлена, осталось " + duration(s.pausedLeft / 1000)
                            : s.status.equals("BLOCK") ? "не хватает денег на продление" : ""));
        }
        int unread = 0;
        for (Message m : a.chat) {
            if (m.id > a.readUpTo && !m.who.equals("client")) unread++;
        }
        double nextAmount = next == null ? 0 : next.cost;
        return obj("uid", a.uid, "name", a.name, "login", a.login, "balance", a.balance, "credit", a.credit,
                "next_charge", next == null ? "" : date(next.expire), "next_amount", nextAmount,
                "enough", a.balance >= nextAmount, "active_usi", a.activeUsi, "unread", unread,
                "phone", a.phone, "services", services);
    }

    private JSONObject rule(Account a) throws JSONException {
        return obj("mode", a.ruleMode == null ? "all" : a.ruleMode, "packages", new JSONArray(a.rulePackages),
                "preset", a.rulePreset);
    }

    private JSONObject stat(JSONObject in, Device d) throws Exception {
        int id = store(stats, in, d).optInt("id");
        if (d == null) return obj("ok", true, "id", id);
        long now = System.currentTimeMillis();
        d.up = in.optBoolean("up");
        d.uptime = in.optLong("uptime");
        d.lastStat = now;
        d.handshake = in.has("handshake") ? in.optLong("handshake") : -1;
        d.version = in.optString("version", d.version);
        d.net = in.optString("net", d.net);
        Account a = accounts.get(d.uid);
        Service s = null, last = service(d.sessionUsi);
        for (Service x : a.services) {
            if (x.usi == in.optInt("usi")) s = x;
        }
        if (s != null) {
            long rx = in.optLong("rx");
            long tx = in.optLong("tx");
            // the counters run from the tunnel's start: a smaller one, or another service, means a new tunnel,
            // so the last one's session has ended; a service's totals take a session's counters once it ends
            // (here or by the final stat), the running one being the app's to add
            boolean restart = rx < d.lastRx || tx < d.lastTx || s != last;
            long drx = restart ? rx : rx - d.lastRx;
            long dtx = restart ? tx : tx - d.lastTx;
            if (restart && last != null) {
                last.rx += d.lastRx;
                last.tx += d.lastTx;
            }
            boolean ended = in.optBoolean("final");
            if (ended) {
                s.rx += rx;
                s.tx += tx;
            }
            d.lastRx = ended ? 0 : rx;
            d.lastTx = ended ? 0 : tx;
            d.sessionUsi = s.usi;
            long delta = drx + dtx;
            String day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(now));
            a.days.merge(day, delta, Long::sum);
        }
        return obj("ok", true, "id", id);
    }

    /** Keeps a posted body, adding its id, time, device_id and uid; returns it. */
    private JSONObject store(List<JSONObject> list, JSONObject in, Device d) throws JSONException {
        in.put("id", list.size() + 1);
        in.put("time", System.currentTimeMillis() / 1000);
        if (d != null) {
            in.put("device_id", d.id);
            in.put("uid", d.uid);
        }
        list.add(in);
        return in;
    }

    private List<Message> guestChatOf(String deviceId) {
        if (deviceId == null || deviceId.isBlank()) throw new Answer(400, "нет device_id");
        return guestChats.computeIfAbsent(deviceId, k -> new ArrayList<>());
    }

    private static String checkText(String text) {
        if (text.isBlank()) throw new Answer(400, "пустое сообщение");
        if (text.length() > 4000) throw new Answer(400, "сообщение длиннее 4000 знаков");
        return text;
    }

    /** The last 30 messages older than the id before. */
    private static JSONObject messages(List<Message> chat, long before) throws JSONException {
        List<Message> older = new ArrayList<>();
        for (Message m : chat) {
            if (m.id < before) older.add(m);
        }
        JSONArray list = new JSONArray();
        for (Message m : older.subList(Math.max(0, older.size() - 30), older.size())) {
            list.put(obj("id", m.id, "who", m.who, "text", m.text, "ts", m.ts));
        }
        return obj("messages", list);
    }

    private String payPage(String path) {
        Payment p = payment(parseInt(path.substring(path.lastIndexOf('/') + 1)));
        if (p == null) throw new Answer(404, "нет такого счёта");
        String state = p.status.equals("paid") ? "оплачен" : p.status.equals("declined") ? "отклонён" : "ожидает оплаты";
        return "<!doctype html><html><head><meta charset=\"utf-8\"><title>Оплата</title></head><body>"
                + "<h1>Счёт №" + p.id + "</h1><p>Сумма: " + (p.amount > 0 ? money(p.amount) + " ₽" : "на ваш выбор") + "</p><p id=\"status\">" + state
                + "</p></body></html>";
    }

    private String apkName() { return "kvpn-" + updateName + ".apk"; }

    // ---- small helpers ----

    /** A JSONObject from key, value pairs; a null value becomes JSON null. */
    static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
        return o;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String part : raw == null ? new String[0] : raw.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static String date(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(ms));
    }

    static String money(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.ROOT, "%.2f", v);
    }

    static String human(long bytes) {
        if (bytes < 1024) return bytes + " Б";
        String[] units = {"КБ", "МБ", "ГБ", "ТБ"};
        double v = bytes / 1024.0;
        int i = 0;
        while (v >= 1024 && i < units.length - 1) {
            v /= 1024;
            i++;
        }
        return String.format(Locale.ROOT, "%.1f %s", v, units[i]);
    }

    static String duration(long seconds) {
        if (seconds < 3600) return seconds / 60 + " мин";
        if (seconds < 86400) return seconds / 3600 + " ч " + seconds % 3600 / 60 + " мин";
        return seconds / 86400 + " дн " + seconds % 86400 / 3600 + " ч";
    }

    static String ago(long ms) {
        if (ms == 0) return "";
        long s = Math.max(0, (System.currentTimeMillis() - ms) / 1000);
        return s < 60 ? "только что" : duration(s) + " назад";
    }

    static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return String.format("%0" + bytes * 2 + "x", new BigInteger(1, b));
    }

    static String sha256(byte[] data) throws Exception {
        return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(data)));
    }

    static boolean isKey(String base64) {
        try {
            return Base64.getDecoder().decode(base64).length == 32;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    // ---- X25519 keys (WireGuard's), with the JDK's XDH ----

    /** A new clamped X25519 private key, Base64. */
    public static String newPrivateKey() {
        byte[] k = new byte[32];
        RANDOM.nextBytes(k);
        k[0] &= (byte) 248;
        k[31] &= 127;
        k[31] |= 64;
        return Base64.getEncoder().encodeToString(k);
    }

    /** The public key of a Base64 X25519 private key: X25519(k, 9), little-endian, Base64. */
    public static String publicKeyOf(String privateKey) {
        try {
            KeyFactory kf = KeyFactory.getInstance("XDH", "SunEC");
            KeyAgreement ka = KeyAgreement.getInstance("XDH", "SunEC");
            ka.init(kf.generatePrivate(new XECPrivateKeySpec(NamedParameterSpec.X25519,
                    Base64.getDecoder().decode(privateKey))));
            ka.doPhase(kf.generatePublic(new XECPublicKeySpec(NamedParameterSpec.X25519, BigInteger.valueOf(9))), true);
            return Base64.getEncoder().encodeToString(ka.generateSecret());
        } catch (Exception e) {
            throw new IllegalArgumentException("неверный ключ X25519", e);
        }
    }
}

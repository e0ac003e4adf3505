// Stands in for the app's server (every endpoint of Api.kt plus bububao/getversion), for WeChat's OAuth
// endpoints and for the payment service (HTTPS, always unpaid): in-memory state on 127.0.0.1.
package server;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.*;
import java.security.*;
import java.time.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer {
    /** Steps a friend receives from one giveSteps; the fun run's step target and fee (yuan). */
    static final int GIFT_STEPS = 1000, FUN_RUN_TARGET = 5000;
    static final double FUN_RUN_FEE = 0.05;
    /** Experience for levels 1..5; their commission rates (team A, B) as AppData.kt's levelList. */
    static final int[] LEVEL_EXP = {0, 50, 150, 300, 600};
    static final double[] RATE_A = {0.10, 0.15, 0.20, 0.30, 0.40}, RATE_B = {0.05, 0.06, 0.07, 0.08, 0.10};
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;
    private static final Map<Integer, StubServer> RUNNING = new HashMap<>();
    private static final Set<Integer> PAYING = new HashSet<>();

    /** One account; tests get copies through user(id). */
    public static final class UserRecord implements Cloneable {
        public String id, phone = "", nickname, avatar = "", openid = "", country = "", province = "", city = "";
        public String addtime, token = "";
        public int sex;
        /** Id of the user whose invitation code this user bound ("" when none), and when. */
        public String inviter = "";
        public LocalDate invitedOn;
        /** Health coins (JKB) and money in yuan. */
        public double jkb, money;
        /** SHA-256 of "id:password", "" until a password is set. */
        public String passwordHash = "";

        UserRecord copy() {
            try {
                return (UserRecord) clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private record Withdrawal(String uid, LocalDate day) {}

    /** Team "A": for a direct invitee's withdrawal, "B": for an invitee of an invitee. */
    private record Commission(String to, String from, String team, double amount, LocalDate day) {}

    /** The luck bag (fun run) of one day. */
    private record Bag(int lid, LocalDate day, String addtime, Set<String> signed) {}

    /** A chat message; uid "0" is the customer service. Its id is its place in the list + 1. */
    private record Comment(String from, String to, String content, long time) {}

    /** The version that getversion offers: code, name, what it changes, where to download it. */
    private record Version(int code, String name, String content, String downloadUrl) {}

    private final int port;
    private final SecureRandom random = new SecureRandom();
    private final String secret = Long.toHexString(random.nextLong());

    // State, guarded by this. Wallet and fun-run log rows are kept as the JSON rows sent.
    private final Map<String, UserRecord> users = new LinkedHashMap<>();
    private int nextUserId = 10001, nextLid = 1;
    private final Map<String, String> codes = new HashMap<>(), wxTokens = new HashMap<>();
    private final Map<String, Map<LocalDate, Integer>> steps = new HashMap<>();
    private final Set<String> friendships = new HashSet<>(), giftsGiven = new HashSet<>();
    private final Map<String, Integer> giftsWaiting = new HashMap<>();
    private final List<Map<String, Object>> wallets = new ArrayList<>(), runLog = new ArrayList<>();
    private final List<Withdrawal> withdrawals = new ArrayList<>();
    private final List<Commission> commissions = new ArrayList<>();
    private final Map<LocalDate, Bag> bags = new HashMap<>();
    /** Each settled bag's share per winner, by lid. */
    private final Map<Integer, Double> shares = new HashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    private Version version;

    private StubServer(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.port = http.getAddress().getPort();
        // The app's own version until another is set.
        version = new Version(7, "1.0.6", "1.0.6版本：优化计步与界面", "http://127.0.0.1:" + this.port + "/download/app.apk");
        http.createContext("/", this::handle);
        http.setExecutor(daemonPool("stub-server-" + this.port));
        http.start();
    }

    /** Starts the stand-in on 127.0.0.1:port, or returns the one already running there. */
    public static synchronized StubServer start(int port) {
        if (RUNNING.containsKey(port)) return RUNNING.get(port);
        try {
            StubServer server = new StubServer(port);
            RUNNING.put(server.port, server);
            System.out.println("[StubServer] listening on http://127.0.0.1:" + server.port + "/");
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the server stand-in on port " + port, e);
        }
    }

    public int port() { return port; }

    /** Starts the HTTPS payment stand-in (payments.example) on 127.0.0.1:port; once per port. */
    public static synchronized void startPayment(int port) {
        if (PAYING.contains(port)) return;
        char[] password = "changeit".toCharArray();
        try (InputStream in = new FileInputStream(paymentTrustStore())) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ctx));
            server.createContext("/admin/api/yb_wx_pay", StubServer::pay);
            server.setExecutor(daemonPool("stub-payments"));
            server.start();
            PAYING.add(port);
            System.out.println("[StubServer] payment stand-in on https://127.0.0.1:" + port + "/ (payments.example)");
        } catch (Exception e) {
            throw new IllegalStateException("cannot start the payment stand-in on port " + port, e);
        }
    }

    /** The PKCS12 store (password changeit) of the payment stand-in's certificate, made at first use. */
    public static synchronized String paymentTrustStore() {
        Path dir = Path.of(System.getProperty("java.io.tmpdir"), "pedometer-stub-payments"), store = dir.resolve("payments.p12");
        if (Files.exists(store)) return store.toString();
        try {
            Files.createDirectories(dir);
            Path tmp = dir.resolve("pay-" + ProcessHandle.current().pid() + "-" + System.nanoTime() + ".p12");
            Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "pay", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=payments.example", "-ext", "SAN=dns:payments.example", "-storetype", "PKCS12",
                    "-keystore", tmp.toString(), "-storepass", "changeit", "-keypass", "changeit")
                    .redirectErrorStream(true).start();
            String output = new String(p.getInputStream().readAllBytes());
            if (p.waitFor() != 0) throw new IllegalStateException("keytool failed: " + output);
            try {
                // The link only succeeds for the first JVM; the others then use its certificate.
                Files.createLink(store, tmp);
            } catch (FileAlreadyExistsException ignored) {
            }
            Files.delete(tmp);
            return store.toString();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("cannot create the payment key store", e);
        }
    }

    private static void pay(HttpExchange ex) throws IOException {
        Query q = new Query(ex.getRequestURI().getRawQuery());
        String orderId = q.get("order_id");
        System.out.println("[StubServer] payment asked for order " + orderId + " openid " + q.get("openid"));
        // status "1" would mean paid; the billing stand-in never pays.
        send(ex, 200, map("status", "0", "msg", orderId.isEmpty() ? "订单号不能为空" : "未支付"));
    }

    /** Usage: StubServer [port [paymentPort]]; blocks. */
    public static void main(String[] args) throws InterruptedException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8360);
        if (args.length > 1) startPayment(Integer.parseInt(args[1]));
        new CountDownLatch(1).await();
    }

    static ExecutorService daemonPool(String name) {
        return Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
    }

    // ---- accessors for tests

    /** The last SMS code made for the phone, or null. */
    public synchronized String lastCode(String phone) { return codes.get(phone); }

    public synchronized String createUser(String phone, String nickname) {
        return newUser(phone == null ? "" : phone, nickname).id;
    }

    /** Id of the user with this phone, or null. */
    public synchronized String findUser(String phone) {
        UserRecord u = find(x -> phone.equals(x.phone));
        return u == null ? null : u.id;
    }

    /** A copy of the user, or null. */
    public synchronized UserRecord user(String id) {
        UserRecord u = users.get(id);
        return u == null ? null : u.copy();
    }

    /** Makes two users friends without an invitation. */
    public synchronized void addFriendship(String a, String b) { friendships.add(pair(require(a).id, require(b).id)); }

    /** Sets the inviter directly (joined today), for seeding teams. */
    public synchronized void setInviter(String id, String inviterId) {
        UserRecord u = require(id);
        u.inviter = require(inviterId).id;
        u.invitedOn = LocalDate.now();
    }

    /** The inviter's id, "" when none or the user is unknown. */
    public synchronized String registeredInviter(String id) {
        UserRecord u = users.get(id);
        return u == null ? "" : u.inviter;
    }

    public synchronized void setMoney(String id, double money) { require(id).money = round2(money); }

    public synchronized void setJkb(String id, double jkb) { require(id).jkb = round2(jkb); }

    public synchronized void setOpenid(String id, String openid) { require(id).openid = openid; }

    /** Steps kept for ranking on a day (yyyy-MM-dd). */
    public synchronized int stepsOf(String id, String date) { return stepsOn(id, LocalDate.parse(date)); }

    public synchronized void setSteps(String id, String date, int count) {
        steps.computeIfAbsent(require(id).id, k -> new HashMap<>()).put(LocalDate.parse(date), count);
    }

    /** Gift steps received and not yet collected through getGiveSteps. */
    public synchronized int giftStepsWaiting(String id) { return giftsWaiting.getOrDefault(id, 0); }

    public synchronized void setVersion(int code, String name, String content, String downloadUrl) {
        version = new Version(code, name, content, downloadUrl);
    }

    /** The customer service answers the user, which makes the user's earlier messages read. */
    public synchronized void addServiceReply(String uid, String content) {
        comments.add(new Comment("0", require(uid).id, content, millis()));
    }

    // ---- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
            Query q = new Query(ex.getRequestURI().getRawQuery());
            Object reply;
            synchronized (this) {
                settleFunRuns();
                reply = switch (path) {
                    case "bububao/sendMsg" -> sendMsg(q);
                    case "bububao/validateNum" -> validateNum(q, false);
                    case "bububao/bindpwd" -> { // the password is read from the form body only
                        q.remove("pwd");
                        q.putAll(new Query(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
                        yield validateNum(q, true);
                    }
                    case "bububao/register" -> register(new String(ex.getRequestBody().readAllBytes(), UTF_8));
                    case "bububao/userinfo" -> userinfo(q);
                    case "bububao/invitecode" -> invitecode(q);
                    case "bububao/addsteps" -> addsteps(q);
                    case "bububao/addJKB" -> addJkb(q);
                    case "bububao/JKBToMoney" -> jkbToMoney(q);
                    case "bububao/withdrawal" -> withdrawal(q);
                    case "bububao/mywallets" -> mywallets(q);
                    case "bububao/myfriends" -> myfriends(q);
                    case "bububao/giveSteps" -> giveSteps(q);
                    case "bububao/getGiveSteps" -> getGiveSteps(q);
                    case "bububao/stepsRank" -> stepsRank(q);
                    case "bububao/myteams" -> myteams(q);
                    case "bububao/myteamAList" -> teamList(q, true);
                    case "bububao/myteamBList" -> teamList(q, false);
                    case "bububao/getLuckBag" -> getLuckBag();
                    case "bububao/findFunRun" -> findFunRun(q);
                    case "bububao/signFunRun" -> signFunRun(q);
                    case "bububao/findFunRunLog" -> findFunRunLog();
                    case "comment/getCommentByUid" -> getComments(q);
                    case "comment/saveComment" -> saveComment(q);
                    case "bububao/getversion" -> getversion();
                    case "sns/oauth2/access_token" -> wxAccessToken(q);
                    case "sns/userinfo" -> wxUserinfo(q);
                    default -> null;
                };
            }
            if (reply == null) send(ex, 404, result("404", "no such endpoint: " + path));
            else send(ex, 200, reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, result("500", String.valueOf(e)));
        }
    }

    /** Sends a String as plain text, anything else as JSON. */
    static void send(HttpExchange ex, int status, Object reply) throws IOException {
        boolean plain = reply instanceof String;
        byte[] bytes = (plain ? (String) reply : GSON.toJson(reply)).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", (plain ? "text/plain" : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A request's query parameters; a missing one reads as "". */
    static final class Query extends HashMap<String, String> {
        Query(String raw) {
            if (raw != null) for (String part : raw.split("&")) {
                String[] kv = part.split("=", 2);
                if (!part.isEmpty()) put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
            }
        }

        @Override
        public String get(Object key) {
            return getOrDefault(key, "");
        }
    }

    // ---- account

    private Object sendMsg(Query q) {
        String phone = q.get("phone").trim();
        if (!phone.matches("\\d{5,15}")) return map("tamp", "", "hash", "");
        String code = String.format("%06d", random.nextInt(1_000_000)), tamp = String.valueOf(millis());
        codes.put(phone, code);
        System.out.println("[StubServer] SMS code for " + phone + ": " + code);
        return map("tamp", tamp, "hash", sign(phone, code, tamp));
    }

    /** validateNum (sign in, or verify the phone of user id) and, with a password, bindpwd (registration). */
    private Object validateNum(Query q, boolean withPassword) {
        String phone = q.get("phone").trim(), code = q.get("msgNum").trim(), tamp = q.get("tamp");
        if (phone.isEmpty()) return userError("手机号不能为空");
        if (code.isEmpty()) return userError("验证码不能为空");
        if (tamp.isEmpty() || q.get("hash").isEmpty()) return userError("请先获取验证码");
        // The hash signs the tamp too, so a matching one carries the server's own time.
        if (!sign(phone, code, tamp).equals(q.get("hash"))) return userError("验证码错误");
        if (millis() - Long.parseLong(tamp) > CODE_LIFETIME_MS) return userError("验证码已过期");
        if (withPassword && q.get("pwd").isEmpty()) return userError("密码不能为空");
        UserRecord byPhone = find(x -> phone.equals(x.phone)), u = users.get(q.get("id"));
        if (u == null) u = byPhone != null ? byPhone : newUser(phone, "用户" + phone.substring(phone.length() - 4));
        else if (byPhone != null && byPhone != u) return userError("该手机号已绑定其他账号");
        u.phone = phone;
        if (withPassword) u.passwordHash = sha256(u.id + ":" + q.get("pwd"));
        return login(u);
    }

    /** WeChat login and bind: the body is WeChat's profile with invitationcode and uid. */
    private Object register(String body) {
        JsonObject wx = JsonParser.parseString(body).getAsJsonObject();
        String openid = field(wx, "openid");
        if (openid.isEmpty()) return userError("openid不能为空");
        UserRecord byOpenid = find(x -> openid.equals(x.openid)), u = users.get(field(wx, "uid"));
        if (u == null) u = byOpenid != null ? byOpenid : newUser("", "微信用户");
        else if (byOpenid != null && byOpenid != u) return userError("该微信已绑定其他账号");
        u.openid = openid;
        String nickname = field(wx, "nickname"), avatar = field(wx, "headimgurl"), sex = field(wx, "sex");
        if (!nickname.isEmpty()) u.nickname = nickname;
        if (!avatar.isEmpty()) u.avatar = avatar;
        if (sex.matches("\\d+")) u.sex = Integer.parseInt(sex);
        u.country = field(wx, "country");
        u.province = field(wx, "province");
        u.city = field(wx, "city");
        bindInviter(u, field(wx, "invitationcode")); // a refused code ("0": none) just leaves none
        return login(u);
    }

    private Object userinfo(Query q) {
        UserRecord u = users.get(q.get("id"));
        return u == null ? userError("用户不存在") : userInfo(u);
    }

    private Object invitecode(Query q) {
        UserRecord u = users.get(q.get("id"));
        String refused = u == null ? "用户不存在" : bindInviter(u, q.get("invitationcode").trim());
        return refused == null ? result("0", "绑定成功") : result("1", refused);
    }

    /** Binds the inviter, or says why not. */
    private String bindInviter(UserRecord u, String code) {
        if (code.equals(u.id)) return "不能填写自己的邀请码";
        if (!u.inviter.isEmpty()) return "您已填写邀请码" + u.inviter;
        if (!users.containsKey(code)) return "邀请码不存在";
        for (String up = code; !up.isEmpty(); up = users.get(up).inviter) {
            if (up.equals(u.id)) return "不能填写好友的邀请码";
        }
        u.inviter = code;
        u.invitedOn = LocalDate.now();
        return null;
    }

    // ---- steps, coins, money

    private Object addsteps(Query q) {
        String id = q.get("id");
        Integer count = parseInt(q.get("steps"));
        if (!users.containsKey(id)) return result("1", "用户不存在");
        if (count == null || count < 0) return result("1", "步数无效");
        steps.computeIfAbsent(id, k -> new HashMap<>()).merge(LocalDate.now(), count, Math::max);
        return result("0", "上传成功");
    }

    private Object addJkb(Query q) {
        UserRecord u = users.get(q.get("id"));
        Integer stepNum = parseInt(q.get("stepNum"));
        if (u == null) return jkbEntity(null, "用户不存在");
        if (stepNum == null || stepNum < 0) return jkbEntity(u, "步数无效");
        if (stepNum == 0) return jkbEntity(u, "");
        u.jkb = round2(u.jkb + stepNum / 100.0);
        return jkbEntity(u, "兑换成功");
    }

    private Object jkbToMoney(Query q) {
        UserRecord u = users.get(q.get("id"));
        double jkb = parseMoney(q.get("jkb")), money = parseMoney(q.get("money"));
        if (u == null) return jkbEntity(null, "用户不存在");
        if (!(jkb > 0) || !(money > 0)) return jkbEntity(u, "参数错误");
        if (u.jkb < jkb) return jkbEntity(u, "健康币不足");
        u.jkb = round2(u.jkb - jkb);
        u.money = round2(u.money + money);
        wallet(u, money, 1, "健康币兑换");
        return jkbEntity(u, "到账" + fmt(money) + "元");
    }

    private Object withdrawal(Query q) {
        UserRecord u = users.get(q.get("id"));
        double amount = parseMoney(q.get("money"));
        String refused = u == null ? "用户不存在" : !(amount > 0) ? "提现金额无效"
                : u.openid.isEmpty() ? "请先绑定微信" : u.money < amount ? "余额不足" : null;
        if (refused != null) return order(u, 0, "", amount > 0 ? amount : 0, "1", refused);
        u.money = round2(u.money - amount);
        withdrawals.add(new Withdrawal(u.id, LocalDate.now()));
        int seq = withdrawals.size();
        wallet(u, -amount, 2, "提现");
        // Commissions: the inviter (team A of theirs) and the inviter's inviter (team B), by their levels.
        UserRecord a = users.get(u.inviter);
        if (a != null) {
            payCommission(a, u, "A", amount * RATE_A[level(a) - 1]);
            UserRecord b = users.get(a.inviter);
            if (b != null) payCommission(b, u, "B", amount * RATE_B[level(b) - 1]);
        }
        String orderId = String.format("WD%tY%<tm%<td%<tH%<tM%<tS%04d", LocalDateTime.now(), seq);
        return order(u, seq, orderId, amount, "0", "提现" + fmt(amount) + "元");
    }

    private void payCommission(UserRecord to, UserRecord from, String team, double amount) {
        double value = round2(amount);
        if (value <= 0) return;
        to.money = round2(to.money + value);
        commissions.add(new Commission(to.id, from.id, team, value, LocalDate.now()));
        wallet(to, value, 3, "团队提成(" + from.nickname + ")");
    }

    private Object order(UserRecord u, int seq, String orderId, double amount, String code, String description) {
        return map("id", seq, "jkb", u == null ? 0.0 : u.jkb, "type", 2, "money", u == null ? 0.0 : u.money,
                "price", amount, "description", description, "qrcode", "", "orderId", orderId, "code", code);
    }

    /** A MoneyDesc row (price negative for outgoing money); a FunRunBarInfo row adds the nickname. */
    private Map<String, Object> moneyRow(UserRecord u, double price, int type, String description) {
        return map("uid", Integer.parseInt(u.id), "price", price, "type", type, "addtime", now(),
                "description", description);
    }

    private void wallet(UserRecord u, double price, int type, String description) {
        wallets.add(moneyRow(u, price, type, description));
    }

    private Object mywallets(Query q) {
        List<Object> rows = new ArrayList<>();
        double income = 0;
        for (int i = wallets.size(); i-- > 0; ) {
            Map<String, Object> w = wallets.get(i);
            if (!String.valueOf(w.get("uid")).equals(q.get("id"))) continue;
            income += Math.max(0, (double) w.get("price"));
            rows.add(w);
        }
        return map("cntMoney", fmt(income), "wallets", rows);
    }

    // ---- friends and ranking

    private Object myfriends(Query q) {
        return friendsOf(q.get("id")).stream().map(users::get).map(u -> map("id", Integer.parseInt(u.id),
                "nickname", u.nickname, "avatar", u.avatar, "letterName", "")).toList();
    }

    /** The inviter, the invitees and the users made friends by addFriendship. */
    private Set<String> friendsOf(String id) {
        Set<String> out = new TreeSet<>();
        UserRecord me = users.get(id);
        if (me == null) return out;
        if (!me.inviter.isEmpty()) out.add(me.inviter);
        for (UserRecord u : users.values()) {
            if (u.inviter.equals(id) || friendships.contains(pair(id, u.id))) out.add(u.id);
        }
        out.remove(id);
        return out;
    }

    private Object giveSteps(Query q) {
        String uid = q.get("uid"), tuid = q.get("tuid");
        String refused = !users.containsKey(uid) || !users.containsKey(tuid) ? "用户不存在"
                : uid.equals(tuid) ? "不能赠送给自己" : !friendsOf(uid).contains(tuid) ? "只能赠送给好友"
                : !giftsGiven.add(LocalDate.now() + "|" + uid + "|" + tuid) ? "今日赠送已满" : null;
        if (refused != null) return map("code", "1", "steps", "0", "desc", refused);
        giftsWaiting.merge(tuid, GIFT_STEPS, Integer::sum);
        return map("code", "0", "steps", String.valueOf(GIFT_STEPS), "desc", "赠送成功");
    }

    /** Hands over the gift steps waiting for the user, as plain text. */
    private Object getGiveSteps(Query q) {
        Integer waiting = giftsWaiting.remove(q.get("uid"));
        return String.valueOf(waiting == null ? 0 : waiting);
    }

    private Object stepsRank(Query q) {
        String addtime = q.get("addtime");
        LocalDate day;
        try {
            day = addtime.isEmpty() ? LocalDate.now() : LocalDate.parse(addtime);
        } catch (RuntimeException e) {
            return map("currRank", 0, "ranks", List.of());
        }
        // Most steps first; users are kept in id order, which the stable sort keeps for equal steps.
        List<UserRecord> ranked = users.values().stream().filter(u -> stepsOn(u.id, day) > 0)
                .sorted(Comparator.comparingInt(u -> -stepsOn(u.id, day))).toList();
        List<Object> ranks = new ArrayList<>();
        int currRank = 0;
        for (int i = 0; i < ranked.size(); i++) {
            UserRecord u = ranked.get(i);
            if (u.id.equals(q.get("id"))) currRank = i + 1;
            ranks.add(map("steps", stepsOn(u.id, day), "rank", i + 1, "addtime", day.toString(),
                    "nickname", u.nickname, "avatar", u.avatar, "uid", Integer.parseInt(u.id)));
        }
        return map("currRank", currRank, "ranks", ranks);
    }

    private int stepsOn(String id, LocalDate day) { return steps.getOrDefault(id, Map.of()).getOrDefault(day, 0); }

    // ---- teams

    private List<UserRecord> invitees(String id) {
        return users.values().stream().filter(u -> u.inviter.equals(id)).toList();
    }

    private List<UserRecord> teamB(String id) {
        List<UserRecord> out = new ArrayList<>();
        for (UserRecord a : invitees(id)) out.addAll(invitees(a.id));
        return out;
    }

    /** 10 per direct invitee, 5 per indirect one. */
    private int exp(String id) { return 10 * invitees(id).size() + 5 * teamB(id).size(); }

    /** Level 1..5 from experience. */
    private int level(UserRecord u) {
        int exp = exp(u.id), level = 1;
        while (level < LEVEL_EXP.length && exp >= LEVEL_EXP[level]) level++;
        return level;
    }

    /** Commissions paid to the beneficiary; a null team or from means any. */
    private double commission(String beneficiary, String team, String from, boolean todayOnly) {
        return round2(commissions.stream().filter(c -> c.to.equals(beneficiary) && (team == null || c.team.equals(team))
                        && (from == null || c.from.equals(from)) && (!todayOnly || c.day.equals(LocalDate.now())))
                .mapToDouble(Commission::amount).sum());
    }

    private Object myteams(Query q) {
        UserRecord u = users.get(q.get("id"));
        if (u == null) {
            return map("withdrawalNum", "0", "commMoney", "0", "exp", "0", "lackExp", "0", "level", "0",
                    "teamA", team(null, null, List.of()), "teamB", team(null, null, List.of()));
        }
        int level = level(u), exp = exp(u.id);
        return map("withdrawalNum", fmt(u.money), "commMoney", fmt(commission(u.id, null, null, false)),
                "exp", String.valueOf(exp), "lackExp", String.valueOf(level < LEVEL_EXP.length ? LEVEL_EXP[level] - exp : 0),
                "level", String.valueOf(level), "teamA", team(u, "A", invitees(u.id)), "teamB", team(u, "B", teamB(u.id)));
    }

    private Object team(UserRecord owner, String team, List<UserRecord> members) {
        return map("todayMyteam", teamDetail(owner, team, members, true),
                "allMyteam", teamDetail(owner, team, members, false));
    }

    /** Today's or all commissions and withdrawals of the team, and the members who joined today or all. */
    private Object teamDetail(UserRecord owner, String team, List<UserRecord> members, boolean today) {
        List<Object> shown = members.stream().filter(m -> !today || LocalDate.now().equals(m.invitedOn))
                .map(m -> teamUser(owner, m)).toList();
        long count = withdrawals.stream().filter(w -> (!today || w.day.equals(LocalDate.now()))
                && members.stream().anyMatch(m -> m.id.equals(w.uid))).count();
        return map("commMoney", fmt(owner == null ? 0 : commission(owner.id, team, null, today)),
                "peopleNum", String.valueOf(shown.size()), "withdrawalNum", String.valueOf(count), "userInfo", shown);
    }

    private Object teamUser(UserRecord owner, UserRecord m) {
        return map("id", Integer.parseInt(m.id), "allcomm", fmt(commission(owner.id, null, m.id, false)),
                "todaycomm", fmt(commission(owner.id, null, m.id, true)), "nickname", m.nickname,
                "level", String.valueOf(level(m)));
    }

    private Object teamList(Query q, boolean teamA) {
        UserRecord u = users.get(q.get("id"));
        if (u == null) return map("todayCommMoney", 0.0, "team", List.of(), "peopleNum", 0, "allCommMoney", 0.0);
        List<UserRecord> members = teamA ? invitees(u.id) : teamB(u.id);
        String team = teamA ? "A" : "B";
        return map("todayCommMoney", commission(u.id, team, null, true),
                "team", members.stream().map(m -> teamUser(u, m)).toList(), "peopleNum", members.size(),
                "allCommMoney", commission(u.id, team, null, false));
    }

    // ---- fun run (luck bags)

    private Bag bag(LocalDate day) {
        return bags.computeIfAbsent(day, d -> new Bag(nextLid++, d, now(), new LinkedHashSet<>()));
    }

    private Bag bagById(String lid) {
        for (Bag b : bags.values()) if (String.valueOf(b.lid).equals(lid)) return b;
        return null;
    }

    private List<String> achievers(Bag b) {
        return b.signed.stream().filter(id -> stepsOn(id, b.day) >= FUN_RUN_TARGET).toList();
    }

    private double pot(Bag b) { return round2(b.signed.size() * FUN_RUN_FEE); }

    /** Splits every past day's pot among the signed-up users who reached the target that day. */
    private void settleFunRuns() {
        for (Bag b : bags.values()) {
            if (shares.containsKey(b.lid) || !b.day.isBefore(LocalDate.now())) continue;
            List<String> winners = achievers(b);
            double share = winners.isEmpty() ? 0 : floor2(pot(b) / winners.size());
            shares.put(b.lid, share);
            for (String id : winners) {
                UserRecord u = users.get(id);
                u.money = round2(u.money + share);
                wallet(u, share, 5, "趣跑瓜分福袋");
                runLog(u, share, 2, "瓜分福袋获得");
            }
        }
    }

    private void runLog(UserRecord u, double price, int type, String description) {
        Map<String, Object> row = moneyRow(u, price, type, description);
        row.put("nickname", u.nickname);
        runLog.add(row);
    }

    private Object getLuckBag() {
        List<Object> list = new ArrayList<>();
        for (int offset = -1; offset <= 1; offset++) {
            Bag b = bag(LocalDate.now().plusDays(offset));
            int succ = achievers(b).size();
            double expect = shares.containsKey(b.lid) ? shares.get(b.lid) : succ > 0 ? floor2(pot(b) / succ) : pot(b);
            list.add(map("lid", b.lid, "signPeopleNum", b.signed.size(), "signAmount", pot(b), "type", 1,
                    "addtime", b.addtime, "signStopTime", b.day.minusDays(1) + " 23:59:59",
                    "startTime", b.day + " 00:00:00", "endTime", b.day + " 23:59:59",
                    "signMoney", fmt(FUN_RUN_FEE), "expectMoney", fmt(expect), "succPeopleNum", String.valueOf(succ),
                    "targetSteps", String.valueOf(FUN_RUN_TARGET)));
        }
        return list;
    }

    private Object findFunRun(Query q) {
        Bag b = bagById(q.get("lid"));
        return !users.containsKey(q.get("uid")) ? result("1", "用户不存在") : b == null ? result("1", "福袋不存在")
                : b.signed.contains(q.get("uid")) ? result("0", "已报名") : result("1", "未报名");
    }

    private Object signFunRun(Query q) {
        UserRecord u = users.get(q.get("uid"));
        Bag b = bagById(q.get("lid"));
        String refused = u == null ? "用户不存在" : b == null ? "福袋不存在" : b.signed.contains(u.id) ? "已报名"
                : !b.day.isAfter(LocalDate.now()) ? "报名已截止"
                : u.money < FUN_RUN_FEE ? "余额不足，报名需要" + fmt(FUN_RUN_FEE) + "元" : null;
        if (refused != null) return result("1", refused);
        u.money = round2(u.money - FUN_RUN_FEE);
        b.signed.add(u.id);
        wallet(u, -FUN_RUN_FEE, 4, "趣跑报名");
        runLog(u, FUN_RUN_FEE, 1, "报名趣跑，支付");
        return result("0", "报名成功");
    }

    /** The latest 50 log entries, newest first. */
    private Object findFunRunLog() {
        List<Object> list = new ArrayList<>();
        for (int i = runLog.size(); i-- > 0 && list.size() < 50; ) list.add(runLog.get(i));
        return list;
    }

    // ---- customer chat

    private Object getComments(Query q) {
        String uid = q.get("uid");
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < comments.size(); i++) {
            Comment c = comments.get(i);
            if (!c.from.equals(uid) && !c.to.equals(uid)) continue;
            UserRecord from = users.get(c.from);
            // A user's message is read once the service has answered that user after it.
            boolean read = from != null && comments.subList(i, comments.size()).stream()
                    .anyMatch(r -> r.from.equals("0") && r.to.equals(c.from));
            list.add(map("Mavatar", from == null ? "http://127.0.0.1:" + port + "/avatar/service.png" : "",
                    "content", c.content, "dataTime", c.time, "fromUid", c.from, "id", i + 1,
                    "nickname", from == null ? "客服" : from.nickname, "readed", read ? 1 : 0, "toUid", c.to));
        }
        return list;
    }

    /** Answers "true" or "false" as plain text. */
    private Object saveComment(Query q) {
        String from = q.get("fromUid"), content = q.get("content").trim(), time = q.get("dataTime");
        if (!users.containsKey(from) || content.isEmpty()) return "false";
        long dataTime = time.matches("\\d{1,18}") ? Long.parseLong(time) : millis();
        comments.add(new Comment(from, q.getOrDefault("toUid", "0"), content, dataTime));
        return "true";
    }

    // ---- version, WeChat OAuth

    private Object getversion() {
        return map("Code", 0, "Msg", "", "UpdateStatus", 1, "VersionCode", version.code(), "VersionName", version.name(),
                "ModifyContent", version.content(), "DownloadUrl", version.downloadUrl());
    }

    private static String wxUnionid(String openid) { return "u" + sha256("unionid:" + openid).substring(0, 27); }

    private Object wxAccessToken(Query q) {
        String code = q.get("code");
        // Only appid is checked; WeChat also requires the app's secret and refuses the request
        // without it.
        if (q.get("appid").isEmpty()) return map("errcode", 40013, "errmsg", "invalid appid");
        if (code.isEmpty() || !"authorization_code".equals(q.get("grant_type"))) {
            return map("errcode", 40029, "errmsg", "invalid code");
        }
        // Unlike WeChat, where a code works once and soon expires and a user keeps one openid per
        // app, any code here works any number of times and each distinct code gets its own openid.
        String openid = "o" + sha256("openid:" + code).substring(0, 27), token = sha256(secret + random.nextLong() + code).substring(0, 40);
        // Tokens stay valid for good here, while WeChat's stop working after expires_in seconds.
        wxTokens.put(token, openid);
        return map("access_token", token, "expires_in", 7200, "refresh_token", sha256(token).substring(0, 40),
                "openid", openid, "scope", "snsapi_userinfo", "unionid", wxUnionid(openid));
    }

    private Object wxUserinfo(Query q) {
        String openid = wxTokens.get(q.get("access_token"));
        if (openid == null || !openid.equals(q.get("openid"))) {
            return map("errcode", 40001, "errmsg", "invalid credential, access_token is invalid or not latest");
        }
        // WeChat's reply also carries a privilege list, which this one lacks.
        return map("openid", openid, "nickname", "微信用户" + openid.substring(openid.length() - 4),
                "sex", 1, "province", "Guangdong", "city", "Shenzhen", "country", "CN",
                "headimgurl", "http://127.0.0.1:" + port + "/avatar/" + openid + ".png", "unionid", wxUnionid(openid));
    }

    // ---- helpers

    private UserRecord newUser(String phone, String nickname) {
        UserRecord u = new UserRecord();
        u.id = String.valueOf(nextUserId++);
        u.phone = phone;
        u.nickname = nickname == null || nickname.isEmpty() ? "走步赚金币" : nickname;
        u.addtime = now();
        users.put(u.id, u);
        return u;
    }

    private UserRecord find(Predicate<UserRecord> p) {
        return users.values().stream().filter(p).findFirst().orElse(null);
    }

    private UserRecord require(String id) {
        UserRecord u = users.get(id);
        if (u == null) throw new IllegalArgumentException("no user " + id);
        return u;
    }

    /** A new token, and the user as UserInfo. */
    private Object login(UserRecord u) {
        u.token = Long.toHexString(random.nextLong());
        return userInfo(u);
    }

    private Map<String, Object> userInfo(UserRecord u) {
        return map("id", u.id, "nickname", u.nickname, "avatar", u.avatar, "addtime", u.addtime, "openid", u.openid,
                "sex", u.sex, "country", u.country, "province", u.province, "city", u.city, "birthday", "",
                "email", "", "phone", u.phone, "phonetype", 0, "invitationcode", u.inviter.isEmpty() ? "0" : u.inviter,
                "token", u.token, "isvip", "0", "vipendtime", "", "password", "", "code", "0", "desc", "");
    }

    private static Map<String, Object> userError(String desc) { return map("id", "", "code", "1", "desc", desc); }

    private static Map<String, Object> jkbEntity(UserRecord u, String desc) {
        return u == null ? map("id", 0, "jkb", 0.0, "money", 0.0, "desc", desc)
                : map("id", Integer.parseInt(u.id), "jkb", u.jkb, "money", u.money, "desc", desc);
    }

    private static Map<String, Object> result(String code, String desc) { return map("code", code, "desc", desc); }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String field(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    private static String pair(String a, String b) { return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a; }

    private String sign(String phone, String code, String tamp) { return sha256(phone + code + tamp + secret); }

    static String sha256(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Integer parseInt(String s) {
        try {
            return Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double parseMoney(String s) {
        try {
            return round2(Double.parseDouble(s.trim()));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** Wall-clock time read through java.time, which Robolectric's clock shadows do not replace. */
    private static long millis() { return Instant.now().toEpochMilli(); }

    /** yyyy-MM-dd HH:mm:ss */
    private static String now() { return String.format("%tF %<tT", LocalDateTime.now()); }

    static double round2(double d) { return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).doubleValue(); }

    private static double floor2(double d) {
        return BigDecimal.valueOf(d).setScale(2, RoundingMode.FLOOR).doubleValue();
    }

    /** Money as text: at most two decimals, no trailing zeros ("0.3", "10", "0"). */
    static String fmt(double d) {
        return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}

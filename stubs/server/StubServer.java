// Stands in for the app's server (every endpoint of Api.kt plus bububao/getversion), for WeChat's OAuth
// endpoints (sns/oauth2/access_token, sns/userinfo) and, through PaymentService, for the payment service.
// In-memory state only, listening on 127.0.0.1; tests start it in-process, `main` runs it from the shell.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import server.Records.Bag;
import server.Records.Comment;
import server.Records.Commission;
import server.Records.RunLog;
import server.Records.Wallet;
import server.Records.Withdrawal;

public final class StubServer {
    public static final int DEFAULT_PORT = 8360;
    /** Steps a friend receives from one giveSteps. */
    public static final int GIFT_STEPS = 1000;
    /** Fun-run sign-up fee (yuan) and the day's step target. */
    public static final double FUN_RUN_FEE = 0.05;
    public static final int FUN_RUN_TARGET = 5000;
    /** Experience needed for levels 1..5 (10 per direct invitee, 5 per indirect one). */
    static final int[] LEVEL_EXP = {0, 50, 150, 300, 600};
    /** Commission rates of levels 1..5 as AppData.kt's levelList: percent for team A, commission for team B. */
    static final double[] RATE_A = {0.10, 0.15, 0.20, 0.30, 0.40};
    static final double[] RATE_B = {0.05, 0.06, 0.07, 0.08, 0.10};

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;
    private static final Map<Integer, StubServer> RUNNING = new HashMap<>();

    private final HttpServer http;
    private final ExecutorService pool;
    private final int port;
    private final SecureRandom random = new SecureRandom();
    private final String secret = Long.toHexString(random.nextLong());

    // ---- state (guarded by this) ----
    private final Map<String, UserRecord> users = new LinkedHashMap<>();
    private int nextUserId = 10001;
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Map<LocalDate, Integer>> steps = new HashMap<>();
    private final Set<String> friendships = new HashSet<>();
    private final Set<String> giftsGiven = new HashSet<>();
    private final Map<String, Integer> giftsWaiting = new HashMap<>();
    private final List<Wallet> wallets = new ArrayList<>();
    private final List<Withdrawal> withdrawals = new ArrayList<>();
    private final List<Commission> commissions = new ArrayList<>();
    private final Map<LocalDate, Bag> bags = new HashMap<>();
    private int nextLid = 1;
    private final List<RunLog> runLog = new ArrayList<>();
    private final List<Comment> comments = new ArrayList<>();
    private final Map<String, String> wxTokens = new HashMap<>();
    private final Map<String, String> wxNames = new HashMap<>();
    private int latestVersionCode = 7;
    private String latestVersionName = "1.0.6";

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.port = http.getAddress().getPort();
        pool = daemonPool("stub-server-" + this.port);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    // ================================================================ lifecycle

    /** Starts the stand-in on 127.0.0.1:port, or returns the one already running there. */
    public static synchronized StubServer start(int port) {
        StubServer running = RUNNING.get(port);
        if (running != null) return running;
        try {
            StubServer server = new StubServer(port);
            RUNNING.put(server.port, server);
            System.out.println("[StubServer] listening on http://127.0.0.1:" + server.port + "/");
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the server stand-in on port " + port, e);
        }
    }

    public void stop() {
        synchronized (StubServer.class) {
            RUNNING.remove(port, this);
        }
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return port;
    }

    /** Starts the HTTPS payment stand-in (payments.example) on 127.0.0.1:port; once per port. */
    public static synchronized void startPayment(int port) {
        PaymentService.start(port);
    }

    /** Path of the PKCS12 store (password changeit) holding the payment stand-in's certificate. */
    public static String paymentTrustStore() {
        return PaymentService.trustStore();
    }

    /** How many times the payment stand-in was asked. */
    public static int paymentCalls() {
        return PaymentService.calls();
    }

    /** Usage: StubServer [port [paymentPort]]; blocks. */
    public static void main(String[] args) throws InterruptedException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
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

    // ================================================================ accessors for tests

    /** The last SMS code made for the phone, or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    public synchronized String createUser(String phone, String nickname) {
        UserRecord u = newUser(nickname);
        u.phone = phone == null ? "" : phone;
        return u.id;
    }

    /** Id of the user with this phone or openid, or null. */
    public synchronized String findUser(String phoneOrOpenid) {
        for (UserRecord u : users.values()) {
            if (phoneOrOpenid.equals(u.phone) || phoneOrOpenid.equals(u.openid)) return u.id;
        }
        return null;
    }

    /** A copy of the user, or null. */
    public synchronized UserRecord user(String id) {
        UserRecord u = users.get(id);
        return u == null ? null : u.copy();
    }

    /** Makes two users friends without an invitation. */
    public synchronized void addFriendship(String a, String b) {
        require(a);
        require(b);
        friendships.add(pair(a, b));
    }

    /** Sets the inviter directly (joined today), for seeding teams. */
    public synchronized void setInviter(String id, String inviterId) {
        UserRecord u = require(id);
        require(inviterId);
        u.inviter = inviterId;
        u.invitedOn = LocalDate.now();
    }

    /** The inviter's id, "" when none or the user is unknown. */
    public synchronized String registeredInviter(String id) {
        UserRecord u = users.get(id);
        return u == null ? "" : u.inviter;
    }

    public synchronized void setMoney(String id, double money) {
        require(id).money = round2(money);
    }

    public synchronized void setJkb(String id, double jkb) {
        require(id).jkb = round2(jkb);
    }

    public synchronized void setOpenid(String id, String openid) {
        require(id).openid = openid;
    }

    /** Steps kept for ranking on a day (yyyy-MM-dd or another form parseDay reads). */
    public synchronized int stepsOf(String id, String date) {
        return stepsOn(id, parseDay(date));
    }

    public synchronized void setSteps(String id, String date, int count) {
        require(id);
        steps.computeIfAbsent(id, k -> new HashMap<>()).put(parseDay(date), count);
    }

    /** Gift steps received and not yet collected through getGiveSteps. */
    public synchronized int giftStepsWaiting(String id) {
        return giftsWaiting.getOrDefault(id, 0);
    }

    /** The customer service answers the user; the user's earlier messages become read. */
    public synchronized void addServiceReply(String uid, String content) {
        require(uid);
        for (Comment c : comments) if (c.fromUid.equals(uid)) c.readed = 1;
        comments.add(new Comment(comments.size() + 1, "0", uid, content, millis()));
    }

    public synchronized void setLatestVersion(int code, String name) {
        latestVersionCode = code;
        latestVersionName = name;
    }

    /** The nickname WeChat's profile gives the account of this auth code. */
    public synchronized void setWxProfile(String code, String nickname) {
        wxNames.put(wxOpenid(code), nickname);
    }

    // ================================================================ HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object reply;
            boolean plain = false;
            synchronized (this) {
                settleFunRuns();
                switch (path) {
                    case "bububao/sendMsg": reply = sendMsg(q); break;
                    case "bububao/validateNum": reply = validateNum(q, false); break;
                    case "bububao/bindpwd": reply = validateNum(q, true); break;
                    case "bububao/register": reply = register(body); break;
                    case "bububao/userinfo": reply = userinfo(q); break;
                    case "bububao/invitecode": reply = invitecode(q); break;
                    case "bububao/addsteps": reply = addsteps(q); break;
                    case "bububao/addJKB": reply = addJkb(q); break;
                    case "bububao/JKBToMoney": reply = jkbToMoney(q); break;
                    case "bububao/withdrawal": reply = withdrawal(q); break;
                    case "bububao/mywallets": reply = mywallets(q); break;
                    case "bububao/myfriends": reply = myfriends(q); break;
                    case "bububao/giveSteps": reply = giveSteps(q); break;
                    case "bububao/getGiveSteps": reply = getGiveSteps(q); plain = true; break;
                    case "bububao/stepsRank": reply = stepsRank(q); break;
                    case "bububao/myteams": reply = myteams(q); break;
                    case "bububao/myteamAList": reply = teamList(q, true); break;
                    case "bububao/myteamBList": reply = teamList(q, false); break;
                    case "bububao/getLuckBag": reply = getLuckBag(); break;
                    case "bububao/findFunRun": reply = findFunRun(q); break;
                    case "bububao/signFunRun": reply = signFunRun(q); break;
                    case "bububao/findFunRunLog": reply = findFunRunLog(); break;
                    case "comment/getCommentByUid": reply = getComments(q); break;
                    case "comment/saveComment": reply = saveComment(q); plain = true; break;
                    case "bububao/getversion": reply = getversion(q); break;
                    case "sns/oauth2/access_token": reply = wxAccessToken(q); break;
                    case "sns/userinfo": reply = wxUserinfo(q); break;
                    default:
                        send(ex, 404, GSON.toJson(result("404", "no such endpoint: " + path)), false);
                        return;
                }
            }
            send(ex, 200, plain ? String.valueOf(reply) : GSON.toJson(reply), plain);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, GSON.toJson(result("500", String.valueOf(e))), false);
        }
    }

    static void send(HttpExchange ex, int status, String text, boolean plain) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (plain ? "text/plain" : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    // ================================================================ account

    private Object sendMsg(Map<String, String> q) {
        String phone = q.getOrDefault("phone", "").trim();
        if (!phone.matches("\\d{5,15}")) return map("tamp", "", "hash", "");
        String code = String.format("%06d", random.nextInt(1_000_000));
        String tamp = String.valueOf(millis());
        codes.put(phone, code);
        System.out.println("[StubServer] SMS code for " + phone + ": " + code);
        return map("tamp", tamp, "hash", sign(phone, code, tamp));
    }

    /** validateNum (sign in / verify the phone) and, with a password, bindpwd (registration). */
    private Object validateNum(Map<String, String> q, boolean withPassword) {
        String phone = q.getOrDefault("phone", "").trim();
        String code = q.getOrDefault("msgNum", "").trim();
        String tamp = q.getOrDefault("tamp", "");
        String id = q.getOrDefault("id", "");
        String pwd = q.getOrDefault("pwd", "");
        if (phone.isEmpty()) return userError("手机号不能为空");
        if (code.isEmpty()) return userError("验证码不能为空");
        if (tamp.isEmpty() || q.getOrDefault("hash", "").isEmpty()) return userError("请先获取验证码");
        if (!MessageDigest.isEqual(sign(phone, code, tamp).getBytes(StandardCharsets.UTF_8),
                q.get("hash").getBytes(StandardCharsets.UTF_8))) return userError("验证码错误");
        long made = tamp.matches("\\d{1,18}") ? Long.parseLong(tamp) : 0;
        if (millis() - made > CODE_LIFETIME_MS) return userError("验证码已过期");
        if (withPassword && pwd.isEmpty()) return userError("密码不能为空");
        UserRecord byPhone = users.values().stream().filter(u -> phone.equals(u.phone)).findFirst().orElse(null);
        UserRecord u = users.get(id);
        if (u != null) {
            if (byPhone != null && byPhone != u) return userError("该手机号已绑定其他账号");
            u.phone = phone;
        } else if (byPhone != null) {
            u = byPhone;
        } else {
            u = newUser("用户" + phone.substring(phone.length() - 4));
            u.phone = phone;
        }
        if (withPassword) u.passwordHash = sha256(u.id + ":" + pwd);
        u.token = Long.toHexString(random.nextLong());
        return userInfo(u);
    }

    private Object register(String body) {
        JsonObject wx;
        try {
            JsonElement parsed = JsonParser.parseString(body);
            if (!parsed.isJsonObject()) return userError("参数错误");
            wx = parsed.getAsJsonObject();
        } catch (RuntimeException e) {
            return userError("参数错误");
        }
        String openid = field(wx, "openid", "openId", "open_id");
        if (openid.isEmpty()) return userError("openid不能为空");
        UserRecord byOpenid = users.values().stream().filter(u -> openid.equals(u.openid)).findFirst().orElse(null);
        UserRecord u = users.get(field(wx, "uid"));
        if (u != null) {
            if (byOpenid != null && byOpenid != u) return userError("该微信已绑定其他账号");
        } else if (byOpenid != null) {
            u = byOpenid;
        } else {
            u = newUser("微信用户");
        }
        u.openid = openid;
        String nickname = field(wx, "nickname", "nickName");
        if (!nickname.isEmpty()) u.nickname = nickname;
        String avatar = field(wx, "headimgurl", "headImgUrl", "avatar");
        if (!avatar.isEmpty()) u.avatar = avatar;
        String sex = field(wx, "sex");
        if (sex.matches("\\d+")) u.sex = Integer.parseInt(sex);
        u.unionid = field(wx, "unionid", "unionId");
        u.country = field(wx, "country");
        u.province = field(wx, "province");
        u.city = field(wx, "city");
        String code = field(wx, "invitationcode");
        if (!code.isEmpty() && !code.equals("0")) bindInviter(u, code); // a refused code just leaves none
        u.token = Long.toHexString(random.nextLong());
        return userInfo(u);
    }

    private Object userinfo(Map<String, String> q) {
        UserRecord u = users.get(q.getOrDefault("id", ""));
        return u == null ? userError("用户不存在") : userInfo(u);
    }

    private Object invitecode(Map<String, String> q) {
        UserRecord u = users.get(q.getOrDefault("id", ""));
        if (u == null) return result("1", "用户不存在");
        String refused = bindInviter(u, q.getOrDefault("invitationcode", "").trim());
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

    // ================================================================ steps, coins, money

    private Object addsteps(Map<String, String> q) {
        String id = q.getOrDefault("id", "");
        if (!users.containsKey(id)) return result("1", "用户不存在");
        Integer count = parseInt(q.get("steps"));
        if (count == null || count < 0) return result("1", "步数无效");
        steps.computeIfAbsent(id, k -> new HashMap<>()).merge(LocalDate.now(), count, Math::max);
        return result("0", "上传成功");
    }

    private Object addJkb(Map<String, String> q) {
        UserRecord u = users.get(q.getOrDefault("id", ""));
        if (u == null) return map("id", 0, "jkb", 0.0, "money", 0.0, "desc", "用户不存在");
        Integer stepNum = parseInt(q.get("stepNum"));
        if (stepNum == null || stepNum < 0) return jkbEntity(u, "步数无效");
        if (stepNum == 0) return jkbEntity(u, "");
        u.jkb = round2(u.jkb + stepNum / 100.0);
        return jkbEntity(u, "兑换成功");
    }

    private Object jkbToMoney(Map<String, String> q) {
        UserRecord u = users.get(q.getOrDefault("id", ""));
        if (u == null) return map("id", 0, "jkb", 0.0, "money", 0.0, "desc", "用户不存在");
        double jkb = parseMoney(q.get("jkb"));
        double money = parseMoney(q.get("money"));
        if (!(jkb > 0) || !(money > 0)) return jkbEntity(u, "参数错误");
        if (u.jkb < jkb) return jkbEntity(u, "健康币不足");
        u.jkb = round2(u.jkb - jkb);
        u.money = round2(u.money + money);
        wallets.add(new Wallet(u.id, money, 1, now(), "健康币兑换"));
        return jkbEntity(u, "到账" + fmt(money) + "元");
    }

    private Object withdrawal(Map<String, String> q) {
        UserRecord u = users.get(q.getOrDefault("id", ""));
        double amount = parseMoney(q.get("money"));
        if (u == null) return order(null, 0, "", amount, "1", "用户不存在");
        if (!(amount > 0)) return order(u, 0, "", 0, "1", "提现金额无效");
        if (u.openid.isEmpty()) return order(u, 0, "", amount, "1", "请先绑定微信");
        if (u.money < amount) return order(u, 0, "", amount, "1", "余额不足");
        u.money = round2(u.money - amount);
        int seq = withdrawals.size() + 1;
        String orderId = "WD" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                + String.format("%04d", seq);
        withdrawals.add(new Withdrawal(seq, orderId, u.id, amount, LocalDate.now()));
        wallets.add(new Wallet(u.id, -amount, 2, now(), "提现"));
        // Commissions: the inviter (team A of theirs) and the inviter's inviter (team B), by their levels.
        UserRecord a = users.get(u.inviter);
        if (a != null) {
            payCommission(a, u, "A", amount * RATE_A[level(a) - 1]);
            UserRecord b = users.get(a.inviter);
            if (b != null) payCommission(b, u, "B", amount * RATE_B[level(b) - 1]);
        }
        return order(u, seq, orderId, amount, "0", "提现" + fmt(amount) + "元");
    }

    private void payCommission(UserRecord to, UserRecord from, String team, double amount) {
        double value = round2(amount);
        if (value <= 0) return;
        to.money = round2(to.money + value);
        commissions.add(new Commission(to.id, from.id, team, value, LocalDate.now()));
        wallets.add(new Wallet(to.id, value, 3, now(), "团队提成(" + from.nickname + ")"));
    }

    private Object order(UserRecord u, int seq, String orderId, double amount, String code, String description) {
        return map("id", seq, "jkb", u == null ? 0.0 : u.jkb, "type", 2, "money", u == null ? 0.0 : u.money,
                "price", amount, "description", description, "qrcode", "", "orderId", orderId, "code", code);
    }

    private Object mywallets(Map<String, String> q) {
        String id = q.getOrDefault("id", "");
        List<Object> rows = new ArrayList<>();
        double income = 0;
        for (int i = wallets.size() - 1; i >= 0; i--) {
            Wallet w = wallets.get(i);
            if (!w.uid.equals(id)) continue;
            if (w.price > 0) income += w.price;
            rows.add(map("uid", Integer.parseInt(w.uid), "price", w.price, "type", w.type, "addtime", w.addtime,
                    "description", w.description));
        }
        return map("cntMoney", fmt(income), "wallets", rows);
    }

    // ================================================================ friends and ranking

    private Object myfriends(Map<String, String> q) {
        List<Object> list = new ArrayList<>();
        for (String f : friendsOf(q.getOrDefault("id", ""))) {
            UserRecord u = users.get(f);
            list.add(map("id", Integer.parseInt(u.id), "nickname", u.nickname, "avatar", u.avatar, "letterName", ""));
        }
        return list;
    }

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

    private Object giveSteps(Map<String, String> q) {
        String uid = q.getOrDefault("uid", "");
        String tuid = q.getOrDefault("tuid", "");
        if (!users.containsKey(uid) || !users.containsKey(tuid)) return map("code", "1", "steps", "0", "desc", "用户不存在");
        if (uid.equals(tuid)) return map("code", "1", "steps", "0", "desc", "不能赠送给自己");
        if (!friendsOf(uid).contains(tuid)) return map("code", "1", "steps", "0", "desc", "只能赠送给好友");
        if (!giftsGiven.add(LocalDate.now() + "|" + uid + "|" + tuid)) {
            return map("code", "1", "steps", "0", "desc", "今日赠送已满");
        }
        giftsWaiting.merge(tuid, GIFT_STEPS, Integer::sum);
        return map("code", "0", "steps", String.valueOf(GIFT_STEPS), "desc", "赠送成功");
    }

    private Object getGiveSteps(Map<String, String> q) {
        Integer waiting = giftsWaiting.remove(q.getOrDefault("uid", ""));
        return waiting == null ? 0 : waiting;
    }

    private Object stepsRank(Map<String, String> q) {
        String id = q.getOrDefault("id", "");
        String addtime = q.getOrDefault("addtime", "");
        LocalDate day;
        try {
            day = addtime.isEmpty() ? LocalDate.now() : parseDay(addtime);
        } catch (IllegalArgumentException e) {
            return map("currRank", 0, "ranks", List.of());
        }
        List<UserRecord> ranked = users.values().stream().filter(u -> stepsOn(u.id, day) > 0)
                .sorted(Comparator.comparingInt((UserRecord u) -> -stepsOn(u.id, day))
                        .thenComparingInt(u -> Integer.parseInt(u.id)))
                .collect(Collectors.toList());
        List<Object> ranks = new ArrayList<>();
        int currRank = 0;
        for (int i = 0; i < ranked.size(); i++) {
            UserRecord u = ranked.get(i);
            if (u.id.equals(id)) currRank = i + 1;
            ranks.add(map("steps", stepsOn(u.id, day), "rank", i + 1, "addtime", addtime.isEmpty() ? day.format(DAY) : addtime,
                    "nickname", u.nickname, "avatar", u.avatar, "uid", Integer.parseInt(u.id)));
        }
        return map("currRank", currRank, "ranks", ranks);
    }

    private int stepsOn(String id, LocalDate day) {
        return steps.getOrDefault(id, Collections.emptyMap()).getOrDefault(day, 0);
    }

    // ================================================================ teams

    private List<UserRecord> invitees(String id) {
        return users.values().stream().filter(u -> u.inviter.equals(id)).collect(Collectors.toList());
    }

    private List<UserRecord> teamB(String id) {
        List<UserRecord> out = new ArrayList<>();
        for (UserRecord a : invitees(id)) out.addAll(invitees(a.id));
        return out;
    }

    private int exp(String id) {
        return 10 * invitees(id).size() + 5 * teamB(id).size();
    }

    /** Level 1..5 from experience. */
    private int level(UserRecord u) {
        int exp = exp(u.id);
        int level = 1;
        while (level < LEVEL_EXP.length && exp >= LEVEL_EXP[level]) level++;
        return level;
    }

    private double commission(String beneficiary, String team, String from, boolean todayOnly) {
        double sum = 0;
        for (Commission c : commissions) {
            if (c.beneficiary.equals(beneficiary) && (team == null || c.team.equals(team))
                    && (from == null || c.from.equals(from)) && (!todayOnly || c.day.equals(LocalDate.now()))) {
                sum += c.amount;
            }
        }
        return round2(sum);
    }

    private Object myteams(Map<String, String> q) {
        UserRecord u = users.get(q.getOrDefault("id", ""));
        if (u == null) {
            return map("withdrawalNum", "0", "commMoney", "0", "exp", "0", "lackExp", "0", "level", "0",
                    "teamA", team(null, "A", List.of()), "teamB", team(null, "B", List.of()));
        }
        int level = level(u);
        int exp = exp(u.id);
        int lack = level < LEVEL_EXP.length ? LEVEL_EXP[level] - exp : 0;
        return map("withdrawalNum", fmt(u.money), "commMoney", fmt(commission(u.id, null, null, false)),
                "exp", String.valueOf(exp), "lackExp", String.valueOf(lack), "level", String.valueOf(level),
                "teamA", team(u, "A", invitees(u.id)), "teamB", team(u, "B", teamB(u.id)));
    }

    private Object team(UserRecord owner, String team, List<UserRecord> members) {
        List<UserRecord> joinedToday = members.stream()
                .filter(m -> LocalDate.now().equals(m.invitedOn)).collect(Collectors.toList());
        return map("todayMyteam", teamDetail(owner, team, members, joinedToday, true),
                "allMyteam", teamDetail(owner, team, members, members, false));
    }

    private Object teamDetail(UserRecord owner, String team, List<UserRecord> members, List<UserRecord> shown,
                              boolean today) {
        Set<String> ids = members.stream().map(m -> m.id).collect(Collectors.toSet());
        long count = withdrawals.stream().filter(w -> ids.contains(w.uid) && (!today || w.day.equals(LocalDate.now()))).count();
        double comm = owner == null ? 0 : commission(owner.id, team, null, today);
        List<Object> rows = new ArrayList<>();
        for (UserRecord m : shown) rows.add(teamUser(owner, m));
        return map("commMoney", fmt(comm), "peopleNum", String.valueOf(shown.size()),
                "withdrawalNum", String.valueOf(count), "userInfo", rows);
    }

    private Object teamUser(UserRecord owner, UserRecord m) {
        return map("id", Integer.parseInt(m.id), "allcomm", fmt(commission(owner.id, null, m.id, false)),
                "todaycomm", fmt(commission(owner.id, null, m.id, true)), "nickname", m.nickname,
                "level", String.valueOf(level(m)));
    }

    private Object teamList(Map<String, String> q, boolean teamA) {
        UserRecord u = users.get(q.getOrDefault("id", ""));
        if (u == null) return map("todayCommMoney", 0.0, "team", List.of(), "peopleNum", 0, "allCommMoney", 0.0);
        List<UserRecord> members = teamA ? invitees(u.id) : teamB(u.id);
        String team = teamA ? "A" : "B";
        List<Object> rows = new ArrayList<>();
        for (UserRecord m : members) rows.add(teamUser(u, m));
        return map("todayCommMoney", commission(u.id, team, null, true), "team", rows, "peopleNum", members.size(),
                "allCommMoney", commission(u.id, team, null, false));
    }

    // ================================================================ fun run (luck bags)

    private Bag bag(LocalDate day) {
        return bags.computeIfAbsent(day, d -> new Bag(nextLid++, d, now()));
    }

    private Bag bagById(String lid) {
        for (Bag b : bags.values()) if (String.valueOf(b.lid).equals(lid)) return b;
        return null;
    }

    private List<String> achievers(Bag b) {
        return b.signed.stream().filter(id -> stepsOn(id, b.day) >= FUN_RUN_TARGET).collect(Collectors.toList());
    }

    private double pot(Bag b) {
        return round2(b.signed.size() * FUN_RUN_FEE);
    }

    /** Splits every past day's pot among the signed-up users who reached the target that day. */
    private void settleFunRuns() {
        LocalDate today = LocalDate.now();
        for (Bag b : bags.values()) {
            if (b.settled || !b.day.isBefore(today)) continue;
            b.settled = true;
            List<String> winners = achievers(b);
            if (winners.isEmpty()) continue;
            b.share = floor2(pot(b) / winners.size());
            for (String id : winners) {
                UserRecord u = users.get(id);
                u.money = round2(u.money + b.share);
                wallets.add(new Wallet(id, b.share, 5, now(), "趣跑瓜分福袋"));
                runLog.add(new RunLog(id, u.nickname, b.share, 2, now(), "瓜分福袋获得"));
            }
        }
    }

    private Object getLuckBag() {
        List<Object> list = new ArrayList<>();
        for (int offset = -1; offset <= 1; offset++) {
            Bag b = bag(LocalDate.now().plusDays(offset));
            int succ = achievers(b).size();
            double expect = b.settled ? b.share : succ > 0 ? floor2(pot(b) / succ) : pot(b);
            list.add(map("lid", b.lid, "signPeopleNum", b.signed.size(), "signAmount", pot(b), "type", 1,
                    "addtime", b.addtime, "signStopTime", b.day.minusDays(1).format(DAY) + " 23:59:59",
                    "startTime", b.day.format(DAY) + " 00:00:00", "endTime", b.day.format(DAY) + " 23:59:59",
                    "signMoney", fmt(FUN_RUN_FEE), "expectMoney", fmt(expect), "succPeopleNum", String.valueOf(succ),
                    "targetSteps", String.valueOf(FUN_RUN_TARGET)));
        }
        return list;
    }

    private Object findFunRun(Map<String, String> q) {
        String uid = q.getOrDefault("uid", "");
        if (!users.containsKey(uid)) return result("1", "用户不存在");
        Bag b = bagById(q.getOrDefault("lid", ""));
        if (b == null) return result("1", "福袋不存在");
        return b.signed.contains(uid) ? result("0", "已报名") : result("1", "未报名");
    }

    private Object signFunRun(Map<String, String> q) {
        UserRecord u = users.get(q.getOrDefault("uid", ""));
        if (u == null) return result("1", "用户不存在");
        Bag b = bagById(q.getOrDefault("lid", ""));
        if (b == null) return result("1", "福袋不存在");
        if (b.signed.contains(u.id)) return result("1", "已报名");
        if (!b.day.isAfter(LocalDate.now())) return result("1", "报名已截止");
        if (u.money < FUN_RUN_FEE) return result("1", "余额不足，报名需要" + fmt(FUN_RUN_FEE) + "元");
        u.money = round2(u.money - FUN_RUN_FEE);
        b.signed.add(u.id);
        wallets.add(new Wallet(u.id, -FUN_RUN_FEE, 4, now(), "趣跑报名"));
        runLog.add(new RunLog(u.id, u.nickname, FUN_RUN_FEE, 1, now(), "报名趣跑，支付"));
        return result("0", "报名成功");
    }

    private Object findFunRunLog() {
        List<Object> list = new ArrayList<>();
        for (int i = runLog.size() - 1; i >= 0 && list.size() < 50; i--) {
            RunLog r = runLog.get(i);
            list.add(map("uid", Integer.parseInt(r.uid), "nickname", r.nickname, "price", r.price, "type", r.type,
                    "addtime", r.addtime, "description", r.description));
        }
        return list;
    }

    // ================================================================ customer chat

    private Object getComments(Map<String, String> q) {
        String uid = q.getOrDefault("uid", "");
        List<Object> list = new ArrayList<>();
        for (Comment c : comments) {
            if (!c.fromUid.equals(uid) && !c.toUid.equals(uid)) continue;
            UserRecord from = users.get(c.fromUid);
            boolean fromService = from == null;
            list.add(map("Mavatar", fromService ? "http://127.0.0.1:" + port + "/avatar/service.png" : "",
                    "content", c.content, "dataTime", c.dataTime, "fromUid", c.fromUid, "id", c.id,
                    "nickname", fromService ? "客服" : from.nickname, "readed", c.readed, "toUid", c.toUid));
        }
        return list;
    }

    private Object saveComment(Map<String, String> q) {
        String from = q.getOrDefault("fromUid", "");
        String content = q.getOrDefault("content", "").trim();
        if (!users.containsKey(from) || content.isEmpty()) return "false";
        String time = q.getOrDefault("dataTime", "");
        long dataTime = time.matches("\\d{1,18}") ? Long.parseLong(time) : millis();
        comments.add(new Comment(comments.size() + 1, from, q.getOrDefault("toUid", "0"), content, dataTime));
        return "true";
    }

    // ================================================================ version, WeChat OAuth

    private Object getversion(Map<String, String> q) {
        boolean android = "android".equalsIgnoreCase(q.getOrDefault("msg", ""));
        return map("Code", android ? 0 : 1, "Msg", android ? "" : "unsupported platform",
                "UpdateStatus", android ? 1 : 0, "VersionCode", latestVersionCode, "VersionName", latestVersionName,
                "ModifyContent", latestVersionName + "版本：优化计步与界面",
                "DownloadUrl", "http://127.0.0.1:" + port + "/download/app.apk");
    }

    private static String wxOpenid(String code) {
        return "o" + sha256("openid:" + code).substring(0, 27);
    }

    private static String wxUnionid(String openid) {
        return "u" + sha256("unionid:" + openid).substring(0, 27);
    }

    private Object wxAccessToken(Map<String, String> q) {
        String code = q.getOrDefault("code", "");
        if (q.getOrDefault("appid", "").isEmpty()) return map("errcode", 40013, "errmsg", "invalid appid");
        if (code.isEmpty() || !"authorization_code".equals(q.get("grant_type"))) {
            return map("errcode", 40029, "errmsg", "invalid code");
        }
        String openid = wxOpenid(code);
        String token = sha256(secret + random.nextLong() + code).substring(0, 40);
        wxTokens.put(token, openid);
        return map("access_token", token, "expires_in", 7200, "refresh_token", sha256(token).substring(0, 40),
                "openid", openid, "scope", "snsapi_userinfo", "unionid", wxUnionid(openid));
    }

    private Object wxUserinfo(Map<String, String> q) {
        String openid = wxTokens.get(q.getOrDefault("access_token", ""));
        if (openid == null || !openid.equals(q.get("openid"))) {
            return map("errcode", 40001, "errmsg", "invalid credential, access_token is invalid or not latest");
        }
        return map("openid", openid, "nickname", wxNames.getOrDefault(openid, "微信用户" + openid.substring(openid.length() - 4)),
                "sex", 1, "province", "Guangdong", "city", "Shenzhen", "country", "CN",
                "headimgurl", "http://127.0.0.1:" + port + "/avatar/" + openid + ".png",
                "unionid", wxUnionid(openid));
    }

    // ================================================================ helpers

    private UserRecord newUser(String nickname) {
        UserRecord u = new UserRecord();
        u.id = String.valueOf(nextUserId++);
        u.nickname = nickname == null || nickname.isEmpty() ? "走步赚金币" : nickname;
        u.addtime = now();
        users.put(u.id, u);
        return u;
    }

    private UserRecord require(String id) {
        UserRecord u = users.get(id);
        if (u == null) throw new IllegalArgumentException("no user " + id);
        return u;
    }

    private Map<String, Object> userInfo(UserRecord u) {
        return map("id", u.id, "nickname", u.nickname, "avatar", u.avatar, "addtime", u.addtime, "openid", u.openid,
                "sex", u.sex, "country", u.country, "province", u.province, "city", u.city, "birthday", "",
                "email", "", "phone", u.phone, "phonetype", 0, "invitationcode", u.inviter.isEmpty() ? "0" : u.inviter,
                "token", u.token, "isvip", "0", "vipendtime", "", "password", "", "code", "0", "desc", "");
    }

    private static Map<String, Object> userError(String desc) {
        return map("id", "", "code", "1", "desc", desc);
    }

    private Map<String, Object> jkbEntity(UserRecord u, String desc) {
        return map("id", Integer.parseInt(u.id), "jkb", u.jkb, "money", u.money, "desc", desc);
    }

    private static Map<String, Object> result(String code, String desc) {
        return map("code", code, "desc", desc);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String field(JsonObject o, String... names) {
        for (String n : names) {
            JsonElement e = o.get(n);
            if (e != null && e.isJsonPrimitive() && !e.getAsString().isEmpty()) return e.getAsString();
        }
        return "";
    }

    private static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    private String sign(String phone, String code, String tamp) {
        return sha256(phone + code + tamp + secret);
    }

    static String sha256(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Integer parseInt(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double parseMoney(String s) {
        try {
            return s == null ? Double.NaN : round2(Double.parseDouble(s.trim()));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** A day in yyyy-MM-dd, yyyyMMdd, yyyy/MM/dd, yyyy.MM.dd or yyyy年MM月dd日 (a time part is ignored). */
    static LocalDate parseDay(String s) {
        String day = s.trim().split(" ")[0];
        for (String p : new String[]{"yyyy-M-d", "yyyyMMdd", "yyyy/M/d", "yyyy.M.d", "yyyy年M月d日"}) {
            try {
                return LocalDate.parse(day, DateTimeFormatter.ofPattern(p));
            } catch (RuntimeException ignored) {
                // try the next form
            }
        }
        throw new IllegalArgumentException("unreadable date " + s);
    }

    /** Wall-clock time read through java.time, which Robolectric's clock shadows do not replace. */
    private static long millis() {
        return Instant.now().toEpochMilli();
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static double round2(double d) {
        return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    private static double floor2(double d) {
        return BigDecimal.valueOf(d).setScale(2, RoundingMode.FLOOR).doubleValue();
    }

    /** Money as text: at most two decimals, no trailing zeros ("0.3", "10", "0"). */
    static String fmt(double d) {
        return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}

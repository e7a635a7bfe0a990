// State of the stub server standing in for the app's servers: memory only. Tests in the same JVM may read
// and change it (for example mark an Order paid, which nothing in the server does); each request locks it.
package stubserver;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {
    /** The state the server uses; reset() starts an empty one. */
    public static volatile Store current = new Store();

    /** Paths of /api/ requests that came over plain http, where their tokens and passwords could be read. */
    public final List<String> cleartextApi = new ArrayList<>();

    public static Store reset() {
        current = new Store();
        return current;
    }

    public static class User {
        public int id;
        public String mobile = "", password = "", nickname = "", profile = "", headPic = "", wxCode = "", city = "";
        /** Withdrawal openid, and the referral code given at binding. */
        public String txOpenid = "", referrer = "";
        /** Third-party openids by login_port ("weixin", "qq", "sina"). */
        public final Map<String, String> openids = new HashMap<>();
    }

    public static class Session {
        public String token, imToken;
        public User user;
    }

    public static class Post {
        public int id, view;
        public User user;
        public String categoryId = "", tags = "", content = "", price = "", lng = "0", lat = "0", place = "";
        public long time;
        public final List<String> images = new ArrayList<>();
        public Reward reward;
    }

    /** A red packet: amounts in cents. */
    public static class Reward {
        public long amount, left;
        public int count, leftCount;
        /** The WeChat order paying it, or null when paid from the balance. */
        public Order order;
        public final List<Claim> claims = new ArrayList<>();

        public boolean live() {
            return order == null || order.paid;
        }
    }

    public static class Claim {
        public User user;
        public long cents, time;
    }

    /** A WeChat payment: a recharge (post null) or a red packet's. */
    public static class Order {
        public String id;
        public User user;
        public long cents, time;
        public Post post;
        int billId;
        /** Set only by WeChat's side, which here is a test. */
        public boolean paid;
    }

    /** A money movement. type: 1 recharge, 2 red packet sent, 3 red packet claimed, 4 withdrawal; mode: 1 in, 2 out. */
    public static class Bill {
        public int id;
        public User user;
        public String type, mode, exp;
        public long cents, time;
    }

    /** A withdrawal; status "0" pending. */
    public static class Draw {
        public int id;
        public User user;
        public long cents, time;
        public String status = "0";
    }

    public static class Comment {
        public int id;
        public User seller, user;
        public String content;
        public long time;
    }

    public static class Follow {
        public int id;
        public User fan, star;
    }

    public static class Message {
        public int id;
        public User from, to;
        public String type, content;
        public long time;
        public boolean read;
    }

    /** Feedback (target "") or a report of a user (target = that user's id). */
    public static class Note {
        public User user;
        public String target, content;
        public long time;
    }

    public static class FileData {
        public String type;
        public byte[] bytes;
    }

    public final List<User> users = new ArrayList<>();
    public final List<Session> sessions = new ArrayList<>();
    /** Latest SMS code by mobile. */
    public final Map<String, String> smsCodes = new HashMap<>();
    public final List<Post> posts = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<Bill> bills = new ArrayList<>();
    public final List<Draw> draws = new ArrayList<>();
    public final List<Comment> comments = new ArrayList<>();
    public final List<Follow> follows = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    public final List<Note> feedback = new ArrayList<>();
    public final List<Note> reports = new ArrayList<>();
    /** Served at BASE + "/img/" + name. */
    public final Map<String, FileData> files = new HashMap<>();

    // Seed data: categories, tags (each category offers all), hot tags (ids), topic and withdrawal rules.
    public final List<String[]> categories = new ArrayList<>(Arrays.asList(
            new String[]{"1", "全国"}, new String[]{"2", "附近"}));
    public final List<String[]> tags = new ArrayList<>(Arrays.asList(
            new String[]{"1", "求租"}, new String[]{"2", "出租"}, new String[]{"3", "招聘"},
            new String[]{"4", "求职"}, new String[]{"5", "二手"}, new String[]{"6", "服务"}));
    public final List<String> hotTags = new ArrayList<>(Arrays.asList("1", "3", "5"));
    public String topic = "欢迎来到本地信息平台，发布信息请遵守平台规则，谨防诈骗。";
    public String clause = "1. 提现金额不少于1元；\n2. 提现申请将在1-3个工作日内审核到账；\n3. 提现将转入您绑定的微信账户。";

    private int nextId = 1;
    private final SecureRandom random = new SecureRandom();

    // The app's official account, user 2, whose page the follow tab's first row opens.
    {
        User official = new User();
        official.id = 2;
        official.nickname = "官方账号";
        official.profile = "发布平台公告与活动，欢迎关注";
        users.add(official);
        nextId = 3;
    }

    public synchronized int nextId() {
        return nextId++;
    }

    public String randomToken() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) sb.append("0123456789abcdef".charAt(random.nextInt(16)));
        return sb.toString();
    }

    public int random(int bound) {
        return random.nextInt(bound);
    }

    // ---- users and sessions

    public User newUser(String mobile, String password) {
        User u = new User();
        u.id = nextId();
        u.mobile = mobile;
        u.password = password;
        u.nickname = "用户" + (mobile.length() >= 4 ? mobile.substring(mobile.length() - 4) : mobile);
        users.add(u);
        return u;
    }

    public User user(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    public User user(String id) {
        try {
            return user(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public User byMobile(String mobile) {
        for (User u : users) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    public User byOpenid(String port, String openid) {
        if (openid.isEmpty()) return null;
        for (User u : users) if (openid.equals(u.openids.get(port))) return u;
        return null;
    }

    /** Signs a user in: a new API token and IM token. */
    public Session login(User u) {
        Session s = new Session();
        s.user = u;
        s.token = randomToken();
        s.imToken = randomToken();
        sessions.add(s);
        return s;
    }

    public Session session(String token) {
        if (token == null || token.isEmpty()) return null;
        for (Session s : sessions) if (s.token.equals(token)) return s;
        return null;
    }

    public Session imSession(String imToken) {
        if (imToken == null || imToken.isEmpty()) return null;
        for (Session s : sessions) if (s.imToken.equals(imToken)) return s;
        return null;
    }

    /** The IM user id of an app user: "im" + id. */
    public static String imId(User u) {
        return "im" + u.id;
    }

    public User byImId(String imId) {
        return imId != null && imId.startsWith("im") ? user(imId.substring(2)) : null;
    }

    public Follow follow(User fan, User star) {
        for (Follow f : follows) if (f.fan == fan && f.star == star) return f;
        return null;
    }

    // ---- posts, files, orders

    public Post post(String id) {
        for (Post p : posts) if (String.valueOf(p.id).equals(id.trim())) return p;
        return null;
    }

    /** Stores a file and gives its URL. */
    public String putFile(byte[] bytes, String name) {
        FileData f = new FileData();
        f.bytes = bytes;
        boolean png = bytes.length > 3 && bytes[0] == (byte) 0x89 && bytes[1] == 'P';
        f.type = png ? "image/png" : "image/jpeg";
        files.put(name, f);
        return StubServer.BASE + "/img/" + name;
    }

    public void deleteFile(String url) {
        String prefix = StubServer.BASE + "/img/";
        if (url != null && url.startsWith(prefix)) files.remove(url.substring(prefix.length()));
    }

    public Order newOrder(User u, long cents, Post post) {
        Order o = new Order();
        o.id = "" + nextId();
        o.user = u;
        o.cents = cents;
        o.post = post;
        o.time = StubServer.now();
        o.billId = nextId();
        orders.add(o);
        return o;
    }

    public Order order(String id) {
        for (Order o : orders) if (o.id.equals(id)) return o;
        return null;
    }

    // ---- money

    public Bill addBill(User u, String type, String mode, long cents, String exp) {
        Bill b = new Bill();
        b.id = nextId();
        b.user = u;
        b.type = type;
        b.mode = mode;
        b.cents = cents;
        b.exp = exp;
        b.time = StubServer.now();
        bills.add(b);
        return b;
    }

    /** The user's money movements, newest first: stored bills plus each paid recharge order. */
    public List<Bill> bills(User u) {
        List<Bill> out = new ArrayList<>();
        for (Bill b : bills) if (b.user == u) out.add(b);
        for (Order o : orders) {
            if (o.user == u && o.post == null && o.paid) {
                Bill b = new Bill();
                b.id = o.billId;
                b.user = u;
                b.type = "1";
                b.mode = "1";
                b.cents = o.cents;
                b.exp = "微信充值";
                b.time = o.time;
                out.add(b);
            }
        }
        out.sort((a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : Integer.compare(b.id, a.id));
        return out;
    }

    /** The balance in cents: the sum of the user's bills. */
    public long balance(User u) {
        long sum = 0;
        for (Bill b : bills(u)) sum += "1".equals(b.mode) ? b.cents : -b.cents;
        return sum;
    }

    public static String money(long cents) {
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }

    /** Cents of a money text such as "12.5"; -1 when it is not a positive amount of at most 2 decimals. */
    public static long cents(String text) {
        try {
            BigDecimal d = new BigDecimal(text.trim()).stripTrailingZeros();
            if (d.signum() <= 0 || d.scale() > 2) return -1;
            return d.movePointRight(2).longValueExact();
        } catch (ArithmeticException | NumberFormatException e) {
            return -1;
        }
    }
}

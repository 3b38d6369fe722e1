// Test/dev stand-in for the app's backend (not the real service): in-memory state and the logic behind each endpoint.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Not thread-safe: ApiServer calls everything while holding this object's lock. */
final class Backend {
    static final int OK = 1, FAIL = 0, NO_AUTH = 401, PAGE = 20;
    /** order_status values, as OrderStateActivity reads them. */
    static final int PENDING = 0, DONE = 3, CANCELLED = 10;
    private static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());
    private static final SecretKeySpec KEY =
            new SecretKeySpec("brilalio-aes-key".getBytes(StandardCharsets.UTF_8), "AES");

    record Reply(int code, String msg, Object data) {}

    record Req(Map<String, String> p, String token, User user) {
        String str(String k) { return p.getOrDefault(k, ""); }
        int num(String k, int def) {
            try { return Integer.parseInt(str(k).trim()); } catch (NumberFormatException e) { return def; }
        }
    }

    // Field names below are the JSON keys the app's beans read; transient fields stay server-side.
    static final class User {
        int id; String app_id = "", card_no = "", cell_phone = "", create_time = "", dhid = "", head_image = "";
        int is_delete, is_real, is_invite;
        String name = "", nick_name = "", invite_code = "", update_time = "", user_address = "", user_address_simple = "";
        transient String idcard = ""; transient int inviter; transient boolean allSub;
        transient Set<String> subs = new HashSet<>();
    }
    static final class Img { int width, height; String url; }
    static final class Good {
        long id, tag_id, total_stock, left_stock; String good_name, good_url; List<Img> good_urls;
        String sale_price, discount_price, good_tags; int good_sort, good_status, order_type;
        String good_code, good_author, good_publisher, good_author_avatar;
        transient int cate; transient long saleAt, endAt, createdAt;
    }
    static final class Order {
        int id, user_id, total_stock, order_status, pay_type, pay_status, countdown;
        String good_id = "", good_code = "", good_url = "", good_num = "1", good_price = "", total_price = "";
        List<String> good_urls;
        String party_order_id = "", good_author = "", good_name = "", create_time = "", order_desc = "", payinfo = "";
        String pay_price = "", order_no = "", paytime_expire = "", order_type = "", pay_time = "";
        String cancel_reason, cancel_time, token_id;
        Map<String, String> owner; List<Map<String, String>> transferinfo;
        String author_name = "", author_img = "", meta_txid = "", hash_code = "", collection_code = "";
        transient long expireAt;
    }
    static final class Collect {
        String author_name, collect_name, collect_url, collection_code; long collection_id;
        String collection_idx, create_time; long id; int meta_status; String meta_owner, token_id, tx_id, update_time;
        long user_id; String hash_code, collect_cert_url;
    }
    static final class Message {
        int app_id; String title, content, datetime; int id, msg_status; transient int userId;
    }
    static final class GiveAway {
        long id, gooid, fromid, toid; String address, fromtime, totime; int status; String qyaddress, token_id;
    }
    static final class Sms {
        final String code; final long at = System.currentTimeMillis(); boolean used;
        Sms(String code) { this.code = code; }
    }

    final Gson gson = new Gson();
    private final SecureRandom rnd = new SecureRandom();
    private final Map<Integer, User> users = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, Sms> sms = new HashMap<>();
    private final List<Good> goods = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Collect> collects = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<GiveAway> gifts = new ArrayList<>();
    private final List<String[]> feedback = new ArrayList<>();
    private final JsonArray banners, welcome;
    private final JsonObject config;
    private int userSeq = 10000, seq = 0;
    int payWindowSeconds = 900;

    Backend(JsonObject seed) {
        long now = System.currentTimeMillis() / 1000 * 1000;
        for (JsonElement e : seed.getAsJsonArray("goods")) {
            JsonObject o = e.getAsJsonObject();
            Good g = gson.fromJson(o, Good.class);
            g.cate = o.get("cate_id").getAsInt();
            g.saleAt = now + o.get("sale_offset").getAsLong() * 1000;
            g.endAt = now + o.get("endsale_offset").getAsLong() * 1000;
            g.createdAt = Math.min(g.saleAt, now) - 86_400_000L;
            goods.add(g);
        }
        banners = seed.getAsJsonArray("banners");
        config = seed.getAsJsonObject("config");
        welcome = seed.getAsJsonArray("messages");
    }

    // ---- helpers ----

    static String fmt(long millis) { return TIME.format(Instant.ofEpochMilli(millis)); }
    static String now() { return fmt(System.currentTimeMillis()); }
    static Reply ok(Object data, String msg) { return new Reply(OK, msg, data); }
    static Reply fail(String msg) { return new Reply(FAIL, msg, null); }

    static String encrypt(String s) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, KEY);
            return Base64.getUrlEncoder().encodeToString(c.doFinal(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** Null when s is not a value encrypted with the shared key. */
    static String decrypt(String s) {
        if (s == null || s.isBlank()) return null;
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, KEY);
            return new String(c.doFinal(Base64.getUrlDecoder().decode(s.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) { return null; }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String sha256(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    private static <T> List<T> page(List<T> list, int page, int size) {
        int from = (Math.max(page, 1) - 1) * size;
        return from >= list.size() ? List.of() : list.subList(from, Math.min(list.size(), from + size));
    }

    String envelope(Reply r) {
        JsonObject o = new JsonObject();
        o.addProperty("code", r.code);
        o.addProperty("msg", r.msg);
        o.add("data", r.data == null ? JsonNull.INSTANCE : gson.toJsonTree(r.data));
        return o.toString();
    }

    User userFor(String token) {
        Integer id = token == null ? null : tokens.get(token);
        User u = id == null ? null : users.get(id);
        return u == null || u.is_delete == 1 ? null : u;
    }

    private User activeUser(String mobile) {
        return users.values().stream().filter(u -> u.is_delete == 0 && u.cell_phone.equals(mobile)).findFirst().orElse(null);
    }

    private Good good(String code) {
        return goods.stream().filter(g -> g.good_code.equals(code)).findFirst().orElse(null);
    }

    /** isstart as the home list and detail screen read it: 1 on sale, 2 coming soon, 3 sold out / ended. */
    private static int isStart(Good g, long now) {
        return g.left_stock <= 0 || now >= g.endAt ? 3 : now < g.saleAt ? 2 : 1;
    }

    private static String payPrice(Good g) {
        return g.discount_price == null || g.discount_price.isBlank() ? g.sale_price : g.discount_price;
    }

    private boolean bought(User u, Good g) {
        return u != null && orders.stream().anyMatch(o -> o.user_id == u.id && o.good_code.equals(g.good_code) && o.pay_status == 1);
    }

    private JsonObject goodJson(Good g, User u) {
        long now = System.currentTimeMillis();
        JsonObject o = gson.toJsonTree(g).getAsJsonObject();
        o.addProperty("sale_time", fmt(g.saleAt));
        o.addProperty("endsale_time", fmt(g.endAt));
        o.addProperty("create_time", fmt(g.createdAt));
        o.addProperty("update_time", fmt(g.createdAt));
        o.addProperty("isstart", isStart(g, now));
        o.addProperty("countdown", Math.max(0, (g.saleAt - now + 999) / 1000));
        o.addProperty("isbuy", bought(u, g) ? 1 : 0);
        return o;
    }

    private Order orderJson(Order o) {
        o.countdown = o.order_status == PENDING ? (int) Math.max(1, (o.expireAt - System.currentTimeMillis() + 999) / 1000) : 0;
        return o;
    }

    /** Orders past their payment window are cancelled (and their stock released) whenever orders are read. */
    private void expireOrders() {
        long now = System.currentTimeMillis();
        for (Order o : orders) if (o.order_status == PENDING && now >= o.expireAt) cancel(o, "超时未支付", fmt(o.expireAt));
    }

    private void cancel(Order o, String reason, String time) {
        o.order_status = CANCELLED;
        o.cancel_reason = reason;
        o.cancel_time = time;
        Good g = good(o.good_code);
        if (g != null) g.left_stock++;
    }

    /** Accepts the order number plain or encrypted (the app sends it encrypted to paycheck/paycancel). */
    private Order findOrder(User u, String no) {
        String plain = decrypt(no);
        return orders.stream().filter(o -> (u == null || o.user_id == u.id)
                && (o.order_no.equals(no) || o.order_no.equals(plain))).findFirst().orElse(null);
    }

    private void ensureAddress(User u) {
        if (!u.user_address.isEmpty()) return;
        u.user_address = "0x" + sha256("addr-" + u.id + "-" + hex(8)).substring(0, 40);
        u.user_address_simple = u.user_address.substring(0, 6) + "..." + u.user_address.substring(38);
    }

    private void addMessage(User u, String title, String content) {
        Message m = new Message();
        m.id = ++seq;
        m.userId = u.id;
        m.app_id = u.app_id.matches("\\d{1,9}") ? Integer.parseInt(u.app_id) : 0;
        m.title = title;
        m.content = content;
        m.datetime = now();
        m.msg_status = 0; // 0 unread (MessageActivity only sends readmessage for 0), 1 read
        messages.add(m);
    }

    // ---- public config / content ----

    Reply config(Req r) { return ok(config, "success"); }

    void setUpdateVersionCode(int code) {
        config.getAsJsonObject("update").addProperty("new_version_code", String.valueOf(code));
    }

    Reply banners(Req r) {
        List<JsonElement> list = new ArrayList<>();
        banners.forEach(list::add);
        return ok(list.stream().filter(b -> b.getAsJsonObject().get("status").getAsInt() == 1)
                .sorted(Comparator.comparingLong(b -> b.getAsJsonObject().get("list_order").getAsLong()))
                .collect(Collectors.toList()), "success");
    }

    Reply goodsList(Req r) {
        int cate = r.num("cateId", 0), pageNo = r.num("page", 1), size = r.num("offset", PAGE);
        if (size < 1 || size > 100) size = PAGE;
        String kw = r.str("keywords").trim().toLowerCase();
        List<Good> list = goods.stream()
                .filter(g -> cate <= 0 || g.cate == cate)
                .filter(g -> kw.isEmpty() || g.good_name.toLowerCase().contains(kw))
                .sorted(Comparator.comparingInt((Good g) -> g.good_sort).thenComparingLong(g -> g.saleAt))
                .collect(Collectors.toList());
        return ok(page(list, pageNo, size).stream().map(g -> goodJson(g, r.user)).collect(Collectors.toList()), "success");
    }

    Reply goodDetail(Req r) {
        Good g = good(r.str("good_code"));
        return g == null ? fail("商品不存在") : ok(goodJson(g, r.user), "success");
    }

    /** Subscribe calls answer 0 for newly added and 1 for already added (HomeCollectionFragment, HomeSaleDateAdapter). */
    Reply subscribe(Req r) {
        if (good(r.str("good_code")) == null) return new Reply(2, "商品不存在", null);
        return r.user.subs.add(r.str("good_code")) ? new Reply(0, "已加入提醒列表", null) : new Reply(1, "您已加入提醒列表", null);
    }

    Reply subscribeAll(Req r) {
        if (r.user.allSub) return new Reply(1, "您已加入提醒列表", null);
        r.user.allSub = true;
        return new Reply(0, "已加入提醒列表", null);
    }

    // ---- login and account ----

    private static String mobile(String encrypted) {
        String m = decrypt(encrypted);
        return m != null && m.matches("1\\d{10}") ? m : null;
    }

    Reply smsSend(Req r) {
        String m = mobile(r.str("mobile"));
        if (m == null) return fail("手机号格式不正确");
        Sms s = new Sms(String.format("%06d", rnd.nextInt(1_000_000)));
        sms.put(m, s);
        // No text message goes out in this stub: the six-digit code is only printed to standard
        // output and kept in the sms map, where ApiServer.smsCode reads it back for tests, while a
        // real sms/send delivers it to the phone.
        System.out.println("[SMS] to " + m + ": verification code " + s.code);
        return ok(null, "验证码已发送");
    }

    String smsCode(String mobile) {
        Sms s = sms.get(mobile);
        return s == null ? null : s.code;
    }

    Reply login(Req r) {
        String m = mobile(r.str("mobile"));
        if (m == null) return fail("手机号格式不正确");
        Sms s = sms.get(m);
        if (s == null || s.used || !s.code.equals(r.str("code").trim())) return fail("验证码错误");
        if (System.currentTimeMillis() - s.at > 300_000) return fail("验证码已过期，请重新获取");
        s.used = true;
        User u = activeUser(m);
        if (u == null) u = newUser(m, r.str("appid"), r.str("dhid"));
        else if (!r.str("dhid").isEmpty()) u.dhid = r.str("dhid");
        String token = hex(16);
        tokens.put(token, u.id);
        JsonObject d = new JsonObject();
        d.addProperty("id", u.id);
        d.addProperty("token", token);
        d.addProperty("is_real", u.is_real);
        d.add("user", gson.toJsonTree(u));
        return ok(d, "登录成功");
    }

    private User newUser(String mobile, String appId, String dhid) {
        User u = new User();
        u.id = ++userSeq;
        u.app_id = appId.isEmpty() ? "1001" : appId;
        u.dhid = dhid;
        u.cell_phone = mobile;
        u.create_time = u.update_time = now();
        u.nick_name = "用户" + mobile.substring(7);
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) sb.append(alphabet.charAt(rnd.nextInt(alphabet.length())));
            u.invite_code = sb.toString();
        } while (users.values().stream().anyMatch(x -> x.invite_code.equals(u.invite_code)));
        users.put(u.id, u);
        for (JsonElement e : welcome) {
            JsonObject o = e.getAsJsonObject();
            addMessage(u, o.get("title").getAsString(), o.get("content").getAsString());
        }
        return u;
    }

    Reply getUser(Req r) { return ok(r.user, "success"); }

    Reply logout(Req r) {
        tokens.remove(r.token);
        return ok(null, "已退出登录");
    }

    Reply delUser(Req r) {
        r.user.is_delete = 1;
        r.user.update_time = now();
        tokens.values().removeIf(id -> id == r.user.id);
        return ok(null, "账号已注销");
    }

    Reply verify(Req r) {
        String card = r.str("idcard").trim().toUpperCase(), name = r.str("name").trim();
        if (r.user.is_real == 1) return fail("您已完成实名认证");
        if (!card.matches("\\d{17}[\\dX]") || name.isEmpty() || name.length() > 30) return fail("姓名或身份证号格式不正确");
        if (users.values().stream().anyMatch(u -> u.is_delete == 0 && u.idcard.equals(card))) return fail("该身份证号已被其他账号认证");
        User u = r.user;
        u.is_real = 1;
        u.name = name;
        u.idcard = card;
        u.card_no = card.substring(0, 4) + "**********" + card.substring(14);
        u.update_time = now();
        ensureAddress(u);
        return ok(null, "实名认证成功");
    }

    Reply modifyName(Req r) {
        String n = r.str("nickname").trim();
        if (n.isEmpty()) return fail("昵称不能为空");
        if (n.length() > 16) return fail("昵称不能超过16个字");
        r.user.nick_name = n;
        r.user.update_time = now();
        return ok(null, "修改成功");
    }

    Reply invite(Req r) {
        String code = r.str("invite_code").trim(), plain = decrypt(code);
        if (r.user.is_invite == 1) return fail("您已填写过邀请码");
        User from = users.values().stream().filter(u -> u.is_delete == 0
                && (u.invite_code.equalsIgnoreCase(code) || u.invite_code.equals(plain))).findFirst().orElse(null);
        if (from == null) return fail("邀请码不存在");
        if (from.id == r.user.id) return fail("不能填写自己的邀请码");
        r.user.is_invite = 1;
        r.user.inviter = from.id;
        r.user.update_time = now();
        return ok(null, "邀请码填写成功");
    }

    Reply feedback(Req r) {
        String c = r.str("content").trim();
        if (c.isEmpty()) return fail("请输入投诉或建议内容");
        if (c.length() > 500) return fail("内容不能超过500字");
        feedback.add(new String[] {String.valueOf(r.user.id), now(), c});
        return ok(null, "提交成功");
    }

    // ---- messages ----

    Reply unreadCount(Req r) {
        JsonObject d = new JsonObject();
        d.addProperty("count", messages.stream().filter(m -> m.userId == r.user.id && m.msg_status == 0).count());
        d.addProperty("collectcount", collects.stream().filter(c -> c.user_id == r.user.id).count());
        return ok(d, "success");
    }

    Reply myMessages(Req r) {
        List<Message> list = messages.stream().filter(m -> m.userId == r.user.id)
                .sorted(Comparator.comparingInt((Message m) -> m.id).reversed()).collect(Collectors.toList());
        return ok(page(list, r.num("page", 1), PAGE), "success");
    }

    Reply readMessage(Req r) {
        int id = r.num("msg_id", -1);
        Message m = messages.stream().filter(x -> x.id == id && x.userId == r.user.id).findFirst().orElse(null);
        if (m == null) return fail("消息不存在");
        m.msg_status = 1;
        return ok(null, "已读");
    }

    // ---- orders and payment ----

    Reply pay(Req r) {
        expireOrders();
        String sign = decrypt(r.str("sign"));
        int a = sign == null ? -1 : sign.lastIndexOf('-'), b = a > 0 ? sign.lastIndexOf('-', a - 1) : -1;
        if (b <= 0) return fail("订单签名无效");
        String code = sign.substring(0, b), num = sign.substring(b + 1, a), price = sign.substring(a + 1);
        int payType = r.num("pay_type", -1), orderType = r.num("order_type", 1);
        Good g = good(code);
        if (g == null) return fail("商品不存在");
        if (!"1".equals(num)) return fail("每单限购1份");
        if (payType != 1 && payType != 2) return fail("不支持的支付方式");
        try {
            if (new BigDecimal(price).compareTo(new BigDecimal(payPrice(g))) != 0) return fail("商品价格已变动，请刷新后重试");
        } catch (NumberFormatException e) { return fail("订单签名无效"); }
        User u = r.user;
        Order open = orders.stream().filter(o -> o.user_id == u.id && o.good_code.equals(code) && o.order_status == PENDING)
                .findFirst().orElse(null);
        if (open != null) {
            open.pay_type = payType;
            return ok(orderJson(open), "您有该藏品的待支付订单，请尽快完成支付");
        }
        if (bought(u, g)) return fail("您已购买过该藏品");
        if (g.good_status != 1) return fail("该藏品已下架");
        long now = System.currentTimeMillis();
        int st = isStart(g, now);
        if (st == 2) return fail("该藏品尚未开售");
        if (st == 3) return fail("该藏品已售罄");
        g.left_stock--;
        Order o = new Order();
        o.id = ++seq;
        o.order_no = "BR" + DateTimeFormatter.ofPattern("yyyyMMddHHmmss").withZone(ZoneId.systemDefault())
                .format(Instant.ofEpochMilli(now)) + String.format("%05d", o.id);
        o.user_id = u.id;
        o.good_id = String.valueOf(g.id);
        o.good_code = g.good_code;
        o.good_url = g.good_url;
        o.good_urls = g.good_urls == null ? List.of() : g.good_urls.stream().map(i -> i.url).collect(Collectors.toList());
        o.good_price = g.sale_price;
        o.total_price = o.pay_price = payPrice(g);
        o.total_stock = (int) g.total_stock;
        o.good_author = o.author_name = g.good_author;
        o.author_img = g.good_author_avatar == null ? "" : g.good_author_avatar;
        o.good_name = g.good_name;
        o.order_desc = g.good_name + " x1";
        o.order_type = String.valueOf(orderType);
        o.pay_type = payType;
        o.order_status = PENDING;
        o.pay_status = 0;
        o.create_time = fmt(now);
        o.expireAt = now + payWindowSeconds * 1000L;
        o.paytime_expire = fmt(o.expireAt);
        o.party_order_id = "STUBPAY" + o.order_no.substring(2);
        o.payinfo = "stub-pay-" + o.order_no;
        orders.add(o);
        return ok(orderJson(o), "下单成功，请在" + o.paytime_expire + "前完成支付");
    }

    Reply payCheck(Req r) {
        expireOrders();
        Order o = findOrder(r.user, r.str("orderno"));
        if (o == null) return fail("订单不存在");
        return ok(orderJson(o), o.pay_status == 1 ? "支付成功" : o.order_status == CANCELLED ? "订单已取消" : "订单未支付");
    }

    Reply payCancel(Req r) {
        expireOrders();
        Order o = findOrder(r.user, r.str("orderno"));
        if (o == null) return fail("订单不存在");
        if (o.order_status == CANCELLED) return fail("订单已取消");
        if (o.order_status != PENDING) return fail("订单已支付，无法取消");
        cancel(o, "用户取消", now());
        return ok(orderJson(o), "订单已取消");
    }

    /** The status parameter is the order's own order_status (OrderFragment passes it on); lookup is by number. */
    Reply orderDetail(Req r) {
        expireOrders();
        Order o = findOrder(r.user, r.str("orderno"));
        return o == null ? fail("订单不存在") : ok(orderJson(o), "success");
    }

    /** Tab numbers of OrderActivity/OrderFragment: 0 all, 1 awaiting payment, 2 paid, 3 cancelled. */
    Reply myOrders(Req r) {
        expireOrders();
        int tab = r.num("status", -1);
        Predicate<Order> f;
        switch (tab) {
            case 0: f = o -> true; break;
            case 1: f = o -> o.order_status == PENDING; break;
            case 2: f = o -> o.pay_status == 1; break;
            case 3: f = o -> o.order_status == CANCELLED; break;
            default: return fail("订单状态参数错误");
        }
        List<Order> list = orders.stream().filter(o -> o.user_id == r.user.id).filter(f)
                .sorted(Comparator.comparingInt((Order o) -> o.id).reversed()).collect(Collectors.toList());
        return ok(page(list, r.num("page", 1), PAGE).stream().map(this::orderJson).collect(Collectors.toList()), "success");
    }

    /** The billing stand-in: the only way an order becomes paid. */
    void markPaid(String orderNo) {
        expireOrders();
        Order o = findOrder(null, orderNo);
        if (o == null) throw new IllegalArgumentException("no order " + orderNo);
        if (o.order_status != PENDING) throw new IllegalStateException("order " + orderNo + " is not awaiting payment (order_status " + o.order_status + ")");
        User u = users.get(o.user_id);
        Good g = good(o.good_code);
        ensureAddress(u);
        String t = now();
        o.order_status = DONE;
        o.pay_status = 1;
        o.pay_time = t;
        Collect c = new Collect();
        c.id = ++seq;
        c.user_id = u.id;
        c.collection_id = g.id;
        long serial = collects.stream().filter(x -> x.collection_id == g.id).count() + 1;
        c.collection_idx = String.valueOf(serial);
        c.collection_code = String.format("%s#%04d/%d", g.good_code, serial, g.total_stock);
        c.collect_name = g.good_name;
        c.author_name = g.good_author;
        c.collect_url = g.good_url;
        c.collect_cert_url = "";
        c.token_id = String.valueOf(100000 + c.id);
        c.tx_id = "0x" + sha256("tx-" + o.order_no);
        c.hash_code = "0x" + sha256("hash-" + c.token_id + "-" + o.order_no);
        c.meta_status = 1; // 0 would show "issuing" in MyCollectionAdapter
        c.meta_owner = u.user_address;
        c.create_time = c.update_time = t;
        collects.add(c);
        o.token_id = c.token_id;
        o.meta_txid = c.tx_id;
        o.hash_code = c.hash_code;
        o.collection_code = c.collection_code;
        o.owner = Map.of("nick_name", u.nick_name, "create_time", t);
        o.transferinfo = List.of(Map.of("trans_status", "1", "token_id", c.token_id, "nick_name", u.nick_name,
                "head_image", u.head_image, "user_address", u.user_address));
        addMessage(u, "购买成功", "您已成功购买「" + g.good_name + "」，藏品编号 " + c.collection_code + "。");
    }

    // ---- collections and give-aways ----

    Reply myCollects(Req r) {
        List<Collect> list = collects.stream().filter(c -> c.user_id == r.user.id)
                .sorted(Comparator.comparingLong((Collect c) -> c.id).reversed()).collect(Collectors.toList());
        return ok(page(list, r.num("page", 1), PAGE), "success");
    }

    Reply collectDetail(Req r) {
        Collect c = collects.stream().filter(x -> x.token_id.equals(r.str("tid"))).findFirst().orElse(null);
        return c == null ? fail("藏品不存在") : ok(c, "success");
    }

    /** 1 = given away by me (MyDonatedViewModel), 2 = received by me (MyOwnedViewModel). */
    Reply giveAways(Req r) {
        int st = r.num("status", -1);
        if (st != 1 && st != 2) return fail("参数错误");
        return ok(gifts.stream().filter(x -> (st == 1 ? x.fromid : x.toid) == r.user.id)
                .sorted(Comparator.comparingLong((GiveAway x) -> x.id).reversed())
                .map(x -> {
                    JsonObject o = gson.toJsonTree(x).getAsJsonObject();
                    o.addProperty("status", st);
                    return o;
                }).collect(Collectors.toList()), "success");
    }

    /** Test hook (the app has no give-away call): moves an owned collection to another user and records it. */
    void transfer(String fromMobile, String toMobile, String tokenId) {
        User from = activeUser(fromMobile), to = activeUser(toMobile);
        if (from == null || to == null) throw new IllegalArgumentException("both users must exist");
        Collect c = collects.stream().filter(x -> x.token_id.equals(tokenId) && x.user_id == from.id).findFirst()
                .orElseThrow(() -> new IllegalArgumentException(fromMobile + " does not own " + tokenId));
        ensureAddress(to);
        String t = now();
        c.user_id = to.id;
        c.meta_owner = to.user_address;
        c.update_time = t;
        GiveAway x = new GiveAway();
        x.id = ++seq;
        x.gooid = c.collection_id;
        x.fromid = from.id;
        x.toid = to.id;
        x.address = c.collection_code;
        x.qyaddress = c.hash_code;
        x.token_id = c.token_id;
        x.fromtime = x.totime = t;
        gifts.add(x);
        addMessage(to, "收到转赠", "您收到了一份转赠藏品，编号 " + c.collection_code + "。");
    }
}

// Test/dev stand-in for the app's backend (not the real service): HTTP front end on 127.0.0.1 for ApiService's paths.
package apiserver;

import apiserver.Backend.Reply;
import apiserver.Backend.Req;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public final class ApiServer {
    private record Route(String method, boolean needsUser, Function<Req, Reply> fn) {}

    private final Backend backend;
    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool;

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(server.baseUrl());
    }

    private ApiServer(int port) throws IOException {
        backend = new Backend(loadSeed());
        Backend b = backend;
        route("GET", "collect/public/getsysconfig", false, b::config);
        route("GET", "banner/list", false, b::banners);
        route("GET", "collect/user/formto", true, b::giveAways);
        route("POST", "collect/sms/send", false, b::smsSend);
        route("POST", "collect/user/getuser", true, b::getUser);
        route("POST", "collect/public/login", false, b::login);
        route("POST", "collect/user/deluser", true, b::delUser);
        route("POST", "collect/user/logout", true, b::logout);
        route("POST", "collect/user/feedback", true, b::feedback);
        route("POST", "collect/user/unMessageCount", true, b::unreadCount);
        route("POST", "collect/user/mymessage", true, b::myMessages);
        route("POST", "collect/user/readmessage", true, b::readMessage);
        route("POST", "collect/user/myorders", true, b::myOrders);
        route("POST", "collect/user/mycollect", true, b::myCollects);
        route("POST", "sale/index/invite", true, b::invite);
        route("POST", "pay/index/index", true, b::pay);
        route("POST", "pay/index/paycheck", true, b::payCheck);
        route("POST", "pay/index/paycancel", true, b::payCancel);
        route("POST", "collect/user/orderdetail", true, b::orderDetail);
        route("GET", "good/goods/list", false, b::goodsList);
        route("POST", "good/goods/allsubscribe", true, b::subscribeAll);
        route("GET", "collect/user/collectdetail", false, b::collectDetail);
        route("GET", "good/goods/detail", false, b::goodDetail);
        route("POST", "good/goods/subscribe", true, b::subscribe);
        route("POST", "collect/user/verify", true, b::verify);
        route("POST", "collect/user/modifyname", true, b::modifyName);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/api/", this::handle);
        http.start();
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last code sent to this plain mobile number (what the user reads in the SMS), or null. */
    public String smsCode(String mobile) {
        synchronized (backend) { return backend.smsCode(mobile); }
    }

    /** Billing stand-in: marks an order awaiting payment as paid and gives its user the collection. */
    public void markPaid(String orderNo) {
        synchronized (backend) { backend.markPaid(orderNo); }
    }

    /** Sets the update info's new_version_code (seed: 1). */
    public void setUpdateVersionCode(int code) {
        synchronized (backend) { backend.setUpdateVersionCode(code); }
    }

    /** Payment window of orders created from now on (seed default 900 s). */
    public void setPayWindowSeconds(int seconds) {
        synchronized (backend) { backend.payWindowSeconds = seconds; }
    }

    /** Gives an owned collection (by token_id) from one user to another, recording a give-away for both. */
    public void transfer(String fromMobile, String toMobile, String tokenId) {
        synchronized (backend) { backend.transfer(fromMobile, toMobile, tokenId); }
    }

    /** Encrypts like the app's AesUtils (for tests building mobile and sign values). */
    public static String encrypt(String plain) { return Backend.encrypt(plain); }

    private void route(String method, String path, boolean needsUser, Function<Req, Reply> fn) {
        routes.put(path, new Route(method, needsUser, fn));
    }

    private static JsonObject loadSeed() throws IOException {
        try (InputStream in = ApiServer.class.getClassLoader().getResourceAsStream("apiserver/seed.json")) {
            if (in == null) throw new IOException("apiserver/seed.json is not on the class path");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            into.putIfAbsent(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath().substring("/api/".length()).replaceAll("/+$", "");
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) parseForm(body, p);
            Route rt = routes.get(path);
            if (rt == null) {
                status = 404;
                reply = new Reply(Backend.FAIL, "接口不存在: " + path, null);
            } else if (!rt.method.equals(ex.getRequestMethod())) {
                status = 405;
                reply = new Reply(Backend.FAIL, path + " 只支持 " + rt.method, null);
            } else {
                String token = p.getOrDefault("token", "").trim();
                String header = ex.getRequestHeaders().getFirst("Tll-Token");
                if ((token.isEmpty() || token.equals("null")) && header != null) token = header.trim();
                synchronized (backend) {
                    Req req = new Req(p, token, backend.userFor(token));
                    if (rt.needsUser && req.user() == null) {
                        reply = new Reply(Backend.NO_AUTH, token.isEmpty() || token.equals("null") ? "请先登录" : "登录已失效，请重新登录", null);
                    } else {
                        reply = rt.fn.apply(req);
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            reply = new Reply(Backend.FAIL, "服务器内部错误", null);
        }
        byte[] out;
        synchronized (backend) { out = backend.envelope(reply).getBytes(StandardCharsets.UTF_8); }
        try {
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
        } finally {
            ex.close();
        }
    }
}

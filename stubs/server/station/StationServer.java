// Stand-in for the app's server, which cannot be had: a small HTTP server on 127.0.0.1 that keeps
// the users, their tokens, work and run state, warnings, devices, the news and the banners, and
// computes every answer from that state. Replies are {"code":int,"message":string,"data":...}.
// Run it alone with: java stubs/server/station/StationServer.java
package station;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class StationServer {

    /** The port of the address that the app's Param.SERVER names. */
    public static final int PORT = 8686;
    static final String TOKEN_INVALID = "hosh://com.fenvelia.tokenInvalid";
    static final Color[] BANNER_COLORS = {new Color(0x2773FF), new Color(0x2DBE60), new Color(0xFF9F1A)};

    private static StationServer running;

    public static class Run {
        public final List<double[]> fixes = new ArrayList<>();
        public String endReason;
    }

    public static class User {
        final Map<String, Object> info = new LinkedHashMap<>();
        final String passwordMd5;
        final List<Map<String, Object>> warnings = new ArrayList<>();
        final Map<String, Boolean> devices = new LinkedHashMap<>();
        public boolean working;
        public Run run;
        public String logoutReason;

        User(String id, String account, String password, String name, String tel) {
            info.put("id", id);
            info.put("account", account);
            info.put("name", name);
            info.put("roleCode", "patrol");
            info.put("roleName", "巡检员");
            info.put("tel", tel);
            passwordMd5 = md5(password);
            devices.put("1号水泵", false);
            devices.put("2号闸门", true);
        }
    }

    private final HttpServer http;
    private final String base;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final List<Map<String, Object>> news = new ArrayList<>();

    private StationServer(int port) throws IOException {
        base = "http://127.0.0.1:" + port;
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        http.start();
    }

    /**
     * Starts the server on PORT in this process, or returns the one already started here; null
     * when another process already listens there.
     */
    public static synchronized StationServer ensureRunning() throws IOException {
        if (running == null) {
            try {
                running = new StationServer(PORT);
            } catch (BindException e) {
                return null;
            }
        }
        return running;
    }

    /** Stops the server started here, as when it cannot be reached; ensureRunning starts it again. */
    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    public static void main(String[] args) throws IOException {
        StationServer server = new StationServer(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("station server on " + server.base + " (accounts zhangsan and lisi, password 123456)");
    }

    /** Puts back the first data: two users, no tokens, nobody at work. */
    public synchronized void reset() {
        users.clear();
        tokens.clear();
        news.clear();
        User zhang = new User("1", "zhangsan", "123456", "张三", "13800000001");
        zhang.warnings.add(warning("101", 0, "1号水泵", "水位", "水位超过上限", "2026-12-01 08:30:00"));
        zhang.warnings.add(warning("102", 1, "2号闸门", "流量", "流量传感器离线", "2026-12-02 14:05:00"));
        users.put("zhangsan", zhang);
        users.put("lisi", new User("2", "lisi", "123456", "李四", "13800000002"));
        String[] titles = {"监测站开展冬季安全巡检", "关于加强汛期值守的通知", "水质自动监测技术新进展"};
        for (int i = 0; i < titles.length; i++) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", i + 1);
            item.put("title", titles[i]);
            item.put("releaseTime", "2026-12-0" + (i + 1));
            item.put("source", i);
            item.put("content", titles[i] + "。详情请见正文。");
            news.add(item);
        }
    }

    public synchronized User user(String account) {
        return users.get(account);
    }

    private static Map<String, Object> warning(String id, int type, String device, String sensorType,
                                               String reason, String time) {
        Map<String, Object> w = new LinkedHashMap<>();
        w.put("id", id);
        w.put("type", type);
        w.put("deviceName", device);
        w.put("sensorType", sensorType);
        w.put("alarmReason", reason);
        w.put("triggerTime", time);
        return w;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        if (path.startsWith("/api/")) {
            sendJson(exchange, api(path.substring(5), params));
        } else if (path.startsWith("/img/banner/")) {
            sendBanner(exchange, path.substring(12).replace(".png", ""));
        } else {
            String html = page(path, params);
            if (html == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"></head><body>"
                        + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private Map<String, Object> api(String name, Map<String, String> params) {
        switch (name) {
            case "login":
                return login(params.get("account"), params.get("password"));
            case "banners": {
                List<Object> urls = new ArrayList<>();
                for (int i = 0; i < BANNER_COLORS.length; i++) {
                    urls.add(base + "/img/banner/" + i + ".png");
                }
                return reply(0, "成功", urls);
            }
            case "news": {
                Map<String, Object> page = new LinkedHashMap<>();
                page.put("records", news);
                page.put("current", 1);
                page.put("size", 10);
                page.put("total", news.size());
                page.put("pages", 1);
                return reply(0, "成功", page);
            }
            default:
                break;
        }
        User user = tokens.get(params.get("token"));
        if (user == null) {
            return reply(10401, "登录已失效，请重新登录", null);
        }
        switch (name) {
            case "refreshToken":
                return reply(0, "成功", userData(user, params.get("token")));
            case "logout":
                tokens.remove(params.get("token"));
                user.logoutReason = params.get("reason");
                return reply(0, "已退出登录", null);
            case "warnings": {
                Map<String, Object> page = new LinkedHashMap<>();
                page.put("records", user.warnings);
                return reply(0, "成功", page);
            }
            case "status": {
                Map<String, Object> status = new LinkedHashMap<>();
                status.put("checkinStatus", user.working ? 0 : 1);
                status.put("patrolStatus", user.run != null ? 0 : 1);
                return reply(0, "成功", status);
            }
            case "checkIn":
                if (user.working) {
                    return reply(10903, "您今天已经上班打卡", null);
                }
                user.working = true;
                return reply(0, "上班打卡成功", null);
            case "checkOut":
                if (!user.working) {
                    return reply(10901, "您还没有上班打卡", null);
                }
                if (user.run != null) {
                    return reply(10906, "请先结束巡检再下班", null);
                }
                user.working = false;
                return reply(0, "下班打卡成功", null);
            case "startLocation":
                if (!user.working) {
                    return reply(10905, "请先上班打卡", null);
                }
                if (user.run != null) {
                    return reply(10904, "巡检已在进行中", null);
                }
                user.run = new Run();
                return reply(0, "巡检开始", null);
            case "endLocation":
                if (user.run == null) {
                    return reply(10902, "当前没有进行中的巡检", null);
                }
                endRun(user, params.get("reason"));
                return reply(0, "巡检结束", null);
            case "startWorkAndLocation":
                user.working = true;
                if (user.run == null) {
                    user.run = new Run();
                }
                return reply(0, "上班并开始巡检", null);
            case "stopWorkAndLocation":
                if (user.run != null) {
                    endRun(user, "下班");
                }
                user.working = false;
                return reply(0, "下班并结束巡检", null);
            case "location":
                if (user.run == null) {
                    return reply(10902, "当前没有进行中的巡检", null);
                }
                user.run.fixes.add(new double[]{Double.parseDouble(params.get("lat")), Double.parseDouble(params.get("lng"))});
                return reply(0, "成功", null);
            default:
                return reply(404, "没有这个接口", null);
        }
    }

    private Map<String, Object> login(String account, String passwordMd5) {
        if (account == null || account.isEmpty() || passwordMd5 == null || passwordMd5.equals(md5(""))) {
            return reply(10001, "请输入账号和密码", null);
        }
        User user = users.get(account);
        if (user == null || !user.passwordMd5.equals(passwordMd5)) {
            return reply(10001, "账号或密码错误", null);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return reply(0, "登录成功", userData(user, token));
    }

    private static Map<String, Object> userData(User user, String token) {
        Map<String, Object> data = new LinkedHashMap<>(user.info);
        data.put("token", token);
        return data;
    }

    private static void endRun(User user, String reason) {
        user.run.endReason = reason;
        user.run = null;
    }

    private String page(String path, Map<String, String> params) {
        switch (path) {
            case "/control": {
                User user = tokens.get(params.get("token"));
                if (user == null) {
                    return "<script>location.href='" + TOKEN_INVALID + "';</script>";
                }
                String device = params.get("device");
                if (device != null && user.devices.containsKey(device)) {
                    user.devices.put(device, "1".equals(params.get("on")));
                }
                StringBuilder html = new StringBuilder("<h3>设备控制</h3>");
                for (Map.Entry<String, Boolean> d : user.devices.entrySet()) {
                    html.append("<p>").append(d.getKey()).append(d.getValue() ? "：运行中 " : "：已停止 ")
                            .append("<a href=\"/control?token=").append(params.get("token"))
                            .append("&device=").append(d.getKey()).append("&on=").append(d.getValue() ? "0" : "1")
                            .append("\">").append(d.getValue() ? "停止" : "启动").append("</a></p>");
                }
                return html.toString();
            }
            case "/news": {
                StringBuilder html = new StringBuilder("<h3>新闻动态</h3>");
                for (Map<String, Object> item : news) {
                    html.append("<p><a href=\"/news/").append(item.get("id")).append("\">")
                            .append(item.get("title")).append("</a></p>");
                }
                return html.toString();
            }
            case "/about":
                return "<h3>关于系统</h3><p>监测站巡检系统，供巡检人员上下班打卡、巡检和查看预警。</p>";
            case "/agreement":
                return "<h3>用户协议</h3><p>使用本系统即表示您同意按站内规定使用账号和数据。</p>";
            case "/privacy":
                return "<h3>隐私政策</h3><p>巡检期间的位置只用于记录巡检轨迹。</p>";
            default:
                break;
        }
        if (path.startsWith("/news/")) {
            for (Map<String, Object> item : news) {
                if (path.equals("/news/" + item.get("id"))) {
                    return "<h3>" + item.get("title") + "</h3><p>" + item.get("releaseTime") + "</p><p>"
                            + item.get("content") + "</p>";
                }
            }
        }
        return null;
    }

    /** Each banner is a plain image in its own colour. */
    private void sendBanner(HttpExchange exchange, String index) throws IOException {
        int i;
        try {
            i = Integer.parseInt(index);
        } catch (NumberFormatException e) {
            i = -1;
        }
        if (i < 0 || i >= BANNER_COLORS.length) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage image = new BufferedImage(64, 24, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[64 * 24];
        Arrays.fill(pixels, BANNER_COLORS[i].getRGB());
        image.setRGB(0, 0, 64, 24, pixels, 0, 64);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static Map<String, Object> reply(int code, String message, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("message", message);
        if (data != null) {
            reply.put("data", data);
        }
        return reply;
    }

    private static void sendJson(HttpExchange exchange, Object value) throws IOException {
        StringBuilder out = new StringBuilder();
        writeJson(out, value);
        send(exchange, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void writeJson(StringBuilder out, Object value) {
        if (value instanceof Map) {
            out.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.append(sep);
                writeJson(out, String.valueOf(e.getKey()));
                out.append(':');
                writeJson(out, e.getValue());
                sep = ",";
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            String sep = "";
            for (Object item : (List<?>) value) {
                out.append(sep);
                writeJson(out, item);
                sep = ",";
            }
            out.append(']');
        } else if (value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else {
            out.append('"');
            for (char c : String.valueOf(value).toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < 0x20) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            out.append('"');
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

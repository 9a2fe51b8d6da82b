/*
 * Stand-in for the app's backend server, which can't be had. A small working HTTP server (the JDK's
 * com.sun.net.httpserver and fastjson) that keeps its state in memory, seeded from one data file.
 *
 * Run (from the project root):  java -cp <classes>:<fastjson.jar> stubserver.StubServer [PORT]
 *       (port from args[0], else 8080; 0 picks a free port).
 * Seed: stubs/server/seed.json relative to the working directory. "{HOST}" in it becomes
 *       http://127.0.0.1:PORT/ (the server's own address) when it is read.
 *
 * What it answers:
 *  - POST / (Config.HOST_URL), form-urlencoded, fields r=api, service=NAME, sign and the service's
 *    own fields: JSON {"ret":200,"data":...,"msg":""}; a refusal is another ret with a msg.
 *    The services are in UserApi, CommunityApi and ShopApi.
 *  - GET /index.php?r=post/NAME&id=..: plain HTML pages built from the data (about, greement, flow,
 *    topic, platform, userAssess, goods, message).
 *  - PUT /BUCKET/OBJECT, as the OSS SDK sends an upload to Config.OSS_NEI_URL: the bytes are kept and
 *    served back by GET at the same path, so Config.OSS_SHOW_URL is http://HOST:PORT/BUCKET/.
 *  - GET /static/NAME.png: a generated placeholder picture (NAME may end in _WxH) for the seed.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    /** A refusal: the answer's ret and msg. */
    public static class Refusal extends RuntimeException {
        final int ret;

        public Refusal(int ret, String msg) {
            super(msg);
            this.ret = ret;
        }
    }

    private final HttpServer http;
    private final Db db;
    private final Map<String, Function<Map<String, String>, Object>> services = new HashMap<>();
    /** Requests taken and answered so far: a test waits until the app's requests are all answered. */
    private final AtomicInteger taken = new AtomicInteger(), answered = new AtomicInteger();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String seed = Files.readString(Path.of("stubs/server/seed.json"), StandardCharsets.UTF_8);
        db = new Db(seed, "http://127.0.0.1:" + http.getAddress().getPort() + "/");
        new UserApi(db).register(services);
        new CommunityApi(db).register(services);
        new ShopApi(db).register(services);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on the port (0: a free one); stop it with stop(). */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The state the answers are computed from (tests read it). */
    public Db getDb() {
        return db;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer s = start(port);
        System.out.println("stand-in server on http://127.0.0.1:" + s.getPort() + "/");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        taken.incrementAndGet();
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = parseForm(ex.getRequestURI().getRawQuery());
            if (method.equals("PUT")) {
                putObject(ex, path, body);
            } else if (p.getOrDefault("r", "").startsWith("post/")) {
                send(ex, 200, "text/html; charset=utf-8", Pages.page(db, p).getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("POST")) {
                p.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
                api(ex, p);
            } else if (db.objects.containsKey(path)) {
                send(ex, 200, db.objectTypes.get(path), db.objects.get(path));
            } else if (path.startsWith("/static/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", placeholder(path.substring(8, path.length() - 4)));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            answered.incrementAndGet();
        }
    }

    /** How many requests were taken so far, or -1 while one is still being answered. */
    public int requestsAnswered() {
        int n = taken.get();
        return n == answered.get() ? n : -1;
    }

    private void api(HttpExchange ex, Map<String, String> p) throws IOException {
        JSONObject out = new JSONObject(true);
        String name = p.getOrDefault("service", "");
        Function<Map<String, String>, Object> f = services.get(name);
        try {
            if (f == null) throw new Refusal(404, "未知的接口：" + name);
            Object data = f.apply(p);
            out.put("ret", 200);
            out.put("data", data == null ? new JSONObject() : data);
            out.put("msg", db.takeMsg());
        } catch (Refusal r) {
            db.takeMsg();
            out.put("ret", r.ret);
            out.put("data", new JSONObject());
            out.put("msg", r.getMessage());
        }
        System.out.println(name + " " + out.get("ret") + (out.getIntValue("ret") == 200 ? "" : " " + out.get("msg")));
        byte[] b = JSON.toJSONString(out, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
        send(ex, 200, "application/json; charset=utf-8", b);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
        ex.close();
    }

    // ---------------------------------------------------------------- OSS objects

    private void putObject(HttpExchange ex, String path, byte[] body) throws Exception {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "application/octet-stream" : type;
        db.objects.put(path, body);
        db.objectTypes.put(path, type);
        StringBuilder md5 = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(body)) md5.append(String.format("%02X", x));
        ex.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
        System.out.println("PUT " + path + " (" + body.length + " bytes)");
        send(ex, 200, "text/plain", new byte[0]);
    }

    /** A plain picture for seed URLs: /static/NAME.png, NAME may end in _WxH (default 300x300). */
    static byte[] placeholder(String name) throws IOException {
        Matcher m = Pattern.compile("_(\\d{1,4})x(\\d{1,4})$").matcher(name);
        boolean sized = m.find();
        int w = sized ? Integer.parseInt(m.group(1)) : 300, h = sized ? Integer.parseInt(m.group(2)) : 300;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color c = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.35f, 0.95f);
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        g.setColor(c.darker());
        g.fillOval(w / 4, h / 4, w / 2, h / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- forms

    static Map<String, String> parseForm(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            m.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }
}

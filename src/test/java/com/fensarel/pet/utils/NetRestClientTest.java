/*
 * Tests NetRestClient.post2Json against a local com.sun HttpServer on a free port, with
 * Config.HOST_URL pointed at it before each test. The handler decodes the posted form into posted.
 * It answers the same JSON body each time, with the HTTP status the test sets in status. post()
 * starts the call and then pumps the main looper until onFinished is recorded or 15 s pass. The
 * callbacks' names collect in calls in the order they came, so each test asserts on the form
 * fields, the sign and the exact callback sequence.
 */
package com.fensarel.pet.utils;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xutils.common.Callback;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** NetRestClient.post2Json against a local HTTP answer: the form it posts, the JSON it hands back, its error path. */
@RunWith(RobolectricTestRunner.class)
public class NetRestClientTest {
    /**
     * JUnit makes a new instance for each test, so these fields start empty, with status 200,
     * every time.
     */
    private HttpServer http;
    private final Map<String, String> posted = new HashMap<>();
    private int status = 200;
    private final List<String> calls = new ArrayList<>();
    private JSONObject answer;

    @Before
    public void startHttp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for HOST_URL below.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            // The "\\A" delimiter makes the whole body one token. Scanner.next() throws if the
            // body is empty.
            String body = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            for (String pair : body.split("&")) {
                // The limit of 2 keeps any '=' inside a value. A pair with no '=' leaves kv with
                // one entry, and kv[1] then throws.
                String[] kv = pair.split("=", 2);
                posted.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
            byte[] out = "{\"ret\":200,\"data\":{\"assess\":[{\"assess_id\":\"7\"}]},\"msg\":\"成功\"}"
                    .getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // The body is written whatever the status. With 500 the client is expected to take the
            // error path anyway.
            ex.sendResponseHeaders(status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        http.start();
        // HOST_URL is a static field, so every request after this goes to this server until
        // another test changes it.
        Config.HOST_URL = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    @After
    public void stopHttp() {
        // The error test stops the server and nulls it itself, so it may already be gone here.
        if (http != null) {
            http.stop(0);
        }
    }

    private void post(Map<String, String> map) {
        // The loop below idles the main looper in 50 ms steps, so callbacks delivered on the main
        // thread get to run before post returns.
        NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                answer = result;
                calls.add("success");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                calls.add("error");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                calls.add("cancelled");
            }

            @Override
            public void onFinished() {
                calls.add("finished");
            }
        });
        // The 15 s cap ends the wait even if onFinished never comes. The asserts on calls then
        // fail instead of the test hanging.
        long end = System.currentTimeMillis() + 15000;
        while (!calls.contains("finished") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void postsSignedFormAndHandsBackJson() {
        Map<String, String> map = new HashMap<>();
        map.put("service", "home.assess");
        map.put("page", "2");
        post(map);

        assertEquals("[success, finished]", calls.toString());
        assertEquals(200, answer.optInt("ret"));
        assertEquals("7", answer.optJSONObject("data").optJSONArray("assess").optJSONObject(0).optString("assess_id"));
        // r is not in the map passed in, so the client adds it to every post.
        assertEquals("api", posted.get("r"));
        assertEquals("home.assess", posted.get("service"));
        assertEquals("2", posted.get("page"));
        // The sign is taken out and recomputed from the remaining fields r, service and page. A
        // match shows it covers everything posted except itself, and size 3 shows nothing else was
        // sent.
        String sign = posted.remove("sign");
        assertEquals(RsaUtils.getSign(posted), sign);
        assertEquals(3, posted.size());
    }

    @Test
    public void serverErrorGoesToOnError() {
        // A 500 status must give onError then onFinished, and answer stays null because onSuccess
        // never ran.
        status = 500;
        post(new HashMap<>());
        assertEquals("[error, finished]", calls.toString());
        assertNull(answer);

        calls.clear();
        // With the server stopped, the connection itself fails. Only the presence of error and the
        // absence of success are checked, not the full sequence.
        http.stop(0);
        http = null;
        post(new HashMap<>());
        assertTrue(calls.toString(), calls.contains("error") && !calls.contains("success"));
    }
}

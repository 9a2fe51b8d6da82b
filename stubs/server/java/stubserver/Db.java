/*
 * Stand-in for the app's backend server, which can't be had: its state. Every table of seed.json
 * (an array of rows) is held in memory as a list of JSON objects and changed by the services; the
 * seed's "texts" object holds the words of the fixed web pages. Also the SMS codes made by
 * user.sendCode and the objects put through OSS.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class Db {
    /** The server's own address, "http://127.0.0.1:PORT/". */
    public final String host;
    public final JSONObject texts;
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    /** SMS codes by phone. */
    public final Map<String, String> codes = new HashMap<>();
    /** OSS objects by path, and their content types. */
    final Map<String, byte[]> objects = new HashMap<>();
    final Map<String, String> objectTypes = new HashMap<>();
    private String msg = "";

    Db(String seed, String host) {
        this.host = host;
        JSONObject s = JSON.parseObject(seed.replace("{HOST}", host));
        texts = s.containsKey("texts") ? s.getJSONObject("texts") : new JSONObject();
        for (String k : s.keySet()) {
            if (!(s.get(k) instanceof List)) continue;
            List<JSONObject> rows = new ArrayList<>();
            for (int i = 0; i < s.getJSONArray(k).size(); i++) rows.add(s.getJSONArray(k).getJSONObject(i));
            tables.put(k, rows);
        }
    }

    /** The rows of a table (made empty when the seed has none). */
    public List<JSONObject> t(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    /** The first row whose key equals the value (compared as text), or null. */
    public JSONObject get(String table, String key, Object value) {
        for (JSONObject r : t(table)) if (String.valueOf(value).equals(r.getString(key))) return r;
        return null;
    }

    public List<JSONObject> where(String table, Predicate<JSONObject> f) {
        return t(table).stream().filter(f).collect(Collectors.toList());
    }

    public List<JSONObject> where(String table, String key, Object value) {
        return where(table, r -> String.valueOf(value).equals(r.getString(key)));
    }

    public int count(String table, Predicate<JSONObject> f) {
        return (int) t(table).stream().filter(f).count();
    }

    /** Adds a row with the next free number as its id key; returns the row. */
    public JSONObject add(String table, String idKey, JSONObject row) {
        long max = 0;
        for (JSONObject r : t(table)) max = Math.max(max, r.getLongValue(idKey));
        row.put(idKey, String.valueOf(max + 1));
        t(table).add(row);
        return row;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /** A msg for the current answer. */
    void say(String m) {
        msg = m;
    }

    String takeMsg() {
        String m = msg;
        msg = "";
        return m;
    }

    /** Width and height of a picture the server holds (an OSS object or a placeholder, whose name tells), else 300x300. */
    int[] size(String url) {
        String path = String.valueOf(url).replaceFirst("^https?://[^/]+", "");
        Matcher m = Pattern.compile("^/static/.*_(\\d+)x(\\d+)\\.png$").matcher(path);
        if (m.find()) return new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
        if (!sizes.containsKey(path) && objects.containsKey(path)) {
            try {
                BufferedImage img = ImageIO.read(new ByteArrayInputStream(objects.get(path)));
                if (img != null) sizes.put(path, new int[]{img.getWidth(), img.getHeight()});
            } catch (Exception ignored) {
            }
        }
        return sizes.getOrDefault(path, new int[]{300, 300});
    }

    private final Map<String, int[]> sizes = new HashMap<>();
}

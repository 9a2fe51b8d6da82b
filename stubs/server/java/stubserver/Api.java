/*
 * Stand-in for the app's backend server, which can't be had: what the service classes share. Reading
 * the request's fields, refusals, paging (the screens send page, counted from 1, and take 10 rows a
 * page), points, and the views of members, reports and posts that several services answer with.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

abstract class Api {
    final Db db;

    Api(Db db) {
        this.db = db;
    }

    /** Puts this class's services, by name, into the dispatcher's map. */
    abstract void register(Map<String, Function<Map<String, String>, Object>> m);

    // ---------------------------------------------------------------- fields

    static String s(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v.trim();
    }

    /** The field, or a refusal with msg when it is empty. */
    static String need(Map<String, String> p, String k, String msg) {
        String v = s(p, k);
        if (v.isEmpty()) throw no(msg);
        return v;
    }

    static int n(Map<String, String> p, String k, int def) {
        try {
            return Integer.parseInt(s(p, k));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static StubServer.Refusal no(String msg) {
        return new StubServer.Refusal(400, msg);
    }

    /** The member named by member_id, who must exist (a logged-in caller). */
    JSONObject me(Map<String, String> p) {
        JSONObject m = db.get("members", "member_id", s(p, "member_id"));
        if (m == null) throw new StubServer.Refusal(401, "请先登录");
        return m;
    }

    /** The member named by member_id, or null for a visitor. */
    JSONObject viewer(Map<String, String> p) {
        return db.get("members", "member_id", s(p, "member_id"));
    }

    static String id(JSONObject row, String key) {
        return row == null ? "" : row.getString(key);
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /** One page of 10 rows, by the page field (from 1). */
    static JSONArray page(Map<String, String> p, List<?> rows) {
        int from = (Math.max(1, n(p, "page", 1)) - 1) * 10;
        JSONArray a = new JSONArray();
        for (int i = from; i < Math.min(rows.size(), from + 10); i++) a.add(rows.get(i));
        return a;
    }

    /** Newest first by a numeric id key. */
    static Comparator<JSONObject> newest(String idKey) {
        return Comparator.comparingLong((JSONObject r) -> r.getLongValue(idKey)).reversed();
    }

    static List<String> split(String csv) {
        return csv == null || csv.trim().isEmpty() ? List.of() : List.of(csv.trim().split("\\s*,\\s*"));
    }

    // ---------------------------------------------------------------- members

    /** The member as login and the profile screens read it (no password). */
    JSONObject member(JSONObject m) {
        JSONObject v = new JSONObject(true);
        v.putAll(m);
        v.remove("password");
        v.remove("open_id");
        return v;
    }

    /** 0: viewer does not follow other; 1: viewer follows other; 2: they follow each other. */
    int relation(JSONObject viewer, String other) {
        if (viewer == null) return 0;
        String me = viewer.getString("member_id");
        if (!follows(me, other)) return 0;
        return follows(other, me) ? 2 : 1;
    }

    boolean follows(String a, String b) {
        return db.count("follows", r -> a.equals(r.getString("member_id")) && b.equals(r.getString("follow_id"))) > 0;
    }

    /** A member in a list of fans, follows, recommendations or search results (FansInfo). */
    JSONObject fan(JSONObject m, JSONObject viewer) {
        return obj("member_id", id(m, "member_id"), "nickname", m.getString("nickname"), "avatar", m.getString("avatar"),
                "sex", m.getString("sex"), "blurb", m.getString("blurb"),
                "member_relation", relation(viewer, m.getString("member_id")));
    }

    /** The member with the counts that the my tab and the member home show (AreaCentreInfo). */
    JSONObject centre(JSONObject m) {
        String id = m.getString("member_id");
        JSONObject v = member(m);
        List<JSONObject> mine = db.where("dynamics", r -> id.equals(r.getString("member_id")) && "1".equals(r.getString("status")));
        v.put("dynamic_num", String.valueOf(mine.size()));
        v.put("follow_num", String.valueOf(db.where("follows", "member_id", id).size()));
        v.put("fans_num", String.valueOf(db.where("follows", "follow_id", id).size()));
        v.put("pet_num", String.valueOf(db.where("pets", "member_id", id).size()));
        int comments = 0, praises = 0;
        for (JSONObject d : mine) {
            String did = d.getString("dynamic_id");
            comments += db.count("comments", c -> isOn(c, "dynamic", did) && !id.equals(c.getString("member_id")));
            praises += db.count("praises", c -> isOn(c, "dynamic", did));
        }
        v.put("be_comment_num", String.valueOf(comments));
        v.put("praise_num", String.valueOf(praises));
        v.put("msg_num", messages(id).size());
        return v;
    }

    /** The system messages a member sees: those to everyone (member_id 0) and to them, not deleted by them. */
    List<JSONObject> messages(String memberId) {
        List<JSONObject> l = db.where("messages", r -> ("0".equals(r.getString("member_id")) || memberId.equals(r.getString("member_id")))
                && db.count("deleted_msgs", x -> memberId.equals(x.getString("member_id")) && x.getString("message_id").equals(r.getString("message_id"))) == 0);
        l.sort(Comparator.comparing((JSONObject r) -> r.getString("create_time")).reversed());
        return l;
    }

    /** A member's pets (PetInfo). */
    JSONArray pets(String memberId) {
        JSONArray a = new JSONArray();
        a.addAll(db.where("pets", "member_id", memberId));
        return a;
    }

    /** Adds n points to the member (n < 0 takes them) and logs it. */
    void addPoints(JSONObject m, int n, String reason) {
        m.put("integral", m.getIntValue("integral") + n);
        db.add("integral_logs", "log_id", obj("member_id", m.getString("member_id"), "get_num", String.valueOf(n),
                "reason", reason, "get_time", Db.now()));
    }

    /** The user score: the mean of the members' reports on it, else the seed's. */
    String userScore(JSONObject r) {
        List<JSONObject> l = db.where("member_reports", "platform_id", r.getString("report_id"));
        if (l.isEmpty()) return r.getString("user_score");
        return String.format("%.1f", l.stream().mapToDouble(x -> x.getDoubleValue("score")).average().orElse(0));
    }

    /** A platform report as the lists show it (BaoGaoInfo). */
    JSONObject reportSummary(JSONObject r) {
        return obj("report_id", r.getString("report_id"), "title", r.getString("title"), "cover_img", r.getString("cover_img"),
                "category_label", r.getString("category_label"), "growth_label", r.getString("growth_label"),
                "platform_score", r.getString("platform_score"), "user_score", userScore(r));
    }

    // ---------------------------------------------------------------- posts, praises, comments

    static boolean isOn(JSONObject row, String type, String id) {
        return type.equals(row.getString("record_type")) && id.equals(row.getString("record_id"));
    }

    int praises(String type, String id) {
        return db.count("praises", r -> isOn(r, type, id));
    }

    String praised(JSONObject viewer, String type, String id) {
        if (viewer == null) return "0";
        String me = viewer.getString("member_id");
        return db.count("praises", r -> isOn(r, type, id) && me.equals(r.getString("member_id"))) > 0 ? "1" : "0";
    }

    int comments(String type, String id) {
        return db.count("comments", r -> isOn(r, type, id));
    }

    JSONObject image(String url) {
        int[] wh = db.size(url);
        return obj("file_name", url, "file_width", String.valueOf(wh[0]), "file_height", String.valueOf(wh[1]));
    }

    /** A post as the feeds list it (AreaInfo). */
    JSONObject dynamic(JSONObject d, JSONObject viewer) {
        String id = d.getString("dynamic_id");
        JSONObject m = db.get("members", "member_id", d.getString("member_id"));
        JSONArray images = new JSONArray();
        for (String u : split(d.getString("images"))) images.add(image(u));
        JSONObject cover = images.isEmpty() ? image(db.host + "static/video_cover_480x360.png") : images.getJSONObject(0);
        return obj("dynamic_id", id, "member_id", d.getString("member_id"), "nickname", m == null ? "" : m.getString("nickname"),
                "avatar", m == null ? "" : m.getString("avatar"), "content", d.getString("content"),
                "type", d.getString("video") == null || d.getString("video").isEmpty() ? "1" : "2",
                "cover_img", cover.getString("file_name"), "file_width", cover.getString("file_width"),
                "file_height", cover.getString("file_height"), "images", images,
                "praise_num", String.valueOf(praises("dynamic", id)), "is_praise", praised(viewer, "dynamic", id),
                "comment_num", String.valueOf(comments("dynamic", id)), "create_time", d.getString("create_time"));
    }

    /** A topic label with its picture (AreaDynamicLabel). */
    JSONObject label(JSONObject l) {
        JSONObject v = new JSONObject(true);
        v.putAll(l);
        JSONArray images = new JSONArray();
        images.add(obj("file_name", l.getString("label_icon")));
        v.put("images", images);
        return v;
    }

    /** Posts, newest first (by create_time, then id). */
    static final Comparator<JSONObject> LATEST = Comparator.comparing((JSONObject d) -> d.getString("create_time"))
            .thenComparingLong(d -> d.getLongValue("dynamic_id")).reversed();

    /** The published posts that pass the filter, newest first. */
    List<JSONObject> published(java.util.function.Predicate<JSONObject> f) {
        List<JSONObject> l = db.where("dynamics", d -> "1".equals(d.getString("status")) && f.test(d));
        l.sort(LATEST);
        return l;
    }

    /** A comment as the message list shows it (CommentInfo): its author is the observer. */
    JSONObject commentInfo(JSONObject c) {
        JSONObject m = db.get("members", "member_id", c.getString("member_id"));
        return obj("comment_id", c.getString("comment_id"), "observer_id", id(m, "member_id"), "observer_nickname", id(m, "nickname"),
                "observer_avatar", id(m, "avatar"), "content", c.getString("content"), "create_time", c.getString("create_time"));
    }

    JSONArray dynamics(Map<String, String> p, List<JSONObject> rows) {
        JSONObject viewer = viewer(p);
        JSONArray a = new JSONArray();
        for (Object d : page(p, rows)) a.add(dynamic((JSONObject) d, viewer));
        return a;
    }
}

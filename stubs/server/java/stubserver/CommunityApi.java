/*
 * Stand-in for the app's backend server, which can't be had: the community services (community.*,
 * Community.followList): feeds, posts, drafts, comments, praises, follows, topics, labels, reports.
 *
 * New services (the publish screen needs them; the code does not name them yet):
 *  - community.addDynamic: publish a post. Fields: member_id, content, images (comma-separated picture
 *      URLs), video (a video URL, optional; a post with a video is type 2, else type 1), label_id
 *      (comma-separated label ids, optional), id (optional: one of the member's drafts, which is then
 *      published with these fields). Content or a picture or a video is needed.
 *      Answers {"dynamic_id": ID}; the post then shows in community.dynamicList, community.memberDynamics
 *      and community.dynamic.
 *  - community.addDraft: keep a post as a draft. The same fields; id names a draft to update.
 *      Answers {"dynamic_id": ID}; drafts are listed by community.draftList and removed by
 *      community.delDynamic.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

class CommunityApi extends Api {

    CommunityApi(Db db) {
        super(db);
    }

    @Override
    void register(Map<String, Function<Map<String, String>, Object>> m) {
        m.put("community.index", this::index);
        m.put("community.dynamicList", this::dynamicList);
        m.put("community.dynamic", this::detail);
        m.put("community.dynamicComment", p -> obj("comment", commentList(p, "dynamic", dynamicId(p), false)));
        m.put("community.addDynamicComment", p -> addComment(p, "dynamic", dynamicId(p)));
        m.put("community.topic", this::topic);
        m.put("community.topicComment", this::topicComment);
        m.put("community.addTopicComment", p -> addComment(p, "topic", topic(p, "topic_id").getString("topic_id")));
        m.put("community.addPraise", p -> praise(p, true));
        m.put("community.cancelPraise", p -> praise(p, false));
        m.put("community.addFollow", p -> follow(p, true));
        m.put("community.cancelFollow", p -> follow(p, false));
        m.put("community.fansList", p -> obj("fans", people(p, "follow_id", "member_id")));
        m.put("Community.followList", p -> obj("follows", people(p, "member_id", "follow_id")));
        m.put("community.userCommend", this::userCommend);
        m.put("community.memberHome", this::memberHome);
        m.put("community.memberDynamics", p -> dynamics(Map.of("page", s(p, "page")),
                published(d -> s(p, "member_id").equals(d.getString("member_id")))));
        m.put("community.delDynamic", this::delDynamic);
        m.put("community.draftList", this::draftList);
        m.put("community.dynamicLabel", p -> obj("dynamic_label", labels()));
        m.put("community.tipoff", this::tipoff);
        m.put("community.addDynamic", p -> save(p, "1"));
        m.put("community.addDraft", p -> save(p, "0"));
    }

    private JSONArray labels() {
        JSONArray a = new JSONArray();
        for (JSONObject l : db.t("labels")) a.add(label(l));
        return a;
    }

    private JSONObject topicView(JSONObject t, JSONObject viewer) {
        JSONObject v = new JSONObject(true);
        v.putAll(t);
        String id = t.getString("topic_id");
        v.put("praise_num", String.valueOf(praises("topic", id)));
        v.put("is_praise", praised(viewer, "topic", id));
        v.put("comment_num", String.valueOf(comments("topic", id)));
        return v;
    }

    private Object index(Map<String, String> p) {
        List<JSONObject> topics = db.t("topics");
        JSONObject today = topics.stream().max(Comparator.comparing(t -> t.getString("ctime"))).orElse(null);
        return obj("topic", today == null ? new JSONObject() : topicView(today, viewer(p)), "dynamic_label", labels());
    }

    private Object dynamicList(Map<String, String> p) {
        JSONObject viewer = viewer(p);
        String type = s(p, "search_type");
        if (type.equals("label")) {
            JSONObject l = db.get("labels", "label_id", s(p, "label_id"));
            if (l == null) throw no("话题不存在");
            return obj("lable", label(l), "dynamics", dynamics(p, published(d -> split(d.getString("label_id")).contains(l.getString("label_id")))));
        }
        if (type.equals("follow")) {
            String me = id(viewer, "member_id");
            return obj("dynamics", dynamics(p, published(d -> viewer != null && follows(me, d.getString("member_id")))));
        }
        return obj("dynamics", dynamics(p, published(d -> true)));
    }

    private String dynamicId(Map<String, String> p) {
        JSONObject d = db.get("dynamics", "dynamic_id", s(p, "dynamic_id"));
        if (d == null || !"1".equals(d.getString("status"))) throw no("动态不存在或已删除");
        return d.getString("dynamic_id");
    }

    /** A post with its topic labels and its video (as a list of one file_name, empty for a picture post). */
    private JSONObject full(JSONObject d, JSONObject viewer) {
        JSONObject v = dynamic(d, viewer);
        JSONArray labels = new JSONArray(), video = new JSONArray();
        for (String id : split(d.getString("label_id"))) {
            JSONObject l = db.get("labels", "label_id", id);
            if (l != null) labels.add(label(l));
        }
        if (v.getString("type").equals("2")) video.add(obj("file_name", d.getString("video")));
        v.put("labels", labels);
        v.put("video", video);
        return v;
    }

    private Object detail(Map<String, String> p) {
        JSONObject viewer = viewer(p), d = db.get("dynamics", "dynamic_id", dynamicId(p)), v = full(d, viewer);
        // The detail's media rows show the cover of a video post; tapping one plays the video.
        if (v.getString("type").equals("2") && v.getJSONArray("images").isEmpty()) v.getJSONArray("images").add(image(v.getString("cover_img")));
        v.put("member_relation", String.valueOf(relation(viewer, d.getString("member_id"))));
        return obj("dynamic", v);
    }

    // ---------------------------------------------------------------- comments

    /** A top-level comment with its replies (AreaComment); replies newest first, as the screens add them. */
    private JSONObject areaComment(JSONObject c) {
        JSONObject m = db.get("members", "member_id", c.getString("member_id"));
        JSONArray sun = new JSONArray();
        List<JSONObject> replies = db.where("comments", "pid", c.getString("comment_id"));
        replies.sort(newest("comment_id"));
        for (JSONObject r : replies) {
            JSONObject a = db.get("members", "member_id", r.getString("member_id")), b = db.get("members", "member_id", r.getString("reply_to"));
            sun.add(obj("comment_id", r.getString("comment_id"), "content", r.getString("content"), "observer_id", id(a, "member_id"),
                    "observer_nickname", id(a, "nickname"), "reviewer_id", id(b, "member_id"), "reviewer_nickname", id(b, "nickname")));
        }
        return obj("comment_id", c.getString("comment_id"), "member_id", id(m, "member_id"), "nickname", id(m, "nickname"),
                "avatar", id(m, "avatar"), "content", c.getString("content"), "create_time", c.getString("create_time"), "sun_comments", sun);
    }

    private JSONArray commentList(Map<String, String> p, String type, String id, Boolean good) {
        List<JSONObject> l = db.where("comments", c -> isOn(c, type, id) && "0".equals(c.getString("pid"))
                && (good == null || good == (c.getIntValue("is_good") == 1)));
        l.sort(newest("comment_id"));
        JSONArray a = new JSONArray();
        for (Object c : good == Boolean.TRUE ? l : page(p, l)) a.add(areaComment((JSONObject) c));
        return a;
    }

    private Object addComment(Map<String, String> p, String type, String id) {
        JSONObject me = me(p);
        String content = need(p, "content", "请输入评论内容");
        JSONObject target = db.get("comments", "comment_id", s(p, "pid"));
        if (!s(p, "pid").isEmpty() && !s(p, "pid").equals("0") && (target == null || !isOn(target, type, id))) throw no("评论不存在");
        String root = target == null ? "0" : "0".equals(target.getString("pid")) ? target.getString("comment_id") : target.getString("pid");
        JSONObject c = db.add("comments", "comment_id", obj("record_type", type, "record_id", id, "member_id", me.getString("member_id"),
                "pid", root, "reply_to", target == null ? "" : target.getString("member_id"), "content", content, "create_time", Db.now()));
        Object comment = areaComment(c);
        if (target != null) {
            JSONObject b = db.get("members", "member_id", target.getString("member_id"));
            comment = obj("comment_id", c.getString("comment_id"), "content", content, "observer", me.getString("member_id"),
                    "nickname", me.getString("nickname"), "reviewer", id(b, "member_id"), "reviewer_nickname", id(b, "nickname"));
        }
        return obj("comment", comment, "comment_num", String.valueOf(comments(type, id)));
    }

    private JSONObject topic(Map<String, String> p, String key) {
        JSONObject t = db.get("topics", "topic_id", s(p, key));
        if (t == null) throw no("话题不存在");
        return t;
    }

    private Object topic(Map<String, String> p) {
        JSONObject t = topic(p, "topic_id");
        t.put("view_num", t.getIntValue("view_num") + 1);
        return obj("topic", topicView(t, viewer(p)));
    }

    private Object topicComment(Map<String, String> p) {
        String id = topic(p, "topic_id").getString("topic_id");
        return obj("good_comment", n(p, "page", 1) <= 1 ? commentList(p, "topic", id, true) : new JSONArray(),
                "comment", commentList(p, "topic", id, false));
    }

    // ---------------------------------------------------------------- praises, follows, tip-offs

    private Object praise(Map<String, String> p, boolean add) {
        JSONObject member = me(p);
        String me = member.getString("member_id"), type = s(p, "record_type"), id = s(p, "record_id");
        if (type.equals("topic")) topic(p, "record_id");
        else if (type.equals("dynamic")) dynamicId(Map.of("dynamic_id", id));
        else throw no("点赞对象不存在");
        boolean had = praised(member, type, id).equals("1");
        if (add == had) throw no(add ? "已经赞过了" : "还没有赞过");
        if (add) db.t("praises").add(obj("member_id", me, "record_type", type, "record_id", id, "create_time", Db.now()));
        else db.t("praises").removeIf(r -> isOn(r, type, id) && me.equals(r.getString("member_id")));
        return obj("praise_num", String.valueOf(praises(type, id)));
    }

    private Object follow(Map<String, String> p, boolean add) {
        JSONObject me = me(p);
        String a = me.getString("member_id"), b = s(p, "follow_id");
        if (db.get("members", "member_id", b) == null) throw no("用户不存在");
        if (a.equals(b)) throw no("不能关注自己");
        if (add == follows(a, b)) throw no(add ? "已经关注了" : "还没有关注");
        if (add) db.t("follows").add(obj("member_id", a, "follow_id", b));
        else db.t("follows").removeIf(r -> a.equals(r.getString("member_id")) && b.equals(r.getString("follow_id")));
        return obj("member_relation", relation(me, b));
    }

    /** The fans (whoKey = follow_id) or follows (whoKey = member_id) of be_viewed_id, newest first. */
    private JSONArray people(Map<String, String> p, String whoKey, String otherKey) {
        String who = s(p, "be_viewed_id");
        List<JSONObject> rows = db.where("follows", whoKey, who);
        java.util.Collections.reverse(rows);
        JSONObject viewer = viewer(p);
        JSONArray a = new JSONArray();
        for (Object r : page(p, rows)) {
            JSONObject m = db.get("members", "member_id", ((JSONObject) r).getString(otherKey));
            if (m != null) a.add(fan(m, viewer));
        }
        return a;
    }

    /** Members other than the viewer, those with the most fans first. */
    private Object userCommend(Map<String, String> p) {
        JSONObject viewer = viewer(p);
        List<JSONObject> l = db.where("members", m -> m != viewer && !m.getString("nickname").isEmpty());
        l.sort(Comparator.comparingInt((JSONObject m) -> db.where("follows", "follow_id", m.getString("member_id")).size()).reversed());
        JSONArray a = new JSONArray();
        for (Object m : page(p, l)) a.add(fan((JSONObject) m, viewer));
        return obj("members", a);
    }

    private Object memberHome(Map<String, String> p) {
        JSONObject m = db.get("members", "member_id", s(p, "be_viewed_id"));
        if (m == null) throw no("用户不存在");
        JSONObject c = centre(m);
        return obj("member", c, "pets", pets(m.getString("member_id")),
                "member_relation", relation(viewer(p), m.getString("member_id")),
                "dynamic_num", c.get("dynamic_num"), "follow_num", c.get("follow_num"), "fans_num", c.get("fans_num"));
    }

    private Object tipoff(Map<String, String> p) {
        String me = me(p).getString("member_id"), id = dynamicId(p), reason = need(p, "reason", "请选择举报原因");
        if (db.count("tipoffs", r -> me.equals(r.getString("member_id")) && id.equals(r.getString("dynamic_id"))) > 0)
            throw no("你已经举报过这条动态");
        db.add("tipoffs", "id", obj("member_id", me, "dynamic_id", id, "reason", reason, "create_time", Db.now()));
        db.say("举报成功，我们会尽快处理");
        return null;
    }

    // ---------------------------------------------------------------- publishing, drafts

    private Object delDynamic(Map<String, String> p) {
        String me = me(p).getString("member_id"), id = s(p, "dynamic_id");
        JSONObject d = db.get("dynamics", "dynamic_id", id);
        if (d == null) throw no("动态不存在或已删除");
        if (!me.equals(d.getString("member_id"))) throw no("只能删除自己的动态");
        db.t("dynamics").remove(d);
        db.t("comments").removeIf(c -> isOn(c, "dynamic", id));
        db.t("praises").removeIf(c -> isOn(c, "dynamic", id));
        return null;
    }

    private Object draftList(Map<String, String> p) {
        String me = me(p).getString("member_id");
        List<JSONObject> l = db.where("dynamics", d -> me.equals(d.getString("member_id")) && "0".equals(d.getString("status")));
        l.sort(LATEST);
        JSONArray a = new JSONArray();
        for (Object d : page(p, l)) a.add(full((JSONObject) d, null));
        return a;
    }

    /** addDynamic (status 1) and addDraft (status 0). */
    private Object save(Map<String, String> p, String status) {
        String me = me(p).getString("member_id"), id = s(p, "id");
        JSONObject d = new JSONObject(true);
        if (!id.isEmpty()) {
            d = db.get("dynamics", "dynamic_id", id);
            if (d == null || !me.equals(d.getString("member_id")) || !"0".equals(d.getString("status"))) throw no("草稿不存在");
        }
        if (s(p, "content").isEmpty() && s(p, "images").isEmpty() && s(p, "video").isEmpty())
            throw no(status.equals("1") ? "请输入内容或添加图片" : "草稿内容为空");
        for (String l : split(s(p, "label_id"))) if (db.get("labels", "label_id", l) == null) throw no("话题不存在");
        d.put("member_id", me);
        d.put("status", status);
        d.put("content", s(p, "content"));
        d.put("images", String.join(",", split(s(p, "images"))));
        d.put("video", s(p, "video"));
        d.put("label_id", String.join(",", split(s(p, "label_id"))));
        d.put("create_time", Db.now());
        if (id.isEmpty()) db.add("dynamics", "dynamic_id", d);
        return obj("dynamic_id", d.getString("dynamic_id"));
    }
}

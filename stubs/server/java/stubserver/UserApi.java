/*
 * Stand-in for the app's backend server, which can't be had: the account, profile, address, points,
 * favourites, message and pet services (user.*, msg.*, pet.*).
 *
 * New services (the address editor needs them; the code does not name them yet):
 *  - user.addAddress:  member_id, consignee, phone, province_name, city_name, area_name, address.
 *                      Answers {"address": AddressInfo} (with its new address_id); user.addressList
 *                      lists it first.
 *  - user.editAddress: the same fields plus address_id of one of the member's addresses.
 *                      Answers {"address": AddressInfo}.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

class UserApi extends Api {
    private final SecureRandom random = new SecureRandom();

    UserApi(Db db) {
        super(db);
    }

    @Override
    void register(Map<String, Function<Map<String, String>, Object>> m) {
        m.put("user.startPage", p -> db.t("start_pages"));
        m.put("user.sendCode", this::sendCode);
        m.put("user.register", this::signUp);
        m.put("user.login", this::login);
        m.put("user.threeLogin", this::threeLogin);
        m.put("user.forgetpwd", this::forgetpwd);
        m.put("user.updatepwd", this::updatepwd);
        m.put("user.verifyPhone", this::verifyPhone);
        m.put("user.updatePhone", this::updatePhone);
        m.put("user.set", this::set);
        m.put("user.home", p -> centre(me(p)));
        m.put("user.feedback", this::feedback);
        m.put("user.intgeral", this::intgeral);
        m.put("user.collection", this::collection);
        m.put("user.delCollection", this::delCollection);
        m.put("user.addressList", this::addressList);
        m.put("user.addAddress", p -> saveAddress(p, false));
        m.put("user.editAddress", p -> saveAddress(p, true));
        m.put("user.delAddress", this::delAddress);
        m.put("user.delmsg", this::delmsg);
        m.put("msg.system", this::system);
        m.put("msg.comment", this::commentMessages);
        m.put("msg.praise", this::praiseMessages);
        m.put("pet.list", p -> pets(me(p).getString("member_id")));
        m.put("pet.category", this::category);
        m.put("pet.save", this::savePet);
        m.put("pet.delete", this::deletePet);
    }

    // ---------------------------------------------------------------- account

    private JSONObject byPhone(String phone) {
        return db.get("members", "username", phone);
    }

    private Object sendCode(Map<String, String> p) {
        String phone = need(p, "phone", "请输入手机号");
        if ("register".equals(s(p, "type")) && byPhone(phone) != null) throw no("该手机号已注册");
        String code = String.format("%06d", random.nextInt(1000000));
        db.codes.put(phone, code);
        System.out.println("code for " + phone + ": " + code);
        return null;
    }

    /** Checks and uses up the code sent to the phone. */
    private void checkCode(String phone, String code) {
        if (code.isEmpty()) throw no("请输入验证码");
        if (!code.equals(db.codes.get(phone))) throw no("验证码错误");
        db.codes.remove(phone);
    }

    private JSONObject newMember(String username, String phone, String password, String type, String openId, String nickname, String avatar) {
        JSONObject m = db.add("members", "member_id", obj("username", username, "phone", phone, "password", password,
                "nickname", nickname, "avatar", avatar, "sex", "", "blurb", "", "birthday", "", "pet_category", "",
                "integral", 0, "register_type", type, "open_id", openId, "is_first", 1, "create_time", Db.now()));
        m.put("invite_code", String.valueOf(10000000 + m.getIntValue("member_id")));
        addPoints(m, 200, "注册赠送");
        return m;
    }

    private Object signUp(Map<String, String> p) {
        String phone = need(p, "username", "请输入手机号");
        if (byPhone(phone) != null) throw no("该手机号已注册");
        String pw = need(p, "password", "请输入密码");
        JSONObject inviter = null;
        if (!s(p, "invite_code").isEmpty()) {
            inviter = db.get("members", "invite_code", s(p, "invite_code"));
            if (inviter == null) throw no("邀请码不存在");
        }
        checkCode(phone, s(p, "validate_code"));
        JSONObject m = newMember(phone, phone, pw, "phone", "", "", "");
        m.put("device_id", s(p, "device_id"));
        if (inviter != null) addPoints(inviter, 50, "邀请好友注册");
        return obj("member_id", m.getString("member_id"));
    }

    private Object login(Map<String, String> p) {
        String phone = need(p, "username", "请输入手机号");
        JSONObject m = byPhone(phone);
        if (m == null || !m.getString("password").equals(s(p, "password"))) throw no("手机号或密码错误");
        m.put("device_id", s(p, "device_id"));
        return member(m);
    }

    private Object threeLogin(Map<String, String> p) {
        String uid = need(p, "username", "授权信息不完整"), type = need(p, "register_type", "授权信息不完整");
        JSONObject m = db.where("members", r -> type.equals(r.getString("register_type")) && uid.equals(r.getString("open_id")))
                .stream().findFirst().orElse(null);
        if (m == null) m = newMember(type + "_" + uid, "", "", type, uid, s(p, "nickname"), s(p, "avatar"));
        m.put("device_id", s(p, "device_id"));
        return member(m);
    }

    private Object forgetpwd(Map<String, String> p) {
        String phone = need(p, "phone", "请输入手机号");
        JSONObject m = byPhone(phone);
        if (m == null) throw no("该手机号未注册");
        String pw = need(p, "password", "请输入密码");
        checkCode(phone, s(p, "validate_code"));
        m.put("password", pw);
        return null;
    }

    private Object updatepwd(Map<String, String> p) {
        JSONObject m = me(p);
        if (!m.getString("password").equals(s(p, "old_password"))) throw no("原密码错误");
        m.put("password", need(p, "new_password", "请输入密码"));
        return null;
    }

    private Object verifyPhone(Map<String, String> p) {
        String phone = need(p, "phone", "请输入手机号");
        if (byPhone(phone) == null) throw no("该手机号未注册");
        checkCode(phone, s(p, "code"));
        return null;
    }

    private Object updatePhone(Map<String, String> p) {
        JSONObject m = byPhone(need(p, "ole_phone", "请先验证原手机号"));
        if (m == null) throw no("原手机号未注册");
        String phone = need(p, "phone", "请输入新手机号");
        if (byPhone(phone) != null) throw no("该手机号已被使用");
        checkCode(phone, s(p, "code"));
        m.put("username", phone);
        m.put("phone", phone);
        return null;
    }

    private Object set(Map<String, String> p) {
        JSONObject m = me(p);
        String name = s(p, "nickname");
        if (!name.isEmpty() && db.count("members", r -> name.equals(r.getString("nickname")) && r != m) > 0)
            throw no("昵称已被占用，重新换个吧");
        for (String k : new String[]{"nickname", "sex", "avatar", "blurb", "pet_category"})
            if (!s(p, k).isEmpty()) m.put(k, s(p, k));
        m.put("is_first", 0);
        return member(m);
    }

    private Object feedback(Map<String, String> p) {
        JSONObject m = me(p);
        db.add("feedbacks", "id", obj("member_id", m.getString("member_id"), "content", need(p, "content", "请输入反馈内容"),
                "contact_way", s(p, "contact_way"), "create_time", Db.now()));
        return null;
    }

    private Object intgeral(Map<String, String> p) {
        JSONObject m = me(p);
        List<JSONObject> logs = db.where("integral_logs", "member_id", m.getString("member_id"));
        logs.sort(newest("log_id"));
        return obj("intgeral", m.getString("integral"), "logs", page(p, logs));
    }

    // ---------------------------------------------------------------- favourites, addresses

    private Object collection(Map<String, String> p) {
        List<JSONObject> l = db.where("collections", "member_id", me(p).getString("member_id"));
        l.sort(newest("collection_id"));
        JSONArray a = new JSONArray();
        for (Object o : page(p, l)) {
            JSONObject c = (JSONObject) o, r = db.get("reports", "report_id", c.getString("report_id"));
            if (r == null) continue;
            JSONObject v = reportSummary(r);
            v.put("collection_id", c.getString("collection_id"));
            a.add(v);
        }
        return obj("collection", a);
    }

    private Object delCollection(Map<String, String> p) {
        String me = me(p).getString("member_id"), id = s(p, "collection_id");
        if (!db.t("collections").removeIf(c -> id.equals(c.getString("collection_id")) && me.equals(c.getString("member_id"))))
            throw no("收藏不存在");
        return null;
    }

    static JSONObject address(JSONObject a) {
        JSONObject v = new JSONObject(true);
        v.putAll(a);
        v.remove("member_id");
        return v;
    }

    private Object addressList(Map<String, String> p) {
        List<JSONObject> l = db.where("addresses", "member_id", me(p).getString("member_id"));
        l.sort(newest("address_id"));
        JSONArray a = new JSONArray();
        for (JSONObject x : l) a.add(address(x));
        return obj("address", a);
    }

    private Object saveAddress(Map<String, String> p, boolean edit) {
        String me = me(p).getString("member_id");
        JSONObject a = new JSONObject(true);
        if (edit) {
            a = db.get("addresses", "address_id", s(p, "address_id"));
            if (a == null || !me.equals(a.getString("member_id"))) throw no("地址不存在");
        }
        a.put("consignee", need(p, "consignee", "请输入收货人"));
        a.put("phone", need(p, "phone", "请输入联系电话"));
        a.put("province_name", need(p, "province_name", "请选择所在地区"));
        a.put("city_name", s(p, "city_name"));
        a.put("area_name", s(p, "area_name"));
        a.put("address", need(p, "address", "请输入详细地址"));
        if (!edit) {
            a.put("member_id", me);
            db.add("addresses", "address_id", a);
        }
        return obj("address", address(a));
    }

    private Object delAddress(Map<String, String> p) {
        String me = me(p).getString("member_id"), id = s(p, "address_id");
        if (!db.t("addresses").removeIf(a -> id.equals(a.getString("address_id")) && me.equals(a.getString("member_id"))))
            throw no("地址不存在");
        return null;
    }

    // ---------------------------------------------------------------- messages

    /** Clears the member's system messages (the app sends message_id 0: all of them). */
    private Object delmsg(Map<String, String> p) {
        String me = me(p).getString("member_id");
        for (JSONObject m : messages(me)) db.t("deleted_msgs").add(obj("member_id", me, "message_id", m.getString("message_id")));
        return null;
    }

    private Object system(Map<String, String> p) {
        JSONArray a = new JSONArray();
        for (Object o : page(p, messages(me(p).getString("member_id")))) {
            JSONObject m = (JSONObject) o;
            a.add(obj("message_id", m.getString("message_id"), "title", m.getString("title"), "content", m.getString("content"),
                    "create_time", m.getString("create_time"), "detail", db.host + "index.php?r=post/message&id=" + m.getString("message_id")));
        }
        return obj("messages", a);
    }

    private JSONObject brief(JSONObject d) {
        JSONObject m = db.get("members", "member_id", d.getString("member_id"));
        return obj("dynamic_id", d.getString("dynamic_id"), "nickname", id(m, "nickname"), "avatar", id(m, "avatar"), "content", d.getString("content"));
    }

    /** Comments and replies that others made on the member's posts or to the member's comments. */
    private Object commentMessages(Map<String, String> p) {
        String me = me(p).getString("member_id");
        List<JSONObject> l = db.where("comments", c -> {
            if (!"dynamic".equals(c.getString("record_type")) || me.equals(c.getString("member_id"))) return false;
            JSONObject d = db.get("dynamics", "dynamic_id", c.getString("record_id"));
            return me.equals(c.getString("reply_to")) || d != null && me.equals(d.getString("member_id"));
        });
        l.sort(newest("comment_id"));
        JSONArray a = new JSONArray();
        for (Object o : page(p, l)) {
            JSONObject c = (JSONObject) o, d = db.get("dynamics", "dynamic_id", c.getString("record_id"));
            JSONObject v = obj("comment", commentInfo(c), "dynamic", d == null ? null : brief(d));
            JSONObject parent = db.get("comments", "comment_id", c.getString("pid"));
            if (parent != null) v.put("be_comment", commentInfo(parent));
            a.add(v);
        }
        return a;
    }

    /** Praises that others gave to the member's posts; a post of text alone has no album. */
    private Object praiseMessages(Map<String, String> p) {
        String me = me(p).getString("member_id");
        JSONArray a = new JSONArray();
        List<JSONObject> l = db.where("praises", r -> {
            JSONObject d = "dynamic".equals(r.getString("record_type")) ? db.get("dynamics", "dynamic_id", r.getString("record_id")) : null;
            return d != null && me.equals(d.getString("member_id")) && !me.equals(r.getString("member_id"));
        });
        java.util.Collections.reverse(l);
        for (Object o : page(p, l)) {
            JSONObject r = (JSONObject) o, m = db.get("members", "member_id", r.getString("member_id"));
            JSONObject d = dynamic(db.get("dynamics", "dynamic_id", r.getString("record_id")), null);
            JSONObject record = obj("dynamic_id", d.getString("dynamic_id"), "type", d.getString("type"), "nickname", d.getString("nickname"),
                    "content", d.getString("content"),
                    "album", "1".equals(d.getString("type")) && d.getJSONArray("images").isEmpty() ? null : obj("file_name", d.getString("cover_img")));
            a.add(obj("member_id", id(m, "member_id"), "nickname", id(m, "nickname"), "avatar", id(m, "avatar"),
                    "create_time", r.getString("create_time"), "record", record));
        }
        return a;
    }

    // ---------------------------------------------------------------- pets

    /** Kinds of dogs (pid 2) or cats (pid 1), grouped by their letter. */
    private Object category(Map<String, String> p) {
        Map<String, JSONArray> groups = new TreeMap<>();
        for (JSONObject c : db.where("pet_categories", "pid", s(p, "pid")))
            groups.computeIfAbsent(c.getString("letter"), k -> new JSONArray()).add(c);
        return new JSONObject(new java.util.LinkedHashMap<>(groups));
    }

    private Object savePet(Map<String, String> p) {
        String me = me(p).getString("member_id");
        JSONObject pet = new JSONObject(true);
        if (!s(p, "row_id").isEmpty()) {
            pet = db.get("pets", "pet_id", s(p, "row_id"));
            if (pet == null || !me.equals(pet.getString("member_id"))) throw no("宠物不存在");
        }
        JSONObject kind = db.get("pet_categories", "category_id", need(p, "pet_type", "请选择宠物类型"));
        if (kind == null) throw no("宠物类型不存在");
        pet.put("pet_type", kind.getString("category_id"));
        pet.put("category_name", kind.getString("name"));
        pet.put("pet_nickname", need(p, "nickname", "请输入宠物昵称"));
        if (!s(p, "avatar").isEmpty()) pet.put("pet_avatar", s(p, "avatar"));
        for (String k : new String[]{"sex", "birthday", "is_sterilization"}) pet.put(k, s(p, k));
        if (!pet.containsKey("pet_id")) {
            pet.put("member_id", me);
            db.add("pets", "pet_id", pet);
        }
        return obj("pet_id", pet.getString("pet_id"));
    }

    private Object deletePet(Map<String, String> p) {
        String me = me(p).getString("member_id"), id = s(p, "pet_id");
        if (!db.t("pets").removeIf(x -> id.equals(x.getString("pet_id")) && me.equals(x.getString("member_id")))) throw no("宠物不存在");
        return null;
    }
}

/*
 * Stand-in for the app's backend server, which can't be had: the home page, search, reports,
 * assessments and tester qualification (home.*, user.assess, user.apply, user.abilityStatus), and the
 * points store and orders (goods.*, order.*).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Handles home, search, report, assessment, qualification, points-store and order services:
 * register maps each service name to a handler that reads or changes the shared Db tables and
 * returns JSON assembled from them. Handlers throw a refusal with a message when a requested row
 * is missing, a precondition fails, or an order or address belongs to another member.
 * Qualification runs in order: petAbility creates the abilities row and stores the pet,
 * userAbility needs that pet and sets apply_status to 2 or 3, and assessApply accepts only status
 * 2, charging apply_integral. addOrder takes points and stock together; cancelOrder returns the
 * stock.
 */
class ShopApi extends Api {

    ShopApi(Db db) {
        super(db);
    }

    @Override
    void register(Map<String, Function<Map<String, String>, Object>> m) {
        m.put("home.index", this::index);
        m.put("home.search", this::search);
        m.put("home.reportList", this::reportList);
        m.put("home.platformReprot", this::platformReport);
        m.put("home.addCollection", this::addCollection);
        m.put("home.memberReprot", p -> obj("reports", memberReports(p, r -> s(p, "report_id").equals(r.getString("platform_id")))));
        m.put("home.mreprotdetail", this::memberReport);
        m.put("home.assess", p -> obj("assess", assessList(p, a -> true)));
        m.put("home.assessDetail", p -> obj("assess", assess(assessRow(p), viewer(p))));
        m.put("home.assessApply", this::assessApply);
        m.put("home.applyDetail", this::applyDetail);
        m.put("home.petAbility", this::petAbility);
        m.put("home.userAbility", this::userAbility);
        m.put("user.abilityStatus", p -> obj("ability_status", abilityStatus(me(p))));
        m.put("user.apply", this::apply);
        m.put("user.assess", this::userAssess);
        m.put("goods.integralMall", this::integralMall);
        m.put("goods.detail", p -> goods(goodsRow(p)));
        m.put("order.cart", this::cart);
        m.put("order.add", this::addOrder);
        m.put("order.list", this::orderList);
        m.put("order.cancel", this::cancelOrder);
        m.put("order.detail", p -> obj("order", order(myOrder(p), true)));
        m.put("order.logistics", this::logistics);
    }

    private static boolean has(JSONObject r, String key, String text) {
        return String.valueOf(r.getString(key)).contains(text);
    }

    private static boolean forPet(JSONObject r, String pc) {
        String c = r.getString("pet_category");
        return c == null || c.equals("0") || c.equals(pc);
    }

    private Object index(Map<String, String> p) {
        String pc = s(p, "pet_category");
        JSONArray banner = new JSONArray(), categories = new JSONArray();
        for (JSONObject b : db.where("banners", b -> forPet(b, pc)))
            banner.add(obj("image", b.getString("image"), "jump_type", b.getString("jump_type"), "jump_link", b.getString("jump_link")));
        for (JSONObject c : db.where("report_categories", c -> forPet(c, pc)))
            categories.add(obj("category_id", c.getString("category_id"), "title", c.getString("title")));
        List<JSONObject> reports = db.where("reports", r -> forPet(r, pc));
        reports.sort(newest("report_id"));
        return obj("banner", banner, "report_category", categories, "reports", reports(Map.of(), reports),
                "assess", assessList(Map.of("member_id", s(p, "member_id")), a -> forPet(a, pc)));
    }

    private Object search(Map<String, String> p) {
        String key = s(p, "search_key"), type = s(p, "search_type");
        JSONArray list;
        if (type.equals("report")) {
            List<JSONObject> l = db.where("reports", r -> has(r, "title", key));
            l.sort(newest("report_id"));
            list = reports(p, l);
        } else if (type.equals("assess")) {
            list = assessList(p, a -> has(a, "title", key));
        } else if (type.equals("dynamic")) {
            list = dynamics(p, published(d -> has(d, "content", key)));
        } else if (type.equals("member")) {
            JSONObject viewer = viewer(p);
            list = new JSONArray();
            for (Object m : page(p, db.where("members", m -> has(m, "nickname", key) && !m.getString("nickname").isEmpty())))
                list.add(fan((JSONObject) m, viewer));
        } else {
            throw no("搜索类型不正确");
        }
        return obj("list", list);
    }

    // ---------------------------------------------------------------- reports

    private JSONArray reports(Map<String, String> p, List<JSONObject> rows) {
        JSONArray a = new JSONArray();
        for (Object r : page(p, rows)) a.add(reportSummary((JSONObject) r));
        return a;
    }

    private Object reportList(Map<String, String> p) {
        List<JSONObject> l = db.where("reports", r -> s(p, "category_id").isEmpty() || s(p, "category_id").equals(r.getString("category_id")));
        Comparator<JSONObject> c = s(p, "order_type").equals("score")
                ? Comparator.comparingDouble(r -> r.getDoubleValue("platform_score"))
                : Comparator.comparingInt(r -> r.getIntValue("growth"));
        l.sort(c.reversed());
        return obj("reports", reports(p, l));
    }

    private JSONObject report(Map<String, String> p) {
        JSONObject r = db.get("reports", "report_id", s(p, "report_id"));
        if (r == null) throw no("报告不存在");
        return r;
    }

    private Object platformReport(Map<String, String> p) {
        JSONObject r = report(p), viewer = viewer(p);
        JSONArray images = new JSONArray();
        for (Object u : r.getJSONArray("images")) images.add(obj("file_name", u));
        String me = id(viewer, "member_id"), id = r.getString("report_id");
        int collected = db.count("collections", c -> me.equals(c.getString("member_id")) && id.equals(c.getString("report_id"))) > 0 ? 1 : 0;
        return obj("reports", obj("report_id", id, "title", r.getString("title"), "category_label", r.getString("category_label"),
                "growth_label", r.getString("growth_label"), "platform_score", r.getString("platform_score"), "user_score", userScore(r),
                "report_detail", db.host + "index.php?r=post/platform&id=" + id, "images", images, "is_collection", collected));
    }

    private Object addCollection(Map<String, String> p) {
        String me = me(p).getString("member_id"), id = report(p).getString("report_id");
        if (db.count("collections", c -> me.equals(c.getString("member_id")) && id.equals(c.getString("report_id"))) > 0)
            throw no("已经收藏过了");
        return db.add("collections", "collection_id", obj("member_id", me, "report_id", id, "create_time", Db.now()));
    }

    private JSONObject memberReport(JSONObject r) {
        JSONObject m = db.get("members", "member_id", r.getString("member_id"));
        return obj("report_id", r.getString("report_id"), "member_id", id(m, "member_id"), "nickname", id(m, "nickname"),
                "avatar", id(m, "avatar"), "title", r.getString("title"), "score", r.getString("score"), "cover_img", r.getString("cover_img"),
                "details", r.getString("details"), "goods_detail", db.host + "index.php?r=post/userAssess&id=" + r.getString("report_id"));
    }

    private JSONArray memberReports(Map<String, String> p, Predicate<JSONObject> f) {
        List<JSONObject> l = db.where("member_reports", f);
        l.sort(newest("report_id"));
        JSONArray a = new JSONArray();
        for (Object r : page(p, l)) a.add(memberReport((JSONObject) r));
        return a;
    }

    private Object memberReport(Map<String, String> p) {
        JSONObject r = db.get("member_reports", "report_id", s(p, "report_id"));
        if (r == null) throw no("测评不存在");
        return obj("reports", memberReport(r));
    }

    // ---------------------------------------------------------------- assessments, qualification

    private JSONObject ability(JSONObject member) {
        return member == null ? null : db.get("abilities", "member_id", member.getString("member_id"));
    }

    /** 0: never applied; otherwise the qualification's apply_status (1 in review, 2 passed, 3 refused). */
    private int abilityStatus(JSONObject member) {
        JSONObject a = ability(member);
        return a == null ? 0 : a.getIntValue("apply_status");
    }

    private JSONObject myApply(JSONObject member, String assessId) {
        String me = id(member, "member_id");
        return db.where("applies", r -> me.equals(r.getString("member_id")) && assessId.equals(r.getString("assess_id")))
                .stream().findFirst().orElse(null);
    }

    /** An assessment with the viewer's application (CePingInfo). */
    private JSONObject assess(JSONObject a, JSONObject viewer) {
        JSONObject v = new JSONObject(true);
        v.putAll(a);
        String id = a.getString("assess_id");
        v.put("assess_num", String.valueOf(db.where("applies", "assess_id", id).size()));
        v.put("goods", goods(db.get("goods", "goods_id", a.getString("goods_id"))));
        v.put("ability_status", abilityStatus(viewer));
        JSONObject ap = myApply(viewer, id);
        v.put("apply_status", ap == null ? 0 : ap.getIntValue("apply_status"));
        if (ap != null) {
            v.put("apply_reason", ap.getString("apply_reason"));
            v.put("refuse_reason", ap.getString("refuse_reason"));
            v.put("address", ap.get("address"));
        }
        return v;
    }

    private JSONArray assessList(Map<String, String> p, Predicate<JSONObject> f) {
        List<JSONObject> l = db.where("assess", f);
        l.sort(newest("assess_id"));
        JSONObject viewer = viewer(p);
        JSONArray a = new JSONArray();
        for (Object x : page(p, l)) a.add(assess((JSONObject) x, viewer));
        return a;
    }

    private JSONObject assessRow(Map<String, String> p) {
        JSONObject a = db.get("assess", "assess_id", s(p, "assess_id"));
        if (a == null) throw no("测评不存在");
        return a;
    }

    private Object assessApply(Map<String, String> p) {
        JSONObject me = me(p), a = assessRow(p);
        if (a.getIntValue("assess_status") != 1) throw no("该测评已停止申请");
        if (abilityStatus(me) != 2) throw no("请先通过测评资格审核");
        if (myApply(me, a.getString("assess_id")) != null) throw no("你已经申请过该测评");
        JSONObject address = db.get("addresses", "address_id", s(p, "address_id"));
        if (address == null || !me.getString("member_id").equals(address.getString("member_id"))) throw no("请选择收货地址");
        int cost = a.getIntValue("apply_integral");
        if (cost > me.getIntValue("integral")) throw no("积分不足");
        if (cost > 0) addPoints(me, -cost, "申请测评：" + a.getString("title"));
        db.add("applies", "apply_id", obj("assess_id", a.getString("assess_id"), "member_id", me.getString("member_id"),
                "address", UserApi.address(address), "apply_reason", need(p, "apply_reason", "请填写申请理由"),
                "apply_status", 1, "refuse_reason", "", "create_time", Db.now()));
        return null;
    }

    private Object applyDetail(Map<String, String> p) {
        JSONObject me = me(p), a = assessRow(p);
        if (myApply(me, a.getString("assess_id")) == null) throw no("尚未申请该测评");
        return obj("apply", assess(a, me));
    }

    private Object userAssess(Map<String, String> p) {
        JSONObject me = me(p);
        String status = s(p, "apply_status");
        List<JSONObject> mine = db.where("applies", r -> me.getString("member_id").equals(r.getString("member_id"))
                && (status.isEmpty() || status.equals(r.getString("apply_status"))));
        mine.sort(newest("apply_id"));
        JSONArray a = new JSONArray();
        for (Object r : page(p, mine)) a.add(assess(db.get("assess", "assess_id", ((JSONObject) r).getString("assess_id")), me));
        return obj("assess", a);
    }

    private JSONObject abilityRow(JSONObject me) {
        JSONObject a = ability(me);
        if (a == null) a = db.add("abilities", "id", obj("member_id", me.getString("member_id"), "apply_status", 0, "refuse_reason", ""));
        return a;
    }

    private Object petAbility(Map<String, String> p) {
        JSONObject a = abilityRow(me(p));
        JSONObject kind = db.get("pet_categories", "category_id", need(p, "pet_category_id", "请选择宠物类型"));
        if (kind == null) throw no("宠物类型不存在");
        JSONObject pet = obj("pet_category_id", kind.getString("category_id"), "pet_category_name", kind.getString("name"));
        for (String k : new String[]{"birthday", "sex", "weight", "is_sterilization", "is_allergy", "staple", "eat_snacks", "exercise"})
            pet.put(k, s(p, k));
        a.put("pet", pet);
        return null;
    }

    /** The applicant's details; reviewed at once: passed when the pet is filled in and the reason has 10 characters or more. */
    private Object userAbility(Map<String, String> p) {
        JSONObject a = abilityRow(me(p));
        if (a.get("pet") == null) throw no("请先填写宠物信息");
        JSONArray images = new JSONArray();
        for (int i = 0; p.containsKey("images[" + i + "]"); i++) images.add(s(p, "images[" + i + "]"));
        if (images.isEmpty()) throw no("请上传至少一张图片");
        for (String k : new String[]{"user_name", "phone", "sex", "province_code", "city_code", "votes"}) a.put(k, need(p, k, "请填写完整的申请信息"));
        a.put("images", images);
        boolean pass = s(p, "votes").length() >= 10;
        a.put("apply_status", pass ? 2 : 3);
        a.put("refuse_reason", pass ? "" : "申请理由不少于10个字，请补充后重新申请");
        return null;
    }

    private Object apply(Map<String, String> p) {
        JSONObject a = ability(me(p));
        if (a == null || a.get("user_name") == null) return obj("apply", new JSONObject());
        JSONObject pat = new JSONObject(true);
        pat.putAll(a.getJSONObject("pet"));
        pat.put("id", a.getString("id"));
        JSONArray images = new JSONArray();
        for (Object u : a.getJSONArray("images")) images.add(obj("file_name", u));
        JSONObject names = db.texts.containsKey("regions") ? db.texts.getJSONObject("regions") : new JSONObject();
        String region = names.getOrDefault(a.getString("province_code"), a.getString("province_code")) + " "
                + names.getOrDefault(a.getString("city_code"), a.getString("city_code"));
        JSONObject member = obj("id", a.getString("id"), "user_name", a.getString("user_name"), "phone", a.getString("phone"),
                "sex", a.getString("sex"), "address", region,
                "province_code", a.getString("province_code"), "city_code", a.getString("city_code"), "votes", a.getString("votes"),
                "image", images, "apply_status", a.getIntValue("apply_status"), "refuse_reason", a.getString("refuse_reason"));
        return obj("apply", obj("pat", pat, "member", member));
    }

    // ---------------------------------------------------------------- points store, orders

    private JSONObject goods(JSONObject g) {
        if (g == null) return null;
        JSONArray images = new JSONArray();
        for (Object u : g.getJSONArray("images")) images.add(obj("file_name", u));
        return obj("goods_id", g.getString("goods_id"), "goods_name", g.getString("goods_name"), "cover_img", g.getString("cover_img"),
                "intro", g.getString("intro"), "goods_detail", db.host + "index.php?r=post/goods&id=" + g.getString("goods_id"),
                "intgeral_price", g.getString("intgeral_price"), "use_intgeral", g.getString("intgeral_price"),
                "market_price", g.getString("market_price"), "goods_price", g.getString("intgeral_price"),
                "goods_num", g.getString("stock"), "images", images, "attr", g.getJSONArray("attr"));
    }

    private JSONObject goodsRow(Map<String, String> p) {
        JSONObject g = db.get("goods", "goods_id", s(p, "goods_id"));
        if (g == null) throw no("商品不存在");
        return g;
    }

    private Object integralMall(Map<String, String> p) {
        JSONObject viewer = viewer(p);
        JSONArray a = new JSONArray();
        for (Object g : page(p, db.where("goods", "mall", "1"))) a.add(goods((JSONObject) g));
        return obj("integral", viewer == null ? "0" : viewer.getString("integral"), "goods", a);
    }

    private Object cart(Map<String, String> p) {
        me(p);
        if (goodsRow(p).getIntValue("stock") < 1) throw no("商品已兑完");
        return obj("deliverys", db.t("deliveries"));
    }

    private Object addOrder(Map<String, String> p) {
        JSONObject me = me(p), g = goodsRow(p);
        int num = n(p, "goods_num", 0), price = g.getIntValue("intgeral_price");
        if (num < 1) throw no("请选择数量");
        if (num > g.getIntValue("stock")) throw no("库存不足");
        JSONObject address = db.get("addresses", "address_id", s(p, "address_id"));
        if (address == null || !me.getString("member_id").equals(address.getString("member_id"))) throw no("请选择收货地址");
        if (price * num > me.getIntValue("integral")) throw no("积分不足");
        JSONObject delivery = db.get("deliveries", "delivery_way", s(p, "delivery_way"));
        addPoints(me, -price * num, "兑换商品：" + g.getString("goods_name"));
        g.put("stock", g.getIntValue("stock") - num);
        JSONObject o = db.add("orders", "order_id", obj("member_id", me.getString("member_id"), "source", n(p, "source", 2),
                "order_status", 1, "create_time", String.valueOf(System.currentTimeMillis()), "order_msg", s(p, "order_msg"),
                "delivery_way", delivery == null ? s(p, "delivery_way") : delivery.getString("delivery_way"),
                "delivery_price", delivery == null ? "0" : delivery.getString("delivery_price"), "actual_pay", String.valueOf(price * num),
                "goods", new JSONArray(List.of(obj("goods_id", g.getString("goods_id"), "num", num, "price", String.valueOf(price)))),
                "address", UserApi.address(address)));
        o.put("order_number", new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", o.getIntValue("order_id")));
        return null;
    }

    /** An order as the list (DingDanBean) or the detail screen (OrderDetailsInfo) reads it. */
    private JSONObject order(JSONObject o, boolean detail) {
        JSONArray goods = new JSONArray();
        for (Object x : o.getJSONArray("goods")) {
            JSONObject item = (JSONObject) x, g = goods(db.get("goods", "goods_id", item.getString("goods_id")));
            g.put("goods_num", item.getString("num"));
            g.put("goods_price", item.getString("price"));
            goods.add(g);
        }
        JSONObject v = obj("order_id", o.getString("order_id"), "order_status", o.getIntValue("order_status"), "source", o.getIntValue("source"),
                "create_time", o.getString("create_time"), "actual_pay", o.getString("actual_pay"), "goods", goods);
        if (detail) for (String k : new String[]{"order_number", "order_msg", "delivery_way", "delivery_price", "address"}) v.put(k, o.get(k));
        return v;
    }

    private Object orderList(Map<String, String> p) {
        String me = me(p).getString("member_id"), status = s(p, "order_status");
        List<JSONObject> l = db.where("orders", o -> me.equals(o.getString("member_id")) && (status.isEmpty() || status.equals(o.getString("order_status"))));
        l.sort(newest("order_id"));
        JSONArray a = new JSONArray();
        for (Object o : page(p, l)) a.add(order((JSONObject) o, false));
        return a;
    }

    private JSONObject myOrder(Map<String, String> p) {
        String me = me(p).getString("member_id");
        JSONObject o = db.get("orders", "order_id", s(p, "order_id"));
        if (o == null || !me.equals(o.getString("member_id"))) throw no("订单不存在");
        return o;
    }

    /** Unpaid or unshipped orders can be cancelled; points paid go back, and so does the stock. */
    private Object cancelOrder(Map<String, String> p) {
        JSONObject o = myOrder(p), me = me(p);
        if (o.getIntValue("order_status") > 1) throw no(o.getIntValue("order_status") == 4 ? "订单已取消" : "订单已发货，无法取消");
        if (o.getIntValue("order_status") == 1 && o.getIntValue("source") == 2) addPoints(me, o.getIntValue("actual_pay"), "取消订单退还积分");
        for (Object x : o.getJSONArray("goods")) {
            JSONObject g = db.get("goods", "goods_id", ((JSONObject) x).getString("goods_id"));
            if (g != null) g.put("stock", g.getIntValue("stock") + ((JSONObject) x).getIntValue("num"));
        }
        o.put("order_status", 4);
        return null;
    }

    /** Shipped orders: the seed's steps, each shown once its hours after the order have passed (the first at once). */
    private Object logistics(Map<String, String> p) {
        JSONObject o = myOrder(p);
        int status = o.getIntValue("order_status");
        if (status != 2 && status != 3) throw no("订单尚未发货");
        long start = o.getLongValue("create_time");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        JSONArray data = new JSONArray();
        for (JSONObject step : db.t("logistics_steps")) {
            long at = start + step.getLongValue("hours") * 3600_000L;
            if (data.isEmpty() || status == 3 || at <= System.currentTimeMillis())
                data.add(0, obj("time", f.format(new Date(at)), "context", step.getString("context")));
        }
        if (status == 3) data.add(0, obj("time", data.getJSONObject(0).getString("time"), "context", "已签收，感谢使用"));
        return obj("logistics", obj("nu", o.getString("nu"), "state", status == 3 ? "3" : "0",
                "logistics_company", o.getString("logistics_company"), "data", data));
    }
}

/*
 * Stand-in for the app's backend server, which can't be had: the web pages the app opens, plain
 * HTML built from the server's data. index.php?r=post/NAME with NAME about, greement, flow (the seed's
 * texts) or topic, platform, userAssess, goods, message (with &id=).
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * Builds an HTML page for a request whose r parameter names it after a five-character prefix.
 * about, greement and flow show that entry of db.texts; names in ROWS fetch a row by the id
 * parameter, and a missing row or an unknown name yields the not-found page. Interpolated values
 * pass through esc.
 */
class Pages {

    static String esc(Object o) {
        return String.valueOf(o == null ? "" : o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String img(Object url) {
        return "<p><img src=\"" + esc(url) + "\" style=\"max-width:100%\"></p>";
    }

    private static final Map<String, String[]> ROWS = Map.of("topic", new String[]{"topics", "topic_id"},
            "platform", new String[]{"reports", "report_id"}, "userAssess", new String[]{"member_reports", "report_id"},
            "goods", new String[]{"goods", "goods_id"}, "message", new String[]{"messages", "message_id"});

    static String page(Db db, Map<String, String> p) {
        String name = p.get("r").substring(5), title, body;
        String[] table = ROWS.get(name);
        JSONObject row = table == null ? null : db.get(table[0], table[1], p.getOrDefault("id", ""));
        if (table != null && row == null) name = "none";
        switch (name) {
            case "about":
            case "greement":
            case "flow":
                title = name.equals("about") ? "关于我们" : name.equals("flow") ? "测评流程" : "用户协议";
                body = "<p>" + esc(db.texts.getString(name)) + "</p>";
                break;
            case "topic":
                title = row.getString("title");
                body = img(row.get("cover_img")) + "<p>" + esc(row.get("content")) + "</p>";
                break;
            case "platform":
                title = row.getString("title");
                body = "<p>" + esc(row.get("category_label")) + " · " + esc(row.get("growth_label")) + "</p><p>平台评分："
                        + esc(row.get("platform_score")) + "</p><p>" + esc(row.get("summary")) + "</p>";
                for (Object u : row.getJSONArray("images")) body += img(u);
                break;
            case "userAssess":
                title = row.getString("title");
                body = img(row.get("cover_img")) + "<p>评分：" + esc(row.get("score")) + "</p><p>" + esc(row.get("details")) + "</p>";
                break;
            case "goods":
                title = row.getString("goods_name");
                body = "<p>" + esc(row.get("intro")) + "</p><p>市场价：￥" + esc(row.get("market_price")) + "</p>";
                for (Object u : row.getJSONArray("images")) body += img(u);
                break;
            case "message":
                title = row.getString("title");
                body = "<p>" + esc(row.get("create_time")) + "</p><p>" + esc(row.get("content")) + "</p>";
                break;
            default:
                title = "页面不存在";
                body = "<p>没有这个页面或内容已删除。</p>";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }
}

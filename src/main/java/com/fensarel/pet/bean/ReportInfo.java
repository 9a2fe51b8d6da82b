/*
 * Holds one member report as plain String fields with getters and setters and no logic; the writer
 * is given by member_id, avatar and nickname, and every field stays null until its setter runs.
 */
package com.fensarel.pet.bean;

/**
 * A member's report (home.memberReprot, home.mreprotdetail): details is HTML, goods_detail a
 * page address.
 */
public class ReportInfo {
    private String report_id;
    private String member_id;
    private String avatar;
    private String nickname;
    private String title;
    /**
     * score is text; parse it before any arithmetic.
     */
    private String score;
    private String cover_img;
    /**
     * details holds HTML markup, so it must be rendered, for example in a WebView or through
     * Html.fromHtml, not set as plain text; goods_detail by contrast is only an address to load.
     */
    private String details;
    private String goods_detail;

    public String getReport_id() {
        return report_id;
    }

    public void setReport_id(String report_id) {
        this.report_id = report_id;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getCover_img() {
        return cover_img;
    }

    public void setCover_img(String cover_img) {
        this.cover_img = cover_img;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getGoods_detail() {
        return goods_detail;
    }

    public void setGoods_detail(String goods_detail) {
        this.goods_detail = goods_detail;
    }

}

/*
 * Holds one system message's title, short content, time and detail address as plain String fields
 * with no logic.
 */
package com.fensarel.pet.bean;

/**
 * A system message (msg.system); detail is the page address shown by XiTongDetaislUI.
 */
public class XiTongInfo {
    private String title;
    private String content;
    private String create_time;
    /**
     * detail is an address to load, not text to show; it stays null until set.
     */
    private String detail;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

}

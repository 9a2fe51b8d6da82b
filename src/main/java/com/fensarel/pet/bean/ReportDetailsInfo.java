/*
 * Holds one platform report as plain fields with getters and setters and no logic; the long text
 * is not stored here but reached through the page address in report_detail, while images holds
 * ImageInfo beans.
 */
package com.fensarel.pet.bean;

import java.util.List;

/**
 * A platform report (home.platformReprot): report_detail is a page address; is_collection is 1
 * when the member keeps it among the favourites.
 */
public class ReportDetailsInfo {
    private String title;
    private String category_label;
    private String growth_label;
    /**
     * Both scores are strings, so showing them as stars or comparing them needs parsing first.
     */
    private String platform_score;
    private String user_score;
    private String report_detail;
    private List<ImageInfo> images;
    /**
     * As an int it starts at 0, the same as a report not kept among the favourites; only 1 means
     * kept, and nothing here checks other values.
     */
    private int is_collection;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategory_label() {
        return category_label;
    }

    public void setCategory_label(String category_label) {
        this.category_label = category_label;
    }

    public String getGrowth_label() {
        return growth_label;
    }

    public void setGrowth_label(String growth_label) {
        this.growth_label = growth_label;
    }

    public String getPlatform_score() {
        return platform_score;
    }

    public void setPlatform_score(String platform_score) {
        this.platform_score = platform_score;
    }

    public String getUser_score() {
        return user_score;
    }

    public void setUser_score(String user_score) {
        this.user_score = user_score;
    }

    public String getReport_detail() {
        return report_detail;
    }

    public void setReport_detail(String report_detail) {
        this.report_detail = report_detail;
    }

    public List<ImageInfo> getImages() {
        return images;
    }

    public void setImages(List<ImageInfo> images) {
        this.images = images;
    }

    public int getIs_collection() {
        return is_collection;
    }

    public void setIs_collection(int is_collection) {
        this.is_collection = is_collection;
    }

}

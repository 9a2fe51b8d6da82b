/*
 * Bean with a collection_id plus an id, two scores, a title, a cover image and two labels, all
 * Strings stored as set without checks. Unlike CePingInfo and PetInfo, it does not implement
 * Serializable, so Java object serialization of an instance throws NotSerializableException.
 */
package com.fensarel.pet.bean;

public class ShouCangInfo {

    /**
     * collection_id is the only field absent from BaoGaoInfo. The other seven share names and
     * types there, so values can be copied between the two field by field.
     */
    private String collection_id;

    private String report_id;
    private String platform_score;

    private String user_score;
    private String title;
    private String cover_img;

    private String category_label;
    private String growth_label;
    public String getCollection_id() {
        return collection_id;
    }

    public void setCollection_id(String collection_id) {
        this.collection_id = collection_id;
    }

    public String getReport_id() {
        return report_id;
    }

    public void setReport_id(String report_id) {
        this.report_id = report_id;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover_img() {
        return cover_img;
    }

    public void setCover_img(String cover_img) {
        this.cover_img = cover_img;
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
}

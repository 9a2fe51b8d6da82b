package com.fensarel.pet.bean;

/**
 * A report category of the home tab's horizontal row.
 */
public class BaoGaoCategoryInfo {
    private String category_id;
    private String title;

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}

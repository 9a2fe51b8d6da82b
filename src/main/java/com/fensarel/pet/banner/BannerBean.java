package com.fensarel.pet.banner;

/**
 * One page of BannerM: the image address, and where a click leads (jump_type is
 * topic / dynamic / web / assess / report, jump_link the id or the web address).
 */
public class BannerBean {
    private String jump_type;
    private String jump_link;
    private String image;

    /**
     * Used by FastJsonTools when the banner list comes from the server.
     */
    public BannerBean() {
    }

    public BannerBean(String jump_type, String jump_link, String image) {
        this.jump_type = jump_type;
        this.jump_link = jump_link;
        this.image = image;
    }

    public String getJump_type() {
        return jump_type;
    }

    public void setJump_type(String jump_type) {
        this.jump_type = jump_type;
    }

    public String getJump_link() {
        return jump_link;
    }

    public void setJump_link(String jump_link) {
        this.jump_link = jump_link;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}

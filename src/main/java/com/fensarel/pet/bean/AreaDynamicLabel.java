/*
 * Holds one community topic label: an id, a name, an icon address, an introduction and a list of
 * images that reuse the post file type.
 */
package com.fensarel.pet.bean;

import java.util.List;

/**
 * A topic label (话题) of the community, with its icon, its introduction and its images.
 */
public class AreaDynamicLabel {
    private String label_id;
    private String label_name;
    private String label_icon;
    private String label_intro;
    /**
     * Stays null until set, so callers must check it before looping over the images.
     */
    private List<AreaDynamicImage> images;

    public String getLabel_id() {
        return label_id;
    }

    public void setLabel_id(String label_id) {
        this.label_id = label_id;
    }

    public String getLabel_name() {
        return label_name;
    }

    public void setLabel_name(String label_name) {
        this.label_name = label_name;
    }

    public String getLabel_icon() {
        return label_icon;
    }

    public void setLabel_icon(String label_icon) {
        this.label_icon = label_icon;
    }

    public String getLabel_intro() {
        return label_intro;
    }

    public void setLabel_intro(String label_intro) {
        this.label_intro = label_intro;
    }

    public List<AreaDynamicImage> getImages() {
        return images;
    }

    public void setImages(List<AreaDynamicImage> images) {
        this.images = images;
    }

}

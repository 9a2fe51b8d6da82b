/*
 * Holds a saved draft: the post id, an int type, the text, a creation time, both media lists and
 * the topic labels. The type is an int here, unlike the String type in the feed and detail forms,
 * so it is compared with == 2.
 */
package com.fensarel.pet.bean;

import java.util.List;

/**
 * A draft post (community.draftList). type 2 is a video draft (video), any other an image draft
 * (images); FaBuUI gets it as JSON under "caGaoInfo".
 */
public class CaoGaoInfo {
    private String dynamic_id;
    /**
     * An int that stays 0 until set, and 0 is not 2, so an unset draft counts as an image draft.
     */
    private int type;
    private String content;
    private String create_time;
    /**
     * Only one of this list and the video list is expected to be used, chosen by type; both stay
     * null until set.
     */
    private List<AreaDynamicImage> images;
    private List<AreaDynamicImage> video;
    private List<AreaDynamicLabel> labels;

    public String getDynamic_id() {
        return dynamic_id;
    }

    public void setDynamic_id(String dynamic_id) {
        this.dynamic_id = dynamic_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public List<AreaDynamicImage> getImages() {
        return images;
    }

    public void setImages(List<AreaDynamicImage> images) {
        this.images = images;
    }

    public List<AreaDynamicImage> getVideo() {
        return video;
    }

    public void setVideo(List<AreaDynamicImage> video) {
        this.video = video;
    }

    public List<AreaDynamicLabel> getLabels() {
        return labels;
    }

    public void setLabels(List<AreaDynamicLabel> labels) {
        this.labels = labels;
    }

}

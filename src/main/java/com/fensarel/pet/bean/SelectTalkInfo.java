package com.fensarel.pet.bean;

import java.io.Serializable;

/**
 * A topic label to pick for a new post (community.dynamicLabel); selected is kept on this side.
 */
public class SelectTalkInfo implements Serializable {
    private String label_id;
    private String label_name;
    private boolean selected;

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

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}

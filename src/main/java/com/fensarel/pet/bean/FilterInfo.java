package com.fensarel.pet.bean;

/**
 * A photo filter of FilterUI's list: its name and whether it is the chosen one.
 */
public class FilterInfo {
    private String name;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}

package com.fensarel.pet.bean;

/**
 * An image or a video file of a post, by its address.
 */
public class AreaDynamicImage {
    private String file_name;

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

}

package com.fensarel.pet.bean;

import java.util.List;

/**
 * A photo album folder of the device: its name and its images (AlbumHelper fills it).
 */
public class ImageBucket {
    private String name;
    private List<ImageItem> images;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ImageItem> getImages() {
        return images;
    }

    public void setImages(List<ImageItem> images) {
        this.images = images;
    }

}

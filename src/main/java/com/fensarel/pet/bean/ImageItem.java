package com.fensarel.pet.bean;

/**
 * A picture of the device's photo album, by its file path.
 */
public class ImageItem {
    private String imagePath;

    public ImageItem() {
    }

    public ImageItem(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

}

/*
 * Serializable description of one image: an id, file and thumbnail names, size, height, width and
 * an int type. Size and dimensions are Strings, so callers must parse them before any arithmetic.
 */
package com.fensarel.pet.bean;

import java.io.Serializable;

public class ImageInfo implements Serializable {
    private String image_id;
    private String file_name;
    private String thumb_name;
    private String file_size;
    private String file_height;
    private String file_width;

    private int type;

    /**
     * Leaves every String null and type at 0. It must exist alongside the three-argument
     * constructor, because declaring any constructor removes Java's implicit default.
     */
    public ImageInfo() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Arguments come in name, width, height order. For example, ("a.jpg", "640", "480") gives
     * width 640 and height 480. image_id, thumb_name, file_size and type stay unset.
     */
    public ImageInfo(String file_name, String file_width, String file_height) {
        this.file_name = file_name;
        this.file_height = file_height;
        this.file_width = file_width;
    }

    public String getImage_id() {
        return image_id;
    }

    public void setImage_id(String image_id) {
        this.image_id = image_id;
    }

    public String getThumb_name() {
        return thumb_name;
    }

    public void setThumb_name(String thumb_name) {
        this.thumb_name = thumb_name;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getFile_height() {
        return file_height;
    }

    public void setFile_height(String file_height) {
        this.file_height = file_height;
    }

    public String getFile_width() {
        return file_width;
    }

    public void setFile_width(String file_width) {
        this.file_width = file_width;
    }

    public String getFile_size() {
        return file_size;
    }

    public void setFile_size(String file_size) {
        this.file_size = file_size;
    }
}

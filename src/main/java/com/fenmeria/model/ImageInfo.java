package com.fenmeria.model;

/**
 * Where a meal's or menu's image is kept in the cloud storage; an empty or missing path means the
 * item has no image there.
 */
public class ImageInfo {

    private String imagePath;

    public ImageInfo() {
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}

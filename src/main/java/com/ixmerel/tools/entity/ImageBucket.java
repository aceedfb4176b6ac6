/*
 * A device photo album as a folder name and the list of its pictures, kept Serializable so it can
 * be passed as a whole.
 */
package com.ixmerel.tools.entity;

import java.io.Serializable;
import java.util.List;

/** A photo album on the device: its folder name and its pictures. */
public class ImageBucket implements Serializable {

    private static final long serialVersionUID = 1L;

    private String bucketName;
    /**
     * Stays null until set; the getter returns the list itself, so changes to it show in the
     * bucket.
     */
    private List<ImageItem> imageItemList;

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public List<ImageItem> getImageItemList() {
        return imageItemList;
    }

    public void setImageItemList(List<ImageItem> imageItemList) {
        this.imageItemList = imageItemList;
    }
}

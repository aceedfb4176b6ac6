/*
 * One picture, described by an id, a thumbnail path, an original path and a rotation angle, kept
 * Serializable so it can be passed between screens.
 */
package com.ixmerel.tools.entity;

import java.io.Serializable;

/** One picture: a photo on the device (origin and thumbnail paths) or a picture on the server (url). */
public class ImageItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String thumbnail_path;
    private String origin_path;
    private int rotationDegree;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getThumbnail_path() {
        return thumbnail_path;
    }

    public String getOrigin_path() {
        return origin_path;
    }

    public void setOrigin_path(String origin_path) {
        this.origin_path = origin_path;
    }

    public int getRotationDegree() {
        return rotationDegree;
    }

    public void setRotationDegree(int rotationDegree) {
        this.rotationDegree = rotationDegree;
    }

    @Override
    public String toString() {
        // Lists every field, null ones as "null", to help with logging and debugging.
        return "ImageItem{id=" + id + ", thumbnail_path=" + thumbnail_path + ", origin_path=" + origin_path
                + ", rotationDegree=" + rotationDegree + "}";
    }
}

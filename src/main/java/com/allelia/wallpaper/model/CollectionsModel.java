/*
 * Gson fills these fields from a collection's JSON by field name, and SerializedName maps the
 * snake_case keys. A key absent from the JSON leaves its field null or 0. The class is
 * Serializable so MainActivity can put it in a Bundle, and it reuses the photo model's User, plus
 * a GetPhotosModel for the cover.
 */
package com.allelia.wallpaper.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One collection as the photo API returns it. The cover photo may be null.
 */
public class CollectionsModel implements Serializable {
    private int id;
    private String title;
    private GetPhotosModel.User user;
    private List<Tag> tags;
    @SerializedName("cover_photo")
    private GetPhotosModel coverPhoto;
    @SerializedName("total_photos")
    private int totalPhotos;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public GetPhotosModel.User getUser() {
        return user;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public GetPhotosModel getCoverPhoto() {
        return coverPhoto;
    }

    public int getTotalPhotos() {
        return totalPhotos;
    }

    public static class Tag implements Serializable {
        private String title;

        public String getTitle() {
            return title;
        }
    }
}

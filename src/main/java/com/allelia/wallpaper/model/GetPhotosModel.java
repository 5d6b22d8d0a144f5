/*
 * Gson builds this photo, its user, the user's profile image and its URLs from the API's JSON, and
 * PreferenceApp writes it back to JSON for the favourites. Every nested class implements
 * Serializable too, because putting the photo into an Intent or Bundle serializes the whole object
 * graph, and one non-serializable member would make that fail.
 */
package com.allelia.wallpaper.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One photo as the photo API returns it; Serializable all through, as screens pass it in extras.
 */
public class GetPhotosModel implements Serializable {
    private String id;
    private User user;
    private Urls urls;

    public String getId() {
        return id;
    }

    public User getUser() {
        return user;
    }

    public Urls getUrls() {
        return urls;
    }

    public static class User implements Serializable {
        private String name;
        private String location;
        @SerializedName("profile_image")
        private ProfileImage profileImage;

        public String getName() {
            return name;
        }

        public String getLocation() {
            return location;
        }

        public ProfileImage getProfileImage() {
            return profileImage;
        }
    }

    public static class ProfileImage implements Serializable {
        private String medium;

        public String getMedium() {
            return medium;
        }
    }

    public static class Urls implements Serializable {
        private String regular;

        public String getRegular() {
            return regular;
        }
    }
}

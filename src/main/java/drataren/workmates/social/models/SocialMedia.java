package drataren.workmates.social.models;

import java.io.Serializable;

import drataren.workmates.shared.utilities.StringHelper;

public class SocialMedia implements Serializable {
    /**The image id will be resourceId if thumbnailResourceId is empty otherwise it will be thumbnailResourceId*/
    public String resourceId;
    public Integer resourceWidth;
    public Integer resourceHeight;
    public String thumbnailResourceId;
    public Double durationInSeconds;

    /**
     * Prefers the thumbnail id. A null or empty thumbnailResourceId falls back to resourceId.
     */
    public String getImageResourceId() {
        return StringHelper.isEmpty(thumbnailResourceId) ? resourceId : thumbnailResourceId;
    }
}

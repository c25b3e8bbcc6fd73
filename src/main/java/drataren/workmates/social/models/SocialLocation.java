/*
 * Describes a place, built either empty or from a Places API Place. Because rating is transient,
 * Java serialization drops it.
 */
package drataren.workmates.social.models;

import com.google.android.libraries.places.api.model.Place;

import java.io.Serializable;
import java.util.Date;

import drataren.android.common.ui.recyclerView.adapter.DetectableChange;

public class SocialLocation implements Serializable, DetectableChange {
    public String name;
    transient public Double rating;
    public String address;
    public Double latitude;
    public Double longitude;

    public SocialLocation() {

    }

    public SocialLocation(Place place) {
        if (place != null) {
            this.name = place.getName();
            this.rating = place.getRating();
            this.address = place.getAddress();
            this.latitude = place.getLatLng().latitude;
            this.longitude = place.getLatLng().longitude;
            // A Place without a rating gets 0 instead of null.
            if (rating == null) this.rating = 0d;
        }
    }

    @Override
    public Date getLastChanged() {
        // Returns the current time on every call, so change detection sees a new stamp each time.
        return new Date();
    }
}

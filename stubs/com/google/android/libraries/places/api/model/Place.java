/*
 * Stand-in for com.google.android.libraries.places.api.model.Place (Google Places is not served here): a place as the app
 * reads it. Places are given to Places.setCurrentPlaces by a test or the start.
 */
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    public enum Field {
        ID, NAME, RATING, LAT_LNG, ADDRESS
    }

    private final String id;
    private final String name;
    private final String address;
    private final LatLng latLng;
    private final Double rating;

    public Place(String id, String name, String address, LatLng latLng, Double rating) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
        this.rating = rating;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public Double getRating() {
        return rating;
    }
}

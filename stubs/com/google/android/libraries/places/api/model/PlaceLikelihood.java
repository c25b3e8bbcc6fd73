/*
 * Stand-in for com.google.android.libraries.places.api.model.PlaceLikelihood (Google Places is not served here).
 */
package com.google.android.libraries.places.api.model;

public final class PlaceLikelihood {
    private final Place place;

    public PlaceLikelihood(Place place) {
        this.place = place;
    }

    public Place getPlace() {
        return place;
    }
}

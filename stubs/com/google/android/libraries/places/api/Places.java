/*
 * Stand-in for com.google.android.libraries.places.api.Places (Google Places is not served here): its clients answer
 * findCurrentPlace with the places given to setCurrentPlaces (none until then), each as a likelihood, in the given order.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.PlaceLikelihood;
import com.google.android.libraries.places.api.net.FindCurrentPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.List;

public final class Places {
    private static volatile List<Place> currentPlaces = new ArrayList<>();

    private Places() {
    }

    public static void setCurrentPlaces(List<Place> places) {
        currentPlaces = new ArrayList<>(places);
    }

    public static PlacesClient createClient(Context context) {
        return request -> {
            List<PlaceLikelihood> likelihoods = new ArrayList<>();
            for (Place place : currentPlaces) likelihoods.add(new PlaceLikelihood(place));
            return Tasks.forResult(new FindCurrentPlaceResponse(likelihoods));
        };
    }
}

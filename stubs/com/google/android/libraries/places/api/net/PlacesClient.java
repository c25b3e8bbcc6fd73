/*
 * Stand-in for com.google.android.libraries.places.api.net.PlacesClient (Google Places is not served here).
 */
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;

public interface PlacesClient {
    Task<FindCurrentPlaceResponse> findCurrentPlace(FindCurrentPlaceRequest request);
}

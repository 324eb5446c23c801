// Stand-in for Google Places SDK's PlacesClient: searches the places listed in
// stubs/com/google/android/libraries/places/places.csv (name,address,latitude,longitude; read
// from the class path). A place's id is its data row number ("1" = first place). Answers are
// real play-services-tasks Tasks; an unknown id fails with an ApiException.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlacesClient {
    private static List<Place> places;

    private static synchronized List<Place> places() {
        if (places != null) return places;
        List<Place> list = new ArrayList<>();
        Pattern row = Pattern.compile("([^,]*),\"?(.*?)\"?,([^,]*),([^,]*)");
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                PlacesClient.class.getResourceAsStream("/com/google/android/libraries/places/places.csv"),
                StandardCharsets.UTF_8))) {
            in.readLine(); // header
            for (String line; (line = in.readLine()) != null; ) {
                Matcher m = row.matcher(line.trim());
                if (!m.matches()) continue;
                list.add(new Place(String.valueOf(list.size() + 1), m.group(1), m.group(2),
                        new LatLng(Double.parseDouble(m.group(3)), Double.parseDouble(m.group(4)))));
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return places = list;
    }

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        String query = request.getQuery() == null ? "" : request.getQuery().trim().toLowerCase(Locale.ROOT);
        List<AutocompletePrediction> found = new ArrayList<>();
        if (!query.isEmpty()) {
            for (Place p : places()) {
                // A place matches only when its name holds the query as a plain lowercase
                // substring, listed in file order, unlike the SDK's service, which ranks its own
                // matches.
                if (p.getName().toLowerCase(Locale.ROOT).contains(query)) {
                    found.add(new AutocompletePrediction(p.getId(), p.getName(), p.getAddress()));
                }
            }
        }
        // The task is already complete when returned, while the SDK's finishes later after a
        // network request; the session token is not read.
        return Tasks.forResult(new FindAutocompletePredictionsResponse(found));
    }

    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        for (Place p : places()) {
            // The whole place is returned whatever fields the request names, while the SDK fills
            // in only the requested fields.
            if (p.getId().equals(request.getPlaceId())) return Tasks.forResult(new FetchPlaceResponse(p));
        }
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "Place not found: " + request.getPlaceId())));
    }
}

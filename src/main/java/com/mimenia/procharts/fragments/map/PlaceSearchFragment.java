/*
 * Searches places with the Google Places SDK and acts on a chosen result. Each text change sends
 * an autocomplete query using the session token made in onCreateView, and the success callback
 * replaces predictions and hands that list to the adapter. Tapping a row shows a dialog whose
 * choices 0 to 2 match the switch: 0 fetches the place's coordinates and opens Google Maps
 * navigation, 1 fetches them and starts navigation through StatusManager after a subscription
 * check, and 2 closes the dialog. Row positions line up with predictions indexes because the
 * adapter shows that same list.
 */
package com.mimenia.procharts.fragments.map;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.mimenia.procharts.MainActivity;
import com.mimenia.procharts.R;
import com.mimenia.procharts.adapter.PlaceSearchAdapter;
import com.mimenia.procharts.manager.StatusManager;
import com.mimenia.procharts.manager.SubscriptionManager;
import com.mimenia.procharts.manager.UIManager;
import com.mimenia.procharts.utils.UIUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlaceSearchFragment extends Fragment {

    PlacesClient placesClient;
    AutocompleteSessionToken token;

    EditText searchEditText;
    ListView listView;
    PlaceSearchAdapter adapter;

    MainActivity mActivity;
    /**
     * Starts empty, matching the empty adapter. Each autocomplete response replaces it as a whole
     * rather than adding to it.
     */
    List<AutocompletePrediction> predictions =  new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_place_search, container, false);
        // One token per created view; every autocomplete request from this view shares it.
        token = AutocompleteSessionToken.newInstance();
        // The SDK is initialized with the key before createClient, and both run before initUI, so
        // the text watcher always has a client to query.
        Places.initialize(getActivity(), getResources().getString(R.string.google_map_key));
        placesClient = Places.createClient(getActivity());
        initUI(rootView);
        return rootView;
    }

    private void initUI(View rootView) {
        UIManager.getInstance().configureActionBar(false, R.string.search);
        searchEditText = rootView.findViewById(R.id.edt_search);
        listView = rootView.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                UIUtility.hideSoftKeyboard(getActivity());
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.search_question);
                // which is the index of the tapped entry in options, so reordering options means
                // reordering these cases.
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                openDirections(position);
                                break;
                            case 1:
                                // When validateExpiration returns true, the subscription alert is
                                // shown and return leaves the click handler before any place is
                                // fetched.
                                if (SubscriptionManager.getInstance().validateExpiration()) {
                                    SubscriptionManager.getInstance().showSubscriptionAlert(PlaceSearchFragment.this);
                                    return;
                                }

                                // Only ID, NAME and LAT_LNG are requested; LAT_LNG is what the
                                // success callback reads.
                                List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG);
                                // position comes from the tapped list row, so it indexes the
                                // predictions list the adapter was given.
                                FetchPlaceRequest request = FetchPlaceRequest.builder(predictions.get(position).getPlaceId(), placeFields).build();
                                placesClient.fetchPlace(request).addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
                                    @Override
                                    public void onSuccess(FetchPlaceResponse fetchPlaceResponse) {
                                        StatusManager.getInstance(getActivity()).startNavigation(fetchPlaceResponse.getPlace().getLatLng().latitude, fetchPlaceResponse.getPlace().getLatLng().longitude);
                                        // false keeps mainFragment on the stack and removes
                                        // everything above it, so the user lands on the main
                                        // screen once navigation has started.
                                        mActivity.navController.popBackStack(R.id.mainFragment, false);
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        // Failures show the exception's message in a long toast.
                                        Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                });


                                break;
                            case 2:
                                dialog.dismiss();
                                break;
                        }
                    }
                });
                builder.show();
            }
        });
        adapter = new PlaceSearchAdapter(this);
        listView.setAdapter(adapter);
        searchEditText.addTextChangedListener(filterTextWatcher);
    }

    private void openDirections(int position) {
        List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG);
        FetchPlaceRequest request = FetchPlaceRequest.builder(predictions.get(position).getPlaceId(), placeFields).build();
        placesClient.fetchPlace(request).addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
            @Override
            public void onSuccess(FetchPlaceResponse fetchPlaceResponse) {
                // The coordinates are joined with a comma, so a place at latitude 10.5 and
                // longitude -20.25 gives google.navigation:q=10.5,-20.25.
                Uri gmmIntentUri = Uri.parse("google.navigation:q="+fetchPlaceResponse.getPlace().getLatLng().latitude + "," + fetchPlaceResponse.getPlace().getLatLng().longitude);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                // setPackage limits the intent to Google Maps. If Maps is not installed,
                // resolveActivity returns null and nothing opens.
                // The answer can arrive after the user has left this screen, when getActivity() is
                // null, so the activity kept from onAttach starts it.
                if (mapIntent.resolveActivity(mActivity.getPackageManager()) != null) {
                    mActivity.startActivity(mapIntent);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void filterPlaces(String text) {
        // The query is the full current text, not just the change, and the session token ties the
        // series of queries together.
        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder().setSessionToken(token).setQuery(text).build();

        placesClient.findAutocompletePredictions(request).addOnSuccessListener(new OnSuccessListener<FindAutocompletePredictionsResponse>() {
            @Override
            public void onSuccess(FindAutocompletePredictionsResponse response) {
                // The response list replaces the field, and the adapter gets that same list so
                // that row positions match predictions.
                predictions = response.getAutocompletePredictions();
                adapter.setPredictions(predictions);
                adapter.notifyDataSetChanged();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                // Only ApiException failures are logged, with their status code; other exception
                // types leave no log.
                if (exception instanceof ApiException) {
                    ApiException apiException = (ApiException) exception;
                    Log.e("Place--", "Place not found: " + apiException.getStatusCode());
                }
            }
        });
    }

    /**
     * Only onTextChanged acts. Each change, including a deletion, sends one request with the whole
     * text, and each response replaces the list when it arrives.
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            filterPlaces(s.toString());
        }

    };

    /**
     * Entry order is the contract with the dialog switch: 0 is directions, 1 is navigate, 2 is
     * cancel.
     */
    String[] options = {"Get Directions", "Navigate To", "Cancel"};

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (MainActivity) context;
    }
}

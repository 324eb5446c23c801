// Stand-in for Google Places SDK's AutocompletePrediction: a matching place's id, its name
// (primary text) and address (secondary text). The app passes no match style, so none is applied.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

public final class AutocompletePrediction {
    private final String placeId, primary, secondary;

    public AutocompletePrediction(String placeId, String primary, String secondary) {
        this.placeId = placeId;
        this.primary = primary;
        this.secondary = secondary;
    }

    public String getPlaceId() { return placeId; }

    public SpannableString getPrimaryText(CharacterStyle matchStyle) { return new SpannableString(primary); }

    public SpannableString getSecondaryText(CharacterStyle matchStyle) { return new SpannableString(secondary); }
}

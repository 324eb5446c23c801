package com.mimenia.procharts.manager;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mimenia.procharts.R;
import com.mimenia.procharts.model.User;
import com.mimenia.procharts.model.Waypoint;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Calls to the app's account and data server, whose address is the api_url string resource. Every
 * call is a form-encoded POST to a path below that address; answers and errors arrive on the main
 * thread. A failed call hands the "message" of the server's error answer to errorCallback.
 */
public class ApiManager {
    private static ApiManager mInstance;
    private Context mContext;
    private RequestQueue requestQueue;

    public interface S3BucketUploadListner {
        void onUploadCompleted(String imageName);

        void onUploadFailed();
    }

    public static synchronized ApiManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ApiManager();
            mInstance.mContext = context.getApplicationContext();
            mInstance.requestQueue = Volley.newRequestQueue(mInstance.mContext);
        }
        return mInstance;
    }

    /**
     * On success stores the profile (subscriptions never null), EMAIL, PASSWORD and IS_LOGIN, then
     * hands the profile to successCallback(JSONObject).
     */
    public void signIn(final String email, final String password, final ApiListener listener) {
        post("api/signin", params("email", email, "password", password), response -> {
            try {
                JSONObject profile = new JSONObject(response);
                User user = new Gson().fromJson(response, User.class);
                if (user.subscriptions == null) {
                    user.subscriptions = new ArrayList<>();
                }
                DataManager dataManager = DataManager.getInstance(mContext);
                dataManager.put(DataManager.MY_PROFILE, user);
                dataManager.put(DataManager.EMAIL, email);
                dataManager.put(DataManager.PASSWORD, password);
                dataManager.put(DataManager.IS_LOGIN, true);
                listener.successCallback(profile);
            } catch (JSONException | JsonParseException e) {
                listener.errorCallback(e.getMessage());
            }
        }, listener);
    }

    public void createAccount(String email, String password, final ApiListener listener) {
        post("api/account", params("email", email, "password", password),
                response -> listener.successCallback(field(response, "message")), listener);
    }

    public void forgotPassword(String email, final ApiListener listener) {
        post("api/password/forgot", params("email", email), response -> jsonAnswer(response, listener), listener);
    }

    /** Keeps the stored PASSWORD current once the server accepts the new one. */
    public void changePassword(String oldPassword, final String newPassword, String email, final ApiListener listener) {
        post("api/password", params("email", email, "oldPassword", oldPassword, "newPassword", newPassword), response -> {
            DataManager.getInstance(mContext).put(DataManager.PASSWORD, newPassword);
            listener.successCallback(field(response, "message"));
        }, listener);
    }

    public void updateDisplayName(String email, String password, String displayName, final ApiListener listener) {
        post("api/displayname", params("email", email, "password", password, "displayName", displayName),
                response -> listener.successCallback(field(response, "message")), listener);
    }

    /** Stores the token the server gives under TOKEN; a failure leaves the stored one. */
    public void getToken(String email, String userId) {
        post("api/token", params("email", email, "userId", userId),
                response -> DataManager.getInstance(mContext).put("TOKEN", field(response, "token")), error -> { });
    }

    public void sendPurchaseInfo(int userId, String productId, String purchaseToken, final ApiListener listener) {
        post("api/purchase", params("userId", String.valueOf(userId), "productId", productId, "purchaseToken", purchaseToken),
                response -> listener.successCallback(field(response, "message")), listener);
    }

    /** Replaces the signed-in user's waypoint file on the server with these waypoints (a JSON array). */
    public void uploadWaypoint(Context context, List<Waypoint> waypoints, final S3BucketUploadListner listener) {
        post("api/waypoints/upload", params("email", DataManager.getInstance(context).getValue(DataManager.EMAIL, ""),
                        "waypoints", new Gson().toJson(waypoints)),
                response -> listener.onUploadCompleted(field(response, "file")), error -> listener.onUploadFailed());
    }

    /** Hands the JSON array text of the signed-in user's waypoint file to successCallback(String). */
    public void downloadWaypoint(Context context, final ApiListener listener) {
        post("api/waypoints/download", params("email", DataManager.getInstance(context).getValue(DataManager.EMAIL, "")),
                listener::successCallback, listener);
    }

    public void deleteWaypoints(Context context, final S3BucketUploadListner listener) {
        post("api/waypoints/delete", params("email", DataManager.getInstance(context).getValue(DataManager.EMAIL, "")),
                response -> listener.onUploadCompleted(field(response, "message")), error -> listener.onUploadFailed());
    }

    /** Spots of a type (15 tides, 16 currents) inside the box, as {"items":[{"item":{...}}]}. */
    public void getPoiSpots(int type, double minLat, double maxLon, double minLon, double maxLat, final ApiListener listener) {
        post("api/poi", params("type", String.valueOf(type), "minLat", String.valueOf(minLat), "maxLon", String.valueOf(maxLon),
                "minLon", String.valueOf(minLon), "maxLat", String.valueOf(maxLat)), response -> jsonAnswer(response, listener), listener);
    }

    private void post(String path, final Map<String, String> params, Response.Listener<String> onAnswer, final ApiListener listener) {
        post(path, params, onAnswer, error -> listener.errorCallback(errorMessage(error)));
    }

    private void post(String path, final Map<String, String> params, Response.Listener<String> onAnswer, Response.ErrorListener onError) {
        StringRequest request = new StringRequest(Request.Method.POST, mContext.getString(R.string.api_url) + path, onAnswer, onError) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        request.setShouldCache(false);
        // no retry: a repeated create account or purchase would not be the same
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    private static Map<String, String> params(String... namesAndValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.put(namesAndValues[i], namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1]);
        }
        return params;
    }

    private static void jsonAnswer(String response, ApiListener listener) {
        try {
            listener.successCallback(new JSONObject(response));
        } catch (JSONException e) {
            listener.errorCallback(e.getMessage());
        }
    }

    /** The named text of a JSON object answer, or the answer itself when it has none. */
    private static String field(String response, String name) {
        try {
            return new JSONObject(response).optString(name, response);
        } catch (JSONException e) {
            return response;
        }
    }

    private static String errorMessage(VolleyError error) {
        if (error.networkResponse != null && error.networkResponse.data != null) {
            return field(new String(error.networkResponse.data, StandardCharsets.UTF_8), "message");
        }
        return error.getMessage() != null ? error.getMessage() : "Could not reach the server.";
    }
}

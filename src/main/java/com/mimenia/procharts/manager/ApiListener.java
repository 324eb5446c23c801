package com.mimenia.procharts.manager;

import org.json.JSONObject;

/**
 * Answer of an ApiManager call. Each call reports through one of the two success callbacks (see
 * ApiManager), or through errorCallback with the server's message.
 */
public interface ApiListener {
    void successCallback(JSONObject jsonObject);

    void successCallback(String response);

    void errorCallback(String errorMessage);
}

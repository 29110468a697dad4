/*
 * Carries the authentication reply. Gson fills restaurantId and token from the annotated JSON
 * keys, and since there are no setters, the two getters are the only way callers read them.
 */
package com.fenmeria.getir.auth;

import com.google.gson.annotations.SerializedName;

public class GetirAuthRes {
    @SerializedName("restaurantId")
    private String restaurantId;

    @SerializedName("token")
    private String token;

    public GetirAuthRes() {
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "GetirAuth{" +
                "restaurantId='" + restaurantId + '\'' +
                ", token='" + token + '\'' +
                '}';
    }
}

/*
 * Holds the two secret keys for an authentication request body. Gson uses the @SerializedName
 * annotations for the JSON keys, so renaming a field leaves the payload unchanged.
 */
package com.fenmeria.getir.auth;

import com.google.gson.annotations.SerializedName;

public class GetirAuthReq {

    @SerializedName("appSecretKey")
    private String appSecretKey;

    @SerializedName("restaurantSecretKey")
    private String restaurantSecretKey;

    public GetirAuthReq() {
    }

    /**
     * The second argument is stored as restaurantSecretKey and is written under that key.
     */
    public GetirAuthReq(String appSecretKey, String apiToken) {
        this.appSecretKey = appSecretKey;
        this.restaurantSecretKey = apiToken;
    }

    public void setAppSecretKey(String appSecretKey) {
        this.appSecretKey = appSecretKey;
    }

    public void setRestaurantSecretKey(String restaurantSecretKey) {
        this.restaurantSecretKey = restaurantSecretKey;
    }

    @Override
    public String toString() {
        return "GetirAuth{" +
                "appSecretKey='" + appSecretKey + '\'' +
                ", restaurantSecretKey='" + restaurantSecretKey + '\'' +
                '}';
    }
}

package com.obralia.chessmemorizer.helper.iap.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the store signed it (its JSON data). */
public class Purchase {
    private final String json;
    private final String sku;
    private final String developerPayload;

    Purchase(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        this.json = json;
        sku = o.optString("productId");
        developerPayload = o.optString("developerPayload");
    }

    public String getSku() {
        return sku;
    }

    /** The payload the app gave when buying; empty when there was none. */
    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        return "Purchase: " + json;
    }
}

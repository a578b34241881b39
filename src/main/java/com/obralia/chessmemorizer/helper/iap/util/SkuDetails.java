package com.obralia.chessmemorizer.helper.iap.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A product as the store lists it. */
public class SkuDetails {
    final String sku;
    private final String price;

    SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        price = o.optString("price");
    }

    /** The formatted price, with its currency. */
    public String getPrice() {
        return price;
    }
}

package com.obralia.chessmemorizer.helper.iap.util;

import java.util.HashMap;
import java.util.Map;

/** What the store reported: the verified purchases and the product details, by SKU. */
public class Inventory {
    final Map<String, Purchase> purchases = new HashMap<String, Purchase>();
    final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();

    /** The verified purchase of the item, or null when it is not owned. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    /** The item's details, or null when the store doesn't know it. */
    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }
}

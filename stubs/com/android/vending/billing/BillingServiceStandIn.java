// Stands in for the store's in-app billing service: billing is supported, items have a list price,
// nothing is owned unless a test marks it so, and a purchase is never paid (its screen answers
// "user cancelled"). It holds no signing key, so nothing it hands out passes a signature check by itself.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingServiceStandIn extends Service {
    static final String PRICE = "$0.99";
    private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

    // For tests only: the store now reports the item as owned, with this purchase data and signature.
    public void markOwned(String sku, String purchaseJson, String signature) {
        owned.put(sku, new String[]{purchaseJson, signature});
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return "inapp".equals(type) ? 0 : 3;
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                ArrayList<String> details = new ArrayList<String>();
                try {
                    for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                        details.add(new JSONObject().put("productId", sku).put("type", type)
                                .put("price", PRICE).toString());
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                Bundle result = answer(0);
                result.putStringArrayList("DETAILS_LIST", details);
                return result;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                       String developerPayload) {
                if (owned.containsKey(sku)) return answer(7);
                // The purchase screen the host shows; it carries the store's answer: cancelled, unpaid.
                Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                        .putExtra("RESPONSE_CODE", 1);
                Bundle result = answer(0);
                result.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingServiceStandIn.this, 0, screen,
                        PendingIntent.FLAG_IMMUTABLE));
                return result;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(),
                        signatures = new ArrayList<String>();
                for (Map.Entry<String, String[]> item : owned.entrySet()) {
                    skus.add(item.getKey());
                    data.add(item.getValue()[0]);
                    signatures.add(item.getValue()[1]);
                }
                Bundle result = answer(0);
                result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
                result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                return result;
            }
        };
    }

    private static Bundle answer(int responseCode) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", responseCode);
        return result;
    }
}

/*
 * Reports the outcome of each billing call to a listener as an IabResult holding a store or helper
 * code. startSetup must succeed first: it binds the service and sets setupDone, which startAsync
 * checks before any query or purchase. startAsync also lets only one operation run at a time,
 * recorded in asyncOperation. The inventory query releases that slot before calling back. A
 * purchase keeps the slot until handleActivityResult, which the activity must forward its results
 * to, gets the buy screen's answer. Purchase data from both paths passes verify before a Purchase
 * is built.
 */
package com.obralia.chessmemorizer.helper.iap.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.obralia.chessmemorizer.activities.MainActivity;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service (version 3) for one-time items: setup, the inventory
 * of owned items with their prices, and the purchase flow. A purchase counts only when the store's
 * signature of its data verifies against the public key given to the constructor.
 */
public class IabHelper {
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * The helper's own codes are negative, apart from the store's codes used here. Each marks the
     * failing step: the remote call, the reply's shape, the signature, the buy intent or the user
     * backing out.
     */
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_VERIFICATION_FAILED = -1003;
    static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    static final int IABHELPER_USER_CANCELLED = -1005;

    /**
     * Every service call asks for API version 3 and the one-time item type only.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnQueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /** Thrown when an operation starts while another one is still running. */
    public static class IabAsyncInProgressException extends Exception {
        IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Context context;
    private final String publicKey;
    private IInAppBillingService service;
    private ServiceConnection connection;
    /**
     * True only after isBillingSupported answered 0. While it is false, startAsync throws
     * IllegalStateException.
     */
    private boolean setupDone;
    /**
     * Name of the running operation, or null when idle. It is used for the one-at-a-time check and
     * its message.
     */
    private String asyncOperation;
    /**
     * Set only while a buy screen is open. handleActivityResult matches the code, then takes and
     * clears the listener.
     */
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.publicKey = base64PublicKey;
    }

    /** Binds the store's billing service and reports whether it supports in-app items. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // With no billing service installed, the bind below is never tried.
        List<?> services = context.getPackageManager().queryIntentServices(intent, 0);
        connection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                // Starts as unavailable (3), so a binder that yields no interface is reported that
                // way.
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (service != null)
                        response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // Only code 0 marks setup done. For example, a RemoteException gives -1001,
                // setupDone stays false and the listener gets a failure.
                setupDone = response == BILLING_RESPONSE_RESULT_OK;
                listener.onIabSetupFinished(new IabResult(response,
                        setupDone ? "Setup successful" : "In-app billing not supported"));
            }
        };
        // Checks stop at the first true one. With no services found, no bind is attempted. A
        // refused bind reports 3 at once, while a successful bind reports later from
        // onServiceConnected.
        if (services == null || services.isEmpty() || !context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device"));
        }
    }

    /** Reads the owned items (keeping those whose signature verifies) and the details of the app's products. */
    public void queryInventoryAsync(OnQueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        startAsync("queryInventory");
        Inventory inv = new Inventory();
        IabResult result;
        try {
            // Product details are read only if the owned items were, so the first error code is
            // the one kept.
            result = queryPurchases(inv);
            if (result.isSuccess())
                result = querySkuDetails(inv);
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory");
        } catch (JSONException e) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory");
        }
        // Released before the callback, so the listener may start the next operation. The
        // inventory is handed over even on failure and may then be partly filled.
        asyncOperation = null;
        listener.onQueryInventoryFinished(result, inv);
    }

    private IabResult queryPurchases(Inventory inv) throws RemoteException, JSONException {
        Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
        int response = responseCode(owned);
        if (response != BILLING_RESPONSE_RESULT_OK)
            return new IabResult(response, "Error querying owned items");
        ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        // Data and signatures are parallel lists matched by index, so a missing list or a size
        // mismatch rejects the whole reply as -1002.
        if (data == null || signatures == null || data.size() != signatures.size())
            return new IabResult(IABHELPER_BAD_RESPONSE, "Bad response querying owned items");
        for (int i = 0; i < data.size(); i++) {
            // An entry that fails verification is dropped silently, so its item looks unowned. A
            // later entry with the same SKU replaces an earlier one.
            if (verify(data.get(i), signatures.get(i))) {
                // Malformed JSON throws out of the loop, ending the query as -1002 with the
                // entries read so far kept.
                Purchase purchase = new Purchase(data.get(i));
                inv.purchases.put(purchase.getSku(), purchase);
            }
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful");
    }

    private IabResult querySkuDetails(Inventory inv) throws RemoteException, JSONException {
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(MainActivity.SKUS));
        Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
        int response = responseCode(details);
        ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
        // A store error keeps its own code, and an OK reply without a list becomes -1002. For
        // example, code 0 with no DETAILS_LIST gives -1002, and code 3 gives 3.
        if (response != BILLING_RESPONSE_RESULT_OK || list == null)
            return new IabResult(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE,
                    "Error querying product details");
        for (String json : list) {
            SkuDetails item = new SkuDetails(json);
            inv.skuDetails.put(item.sku, item);
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful");
    }

    /** Asks the store for the item's buy screen and starts it for result; the answer comes to handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String payload) throws IabAsyncInProgressException {
        startAsync("launchPurchaseFlow");
        IabResult failure;
        try {
            Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
            int response = responseCode(buy);
            PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
            // An OK code with no intent counts as a bad reply (-1002), as there is nothing to
            // launch.
            if (response == BILLING_RESPONSE_RESULT_OK && pendingIntent != null) {
                // Stored before launching so handleActivityResult can recognise the answer. If the
                // launch throws, both are reset below.
                purchaseRequestCode = requestCode;
                purchaseListener = listener;
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            failure = new IabResult(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE,
                    "Unable to buy item");
        } catch (IntentSender.SendIntentException e) {
            failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent");
        } catch (RemoteException e) {
            failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // Every failure path lands here. Clearing the listener and the operation undoes the start,
        // so a late result is ignored and a new operation may begin.
        purchaseListener = null;
        asyncOperation = null;
        listener.onIabPurchaseFinished(failure, null);
    }

    /** Handles the answer of the buy screen; false when the result is not for a purchase this helper started. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another code, or with no purchase pending, are left to the caller. A
        // repeated result is refused too, because the listener is already cleared.
        if (requestCode != purchaseRequestCode || purchaseListener == null)
            return false;
        // State is cleared before reporting, so the callback may start a new purchase.
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        asyncOperation = null;
        Purchase purchase = null;
        IabResult result;
        // A missing RESPONSE_CODE counts as 0. For example, RESULT_CANCELED with no code gives
        // -1005, while a store error code is passed through.
        int response = data == null ? IABHELPER_BAD_RESPONSE : responseCode(data.getExtras());
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_USER_CANCELLED,
                    "Purchase not completed");
        } else {
            String json = data.getStringExtra("INAPP_PURCHASE_DATA");
            try {
                // A null or empty data or signature fails verification here, giving -1003 rather
                // than an exception.
                if (verify(json, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
                    purchase = new Purchase(json);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } else {
                    result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed");
                }
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data");
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    private void startAsync(String operation) throws IabAsyncInProgressException {
        if (!setupDone || service == null)
            throw new IllegalStateException("IAB helper is not set up");
        if (asyncOperation != null)
            throw new IabAsyncInProgressException("Can't start " + operation + " while " + asyncOperation + " is in progress");
        asyncOperation = operation;
    }

    // A missing code means OK, as the store answers.
    private static int responseCode(Bundle bundle) {
        // Any Number is accepted, such as an Integer or a Long. A null bundle or a non-numeric
        // value gives 0.
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        return code instanceof Number ? ((Number) code).intValue() : BILLING_RESPONSE_RESULT_OK;
    }

    // True only when the signature of the data verifies (SHA1withRSA) against the app's public key.
    private boolean verify(String data, String signature) {
        if (TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(data) || TextUtils.isEmpty(signature))
            return false;
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            // Verification covers the UTF-8 bytes of the JSON exactly as received.
            verifier.update(data.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // Any failure, such as bad Base64, an invalid key or an unknown algorithm, counts as
            // not verified.
            return false;
        }
    }
}

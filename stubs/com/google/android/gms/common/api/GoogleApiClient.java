// Stand-in for Google Play services' GoogleApiClient: the services are local, so connect() succeeds
// at once and tells the connection callbacks; an auto-managed client follows its activity's
// start and stop.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Connecting is synchronous: connect() marks the client connected and calls every callback with a
 * null hint before it returns, whereas Play services connects asynchronously.
 */
public class GoogleApiClient {

    private final Map<Api<?>, Object> apis;
    private final List<ConnectionCallbacks> callbacks;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        apis = builder.apis;
        callbacks = builder.callbacks;
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
        if (connected)
            return;
        connected = true;
        for (ConnectionCallbacks callback : new ArrayList<>(callbacks))
            callback.onConnected(null);
    }

    public void disconnect() {
        connected = false;
    }

    /** The options this client was built with for api, or null. */
    @SuppressWarnings("unchecked")
    public <O> O getApiOptions(Api<O> api) {
        return (O) apis.get(api);
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {

        private final Map<Api<?>, Object> apis = new HashMap<>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private FragmentActivity managingActivity;

        /**
         * The context is ignored.
         */
        public Builder(Context context) {
        }

        /** The client connects when activity starts and disconnects when it stops. */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            // The failure listener is dropped and never called, since this client cannot fail to
            // connect.
            managingActivity = activity;
            return this;
        }

        public Builder addApi(Api<?> api) {
            apis.put(api, null);
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public GoogleApiClient build() {
            final GoogleApiClient client = new GoogleApiClient(this);
            final Activity activity = managingActivity;
            if (activity != null) {
                activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityStarted(Activity a) {
                        if (a == activity)
                            client.connect();
                    }

                    @Override
                    public void onActivityStopped(Activity a) {
                        if (a == activity)
                            client.disconnect();
                    }

                    @Override
                    public void onActivityDestroyed(Activity a) {
                        if (a == activity)
                            a.getApplication().unregisterActivityLifecycleCallbacks(this);
                    }

                    @Override
                    public void onActivityCreated(Activity a, Bundle state) {}

                    @Override
                    public void onActivityResumed(Activity a) {}

                    @Override
                    public void onActivityPaused(Activity a) {}

                    @Override
                    public void onActivitySaveInstanceState(Activity a, Bundle state) {}
                });
            }
            return client;
        }
    }
}

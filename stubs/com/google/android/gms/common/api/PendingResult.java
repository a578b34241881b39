// Stand-in for Google Play services' PendingResult: the local services answer at once, so the result
// is there when it is made and goes straight to the callback.
package com.google.android.gms.common.api;

public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}

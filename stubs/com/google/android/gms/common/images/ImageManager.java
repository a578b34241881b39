// Stand-in for Google Play services' ImageManager: nothing is fetched, so every request is answered
// with the default image.
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

public class ImageManager {

    private final Context context;

    private ImageManager(Context context) {
        this.context = context;
    }

    public static ImageManager create(Context context) {
        return new ImageManager(context);
    }

    public void loadImage(OnImageLoadedListener listener, Uri uri, int defaultResId) {
        Drawable drawable = defaultResId == 0 ? null : context.getResources().getDrawable(defaultResId);
        listener.onImageLoaded(uri, drawable, false);
    }

    public interface OnImageLoadedListener {
        void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
    }
}

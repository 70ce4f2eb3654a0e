package com.fenvarix.prettyconvenient.imagegallery;

import android.content.Context;

/**
 * Kept by the product screens for their context; their images load through Picasso.
 */
public class ImageLoader {

    final Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }
}

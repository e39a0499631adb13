/*
 * Wraps Volley's ImageRequest with a built-in error listener that only logs, so callers supply
 * just the success listener. commitRequest puts the request on the shared queue under the given
 * tag.
 */
package ru.dorrarex.inc;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import ru.dorrarex.AppController;

/**
 * An ImageRequest that queues itself on the app's queue. A failed load is only logged.
 */
public class FFinnImageRequest extends ImageRequest {

    private static final String LOG_TAG = FFinnImageRequest.class.getSimpleName();

    public FFinnImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth,
                             int maxHeight, ImageView.ScaleType scaleType,
                             Bitmap.Config decodeConfig) {
        // Volley decodes the image to fit within maxWidth and maxHeight according to scaleType,
        // and 0 leaves a dimension unbounded. The success listener runs on the main thread.
        super(url, listener, maxWidth, maxHeight, scaleType, decodeConfig,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Utils.Misc.logNgr(LOG_TAG, "Image load failed: " + error);
                    }
                });
    }

    /**
     * Building the request does not send it; this call queues it, and an empty tag falls back to
     * the default.
     */
    public void commitRequest(String tag) {
        AppController.getInstance().addToRequestQueue(this, tag);
    }
}

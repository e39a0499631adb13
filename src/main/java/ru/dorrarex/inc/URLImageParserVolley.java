package ru.dorrarex.inc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import ru.dorrarex.AppController;

/**
 * Supplies the images of an HTML text: each &lt;img&gt; gets an empty drawable at once, the picture
 * is loaded through the shared ImageLoader, scaled down to the screen width, and the text is set
 * again so its layout makes room for it.
 */
public class URLImageParserVolley implements Html.ImageGetter {

    final String LOG_TAG = URLImageParserVolley.class.getSimpleName();
    private Context mContext;
    private TextView mContainer;
    private int mScreenWidth;

    public URLImageParserVolley(Context context, TextView container, int screenWidth) {
        mContext = context;
        mContainer = container;
        mScreenWidth = screenWidth;
    }

    @Override
    public Drawable getDrawable(final String source) {
        final UrlDrawable urlDrawable = new UrlDrawable();

        AppController.getInstance().getImageLoader().get(source, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Bitmap bitmap = response.getBitmap();
                // The first call comes at once with no bitmap when the image is not cached yet.
                if (bitmap == null) return;

                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                if (mScreenWidth > 0 && width > mScreenWidth) {
                    height = height * mScreenWidth / width;
                    width = mScreenWidth;
                }

                Drawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);
                drawable.setBounds(0, 0, width, height);
                urlDrawable.mDrawable = drawable;
                urlDrawable.setBounds(0, 0, width, height);

                // Setting the text again makes the TextView measure the image spans anew.
                mContainer.setText(mContainer.getText());
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.Misc.logNgr(LOG_TAG, "Image not loaded: " + source);
            }
        });

        return urlDrawable;
    }

    /**
     * Placeholder handed to the text at once; it draws the loaded picture once there is one.
     */
    private static class UrlDrawable extends BitmapDrawable {
        Drawable mDrawable;

        @Override
        public void draw(Canvas canvas) {
            if (mDrawable != null) {
                mDrawable.draw(canvas);
            }
        }
    }
}

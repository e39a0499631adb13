package ru.dorrarex.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import ru.dorrarex.AppController;

/**
 * One page per photo URL, each a NetworkImageView loaded through the shared ImageLoader. The pages
 * are not clickable, so taps and swipes stay with the pager and its touch listener.
 */
public class ImagePagerAdapter extends PagerAdapter {

    private AppCompatActivity mActivity;
    private String[] mImageUrls;
    private ImageLoader mImageLoader = AppController.getInstance().getImageLoader();

    public ImagePagerAdapter(AppCompatActivity activity, String[] imageUrls) {
        mActivity = activity;
        mImageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return mImageUrls.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        NetworkImageView imageView = new NetworkImageView(mActivity);
        // Keeps the photo's proportions, so a wrap-content pager takes the height of the photo.
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageUrl(mImageUrls[position], mImageLoader);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

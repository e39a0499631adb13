/*
 * Shows a pager of images. newInstance packs the image URL array and the start index into the
 * arguments. onCreateView inflates the layout and binds mPager through ButterKnife, and
 * onActivityCreated then reads the arguments back, gives the pager an ImagePagerAdapter over the
 * URLs and opens the start page. The lifecycle runs onCreateView first, so mPager is bound before
 * it is used.
 */
package ru.dorrarex.frags;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import ru.dorrarex.R;
import ru.dorrarex.adapter.ImagePagerAdapter;

public class ObvlPhotoPagerFragment extends Fragment {
    private int mPagerPosition;
    @Bind(R.id.pager)
    ViewPager mPager;
    private View fView;
    private String[] mImageUrls;

    public static ObvlPhotoPagerFragment newInstance(int pagerPosition, String[] imageUrls) {
        ObvlPhotoPagerFragment f = new ObvlPhotoPagerFragment();
        Bundle args = new Bundle();
        args.putStringArray("image_urls", imageUrls);
        args.putInt("pager_position", pagerPosition);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fView = inflater.inflate(R.layout.fr_obvl_photo_pager, container, false);
        ButterKnife.bind(this, fView);

        return fView;
    }

    @Override
    public void onActivityCreated(Bundle saved) {
        super.onActivityCreated(saved);

        mImageUrls = getArguments().getStringArray("image_urls");
        mPagerPosition = getArguments().getInt("pager_position");

        mPager.setAdapter(new ImagePagerAdapter((AppCompatActivity) getActivity(), mImageUrls));
        // Runs after setAdapter, because the pager chooses the current page from the adapter's
        // items.
        mPager.setCurrentItem(mPagerPosition);
    }
}

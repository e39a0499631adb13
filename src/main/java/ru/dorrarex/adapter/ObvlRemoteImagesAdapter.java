/*
 * Shows a list of image URLs as grid cells, each with a delete icon. Each cell's NetworkImageView
 * fetches its image through the ImageLoader obtained from AppController. Tapping a cell's delete
 * icon removes that URL by position and notifies the adapter. Callers fill the list with add and
 * read it with getUrlsInAdapter.
 */
package ru.dorrarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import ru.dorrarex.AppController;
import ru.dorrarex.R;

public class ObvlRemoteImagesAdapter extends BaseAdapter {
    private static final String LOG_TAG = ObvlRemoteImagesAdapter.class.getSimpleName();

    private Context mContext;
    private LayoutInflater inflater;

    private ArrayList<String> mUrlsList = new ArrayList<String>();

    /**
     * Obtained from the AppController singleton when the adapter is created; ObvlsAdapter gets its
     * loader the same way.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();


    public ObvlRemoteImagesAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }


    /**
     * Returns the live list, not a copy, so a caller's edits change the grid contents.
     */
    public ArrayList<String> getUrlsInAdapter() {
        return mUrlsList;
    }


    public void removeFromPosistion(int position) {
        mUrlsList.remove(position);
    }

    public void add(String url) {
        mUrlsList.add(url);
    }


    @Override
    public int getCount() {
        return mUrlsList.size();
    }


    @Override
    public Object getItem(int position) {
        return mUrlsList.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift after a removal.
        return position;
    }


    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        View v = view;

        if (v == null) {
            v = inflater.inflate(R.layout.obvl_grid_remote_image, viewGroup, false);
            // The image and delete views are kept as tags keyed by their ids, so a recycled cell
            // reuses them without another lookup.
            v.setTag(R.id.pm_image, v.findViewById(R.id.pm_image));
            v.setTag(R.id.delete_pm_image, v.findViewById(R.id.delete_pm_image));
        }

        final NetworkImageView picture = (NetworkImageView) v.getTag(R.id.pm_image);
        final ImageView delete_pm_image = (ImageView) v.getTag(R.id.delete_pm_image);

        // The listener is reattached on each call, so the delete icon acts on the position the
        // cell currently shows.
        delete_pm_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFromPosistion(position);

                notifyDataSetChanged();
            }
        });

        // Setting a new URL on a recycled cell makes the view load the image for its current
        // position through the shared loader.
        picture.setImageUrl(mUrlsList.get(position), imageLoader);

        return v;
    }
}

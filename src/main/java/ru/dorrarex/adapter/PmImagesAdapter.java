/*
 * Shows an in-memory list of bitmaps with the pm_image layout, each with a delete icon. Callers
 * fill the list with addBitmap and read it through getBitmapsInAdapter. A tap on a delete icon
 * removes that bitmap by position and calls notifyDataSetChanged so the list redraws.
 */
package ru.dorrarex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import ru.dorrarex.R;

public class PmImagesAdapter extends BaseAdapter {
    private static final String LOG_TAG = PmImagesAdapter.class.getSimpleName();

    private Context mContext;
    private LayoutInflater inflater;

    private ArrayList<Bitmap> mBitmapsList = new ArrayList<Bitmap>();

    public PmImagesAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }


    /**
     * Hands out the adapter's own list object, not a copy, so outside changes affect what is
     * displayed.
     */
    public ArrayList<Bitmap> getBitmapsInAdapter() {
        return mBitmapsList;
    }


    public void removeFromPosistion(int position) {
        mBitmapsList.remove(position);
    }

    public void addBitmap(Bitmap bitmap) {
        mBitmapsList.add(bitmap);
    }


    @Override
    public int getCount() {
        return mBitmapsList.size();
    }


    @Override
    public Object getItem(int position) {
        return mBitmapsList.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The id equals the position, so removing an item renumbers the items after it.
        return position;
    }


    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        View v = view;

        if (v == null) {
            v = inflater.inflate(R.layout.pm_image, viewGroup, false);
            // The two child views are cached as tags under their own ids, so later calls for a
            // recycled view avoid findViewById.
            v.setTag(R.id.pm_image, v.findViewById(R.id.pm_image));
            v.setTag(R.id.delete_pm_image, v.findViewById(R.id.delete_pm_image));
        }

        final ImageView picture = (ImageView) v.getTag(R.id.pm_image);
        ImageView delete_pm_image = (ImageView) v.getTag(R.id.delete_pm_image);

        // The listener is set on every call because a recycled view may now stand for a different
        // position.
        delete_pm_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFromPosistion(position);

                // Without this call the adapter view would keep showing the deleted bitmap and the
                // stale positions.
                notifyDataSetChanged();
            }
        });

        picture.setImageBitmap(mBitmapsList.get(position));

        return v;
    }
}

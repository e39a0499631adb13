/*
 * Shows an in-memory list of bitmaps as grid cells, each with a delete icon. Callers add bitmaps
 * with addBitmap and read the list back with getBitmapsInAdapter. Tapping a cell's delete icon
 * removes that bitmap by position and notifies the adapter so the grid redraws.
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

public class ObvlImagesAdapter extends BaseAdapter {
    private static final String LOG_TAG = ObvlImagesAdapter.class.getSimpleName();

    private Context mContext;
    private LayoutInflater inflater;

    private ArrayList<Bitmap> mBitmapsList = new ArrayList<Bitmap>();

    public ObvlImagesAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }


    /**
     * Returns the adapter's own list object, not a copy, so changes the caller makes alter what
     * the grid shows.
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
        // The id is just the position, so after a removal the following items take new ids.
        return position;
    }


    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        View v = view;

        if (v == null) {
            v = inflater.inflate(R.layout.obvl_grid_image, viewGroup, false);
            // Child views are cached as tags keyed by their own ids, so recycled cells skip
            // findViewById.
            v.setTag(R.id.pm_image, v.findViewById(R.id.pm_image));
            v.setTag(R.id.delete_pm_image, v.findViewById(R.id.delete_pm_image));
        }

        final ImageView picture = (ImageView) v.getTag(R.id.pm_image);
        ImageView delete_pm_image = (ImageView) v.getTag(R.id.delete_pm_image);

        // The listener is set again on every getView because a recycled cell may now show a
        // different position.
        delete_pm_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFromPosistion(position);

                // Without this notification the grid would keep showing the removed bitmap and the
                // old positions.
                notifyDataSetChanged();
            }
        });

        picture.setImageBitmap(mBitmapsList.get(position));

        return v;
    }
}

/*
 * Shows news rows from a database cursor. The inherited SimpleCursorAdapter fills the mapped text
 * columns, and bindView then adjusts each row from the current cursor row. It tags the row view
 * with the news id, shows or hides the comment-count block, and shows or hides the photo and video
 * icons. newView inflates the layout resource given to the constructor, and bindView assumes the
 * cursor has the columns news_id, news_comments_num, news_photos and news_video.
 */
package ru.dorrarex.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.HashMap;

import ru.dorrarex.R;

public class NewsListCursorAdapter extends SimpleCursorAdapter {
    private final LayoutInflater inflater;
    /**
     * Layout resource id passed to the constructor; newView inflates it for each new row.
     */
    private int layout;
    private Cursor cursor;
    private Context appContext;
    private Context mContext;

    static final String LOG_TAG = NewsListCursorAdapter.class.getSimpleName();


    public NewsListCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);

        this.layout = layout;
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.cursor = c;
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
	    return inflater.inflate(layout, null);
	}
	  
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
        // The parent binding runs first, so the from/to column mapping fills the row before the
        // visibility rules below.
        super.bindView(view, context, cursor);

        // The adapter has already moved the cursor to the row being bound, and the column is
        // looked up by name on each bind.
        final int newsId = cursor.getInt(cursor.getColumnIndex("news_id"));

        // The id is stored as a one-entry map under the key "news_id", so code that holds only the
        // row view can read it back.
        view.setTag(new HashMap<String, Integer>() {{ put("news_id", newsId); }});

        int commentsNum = cursor.getInt(cursor.getColumnIndex("news_comments_num"));

        // Rows are recycled, so both branches set visibility explicitly; for example, a row with 0
        // comments must hide a block a previous row made visible.
        if (commentsNum > 0) {
            view.findViewById(R.id.commentsNumLayout).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.commentsNumLayout).setVisibility(View.GONE);
        }

        // An empty news_photos string means the item has no photos.
        if (!cursor.getString(cursor.getColumnIndex("news_photos")).equals("")) {
            view.findViewById(R.id.newsHasAlbumPhotos).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.newsHasAlbumPhotos).setVisibility(View.GONE);
        }

        if (!cursor.getString(cursor.getColumnIndex("news_video")).equals("")) {
            view.findViewById(R.id.newsHasAlbumVideo).setVisibility(View.VISIBLE);

            // When both the photo and video icons are shown, the video icon gets a 35 px right
            // margin, otherwise none.
            if (!cursor.getString(cursor.getColumnIndex("news_photos")).equals("")) {
                ImageView nhav = (ImageView) view.findViewById(R.id.newsHasAlbumVideo);

                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) nhav.getLayoutParams();
                p.rightMargin = 35;
                nhav.setLayoutParams(p);
            } else {
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.findViewById(R.id.newsHasAlbumVideo).getLayoutParams();
                // Resetting to 0 matters because a recycled row may still carry the 35 px margin
                // from an earlier row that had photos.
                p.rightMargin = 0;
                view.findViewById(R.id.newsHasAlbumVideo).setLayoutParams(p);
            }
        } else {
            view.findViewById(R.id.newsHasAlbumVideo).setVisibility(View.GONE);
        }
	}

}

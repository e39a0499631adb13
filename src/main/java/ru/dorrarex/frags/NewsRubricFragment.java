/*
 * Lists news for one rubric from a local content provider and keeps that store fed from the
 * server. retrieveNews posts the rubric id and stores the returned news through SaveData. A
 * CursorLoader built in onCreateLoader reads the stored rows for the rubric, newest first, into a
 * cursor adapter bound to the ListView. Scrolling near the end of the list calls loadMoreNews,
 * which asks for news older than the oldest stored row, and the static loadingMore flag keeps
 * those page requests from overlapping. onCreateView must run before onActivityCreated, which
 * starts the loader and the request that use the adapter and views it creates.
 */
package ru.dorrarex.frags;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrarex.AppController;
import ru.dorrarex.NewsActivity;
import ru.dorrarex.R;
import ru.dorrarex.adapter.NewsListCursorAdapter;
import ru.dorrarex.data.NgrContract;
import ru.dorrarex.data.SaveData;
import ru.dorrarex.inc.Utils;
import ru.dorrarex.model.RubricItem;

public class NewsRubricFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Index of "news_img125" in NEWS_COLUMNS (0 "_id", 1 "news_id", 2 "news_name", 3
     * "news_img125"). The view binder uses it to pick out the thumbnail column, so it must change
     * whenever that order changes.
     */
    public static final int COL_NEWS_IMG125 = 3;
    /**
     * Loader id passed to initLoader; onCreateLoader ignores the id it is given.
     */
    private static final int NEWS_LOADER = 2;
    /**
     * Projection of the CursorLoader. The cursor adapter needs the "_id" column, and the order of
     * the columns fixes COL_NEWS_IMG125.
     */
    private static final String[] NEWS_COLUMNS = {
            "_id",
            "news_id",
            "news_name",
            "news_img125",
            "news_date",
            "news_video",
            "news_photos",
            "news_comments_num"
    };
    /**
     * Static, so it is shared by every instance of this fragment. While true, onScroll starts no
     * further page request. It is set in loadMoreNews and cleared when its answer or failure
     * arrives, unless the answer is an empty page.
     */
    public static boolean loadingMore = false;
    /**
     * Offset handed to updateCommentsNum. It is static, starts at 0 and grows by 50 each time
     * onScroll triggers a page load, and it is not reset when a new instance is made.
     */
    public static int loadingMoreCommentsToUpdate = 0;
    @Bind(R.id.newsLoadingProgressBar)
    ProgressBar newsLoadingProgressBar;
    @Bind(R.id.newsList)
    ListView newsList;
    @Bind(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Volley image loader from the AppController singleton, handed to each thumbnail
     * NetworkImageView.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    final String LOG_TAG = NewsRubricFragment.class.getSimpleName();
    private OnFragmentInteractionListener mListener;
    /**
     * onCreateView replaces this with the "rubric_id" argument, and onActivityCreated replaces it
     * again if saved state holds a value. retrieveNews and onCreateLoader both read it.
     */
    private int rubricId = 12;
    private SimpleCursorAdapter mNewsListAdapter;

    public NewsRubricFragment() {
    }

    /**
     * Stores the rubric id in the arguments, which onCreateView reads back through getArguments(),
     * so instances need their arguments set this way. The framework keeps the arguments when it
     * recreates the fragment.
     */
    public static NewsRubricFragment newInstance(int rubricId) {
        NewsRubricFragment fragment = new NewsRubricFragment();
        Bundle args = new Bundle();
        args.putInt("rubric_id", rubricId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps rubricId across activity recreation, while the views and
        // adapter are still rebuilt in onCreateView.
        setRetainInstance(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved as a Serializable Integer; onActivityCreated casts it back and lets it override
        // the argument value.
        outState.putSerializable("rubricId", rubricId);
    }

    @Override
    public void onStart() {
        super.onStart();
        Utils.Misc.logNgr(LOG_TAG, "----- onStart" + rubricId);
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.Misc.logNgr(LOG_TAG, "----- onResume" + rubricId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onCreateView has already run at this point, so the views and adapter exist and rubricId
        // holds the argument. A saved value must replace it here, before initLoader makes
        // onCreateLoader read it.
        if (savedInstanceState != null && savedInstanceState.getSerializable("rubricId") != null) {
            rubricId = (Integer) savedInstanceState.getSerializable("rubricId");
        }

        // Stored rows show through the loader while retrieveNews fetches fresh ones from the
        // server.
        getLoaderManager().initLoader(NEWS_LOADER, null, this);
        retrieveNews();
        newsLoadingProgressBar.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Runs before the views are bound, since it only needs the activity's ContentResolver.
        // After two page loads the offset passed here is 100.
        updateCommentsNum(null, null, loadingMoreCommentsToUpdate);

        // Maps four cursor columns to row views in order: name, date, thumbnail and comment count.
        // The cursor starts as null and is set in onLoadFinished.
        mNewsListAdapter = new NewsListCursorAdapter(getActivity(),
                R.layout.news_list_row,
                null,
                new String[]{
                        "news_name",
                        "news_date",
                        "news_img125",
                        "news_comments_num"
                },
                new int[]{
                        R.id.newsName,
                        R.id.newsDate,
                        R.id.newsThumb,
                        R.id.commentsNum
                },
                0
        );

        mNewsListAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cur, int colIndex) {
                // Returning false leaves a column to SimpleCursorAdapter's default binding. Only
                // column 3, the thumbnail, is loaded as a URL into its NetworkImageView.
                boolean handled = true;
                switch (colIndex) {
                    case COL_NEWS_IMG125:
                        ((NetworkImageView) view).setImageUrl(
                                cur.getString(colIndex),
                                imageLoader);
                        break;
                    default:
                        handled = false;
                }
                return handled;
            }
        });

        View v = inflater.inflate(R.layout.fragment_news_rubric, container, false);
        ButterKnife.bind(this, v);

        rubricId = getArguments().getInt("rubric_id");

        ArrayList<RubricItem> rubricItems = NewsTabFragByRubricsList.getNewsRubricsList();
        for (RubricItem r : rubricItems) {
            if (r.getRubricId() == rubricId) {
            }
        }

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A pull to refresh posts the rubric request again, and both callbacks of
                        // retrieveNews stop the spinner.
                        retrieveNews();
                    }
                }
        );

        newsList.setAdapter(mNewsListAdapter);

        newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                // Expects the clicked row's tag to be a map that holds the row's "news_id", which
                // is passed on to NewsActivity under the same key.
                @SuppressWarnings("unchecked")
                HashMap<String, Integer> vTag = (HashMap<String, Integer>) view.getTag();
                Intent intent = new Intent(getActivity(), NewsActivity.class);
                intent.putExtra("news_id", vTag.get("news_id"));
                startActivity(intent);
            }
        });

        newsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Count of rows up to the bottom of the screen. With 100 rows loaded, the check
                // below holds from 80 on.
                int lastInScreen = firstVisibleItem + visibleItemCount;

                // Load the next page when the list is 20 rows from its end
                if ((totalItemCount > 0) && (lastInScreen > 0) && (lastInScreen >= totalItemCount - 20) && (!loadingMore)) {
                    // Each trigger moves the offset 50 rows further: 0, then 50, then 100.
                    loadingMoreCommentsToUpdate = loadingMoreCommentsToUpdate + 50;
                    updateCommentsNum(null, null, loadingMoreCommentsToUpdate);
                    Utils.Misc.logNgr(LOG_TAG, lastInScreen + " ---- loadingMore NEWSSSS ------ " + totalItemCount);
                    try {
                        // loadMoreNews sets loadingMore at once, so later onScroll calls in the
                        // same scroll send no second request.
                        loadMoreNews();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        return v;
    }

    /**
     * Posts {"rid": rubricId} with a 20 s timeout and no retries, then stores the answer's
     * "newsbyrubrics" array through SaveData. The list is filled from the loader's cursor, not
     * from the response itself.
     */
    private void retrieveNews() {
        JSONObject newsRubric = new JSONObject();
        try {
            newsRubric.put("rid", rubricId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Utils.Misc.logNgr(LOG_TAG, "http://www.news-portal.example/android/ngr.php?ajax&realm=common&action=loadNewsByRubric" + " ---- " + newsRubric.toString() + "-------");

        String tag_json_obj = "ngr_json_news_by_rubric";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "http://www.news-portal.example/android/ngr.php?ajax&realm=common&action=loadNewsByRubric", newsRubric,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }

                        try {
                            SaveData.saveNewsData(getActivity(), response.getJSONArray("newsbyrubrics"));
                            // Detaches the current cursor from the adapter, which leaves the list
                            // empty until onLoadFinished swaps in another. The old cursor belongs
                            // to the loader, so it is not closed here.
                            mNewsListAdapter.swapCursor(null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Once the fragment is detached, nothing below touches its views or activity.
                if (!isAdded()) return;
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                if (error != null) {
                    String errorRus;
                    String message = error.getMessage();
                    // A message that mentions "unreachable" gets a fixed connection hint; any
                    // other message is shown followed by a retry prompt.
                    if (message != null && message.contains("unreachable")) {
                        errorRus = "Проверьте связь с интернетом. Потом попробуйте войти еще раз.";
                    } else {
                        errorRus = error.getMessage() + ". Попробуйте еще раз.";
                    }
                    Toast.makeText(getActivity(), errorRus, Toast.LENGTH_LONG).show();
                }
            }
        });

        // A 20000 ms timeout with 0 retries means a slow server fails once, after 20 s.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }


    /**
     * Asks the server for news older than the stored rows. The query has no selection, so the
     * oldest row across every rubric sets the timestamp, which is sent as a decimal string under
     * "timestamp".
     */
    public void loadMoreNews() throws JSONException {
        int newsTimestampInt = 0;
        loadingMore = true;
        Cursor c = getActivity().getContentResolver().query(
                NgrContract.NewsEntry.CONTENT_URI,
                new String[]{"news_sqlite_date"},
                null,
                null,
                NgrContract.NewsEntry.COLUMN_SQLITE_DATE + " ASC LIMIT 1"
        );

        // "ASC LIMIT 1" returns at most the single oldest row. If there are no rows, the timestamp
        // stays 0 and the check below sends no request.
        while (c.moveToNext()) {
            newsTimestampInt = c.getInt(c.getColumnIndex("news_sqlite_date"));
        }
        c.close();

        Utils.Misc.logNgr(LOG_TAG, newsTimestampInt + "-------");

        if (newsTimestampInt > 0) {
            JSONObject newsTimestamp = new JSONObject();
            newsTimestamp.put("timestamp", String.valueOf(newsTimestampInt));

            String tag_json_obj = "fill_news_gaps";
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    "http://www.news-portal.example/android/ngr.php?ajax&realm=common&action=loadMoreNews", newsTimestamp,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // An empty "error_msg" means success. A response without that key
                                // throws JSONException, which the catch below handles.
                                String error = response.getString("error_msg").toString();

                                if (error.equals("")) {
                                    Utils.Misc.logNgr(LOG_TAG, response.toString());
                                    SaveData.saveNewsData(getActivity(), response.getJSONArray("news"));
                                    // An empty page means the oldest news is stored: no further page is asked for.
                                    loadingMore = response.getJSONArray("news").length() == 0;
                                } else {
                                    Utils.Misc.logNgr(LOG_TAG, error);
                                    loadingMore = false;
                                    if (isAdded()) Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                loadingMore = false;
                                if (isAdded()) Toast.makeText(getActivity(), R.string.exception_message, Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Utils.Misc.logNgr(LOG_TAG, String.valueOf(error.getMessage()));
                    loadingMore = false;
                    if (isAdded()) Toast.makeText(getActivity(), R.string.exception_message, Toast.LENGTH_LONG).show();
                }
            });

            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);

        }
    }

    /**
     * Reads the news_id and comment count of 50 rows, newest first, starting after offset rows,
     * and writes each pair to the log. SQLite's "LIMIT offset, 50" skips offset rows, so an offset
     * of 100 gives rows 101 to 150.
     */
    public void updateCommentsNum(String selection, String[] selectionArgs, int offset) {
        Cursor c = getActivity().getContentResolver().query(
                NgrContract.NewsEntry.CONTENT_URI,
                new String[]{"news_id", "news_comments_num"},
                selection,
                selectionArgs,
                NgrContract.NewsEntry.COLUMN_SQLITE_DATE + " DESC LIMIT " + offset + ", 50"
        );

        if (c != null) {
            while (c.moveToNext()) {
                Utils.Misc.logNgr(LOG_TAG, c.getInt(c.getColumnIndex("news_id")) + " --- " + c.getInt(c.getColumnIndex("news_comments_num")));
            }
            c.close();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Newest first
        String sqlSortOrder = NgrContract.NewsEntry.COLUMN_SQLITE_DATE + " DESC";
        String newsSelectorString = NgrContract.NewsEntry.COLUMN_RUBRIC_ID + " = ?";
        String[] newsSelectorArgs = new String[]{String.valueOf(rubricId)};

        // Some rubric ids stand for a filter or a group of source rubrics
        switch (rubricId) {
            // Matches a LIKE pattern on the news name, in any rubric.
            case 40:
                newsSelectorString = NgrContract.NewsEntry.COLUMN_NAME + " LIKE 'Угадай%по фото%' ";
                newsSelectorArgs = null;
                break;

            // For example, 400 selects rows whose rubric is 34, 59 or 51. The cases after it work
            // the same way, each with its own list.
            case 400:
                newsSelectorString = NgrContract.NewsEntry.COLUMN_RUBRIC_ID + " IN (34, 59, 51) ";
                newsSelectorArgs = null;
                break;

            case 500:
                newsSelectorString = NgrContract.NewsEntry.COLUMN_RUBRIC_ID + " IN (52, 53, 54, 55, 56, 57, 58, 36, 59, 60) ";
                newsSelectorArgs = null;
                break;

            case 600:
                newsSelectorString = NgrContract.NewsEntry.COLUMN_RUBRIC_ID + " IN (16, 38, 33, 36) ";
                newsSelectorArgs = null;
                break;

            case 700:
                newsSelectorString = NgrContract.NewsEntry.COLUMN_RUBRIC_ID + " IN (49, 41, 42, 43, 44, 45, 46, 47, 48) ";
                newsSelectorArgs = null;
                break;

            case 800:
                newsSelectorString = NgrContract.NewsEntry.COLUMN_RUBRIC_ID + " IN (38, 26, 51) ";
                newsSelectorArgs = null;
                break;

            // Selects rows whose analytics column is 1, in any rubric.
            case 900:
                newsSelectorString = NgrContract.NewsEntry.COLUMN_IS_ANALYTICS + " = ?";
                newsSelectorArgs = new String[]{String.valueOf(1)};
                break;
        }

        return new CursorLoader(
                getActivity(),   // Parent activity context
                NgrContract.NewsEntry.CONTENT_URI,  // Table to query
                NEWS_COLUMNS,     // Projection to return
                newsSelectorString,
                newsSelectorArgs,
                sqlSortOrder
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Swap the new cursor in.  (The framework will take care of closing the, newly loaded cursor, and closing the old cursor if one exists).
        mNewsListAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // This is called when the last Cursor provided to onLoadFinished() above is about to be closed.  We need to make sure we are no
        // longer using it.
        mNewsListAdapter.swapCursor(null);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

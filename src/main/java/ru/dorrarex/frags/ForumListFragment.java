/*
 * Shows the topics and subforums of one forum in a RecyclerView, with data fetched page by page
 * from a server and read back through a content provider. onCreateView reads the forum id and
 * posts the first request. Each successful response is stored by SaveData, its topic ids are
 * collected and the loader is restarted so the cursor picks up the stored rows. The cursor loader
 * started in onActivityCreated feeds the adapter: it queries by forum URI until topic ids are
 * known, and by parent forum or topic id after that. When the server reports more than one page, a
 * scroll listener requests the next page as the user nears the end, with the loading flag holding
 * back repeat requests while one is pending.
 */
package ru.dorrarex.frags;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrarex.AppController;
import ru.dorrarex.NewTopicActivity;
import ru.dorrarex.R;
import ru.dorrarex.adapter.ForumListRecycleViewAdapter;
import ru.dorrarex.data.NgrContract;
import ru.dorrarex.data.SaveData;
import ru.dorrarex.inc.SimpleDividerItemDecoration;
import ru.dorrarex.inc.Utils;
import ru.dorrarex.model.ForumItem;

public class ForumListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    static final String LOG_TAG = ForumListFragment.class.getSimpleName();

    /**
     * Bundle key under which mPosition is saved and restored when the fragment is recreated.
     */
    private static final String SELECTED_KEY = "selected_position";
    @Bind(R.id.forumProgressBar)
    ProgressBar mForumProgressBar;
    @Bind(R.id.forumMessage)
    TextView mForumMessage;
    /**
     * Stays INVALID_POSITION unless restored from saved state; onSaveInstanceState writes it back
     * only when it holds a valid position.
     */
    private int mPosition = ListView.INVALID_POSITION;
    /**
     * Ids from every topics_ids array received so far, appended page after page and never cleared,
     * so the loader query covers all loaded pages.
     */
    private ArrayList<Integer> topicIds = new ArrayList<Integer>();
    /**
     * Filled from total_pages and on_page of each successful response; the scroll listener
     * compares them to decide whether another page exists.
     */
    private int totalPages = 0;
    private int onPage = 0;
    private int forumId;

    /**
     * Scratch values refreshed on every scroll event from the RecyclerView and its layout manager.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * Item count recorded when the last load was judged finished; a larger count clears the
     * loading flag.
     */
    private int previousTotal = 0;
    /**
     * Starts true so scrolling cannot request a page before the first response has set it false.
     */
    private boolean loading = true;
    /**
     * How close, in items, the first visible position may come to the end of the list before the
     * next page is requested.
     */
    private int visibleThreshold = 20;

    private static final int FORUMS_TOPICS_LOADER = 0;

    /**
     * Projection for the loader; the order matters because the COL_ constants below index into it.
     */
    private static final String[] FORUM_TOPICS_COLUMNS = {
            "_id",
            "forum_id",
            "topic_id",
            "topic_forum_name",
            "topic_type",
            "unread",
            "topic_first_post_attach_id",
            "topic_poster",
            "topic_first_poster_name",
            "topic_first_poster_color",
            "topic_time",
            "topic_first_poster_avatar",
            "topic_created_text",
            "topic_status"
    };

    /**
     * Cursor column indexes matching FORUM_TOPICS_COLUMNS position by position, so adding or
     * moving a column there means shifting these. COL_TOPIC_CREATED points at topic_time.
     */
    public static final int COL_ID = 0;
    public static final int COL_FORUM_ID = 1;
    public static final int COL_TOPIC_ID = 2;
    public static final int COL_TOPIC_FORUM_NAME = 3;
    public static final int COL_TOPIC_TYPE = 4;
    public static final int COL_UNREAD = 5;
    public static final int COL_FIRST_POST_ATTACH_ID = 6;
    public static final int COL_POSTER_ID = 7;
    public static final int COL_FIRST_POSTER_NAME = 8;
    public static final int COL_FIRST_POSTER_COLOR = 9;
    public static final int COL_TOPIC_CREATED = 10;
    public static final int COL_FIRST_POSTER_AVATAR = 11;
    public static final int COL_TOPIC_CREATED_TEXT = 12;
    public static final int COL_TOPIC_STATUS = 13;

    ForumListRecycleViewAdapter mForumListRecycleViewAdapter;
    @Bind(R.id.forumListRecyclerView)
    RecyclerView mForumTopicItemsRecyclerView;

    private View fView;
    private LinearLayoutManager mLayoutManager;

    // Required empty public constructor
    public ForumListFragment() {
        // Fragment 'll add options menu
        setHasOptionsMenu(true);
    }

    /**
     * Stores the forum id in the arguments, where onCreateView and onCreateOptionsMenu read it;
     * without this key getInt falls back to 0.
     */
    public static ForumListFragment newInstance(int fid) {
        ForumListFragment fragment = new ForumListFragment();
        Bundle args = new Bundle();
        args.putInt("forum_id", fid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fixed list of top-level forum categories with their ids; onCreateOptionsMenu compares the
     * current forum id against these ids.
     */
    public static ArrayList<ForumItem> getForumsList() {
        ArrayList<ForumItem> forumItems = new ArrayList<ForumItem>();
        forumItems.add(new ForumItem("Автофорум", R.drawable.ic_forum_icon, 140));
        forumItems.add(new ForumItem("Недвижимость и строительство", R.drawable.ic_forum_icon, 170));
        forumItems.add(new ForumItem("Родители", R.drawable.ic_forum_icon, 33));
        forumItems.add(new ForumItem("Зооуголок", R.drawable.ic_forum_icon, 40));
        forumItems.add(new ForumItem("Разное", R.drawable.ic_forum_icon, 138));
        forumItems.add(new ForumItem("Интересы", R.drawable.ic_forum_icon, 139));
        forumItems.add(new ForumItem("Компьютеры", R.drawable.ic_forum_icon, 141));
        forumItems.add(new ForumItem("Спортивный", R.drawable.ic_forum_icon, 142));
        forumItems.add(new ForumItem("Задай вопрос", R.drawable.ic_forum_icon, 145));
        forumItems.add(new ForumItem("Частные объявления", R.drawable.ic_forum_icon, 146));
        forumItems.add(new ForumItem("О проекте", R.drawable.ic_forum_icon, 148));
        return forumItems;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu, this adds items to the action bar if it is present.
        inflater.inflate(R.menu.new_topic_menu, menu);
        MenuItem it = menu.findItem(R.id.new_topic);
        int fId = getArguments().getInt("forum_id");
        ArrayList<ForumItem> forumItems = ForumListFragment.getForumsList();
        // No new topics in the top-level forum categories
        for (ForumItem item : forumItems) {
            // A forum id found in the list hides the new-topic item; otherwise the item keeps the
            // visibility given by the menu resource.
            if (fId == item.getFid()) {
                it.setVisible(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.new_topic:
                // Passes the forum id read in onCreateView, so NewTopicActivity receives it under
                // forum_id.
                Intent i = new Intent(getActivity(), NewTopicActivity.class);
                i.putExtra("forum_id", forumId);
                startActivity(i);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because the menu action, the loader and the scroll listener all reuse
        // it.
        forumId = getArguments().getInt("forum_id");

        try {
            // Page 0 gives a request without a start offset. The request is posted before the
            // views are bound, but Volley delivers its response later on the main thread, after
            // this method has bound them.
            getForumsAndTopics(forumId, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Inflate the layout for this fragment
        fView = inflater.inflate(R.layout.forum_list_recycle_view, container, false);
        ButterKnife.bind(this, fView);

        // Forum 705 gets the card layout, no divider lines and its own ordering in onCreateLoader;
        // every other forum uses the universal row layout.
        int layout = R.layout.forum_topic_item_universal;
        if (forumId == 705) {
            layout = R.layout.forum_topic_item_cardview;
        }
        // The adapter starts with no cursor; onLoadFinished swaps one in.
        mForumListRecycleViewAdapter = new ForumListRecycleViewAdapter(getActivity(), null, layout, forumId);

        // Add divider lines between list items
        if (forumId != 705) {
            mForumTopicItemsRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        }
        mForumTopicItemsRecyclerView.setAdapter(mForumListRecycleViewAdapter);

        // The scroll listener reads item counts and the first visible position from this same
        // layout manager.
        mLayoutManager = new LinearLayoutManager(getActivity());
        mForumTopicItemsRecyclerView.setLayoutManager(mLayoutManager);

        // Restore the selected position from the saved instance state
        if (savedInstanceState != null && savedInstanceState.containsKey(SELECTED_KEY)) {
            mPosition = savedInstanceState.getInt(SELECTED_KEY);
        }

        return fView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // At this point topicIds is still empty, so the first query goes by forum URI;
        // restartLoader replaces it once a response has been stored.
        getLoaderManager().initLoader(FORUMS_TOPICS_LOADER, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    private void getForumsAndTopics(final int fid, final int page) throws JSONException {
        // Offsets step by 50 per page: page 3 gives start 100, while pages 0 and 1 give -50 and 0,
        // and neither adds a start parameter below.
        int start = page * 50 - 50;
        // Get the saved user credentials to send them to the server
        SharedPreferences pref = getActivity().getSharedPreferences("dom72_user_data", getActivity().MODE_PRIVATE);
        String userName = pref.getString("user_data_username", "");
        String userPwd = pref.getString("user_data_password", "");

        // Credentials travel in the POST body; missing preferences are sent as empty strings.
        JSONObject requestData = new JSONObject();
        // lg and pw are the login and password parameters
        requestData.put("lg", userName);
        requestData.put("pw", userPwd);

        String forumTopicsUrl;
        if (start > 0) {
            forumTopicsUrl = "https://www.city-portal.example/android/viewforum.php?f=" + fid + "&start=" + start;
        } else {
            forumTopicsUrl = "https://www.city-portal.example/android/viewforum.php?f=" + fid;
        }

        // Display in log the url, used to request the data from server
        Utils.Misc.logNgr(LOG_TAG, "------------- getForumsAndTopics --------" + forumTopicsUrl);

        /* Using Volley to get data from server
         * Tag used to identify the request in the queue
         */
        String tag_json_obj = "get_forum_topics_list";

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                forumTopicsUrl, requestData,
                new com.android.volley.Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String error = response.getString("error_msg").toString();
                            // Only an empty error_msg counts as success; any other text is just
                            // logged, leaving the progress bar showing.
                            if (error.equals("")) {
                                Utils.Misc.logNgr(LOG_TAG, response.toString());
                                // If both arrays are empty, there are no forums/topics for this category
                                if (response.getJSONArray("forums") != null && response.getJSONArray("forums").length() == 0
                                        && response.getJSONArray("topics") != null && response.getJSONArray("topics").length() == 0) {
                                    mForumProgressBar.setVisibility(View.GONE);
                                    mForumMessage.setVisibility(View.VISIBLE);
                                    mForumMessage.setText("Здесь еще нет тем.");
                                }
                                // Rows are stored before the loader restarts, so the rebuilt query
                                // reads the data from this response.
                                SaveData.saveForums(getActivity(), response.getJSONArray("forums"), fid);
                                SaveData.saveTopics(getActivity(), response.getJSONArray("topics"));

                                if (response.has("topics_ids")) {
                                    updateCurrentTopicIds(response.getJSONArray("topics_ids"));
                                }

                                // getInt throws JSONException if either key is missing; the catch
                                // below then skips the loader restart and the scroll setup.
                                totalPages = response.getInt("total_pages");
                                onPage = response.getInt("on_page");

                                // Restarting rebuilds the query with the ids just added; clearing
                                // loading lets the scroll listener ask for the following page.
                                restartLoader();
                                loading = false;
                                // Paging on scroll is only set up here, once totalPages is known.
                                initInfinitTopicLoading();
                            } else {
                                Utils.Misc.logNgr(LOG_TAG, error);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // valueOf turns a null message into text instead of throwing; the user sees the
                // generic exception message in place of the list.
                Utils.Misc.logNgr(LOG_TAG, String.valueOf(error.getMessage()));
                mForumProgressBar.setVisibility(View.GONE);
                mForumMessage.setVisibility(View.VISIBLE);
                mForumMessage.setText(R.string.exception_message);
            }
        });

        // 20 second timeout with zero retries, so a slow server leads straight to onErrorResponse.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    /**
     * Appends and never replaces; a null array is ignored, and a non-integer entry ends the loop
     * there, keeping the ids added before it.
     */
    public void updateCurrentTopicIds(JSONArray data) {
        if (data != null) {
            int len = data.length();
            try {
                for (int i = 0; i < len; i++) {
                    topicIds.add(data.getInt(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void restartLoader() {
        // Skips the restart when the fragment is no longer attached, since a response can arrive
        // after it has been removed.
        if (isAdded()) {
            getLoaderManager().restartLoader(FORUMS_TOPICS_LOADER, null, this);
        }
    }

    public void initInfinitTopicLoading() {
        // With a single page there is nothing more to fetch, so no listener is installed.
        if (totalPages > 1) {
            mForumTopicItemsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    visibleItemCount = mForumTopicItemsRecyclerView.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                    // New items have arrived, so the previous load has finished
                    if (loading) {
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }

                    // Near the end of the list: request the next page, if there is one
                    if (!loading && onPage < totalPages && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                        try {
                            getForumsAndTopics(forumId, onPage + 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Set right after posting, so later scroll events wait until the response
                        // handler or the item-count check clears it.
                        loading = true;
                    }
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The currently selected list item needs to be saved.
        // When no item is selected, mPosition will be set to Listview.INVALID_POSITION,
        // so check for that before storing.
        if (mPosition != ListView.INVALID_POSITION) {
            outState.putInt(SELECTED_KEY, mPosition);
        }

        super.onSaveInstanceState(outState);
    }

    // LoaderManager.LoaderCallbacks<Cursor> methods
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Default order: forum_prior and forum_or_topic ascending, then topic_type descending,
        // then latest last_post_time first.
        String orderBy = "forum_prior ASC, " +
                "forum_or_topic ASC, " +
                "topic_type DESC, " +
                "last_post_time DESC ";
        // Forum 705 is sorted by topic time only
        if (forumId == 705) {
            orderBy = "topic_time DESC ";
        }
        CursorLoader loader = null;
        // Once ids exist, the query covers subforums of this forum plus every topic fetched so
        // far. The leading -1 lets each id be appended after a comma: ids 5 and 9 give -1, 5, 9.
        if (!topicIds.isEmpty()) {
            StringBuilder topicIdsList = new StringBuilder();
            topicIdsList.append("-1");
            for (int topicId : topicIds) {
                topicIdsList.append(", ").append(String.valueOf(topicId));
            }
            loader = new CursorLoader(
                    getActivity(),
                    NgrContract.ForumTopicsEntry.buildForumsTopicsUriByIdsUri(),
                    FORUM_TOPICS_COLUMNS,
                    "forum_parent_id = '" + forumId + "' OR " +
                            "topic_id IN (" + topicIdsList.toString() + ")",
                    null,
                    orderBy);
        } else {
            // Before any ids arrive, rows are selected by the forum URI alone.
            loader = new CursorLoader(getActivity(),
                    NgrContract.ForumTopicsEntry.buildForumsTopicsUri(forumId),
                    FORUM_TOPICS_COLUMNS,
                    null,
                    null,
                    orderBy);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mForumListRecycleViewAdapter.swapCursor(data);
        // An empty cursor leaves the progress bar showing; the message for an empty forum is set
        // by the response handler instead.
        if (data.getCount() > 0) {
            mForumProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Removes the adapter's cursor so the adapter keeps no reference to the loader's data once
        // it is reset.
        mForumListRecycleViewAdapter.swapCursor(null);
    }
}

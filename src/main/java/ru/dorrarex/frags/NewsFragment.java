/*
 * Shows one stored news item with its photos, video and comments, and lets a logged-in user post a
 * comment with attached pictures. onActivityCreated reads the item from the content provider by
 * the id passed to newInstance, fills the bound views and starts getNewsComments. That request
 * saves the server's comments locally, records the topic and comment flags, and then showComments
 * draws the comment rows from the local store. initAddComment wires the send button to
 * sendCommentTask, which uploads the text and the adapter's bitmaps and redraws the comments when
 * it succeeds. Pictures enter that adapter through the camera dialog and onActivityResult.
 */
package ru.dorrarex.frags;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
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

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrarex.AppController;
import ru.dorrarex.Login;
import ru.dorrarex.R;
import ru.dorrarex.adapter.ImagePagerAdapter;
import ru.dorrarex.adapter.PmImagesAdapter;
import ru.dorrarex.adapter.WrapContentHeightViewPager;
import ru.dorrarex.data.NgrContract;
import ru.dorrarex.data.SaveData;
import ru.dorrarex.inc.ExpandableHeightGridView;
import ru.dorrarex.inc.FileHelper;
import ru.dorrarex.inc.MultipartUtility;
import ru.dorrarex.inc.TypefacedTextView;
import ru.dorrarex.inc.URLImageParserVolley;
import ru.dorrarex.inc.Utils;

public class NewsFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";

    final String LOG_TAG = NewsFragment.class.getSimpleName();
    /**
     * NEWS_ID is the argument key written by newInstance and read back in onActivityCreated; the
     * hashtag is appended to the shared text.
     */
    private static final String NEWS_SHARE_HASHTAG = "#Citynews", NEWS_ID="news_id";

    /**
     * Set in onActivityCreated and passed to each URLImageParserVolley, which uses it when loading
     * inline images.
     */
    int screenWidth = 0;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private View fView;
    private String mNewsString;
    /**
     * currentNewsFromNgr starts at 1 until the cursor supplies a value, which changes the form of
     * buildNewsUrl's result. mTopicStatus and mNoComments stay 0 until the comments response sets
     * them; a value of 1 hides the add-comment box in showComments and blocks
     * initAddCommentIfOpen.
     */
    private int currentNewsId = 0, currentNewsFromNgr = 1, mTopicStatus = 0, mNoComments = 0;

    @Bind(R.id.pmImagesGrid) ExpandableHeightGridView mPmImagesGrid;
    @Bind(R.id.cameraImageButton) ImageView mCameraImageButton;
    @Bind(R.id.newsTitle) TypefacedTextView newsTitle;
    @Bind(R.id.newsText) TypefacedTextView newsText;
    @Bind(R.id.newsDate) TypefacedTextView newsDate;
    @Bind(R.id.newsImage) NetworkImageView newsImage;
    @Bind(R.id.newsPhotoPager) WrapContentHeightViewPager newsPhotoPager;
    @Bind(R.id.photosNumText) TextView photosNumText;
    @Bind(R.id.rubricName) TypefacedTextView rubricName;
    @Bind(R.id.bCommentsWrap) LinearLayout bCommentsWrap;
    @Bind(R.id.bCommentsTitle) TypefacedTextView bCommentsTitle;
    @Bind(R.id.btnAddComment) Button btnAddComment;
    @Bind(R.id.addCommentProgress) ProgressBar addCommentProgress;
    @Bind(R.id.comment) EditText comment;
    @Bind(R.id.bAddCommentsWrap)LinearLayout bAddCommentsWrap;
    @Bind(R.id.addCommentOnlyForLoggedIn) TypefacedTextView addCommentOnlyForLoggedIn;
    @Bind(R.id.topicStatusIsClosed) TypefacedTextView topicStatusIsClosed;

    /**
     * Created only when the news row allows comments, so a non-null adapter is also the marker
     * that comments are allowed.
     */
    private PmImagesAdapter mPmImageAdapter;
    /**
     * Holds the camera's target file or the gallery pick between starting the picker and
     * onActivityResult.
     */
    protected Uri mMediaUri;

    /**
     * Empty until a comments list arrives; after that it is "-1" followed by each comment id, for
     * example ids 12 and 15 give "-1, 12, 15", which showComments puts into an SQL IN clause.
     */
    private String postsIdsCurrent = "";

    /**
     * Returns a new instance of this fragment for the given news id.
     */
    public static NewsFragment newInstance(int newsId) {
        // Putting the id in the arguments Bundle is what onActivityCreated reads, and the
        // arguments are restored along with the fragment.
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        args.putInt(NEWS_ID, newsId);
        fragment.setArguments(args);
        return fragment;
    }

    public NewsFragment() {
        // Without this call onCreateOptionsMenu would not be called, and the share item would get
        // no intent.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The share text is taken once, when the menu is built; later changes to mNewsString do
        // not reach the provider.
        inflater.inflate(R.menu.newsfragment, menu);
        MenuItem menuItem = menu.findItem(R.id.action_share);
        ShareActionProvider mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menuItem);
        if (mShareActionProvider != null) {
            mShareActionProvider.setShareIntent(createShareNewsIntent());
        } else {
            Utils.Misc.logNgr(LOG_TAG, "Share Action Provider is null?");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding right after inflation makes all @Bind fields usable from onActivityCreated
        // onward.
        fView = inflater.inflate(R.layout.fr_news, container, false);
        ButterKnife.bind(this, fView);
        return fView;
    }

    private Intent createShareNewsIntent(){
        // The text is mNewsString with the hashtag appended directly, so it reads as the news
        // name, a space, the news URL, a space, then the hashtag.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, mNewsString+ NEWS_SHARE_HASHTAG);
        return shareIntent;
    }

    @Override
    public void onActivityCreated(Bundle saved){
        super.onActivityCreated(saved);
        Utils.Misc.logNgr(LOG_TAG," ---- onActivityCreated ------ ");

        screenWidth= Utils.Misc.getScreenWidth(getActivity());

        // Grab data for each instance of the news
        Cursor cursor = getActivity().getContentResolver().query(
                NgrContract.NewsEntry.buildNewsUri(getArguments().getInt(NEWS_ID)),
                null,null,null,null);
        // When the provider has no row for the id, nothing is filled in, no comments are requested
        // and the views keep their layout defaults.
        if (cursor.moveToFirst()) {
            int newsId=cursor.getInt(cursor.getColumnIndex("news_id"));
            currentNewsId = newsId;
            currentNewsFromNgr=cursor.getInt(cursor.getColumnIndex("news_is_from_ngr"));
            StringBuilder sb=new StringBuilder();
            // mNewsString is the news name plus buildNewsUrl's result, each followed by a space;
            // the share intent uses it.
            sb.append(cursor.getString(cursor.getColumnIndex("news_name"))+" ");
            sb.append(buildNewsUrl(currentNewsFromNgr,currentNewsId));
            sb.append(" ");
            mNewsString=sb.toString();

            //putting news to their places
            newsTitle.setText(cursor.getString(cursor.getColumnIndex("news_name")));

            // Html.fromHtml calls the parser for each image tag, and the parser loads those images
            // into newsText at the screen width.
            URLImageParserVolley p = new URLImageParserVolley(getActivity(), newsText, screenWidth);
            Spanned htmlSpan = Html.fromHtml(cursor.getString(cursor.getColumnIndex("news_text")), p, null);
            newsText.setText(htmlSpan);
            newsText.setLinksClickable(true);
            // Without LinkMovementMethod the link spans would be drawn but taps on them would do
            // nothing.
            newsText.setMovementMethod(LinkMovementMethod.getInstance());

            newsDate.setText(cursor.getString(cursor.getColumnIndex("news_date")));
            newsImage.setImageUrl(cursor.getString(cursor.getColumnIndex("news_img250")), imageLoader);
            rubricName.setText(cursor.getString(cursor.getColumnIndex("news_rubric_name")));


            String newsPhotos=cursor.getString(cursor.getColumnIndex("news_photos"));
            // news_photos holds comma-separated image addresses; any non-empty value replaces the
            // single image with a pager, for example "a.jpg,b.jpg" gives two pages starting at the
            // first.
            if (!newsPhotos.equals("")) {
                newsImage.setVisibility(View.GONE);
                FrameLayout adsPagerFrameWrap = (FrameLayout) fView.findViewById(R.id.adsPagerFrameWrap);
                adsPagerFrameWrap.setVisibility(View.VISIBLE);
                String[] photos = newsPhotos.split(",");
                newsPhotoPager.setAdapter(new ImagePagerAdapter((AppCompatActivity) getActivity(), photos));
                newsPhotoPager.setCurrentItem(0);
            }
            String videoId=cursor.getString(cursor.getColumnIndex("news_video"));
            // A non-empty video id shows the video container and puts a VideoFragment for that id
            // into it, replacing whatever the container held.
            if (!videoId.equals("")) {
                fView.findViewById(R.id.youtubeplayerfragment).setVisibility(View.VISIBLE);
                VideoFragment f = VideoFragment.newInstance(videoId);

                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.youtubeplayerfragment,f)
                        .commit();
            }
            //comments of this news
            getNewsComments(newsId);
            // The comments request is asynchronous, so the add-comment setup below runs before any
            // server flags arrive; showComments hides the box later if the server disables
            // comments or closes the topic.
            if (cursor.getInt(cursor.getColumnIndex("news_no_comments")) == 0) {
                //activate add comment
                //to post pictures, we need to check if user is allreay logged in !!

                initAddComment();

                // The dialog's item index reaches mDialogListener: index 0 takes a photo, index 1
                // picks one from the gallery.
                mCameraImageButton.setOnClickListener(
                        new View.OnClickListener() {
                     @Override
                     public void onClick(View view) {
                         AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                         builder.setItems(R.array.camera_choices, mDialogListener);
                         AlertDialog dialog = builder.create();
                         dialog.show();

                     }
                 });

                // Expanded mode lets the picture grid grow to the height of all its items instead
                // of scrolling.
                mPmImagesGrid.setExpanded(true);

                mPmImageAdapter = new PmImagesAdapter(getActivity());
                mPmImagesGrid.setAdapter(mPmImageAdapter);
            };

        }
        // The cursor is closed on both paths, including when it had no row.
        cursor.close();
    };

    /**
     * Only news with newsFromNgr equal to 1 get the portal base and a leading space; for any other
     * value id 42 yields just "42.html".
     */
    public String buildNewsUrl(int newsFromNgr, int newsId){
        StringBuilder sb=new StringBuilder();
        if (newsFromNgr == 1) {
            sb.append(" http://portal.example/news/news");
        }
        sb.append(String.valueOf(newsId));
        sb.append(".html");
        return sb.toString();
    };

    @Override
    public void onStart() {
        super.onStart();
        // onStart and onResume both re-check, so after coming back from the Login screen the
        // add-comment box appears without recreating the fragment.
        initAddCommentIfOpen();
    }

    @Override
    public void onResume() {
        super.onResume();
        initAddCommentIfOpen();
    }

    // The box comes back only where comments are allowed (their photo adapter is made then) and the
    // discussion is open.
    private void initAddCommentIfOpen() {
        // onActivityCreated runs before onStart, so the adapter already shows whether comments are
        // allowed, while the two flags reflect the latest server response.
        if (mPmImageAdapter != null && mNoComments != 1 && mTopicStatus != 1) {
            initAddComment();
        }
    }


    /**
     * Returns null when external storage is unavailable, when the app folder cannot be created, or
     * when mediaType is not 2 (image) or 3 (video). The name is IMG_ or VID_ plus a
     * yyyyMMdd_HHmmss timestamp, so two captures within one second get the same file name.
     */
    private Uri getOutputMediaFileUri(int mediaType){
        Uri mediaUri = null;
        if (FileHelper.isExternalStorageAvailable()) {
            // get the URI

            // 1. get the external storage directory
            String appName = getActivity().getString(R.string.app_name);
            File mediaStorageDir = new File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES
                    ), appName);
            // 2. create our subdirectory
            if (! mediaStorageDir.exists()) {
                // mkdir creates only the last folder, so the public pictures folder must already
                // exist for this to succeed.
                if (! mediaStorageDir.mkdir()) {
                    Utils.Misc.logNgr(LOG_TAG, getString(R.string.error_folder_cration));
                    Toast.makeText(getActivity(), R.string.error_folder_cration, Toast.LENGTH_LONG).show();
                    return null;
                }
            }
            // 3. create a file name
            File mediaFile;
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String path = mediaStorageDir.getPath() + File.separator;
            if (mediaType == 2) { // image
                mediaFile = new File(path + "IMG_"+ timeStamp + ".jpg");
            }
            else if(mediaType == 3) { // video
                mediaFile = new File(path + "VID_"+ timeStamp + ".mp4");
            }
            else {
                return null;
            }
            Utils.Misc.logNgr(LOG_TAG, "File: " + Uri.fromFile(mediaFile));
            // 4. return the file's URI
            mediaUri = Uri.fromFile(mediaFile);
        }
        return mediaUri;
    }


    protected DialogInterface.OnClickListener mDialogListener =
        new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped item in the camera_choices array; any other
                // index does nothing.
                switch (which)
                {
                    case 0: //Take Picture
                        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes to the file given in EXTRA_OUTPUT, so its URI is kept
                        // in mMediaUri for onActivityResult to read.
                        mMediaUri = getOutputMediaFileUri(2);
                        if (mMediaUri == null) {
                            // display an error
                            String error_resource = getString(R.string.storage_access_problem);
                            Toast.makeText(getActivity(), error_resource, Toast.LENGTH_SHORT).show();
                        } else {
                            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mMediaUri);
                            // Request code 0 marks a camera capture and 1 a gallery pick;
                            // onActivityResult treats any code other than 1 as a camera capture.
                            startActivityForResult(takePhotoIntent, 0);
                        }
                        break;
                    case 1: //Choose Picture
                        Intent choosePhotoIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        choosePhotoIntent.setType("image/*");
                        startActivityForResult(choosePhotoIntent, 1);
                        break;
                    default:
                // Do nothing
                    break;
                }
            }
        };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        Utils.Misc.logNgr(LOG_TAG, "onActivityResult: "+resultCode);

        if(getActivity().RESULT_OK == resultCode) {
            // For a gallery pick with no returned intent, mMediaUri keeps whatever value it
            // already had, and that value is processed below.
            if (requestCode == 1) { // picture chosen from gallery
                if(data == null){
                    Toast.makeText(getActivity(), "Ошибка! Не могу получить фотографию.", Toast.LENGTH_SHORT).show();
                } else {
                    mMediaUri = data.getData();
                }

                Utils.Misc.logNgr(LOG_TAG, "Media URI: " + mMediaUri);
            }
            else {
                // After a capture the new file is broadcast for media scanning, so the gallery
                // lists it.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(mMediaUri);
                getActivity().sendBroadcast(mediaScanIntent);

            }

            Utils.Misc.logNgr(LOG_TAG, "Media URI 222: " + mMediaUri);
            if (mMediaUri != null){
                //process a picture from camera
                byte[] fileBytes=FileHelper.getByteArrayFromFile(getActivity(), mMediaUri);
                if (fileBytes != null) {
                    fileBytes=FileHelper.reduceImageAsJpegForUpload(fileBytes); // Compressing an image to lower resulution, so that it could be sent to server
                    Bitmap selectedBitmap= BitmapFactory.decodeByteArray(fileBytes, 0, fileBytes.length);
                    mPmImageAdapter.addBitmap(selectedBitmap);

                    Utils.Misc.logNgr(LOG_TAG, "notifyDataSetChanged");
                    mPmImageAdapter.notifyDataSetChanged();
                    mPmImagesGrid.setVisibility(View.VISIBLE);
                }

            }

        }
        else if(resultCode != getActivity().RESULT_CANCELED){
            Toast.makeText(getActivity(), "Ошибка!", Toast.LENGTH_SHORT).show();
        }

    };

    /**
     * The news id is captured when this runs, so a click sends the id current at setup time. A
     * logged-in user gets the input box and a send handler; otherwise the notice text opens the
     * Login screen. Calling it again replaces the earlier click listener.
     */
    public void initAddComment(){
        final int newsId = this.currentNewsId;
        boolean isLogged = Utils.NgrUserStatic.checkIfUserIsLogged(getActivity());
        if (isLogged) {
            addCommentOnlyForLoggedIn.setVisibility(View.GONE);
            bAddCommentsWrap.setVisibility(View.VISIBLE);
            btnAddComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stored credentials are read on every click, so a login that happens
                    // after setup is picked up.
                    SharedPreferences pref = getActivity().getSharedPreferences("dom72_user_data", getActivity().MODE_PRIVATE);
                    // The order of this array is the contract with doInBackground: 0 username, 1
                    // password, 2 news id, 3 comment as HTML, 4 news URL.
                    String[] userData = {
                            pref.getString("user_data_username", ""),
                            pref.getString("user_data_password", ""),
                            String.valueOf(newsId),
                            Html.toHtml(comment.getText()),
                            buildNewsUrl(currentNewsFromNgr, currentNewsId)
                    };
                    // A new task is made for each click because an AsyncTask instance can run only
                    // once.
                    new sendCommentTask(mPmImageAdapter.getBitmapsInAdapter()).execute(userData);
                }
            });
        } else {
            addCommentOnlyForLoggedIn.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Go to the login page
                            Intent intent = new Intent(getActivity(), Login.class);
                            startActivity(intent);
                        }
                    }
            );
        }
    }

    /**
     * Posts a JSON body with the news id, its URL and the stored credentials, then either saves
     * and shows the returned comments or, on a network error, shows what is already stored.
     */
    public void getNewsComments(final int news_id) {
        String tag_json_obj = "ngr_json_news_comments";

        //user stored data
        SharedPreferences pref = getActivity().getSharedPreferences("dom72_user_data", getActivity().MODE_PRIVATE);

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("news_id", news_id);
            jsonBody.put("news_url", buildNewsUrl(currentNewsFromNgr, currentNewsId));
            jsonBody.put("lg", pref.getString("user_data_username", ""));
            jsonBody.put("pw", pref.getString("user_data_password", ""));
        } catch (JSONException e1) {
        }

        final String URL_REQUEST = "https://www.portal.example/android/ngr.php?ajax&realm=common&action=newsComments";

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, URL_REQUEST, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Utils.Misc.logNgr(LOG_TAG, response.toString());
                        try {
                            // Absent flags leave the previous values in place, so they keep their
                            // 0 defaults until the server sends them.
                            if (response.has("topicStatus"))
                                mTopicStatus = response.getInt("topicStatus");
                                if (response.has("no_comments"))
                                    mNoComments = response.getInt("no_comments");
                            // getJSONArray throws when "comments" is missing; the catch below only
                            // prints it, and showComments is not called.
                            JSONArray comments = response.getJSONArray("comments");
                            // Save data to SQLite database
                            SaveData.saveNewsComments(getActivity(), comments);

                            if (comments != null) {
                                StringBuilder builder = new StringBuilder();
                                int comments_length = comments.length();
                                // The "-1" seed keeps the IN list valid even with zero comments,
                                // in which case it is just "-1".
                                builder.append("-1");
                                for (int i = 0; i < comments_length; i++) {
                                    JSONObject comment = comments.getJSONObject(i);
                                    /* Add comment_id to the list. */
                                    builder.append(", ").append(comment.getString("comment_id"));
                                }
                                postsIdsCurrent = builder.toString();
                            }

                            // and now after saving data show comments from the cursor
                            showComments(news_id, postsIdsCurrent);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.Misc.logNgr(LOG_TAG, "Error: " + error.getMessage());

                // show the comments already stored in the cursor
                showComments(news_id, postsIdsCurrent);
            }

        });

        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    public void showComments(int newsId, String postsIds) {
        // The response may arrive after the fragment has left its activity; without an activity no
        // views or resolver are available, so nothing is drawn.
        if (getActivity() != null) {
            // Either server flag hides the input box; mNoComments also makes the list visible, and
            // mTopicStatus shows the closed notice.
            if (mNoComments == 1) {
                bAddCommentsWrap.setVisibility(View.GONE);
                bCommentsWrap.setVisibility(View.VISIBLE);
            }
            if (mTopicStatus == 1) {
                bAddCommentsWrap.setVisibility(View.GONE);
                topicStatusIsClosed.setVisibility(View.VISIBLE);
            }
            Cursor cursor;
            // With no id list yet, comments are loaded by news id; otherwise only the ids in
            // postsIds are loaded. Both queries sort by comment_sqlite_date.
            if (postsIds.isEmpty())
            //news
            cursor = getActivity().getContentResolver().query(
                    NgrContract.CommentsEntry.buildCommentsForNewsUri(newsId),
                    null,null,null,"comment_sqlite_date");
            else
                //forum
                cursor = getActivity().getContentResolver().query(
                        NgrContract.ForumTopicsEntry.buildPostsByIdsUri(),
                        null,"comment_id IN ("+postsIds+")",null,
                        "comment_sqlite_date");

            if (cursor != null) {
                LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The title counts every row in the cursor, including rows already drawn before.
                bCommentsTitle.setText(getString(R.string.comments)+" ("+cursor.getCount()+")");

                while (cursor.moveToNext()) {
                    final String userName;
                    final int commentId=cursor.getInt(cursor.getColumnIndex("comment_id"));

                    //check if view was already drawn, to draw it only once - this happens after adding the comment to the
                    // server and grid of added images gets emptey and we need to draw only newly added images

                    View tmpV = bCommentsWrap.findViewById(70008+commentId);

                    if (tmpV == null) {
                        View vComment = mInflater.inflate(R.layout.news_comment_item, null);
                        vComment.setId(70008+commentId);

                        //user info and avatar and date
                        int userId=cursor.getInt(cursor.getColumnIndex("comment_user_id"));
                        userName=cursor.getString(cursor.getColumnIndex("comment_user_name"));
                        String userNameColor=cursor.getString(cursor.getColumnIndex("comment_user_name_color"));
                        String videos=cursor.getString(cursor.getColumnIndex("comment_videos"));
                        String attaches=cursor.getString(cursor.getColumnIndex("comment_photos"));

                        //check if the latest post is new for the user
                        int postUnread=cursor.getInt(cursor.getColumnIndex("comment_unread"));
                        ImageView unreadPostImage=(ImageView)vComment.findViewById(R.id.bUnreadPost);
                        if (postUnread==1)
                            unreadPostImage.setVisibility(View.VISIBLE);
                        else
                            unreadPostImage.setVisibility(View.GONE);

                        // The attachment list is split on commas with surrounding spaces trimmed,
                        // for example "a.jpg , b.jpg" gives two image views, each added to the
                        // comment's media area.
                        if (!videos.isEmpty() || !attaches.isEmpty()) {
                            LinearLayout videosPhotosWrap = (LinearLayout) vComment.findViewById(R.id.videosPhotosWrap);
                            if (!attaches.isEmpty()) {
                                List<String> attachesAr = Arrays.asList(attaches.split("\\s*,\\s*"));
                                for (String attach : attachesAr) {
                                    View netImageLayout = mInflater.inflate(R.layout.network_image_view, null);
                                    NetworkImageView netImage = (NetworkImageView) netImageLayout.findViewById(R.id.netImage);
                                    netImage.setImageUrl(attach, imageLoader);
                                    videosPhotosWrap.addView(netImageLayout);
                                }
                            }
                        }
                        TextView bCommentUserName = (TextView) vComment.findViewById(R.id.bCommentUserName);
                        bCommentUserName.setText(userName);
                        // The stored color must be a form Color.parseColor accepts, such as
                        // "#RRGGBB"; otherwise it throws.
                        if (!userNameColor.isEmpty())
                            bCommentUserName.setTextColor(Color.parseColor(userNameColor));
                        NetworkImageView bCommentAvatar = (NetworkImageView) vComment.findViewById(R.id.bCommentAvatar);
                        bCommentAvatar.setImageUrl(cursor.getString(cursor.getColumnIndex("comment_user_avatar")), imageLoader);

                        //check if we are logged in to the website
                        if (Utils.NgrUserStatic.checkIfUserIsLogged(getActivity())) {
                            bCommentUserName.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Utils.Text.answerToPersonAction(getActivity(),comment, userName);
                                        }
                                    }
                            );
                        }

                        bCommentAvatar.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }
                        );
                        //comment info and date
                        TextView bCommentText = (TextView) vComment.findViewById(R.id.bCommentText);
                        // Comment bodies are HTML; inline images are loaded by the parser and
                        // links become clickable, the same way as the news text.
                        URLImageParserVolley p = new URLImageParserVolley(getActivity(), bCommentText, screenWidth);
                        Spanned htmlSpan = Html.fromHtml(cursor.getString(cursor.getColumnIndex("comment_text")), p, null);
                        bCommentText.setText(htmlSpan);
                        bCommentText.setLinksClickable(true);
                        bCommentText.setMovementMethod(LinkMovementMethod.getInstance());


                        TextView bCommentDate = (TextView) vComment.findViewById(R.id.bCommentDate);
                        bCommentDate.setText(cursor.getString(cursor.getColumnIndex("comment_date")));

                        //add comment view to the view
                        bCommentsWrap.addView(vComment);
                    }

                }
                cursor.close();
            }
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and switch the progress bar and
     * button; doInBackground does the multipart upload off that thread. params must follow the
     * order built in initAddComment.
     */
    class sendCommentTask extends AsyncTask<String, Void, JSONObject> {

        /**
         * The initial bitmap list is replaced by the constructor argument; mFilesList records the
         * temporary files written for upload so they can be deleted after success.
         */
        private ArrayList<Bitmap> mBitmapsList = new ArrayList<>();
        private ArrayList<File> mFilesList = new ArrayList<>();


        public sendCommentTask(ArrayList<Bitmap> bitmapsList) {
            super();
            this.mBitmapsList = bitmapsList;
        }

        @Override
        protected void onPreExecute() {
            addCommentProgress.setVisibility(View.VISIBLE);
            btnAddComment.setVisibility(View.GONE);
            // can call UI element here.

        }

        @Override
        protected JSONObject doInBackground(String... params) {
            String charset = "UTF-8";
            String requestURL = "https://www.portal.example/android/ngr.php?ajax&realm=common&action=addComment";

            try {
                MultipartUtility multipart = new MultipartUtility(requestURL, charset);

                multipart.addHeaderField("User-Agent", "NGR APP");
                multipart.addFormField("lg",params[0]);
                multipart.addFormField("pw",params[1]);
                multipart.addFormField("news_id",params[2]);
                multipart.addFormField("comment",params[3]);
                multipart.addFormField("news_url", params[4]);

                // Each bitmap is saved to a file and sent as a part with the same name, for
                // example two bitmaps become IMG_MSG_NGR_0 and IMG_MSG_NGR_1.
                if (mBitmapsList.size() > 0) { // if there are any bitmaps attached to the POST !!!
                    int i = 0;
                    for (Bitmap bitmap : mBitmapsList) {
                        String fileName="IMG_MSG_NGR_" + i;
                        File file = FileHelper.saveBitmap(getActivity(), fileName, bitmap);
                        mFilesList.add(file);
                        multipart.addFilePart(fileName, file);
                        i++;
                    }
                }

                // finishWithJson returns the server reply as JSON; an IOException or JSONException
                // below makes the task return null instead.
                return multipart.finishWithJson();

            } catch (IOException ex) {
                Utils.Misc.logNgr(LOG_TAG, ex.getMessage());
            } catch (JSONException e){
                Utils.Misc.logNgr(LOG_TAG, e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject sResponse) {
            if(sResponse != null) {
                try {
                    Utils.Misc.logNgr(LOG_TAG, "SERVER BLOODY REPLIED!!!:");
                    Utils.Misc.logNgr(LOG_TAG, sResponse.toString());

                    // Hide progress bar and show button
                    addCommentProgress.setVisibility(View.GONE);
                    btnAddComment.setVisibility(View.VISIBLE);

                    try {
                        // An empty error_msg means success. If the key is missing, getString
                        // throws; the inner catch prints it after the button has already been
                        // restored.
                        String error = sResponse.getString("error_msg").toString();
                        if(error.equals("")){
                            // remove message from EditText
                            comment.setText("");
                            // Temporary files are deleted only after success; after a server error
                            // they stay on disk.
                            if (mFilesList.size() > 0)
                                for (File file : mFilesList) {
                                    //delete tmp image files
                                    file.delete();
                                }

                            // hide GridView of post images, the sent ones leave the adapter
                            mPmImagesGrid.setVisibility(View.GONE);
                            // Clearing the adapter's list and notifying it empties the grid, so
                            // the next comment starts with no attached pictures.
                            mPmImageAdapter.getBitmapsInAdapter().clear();
                            mPmImageAdapter.notifyDataSetChanged();
                            //saving comments for this news post

                            JSONArray comments = sResponse.getJSONArray("comments");
                            // Save data to SQLite database
                            SaveData.saveNewsComments(getActivity(), comments);

                            if (comments != null) {
                                StringBuilder builder = new StringBuilder();
                                int comments_length = comments.length();
                                // Same id list construction as in getNewsComments, so the comment
                                // just posted is among the ids that showComments loads and draws.
                                builder.append("-1");
                                for (int i = 0; i < comments_length; i++) {
                                    JSONObject comment = comments.getJSONObject(i);
                                    /* Add comment_id to the list. */
                                    builder.append(", ").append(comment.getString("comment_id"));
                                }
                                postsIdsCurrent = builder.toString();
                            }

                            // and now after saving data show comments from the cursor
                            showComments(currentNewsId, postsIdsCurrent);
                        } else {
                            // The server's message, with a retry hint appended, is shown in an
                            // error dialog; the comment text stays in the box for another try.
                            Utils.ErrorDialogFragment newFragment = new Utils.ErrorDialogFragment(getActivity());
                            newFragment.mErrorMessage.append(error+". Попробуйте еще раз.");
                            newFragment.show(getActivity().getSupportFragmentManager(), "Ошибка");
                        }
                    } catch (JSONException e){
                        e.printStackTrace();
                    }
                } catch (Exception e){
                    // Hide progress bar and show button
                    addCommentProgress.setVisibility(View.GONE);
                    btnAddComment.setVisibility(View.VISIBLE);

                    Utils.ErrorDialogFragment newFragment = new Utils.ErrorDialogFragment(getActivity());
                    // String.valueOf turns a null message into "null", so contains cannot fail on
                    // it.
                    if (String.valueOf(e.getMessage()).contains("unreachable"))
                        newFragment.mErrorMessage.append("Проверьте связь с интернетом. Потом попробуйте еще раз.");
                    else
                        newFragment.mErrorMessage.append(e.getMessage()+". Попробуйте еще раз.");
                    newFragment.show(getActivity().getSupportFragmentManager(), "Ошибка");
                }
            } else {
                // No reply: a network failure or an unreadable answer
                addCommentProgress.setVisibility(View.GONE);
                btnAddComment.setVisibility(View.VISIBLE);

                Utils.ErrorDialogFragment newFragment = new Utils.ErrorDialogFragment(getActivity());
                newFragment.mErrorMessage.append("Проверьте связь с интернетом. Потом попробуйте еще раз.");
                newFragment.show(getActivity().getSupportFragmentManager(), "Ошибка");
            }
        }

    }
}

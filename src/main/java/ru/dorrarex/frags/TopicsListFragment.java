/*
 * Shows one forum topic's posts a page at a time and lets a logged-in user reply with attached
 * photos. Loading goes through getPosts, which sends the request and gets JSON back; SaveData
 * writes the posts into the local database and their ids are collected. showPosts then reads those
 * rows back through the content resolver and inflates one view per post, giving each view the id
 * 70008 plus the post id. The paging fields (onPage, totalPages, perPage, topicId,
 * postsIdsCurrent, topicTitle) are shared by the loader, the renderer and every paging button;
 * each button turns its target page into a start offset at 25 posts per page. For replies, bitmaps
 * are gathered in mPmImageAdapter through the camera/gallery dialog and onActivityResult.
 * sendAddPostTask then uploads them and reloads the last page.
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
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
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
import ru.dorrarex.adapter.PmImagesAdapter;
import ru.dorrarex.data.NgrContract;
import ru.dorrarex.data.SaveData;
import ru.dorrarex.inc.ExpandableHeightGridView;
import ru.dorrarex.inc.FileHelper;
import ru.dorrarex.inc.MultipartUtility;
import ru.dorrarex.inc.TypefacedTextView;
import ru.dorrarex.inc.URLImageParserVolley;
import ru.dorrarex.inc.Utils;

/**
 * Create this fragment through newInstance. onActivityCreated and getPosts read topic_id, post_id,
 * topic_status and topic_unread from getArguments(), which is null without arguments.
 */
public class TopicsListFragment extends Fragment {

    final String LOG_TAG = TopicsListFragment.class.getSimpleName();
    /**
     * Loader from the application singleton, passed to every avatar and attached-image
     * NetworkImageView.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    @Bind(R.id.pmImagesGrid) ExpandableHeightGridView mPmImagesGrid;
    @Bind(R.id.cameraImageButton) ImageView mCameraImageButton;
    @Bind(R.id.bPostsWrap) LinearLayout bPostsWrap;

    @Bind(R.id.topicName) TypefacedTextView topicName;

    @Bind(R.id.topicListProgressBar) ProgressBar topicListProgressBar;

    @Bind(R.id.topPagingLayout) LinearLayout topPagingLayout;
    @Bind(R.id.bottomPagingLayout) LinearLayout bottomPagingLayout;

    @Bind(R.id.currentPage) LinearLayout currentPage;
    @Bind(R.id.currentPageBottom) LinearLayout currentPageBottom;

    @Bind(R.id.moveToFirstPage) LinearLayout moveToFirstPage;
    @Bind(R.id.moveToPrevPage) LinearLayout moveToPrevPage;
    @Bind(R.id.moveToNextPage) LinearLayout moveToNextPage;
    @Bind(R.id.moveToLastPage) LinearLayout moveToLastPage;

    @Bind(R.id.topicCurrentPageTop) TypefacedTextView topicCurrentPageTop;

    @Bind(R.id.moveToFirstPageImage) ImageView moveToFirstPageImage;
    @Bind(R.id.moveToPrevPageImage) ImageView moveToPrevPageImage;
    @Bind(R.id.moveToNextPageImage) ImageView moveToNextPageImage;
    @Bind(R.id.moveToLastPageImage) ImageView moveToLastPageImage;

    @Bind(R.id.moveToFirstPageBottom) LinearLayout moveToFirstPageBottom;
    @Bind(R.id.moveToPrevPageBottom) LinearLayout moveToPrevPageBottom;
    @Bind(R.id.moveToNextPageBottom) LinearLayout moveToNextPageBottom;
    @Bind(R.id.moveToLastPageBottom) LinearLayout moveToLastPageBottom;

    @Bind(R.id.topicCurrentPageBottom) TypefacedTextView topicCurrentPageBottom;

    @Bind(R.id.moveToFirstPageImageBottom) ImageView moveToFirstPageImageBottom;
    @Bind(R.id.moveToPrevPageImageBottom) ImageView moveToPrevPageImageBottom;
    @Bind(R.id.moveToNextPageImageBottom) ImageView moveToNextPageImageBottom;
    @Bind(R.id.moveToLastPageImageBottom) ImageView moveToLastPageImageBottom;

    @Bind(R.id.scrollPostsView) ScrollView scrollPostsView;

    @Bind(R.id.addPostOnlyForLoggedIn) TypefacedTextView addPostOnlyForLoggedIn;
    @Bind(R.id.bAddPostWrap) LinearLayout bAddPostWrap;
    @Bind(R.id.btnAddPost) Button btnAddPost;
    @Bind(R.id.addPostProgress) ProgressBar addPostProgress;

    @Bind(R.id.post) EditText post;

    @Bind(R.id.topicStatusIsClosed) TypefacedTextView topicStatusIsClosed;

    /**
     * Holds the bitmaps chosen for the next reply. It is created in onActivityCreated, filled in
     * onActivityResult, and read and cleared around sendAddPostTask.
     */
    private PmImagesAdapter mPmImageAdapter;
    /**
     * Location of the image being attached. For the camera it is chosen before the camera starts;
     * for the gallery it comes back in the result Intent.
     */
    protected Uri mMediaUri;

    /**
     * Posts per page as reported by the server, forced to 25 when it returns 0. It only sizes the
     * LIMIT in showPosts, because every start offset in this class uses a fixed 25.
     */
    private int perPage = 0;
    /**
     * One-based number of the page on screen. 0 means nothing has loaded yet, and
     * onActivityCreated uses that to choose between fetching and redrawing.
     */
    private int onPage = 0;
    /**
     * Page count from the server, at least 1 after a load; the last page starts at offset
     * (totalPages - 1) * 25.
     */
    private int totalPages = 0;
    /**
     * 0 until it is set from the arguments or restored state; each response overwrites it with the
     * server's topic_id.
     */
    private int topicId = 0;
    /**
     * Post to jump to on the first load. While it is above 0 the request asks for that post
     * instead of a page. It is reset to 0 after the first successful response, so later paging
     * uses the topic URL.
     */
    private int mPostId = 0;
    /**
     * 1 marks the topic as closed, which makes initAddPost hide the reply area.
     */
    private int mTopicStatus = 0;

    /**
     * Id the server reports as the first unread post; showPosts scrolls to it when no specific
     * post was requested.
     */
    private int unreadPostId;

    /**
     * Comma list of post ids from the last response, e.g. "-1, 12, 15", pasted straight into the
     * SQL IN clause in showPosts. When it is empty, showPosts pages by offset instead.
     */
    private String postsIdsCurrent = "";
    private String topicTitle = "";

    /**
     * Screen width handed to the HTML image parser for every post text.
     */
    private int screenWidth = 0;
    /**
     * Root of the inflated layout, kept after onCreateView.
     */
    private View fView;

    // Обработчик выбора, снять фотку или выбрать уже имеющуюся в галерее
    protected DialogInterface.OnClickListener mDialogListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is the index in R.array.camera_choices: 0 takes a new photo, 1 picks one from
            // the gallery. The request codes 0 and 1 are how onActivityResult tells the two
            // results apart.
            switch (which) {
                // Снять фотку
                case 0:
                    Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Type 2 asks for a .jpg path. The file is not created here; the camera app
                    // writes to it through EXTRA_OUTPUT.
                    mMediaUri = getOutputMediaFileUri(2);
                    if (mMediaUri == null) {
                        // Ошибка доступа к внешнему хранилищу
                        Toast.makeText(getActivity(), getString(R.string.storage_access_problem), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mMediaUri);
                        startActivityForResult(takePhotoIntent, 0);
                    }
                    break;
                // Выбрать фотку в галерее
                case 1:
                    Intent choosePhotoIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    // Limits the picker to images; the chosen item comes back as a Uri in the
                    // result Intent.
                    choosePhotoIntent.setType("image/*");
                    startActivityForResult(choosePhotoIntent, 1);
                    break;
            }
        }
    };

    /**
     * Everything the fragment needs at start goes into the arguments, which survive recreation.
     * For example, newInstance(42, 1, 0, 0) opens topic 42 with the unread view, no target post
     * and an open topic.
     */
    public static TopicsListFragment newInstance(int topicId, int unread, int post_id, int topic_status) {
        TopicsListFragment tl = new TopicsListFragment();
        Bundle args = new Bundle();
        args.putInt("topic_id", topicId);
        args.putInt("topic_unread", unread);
        args.putInt("post_id", post_id);
        args.putInt("topic_status", topic_status);
        tl.setArguments(args);
        return tl;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment object, and so its paging fields, across configuration changes.
        // onPage can therefore be above 0 in onActivityCreated even when savedInstanceState is
        // null.
        setRetainInstance(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putSerializable boxes the ints to Integer, and onActivityCreated casts them back.
        outState.putSerializable("topicId", topicId);
        outState.putSerializable("postsIdsCurrent", postsIdsCurrent);
        outState.putSerializable("totalPages", totalPages);
        outState.putSerializable("onPage", onPage);
        outState.putSerializable("perPage", perPage);
        outState.putSerializable("topicTitle", topicTitle);
        // Saved so that a camera result arriving after the fragment was recreated still knows
        // which file the photo went to.
        outState.putParcelable("media_uri", mMediaUri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        fView = inflater.inflate(R.layout.topic_list, container, false);

        // Bind the views using ButterKnife
        ButterKnife.bind(this, fView);

        return fView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(savedInstanceState != null) {
            // Restore saved paging state
            if(savedInstanceState.getSerializable("topicId") != null) {
                // Each key is checked for null before the cast, so a bundle missing a key leaves
                // that field at its current value.
                topicId = (Integer) savedInstanceState.getSerializable("topicId");
            }

            if(savedInstanceState.getSerializable("postsIdsCurrent") != null) {
                postsIdsCurrent = (String) savedInstanceState.getSerializable("postsIdsCurrent");
            }

            if(savedInstanceState.getSerializable("totalPages") != null) {
                totalPages = (Integer) savedInstanceState.getSerializable("totalPages");
            }

            if(savedInstanceState.getSerializable("onPage") != null) {
                onPage = (Integer) savedInstanceState.getSerializable("onPage");
            }

            if(savedInstanceState.getSerializable("perPage") != null) {
                perPage = (Integer) savedInstanceState.getSerializable("perPage");
            }

            if(savedInstanceState.getSerializable("topicTitle") != null) {
                topicTitle = (String) savedInstanceState.getSerializable("topicTitle");
            }

            // Снимок с камеры, если фрагмент пересоздан пока она была открыта
            mMediaUri = savedInstanceState.getParcelable("media_uri");
        }

        // Measured once here and reused for every post rendered.
        screenWidth = Utils.Misc.getScreenWidth(getActivity());

        // A restored or retained id wins over the argument, which matters after the server has
        // returned a different topic_id.
        if(topicId == 0) {
            topicId = getArguments().getInt("topic_id");
        }

        // Unlike topicId, these two are taken from the arguments on every activity creation.
        mPostId = getArguments().getInt("post_id");
        mTopicStatus = getArguments().getInt("topic_status");

        int start = 0;

        // With a page already loaded, the posts are redrawn from the local database using the
        // saved id list, with no network call. start is that page's offset, e.g. onPage 3 gives (3
        // - 1) * 25 = 50.
        if(onPage > 0) {
            start = (onPage - 1) * 25;
            Utils.Misc.logNgr(LOG_TAG, " - ------------------------------------ topicId " + topicId + " topicTitle " + topicTitle + " start" + start + " postsIdsCurrent " + postsIdsCurrent);
            showPosts(topicId, topicTitle, start, postsIdsCurrent);
            initAddPost();
        }
        else {
            try {
                Utils.Misc.logNgr(LOG_TAG, " - ------------------------------------ getPosts  start" + start);
                // No page loaded yet, so the first page (offset 0) is requested, or the target
                // post if post_id was given.
                getPosts(topicId, start, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Текущая страница
        currentPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Показываем диалог для выбора страницы
                showPagesChoice();
            }
        });

        // Текущая страница внизу
        currentPageBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Показываем диалог для выбора страницы
                showPagesChoice();
            }
        });

        // Переход на последнюю страницу внизу
        moveToLastPageBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Old posts are cleared before the request so the new page does not appear under
                // them; showPosts only skips ids already present.
                prepareForPostsLoading();
                try {
                    // e.g. totalPages 5 gives start (5 - 1) * 25 = 100, the first post of page 5.
                    getPosts(topicId, (totalPages - 1) * 25, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Переход на последнюю страницу
        moveToLastPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareForPostsLoading();
                try {
                    getPosts(topicId, (totalPages - 1) * 25, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Переход на следующую страницу
        moveToNextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onPage is 1-based, so onPage * 25 is the offset of the following page: page 3
                // gives 75, the first post of page 4. With nothing loaded it falls back to 0.
                int start = 0;
                if(onPage > 0) {
                    start = onPage * 25;
                }
                prepareForPostsLoading();
                try {
                    getPosts(topicId, start, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Переход на следующую страницу внизу
        moveToNextPageBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int start = 0;
                if(onPage > 0) {
                    start = onPage * 25;
                }
                prepareForPostsLoading();
                try {
                    getPosts(topicId, start, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Переход на предыдущую страницу
        moveToPrevPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onPage - 2 steps back one page from a 1-based number: page 3 gives 25, the start
                // of page 2. On page 1 showPosts makes this button unclickable.
                int start = 0;
                if(onPage > 0) {
                    start = (onPage - 2) * 25;
                }
                prepareForPostsLoading();
                try {
                    getPosts(topicId, start, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Переход на предыдущую страницу внизу
        moveToPrevPageBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int start = 0;
                if(onPage > 0) {
                    start = (onPage - 2) * 25;
                }
                prepareForPostsLoading();
                try {
                    getPosts(topicId, start, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Переход на первую страницу
        moveToFirstPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareForPostsLoading();
                try {
                    getPosts(topicId, 0, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Переход на первую страницу внизу
        moveToFirstPageBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareForPostsLoading();
                try {
                    getPosts(topicId, 0, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Событие нажатия на кнопку камеры чтобы прикрепить фото
        mCameraImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Отображаем выбор: снять фото камерой или выбрать из галереи
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // The dialog lists R.array.camera_choices and passes the tapped index to
                // mDialogListener.
                builder.setItems(R.array.camera_choices, mDialogListener);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        // Подготавливаем грид с будущими прикрепляемыми картинками
        mPmImagesGrid.setExpanded(true);
        // The adapter starts empty. onActivityResult adds bitmaps and shows the grid, and a
        // successful send hides it again.
        mPmImageAdapter = new PmImagesAdapter(getActivity());
        mPmImagesGrid.setAdapter(mPmImageAdapter);
    }

    // Функция для создания папки на девайсе, куда сохраняется снятая фотка
    private Uri getOutputMediaFileUri(int mediaType) {
        // можно ли получить доступ к внешней памяти?
        if (FileHelper.isExternalStorageAvailable()) {
            // получить URI

            // 1. Получить путь к внешней памяти
            String appName = getActivity().getString(R.string.app_name);
            // Photos go into a folder named after the app inside the shared Pictures directory.
            File mediaStorageDir = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    appName);

            // 2. Создаем наш поддиректорий
            if (!mediaStorageDir.exists()) {
                // mkdir creates only the last level, so the Pictures directory itself must already
                // exist. On failure the user sees a toast and null is returned.
                if (!mediaStorageDir.mkdir()) {
                    Utils.Misc.logNgr(LOG_TAG, getString(R.string.error_folder_cration));
                    Toast.makeText(getActivity(), R.string.error_folder_cration,
                            Toast.LENGTH_LONG).show();
                    return null;
                }
            }

            // 3. Создаем имя файла
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            // Names are stamped to the second, so two captures within one second map to the same
            // path.
            String path = mediaStorageDir.getPath() + File.separator;
            File mediaFile;
            // 2 - фото, 3 - видео
            if (mediaType == 2) {
                // Only type 2 (photo, .jpg) and type 3 (video, .mp4) are accepted; any other type
                // returns null.
                mediaFile = new File(path + "IMG_" + timeStamp + ".jpg");
            } else if (mediaType == 3) {
                mediaFile = new File(path + "VID_" + timeStamp + ".mp4");
            } else {
                return null;
            }

            Utils.Misc.logNgr(LOG_TAG, "File: " + Uri.fromFile(mediaFile));

            // 4. Возвращаем URI к файлу
            return Uri.fromFile(mediaFile);
        } else {
            return null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes arrive here, and only RESULT_OK is processed.
        if (resultCode == getActivity().RESULT_OK) {
            // Получаем URI картинки
            if (requestCode == 1) {
                // A gallery result without an Intent carries no Uri, so only a toast is shown in
                // that case.
                if (data == null) {
                    // Если не смогли получить картинку
                    Toast.makeText(getActivity(), "Ошибка! Не могу получить фотографию.", Toast.LENGTH_SHORT).show();
                } else mMediaUri = data.getData();
            } else {
                // For the camera (any code other than 1), mMediaUri was set before launch. The
                // scan broadcast makes the new file visible to the media store.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(mMediaUri);
                getActivity().sendBroadcast(mediaScanIntent);
            }

            if (mMediaUri != null) {
                // The file is read whole, shrunk to an upload-sized JPEG and decoded into the
                // bitmap that is both previewed and later uploaded. If reading fails and returns
                // null, nothing is added.
                byte[] fileBytes = FileHelper.getByteArrayFromFile(getActivity(), mMediaUri);

                if (fileBytes != null) {
                    fileBytes = FileHelper.reduceImageAsJpegForUpload(fileBytes);

                    Bitmap bitmap = BitmapFactory.decodeByteArray(fileBytes, 0, fileBytes.length);

                    mPmImageAdapter.addBitmap(bitmap);
                    mPmImageAdapter.notifyDataSetChanged();
                    mPmImagesGrid.setVisibility(View.VISIBLE);
                }
            }
        }
        // Отмена выбора пользователем ошибкой не считается
        else if(resultCode != getActivity().RESULT_CANCELED) {
            // Ошибка
            Toast.makeText(getActivity(), "Ошибка!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Puts the screen into its loading state before each getPosts call from the paging controls
     * and after a reply. It removes the old posts, shows the spinner, and hides the reply area,
     * login hint and both paging bars until showPosts and initAddPost restore them.
     */
    public void prepareForPostsLoading() {
        bPostsWrap.removeAllViews();
        topicListProgressBar.setVisibility(View.VISIBLE);
        bAddPostWrap.setVisibility(View.GONE);
        addPostOnlyForLoggedIn.setVisibility(View.GONE);
        topPagingLayout.setVisibility(View.GONE);
        bottomPagingLayout.setVisibility(View.GONE);
    }

    // Загрузка постов обсуждения с сервера
    public void getPosts(int topicIdTmp, final int start, final boolean goToLastPost) throws JSONException {
        // Tag for the request queue
        String tag_json_obj = "ngr_json_posts";

        // The stored username and password go into the JSON body of every load request; both are
        // empty strings when nobody has logged in.
        SharedPreferences pref = getActivity().getSharedPreferences("dom72_user_data", Context.MODE_PRIVATE);
        String userName = pref.getString("user_data_username", "");
        String userPwd = pref.getString("user_data_password", "");

        String viewMode = "normal";
        // Topics opened with topic_unread 1 ask the server for its unread view.
        if(getArguments().getInt("topic_unread") == 1) {
            viewMode = "unread";
        }

        JSONObject requestData = new JSONObject();
        requestData.put("lg", userName);
        requestData.put("pw", userPwd);

        // start is a post offset, not a page number; page 3 is start=50.
        String url = "https://www.forum-host.example/android/viewtopic.php?t=" + topicIdTmp + "&start=" + start + "&view=" + viewMode;

        // A target post replaces the whole URL, so topic, start and view mode are ignored for this
        // request.
        if(mPostId > 0) {
            url = "https://www.forum-host.example/android/viewtopic.php?p=" + mPostId;
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, requestData,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The user may have left the topic before the answer came.
                        if (!isAdded()) return;
                        // The isAdded check above stops work on a detached fragment, where
                        // getActivity() would be null.
                        try {
                            // Парсим нужные данные из ответа
                            JSONArray comments = response.getJSONArray("posts");

                            // Save posts into database
                            SaveData.saveNewsComments(getActivity(), comments);

                            // Ends as the id of the last post in the array, which is used to
                            // scroll after a reply.
                            int lastPostId = 0;

                            if (comments != null) {
                                // Posts 12 and 15 give "-1, 12, 15". An empty array gives "-1",
                                // which is not empty, so showPosts queries IN (-1) and draws no
                                // posts.
                                StringBuilder builder = new StringBuilder ();
                                int comments_length = comments.length();
                                builder.append("-1"); //чтобы для первого элемента не добавлять запятую обрисовываем эту пустышку
                                for (int i = 0; i < comments_length; i ++) {
                                    JSONObject comment = comments.getJSONObject(i);
                                    builder.append( ", "); // добавляем распределительную запятую
                                    lastPostId = comment.getInt("comment_id");
                                    builder.append(lastPostId); // только число, список идет в условие запроса к базе
                                }
                                postsIdsCurrent = builder.toString();
                            }

                            // Each of these getX calls throws if its key is missing. The exception
                            // skips showPosts and leaves the spinner on screen.
                            topicTitle = response.getString("topic_title");
                            perPage = response.getInt("per_page");
                            // Если не вернулось число постов на странице
                            // то берем за дефолтное значение - 25
                            if(perPage == 0) {
                                perPage = 25;
                            }
                            onPage = response.getInt("on_page");
                            totalPages = response.getInt("total_pages");

                            // Если число страниц не пришло, ставим принудительно 1
                            if(totalPages == 0) {
                                totalPages = 1;
                            }

                            // The server's topic_id replaces the local one, which matters when the
                            // load was by post id.
                            topicId = response.getInt("topic_id");
                            unreadPostId = response.getInt("unread_post_id");

                            Utils.Misc.logNgr(LOG_TAG, "----- postsIdsCurrent ---- " + postsIdsCurrent);
                            // showPosts runs before mPostId is cleared, so its scroll to the
                            // requested post still happens on this first load.
                            showPosts(topicId, topicTitle, start, postsIdsCurrent);
                            initAddPost();
                            // Scrolling to the newest post happens only on reloads after a reply,
                            // and never overrides a requested post.
                            if(mPostId == 0 && goToLastPost && lastPostId > 0) {
                                Utils.Misc.logNgr(LOG_TAG, "----- goToLastPost ---- " + goToLastPost);
                                focusOnView(bPostsWrap.findViewById(70008 + lastPostId));
                            }
                            mPostId = 0;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors only show a dialog; the spinner set by prepareForPostsLoading stays and
                // nothing is retried.
                if (!isAdded()) return;
                Utils.Misc.logNgr(LOG_TAG, "Error: " + error.getMessage());
                Utils.ErrorDialogFragment errorFragment = new Utils.ErrorDialogFragment(getActivity());
                errorFragment.mErrorMessage.append("Произошла ошибка при загрузке данных. Попробуйте еще раз.");
                errorFragment.show(getActivity().getSupportFragmentManager(), "Ошибка");
            }
        });

        // 20 seconds timeout with 0 retries, so a slow server fails after one attempt.
        jsonObjReq.setRetryPolicy(
                new DefaultRetryPolicy(
                        20000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    public void initAddPost() {
        // The id is copied now, so a later click sends the topic id as it was when this method
        // ran.
        final int topicId = this.topicId;

        // Обсуждение закрыто
        if(mTopicStatus == 1) {
            // A closed topic (status 1) hides the reply form and shows the closed notice whatever
            // the login state.
            bAddPostWrap.setVisibility(View.GONE);
            topicStatusIsClosed.setVisibility(View.VISIBLE);
        }
        // Пользователь авторизован
        else if(Utils.NgrUserStatic.checkIfUserIsLogged(getActivity())) {
            addPostOnlyForLoggedIn.setVisibility(View.GONE);
            bAddPostWrap.setVisibility(View.VISIBLE);
            // Событие на добавление поста в обсуждение
            btnAddPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Вытаскиваем данные пользователя из настроек
                    SharedPreferences pref = getActivity().getSharedPreferences("dom72_user_data", Context.MODE_PRIVATE);
                    // This array order is what sendAddPostTask.doInBackground expects: params[0]
                    // user, [1] password, [2] topic id, [3] post text converted to HTML.
                    String[] userData = {pref.getString("user_data_username", ""), pref.getString("user_data_password", ""), String.valueOf(topicId), Html.toHtml(post.getText())};

                    // Получаем лист битмапов выбранных картинок для закачивания на сервер
                    // Передаем все вышеперечисленное в функцию отправки на сервер
                    new sendAddPostTask(mPmImageAdapter.getBitmapsInAdapter()).execute(userData);
                }
            });
        }
        // Пользователь не авторизован и не может писать в обсуждении
        else {
            // Guests see a hint that opens the Login activity when tapped.
            addPostOnlyForLoggedIn.setVisibility(View.VISIBLE);
            addPostOnlyForLoggedIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(getActivity(), Login.class);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Renders database rows into bPostsWrap, then matches the paging controls to onPage and
     * totalPages. It runs after every successful load and when a retained page is redrawn.
     * topic_id and offset are used only when postsIds is empty.
     */
    public void showPosts(final int topic_id, String topicTitle, int offset, String postsIds) {

        // getActivity() is null once the fragment is detached, and then nothing is drawn.
        if(getActivity() != null) {
            // Скрываем значек бесконечной загрузки страниц
            topicListProgressBar.setVisibility(View.GONE);

            Cursor cursor;

            if (!postsIds.isEmpty()) {
                // postsIds goes straight into SQL, so it must stay a comma list of integers as
                // built in getPosts. Rows come back oldest first.
                cursor = getActivity().getContentResolver().query(NgrContract.ForumTopicsEntry.buildPostsByIdsUri(), null,
                        "comment_id IN (" + postsIds + ")", null,
                        "comment_sqlite_date ASC");
            } else {
                // The fallback pages through the topic's stored posts with LIMIT offset, count:
                // offset 50 and perPage 25 return rows 51 to 75.
                cursor = getActivity().getContentResolver().query(NgrContract.ForumTopicsEntry.buildTopicPostsUri(topic_id), null, null,
                        null, "comment_sqlite_date ASC LIMIT " + offset + ", " + perPage);
            }

            LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            topicName.setText(topicTitle);

            while (cursor.moveToNext()) {
                int commentId = cursor.getInt(cursor.getColumnIndex("comment_id"));
                // Пропускаем посты, которые уже добавлены
                View tmpV = bPostsWrap.findViewById(70008 + commentId);
                // An id already in the container is skipped, so a redraw without clearing cannot
                // duplicate a post; prepareForPostsLoading clears the container when another page
                // is wanted.
                if (tmpV == null) {
                    // Каждый раз новый ConvertView
                    final View vComment = mInflater.inflate(R.layout.news_comment_item, null);
                    // 70008 plus the comment id is the lookup key used for scrolling, e.g. post 15
                    // becomes view id 70023.
                    vComment.setId(70008 + commentId);

                    final String userName = cursor.getString(cursor.getColumnIndex("comment_user_name"));
                    final String userNameColor = cursor.getString(cursor.getColumnIndex("comment_user_name_color"));
                    // Comma-separated image URLs, possibly empty.
                    String attaches = cursor.getString(cursor.getColumnIndex("comment_photos"));
                    int postUnread = cursor.getInt(cursor.getColumnIndex("comment_unread"));

                    ImageView unreadPostImage = (ImageView) vComment.findViewById(R.id.bUnreadPost);

                    // Иконка непрочитанного сообщения
                    if (postUnread == 1) {
                        unreadPostImage.setVisibility(View.VISIBLE);
                    }
                    else {
                        unreadPostImage.setVisibility(View.GONE);
                    }

                    if (!attaches.isEmpty()) {
                        // Прикрепленные к сообщению изображения
                        LinearLayout videosPhotosWrap = (LinearLayout) vComment.findViewById(R.id.videosPhotosWrap);

                        if (!attaches.isEmpty()) {
                            // The split also trims spaces around each comma, so "a.jpg , b.jpg"
                            // yields "a.jpg" and "b.jpg", and each gets its own NetworkImageView.
                            List<String> attachesAr = Arrays.asList(attaches.split("\\s*,\\s*"));

                            for (String attach: attachesAr) {
                                View netImageLayout = mInflater.inflate(R.layout.network_image_view, null);
                                NetworkImageView netImage = (NetworkImageView) netImageLayout.findViewById(R.id.netImage);

                                // Загружаем картинку по URL
                                netImage.setImageUrl(attach, imageLoader);

                                // Добавляем к списку
                                videosPhotosWrap.addView(netImageLayout);
                            }
                        }
                    }

                    TextView bCommentUserName = (TextView) vComment.findViewById(R.id.bCommentUserName);
                    bCommentUserName.setText(userName);
                    // Если задан цвет имени пользователя
                    if (!userNameColor.isEmpty()) {
                        // Color.parseColor accepts forms such as "#RRGGBB" and throws
                        // IllegalArgumentException for text it cannot parse.
                        bCommentUserName.setTextColor(Color.parseColor(userNameColor));
                    }

                    NetworkImageView bCommentAvatar = (NetworkImageView) vComment.findViewById(R.id.bCommentAvatar);
                    bCommentAvatar.setImageUrl(cursor.getString(cursor.getColumnIndex("comment_user_avatar")), imageLoader);

                    // Only logged-in users get the name tap, which passes the reply box and the
                    // author's name to answerToPersonAction.
                    if (Utils.NgrUserStatic.checkIfUserIsLogged(getActivity())) {
                        // Если нажали на имя пользователя
                        bCommentUserName.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Utils.Text.answerToPersonAction(getActivity(), post, userName);
                            }
                        });
                    }
                    bCommentAvatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });

                    // Show parsed news comment text
                    TextView bCommentText = (TextView) vComment.findViewById(R.id.bCommentText);
                    // Images inside the post HTML are fetched through this parser, which is given
                    // screenWidth.
                    URLImageParserVolley parser = new URLImageParserVolley(getActivity(), bCommentText, screenWidth);

                    // set html text
                    Spanned htmlSpan = Html.fromHtml(cursor.getString(cursor.getColumnIndex("comment_text")), parser, null);
                    bCommentText.setText(htmlSpan);
                    bCommentText.setLinksClickable(true);
                    // LinkMovementMethod makes the links in the HTML respond to taps.
                    bCommentText.setMovementMethod(LinkMovementMethod.getInstance());

                    TextView bCommentDate = (TextView) vComment.findViewById(R.id.bCommentDate);
                    bCommentDate.setText(cursor.getString(cursor.getColumnIndex("comment_date")));

                    bPostsWrap.addView(vComment);
                }
            }
            cursor.close();

            // Фокус на виджет нужного поста если он был передан на активити
            if(mPostId > 0) {
                // A requested post takes priority over the unread marker. findViewById returns
                // null when the post is not on this page, and focusOnView ignores null.
                focusOnView(bPostsWrap.findViewById(mPostId + 70008));
            }
            // либо если обсуждение имеет не прочитанные сообщения
            // фокус на них
            else if(unreadPostId > 0) {
                focusOnView(bPostsWrap.findViewById(unreadPostId + 70008));
            }

            // Если число страниц обсуждения больше 1 то есть постраничная разбивка
            // Отображаем панель с кнопками перехода постранично вверху и внизу
            if(totalPages > 1) {
                // The bars are only shown here; for a single-page topic they stay hidden after
                // prepareForPostsLoading.
                topPagingLayout.setVisibility(View.VISIBLE);
                bottomPagingLayout.setVisibility(View.VISIBLE);
            }

            // Если мы на первой странице обсуждения
            if (onPage == 1) {
                // То следовательно возврат назад уже не актуален - отключаем кнопку "возврат назад"
                moveToPrevPage.setClickable(false);
                // onPage 1 is tested before onPage == totalPages, so a one-page topic gets this
                // first-page state. Back buttons become unclickable and their arrows INVISIBLE, so
                // they keep their space in the bar.
                moveToPrevPageBottom.setClickable(false);

                // Отключаем также переход на "первую страницу"
                moveToFirstPage.setClickable(false);
                moveToFirstPageBottom.setClickable(false);

                // Активируем переход на "последнюю страницу"
                moveToLastPage.setClickable(true);
                moveToLastPageBottom.setClickable(true);

                // Активируем переход на "следующую страницу"
                moveToNextPage.setClickable(true);
                moveToNextPageBottom.setClickable(true);

                // Удаляем картинки со стрелками
                moveToFirstPageImage.setVisibility(View.INVISIBLE);
                moveToFirstPageImageBottom.setVisibility(View.INVISIBLE);

                moveToPrevPageImage.setVisibility(View.INVISIBLE);
                moveToPrevPageImageBottom.setVisibility(View.INVISIBLE);

                // Показываем все остальные картинки
                moveToNextPageImage.setVisibility(View.VISIBLE);
                moveToNextPageImageBottom.setVisibility(View.VISIBLE);
                moveToLastPageImage.setVisibility(View.VISIBLE);
                moveToLastPageImageBottom.setVisibility(View.VISIBLE);
            }
            // Если мы на последней странице, переход вперед не актуален
            else if (onPage == totalPages) {

                // Активируем переход на "предыдущую страницу"
                moveToPrevPage.setClickable(true);
                moveToPrevPageBottom.setClickable(true);

                // Активируем переход на "первую страницу"
                moveToFirstPage.setClickable(true);
                moveToFirstPageBottom.setClickable(true);

                // <<< Отключаем переход на "следующую" и "последнюю" страницы
                moveToNextPage.setClickable(false);
                // On the last page, e.g. page 5 of 5, the forward buttons stop responding and
                // their arrows are hidden.
                moveToLastPage.setClickable(false);

                moveToNextPageBottom.setClickable(false);
                moveToLastPageBottom.setClickable(false);

                moveToFirstPageImage.setVisibility(View.VISIBLE);
                moveToFirstPageImageBottom.setVisibility(View.VISIBLE);

                // Показываем стрелку назад
                moveToPrevPageImage.setVisibility(View.VISIBLE);
                moveToPrevPageImageBottom.setVisibility(View.VISIBLE);

                // <<< Удаляем картинки вперед
                moveToNextPageImage.setVisibility(View.INVISIBLE);
                moveToNextPageImageBottom.setVisibility(View.INVISIBLE);

                moveToLastPageImage.setVisibility(View.INVISIBLE);
                moveToLastPageImageBottom.setVisibility(View.INVISIBLE);
            }
            // Ну а если мы попали в обычное состояние когда сразу нету ограничений на переход назад и вперед ?
            else {
                // A middle page enables all eight buttons and shows all eight arrows.
                moveToPrevPage.setClickable(true);
                moveToPrevPageBottom.setClickable(true);

                // Переход на первую страницу
                moveToFirstPage.setClickable(true);
                moveToFirstPageBottom.setClickable(true);

                moveToLastPage.setClickable(true);
                moveToLastPageBottom.setClickable(true);

                moveToNextPage.setClickable(true);
                moveToNextPageBottom.setClickable(true);

                // Показываем все элементы перехода назад и вперед
                moveToFirstPageImage.setVisibility(View.VISIBLE);
                moveToFirstPageImageBottom.setVisibility(View.VISIBLE);
                moveToPrevPageImage.setVisibility(View.VISIBLE);
                moveToPrevPageImageBottom.setVisibility(View.VISIBLE);
                moveToNextPageImage.setVisibility(View.VISIBLE);
                moveToNextPageImageBottom.setVisibility(View.VISIBLE);
                moveToLastPageImage.setVisibility(View.VISIBLE);
                moveToLastPageImageBottom.setVisibility(View.VISIBLE);
            }

            // Указываем пользователю что он находится на такой-то странице обсуждения
            topicCurrentPageTop.setText(String.valueOf(onPage));
            // Both counters show the same 1-based page number.
            topicCurrentPageBottom.setText(String.valueOf(onPage));
        }
    }

    /**
     * Null views are ignored. The scroll is posted to a Handler on the calling thread, here the
     * main thread, so it runs after the current work. That gives the just-added post views a
     * chance to be laid out before getTop() is read.
     */
    private final void focusOnView(final View v) {
        if(v != null) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    scrollPostsView.smoothScrollTo(0, v.getTop());
                }
            });
        }
    }

    /**
     * Builds one entry per page, "на страницу 1" up to totalPages, with the current page
     * preselected; onPage 0 preselects nothing (-1).
     */
    public void showPagesChoice() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Перейти:");
        List<String> listItems = new ArrayList<>();
        for(int i = 1; i < totalPages + 1; i++) {
            listItems.add("на страницу " + i);
        }

        CharSequence[] choiceList = listItems.toArray(new CharSequence[listItems.size()]);

        builder.setSingleChoiceItems(choiceList, onPage > 0 ? onPage - 1 : -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is 0-based, so which * 25 is that page's offset: the third entry (which 2)
                // gives 50.
                int start = 0;
                if(which > 0) {
                    start = which * 25;
                }
                prepareForPostsLoading();
                try {
                    getPosts(topicId, start, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // Асинхронная отправка поста в обсуждение
    class sendAddPostTask extends AsyncTask<String, Void, JSONObject> {

        /**
         * Replaced in the constructor by the list taken from the adapter.
         */
        private ArrayList<Bitmap> mBitmapsList  = new ArrayList<>();
        /**
         * Temporary files written for the upload; they are deleted after a successful send.
         */
        private ArrayList<File> mFilesList  = new ArrayList<>();

        public sendAddPostTask(ArrayList<Bitmap> bitmapsList) {
            // Список битмапов из адаптера с картинками
            mBitmapsList = bitmapsList;
        }

        @Override
        protected void onPreExecute() {
            // Swapping the button for the spinner blocks a second tap while the upload runs.
            addPostProgress.setVisibility(View.VISIBLE);
            btnAddPost.setVisibility(View.GONE);
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            // Runs off the main thread and gets the credentials, topic id and text in the order
            // built by initAddPost.
            String charset = "UTF-8";
            String requestURL = "https://www.forum-host.example/android/ngr.php?ajax&realm=common&action=addPost";

            try {
                MultipartUtility multipart = new MultipartUtility(requestURL, charset);

                multipart.addHeaderField("User-Agent", "NGR APP");
                multipart.addFormField("lg", params[0]);
                multipart.addFormField("pw", params[1]);
                multipart.addFormField("topicId", params[2]);
                multipart.addFormField("postText", params[3]);

                // Если к сообщению есть прикрепленные изображения
                if(mBitmapsList.size() > 0) {
                    // Перебираем все битмапы
                    int i = 0;
                    for (Bitmap bitmap: mBitmapsList) {
                        // Each image is written to a file named IMG_MSG_NGR_0, IMG_MSG_NGR_1 and
                        // so on, and that name is also its form field name.
                        String fileName = "IMG_MSG_NGR_" + (i);

                        // Сохраняем битмап в файл
                        File file = FileHelper.saveBitmap(getActivity(), fileName, bitmap);

                        // Добавляем файл к листу файлов чтобы потом удалить их когда надо будет
                        mFilesList.add(file);

                        multipart.addFilePart(fileName, file);
                        i++;
                    }
                }

                // Returns the parsed server reply; an IOException or JSONException is only logged
                // and the method returns null.
                return multipart.finishWithJson();
            } catch (IOException ex) {
                Utils.Misc.logNgr(LOG_TAG, ex.getMessage());
            } catch (JSONException e) {
                Utils.Misc.logNgr(LOG_TAG, e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject sResponse) {
            // The user may have left the topic before the answer came.
            if (!isAdded()) return;
            // Non-null means the server answered with JSON.
            if(sResponse != null) {
                try {
                    Utils.Misc.logNgr(LOG_TAG, "SERVER BLOODY REPLIED!!!:");
                    Utils.Misc.logNgr(LOG_TAG, sResponse.toString());

                    // Убираем значек обновления
                    addPostProgress.setVisibility(View.GONE);
                    btnAddPost.setVisibility(View.VISIBLE);

                    // Проверяем была ошибка во время добавления сообщения или нет
                    // если не было тогда очищаем поле, удаляем файлы картинок, скрываем грид
                    // и перезагружаем последнюю страницу
                    try {
                        // Текст ошибки, пустой при успешной отправке
                        String error = sResponse.getString("error_msg").toString();

                        // An empty error_msg means success. A missing key throws, which is only
                        // printed, and the form is left as it is.
                        if(error.equals("")) {
                            post.setText("");
                            // 1. Удаляем картинки физически
                            if(mFilesList.size() > 0) {
                                for (File file: mFilesList) {
                                    file.delete();
                                }
                            }
                            // 2. Теперь не нужен более и сам Грид, а отправленные картинки убираем из адаптера
                            mPmImagesGrid.setVisibility(View.GONE);
                            // Clears the list returned by getBitmapsInAdapter and notifies the
                            // grid, so the next reply starts with no images.
                            mPmImageAdapter.getBitmapsInAdapter().clear();
                            mPmImageAdapter.notifyDataSetChanged();

                            prepareForPostsLoading();
                            try {
                                // Reloads the last known page with goToLastPost true, so getPosts
                                // scrolls to its final post; with totalPages 3, start is 50.
                                getPosts(topicId, (totalPages - 1) * 25, true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // ==> Сервер вернул ошибку
                        else {
                            // The server's message is shown with a retry hint; the text, images
                            // and files are kept for another attempt.
                            Utils.ErrorDialogFragment errorFragment = new Utils.ErrorDialogFragment(getActivity());
                            errorFragment.mErrorMessage.append(error + ". Попробуйте еще раз.");
                            errorFragment.show(getActivity().getSupportFragmentManager(), "Ошибка");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch(Exception e) {
                    addPostProgress.setVisibility(View.GONE);
                    btnAddPost.setVisibility(View.VISIBLE);
                    Utils.ErrorDialogFragment errorFragment = new Utils.ErrorDialogFragment(getActivity());
                    // A message containing "unreachable" becomes the connectivity hint; any other
                    // message is shown as it is.
                    if(e.getMessage().toString().contains("unreachable")) {
                        errorFragment.mErrorMessage.append("Проверьте связь с интернетом. Потом попробуйте еще раз.");
                    }
                    else {
                        errorFragment.mErrorMessage.append(e.getMessage() + ". Попробуйте еще раз.");
                    }
                    errorFragment.show(getActivity().getSupportFragmentManager(), "Ошибка");
                }
            }
            // Связи нет или ответ не разобран: возвращаем кнопку и сообщаем об ошибке
            else {
                // null from doInBackground means no JSON reply was obtained.
                addPostProgress.setVisibility(View.GONE);
                btnAddPost.setVisibility(View.VISIBLE);
                Utils.ErrorDialogFragment errorFragment = new Utils.ErrorDialogFragment(getActivity());
                errorFragment.mErrorMessage.append("Проверьте связь с интернетом. Потом попробуйте еще раз.");
                errorFragment.show(getActivity().getSupportFragmentManager(), "Ошибка");
            }
        }
    }
}

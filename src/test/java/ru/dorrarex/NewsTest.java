/*
 * Drives the news screens end to end under Robolectric against the server object from
 * StandInTestBase: openNews goes from Main's drawer to the rubric list, and openArticle taps a row
 * and builds the article activity from the intent that tap starts. Expected values are read back
 * from the server's city data through cityList and news, so the assertions follow that data rather
 * than fixed copies. Some tests point the dorrarex.server property at an address that fails and
 * later set it back to server.url(). articleController holds the latest article's controller so a
 * test can take that activity through its lifecycle.
 */
package ru.dorrarex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.dorrarex.frags.NewsRubricFragment;
import ru.dorrarex.model.AppMenu;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news of the "Новости" rubric, an article with its comments, and adding a comment. */
// Legacy graphics: Robolectric's native graphics has no Linux Arm build.
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class NewsTest extends StandInTestBase {

    /**
     * Controller of the article most recently opened by openArticle, kept so a test can pause,
     * stop and resume that activity; each openArticle call replaces it.
     */
    private ActivityController<NewsActivity> articleController;

    @Test
    public void rubricListHoldsTheRubricsNewsOnlyAndOlderOnesArriveOnScrolling() throws Exception {
        ListView list = openNews().findViewById(R.id.newsList);
        // The expected order is built from the server's data: only news whose rubric is one of
        // these three ids, newest first by their time value, so the list's first page must be the
        // first 50 of them.
        List<JSONObject> rubric = new ArrayList<>();
        for (JSONObject n : cityList("news")) {
            if (Arrays.asList(34, 59, 51).contains(n.getInt("rubric"))) {
                rubric.add(n);
            }
        }
        // optLong gives 0 for news without a time, which sorts them to the end.
        rubric.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
        List<Integer> expected = new ArrayList<>();
        for (JSONObject n : rubric) {
            expected.add(n.getInt("id"));
        }
        // The first page holds exactly 50 rows; shownIds reads the news_id of each cursor row.
        assertEquals(expected.subList(0, 50), shownIds(list));

        // Rows are built fresh through the adapter instead of read from the laid-out list, so the
        // check does not depend on which rows are on screen; row 0 is news 1060, with 4 comments
        // and an album.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(news(1060).getString("title"), ((TextView) row.findViewById(R.id.newsName)).getText().toString());
        assertEquals("4", ((TextView) row.findViewById(R.id.commentsNum)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.newsHasAlbumPhotos).getVisibility());
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.newsHasAlbumVideo).getVisibility());

        // Scroll down row by row until the list, 20 rows from its end, asks for older news.
        for (int first = 0; !NewsRubricFragment.loadingMore && first < 50; first++) {
            // Each step moves the first visible row one down and runs the main looper for 50 ms so
            // the fragment's scroll handling and any request it starts can run; the loop stops as
            // soon as the static loadingMore flag turns on, or after 50 steps.
            list.setSelection(first);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The older page arrives asynchronously, so the test waits for the count to pass the first
        // page's 50.
        idleUntil("the older news", () -> list.getCount() > 50);
        // After the second page the list holds every news of the rubric in the same newest-first
        // order, none missing or repeated.
        assertEquals(expected, shownIds(list));
    }

    @Test
    public void articleShowsItsTextPhotosVideoAndCommentsAndLoggedOutThePromptOpensLogin() throws Exception {
        NewsRubric news = openNews();
        // The article is opened from the list itself, so the activity gets the same intent a tap
        // would send.
        NewsActivity article = openArticle(news, 1060);
        assertEquals(news(1060).getString("title"), text(article, R.id.newsTitle));
        assertEquals("Город", text(article, R.id.rubricName));
        TextView text = article.findViewById(R.id.newsText);
        assertTrue(text.getText().toString().contains("высадили 120 деревьев"));
        // The body is HTML rendered into a Spanned; its one inline image is an ImageSpan whose
        // drawable gets a non-zero width only once the picture has loaded.
        ImageSpan[] images = ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, images.length);
        idleUntil("the text's image", () -> images[0].getDrawable().getBounds().width() > 0);
        // News with an album shows its 3 photos in the pager and hides the single-image view.
        assertEquals(3, ((ViewPager) article.findViewById(R.id.newsPhotoPager)).getAdapter().getCount());
        assertEquals(View.GONE, article.findViewById(R.id.newsImage).getVisibility());

        LinearLayout comments = article.findViewById(R.id.bCommentsWrap);
        // The title counts the 4 posts whose topic is the news' topic, the same number openArticle
        // waited for.
        assertEquals("Комментарии (4)", text(article, R.id.bCommentsTitle));
        TextView firstName = comments.getChildAt(0).findViewById(R.id.bCommentUserName);
        assertEquals("Сибирячка", firstName.getText().toString());
        // The first commenter's name is drawn in this colour rather than the default text colour.
        assertEquals(Color.parseColor("#AA0000"), firstName.getCurrentTextColor());
        // The third comment's first photo is loaded from the server's images path; photoUrls reads
        // the URL each image view was handed.
        assertEquals(server.url() + "/images/seed-31.png", photoUrls(comments.getChildAt(2)).get(0));
        assertEquals("Max_72, обещают добавить ещё.", commentText(comments.getChildAt(3)));

        // With no stored login the add-comment box is hidden, and the prompt in its place starts
        // Login when tapped.
        assertEquals(View.GONE, article.findViewById(R.id.bAddCommentsWrap).getVisibility());
        article.findViewById(R.id.addCommentOnlyForLoggedIn).performClick();
        assertEquals(Login.class.getName(), shadowOf(article).getNextStartedActivity().getComponent().getClassName());

        // 1059 has a video and no album: the single image and the video stand-in show.
        NewsActivity video = openArticle(news, 1059);
        // With no album the single image view is shown, and the video view's first child is a
        // TextView holding the news' video value.
        assertEquals(View.VISIBLE, video.findViewById(R.id.newsImage).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.youtubeplayerfragment).getVisibility());
        assertEquals(news(1059).getString("video"),
                ((TextView) ((ViewGroup) video.findViewById(R.id.youtubeplayerfragment)).getChildAt(0)).getText().toString());
    }

    @Test
    public void loggedInUsersCommentWithAPhotoIsStoredAndShown() throws Exception {
        // User 1 is stored with the password the later assertions show the server accepts.
        storeLogin("ivan", "ivan123", 1);
        NewsActivity article = openArticle(openNews(), 1060);
        LinearLayout comments = article.findViewById(R.id.bCommentsWrap);
        assertEquals(View.VISIBLE, article.findViewById(R.id.bAddCommentsWrap).getVisibility());

        attachPhotoFromGallery(article);
        // The picked photo appears as one cell in the attachment grid before any text is typed.
        assertEquals(1, ((GridView) article.findViewById(R.id.pmImagesGrid)).getAdapter().getCount());
        // Tapping a commenter's name starts the reply with it.
        comments.getChildAt(0).findViewById(R.id.bCommentUserName).performClick();
        EditText comment = article.findViewById(R.id.comment);
        // The name is followed by a comma and a space, and the typed text is appended after it.
        assertEquals("Сибирячка, ", comment.getText().toString());
        comment.append("был там вчера, красиво");
        article.findViewById(R.id.btnAddComment).performClick();
        // Five rows means the four seeded comments plus the new one, added after the server
        // answered.
        idleUntil("the new comment", () -> comments.getChildCount() == 5);

        JSONArray posts = server.city().data.getJSONArray("posts");
        // The new post is the last in the server's posts array; topic 901 is the topic of news
        // 1060 and user 1 is the logged-in id.
        JSONObject stored = posts.getJSONObject(posts.length() - 1);
        assertEquals(901, stored.getInt("topic"));
        assertEquals(1, stored.getInt("user"));
        // The message is stored as HTML, so it is rendered to text and trimmed before the
        // comparison.
        assertEquals("Сибирячка, был там вчера, красиво", Html.fromHtml(stored.getString("mess")).toString().trim());
        String photo = stored.getJSONArray("attaches").getString(0);
        // The attachment is fetched from its stored URL; read as a little-endian pair, 0xd8ff
        // means the bytes FF D8, the JPEG start-of-image marker, so the PNG picked in the gallery
        // was uploaded as a JPEG.
        try (InputStream in = new URL(photo).openStream()) {
            byte[] head = new byte[2];
            assertEquals(2, in.read(head));
            assertEquals(0xd8ff, (head[0] & 0xff) | (head[1] & 0xff) << 8);
        }

        // The new comment shows as the fifth row, with the login's name, the same text and the
        // very URL the server stored.
        View shown = comments.getChildAt(4);
        assertEquals("ivan", ((TextView) shown.findViewById(R.id.bCommentUserName)).getText().toString());
        assertEquals("Сибирячка, был там вчера, красиво", commentText(shown));
        assertEquals(Arrays.asList(photo), photoUrls(shown));
        assertEquals("Комментарии (5)", text(article, R.id.bCommentsTitle));

        // The sent photo leaves the box, a new one shows in it; a refused comment keeps its text.
        GridView grid = article.findViewById(R.id.pmImagesGrid);
        // After a successful send the grid is emptied, and a second pick shows it again with one
        // cell.
        assertEquals(0, grid.getAdapter().getCount());
        attachPhotoFromGallery(article);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(1, grid.getAdapter().getCount());
        // A password different from the one that worked; the test expects the next comment to be
        // refused.
        storeLogin("ivan", "ivan", 1);
        comment.setText("и сегодня");
        article.findViewById(R.id.btnAddComment).performClick();
        // The progress view going away marks the end of the request; the refused text must still
        // be in the box for another try.
        idleUntil("the refusal", () -> article.findViewById(R.id.addCommentProgress).getVisibility() == View.GONE);
        assertEquals("и сегодня", comment.getText().toString());
    }

    // 1057 takes no comments and 1058's discussion is closed; leaving and coming back keeps the box hidden.
    @Test
    public void theCommentBoxStaysHiddenWhereCommentsAreOffOrClosedAfterComingBack() throws Exception {
        // The login is stored so the box would show if comments were open; its staying hidden
        // therefore comes from the news, not from being logged out.
        storeLogin("ivan", "ivan123", 1);
        NewsRubric news = openNews();
        for (int newsId : new int[] {1057, 1058}) {
            NewsActivity article = openArticle(news, newsId);
            assertEquals(View.GONE, article.findViewById(R.id.bAddCommentsWrap).getVisibility());
            // Stops and restarts the same activity; the visibility is checked again after onResume
            // has run.
            articleController.pause().stop().start().resume();
            assertEquals(View.GONE, article.findViewById(R.id.bAddCommentsWrap).getVisibility());
        }
    }

    // A fling straight to the end asks for older news, and a failed page leaves paging on.
    @Test
    public void aFlingToTheEndAsksForOlderNewsAgainAfterAFailedPage() throws Exception {
        // The list starts with its first page of 50 rows.
        ListView list = openNews().findViewById(R.id.newsList);
        // Points the app's requests at port 1 on the local machine, where no server answers, so
        // the older-page request fails.
        System.setProperty("dorrarex.server", "http://127.0.0.1:1");
        // Jumping straight to the last row is the fling: the end is reached without passing
        // through the rows before it.
        list.setSelection(list.getCount() - 1);
        idleUntil("the failed page", () -> "Произошла ошибка, попробуйте ещё раз".equals(ShadowToast.getTextOfLatestToast()));
        // With the working address back, a second scroll near the end must ask again, which shows
        // the failed page did not turn paging off.
        System.setProperty("dorrarex.server", server.url());
        list.setSelection(list.getCount() - 2);
        idleUntil("the older news", () -> list.getCount() > 50);
    }

    // The rubric request fails after the screen was left; sending a comment fails and the button returns.
    @Test
    public void failuresAfterLeavingTheListAndWhileSendingACommentAreHandled() throws Exception {
        // The first list opens normally; the failure concerns a second NewsRubric built with the
        // same intent.
        NewsRubric news = openNews();
        // A socket bound to a free port accepts the connection but never answers, so the second
        // list's request hangs while that activity is destroyed.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("dorrarex.server", "http://127.0.0.1:" + silent.getLocalPort());
            Robolectric.buildActivity(NewsRubric.class, news.getIntent()).setup().pause().stop().destroy();
        } // closing it resets the waiting request
        // About one second of looper runs and real sleeps lets the failed request's callback
        // arrive for the destroyed activity; the test passes if nothing throws.
        for (int i = 0; i < 40; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }

        System.setProperty("dorrarex.server", server.url());
        storeLogin("ivan", "ivan123", 1);
        // With the server restored, user 1 opens news 1060 and types a comment before the address
        // is broken again.
        NewsActivity article = openArticle(news, 1060);
        ((EditText) article.findViewById(R.id.comment)).append("привет");
        System.setProperty("dorrarex.server", "http://127.0.0.1:1");
        article.findViewById(R.id.btnAddComment).performClick();
        // A failed send hides the progress view, shows the button again and opens a dialog asking
        // to check the connection.
        idleUntil("the send button", () -> article.findViewById(R.id.btnAddComment).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, article.findViewById(R.id.addCommentProgress).getVisibility());
        assertEquals("Проверьте связь с интернетом. Потом попробуйте еще раз.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Main, the drawer's "Новости", and the rubric list once its first page is shown. */
    private NewsRubric openNews() {
        NewsRubricFragment.loadingMore = false; // a fresh start of the app; the flag is static
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(AppMenu.NEWS.getMenuId(), 0);
        // The drawer action starts NewsRubric; its intent is taken from Main's shadow and used to
        // build that activity.
        NewsRubric news = Robolectric.buildActivity(NewsRubric.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = news.findViewById(R.id.newsList);
        // The first page loads asynchronously; an empty list means no rows have come yet.
        idleUntil("the news list", () -> list.getCount() > 0);
        return news;
    }

    /** Taps the article's row and waits for its comments. */
    private NewsActivity openArticle(NewsRubric news, int newsId) throws Exception {
        ListView list = news.findViewById(R.id.newsList);
        // The row is found by news id among the rows shown, so the news must be within the loaded
        // page.
        int position = shownIds(list).indexOf(newsId);
        // Clicking through the adapter's view makes the list start NewsActivity, whose intent is
        // then built into a real activity.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        Intent intent = shadowOf(news).getNextStartedActivity();
        articleController = Robolectric.buildActivity(NewsActivity.class, intent).setup();
        NewsActivity article = articleController.get();
        // Counts the server's posts whose topic equals the news' topic; optInt gives -1 for news
        // without a topic.
        int count = 0;
        for (JSONObject p : cityList("posts")) {
            count += p.getInt("topic") == news(newsId).optInt("topic", -1) ? 1 : 0;
        }
        int expected = count;
        // The count is copied to an effectively final variable for the lambda; the wait ends when
        // the title shows that count in brackets.
        idleUntil("the comments", () -> text(article, R.id.bCommentsTitle).endsWith("(" + expected + ")"));
        return article;
    }

    /** The camera button, "Галерея", and a PNG the gallery hands back. */
    static void attachPhotoFromGallery(Activity activity) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.findViewById(R.id.cameraImageButton).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the chooser is the gallery entry; it starts a GET_CONTENT request for a
        // result.
        shadowOf(chooser).clickOnItem(1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A 64 by 48 blue PNG in the cache directory is handed back by its file URI as the OK
        // result of that same request.
        File png = new File(activity.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    private static List<Integer> shownIds(ListView list) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each item is the list's cursor moved to row i, so the id is read before the next
            // position moves it.
            Cursor c = (Cursor) list.getItemAtPosition(i);
            ids.add(c.getInt(c.getColumnIndex("news_id")));
        }
        return ids;
    }

    private static String commentText(View comment) {
        // Trimmed, so whitespace around the rendered text does not count.
        return ((TextView) comment.findViewById(R.id.bCommentText)).getText().toString().trim();
    }

    static List<String> photoUrls(View comment) {
        // Each child of the comment's photo row holds one NetworkImageView; their URLs come back
        // in display order.
        LinearLayout photos = comment.findViewById(R.id.videosPhotosWrap);
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < photos.getChildCount(); i++) {
            urls.add(imageUrl((NetworkImageView) photos.getChildAt(i).findViewById(R.id.netImage)));
        }
        return urls;
    }

    /** The URL a NetworkImageView was given (Volley keeps it private). */
    static String imageUrl(NetworkImageView view) {
        try {
            // Reads the private mUrl field by reflection; a missing field becomes an
            // AssertionError, so the test fails rather than errors.
            Field url = NetworkImageView.class.getDeclaredField("mUrl");
            url.setAccessible(true);
            return (String) url.get(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private JSONObject news(int id) throws Exception {
        // Linear search of the server's news by id; an id not in the data fails the test.
        for (JSONObject n : cityList("news")) {
            if (n.getInt("id") == id) {
                return n;
            }
        }
        throw new AssertionError("no news " + id);
    }

    private List<JSONObject> cityList(String name) throws Exception {
        // Wraps the named array of the server's city data in a list for for-each loops; it is read
        // anew on each call, so posts added during a test are included.
        JSONArray array = server.city().data.getJSONArray(name);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            out.add(array.getJSONObject(i));
        }
        return out;
    }
}

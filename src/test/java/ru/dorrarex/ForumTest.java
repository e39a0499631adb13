/*
 * Exercises the forum screens under Robolectric against the test server's city data: the forum
 * list and its sub-forum cards, a topic's paged posts, replies, and new topics with photos.
 * Expected values are derived from the server's JSON arrays of forums, topics, posts and members
 * through children, byId and posts, so the checks follow the data rather than fixed titles.
 * openForum and openTopic take the user's path from Main's drawer, and showList and showTopic wait
 * until the list adapter or the post layout is filled. Rows are created and bound straight through
 * the list's adapter, so any position can be read without scrolling. Some tests force failures by
 * pointing the server property at local port 1, and some destroy screens before their answers
 * arrive.
 */
package ru.dorrarex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import ru.dorrarex.model.AppMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The forum list, a topic's pages, a reply and a new topic. */
// Legacy graphics: Robolectric's native graphics has no Linux Arm build.
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ForumTest extends StandInTestBase {

    @Test
    public void listShowsSubForumsThenStickyThenTopicsAndOpensSubForumsAndUnreadPosts() throws Exception {
        storeLogin("ivan", "ivan123", 1);
        ForumList forum = openForum();
        // The expected order is sub-forums by prior, then topics with the higher type first, and
        // within a type the topic with the newest last post first.
        List<String> expected = new ArrayList<>();
        for (JSONObject f : children("forums", "parent", 170)) {
            expected.add(f.getString("title"));
        }
        List<JSONObject> topics = children("topics", "forum", 170);
        // Negating both keys sorts them in descending order. For example, a type-1 topic last
        // posted at time 100 comes before a type-0 topic last posted at 200.
        topics.sort(Comparator.<JSONObject>comparingInt(t -> -t.optInt("type")).thenComparingLong(t -> -lastPostTime(t)));
        for (JSONObject t : topics) {
            expected.add(t.optString("title"));
        }
        assertEquals(expected, titles(forum));

        // Topic 2 has posts ivan has not read: its icon opens the page of the first one.
        View unread = row(forum, expected.indexOf(byId("topics", 2).getString("title"))).findViewById(R.id.icon);
        assertEquals(View.VISIBLE, unread.getVisibility());
        unread.performClick();
        TopicsList topic = showTopic(shadowOf(forum).getNextStartedActivity());
        // The topic opens at page 2, so with 25 posts a page the first unread post is at index 25
        // or later in oldest-first order.
        assertEquals("2", text(topic, R.id.topicCurrentPageTop));
        // A post's view id is 70008 plus the post id. assertPage reads ids back with the same
        // rule.
        View firstUnread = topic.findViewById(70008 + 10041);
        assertEquals(View.VISIBLE, firstUnread.findViewById(R.id.bUnreadPost).getVisibility());
        // Only the first unread post carries the marker. The post before it, 10040, does not.
        assertEquals(View.GONE, topic.findViewById(70008 + 10040).findViewById(R.id.bUnreadPost).getVisibility());

        // Forum 705 opens as cards, newest topic first, with its first poster.
        row(forum, expected.indexOf(byId("forums", 705).getString("title"))).performClick();
        ForumList cards = showList(shadowOf(forum).getNextStartedActivity());
        List<JSONObject> cardTopics = children("topics", "forum", 705);
        // Sorting by the first post's time in descending order puts the most recently started
        // topic first, and it should fill card 0.
        cardTopics.sort(Comparator.comparingLong(t -> -posts(t.optInt("id")).get(0).optLong("time")));
        JSONObject newest = cardTopics.get(0);
        View card = row(cards, 0);
        assertEquals(newest.getString("title"), ((TextView) card.findViewById(R.id.title)).getText().toString());
        // Members are keyed by the user id as a string, so the first post's user is looked up with
        // String.valueOf.
        String poster = server.city().data.getJSONObject("members")
                .getJSONObject(String.valueOf(posts(newest.getInt("id")).get(0).getInt("user"))).getString("name");
        assertEquals(poster, ((TextView) card.findViewById(R.id.posterName)).getText().toString());
    }

    @Test
    public void topicPagesForwardBackToTheLastPageAndThroughTheChooser() throws Exception {
        // Topic 2 has three pages of 25 posts, which the chooser's count of 3 below confirms.
        TopicsList topic = openTopic(2);
        assertPage(topic, 1);
        assertEquals(View.VISIBLE, topic.findViewById(R.id.topPagingLayout).getVisibility());

        topic.findViewById(R.id.moveToNextPage).performClick();
        assertPage(topic, 2);
        topic.findViewById(R.id.moveToPrevPageBottom).performClick();
        assertPage(topic, 1);
        // The last-page button jumps straight to page 3, whatever page is showing.
        topic.findViewById(R.id.moveToLastPage).performClick();
        assertPage(topic, 3);

        topic.findViewById(R.id.currentPage).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, chooser.getListView().getCount());
        // The chooser's items are zero-based, so item 1 goes to page 2.
        shadowOf(chooser).clickOnItem(1);
        assertPage(topic, 2);
    }

    @Test
    public void loggedInReplyWithAPhotoIsStoredAndShowsOnTheLastPage() throws Exception {
        storeLogin("ivan", "ivan123", 1);
        TopicsList topic = openTopic(2);
        NewsTest.attachPhotoFromGallery(topic);
        ((EditText) topic.findViewById(R.id.post)).setText("Мы взяли под 6%");
        topic.findViewById(R.id.btnAddPost).performClick();
        // Adds one post for the reply and rounds up by adding 24. For example, 60 posts plus the
        // reply gives (61 + 24) / 25 = 3 pages.
        int pages = (posts(2).size() + 1 + 24) / 25;
        // The lambda recounts posts after the reply is stored, so the last page shows the total
        // less the full pages before it. For example, 61 posts on 3 pages leaves 61 - 50 = 11
        // views.
        idleUntil("the reply", () -> String.valueOf(pages).equals(text(topic, R.id.topicCurrentPageTop))
                && postViews(topic).getChildCount() == posts(2).size() - (pages - 1) * 25);

        JSONArray all = server.city().data.getJSONArray("posts");
        // The server appends each new post, so the reply is the array's last element.
        JSONObject stored = all.getJSONObject(all.length() - 1);
        assertEquals(2, stored.getInt("topic"));
        assertEquals(1, stored.getInt("user"));
        // The message is stored as HTML, so it is turned back into plain text and trimmed before
        // the comparison.
        assertEquals("Мы взяли под 6%", Html.fromHtml(stored.getString("mess")).toString().trim());
        View shown = topic.findViewById(70008 + stored.getInt("id"));
        assertEquals("ivan", ((TextView) shown.findViewById(R.id.bCommentUserName)).getText().toString());
        assertEquals("Мы взяли под 6%", ((TextView) shown.findViewById(R.id.bCommentText)).getText().toString().trim());
        assertEquals(stored.getJSONArray("attaches").getString(0), NewsTest.photoUrls(shown).get(0));
    }

    @Test
    public void closedTopicHidesTheReplyBoxAndLoggedOutThePromptOpensLogin() throws Exception {
        // Opens topic 4 without a login: the reply box is hidden, and the prompt shown in its
        // place opens Login.
        TopicsList open = openTopic(4);
        assertEquals(View.GONE, open.findViewById(R.id.bAddPostWrap).getVisibility());
        open.findViewById(R.id.addPostOnlyForLoggedIn).performClick();
        assertEquals(Login.class.getName(), shadowOf(open).getNextStartedActivity().getComponent().getClassName());

        storeLogin("ivan", "ivan123", 1);
        // Topic 3 is closed, so its reply box stays hidden even for a logged-in user, and the
        // closed status shows.
        TopicsList closed = openTopic(3);
        assertEquals(View.GONE, closed.findViewById(R.id.bAddPostWrap).getVisibility());
        assertEquals(View.VISIBLE, closed.findViewById(R.id.topicStatusIsClosed).getVisibility());
    }

    // In forum 705 the cards show the first post's photo, so the new topic's card shows the one sent.
    @Test
    public void newPhotoTopicInASubForumIsCreatedOpensAndShowsItsPhotoOnItsCard() throws Exception {
        storeLogin("ivan", "ivan123", 1);
        ForumList top = openForum();
        // Top-level forum 170 offers no new-topic item, but sub-forum 705 does.
        assertFalse(newTopicItemVisible(top));
        row(top, titles(top).indexOf(byId("forums", 705).getString("title"))).performClick();
        ForumList sub = showList(shadowOf(top).getNextStartedActivity());
        assertTrue(newTopicItemVisible(sub));
        shadowOf(sub).clickMenuItem(R.id.new_topic);
        NewTopicActivity form = Robolectric.buildActivity(NewTopicActivity.class, shadowOf(sub).getNextStartedActivity()).setup().get();

        EditText title = form.findViewById(R.id.topicTitle);
        EditText message = form.findViewById(R.id.messageText);
        title.setText("Ш");
        message.setText("Соседи сверлят до полуночи, что делать?");
        form.findViewById(R.id.sendPmButton).performClick();
        // A one-letter title is refused with a field error. The hidden indicator checked below
        // shows that nothing was sent.
        assertEquals("Укажите название темы!", title.getError().toString());
        title.setText("Шумные соседи");
        message.setText("Я");
        form.findViewById(R.id.sendPmButton).performClick();
        assertEquals("Укажите текст сообщения!", message.getError().toString());
        assertEquals(View.GONE, form.findViewById(R.id.sendingMessageIndicator).getVisibility());

        message.setText("Соседи сверлят до полуночи, что делать?");
        NewsTest.attachPhotoFromGallery(form);
        form.findViewById(R.id.sendPmButton).performClick();
        idleUntil("the success block", () -> form.findViewById(R.id.pmSuccessful).getVisibility() == View.VISIBLE);

        JSONArray topics = server.city().data.getJSONArray("topics");
        // The new topic is the last topic in the server's array, and its photo went with its first
        // post.
        JSONObject created = topics.getJSONObject(topics.length() - 1);
        assertEquals(705, created.getInt("forum"));
        assertEquals("Шумные соседи", created.getString("title"));
        JSONObject first = posts(created.getInt("id")).get(0);
        assertEquals(1, first.getJSONArray("attaches").length());

        form.findViewById(R.id.goToNewTopic).performClick();
        TopicsList topic = showTopic(shadowOf(form).getNextStartedActivity());
        assertEquals("Шумные соседи", text(topic, R.id.topicName));
        View post = topic.findViewById(70008 + first.getInt("id"));
        assertEquals("Соседи сверлят до полуночи, что делать?", ((TextView) post.findViewById(R.id.bCommentText)).getText().toString());
        assertEquals(first.getJSONArray("attaches").getString(0), NewsTest.photoUrls(post).get(0));

        row(top, titles(top).indexOf(byId("forums", 705).getString("title"))).performClick();
        // Opening forum 705 again puts the new topic on card 0, because it is now the most
        // recently started.
        View card = row(showList(shadowOf(top).getNextStartedActivity()), 0);
        assertEquals("Шумные соседи", ((TextView) card.findViewById(R.id.title)).getText().toString());
        String photo = NewsTest.imageUrl((NetworkImageView) card.findViewById(R.id.topicPhoto));
        // The card's photo address is built from the id held in the topic's "attach" field.
        assertEquals("http://www.city-forum.example/forum/download/file.php?id=" + created.getInt("attach"), photo);
        // Fetching through rewriteUrl shows that the photo is actually served, not merely linked.
        try (InputStream in = new URL(AppController.rewriteUrl(photo)).openStream()) {
            assertEquals(0xff, in.read());
        }
    }

    // A second reply sends only its own photo; a send that fails brings the button back with a message.
    @Test
    public void aSecondReplyTakesOnlyItsOwnPhotoAndAFailedSendCanBeRetried() throws Exception {
        storeLogin("ivan", "ivan123", 1);
        TopicsList topic = openTopic(2);
        NewsTest.attachPhotoFromGallery(topic);
        ((EditText) topic.findViewById(R.id.post)).setText("Первый ответ");
        topic.findViewById(R.id.btnAddPost).performClick();
        // The lambda waits for one post more than counted here and for the send button to come
        // back.
        int before = posts(2).size();
        idleUntil("the reply", () -> posts(2).size() == before + 1 && topic.findViewById(R.id.btnAddPost).getVisibility() == View.VISIBLE);
        NewsTest.attachPhotoFromGallery(topic);
        GridView grid = topic.findViewById(R.id.pmImagesGrid);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The grid holds only the photo just attached, because the first photo left with the first
        // reply.
        assertEquals(1, grid.getAdapter().getCount());

        // From here on, sends go to local port 1 and are expected to fail.
        System.setProperty("dorrarex.server", "http://127.0.0.1:1");
        ((EditText) topic.findViewById(R.id.post)).setText("Второй ответ");
        topic.findViewById(R.id.btnAddPost).performClick();
        idleUntil("the button", () -> topic.findViewById(R.id.btnAddPost).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, topic.findViewById(R.id.addPostProgress).getVisibility());
        // After the failed send, the latest alert's message must start with "Проверьте связь".
        idleUntil("the message", () -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Проверьте связь"));
    }

    // The reply box stays after re-creation, and a reply the server refuses keeps its text.
    @Test
    public void theReplyBoxSurvivesRecreationAndARefusedReplyKeepsItsText() throws Exception {
        storeLogin("ivan", "ivan123", 1);
        ForumList forum = openForum();
        row(forum, titles(forum).indexOf(byId("topics", 2).getString("title"))).performClick();
        ActivityController<TopicsList> controller = Robolectric.buildActivity(TopicsList.class, shadowOf(forum).getNextStartedActivity()).setup();
        idleUntil("the posts", () -> postViews(controller.get()).getChildCount() > 0);
        // Re-creates the topic screen once the posts are in, and checks that the reply box is
        // shown again.
        TopicsList topic = controller.recreate().get();
        assertEquals(View.VISIBLE, topic.findViewById(R.id.bAddPostWrap).getVisibility());

        // Stores a different password, so the server refuses the reply. The typed text must stay
        // in the box.
        storeLogin("ivan", "changed", 1);
        ((EditText) topic.findViewById(R.id.post)).setText("Мы взяли под 6%");
        topic.findViewById(R.id.btnAddPost).performClick();
        idleUntil("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Войдите"));
        assertEquals("Мы взяли под 6%", text(topic, R.id.post));
    }

    // The camera's photo survives the form's re-creation; a send that fails brings the button back.
    @Test
    public void newTopicKeepsTheCameraPhotoAcrossRecreationAndAFailedSendCanBeRetried() throws Exception {
        storeLogin("ivan", "ivan123", 1);
        ActivityController<NewTopicActivity> controller = Robolectric.buildActivity(NewTopicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewTopicActivity.class).putExtra("forum_id", 705)).setup();
        // Mounted storage and a registered media provider let the camera path run.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MyAdsTest.MediaScanner.class, MediaStore.AUTHORITY);
        controller.get().findViewById(R.id.cameraImageButton).performClick();
        // Picks the dialog's first item, which starts an activity for a result whose EXTRA_OUTPUT
        // names the file to fill.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult shoot = shadowOf(controller.get()).getNextStartedActivityForResult();
        Uri output = shoot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 64×48 PNG to that path, as a camera app would.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Re-creating the form before the result arrives means the form must keep the output path
        // across re-creation.
        NewTopicActivity form = controller.recreate().get();
        // The result carries no data intent, so the form can find the photo only through the path
        // it kept.
        shadowOf(form).callOnActivityResult(shoot.requestCode, Activity.RESULT_OK, null);
        assertEquals(1, ((GridView) form.findViewById(R.id.pmImagesGrid)).getAdapter().getCount());

        System.setProperty("dorrarex.server", "http://127.0.0.1:1");
        ((EditText) form.findViewById(R.id.topicTitle)).setText("Шумные соседи");
        ((EditText) form.findViewById(R.id.messageText)).setText("Соседи сверлят до полуночи");
        form.findViewById(R.id.sendPmButton).performClick();
        idleUntil("the button", () -> form.findViewById(R.id.sendPmButton).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, form.findViewById(R.id.sendingMessageIndicator).getVisibility());
        assertEquals(form.getString(R.string.exception_message), ShadowToast.getTextOfLatestToast());
    }

    // A reused card of forum 705 shows neither the photo nor the poster of the topic it showed before.
    @Test
    public void aReusedCardShowsNoPhotoOrPosterOfTheTopicBefore() throws Exception {
        // Setting type 1 on topic 11 before the list loads makes it sort as a higher-type topic.
        // The loop rebinds from topic 10 to both topic 12 and topic 11.
        byId("topics", 11).put("type", 1);
        ForumList cards = showList(new Intent(RuntimeEnvironment.getApplication(), ForumList.class).putExtra("forum_id", 705));
        RecyclerView list = cards.findViewById(R.id.forumListRecyclerView);
        List<String> titles = titles(cards);
        // A single holder of view type 0, rebound to different positions, stands in for a recycled
        // card.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        NetworkImageView photo = holder.itemView.findViewById(R.id.topicPhoto);
        for (int other : new int[]{12, 11}) {
            list.getAdapter().bindViewHolder(holder, titles.indexOf(byId("topics", 10).getString("title")));
            // Topic 10's card has a photo. Topics 12 and 11 must each clear it when they reuse the
            // holder.
            assertTrue(NewsTest.imageUrl(photo) != null);
            list.getAdapter().bindViewHolder(holder, titles.indexOf(byId("topics", other).getString("title")));
            assertEquals(null, NewsTest.imageUrl(photo));
        }
        // After the last bind, which is topic 11, the poster name must be empty.
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.posterName)).getText().toString());
    }

    // Scrolled to the end once the last page is in, the list asks for no page past it.
    @Test
    public void scrollingToTheEndAsksForNoPagePastTheLast() throws Exception {
        JSONArray topics = server.city().data.getJSONArray("topics");
        JSONArray posts = server.city().data.getJSONArray("posts");
        // Adds 60 topics to forum 172, each with one post and with post times rising one second at
        // a time.
        for (int i = 0; i < 60; i++) {
            topics.put(new JSONObject().put("id", 1000 + i).put("forum", 172).put("title", "Тема " + i));
            posts.put(new JSONObject().put("id", 90000 + i).put("topic", 1000 + i).put("user", 101).put("time", 1704067200L + i).put("mess", "Текст"));
        }
        List<String> asked = new ArrayList<>();
        // The request queue is private, so reflection fetches it in order to record the URL of
        // every queued request.
        Method queue = AppController.class.getDeclaredMethod("getRequestQueue");
        queue.setAccessible(true);
        ((RequestQueue) queue.invoke(AppController.getInstance())).addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                asked.add(request.getUrl());
            }
        });
        ForumList forum = Robolectric.buildActivity(ForumList.class,
                new Intent(RuntimeEnvironment.getApplication(), ForumList.class).putExtra("forum_id", 172)).setup().get();
        RecyclerView list = forum.findViewById(R.id.forumListRecyclerView);
        // The first page holds 50 rows, and scrolling far past the end asks for the next page.
        idleUntil("the first page", () -> list.getAdapter().getItemCount() == 50);
        list.scrollBy(0, 100000);
        // After the second page the adapter holds 61 rows, 11 more than the first page's 50.
        idleUntil("the last page", () -> list.getAdapter().getItemCount() == 61);
        list.scrollBy(0, 100000);
        // Keeps only the viewforum requests and compares each query from "f=" on. There must be
        // exactly the first page and start=50, so the scroll after the last page asks for nothing.
        assertEquals(List.of("f=172", "f=172&start=50"), asked.stream().filter(u -> u.contains("viewforum"))
                .map(u -> u.substring(u.indexOf("f="))).collect(Collectors.toList()));
    }

    // A topic, a reply and a new topic left before their answers came crash nothing.
    @Test
    public void screensLeftBeforeTheirAnswersCrashNothing() throws Exception {
        storeLogin("ivan", "ivan123", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicsList.class).putExtra("topic_id", 2);
        ActivityController<TopicsList> reply = Robolectric.buildActivity(TopicsList.class, intent).setup();
        idleUntil("the posts", () -> postViews(reply.get()).getChildCount() > 0);
        ((EditText) reply.get().findViewById(R.id.post)).setText("Ответ");
        reply.get().findViewById(R.id.btnAddPost).performClick();
        // The reply is sent, and the screen is destroyed before the answer can arrive.
        reply.pause().stop().destroy();
        // A topic screen stopped and destroyed before its posts load.
        Robolectric.buildActivity(TopicsList.class, intent).create().start().stop().destroy();
        // The changed password makes the new topic's send a refusal, which then reaches a
        // destroyed form.
        storeLogin("ivan", "changed", 1);
        ActivityController<NewTopicActivity> form = Robolectric.buildActivity(NewTopicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewTopicActivity.class).putExtra("forum_id", 705)).setup();
        ((EditText) form.get().findViewById(R.id.topicTitle)).setText("Шумные соседи");
        ((EditText) form.get().findViewById(R.id.messageText)).setText("Соседи сверлят до полуночи");
        form.get().findViewById(R.id.sendPmButton).performClick();
        form.pause().stop().destroy();
        long start = System.currentTimeMillis();
        // Idles for three seconds of wall time so that all late answers are handled.
        idleUntil("the answers", () -> System.currentTimeMillis() > start + 3000);
        System.setProperty("dorrarex.server", "http://127.0.0.1:1");
        // Another short-lived topic screen, opened against the failing address; the wait until
        // four seconds lets its failure arrive.
        Robolectric.buildActivity(TopicsList.class, intent).create().start().stop().destroy();
        idleUntil("the failure", () -> System.currentTimeMillis() > start + 4000);
    }

    /** Main, the drawer's "Форум", and forum 170's list once filled. */
    private ForumList openForum() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(AppMenu.FORUM.getMenuId(), 0);
        return showList(shadowOf(main).getNextStartedActivity());
    }

    private ForumList showList(Intent intent) throws Exception {
        ForumList forum = Robolectric.buildActivity(ForumList.class, intent).setup().get();
        // Takes the forum id from the intent, or 0 when it is absent.
        int fid = intent.getIntExtra("forum_id", 0);
        // The list is full when it shows the forum's sub-forums plus its topics.
        int rows = children("forums", "parent", fid).size() + children("topics", "forum", fid).size();
        RecyclerView list = forum.findViewById(R.id.forumListRecyclerView);
        idleUntil("forum " + fid, () -> list.getAdapter().getItemCount() == rows);
        return forum;
    }

    /** Forum 170's list, then a tap on the topic's row. */
    private TopicsList openTopic(int topicId) throws Exception {
        ForumList forum = openForum();
        // Finds the topic's row by its title in forum 170's list.
        row(forum, titles(forum).indexOf(byId("topics", topicId).getString("title"))).performClick();
        return showTopic(shadowOf(forum).getNextStartedActivity());
    }

    private TopicsList showTopic(Intent intent) {
        TopicsList topic = Robolectric.buildActivity(TopicsList.class, intent).setup().get();
        // The topic counts as shown once at least one post view is in the layout.
        idleUntil("the posts", () -> postViews(topic).getChildCount() > 0);
        return topic;
    }

    /** Waits for the page and checks that it shows that page's posts in order, with the counter. */
    private void assertPage(TopicsList topic, int page) throws Exception {
        // Always uses topic 2's posts, so the check fits only topic 2.
        List<JSONObject> posts = posts(2);
        List<Integer> expected = new ArrayList<>();
        // Takes the page's slice of oldest-first posts. For example, page 3 of 60 posts covers
        // indexes 50 to 59.
        for (JSONObject p : posts.subList((page - 1) * 25, Math.min(posts.size(), page * 25))) {
            expected.add(p.getInt("id"));
        }
        idleUntil("page " + page, () -> String.valueOf(page).equals(text(topic, R.id.topicCurrentPageTop))
                && postViews(topic).getChildCount() == expected.size());
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < postViews(topic).getChildCount(); i++) {
            // Turns each view id back into a post id by subtracting 70008.
            shown.add(postViews(topic).getChildAt(i).getId() - 70008);
        }
        assertEquals(expected, shown);
        assertEquals(String.valueOf(page), text(topic, R.id.topicCurrentPageBottom));
    }

    private static LinearLayout postViews(TopicsList topic) {
        return topic.findViewById(R.id.bPostsWrap);
    }

    private static boolean newTopicItemVisible(ForumList forum) {
        return ((Toolbar) forum.findViewById(R.id.toolbar)).getMenu().findItem(R.id.new_topic).isVisible();
    }

    /** The list row at a position, bound by the list's own adapter. */
    @SuppressWarnings("unchecked")
    private static View row(ForumList forum, int position) {
        RecyclerView list = forum.findViewById(R.id.forumListRecyclerView);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Creates the holder with the view type of that position, so rows with different layouts
        // bind correctly.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static List<String> titles(ForumList forum) {
        List<String> titles = new ArrayList<>();
        RecyclerView list = forum.findViewById(R.id.forumListRecyclerView);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Binds a fresh row for each position to read its title.
            titles.add(((TextView) row(forum, i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private long lastPostTime(JSONObject topic) {
        List<JSONObject> posts = posts(topic.optInt("id"));
        // The last post in posts()'s order is the latest, so this is the topic's last post time. A
        // topic with no posts throws here.
        return posts.get(posts.size() - 1).optLong("time");
    }

    /** A topic's posts, oldest first. */
    private List<JSONObject> posts(int topicId) {
        List<JSONObject> posts = children("posts", "topic", topicId);
        // Posts that share a time are ordered by id.
        posts.sort(Comparator.<JSONObject>comparingLong(p -> p.optLong("time")).thenComparingInt(p -> p.optInt("id")));
        return posts;
    }

    private List<JSONObject> children(String name, String key, int id) {
        JSONArray array = server.city().data.optJSONArray(name);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // optInt gives 0 when the key is absent, so asking for id 0 also matches entries that
            // lack the key.
            if (array.optJSONObject(i).optInt(key) == id) {
                out.add(array.optJSONObject(i));
            }
        }
        if (name.equals("forums")) {
            // Only forums are sorted, by prior. Topics and posts keep the array's order.
            out.sort(Comparator.comparingInt(f -> f.optInt("prior")));
        }
        return out;
    }

    private JSONObject byId(String name, int id) {
        List<JSONObject> found = children(name, "id", id);
        // Requires exactly one entry with the id, so a duplicate or missing id fails the test
        // here.
        assertEquals(1, found.size());
        return found.get(0);
    }
}

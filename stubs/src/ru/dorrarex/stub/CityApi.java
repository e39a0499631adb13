package ru.dorrarex.stub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The city portal's news and forum side of the stand-in: {@code /android/ngr.php} actions other than
 * login, {@code /android/viewforum.php} and {@code /android/viewtopic.php}. State is seeded from
 * {@code city.json} (next to data.json) and kept in {@link #data}: news, forums, topics, posts (news
 * comments are the posts of a discussion topic in forum 150), forum members and per-user read marks
 * ({@code read.<userId>.all} / {@code read.<userId>.<topicId>}: the last post id read).
 */
public class CityApi {
    static final int NEWS_PAGE = 50;
    static final int FORUM_PAGE = 50;
    static final int POSTS_PAGE = 25;
    static final int NEWS_FORUM = 150;
    // The client's rubric groups (NewsRubricFragment.onCreateLoader)
    static final Map<Integer, int[]> GROUPS = Map.of(
            400, new int[]{34, 59, 51},
            500, new int[]{52, 53, 54, 55, 56, 57, 58, 36, 59, 60},
            600, new int[]{16, 38, 33, 36},
            700, new int[]{49, 41, 42, 43, 44, 45, 46, 47, 48},
            800, new int[]{38, 26, 51});
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("d MMMM yyyy, HH:mm", Locale.forLanguageTag("ru"))
            .withZone(ZoneOffset.ofHours(5));

    private final StandInServer mServer;
    public final JSONObject data;

    public CityApi(StandInServer server) {
        mServer = server;
        File dir = new File(System.getProperty("dorrarex.stubData", "stubs/data.json")).getAbsoluteFile().getParentFile();
        try {
            data = new JSONObject(new String(Files.readAllBytes(new File(dir, "city.json").toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("city.json: " + e.getMessage(), e);
        }
    }

    public synchronized JSONObject handle(StandInServer.Req req) {
        try {
            JSONObject user = mServer.userByLogin(req.get("lg"), req.get("pw"));
            if (req.path.endsWith("/viewforum.php")) {
                return viewForum((int) num(req.query.get("f")), num(req.query.get("start")), user);
            }
            if (req.path.endsWith("/viewtopic.php")) {
                return viewTopic(req, user);
            }
            switch (String.valueOf(req.query.get("action"))) {
                case "loadNewsByRubric":
                    return loadNews(req.json.optInt("rid"), Long.MAX_VALUE, "newsbyrubrics");
                case "loadMoreNews":
                    long ts = num(req.json.optString("timestamp"));
                    return ts > 0 ? loadNews(0, ts, "news") : error("Неверная дата");
                case "newsComments":
                    return newsComments(byId("news", req.json.optInt("news_id")), user);
                case "addComment":
                    return addComment(req, user);
                case "addPost":
                    return addPost(req, user);
                case "newTopic":
                    return newTopic(req, user);
                default:
                    return error("Неизвестное действие");
            }
        } catch (JSONException e) {
            return new JSONObject(Map.of("error_msg", String.valueOf(e.getMessage())));
        }
    }

    // ---- news

    /** Newest first: rid > 0 gives that rubric (or the client's group), otherwise all news older than before. */
    private JSONObject loadNews(int rid, long before, String key) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject n : sorted(list("news"), "time", true)) {
            if (out.length() < NEWS_PAGE && n.getLong("time") < before && (rid == 0 || inRubric(n, rid))) {
                out.put(news(n));
            }
        }
        return new JSONObject().put("error_msg", "").put(key, out);
    }

    private boolean inRubric(JSONObject n, int rid) {
        if (rid == 40) {
            return n.optString("title").matches("(?s)Угадай.*по фото.*");
        }
        if (rid == 900) {
            return n.optInt("analytics") == 1;
        }
        int rubric = n.optInt("rubric");
        int[] group = GROUPS.get(rid);
        if (group == null) {
            return rubric == rid;
        }
        for (int r : group) {
            if (r == rubric) {
                return true;
            }
        }
        return false;
    }

    private JSONObject news(JSONObject n) throws JSONException {
        JSONArray photos = new JSONArray();
        JSONArray seeded = n.optJSONArray("photos");
        for (int i = 0; seeded != null && i < seeded.length(); i++) {
            photos.put(abs(seeded.getString(i)));
        }
        String rubric = String.valueOf(n.getInt("rubric"));
        return new JSONObject()
                .put("newsId", String.valueOf(n.getInt("id")))
                .put("newsName", n.getString("title"))
                .put("newsImg125", abs(n.optString("img")))
                .put("newsImg250", abs(n.optString("img")))
                .put("newsFromNgr", n.optInt("fromNgr", 1))
                .put("newsText", html(n.optString("text")))
                .put("newsDate", date(n.getLong("time")))
                .put("glavnoeNews", String.valueOf(n.optInt("main")))
                .put("newsRubrName", data.getJSONObject("rubrics").optString(rubric))
                .put("newsRubrId", rubric)
                .put("newsVideo", n.optString("video"))
                .put("newsAlbumPhotos", photos)
                .put("newsSqLiteDate", String.valueOf(n.getLong("time")))
                .put("newsNoComments", n.optInt("noComments"))
                .put("newsCommentsNum", postsOf(n.optInt("topic")).size())
                .put("newsViews", n.optInt("views"))
                .put("newsIsAnalytics", n.optInt("analytics"));
    }

    private JSONObject newsComments(JSONObject n, JSONObject user) throws JSONException {
        if (n == null) {
            return error("Новость не найдена").put("comments", new JSONArray());
        }
        n.put("views", n.optInt("views") + 1);
        return comments(n, user);
    }

    /** The whole discussion of a news item, marked read for the user afterwards. */
    private JSONObject comments(JSONObject n, JSONObject user) throws JSONException {
        JSONObject topic = byId("topics", n.optInt("topic"));
        JSONArray out = new JSONArray();
        List<JSONObject> posts = postsOf(n.optInt("topic"));
        for (JSONObject p : posts) {
            out.put(post(p, user));
        }
        if (!posts.isEmpty()) {
            markRead(user, n.getInt("topic"), posts.get(posts.size() - 1).getInt("id"));
        }
        return new JSONObject().put("error_msg", "")
                .put("topicStatus", topic == null ? 0 : topic.optInt("status"))
                .put("no_comments", n.optInt("noComments"))
                .put("comments", out);
    }

    private JSONObject addComment(StandInServer.Req req, JSONObject user) throws JSONException {
        if (user == null) {
            return error("Войдите на сайт, чтобы оставить комментарий");
        }
        JSONObject n = byId("news", (int) num(req.get("news_id")));
        if (n == null) {
            return error("Новость не найдена");
        }
        JSONObject topic = byId("topics", n.optInt("topic"));
        if (n.optInt("noComments") == 1 || (topic != null && topic.optInt("status") == 1)) {
            return error("Комментарии к этой новости закрыты");
        }
        String text = req.get("comment");
        if (blank(text) && req.files.isEmpty()) {
            return error("Напишите комментарий");
        }
        if (topic == null) {
            topic = createTopic(NEWS_FORUM, n.getString("title"));
            n.put("topic", topic.getInt("id"));
        }
        storePost(topic, user, text, req.files);
        return comments(n, user);
    }

    // ---- forum

    private JSONObject viewForum(int fid, long start, JSONObject user) throws JSONException {
        if (byId("forums", fid) == null) {
            return error("Форум не найден");
        }
        JSONArray forums = new JSONArray();
        for (JSONObject f : sorted(list("forums"), "prior", false)) {
            if (f.optInt("parent") == fid) {
                forums.put(forum(f, user));
            }
        }
        List<JSONObject> topics = new ArrayList<>();
        for (JSONObject t : list("topics")) {
            if (t.getInt("forum") == fid) {
                topics.add(t);
            }
        }
        Comparator<JSONObject> order = fid == 705
                ? Comparator.<JSONObject>comparingLong(t -> -first(t).optLong("time"))
                : Comparator.<JSONObject>comparingInt(t -> -t.optInt("type")).thenComparingLong(t -> -last(t).optLong("time"));
        topics.sort(order);
        int pages = Math.max(1, (topics.size() + FORUM_PAGE - 1) / FORUM_PAGE);
        int page = (int) Math.min(Math.max(0, start) / FORUM_PAGE, pages - 1);
        JSONArray out = new JSONArray();
        JSONArray ids = new JSONArray();
        for (JSONObject t : topics.subList(page * FORUM_PAGE, Math.min(topics.size(), (page + 1) * FORUM_PAGE))) {
            out.put(topic(t, user));
            ids.put(t.getInt("id"));
        }
        return new JSONObject().put("error_msg", "").put("forums", forums).put("topics", out)
                .put("topics_ids", ids).put("total_pages", pages).put("on_page", page + 1);
    }

    private JSONObject forum(JSONObject f, JSONObject user) throws JSONException {
        int count = 0;
        boolean unread = false;
        JSONObject lastPost = null;
        for (JSONObject t : list("topics")) {
            if (t.getInt("forum") == f.getInt("id")) {
                count++;
            }
            if (within(t.getInt("forum"), f.getInt("id"))) {
                unread |= topicUnread(t, user);
                JSONObject p = last(t);
                if (lastPost == null || p.getLong("time") > lastPost.getLong("time")) {
                    lastPost = p;
                }
            }
        }
        JSONObject o = new JSONObject().put("forumId", f.getInt("id")).put("topicForumName", f.getString("title"))
                .put("forumTopicsNum", count).put("forumParentId", f.optInt("parent"))
                .put("forumPrior", f.optInt("prior")).put("unread", unread ? 1 : 0);
        return lastPost(o, lastPost);
    }

    private JSONObject topic(JSONObject t, JSONObject user) throws JSONException {
        List<JSONObject> posts = postsOf(t.getInt("id"));
        JSONObject first = posts.get(0);
        JSONObject poster = author(first.getInt("user"));
        boolean attachment = false;
        for (JSONObject p : posts) {
            attachment |= p.optJSONArray("attaches") != null && p.getJSONArray("attaches").length() > 0;
        }
        JSONObject o = new JSONObject().put("topicId", t.getInt("id")).put("topicForumId", t.getInt("forum"))
                .put("topicForumName", t.getString("title")).put("topicAttachment", attachment ? 1 : 0)
                .put("topicCreated", first.getLong("time")).put("topicViews", t.optInt("views"))
                .put("topicReplies", posts.size() - 1).put("topicStatus", t.optInt("status"))
                .put("topicType", t.optInt("type")).put("firstPostId", first.getInt("id"))
                .put("firstPosterName", poster.getString("name")).put("unread", topicUnread(t, user) ? 1 : 0)
                .put("topicPoster", first.getInt("user")).put("firstPosterColor", poster.getString("color"))
                .put("firstPostAttachId", t.optInt("attach")).put("topicPosterAvatar", abs(poster.getString("avatar")))
                .put("topicCreatedText", date(first.getLong("time")));
        return lastPost(o, posts.get(posts.size() - 1));
    }

    private JSONObject lastPost(JSONObject o, JSONObject p) throws JSONException {
        JSONObject topic = p == null ? null : byId("topics", p.getInt("topic"));
        return o.put("lastPostId", p == null ? 0 : p.getInt("id"))
                .put("lastPosterId", p == null ? 0 : p.getInt("user"))
                .put("lastPostSubject", p == null ? "" : topic.getString("title"))
                .put("lastPostTime", p == null ? 0 : p.getLong("time"))
                .put("lastPosterName", p == null ? "" : author(p.getInt("user")).getString("name"));
    }

    private JSONObject viewTopic(StandInServer.Req req, JSONObject user) throws JSONException {
        JSONObject topic;
        long start = num(req.query.get("start"));
        int unreadPostId = 0;
        if (req.query.containsKey("p")) {
            JSONObject post = byId("posts", (int) num(req.query.get("p")));
            topic = post == null ? null : byId("topics", post.getInt("topic"));
            if (topic != null) {
                start = postsOf(topic.getInt("id")).indexOf(post);
                unreadPostId = post.getInt("id");
            }
        } else {
            topic = byId("topics", (int) num(req.query.get("t")));
            // view=unread opens the page of the first unread post (paging with start > 0 stays as asked)
            if (topic != null && "unread".equals(req.query.get("view")) && start == 0) {
                List<JSONObject> posts = postsOf(topic.getInt("id"));
                for (int i = posts.size() - 1; i >= 0; i--) {
                    if (unread(posts.get(i), user)) {
                        start = i;
                        unreadPostId = posts.get(i).getInt("id");
                    }
                }
            }
        }
        JSONObject o = new JSONObject().put("per_page", POSTS_PAGE).put("unread_post_id", unreadPostId);
        if (topic == null) {
            return o.put("error_msg", "Тема не найдена").put("posts", new JSONArray()).put("topic_title", "")
                    .put("on_page", 1).put("total_pages", 1).put("topic_id", 0);
        }
        List<JSONObject> posts = postsOf(topic.getInt("id"));
        int pages = Math.max(1, (posts.size() + POSTS_PAGE - 1) / POSTS_PAGE);
        int page = (int) Math.min(Math.max(0, start) / POSTS_PAGE, pages - 1);
        List<JSONObject> shown = posts.subList(page * POSTS_PAGE, Math.min(posts.size(), (page + 1) * POSTS_PAGE));
        JSONArray out = new JSONArray();
        for (JSONObject p : shown) {
            out.put(post(p, user));
        }
        if (!shown.isEmpty()) {
            markRead(user, topic.getInt("id"), shown.get(shown.size() - 1).getInt("id"));
        }
        topic.put("views", topic.optInt("views") + 1);
        return o.put("error_msg", "").put("posts", out).put("topic_title", topic.getString("title"))
                .put("on_page", page + 1).put("total_pages", pages).put("topic_id", topic.getInt("id"));
    }

    private JSONObject addPost(StandInServer.Req req, JSONObject user) throws JSONException {
        if (user == null) {
            return error("Войдите на форум, чтобы ответить");
        }
        JSONObject topic = byId("topics", (int) num(req.get("topicId")));
        if (topic == null) {
            return error("Тема не найдена");
        }
        if (topic.optInt("status") == 1) {
            return error("Тема закрыта");
        }
        String text = req.get("postText");
        if (blank(text) && req.files.isEmpty()) {
            return error("Напишите сообщение");
        }
        storePost(topic, user, text, req.files);
        return error("");
    }

    private JSONObject newTopic(StandInServer.Req req, JSONObject user) throws JSONException {
        if (user == null) {
            return error("Войдите на форум, чтобы создать тему");
        }
        JSONObject forum = byId("forums", (int) num(req.get("forum_id")));
        if (forum == null) {
            return error("Форум не найден");
        }
        String title = req.get("topic_title").trim();
        String text = req.get("post_text").trim();
        if (title.length() < 2 || text.length() < 2) {
            return error("Заполните заголовок и текст темы");
        }
        JSONObject topic = createTopic(forum.getInt("id"), title);
        String mess = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
        storePost(topic, user, mess, req.files);
        return error("").put("new_topic_data", new JSONObject().put("topic_id", topic.getInt("id")));
    }

    /** A new open topic in the forum, stored; its posts come through storePost. */
    private JSONObject createTopic(int forumId, String title) throws JSONException {
        JSONObject topic = new JSONObject().put("id", maxId("topics") + 1).put("forum", forumId)
                .put("title", title).put("type", 0).put("status", 0).put("views", 0);
        data.getJSONArray("topics").put(topic);
        return topic;
    }

    private void storePost(JSONObject topic, JSONObject user, String mess, Map<String, byte[]> files) throws JSONException {
        JSONArray attaches = new JSONArray();
        boolean firstPost = postsOf(topic.getInt("id")).isEmpty();
        for (byte[] bytes : files.values()) {
            int attach = mServer.storeAttachment(bytes);
            attaches.put(mServer.url() + "/forum/download/file.php?id=" + attach);
            // the first post's first photo is the topic's card photo (forum 705)
            if (firstPost && !topic.has("attach")) {
                topic.put("attach", attach);
            }
        }
        int id = maxId("posts") + 1;
        data.getJSONArray("posts").put(new JSONObject().put("id", id).put("topic", topic.getInt("id"))
                .put("user", userId(user)).put("time", Instant.now().getEpochSecond()).put("mess", mess)
                .put("attaches", attaches));
        markRead(user, topic.getInt("id"), id);
    }

    /** A news comment or forum post as SaveData.saveNewsComments reads it. */
    private JSONObject post(JSONObject p, JSONObject user) throws JSONException {
        JSONObject topic = byId("topics", p.getInt("topic"));
        JSONObject forum = byId("forums", topic.getInt("forum"));
        JSONObject author = author(p.getInt("user"));
        JSONArray attaches = new JSONArray();
        JSONArray seeded = p.optJSONArray("attaches");
        for (int i = 0; seeded != null && i < seeded.length(); i++) {
            attaches.put(abs(seeded.getString(i)));
        }
        int newsId = 0;
        for (JSONObject n : list("news")) {
            if (n.optInt("topic") == topic.getInt("id")) {
                newsId = n.getInt("id");
            }
        }
        return new JSONObject().put("comment_id", p.getInt("id")).put("topic_id", topic.getInt("id"))
                .put("news_id", String.valueOf(newsId)).put("date", date(p.getLong("time")))
                .put("sqlite_date", String.valueOf(p.getLong("time"))).put("mess", html(p.getString("mess")))
                .put("user_id", p.getInt("user")).put("user_name", author.getString("name"))
                .put("avatar", abs(author.getString("avatar"))).put("user_color", author.getString("color"))
                .put("attaches", attaches).put("post_unread", unread(p, user) ? 1 : 0)
                .put("topic_title", topic.getString("title")).put("forum_title", forum.getString("title"))
                .put("forum_id", forum.getInt("id"));
    }

    /** {name, avatar, color} of a forum member from city.json, else of a stand-in user. */
    private JSONObject author(int userId) throws JSONException {
        JSONObject member = data.getJSONObject("members").optJSONObject(String.valueOf(userId));
        if (member != null) {
            return member;
        }
        JSONObject u = mServer.userById(userId);
        String avatar = u == null ? "" : u.optString("avatar");
        return new JSONObject().put("name", u == null ? "Гость" : u.optString("username"))
                .put("avatar", avatar.isEmpty() ? "" : "/images/" + avatar).put("color", "");
    }

    // ---- read marks

    private int readMark(JSONObject user, int topicId) {
        JSONObject marks = data.optJSONObject("read").optJSONObject(String.valueOf(userId(user)));
        return marks == null ? 0 : Math.max(marks.optInt("all"), marks.optInt(String.valueOf(topicId)));
    }

    private boolean unread(JSONObject p, JSONObject user) throws JSONException {
        return user != null && p.getInt("id") > readMark(user, p.getInt("topic"));
    }

    private boolean topicUnread(JSONObject t, JSONObject user) throws JSONException {
        for (JSONObject p : postsOf(t.getInt("id"))) {
            if (unread(p, user)) {
                return true;
            }
        }
        return false;
    }

    private void markRead(JSONObject user, int topicId, int postId) throws JSONException {
        if (user != null && postId > readMark(user, topicId)) {
            JSONObject read = data.getJSONObject("read");
            String key = String.valueOf(userId(user));
            if (!read.has(key)) {
                read.put(key, new JSONObject());
            }
            read.getJSONObject(key).put(String.valueOf(topicId), postId);
        }
    }

    // ---- helpers

    private static int userId(JSONObject user) {
        return user.optInt("user_id", user.optInt("id"));
    }

    /** True when forumId is forum or one of its sub-forums. */
    private boolean within(int forumId, int forum) throws JSONException {
        for (JSONObject f = byId("forums", forumId); f != null; f = byId("forums", f.optInt("parent"))) {
            if (f.getInt("id") == forum) {
                return true;
            }
        }
        return false;
    }

    private List<JSONObject> postsOf(int topicId) throws JSONException {
        List<JSONObject> posts = new ArrayList<>();
        for (JSONObject p : list("posts")) {
            if (p.getInt("topic") == topicId) {
                posts.add(p);
            }
        }
        posts.sort(Comparator.<JSONObject>comparingLong(p -> p.optLong("time")).thenComparingInt(p -> p.optInt("id")));
        return posts;
    }

    private JSONObject first(JSONObject t) {
        try {
            return postsOf(t.getInt("id")).get(0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject last(JSONObject t) {
        try {
            List<JSONObject> posts = postsOf(t.getInt("id"));
            return posts.get(posts.size() - 1);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<JSONObject> list(String name) throws JSONException {
        JSONArray array = data.getJSONArray(name);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            out.add(array.getJSONObject(i));
        }
        return out;
    }

    private static List<JSONObject> sorted(List<JSONObject> items, String key, boolean descending) {
        Comparator<JSONObject> c = Comparator.comparingLong(o -> o.optLong(key));
        items.sort(descending ? c.reversed() : c);
        return items;
    }

    private JSONObject byId(String name, int id) throws JSONException {
        for (JSONObject o : list(name)) {
            if (o.getInt("id") == id) {
                return o;
            }
        }
        return null;
    }

    private int maxId(String name) throws JSONException {
        int max = 0;
        for (JSONObject o : list(name)) {
            max = Math.max(max, o.getInt("id"));
        }
        return max;
    }

    private static long num(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean blank(String html) {
        return html.replaceAll("<[^>]*>", "").replace("&nbsp;", " ").trim().isEmpty();
    }

    private static String date(long time) {
        return DATE.format(Instant.ofEpochSecond(time));
    }

    /** Seeded image paths ("/images/…") become URLs on the stand-in. */
    private String abs(String path) {
        return path.startsWith("/") ? mServer.url() + path : path;
    }

    private String html(String text) {
        return text.replace("src=\"/", "src=\"" + mServer.url() + "/");
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("error_msg", message);
    }
}

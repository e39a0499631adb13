/*
 * Turns JSON arrays from the server into ContentValues rows and writes them through the activity's
 * ContentResolver to the NgrContract entries for forum topics, forums, news and news comments.
 * Each static method returns without writing when the array or the activity is null. Topics are
 * inserted one at a time, each under its own topic URI. Forums, news and comments are first
 * gathered into a list and then written with a single bulkInsert. Forum and topic rows both go
 * through ForumTopicsEntry and are told apart by the forum_or_topic column (0 forum, 1 topic).
 * JSON arrays of photos or videos are flattened into comma-joined strings.
 */
package ru.dorrarex.data;

import android.app.Activity;
import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrarex.inc.Utils;

@SuppressWarnings("unused")
public class SaveData
{
    /**
     * Tag passed to Utils.Misc.logNgr when saveNewsComments logs each comment's joined photo list.
     */
    public static final String LOG_TAG = SaveData.class.getSimpleName();

    public SaveData() {
    }

    // сохраняем топики форума
    public static void saveTopics(Activity activity, JSONArray data){
        // Null guard: with no activity there is no ContentResolver to write through, and with no
        // array there is nothing to write.
        if (data == null || activity == null){
            return;
        }
        // кол-во топиков
        int dataLength = data.length();

        // перебираем топики
        int i = 0;
        // The index only advances after a topic has been inserted. On a JSONException the method
        // returns, so earlier topics stay saved and later ones are dropped. For example, with five
        // topics where the third lacks "topicViews", topics one and two are written and the rest
        // are skipped.
        while(i < dataLength) {
            try {
                JSONObject obj = data.getJSONObject(i);

                // добавляем топики
                ContentValues dataValues;
                dataValues = new ContentValues();

                // Each getInt and getString call throws JSONException when its key is missing or
                // its value cannot be converted, so every key read here is required for the topic
                // to be saved.
                dataValues.put("topic_id", obj.getInt("topicId"));
                dataValues.put("topic_forum_id", obj.getInt("topicForumId"));
                dataValues.put("topic_forum_name", obj.getString("topicForumName"));
                dataValues.put("last_post_id", obj.getInt("lastPostId"));
                dataValues.put("last_poster_id", obj.getInt("lastPosterId"));
                dataValues.put("last_post_subject", obj.getString("lastPostSubject"));
                dataValues.put("last_post_time", obj.getInt("lastPostTime"));
                dataValues.put("last_poster_name", obj.getString("lastPosterName"));
                dataValues.put("topic_attachment", obj.getInt("topicAttachment"));
                // The JSON key topicCreated is stored in the topic_time column.
                dataValues.put("topic_time", obj.getInt("topicCreated"));
                dataValues.put("topic_views", obj.getInt("topicViews"));
                dataValues.put("topic_replies", obj.getInt("topicReplies"));
                dataValues.put("topic_status", obj.getInt("topicStatus"));
                dataValues.put("topic_type", obj.getInt("topicType"));
                dataValues.put("topic_first_post_id", obj.getInt("firstPostId"));
                dataValues.put("topic_first_poster_name", obj.getString("firstPosterName"));
                // 1 - топик
                dataValues.put("forum_or_topic", 1);
                // The per-topic unread value from the server is stored as given.
                dataValues.put("unread", obj.getInt("unread"));
                dataValues.put("topic_poster", obj.getInt("topicPoster"));

                // Optional keys are checked with has() first, so when one is absent that column is
                // simply left out of the row and the topic is still saved.
                if (obj.has("firstPosterColor")) {
                    dataValues.put("topic_first_poster_color", obj.getString("firstPosterColor"));
                }

                if (obj.has("firstPostAttachId")) {
                    dataValues.put("topic_first_post_attach_id", obj.getInt("firstPostAttachId"));
                }

                if (obj.has("topicPosterAvatar")) {
                    dataValues.put("topic_first_poster_avatar", obj.getString("topicPosterAvatar"));
                }

                if (obj.has("topicCreatedText")) {
                    dataValues.put("topic_created_text", obj.getString("topicCreatedText"));
                }

                // помечаем топики
                dataValues.put("forum_prior", 9999);

                // вставляем топики
                activity.getContentResolver().insert(
                        NgrContract.ForumTopicsEntry.buildTopicUri(obj.getInt("topicId")),
                        dataValues);
                // Kept inside the try after the insert, so a failed topic is never counted as done
                // before the method returns.
                i++;
            } catch (
                    JSONException e
                    ) {
                e.printStackTrace();
                // Stops the whole loop at the first malformed topic instead of skipping just that
                // entry.
                return;
            }
        }

    }

    // сохраняем форумы
    public static void saveForums(Activity activity, JSONArray data, int forumId){
        // Same null guard as saveTopics. forumId only builds the bulk-insert URI; each row takes
        // its own forum_id from its JSON object.
        if (data == null || activity == null){
            return;
        }
        // кол-во форумов
        int dataLength = data.length();

        try {
            JSONObject obj;
            ContentValues dataValues;

            // Rows are collected first so the whole set goes to the provider in one bulkInsert
            // call.
            List<ContentValues> mValueList = new ArrayList<>();

            // перебираем форумы
            for (int i = 0; i < dataLength; i++){
               obj = data.getJSONObject(i);

                // добавляем форумы
                dataValues = new ContentValues();
                dataValues.put("forum_id", obj.getInt("forumId"));
                // Forum rows carry topic_id 0, and forum_or_topic is 0, so they can be told apart
                // from topic rows written by saveTopics.
                dataValues.put("topic_id", 0);
                dataValues.put("topic_forum_name", obj.getString("topicForumName"));
                dataValues.put("forum_topics", obj.getInt("forumTopicsNum"));
                dataValues.put("last_post_id", obj.getInt("lastPostId"));
                dataValues.put("last_poster_id", obj.getInt("lastPosterId"));
                dataValues.put("last_post_subject", obj.getString("lastPostSubject"));
                dataValues.put("last_post_time", obj.getInt("lastPostTime"));
                dataValues.put("last_poster_name", obj.getString("lastPosterName"));
                dataValues.put("forum_parent_id", obj.getInt("forumParentId"));
                // 0 - форум
                dataValues.put("forum_or_topic", 0);
                // Forums keep the server's priority, while saveTopics gives every topic the fixed
                // value 9999.
                dataValues.put("forum_prior", obj.getInt("forumPrior"));
                dataValues.put("unread", obj.getInt("unread"));

                mValueList.add(dataValues);
            }

            // The array is sized from the list so toArray fills it in place. An empty JSON array
            // gives a zero-length array and an empty bulkInsert.
            ContentValues[] mValueArray = new ContentValues[mValueList.size()];

            mValueList.toArray(mValueArray);

            // вставляем форумы
            activity.getContentResolver().bulkInsert(
                    NgrContract.ForumTopicsEntry.buildForumUri(forumId),
                    mValueArray);

        } catch (
                JSONException e
                ) {
            // Because bulkInsert comes after the loop, a JSONException on any forum means none of
            // the forums in this call are written.
            e.printStackTrace();
        }

    }

    // сохраняем новости
    public static void saveNewsData(Activity activity, JSONArray news){

        // Same null guard as the other methods: nothing is written when either argument is null.
        if (news == null || activity == null){
            return;
        }

        int news_length = news.length();

        try {

            JSONObject newsItem;
            ContentValues newsValues;

            List<ContentValues> mValueList = new ArrayList<>();

            // перебираем полученные новости
            for (int i = 0; i < news_length; i++) {
                newsItem = news.getJSONObject(i);

                // Joins the photo entries with commas, adding a separator after every item but the
                // last. For example, ["a.jpg","b.jpg"] becomes "a.jpg,b.jpg", and an empty array
                // becomes "".
                StringBuilder newsAlbumPhotos = new StringBuilder();
                // newsAlbumPhotos is required. If it is missing, the exception ends the loop and
                // no news item from this call is inserted.
                JSONArray news_photos = newsItem.getJSONArray("newsAlbumPhotos");
                for (int j = 0; j < news_photos.length(); j++) {
                    newsAlbumPhotos.append(news_photos.getString(j));
                    if (j != news_photos.length() - 1) {
                        newsAlbumPhotos.append(",");
                    }
                }

                // добавляем новость
                newsValues = new ContentValues();

                // берем нужные данные
                newsValues.put("news_id", newsItem.getString("newsId"));
                // Several identifiers and flags (newsId, glavnoeNews, newsRubrId) are stored as
                // strings, while newsFromNgr and the counters below are read as ints.
                newsValues.put("news_name", newsItem.getString("newsName"));
                newsValues.put("news_img125", newsItem.getString("newsImg125"));
                newsValues.put("news_img250", newsItem.getString("newsImg250"));
                newsValues.put("news_is_from_ngr", newsItem.getInt("newsFromNgr"));
                newsValues.put("news_text", newsItem.getString("newsText"));
                newsValues.put("news_date", newsItem.getString("newsDate"));
                newsValues.put("news_is_glavnoe", newsItem.getString("glavnoeNews"));
                newsValues.put("news_rubric_name", newsItem.getString("newsRubrName"));
                newsValues.put("news_rubric_id", newsItem.getString("newsRubrId"));
                newsValues.put("news_video", newsItem.getString("newsVideo"));
                newsValues.put("news_photos", newsAlbumPhotos.toString());
                newsValues.put("news_sqlite_date", newsItem.getString("newsSqLiteDate"));
                newsValues.put("news_no_comments", newsItem.getInt("newsNoComments"));
                newsValues.put("news_comments_num", newsItem.getInt("newsCommentsNum"));
                newsValues.put("news_views", newsItem.getInt("newsViews"));
                newsValues.put("news_is_analytics", newsItem.getInt("newsIsAnalytics"));

                // Every news item is added to the batch only after all its required fields parsed.
                mValueList.add(newsValues);
            }

            ContentValues[] mValueArray = new ContentValues[mValueList.size()];

            mValueList.toArray(mValueArray);

            // вставляем новости
            activity.getContentResolver().bulkInsert(
                    NgrContract.NewsEntry.CONTENT_URI,
                    mValueArray);
        } catch (
                JSONException e
                ) {
            // As in saveForums, any parse error discards the whole batch, since the insert only
            // runs after every item has been read.
            e.printStackTrace();
        }
    }

    // сохраняем комментарии
    public static void saveNewsComments(Activity activity, JSONArray comments){

        // Null guard matching the other save methods.
        if(comments == null || activity == null) {
            return;
        }

        int comments_length = comments.length();

        try {
            // ArrayList для сохранения комментов
            JSONObject comment;
            ContentValues newComment;
            ContentValues[] valuess = new ContentValues[comments_length];
            List<ContentValues> mValueList = new ArrayList<>();

            // перебираем полученные комментарии
            for (int i = 0; i < comments_length; i++) {
                comment = comments.getJSONObject(i);

                // готовим список фоток
                StringBuilder commentPhotos = new StringBuilder();
                // attaches is required, while youtube_videos below is optional. A missing attaches
                // key aborts the whole batch.
                JSONArray attaches = comment.getJSONArray("attaches");
                for (int j = 0; j < attaches.length(); j++) {
                    commentPhotos.append(attaches.getString(j));
                    if (j != attaches.length() - 1) {
                        commentPhotos.append(",");
                    }
                }
                // Logs each comment's joined photo list under LOG_TAG.
                Utils.Misc.logNgr(LOG_TAG, commentPhotos.toString());

                // готовим список видео
                StringBuilder commentVideos = new StringBuilder();
                // When youtube_videos is absent, the builder stays empty, so comment_videos is
                // stored as "" rather than left out.
                if (comment.has("youtube_videos")) {
                    JSONArray videos = comment.getJSONArray("youtube_videos");
                    for (int j = 0; j < videos.length(); j++) {
                        commentVideos.append(videos.getString(j));
                        if (j != videos.length() - 1) {
                            commentVideos.append(",");
                        }
                    }
                }

                // добавляем комментарий
                newComment = new ContentValues();
                newComment.put("comment_date", comment.getString("date"));
                newComment.put("comment_text", comment.getString("mess"));
                // The news, comment and topic ids are stored as strings, while user_id is read as
                // an int.
                newComment.put("comment_news_id", comment.getString("news_id"));
                newComment.put("comment_sqlite_date", comment.getString("sqlite_date"));
                newComment.put("comment_user_avatar", comment.getString("avatar"));
                newComment.put("comment_user_name", comment.getString("user_name"));
                newComment.put("comment_user_name_color", comment.getString("user_color"));
                newComment.put("comment_id", comment.getString("comment_id"));
                newComment.put("comment_topic_id", comment.getString("topic_id"));
                newComment.put("comment_photos", commentPhotos.toString());
                newComment.put("comment_user_id", comment.getInt("user_id"));
                newComment.put("comment_videos", commentVideos.toString());

                // These optional keys are only put into the row when present. Rows in one
                // bulkInsert can therefore carry different sets of columns.
                if (comment.has("post_unread")) {
                    newComment.put("comment_unread", comment.getInt("post_unread"));
                }

                if (comment.has("mess_shortened")) {
                    newComment.put("comment_text_shortened", comment.getString("mess_shortened"));
                }

                if (comment.has("topic_title")) {
                    newComment.put("comment_topic_title", comment.getString("topic_title"));
                }

                if (comment.has("forum_title")) {
                    newComment.put("comment_forum_title", comment.getString("forum_title"));
                }

                if (comment.has("forum_id")) {
                    newComment.put("comment_forum_id", comment.getInt("forum_id"));
                }

                mValueList.add(newComment);
            }

            ContentValues[] mValueArray = new ContentValues[mValueList.size()];

            mValueList.toArray(mValueArray);

            // вставляем комменты
            activity.getContentResolver().bulkInsert(
                    NgrContract.CommentsEntry.CONTENT_URI,
                    mValueArray);
        } catch (
                JSONException e
                ) {
            // A JSONException anywhere in the loop leaves the comments table untouched for this
            // call.
            e.printStackTrace();
        }
    }
}

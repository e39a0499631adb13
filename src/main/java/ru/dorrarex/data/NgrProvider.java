/*
 * Exposes the app's SQLite tables (news, commons, comments, weather, forum_topics and pm) to other
 * components through content URIs under the ru.dorrarex authority. A static UriMatcher turns each
 * incoming URI into an integer code. query, getType, insert, update, delete and bulkInsert each
 * switch on that code to pick a table and a WHERE clause, and throw UnsupportedOperationException
 * for codes they do not handle. All database access goes through the single NgrDbHelper created in
 * onCreate, so onCreate must run before any other call. insert and bulkInsert look each row up by
 * its key column before choosing between update and insert, and successful writes call
 * ContentResolver.notifyChange so that cursors registered in query can reload.
 */
package ru.dorrarex.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import ru.dorrarex.inc.Utils;

/**
 * Content provider for the news, commons, comments, weather, forum and PM tables.
 */
public class NgrProvider extends ContentProvider {
    /**
     * Tag passed to Utils.Misc.logNgr by bulkInsert; it is the simple class name, so log lines
     * carry NgrProvider.
     */
    public static final String LOG_TAG = NgrProvider.class.getSimpleName();
    // The URI Matcher uses to match against the incoming URI.
    private static final UriMatcher sUriMatcher = buildUriMatcher();
    // An identifier for the incoming URI by the match method, used in switch.
    // News zone
    private static final int NEWS = 100;
    private static final int NEWS_ITEM = 101;
    private static final int NEWS_RUBRIC = 102;
    // Commons zone
    private static final int WEATHER_CURRENT = 104;
    /**
     * The numbers 10 to 60 in the commons paths are path segments and common_type values, not
     * these codes: commons/20 yields DOLLAR_STATUS (106), and the query for it selects common_type
     * = 20.
     */
    private static final int COMMONS = 105;
    private static final int DOLLAR_STATUS = 106;
    private static final int EURO_STATUS = 107;
    private static final int DOLLAR_KURS = 108;
    private static final int EURO_KURS = 109;
    private static final int PM_NUMBER = 110;
    /**
     * Code for the bare comments path, which insert, delete, bulkInsert and getType accept.
     */
    private static final int COMMENTS = 199;
    // Comments zone
    private static final int COMMENTS_FOR_NEWS = 200;
    private static final int COMMENTS_FOR_NEWS_ITEM = 201;
    // Weather zone
    private static final int WEATHER = 300;
    private static final int WEATHER_ITEM = 310;
    // PM zone
    private static final int PM = 500;
    private static final int PM_ITEM = 510;
    // Forum zone
    private static final int FORUMS_TOPICS = 400;
    /**
     * Forums and topics share the forum_topics table, while posts are rows of the comments table,
     * so POSTS, POSTS_BY_IDS and USER_POSTS read comments even though their paths start with
     * forum_topics.
     */
    private static final int FORUMS_TOPICS_ALL = 430;
    private static final int FORUMS_TOPICS_BY_IDS = 480;
    private static final int FORUM_ITEM = 410;
    private static final int TOPIC_ITEM = 420;
    private static final int POSTS = 440;
    private static final int POSTS_BY_IDS = 450;
    private static final int USER_TOPICS = 460;
    private static final int USER_POSTS = 470;

    /**
     * Set in onCreate and used by every other method; each call asks it for a readable or writable
     * database instead of keeping a connection in a field.
     */
    private NgrDbHelper mOpenHelper;

    // Builds a UriMatcher that is used to determine which database request is being made.
    private static UriMatcher buildUriMatcher() {

        // Only URIs whose authority equals this string can match; any other authority yields
        // NO_MATCH and ends in an UnsupportedOperationException.
        final String authority = "ru.dorrarex";
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        // All paths to the UriMatcher have a correspond code to return from the query.
        // For help when reading this code, '*' - match all content, '#' - match number content
        // News zone cases
        matcher.addURI(authority, "news", NEWS);
        matcher.addURI(authority, "news/#", NEWS_ITEM);
        matcher.addURI(authority, "news/*", NEWS_RUBRIC);
        // Commons cases
        matcher.addURI(authority, "commons", COMMONS);
        // These are exact segments with no wildcard beside them, so only the six listed numbers
        // match; commons/70 finds no code.
        matcher.addURI(authority, "commons/10", WEATHER_CURRENT);
        matcher.addURI(authority, "commons/20", DOLLAR_STATUS);
        matcher.addURI(authority, "commons/30", EURO_STATUS);
        matcher.addURI(authority, "commons/40", DOLLAR_KURS);
        matcher.addURI(authority, "commons/50", EURO_KURS);
        matcher.addURI(authority, "commons/60", PM_NUMBER);
        // Comments cases
        matcher.addURI(authority, "comments", COMMENTS);
        matcher.addURI(authority, "comments/#", COMMENTS_FOR_NEWS);
        // comment is an exact segment and # needs digits, so comments/comment/7 can only match
        // COMMENTS_FOR_NEWS_ITEM and comments/7 only COMMENTS_FOR_NEWS.
        matcher.addURI(authority, "comments/comment/#", COMMENTS_FOR_NEWS_ITEM);
        // Weather cases
        matcher.addURI(authority, "weather", WEATHER);
        matcher.addURI(authority, "weather/#", WEATHER_ITEM);
        // PM cases
        matcher.addURI(authority, "pm", PM);
        matcher.addURI(authority, "pm/#", PM_ITEM);
        // Forum cases
        matcher.addURI(authority, "forum_topics", FORUMS_TOPICS_ALL);
        // Each of these forum paths has a literal second segment, and in the # paths the number is
        // the last segment, which is what ContentUris.parseId reads in query.
        matcher.addURI(authority, "forum_topics/forums_and_topics/#", FORUMS_TOPICS);
        matcher.addURI(authority, "forum_topics/forum/#", FORUM_ITEM);
        // The two by_ids paths carry no id; callers put the whole filter in selection and
        // selectionArgs.
        matcher.addURI(authority, "forum_topics/forums_and_topics_by_ids", FORUMS_TOPICS_BY_IDS);
        matcher.addURI(authority, "forum_topics/topic/#", TOPIC_ITEM);
        matcher.addURI(authority, "forum_topics/posts_for_topic/#", POSTS);

        matcher.addURI(authority, "forum_topics/posts_by_ids", POSTS_BY_IDS);
        matcher.addURI(authority, "forum_topics/user_topics/#", USER_TOPICS);
        matcher.addURI(authority, "forum_topics/user_posts/#", USER_POSTS);

        return matcher;
    }

    @Override
    public boolean onCreate() {
        // SQLiteOpenHelper opens or creates the database only on the first getReadableDatabase or
        // getWritableDatabase call, so this stays cheap; returning true reports that the provider
        // loaded.
        mOpenHelper = new NgrDbHelper(getContext());
        return true;
    }

    /**
     * Collection URIs pass the caller's selection and selectionArgs straight to SQLite. Id-bearing
     * URIs build their own WHERE clause from the last path segment and drop the caller's
     * selection. Every branch keeps the caller's projection and sortOrder.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Here's the switch statement that, given a URI,
        // will determine what kind of request it is,
        // and query the database accordingly.

        Cursor retCursor;

        switch (sUriMatcher.match(uri)) {

            // "news"
            case NEWS:
                // The two nulls leave out GROUP BY and HAVING; all filtering comes from the
                // caller.
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "news",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            // "news/#"
            case NEWS_ITEM:
                // parseId reads the last path segment as a long, so news/42 gives "42" and the
                // clause becomes news_id = '42'.
                String news_id = String.valueOf(ContentUris.parseId(uri));
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "news",
                        projection,
                        "news_id = '" + news_id + "'",
                        null,
                        null,
                        null,
                        sortOrder
                );
                break;
            // "commons/10"
            case WEATHER_CURRENT:
                // The type number is fixed in the clause, so any selection and selectionArgs from
                // the caller are ignored; the other commons/NN branches below work the same way
                // with their own number.
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "commons",
                        projection,
                        "common_type = 10",
                        null,
                        null,
                        null,
                        sortOrder
                );
                break;
            // "commons"
            case COMMONS:
                // The bare commons URI lets callers filter by common_type or any other column
                // through selection.
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "commons",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            // "commons/20"
            case DOLLAR_STATUS:
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "commons",
                        projection,
                        "common_type = 20",
                        null,
                        null,
                        null,
                        sortOrder
                );
                break;
            // "commons/30"
            case EURO_STATUS:
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "commons",
                        projection,
                        "common_type = 30",
                        null,
                        null,
                        null,
                        sortOrder
                );
                break;
            // "commons/40"
            case DOLLAR_KURS:
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "commons",
                        projection,
                        "common_type = 40",
                        null,
                        null,
                        null,
                        sortOrder
                );
                break;
            // "commons/50"
            case EURO_KURS:
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "commons",
                        projection,
                        "common_type = 50",
                        null,
                        null,
                        null,
                        sortOrder
                );
                break;
            // "commons/60"
            case PM_NUMBER:
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "commons",
                        projection,
                        "common_type = 60",
                        null,
                        null,
                        null,
                        sortOrder
                );
                break;
            // "comments/#"
            case COMMENTS_FOR_NEWS:
                // The number is the news item the comments belong to: comments/42 returns every
                // row whose comment_news_id is '42'.
                String comments_id = String.valueOf(ContentUris.parseId(uri));
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "comments",
                        projection,
                        "comment_news_id = '" + comments_id + "'",
                        null,
                        null,
                        null,
                        sortOrder
                );
                break;
            // "comments/comment/#"
            case COMMENTS_FOR_NEWS_ITEM:
                // Here the number is the comment's own id, so comments/comment/7 returns the rows
                // whose comment_id is '7'.
                String comment_id = String.valueOf(ContentUris.parseId(uri));
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "comments",
                        projection,
                        "comment_id = '" + comment_id + "'",
                        null,
                        null,
                        null,
                        sortOrder
                );
                break;
            // "weather"
            case WEATHER:
                // Returns stored weather rows filtered only by the caller's selection.
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "weather",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            // "weather/#"
            case WEATHER_ITEM:
                String weather_id = String.valueOf(ContentUris.parseId(uri));
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "weather",
                        projection,
                        "weather_id = '" + weather_id + "'",
                        null,
                        null,
                        null,
                        sortOrder
                );
                break;

            // "forum_topics/forums_and_topics/#"
            case FORUMS_TOPICS:
                // Both ids come from the same last segment, so forum_topics/forums_and_topics/3
                // returns, in one cursor, the rows whose forum_parent_id is 3 and the rows whose
                // topic forum id column is 3.
                String forum_parent_id = String.valueOf(ContentUris.parseId(uri));
                String topic_forum_id = String.valueOf(ContentUris.parseId(uri));
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "forum_topics",
                        projection,
                        "forum_parent_id = '" + forum_parent_id
                        + "' OR " + NgrContract.ForumTopicsEntry.COLUMN_TOPIC_FORUM_ID + " = '" + topic_forum_id + "'",
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            // "forum_topics"

            case FORUMS_TOPICS_ALL:
                // Forums and topics come back together since both live in forum_topics; callers
                // tell them apart through their own selection.
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "forum_topics",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;

            // "forum_topics/forums_and_topics_by_ids"

            case FORUMS_TOPICS_BY_IDS:
                // Runs the same query as FORUMS_TOPICS_ALL; the id filtering is whatever the
                // caller puts in selection.
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "forum_topics",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;

            // "forum_topics/forum/#"
            case FORUM_ITEM:
                String forum_id = String.valueOf(ContentUris.parseId(uri));
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "forum_topics",
                        projection,
                        "forum_id = '" + forum_id + "'",
                        null,
                        null,
                        null,
                        sortOrder
                );
                break;
            // "forum_topics/topic/#"
            case TOPIC_ITEM:
                String topic_id = String.valueOf(ContentUris.parseId(uri));
                // topic_id selects topic rows; forum rows are found through forum_id in the branch
                // above.
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "forum_topics",
                        projection,
                        "topic_id = '" + topic_id + "'",
                        null,
                        null,
                        null,
                        sortOrder
                );
                break;
            // "forum_topics/posts_for_topic/#"
            case POSTS:
                // Posts are comments rows tied to a topic by comment_topic_id, so
                // forum_topics/posts_for_topic/9 reads every post of topic 9.
                String post_topic_id = String.valueOf(ContentUris.parseId(uri));
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "comments",
                        projection,
                        "comment_topic_id = '" + post_topic_id + "'",
                        null,
                        null,
                        null,
                        sortOrder
                );
                break;
            // "forum_topics/posts_by_ids"
            case POSTS_BY_IDS:
                // Reads posts from comments with the caller's own id filter, as the path carries
                // no id.
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "comments",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            // "forum_topics/user_topics/#"
            case USER_TOPICS:
                // Topics started by one user: the number is compared with topic_poster.
                String topic_poster = String.valueOf(ContentUris.parseId(uri));
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "forum_topics",
                        projection,
                        "topic_poster = '" + topic_poster + "'",
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            // "forum_topics/user_posts/#"
            case USER_POSTS:
                // A user's posts, again from the comments table, selected by comment_user_id.
                String user_id = String.valueOf(ContentUris.parseId(uri));
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "comments",
                        projection,
                        "comment_user_id = '" + user_id + "'",
                        null,
                        null,
                        null,
                        sortOrder
                );
                break;

            // "pm"
            case PM:
                // All private messages, filtered only by the caller's selection.
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "pm",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            // "pm/#"
            case PM_ITEM:
                // Private messages are keyed by pm_msg_id, so pm/12 selects the message whose id
                // is 12.
                String pm_id = String.valueOf(ContentUris.parseId(uri));
                retCursor = mOpenHelper.getReadableDatabase().query(
                        "pm",
                        projection,
                        "pm_msg_id = '" + pm_id + "'",
                        null,
                        null,
                        null,
                        sortOrder
                );
                break;
            default:
                // Any code without a branch here, including NO_MATCH, ends in this exception
                // instead of a null cursor.
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Ties the cursor to this URI, so notifyChange calls made by insert, update, delete and
        // bulkInsert on the same URI make observing loaders reload.
        retCursor.setNotificationUri(getContext().getContentResolver(), uri);
        return retCursor;
    }

    @Override
    public String getType(Uri uri) {

        // Use the Uri Matcher to determine what kind of URI this is.
        int match = sUriMatcher.match(uri);

        // Answers with a dir MIME type for URIs that can return many rows and an item type for
        // single-row ones, each followed by a table name; every forum and post URI handled here
        // reports forum_topics.
        switch (match) {
            // News Zone
            case NEWS:
                return "vnd.android.cursor.dir/ru.dorrarex/news";
            case NEWS_ITEM:
                return "vnd.android.cursor.item/ru.dorrarex/news";
            // Commons Zone
            case COMMONS:
                return "vnd.android.cursor.dir/ru.dorrarex/commons";
            case WEATHER_CURRENT:
                return "vnd.android.cursor.item/ru.dorrarex/commons";
            case DOLLAR_STATUS:
                return "vnd.android.cursor.item/ru.dorrarex/commons";
            case EURO_STATUS:
                return "vnd.android.cursor.item/ru.dorrarex/commons";
            case DOLLAR_KURS:
                return "vnd.android.cursor.item/ru.dorrarex/commons";
            case EURO_KURS:
                return "vnd.android.cursor.item/ru.dorrarex/commons";
            case PM_NUMBER:
                return "vnd.android.cursor.item/ru.dorrarex/commons";
            // Comments Zone
            case COMMENTS:
                return "vnd.android.cursor.dir/ru.dorrarex/comments";
            case COMMENTS_FOR_NEWS:
                return "vnd.android.cursor.dir/ru.dorrarex/comments";
            case COMMENTS_FOR_NEWS_ITEM:
                return "vnd.android.cursor.item/ru.dorrarex/comments";
            // Weather Zone
            case WEATHER:
                return "vnd.android.cursor.dir/ru.dorrarex/weather";
            case WEATHER_ITEM:
                return "vnd.android.cursor.item/ru.dorrarex/weather";
            // Forum zone
            case FORUMS_TOPICS:
                return "vnd.android.cursor.dir/ru.dorrarex/forum_topics";
            case FORUM_ITEM:
                return "vnd.android.cursor.item/ru.dorrarex/forum_topics";
            case TOPIC_ITEM:
                return "vnd.android.cursor.item/ru.dorrarex/forum_topics";
            case FORUMS_TOPICS_ALL:
                return "vnd.android.cursor.dir/ru.dorrarex/forum_topics";
            case POSTS:
                return "vnd.android.cursor.dir/ru.dorrarex/forum_topics";
            case POSTS_BY_IDS:
                return "vnd.android.cursor.dir/ru.dorrarex/forum_topics";
            // PM Zone
            case PM:
                return "vnd.android.cursor.dir/ru.dorrarex/pm";
            case PM_ITEM:
                return "vnd.android.cursor.item/ru.dorrarex/pm";
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Each branch first checks for a stored row and then updates, skips or inserts; only
        // branches that reach the end of the switch call notifyChange.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        Uri returnUri;

        switch (match) {
            // "news"
            case NEWS: {
                // String.valueOf turns the boxed id into text for the ? placeholder, so an Integer
                // 42 is bound as "42".
                Cursor cursor = db.query(
                        "news",
                        new String[]{"news_id"},
                        "news_id = ?",
                        new String[]{String.valueOf(values.get("news_id"))},
                        null,
                        null,
                        null);
                // moveToFirst is true only when at least one row matched; the cursor is closed at
                // once because only that answer is needed.
                boolean stored = cursor.moveToFirst();
                cursor.close();
                if (stored) {
                    // Already stored: return without notifying observers
                    returnUri = NgrContract.NewsEntry.buildNewsUri(
                            values.getAsInteger("news_id"));
                    return returnUri;
                } else {
                    // SQLiteDatabase.insert returns the new rowid or -1 on failure; any value
                    // above zero counts as success, and the returned URI is built from news_id,
                    // not from that rowid.
                    long _id = db.insert("news", null, values);
                    if (_id > 0)
                        returnUri = NgrContract.NewsEntry.buildNewsUri(
                                values.getAsInteger("news_id"));
                    else
                        throw new android.database.SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            // "commons/10"
            case WEATHER_CURRENT: {
                // The common_type number is fixed for this branch: if a row of that type exists it
                // is overwritten through update, otherwise values go in as a new row.
                Cursor cursor = db.query(
                        "commons",
                        new String[]{"common_type"},
                        "common_type = 10",
                        null,
                        null,
                        null,
                        null);
                boolean stored = cursor.moveToFirst();
                cursor.close();
                if (stored) {
                    // Calling this.update instead of db.update goes through update's commons
                    // branch, which notifies on uri when a row changes; the notifyChange at the
                    // end of insert then fires again for the same URI.
                    this.update(
                            uri,
                            values,
                            "common_type = ?",
                            new String[]{String.valueOf(NgrContract.CommonsEntry.TYPE_WEATHER_CURRENT)});
                    returnUri = NgrContract.CommonsEntry.buildCommonsUriForWeatherCurrent();
                } else {
                    long _id = db.insert("commons", null, values);
                    if (_id > 0)
                        returnUri = NgrContract.CommonsEntry.buildCommonsUriForWeatherCurrent();
                    else
                        throw new android.database.SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            // "commons/20"
            case DOLLAR_STATUS: {
                // Same upsert as commons/10 with common_type 20; the later commons branches differ
                // only in that number and in the URI builder they call.
                Cursor cursor = db.query(
                        "commons",
                        new String[]{"common_type"},
                        "common_type = 20",
                        null,
                        null,
                        null,
                        null);
                boolean stored = cursor.moveToFirst();
                cursor.close();
                if (stored) {
                    this.update(
                            uri,
                            values,
                            "common_type = ?",
                            new String[]{String.valueOf(NgrContract.CommonsEntry.TYPE_DOLLAR_STATUS)});
                    returnUri = NgrContract.CommonsEntry.buildCommonsUriForDollarStatus();
                } else {
                    long _id = db.insert("commons", null, values);
                    if (_id > 0)
                        returnUri = NgrContract.CommonsEntry.buildCommonsUriForDollarStatus();
                    else
                        throw new android.database.SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            // "commons/30"
            case EURO_STATUS: {
                Cursor cursor = db.query(
                        "commons",
                        new String[]{"common_type"},
                        "common_type = 30",
                        null,
                        null,
                        null,
                        null);
                boolean stored = cursor.moveToFirst();
                cursor.close();
                if (stored) {
                    this.update(
                            uri,
                            values,
                            "common_type = ?",
                            new String[]{String.valueOf(NgrContract.CommonsEntry.TYPE_EURO_STATUS)});
                    returnUri = NgrContract.CommonsEntry.buildCommonsUriForEuroStatus();
                } else {
                    long _id = db.insert("commons", null, values);
                    if (_id > 0)
                        returnUri = NgrContract.CommonsEntry.buildCommonsUriForEuroStatus();
                    else
                        throw new android.database.SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            // "commons/40"
            case DOLLAR_KURS: {
                Cursor cursor = db.query(
                        "commons",
                        new String[]{"common_type"},
                        "common_type = 40",
                        null,
                        null,
                        null,
                        null);
                boolean stored = cursor.moveToFirst();
                cursor.close();
                if (stored) {
                    this.update(
                            uri,
                            values,
                            "common_type = ?",
                            new String[]{String.valueOf(NgrContract.CommonsEntry.TYPE_DOLLAR_KURS)});
                    returnUri = NgrContract.CommonsEntry.buildCommonsUriForDollarKurs();
                } else {
                    long _id = db.insert("commons", null, values);
                    if (_id > 0)
                        returnUri = NgrContract.CommonsEntry.buildCommonsUriForDollarKurs();
                    else
                        throw new android.database.SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            // "commons/50"
            case EURO_KURS: {
                Cursor cursor = db.query(
                        "commons",
                        new String[]{"common_type"},
                        "common_type = 50",
                        null,
                        null,
                        null,
                        null);
                boolean stored = cursor.moveToFirst();
                cursor.close();
                if (stored) {
                    this.update(
                            uri,
                            values,
                            "common_type = ?",
                            new String[]{String.valueOf(NgrContract.CommonsEntry.TYPE_EURO_KURS)});
                    returnUri = NgrContract.CommonsEntry.buildCommonsUriForEuroKurs();
                } else {
                    long _id = db.insert("commons", null, values);
                    if (_id > 0)
                        returnUri = NgrContract.CommonsEntry.buildCommonsUriForEuroKurs();
                    else
                        throw new android.database.SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            // "commons/60"
            case PM_NUMBER: {
                Cursor cursor = db.query(
                        "commons",
                        new String[]{"common_type"},
                        "common_type = 60",
                        null,
                        null,
                        null,
                        null);
                boolean stored = cursor.moveToFirst();
                cursor.close();
                if (stored) {
                    this.update(
                            uri,
                            values,
                            "common_type = ?",
                            new String[]{String.valueOf(NgrContract.CommonsEntry.TYPE_NEW_PM_NUMBER)});
                    returnUri = NgrContract.CommonsEntry.buildCommonsUriForPmNumber();
                } else {
                    long _id = db.insert("commons", null, values);
                    if (_id > 0)
                        returnUri = NgrContract.CommonsEntry.buildCommonsUriForPmNumber();
                    else
                        throw new android.database.SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            // "comments"
            case COMMENTS: {
                // Comments are looked up by the comment_id carried in values, not by the SQLite
                // rowid.
                Cursor cursor = db.query("comments", new String[]{"comment_id"}, "comment_id = ?", new String[]{String.valueOf(values.get("comment_id"))}, null, null, null);
                boolean stored = cursor.moveToFirst();
                cursor.close();
                if (stored) {
                    // Already stored: update it and return without notifying on the comments uri
                    this.update(NgrContract.CommentsEntry.buildCommentUri(values.getAsInteger("comment_id")), values, "comment_id = ?", new String[]{String.valueOf(values.get("comment_id"))});
                    returnUri = NgrContract.CommentsEntry.buildCommentUri(values.getAsInteger("comment_id"));
                    return returnUri;
                } else {
                    // A new comment falls through to the end of insert, which notifies on the bare
                    // comments URI.
                    long _id = db.insert("comments", null, values);
                    if (_id > 0)
                        returnUri = NgrContract.CommentsEntry.buildCommentUri(
                                values.getAsInteger("comment_id"));
                    else
                        throw new android.database.SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            // "weather"
            case WEATHER: {
                // A weather row that is already stored is left unchanged and its URI returned;
                // bulkInsert, by contrast, updates existing weather rows.
                Cursor cursor = db.query(
                        "weather",
                        new String[]{"weather_id"},
                        "weather_id = ?",
                        new String[]{String.valueOf(values.get("weather_id"))},
                        null,
                        null,
                        null);
                boolean stored = cursor.moveToFirst();
                cursor.close();
                if (stored) {
                    // Already stored: return without notifying observers
                    returnUri = NgrContract.WeatherEntry.buildWeatherUri(
                            values.getAsInteger("weather_id"));
                    return returnUri;
                } else {
                    long _id = db.insert("weather", null, values);
                    if (_id > 0)
                        returnUri = NgrContract.WeatherEntry.buildWeatherUri(
                                values.getAsInteger("weather_id"));
                    else
                        throw new android.database.SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            // Forum rows are upserted by forum_id; the update goes through this.update with the
            // same URI, which notifies on it when a row changes.
            case FORUM_ITEM: {
                Cursor cursor = db.query("forum_topics",
                        new String[]{"forum_id"},
                        "forum_id = ?",
                        new String[]{String.valueOf(values.get("forum_id"))},
                        null,
                        null,
                        null);
                boolean stored = cursor.moveToFirst();
                cursor.close();
                if (stored) {
                    this.update(
                            uri,
                            values,
                            "forum_id = ?",
                            new String[]{String.valueOf(values.get("forum_id"))});
                    // Forum and topic ids are read with getAsLong, whereas the news, comments and
                    // weather branches use getAsInteger.
                    returnUri = NgrContract.ForumTopicsEntry.buildForumUri(
                            values.getAsLong("forum_id"));
                } else {
                    long _id = db.insert("forum_topics", null, values);
                    if (_id > 0)
                        returnUri = NgrContract.ForumTopicsEntry.buildForumUri(
                                values.getAsLong("forum_id"));
                    else
                        throw new android.database.SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            // Topics share the forum_topics table with forums but are matched by topic_id, so a
            // topic and a forum with the same number do not meet in this lookup.
            case TOPIC_ITEM: {
                Cursor cursor = db.query("forum_topics",
                        new String[]{"topic_id"},
                        "topic_id = ?",
                        new String[]{String.valueOf(values.get("topic_id"))},
                        null,
                        null,
                        null);
                boolean stored = cursor.moveToFirst();
                cursor.close();
                if (stored) {
                    this.update(
                            uri,
                            values,
                            "topic_id = ?",
                            new String[]{String.valueOf(values.get("topic_id"))});
                    returnUri = NgrContract.ForumTopicsEntry.buildTopicUri(
                            values.getAsLong("topic_id"));
                } else {
                    long _id = db.insert("forum_topics", null, values);
                    if (_id > 0)
                        returnUri = NgrContract.ForumTopicsEntry.buildTopicUri(
                                values.getAsLong("topic_id"));
                    else
                        throw new android.database.SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Reached only by branches that did not return early; observers of this exact URI are told
        // the data changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return returnUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Every branch passes the caller's selection through unchanged; item URIs such as
        // forum_topics/forum/5 or comments/comment/7 do not add their id, so the selection alone
        // decides which rows go.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        int rowsDeleted;
        switch (match) {
            // "news"
            case NEWS:
                rowsDeleted = db.delete(
                        "news", selection, selectionArgs);
                break;
            // "commons"
            case COMMONS:
                rowsDeleted = db.delete(
                        "commons", selection, selectionArgs);
                break;
            case COMMENTS:
                rowsDeleted = db.delete("comments", selection, selectionArgs);
                break;
            case COMMENTS_FOR_NEWS_ITEM:
                rowsDeleted = db.delete("comments", selection, selectionArgs);
                break;
            // "weather"
            case WEATHER:
                rowsDeleted = db.delete(
                        "weather", selection, selectionArgs);
                break;
            // "forum_topics"
            case FORUMS_TOPICS_ALL:
                rowsDeleted = db.delete("forum_topics", selection, selectionArgs);
                break;
            // "forum_topics/forum/#"
            case FORUM_ITEM:
                rowsDeleted = db.delete("forum_topics", selection, selectionArgs);
                break;
            case TOPIC_ITEM:
                rowsDeleted = db.delete("forum_topics", selection, selectionArgs);
                break;
            case PM:
                rowsDeleted = db.delete("pm", selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Because a null deletes all rows
        if (selection == null || rowsDeleted != 0) {
            // Observers hear of any deletion, and also of a null-selection call even when the
            // table was already empty.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        // Zero means no row fit the selection.
        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // As in delete, each branch uses only the caller's selection and selectionArgs: the id in
        // news/# or forum_topics/topic/# is not read, and the six commons/NN codes share one
        // branch on the commons table.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        int rowsUpdated;
        switch (match) {
            // "news"
            case NEWS:
                rowsUpdated = db.update("news", values, selection, selectionArgs);
                break;
            // "news/#"
            case NEWS_ITEM:
                rowsUpdated = db.update("news", values, selection, selectionArgs);
                break;
            // "commons/.."
            case PM_NUMBER:
            case WEATHER_CURRENT:
            case DOLLAR_STATUS:
            case EURO_STATUS:
            case DOLLAR_KURS:
            case EURO_KURS:
                rowsUpdated = db.update("commons", values, selection, selectionArgs);
                break;
            // "comments/comment/#"
            case COMMENTS_FOR_NEWS_ITEM:
                rowsUpdated = db.update("comments", values, selection, selectionArgs);
                break;
            // "weather"
            case WEATHER:
                rowsUpdated = db.update("weather", values, selection, selectionArgs);
                break;
            case FORUM_ITEM:
                rowsUpdated = db.update("forum_topics", values, selection, selectionArgs);
                break;
            case FORUMS_TOPICS:
                rowsUpdated = db.update("forum_topics", values, selection, selectionArgs);
                break;
            case TOPIC_ITEM:
                rowsUpdated = db.update("forum_topics", values, selection, selectionArgs);
                break;
            case PM:
                rowsUpdated = db.update("pm", values, selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Notifies only when SQLite reports changed rows, so an update whose selection matches
        // nothing leaves observers alone; insert's upsert branches rely on this when they delegate
        // here.
        if (rowsUpdated != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsUpdated;
    }

    /**
     * Each supported table is written in one transaction. Entries with a new key are inserted and
     * counted, and entries already stored are updated and not counted, so five entries of which
     * two exist return 3.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        int returnCount = 0;
        switch (match) {
            case NEWS: {
                // The batch commits once at endTransaction; if an exception escapes the loop,
                // setTransactionSuccessful is never reached and the whole batch is rolled back.
                db.beginTransaction();
                try {
                    for (ContentValues entry : values) {
                        // Insert new rows, update the ones already stored
                        Cursor cursor = db.query("news",
                                new String[]{"news_id"},
                                "news_id = ?",
                                new String[]{String.valueOf(entry.get("news_id"))},
                                null,
                                null,
                                null);
                        boolean stored = cursor.moveToFirst();
                        cursor.close();
                        if (!stored) {
                            try {
                                // insert signals failure by returning -1, which leaves the count
                                // unchanged; an SQLException caught here is logged and the loop
                                // carries on with the next entry, whereas in the other tables it
                                // would end the batch.
                                if (db.insert("news", null, entry) != -1)
                                    returnCount++;
                            } catch (SQLException ex) {
                                Utils.Misc.logNgr(LOG_TAG, " ERROR " + ex.toString());
                            }
                        } else {
                            // An existing news row is overwritten with the whole entry, matched by
                            // news_id.
                            db.update("news", entry, "news_id = ?", new String[]{entry.get("news_id").toString()});
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // One notification for the whole batch, sent after the commit even if no row was
                // inserted.
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }
            case FORUM_ITEM: {
                db.beginTransaction();
                try {
                    for (ContentValues entry : values) {
                        Cursor cursor = db.query("forum_topics",
                                new String[]{"forum_id"},
                                "forum_id = ?",
                                new String[]{String.valueOf(entry.get("forum_id"))},
                                null,
                                null,
                                null);
                        boolean stored = cursor.moveToFirst();
                        cursor.close();
                        if (!stored) {
                            // Logs each forum id just before it is inserted.
                            Utils.Misc.logNgr(LOG_TAG, " insert " + entry.get("forum_id"));
                            if (db.insert("forum_topics", null, entry) != -1)
                                returnCount++;
                        } else {
                            // Existing forums are updated through this.update, so each changed row
                            // also triggers update's own notifyChange on uri, on top of the one
                            // sent after the loop.
                            this.update(
                                    uri,
                                    entry,
                                    "forum_id = ?",
                                    new String[]{String.valueOf(entry.get("forum_id"))});
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }
            case COMMENTS: {
                db.beginTransaction();
                try {
                    for (ContentValues entry : values) {
                        // Rows are matched by comment_id, the same key insert uses for single
                        // comments.
                        Cursor cursor = db.query("comments",
                                new String[]{"comment_id"},
                                "comment_id = ?",
                                new String[]{String.valueOf(entry.get("comment_id"))},
                                null,
                                null,
                                null);
                        boolean stored = cursor.moveToFirst();
                        cursor.close();
                        if (!stored) {
                            if (db.insert("comments", null, entry) != -1)
                                returnCount++;
                        } else {
                            db.update("comments", entry, "comment_id = ?", new String[]{entry.get("comment_id").toString()});
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }
            case WEATHER: {
                db.beginTransaction();
                try {
                    for (ContentValues entry : values) {
                        // Unlike single insert, existing weather rows are refreshed here with the
                        // new entry.
                        Cursor cursor = db.query("weather",
                                new String[]{"weather_id"},
                                "weather_id = ?",
                                new String[]{String.valueOf(entry.get("weather_id"))},
                                null,
                                null,
                                null);
                        boolean stored = cursor.moveToFirst();
                        cursor.close();
                        if (!stored) {
                            if (db.insert("weather", null, entry) != -1)
                                returnCount++;
                        } else
                            db.update("weather", entry, "weather_id = ?", new String[]{entry.get("weather_id").toString()});
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }
            case PM: {
                db.beginTransaction();
                try {
                    for (ContentValues entry : values) {
                        // Private messages are matched by pm_msg_id, the same key the pm/# query
                        // branch uses.
                        Cursor cursor = db.query("pm",
                                new String[]{"pm_msg_id"},
                                "pm_msg_id = ?",
                                new String[]{String.valueOf(entry.get("pm_msg_id"))},
                                null,
                                null,
                                null);
                        boolean stored = cursor.moveToFirst();
                        cursor.close();
                        if (!stored) {
                            if (db.insert("pm", null, entry) != -1)
                                returnCount++;
                        } else {
                            db.update("pm", entry, "pm_msg_id = ?", new String[]{entry.get("pm_msg_id").toString()});
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }
            default:
                // Other URIs fall back to ContentProvider.bulkInsert, which calls insert once per
                // entry and returns the array length; codes that insert does not handle throw
                // there.
                return super.bulkInsert(uri, values);
        }
        // For the tables handled above this counts only newly inserted rows, never the updated
        // ones.
        return returnCount;
    }
}

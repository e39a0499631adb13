/*
 * Holds the names shared by the SQLite schema and the content URIs under the authority
 * "ru.dorrarex". Each nested class covers one table with its table name, column names, base URI,
 * two MIME type strings and static builders that add a numeric id, or a fixed segment plus an id,
 * to that base URI. NgrDbHelper builds every CREATE TABLE statement from these constants, so
 * renaming a column here changes the schema of newly created databases only. Existing databases
 * keep the old names until a version bump makes NgrDbHelper drop and recreate the tables. Two
 * static helpers convert between Date and the eight-digit "yyyyMMdd" text form.
 */
package ru.dorrarex.data;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NgrContract {

	/**
	 * Every URI and MIME type string in this class embeds this value, so changing it changes all
	 * of them at once.
	 */
	public static final String CONTENT_AUTHORITY = "ru.dorrarex";

	public static final Uri BASE_CONTENT_URI = Uri.parse("content://"+
			CONTENT_AUTHORITY);

	/**
	 * Four-digit year, two-digit month and two-digit day with no separators, so strings in this
	 * form with four-digit years sort lexically in date order.
	 */
	public static final String DATE_FORMAT = "yyyyMMdd";
	/**
	 * HH is the 24-hour hour field, so afternoon times need no AM/PM marker.
	 */
	public static final String DATE_FORMAT_FULL = "yyyy-MM-dd HH:mm:ss";


	/**
	 * Each path is appended once to BASE_CONTENT_URI by its entry class and reused as the last
	 * part of that class's MIME types.
	 */
	public static final String PATH_NEWS = "news";
	public static final String PATH_COMMONS = "commons";
	public static final String PATH_COMMENTS = "comments";
	public static final String PATH_WEATHER = "weather";
	
	public static final String PATH_FORUM_TOPICS = "forum_topics";
	public static final String PATH_PM = "pm";

	/**
	 * Builds a new formatter on every call, so no formatter instance is shared between callers. It
	 * uses the default locale and time zone. The time of day in the Date is dropped.
	 */
	public static String getDbDateString(Date date){

		SimpleDateFormat sdf = new SimpleDateFormat( DATE_FORMAT );
		return sdf.format(date);
	}

	/**
	 * On a ParseException the stack trace is printed and null is returned, so callers must check
	 * for null. A parsed result is midnight in the default time zone, which means
	 * getDateFromDb(getDbDateString(d)) returns the start of d's day, not d itself.
	 * DateFormat.parse(String) reads from the start of the text and ignores anything after the
	 * eight digits.
	 */
	public static Date getDateFromDb(String dateText) {

		SimpleDateFormat dbDateFormat = new SimpleDateFormat(DATE_FORMAT);
		Date date = null;
		try {
			date = dbDateFormat.parse(dateText);
		} catch ( ParseException e ) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Names for the "news" table; _ID comes from BaseColumns and is the autoincrement key in
	 * NgrDbHelper.
	 */
	public static final class NewsEntry implements BaseColumns {

		public static final String TABLE_NAME = "news";

		/**
		 * NgrDbHelper declares this column UNIQUE, so inserting a second row with the same value
		 * fails unless a conflict algorithm is chosen.
		 */
		public static final String COLUMN_NEWSID = "news_id";
		/**
		 * Stored as INTEGER, while COLUMN_DATETEXT below holds text for the same row.
		 */
		public static final String COLUMN_SQLITE_DATE = "news_sqlite_date";
		public static final String COLUMN_DATETEXT = "news_date";
		public static final String COLUMN_NAME = "news_name";
		public static final String COLUMN_TEXT = "news_text";
		

		public static final String COLUMN_IMG125 = "news_img125";
		public static final String COLUMN_IMG250 = "news_img250";
		public static final String COLUMN_FROM_NGR = "news_is_from_ngr";
		public static final String COLUMN_GLAVNOE = "news_is_glavnoe";
		
		public static final String COLUMN_RUBRIC_NAME = "news_rubric_name";
		public static final String COLUMN_RUBRIC_ID = "news_rubric_id";
		
		public static final String COLUMN_PHOTOS = "news_photos";
		public static final String COLUMN_VIDEO = "news_video";
		public static final String COLUMN_NO_COMMENTS = "news_no_comments";
		/**
		 * NgrDbHelper gives this column and the three after it DEFAULT 0, so inserts may leave
		 * them out.
		 */
		public static final String COLUMN_NOT_GAP_EDGE = "news_not_gap_edge";
		public static final String COLUMN_COMMENTS_NUM = "news_comments_num";	
		
		public static final String COLUMN_VIEWS = "news_views";
		public static final String COLUMN_IS_ANALYTICS = "news_is_analytics";


		public static final Uri CONTENT_URI =
				NgrContract.BASE_CONTENT_URI.buildUpon().appendPath(NgrContract.PATH_NEWS).build();

		/**
		 * The "dir" type, for results of many rows; CONTENT_ITEM_TYPE below is the single-row form
		 * with the same suffix.
		 */
		public static final String CONTENT_TYPE =
			"vnd.android.cursor.dir/"+
					NgrContract.CONTENT_AUTHORITY+"/"+
					NgrContract.PATH_NEWS;

		public static final String CONTENT_ITEM_TYPE =
			"vnd.android.cursor.item/"+
					NgrContract.CONTENT_AUTHORITY+"/"+
					NgrContract.PATH_NEWS;

		public static Uri buildNewsUri( long id ) {

			return ContentUris.withAppendedId( CONTENT_URI , id );
		}
	
	}//NewsEntry



	/**
	 * Names for the "commons" table, whose rows hold a name, a text value and an integer type
	 * code.
	 */
	public static final class CommonsEntry implements BaseColumns {

		public static final String TABLE_NAME = "commons";

		public static final String COLUMN_NAME = "common_name";
		public static final String COLUMN_TEXT = "common_value";
		public static final String COLUMN_TYPE = "common_type";

		/**
		 * These codes go into COLUMN_TYPE and are also used as the id segment by the builders
		 * below. They are spaced by ten.
		 */
		public static final int TYPE_WEATHER_CURRENT = 10;
		public static final int TYPE_DOLLAR_STATUS = 20;
		public static final int TYPE_EURO_STATUS = 30;
		public static final int TYPE_DOLLAR_KURS = 40;
		public static final int TYPE_EURO_KURS = 50;
		public static final int TYPE_NEW_PM_NUMBER = 60;


		public static final Uri CONTENT_URI =
				NgrContract.BASE_CONTENT_URI.buildUpon().appendPath(NgrContract.PATH_COMMONS).build();

		public static final String CONTENT_TYPE =
			"vnd.android.cursor.dir/"+
					NgrContract.CONTENT_AUTHORITY+"/"+
					NgrContract.PATH_COMMONS;

		public static final String CONTENT_ITEM_TYPE =
			"vnd.android.cursor.item/"+
					NgrContract.CONTENT_AUTHORITY+"/"+
					NgrContract.PATH_COMMONS;

		public static Uri buildCommonsUriForWeatherCurrent() {

			return ContentUris.withAppendedId( CONTENT_URI , TYPE_WEATHER_CURRENT );
		}

		public static Uri buildCommonsUriForDollarStatus() {

			return ContentUris.withAppendedId( CONTENT_URI , TYPE_DOLLAR_STATUS );
		}

		public static Uri buildCommonsUriForEuroStatus() {

			return ContentUris.withAppendedId( CONTENT_URI , TYPE_EURO_STATUS );
		}

		public static Uri buildCommonsUriForDollarKurs() {

			return ContentUris.withAppendedId( CONTENT_URI , TYPE_DOLLAR_KURS );
		}

		public static Uri buildCommonsUriForEuroKurs() {

			return ContentUris.withAppendedId( CONTENT_URI , TYPE_EURO_KURS );
		}

		public static Uri buildCommonsUriForPmNumber() {

			return ContentUris.withAppendedId( CONTENT_URI , TYPE_NEW_PM_NUMBER );
		}

	}//CommonsEntry




	/**
	 * Names for the "comments" table; the same table carries both the news link
	 * (COLUMN_COMMENT_NEWSID) and topic and forum fields.
	 */
	public static final class CommentsEntry implements BaseColumns {

		public static final String TABLE_NAME = "comments";

		public static final String COLUMN_COMMENT_DATE = "comment_date";
		public static final String COLUMN_COMMENT_TEXT = "comment_text";
		public static final String COLUMN_COMMENT_NEWSID = "comment_news_id";
		public static final String COLUMN_COMMENT_SQLITE_DATE = "comment_sqlite_date";
		public static final String COLUMN_COMMENT_USER_AVATAR = "comment_user_avatar";
		public static final String COLUMN_COMMENT_USER_NAME = "comment_user_name";
		public static final String COLUMN_COMMENT_USER_NAME_COLOR = "comment_user_name_color";
		public static final String COLUMN_COMMENTID = "comment_id";
		public static final String COLUMN_COMMENT_TOPIC_ID = "comment_topic_id";
		public static final String COLUMN_COMMENT_PHOTOS = "comment_photos";
		public static final String COLUMN_COMMENT_USER_ID = "comment_user_id";
		public static final String COLUMN_COMMENT_VIDEOS = "comment_videos";
		
		/**
		 * NgrDbHelper declares this column and the two after it nullable TEXT, and the two after
		 * those as INTEGER DEFAULT 0, so inserts may omit all five.
		 */
		public static final String COLUMN_COMMENT_TEXT_SHORTENED = "comment_text_shortened";
		public static final String COLUMN_COMMENT_TOPIC_TITLE = "comment_topic_title";
		public static final String COLUMN_COMMENT_FORUM_TITLE = "comment_forum_title";

		public static final String COLUMN_COMMENT_FORUM_ID = "comment_forum_id";
		public static final String COLUMN_COMMENT_POST_UNREAD = "comment_unread";

		public static final Uri CONTENT_URI =
				NgrContract.BASE_CONTENT_URI.buildUpon().appendPath(NgrContract.PATH_COMMENTS).build();

		public static final String CONTENT_TYPE =
			"vnd.android.cursor.dir/"+
					NgrContract.CONTENT_AUTHORITY+"/"+
					NgrContract.PATH_COMMENTS;

		public static final String CONTENT_ITEM_TYPE =
			"vnd.android.cursor.item/"+
					NgrContract.CONTENT_AUTHORITY+"/"+
					NgrContract.PATH_COMMENTS;
		
		
		public static Uri buildCommentUri( long comment_id ) {

			return CONTENT_URI.buildUpon().appendPath( "comment" ).appendPath( String.valueOf(comment_id)).build();
		}

		public static Uri buildCommentsForNewsUri( long id ) {

			return ContentUris.withAppendedId( CONTENT_URI , id );
		}

	}//CommentsEntry



	/**
	 * Names for the "weather" table. Unlike the other tables, its column names carry no table
	 * prefix.
	 */
	public static final class WeatherEntry implements BaseColumns {

		public static final String TABLE_NAME = "weather";

		public static final String COLUMN_WEATHERID = "weather_id";
		/**
		 * The stored column name is "tstamp", not a name derived from the constant.
		 */
		public static final String COLUMN_SQLITE_DATE = "tstamp";
		public static final String COLUMN_DAY = "day";
		public static final String COLUMN_MONTH = "month";
		public static final String COLUMN_YEAR = "year";
		public static final String COLUMN_HOUR = "hour";
		public static final String COLUMN_CLOUD = "cloud";
		public static final String COLUMN_PERCIP = "percip";
		public static final String COLUMN_MAXP = "maxp";
		public static final String COLUMN_MINP = "minp";
		public static final String COLUMN_MAXT = "maxt";
		public static final String COLUMN_MINT = "mint";
		public static final String COLUMN_MAXW = "maxw";
		public static final String COLUMN_MINW = "minw";
		public static final String COLUMN_RUMBW = "rumbw";
		public static final String COLUMN_MAXRW = "maxrw";
		public static final String COLUMN_MINRW = "minrw";
		public static final String COLUMN_COMFORT = "comfort";
		public static final String COLUMN_WEEKDAY = "weekday";
		public static final String COLUMN_DAYTEXT = "daytext";

		/**
		 * Each night_ column matches a day column above, and NgrDbHelper gives each pair the same
		 * SQL type.
		 */
		public static final String COLUMN_NIGHT_CLOUD = "night_cloud";
		public static final String COLUMN_NIGHT_PERCIP = "night_percip";
		public static final String COLUMN_NIGHT_MAXP = "night_maxp";
		public static final String COLUMN_NIGHT_MINP = "night_minp";
		public static final String COLUMN_NIGHT_MAXT = "night_maxt";
		public static final String COLUMN_NIGHT_MINT = "night_mint";
		public static final String COLUMN_NIGHT_MAXW = "night_maxw";
		public static final String COLUMN_NIGHT_MINW = "night_minw";
		public static final String COLUMN_NIGHT_RUMBW = "night_rumbw";
		public static final String COLUMN_NIGHT_MAXRW = "night_maxrw";
		public static final String COLUMN_NIGHT_MINRW = "night_minrw";
		public static final String COLUMN_NIGHT_COMFORT = "night_comfort";

		public static final Uri CONTENT_URI =
				NgrContract.BASE_CONTENT_URI.buildUpon().appendPath(NgrContract.PATH_WEATHER).build();

		public static final String CONTENT_TYPE =
			"vnd.android.cursor.dir/"+
					NgrContract.CONTENT_AUTHORITY+"/"+
					NgrContract.PATH_WEATHER;

		public static final String CONTENT_ITEM_TYPE =
			"vnd.android.cursor.item/"+
					NgrContract.CONTENT_AUTHORITY+"/"+
					NgrContract.PATH_WEATHER;


		public static Uri buildWeatherUri( long id ) {

			return ContentUris.withAppendedId( CONTENT_URI , id );
		}

	}//WeatherEntry


	
	
	/**
	 * Columns with a forum_ prefix and columns with a topic_ prefix all live in the single
	 * forum_topics table.
	 */
	public static final class ForumTopicsEntry implements BaseColumns {

		public static final String TABLE_NAME = "forum_topics";
		
		public static final String COLUMN_IS_FORUM_OR_TOPIC = "forum_or_topic";
		public static final String COLUMN_UNREAD = "unread";


		public static final String COLUMN_FORUM_ID = "forum_id";

		public static final String COLUMN_TOPIC_ID = "topic_id";
		public static final String COLUMN_TOPIC_FORUM_ID = "topic_forum_id";	
		public static final String COLUMN_TOPIC_FORUM_NAME = "topic_forum_name";

		/**
		 * Has the same text as TABLE_NAME, so in raw SQL the bare string does not show whether the
		 * table or the column is meant.
		 */
		public static final String COLUMN_FORUM_TOPICS_NUM = "forum_topics";
		public static final String COLUMN_LAST_POST_ID = "last_post_id";
		public static final String COLUMN_LAST_POST_SUBJECT = "last_post_subject";

		public static final String COLUMN_LAST_POST_TIME = "last_post_time";

		public static final String COLUMN_LAST_POSTER_ID = "last_poster_id";
		public static final String COLUMN_LAST_POSTER_NAME = "last_poster_name";
		
		public static final String COLUMN_FORUM_PARENT_ID = "forum_parent_id";
		public static final String COLUMN_FORUM_PRIOR = "forum_prior";
		
		
		public static final String COLUMN_TOPIC_ATTACHMENT = "topic_attachment";
		public static final String COLUMN_TOPIC_CREATED = "topic_time";
		
		public static final String COLUMN_TOPIC_VIEWS = "topic_views";
		public static final String COLUMN_TOPIC_REPLIES = "topic_replies";
		public static final String COLUMN_TOPIC_STATUS = "topic_status";
		
		public static final String COLUMN_TOPIC_TYPE = "topic_type";
		public static final String COLUMN_TOPIC_FIRST_POST_ID = "topic_first_post_id";
		public static final String COLUMN_TOPIC_FIRST_POSTER_NAME = "topic_first_poster_name";
		
		public static final String COLUMN_TOPIC_POSTER = "topic_poster";		
		public static final String COLUMN_TOPIC_FIRST_POSTER_COLOR = "topic_first_poster_color";
		public static final String COLUMN_TOPIC_FIRST_POST_ATTACH_ID = "topic_first_post_attach_id";
		public static final String COLUMN_TOPIC_FIRST_POSTER_AVATAR = "topic_first_poster_avatar";
		public static final String COLUMN_TOPIC_CREATED_TEXT= "topic_created_text";

		public static final Uri CONTENT_URI =
				NgrContract.BASE_CONTENT_URI.buildUpon().appendPath(NgrContract.PATH_FORUM_TOPICS).build();

		public static final String CONTENT_TYPE =
			"vnd.android.cursor.dir/"+
					NgrContract.CONTENT_AUTHORITY+"/"+
					NgrContract.PATH_FORUM_TOPICS;

		public static final String CONTENT_ITEM_TYPE =
			"vnd.android.cursor.item/"+
					NgrContract.CONTENT_AUTHORITY+"/"+
					NgrContract.PATH_FORUM_TOPICS;

		public static Uri buildForumsTopicsUri( long forum_id ) {

			return CONTENT_URI.buildUpon().appendPath( "forums_and_topics" ).appendPath( String.valueOf(forum_id)).build();
		}

		public static Uri buildForumsTopicsUriByIdsUri() {

			return CONTENT_URI.buildUpon().appendPath( "forums_and_topics_by_ids" ).build();
		}

		public static Uri buildForumUri( long forum_id ) {

			return CONTENT_URI.buildUpon().appendPath( "forum" ).appendPath( String.valueOf(forum_id)).build();
		}

		public static Uri buildTopicUri( long topic_id ) {

			return CONTENT_URI.buildUpon().appendPath( "topic" ).appendPath( String.valueOf(topic_id)).build();
		}

		public static Uri buildTopicPostsUri( long topic_id ) {

			return CONTENT_URI.buildUpon().appendPath( "posts_for_topic" ).appendPath( String.valueOf(topic_id)).build();
		}
		
		/**
		 * Carries no id in the path, like buildForumsTopicsUriByIdsUri.
		 */
		public static Uri buildPostsByIdsUri() {

			return CONTENT_URI.buildUpon().appendPath( "posts_by_ids" ).build();
		}

		public static Uri buildUserPostsUri( long user_id ) {

			return CONTENT_URI.buildUpon().appendPath( "user_posts" ).appendPath( String.valueOf(user_id)).build();
		}

		public static Uri buildUserTopicsUri( long poster_id ) {

			return CONTENT_URI.buildUpon().appendPath( "user_topics" ).appendPath( String.valueOf(poster_id)).build();
		}


	}//ForumTopicsEntry



	/**
	 * Names for the "pm" table.
	 */
	public static final class PmEntry implements BaseColumns {

		public static final String TABLE_NAME = "pm";

		public static final String COLUMN_PM_FOLDER = "pm_folder";
		public static final String COLUMN_PM_MSG_ID = "pm_msg_id";
		public static final String COLUMN_PM_TITLE = "pm_title";
		public static final String COLUMN_PM_TEXT = "pm_text";


		public static final String COLUMN_PM_REPLIED = "pm_replied";
		public static final String COLUMN_PM_HAS_ATACHMENTS = "pm_has_attachment";

		public static final String COLUMN_PM_AUTHOR_ID = "pm_author_id";
		public static final String COLUMN_PM_AUTHOR_NAME = "pm_author_name";
		public static final String COLUMN_PM_AUTHOR_NAME_COLOR = "pm_author_name_color";



		public static final String COLUMN_PM_AUTHOR_AVATAR = "pm_author_avatar";
		public static final String COLUMN_PM_AUTHOR_SEX = "pm_author_sex";

		/**
		 * COLUMN_PM_MESSAGE_TIME is stored as TEXT and COLUMN_PM_SQLITE_DATE as INTEGER.
		 */
		public static final String COLUMN_PM_MESSAGE_TIME = "pm_message_time";
		public static final String COLUMN_PM_SQLITE_DATE = "pm_sqlite_date";

		public static final Uri CONTENT_URI =
				NgrContract.BASE_CONTENT_URI.buildUpon().appendPath( NgrContract.PATH_PM ).build();

		public static final String CONTENT_TYPE =
			"vnd.android.cursor.dir/"+
					NgrContract.CONTENT_AUTHORITY+"/"+
					NgrContract.PATH_PM;

		public static final String CONTENT_ITEM_TYPE =
			"vnd.android.cursor.item/"+
					NgrContract.CONTENT_AUTHORITY+"/"+
					NgrContract.PATH_PM;
		
		
		public static Uri buildPmUri( long pm_msg_id ) {

			return CONTENT_URI.buildUpon().appendPath( "pm" ).appendPath( String.valueOf( pm_msg_id )).build();
		}


	}//PmEntry


}//NgrContract

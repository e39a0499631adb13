/*
 * Subclasses SQLiteOpenHelper so that the framework calls onCreate when the database file is
 * missing and onUpgrade when the stored version is below DATABASE_VERSION. Each table and column
 * name comes from the entry classes of NgrContract. onUpgrade drops six NgrContract tables plus
 * three more names and then calls onCreate again. This means onCreate must stay able to build the
 * full schema from nothing. Downgrades are not overridden, so SQLiteOpenHelper's default downgrade
 * handling applies.
 */
package ru.dorrarex.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens dorrarex.db and builds its schema from the NgrContract names. Any version change discards
 * every row in every table.
 */
public class NgrDbHelper extends SQLiteOpenHelper {
	
	public static final String DATABASE_NAME = "dorrarex.db";

	/**
	 * Must be raised whenever a CREATE statement below changes, because onCreate never runs again
	 * on an existing file. Raising it runs onUpgrade, which empties every table.
	 */
	private static final int DATABASE_VERSION = 15;

	/**
	 * Passes a null CursorFactory so the default cursor class is used. The file is opened only
	 * when getReadableDatabase or getWritableDatabase is first called.
	 */
	public NgrDbHelper( Context context ) {

		super( context , DATABASE_NAME , null , DATABASE_VERSION );

	}//NgrDbHelper

	/**
	 * Runs only when dorrarex.db does not exist yet. The tables have no foreign keys, so the order of
	 * the execSQL calls does not matter.
	 */
	@Override
	public void onCreate( SQLiteDatabase sqLiteDatabase ) {

		// The UNIQUE clause on news_id rejects a duplicate insert unless a conflict algorithm such
		// as REPLACE is used. Every NOT NULL column without a DEFAULT must be supplied, so absent
		// images or videos need empty strings rather than null. Only the last four data columns
		// fall back to 0.
		final String SQL_CREATE_NEWS_TABLE = "CREATE TABLE " + NgrContract.NewsEntry.TABLE_NAME + " (" +
		NgrContract.NewsEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
		NgrContract.NewsEntry.COLUMN_NEWSID + " INTEGER NOT NULL , " +
		NgrContract.NewsEntry.COLUMN_SQLITE_DATE + " INTEGER NOT NULL, " +
		NgrContract.NewsEntry.COLUMN_DATETEXT + " TEXT NOT NULL, "+
		NgrContract.NewsEntry.COLUMN_NAME + " TEXT NOT NULL, " +
		NgrContract.NewsEntry.COLUMN_TEXT + " TEXT NOT NULL," +
		
		NgrContract.NewsEntry.COLUMN_IMG125 + " TEXT NOT NULL," +
		NgrContract.NewsEntry.COLUMN_IMG250 + " TEXT NOT NULL," +
		NgrContract.NewsEntry.COLUMN_FROM_NGR + " INTEGER NOT NULL," +
		NgrContract.NewsEntry.COLUMN_GLAVNOE + " INTEGER NOT NULL," +
		NgrContract.NewsEntry.COLUMN_RUBRIC_NAME + " TEXT NOT NULL," +
		NgrContract.NewsEntry.COLUMN_RUBRIC_ID + " INTEGER NOT NULL," +
		NgrContract.NewsEntry.COLUMN_PHOTOS + " TEXT NOT NULL," +
		NgrContract.NewsEntry.COLUMN_VIDEO + " TEXT NOT NULL," +
		
		NgrContract.NewsEntry.COLUMN_NO_COMMENTS + " INTEGER NOT NULL," +
		NgrContract.NewsEntry.COLUMN_NOT_GAP_EDGE + " INTEGER NOT NULL DEFAULT 0,"+
		NgrContract.NewsEntry.COLUMN_COMMENTS_NUM + " INTEGER NOT NULL DEFAULT 0,"+
				
		NgrContract.NewsEntry.COLUMN_VIEWS + " INTEGER NOT NULL DEFAULT 0,"+
		NgrContract.NewsEntry.COLUMN_IS_ANALYTICS + " INTEGER NOT NULL DEFAULT 0,"+
		
				
		" UNIQUE (" + NgrContract.NewsEntry.COLUMN_NEWSID + ")" +
		");";

		// No UNIQUE constraint on the type code, so several rows may share a code and nothing here
		// keeps one row per type.
		final String SQL_CREATE_COMMONS_TABLE = "CREATE TABLE " + NgrContract.CommonsEntry.TABLE_NAME + " (" +
		NgrContract.CommonsEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
		NgrContract.CommonsEntry.COLUMN_NAME + " TEXT NOT NULL, " +
		NgrContract.CommonsEntry.COLUMN_TEXT + " TEXT NOT NULL, "+
		NgrContract.CommonsEntry.COLUMN_TYPE +" INTEGER NOT NULL"+");";

		// comment_id is not UNIQUE, so the same comment can be stored twice. comment_user_id has
		// TEXT affinity, so numeric ids are kept as text. The last five columns are the only ones
		// that may be omitted.
		final String SQL_CREATE_COMMENTS_TABLE = "CREATE TABLE " + NgrContract.CommentsEntry.TABLE_NAME + " (" +
		NgrContract.CommentsEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
		NgrContract.CommentsEntry.COLUMN_COMMENT_DATE + " TEXT NOT NULL, " +
		NgrContract.CommentsEntry.COLUMN_COMMENT_TEXT + " TEXT NOT NULL, "+
		NgrContract.CommentsEntry.COLUMN_COMMENT_NEWSID +" INTEGER NOT NULL, "+		
		NgrContract.CommentsEntry.COLUMN_COMMENT_SQLITE_DATE +" INTEGER NOT NULL, "+
		NgrContract.CommentsEntry.COLUMN_COMMENT_USER_AVATAR +" TEXT NOT NULL, "+ 
		NgrContract.CommentsEntry.COLUMN_COMMENT_USER_NAME +" TEXT NOT NULL, "+
		NgrContract.CommentsEntry.COLUMN_COMMENT_USER_NAME_COLOR +" TEXT NOT NULL, "+
		NgrContract.CommentsEntry.COLUMN_COMMENTID +" INTEGER NOT NULL, "+
		
		NgrContract.CommentsEntry.COLUMN_COMMENT_TOPIC_ID +" INTEGER NOT NULL, "+
		NgrContract.CommentsEntry.COLUMN_COMMENT_PHOTOS +" TEXT NOT NULL, "+
		NgrContract.CommentsEntry.COLUMN_COMMENT_USER_ID +" TEXT NOT NULL, "+
		NgrContract.CommentsEntry.COLUMN_COMMENT_VIDEOS +" TEXT NOT NULL, "+
		
		NgrContract.CommentsEntry.COLUMN_COMMENT_TEXT_SHORTENED +" TEXT NULL, "+
		NgrContract.CommentsEntry.COLUMN_COMMENT_TOPIC_TITLE +" TEXT NULL, "+
		NgrContract.CommentsEntry.COLUMN_COMMENT_FORUM_TITLE +" TEXT NULL, "+
		NgrContract.CommentsEntry.COLUMN_COMMENT_FORUM_ID +" INTEGER DEFAULT 0, "+
		NgrContract.CommentsEntry.COLUMN_COMMENT_POST_UNREAD +" INTEGER DEFAULT 0"+		
		" );";


		// All 32 data columns are NOT NULL with no DEFAULT, so an insert missing any one of them
		// fails. Day, month, year and hour are stored as TEXT, not INTEGER.
		final String SQL_CREATE_WEATHER_TABLE = "CREATE TABLE " + NgrContract.WeatherEntry.TABLE_NAME + " (" +
		NgrContract.WeatherEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
		NgrContract.WeatherEntry.COLUMN_WEATHERID +" INTEGER NOT NULL, "+
		NgrContract.WeatherEntry.COLUMN_DAY + " TEXT NOT NULL, " +
		NgrContract.WeatherEntry.COLUMN_MONTH +" TEXT NOT NULL, "+
		NgrContract.WeatherEntry.COLUMN_YEAR + " TEXT NOT NULL, "+
		NgrContract.WeatherEntry.COLUMN_HOUR + " TEXT NOT NULL, "+
		NgrContract.WeatherEntry.COLUMN_CLOUD + " TEXT NOT NULL, "+
		NgrContract.WeatherEntry.COLUMN_PERCIP + " TEXT NOT NULL, "+		

		NgrContract.WeatherEntry.COLUMN_MAXP +" INTEGER NOT NULL, "+								
		NgrContract.WeatherEntry.COLUMN_MINP +" INTEGER NOT NULL, "+

		NgrContract.WeatherEntry.COLUMN_MAXT +" INTEGER NOT NULL, "+									
		NgrContract.WeatherEntry.COLUMN_MINT +" INTEGER NOT NULL, "+

		NgrContract.WeatherEntry.COLUMN_MAXW +" INTEGER NOT NULL, "+												
		NgrContract.WeatherEntry.COLUMN_MINW +" INTEGER NOT NULL, "+

		NgrContract.WeatherEntry.COLUMN_RUMBW + " TEXT NOT NULL, "+		

		NgrContract.WeatherEntry.COLUMN_MAXRW + " INTEGER NOT NULL, "+
		NgrContract.WeatherEntry.COLUMN_MINRW + " INTEGER NOT NULL, "+

		NgrContract.WeatherEntry.COLUMN_SQLITE_DATE + " INTEGER NOT NULL, "+

		NgrContract.WeatherEntry.COLUMN_COMFORT + " INTEGER NOT NULL, "+


		NgrContract.WeatherEntry.COLUMN_WEEKDAY + " TEXT NOT NULL, "+
		NgrContract.WeatherEntry.COLUMN_DAYTEXT + " TEXT NOT NULL, "+

		NgrContract.WeatherEntry.COLUMN_NIGHT_CLOUD + " TEXT NOT NULL, "+
		NgrContract.WeatherEntry.COLUMN_NIGHT_PERCIP + " TEXT NOT NULL, "+		

		NgrContract.WeatherEntry.COLUMN_NIGHT_MAXP +" INTEGER NOT NULL, "+								
		NgrContract.WeatherEntry.COLUMN_NIGHT_MINP +" INTEGER NOT NULL, "+

		NgrContract.WeatherEntry.COLUMN_NIGHT_MAXT +" INTEGER NOT NULL, "+									
		NgrContract.WeatherEntry.COLUMN_NIGHT_MINT +" INTEGER NOT NULL, "+

		NgrContract.WeatherEntry.COLUMN_NIGHT_MAXW +" INTEGER NOT NULL, "+												
		NgrContract.WeatherEntry.COLUMN_NIGHT_MINW +" INTEGER NOT NULL, "+

		NgrContract.WeatherEntry.COLUMN_NIGHT_RUMBW + " TEXT NOT NULL, "+		

		NgrContract.WeatherEntry.COLUMN_NIGHT_MAXRW + " INTEGER NOT NULL, "+
		NgrContract.WeatherEntry.COLUMN_NIGHT_MINRW + " INTEGER NOT NULL, "+


		NgrContract.WeatherEntry.COLUMN_NIGHT_COMFORT + " INTEGER NOT NULL"+
		" );";
		

		
		
		// No column has NOT NULL, so any column may stay null in a row. A row can then fill only
		// the forum fields or only the topic fields.
		final String SQL_CREATE_FORUM_TOPICS_TABLE = "CREATE TABLE " + NgrContract.ForumTopicsEntry.TABLE_NAME + " (" +
		NgrContract.ForumTopicsEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
		NgrContract.ForumTopicsEntry.COLUMN_FORUM_ID + " INTEGER, " +		
		NgrContract.ForumTopicsEntry.COLUMN_TOPIC_ID + " INTEGER, " +
		NgrContract.ForumTopicsEntry.COLUMN_TOPIC_FORUM_ID + " INTEGER, " +
		NgrContract.ForumTopicsEntry.COLUMN_TOPIC_FORUM_NAME + " TEXT, " +

		NgrContract.ForumTopicsEntry.COLUMN_FORUM_TOPICS_NUM +" INTEGER, "+
		NgrContract.ForumTopicsEntry.COLUMN_LAST_POST_ID +" INTEGER, "+
		NgrContract.ForumTopicsEntry.COLUMN_LAST_POSTER_ID +" INTEGER, "+
		NgrContract.ForumTopicsEntry.COLUMN_LAST_POST_SUBJECT + " TEXT, "+
		NgrContract.ForumTopicsEntry.COLUMN_LAST_POST_TIME + " INTEGER, "+
		NgrContract.ForumTopicsEntry.COLUMN_LAST_POSTER_NAME + " TEXT, "+

		NgrContract.ForumTopicsEntry.COLUMN_FORUM_PARENT_ID + " INTEGER, "+
		NgrContract.ForumTopicsEntry.COLUMN_FORUM_PRIOR + " INTEGER, "+
		
		NgrContract.ForumTopicsEntry.COLUMN_TOPIC_ATTACHMENT + " INTEGER, "+
		NgrContract.ForumTopicsEntry.COLUMN_TOPIC_CREATED + " INTEGER, "+
		
		NgrContract.ForumTopicsEntry.COLUMN_TOPIC_VIEWS + " INTEGER, "+
		NgrContract.ForumTopicsEntry.COLUMN_TOPIC_REPLIES + " INTEGER, "+
		NgrContract.ForumTopicsEntry.COLUMN_TOPIC_STATUS + " INTEGER, "+
		
		NgrContract.ForumTopicsEntry.COLUMN_TOPIC_TYPE + " INTEGER, "+
		NgrContract.ForumTopicsEntry.COLUMN_TOPIC_FIRST_POST_ID + " INTEGER, "+
		NgrContract.ForumTopicsEntry.COLUMN_UNREAD + " INTEGER, "+
		NgrContract.ForumTopicsEntry.COLUMN_TOPIC_FIRST_POSTER_NAME + " TEXT,"+

		NgrContract.ForumTopicsEntry.COLUMN_IS_FORUM_OR_TOPIC + " INTEGER,"+
		
		NgrContract.ForumTopicsEntry.COLUMN_TOPIC_POSTER + " INTEGER,"+
		NgrContract.ForumTopicsEntry.COLUMN_TOPIC_FIRST_POSTER_COLOR + " TEXT,"+
		NgrContract.ForumTopicsEntry.COLUMN_TOPIC_FIRST_POST_ATTACH_ID + " INTEGER,"+
		NgrContract.ForumTopicsEntry.COLUMN_TOPIC_FIRST_POSTER_AVATAR + " TEXT,"+		
		NgrContract.ForumTopicsEntry.COLUMN_TOPIC_CREATED_TEXT + " TEXT" +					   

		");";

		// Every data column is required, and pm_msg_id has no UNIQUE constraint, so repeated
		// inserts of one message create separate rows.
		final String SQL_CREATE_PM_TABLE = "CREATE TABLE " + NgrContract.PmEntry.TABLE_NAME + " (" +
		
			NgrContract.PmEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +

			NgrContract.PmEntry.COLUMN_PM_FOLDER +" INTEGER NOT NULL, "+

			NgrContract.PmEntry.COLUMN_PM_MSG_ID +" INTEGER NOT NULL, "+
			NgrContract.PmEntry.COLUMN_PM_TITLE + " TEXT NOT NULL, "+

			NgrContract.PmEntry.COLUMN_PM_TEXT + " TEXT NOT NULL, "+
			NgrContract.PmEntry.COLUMN_PM_REPLIED +" INTEGER NOT NULL, "+
			NgrContract.PmEntry.COLUMN_PM_HAS_ATACHMENTS +" INTEGER NOT NULL, "+

			NgrContract.PmEntry.COLUMN_PM_AUTHOR_ID +" INTEGER NOT NULL, "+
			NgrContract.PmEntry.COLUMN_PM_AUTHOR_NAME + " TEXT NOT NULL, "+
			NgrContract.PmEntry.COLUMN_PM_AUTHOR_NAME_COLOR + " TEXT NOT NULL, "+

			NgrContract.PmEntry.COLUMN_PM_AUTHOR_AVATAR + " TEXT NOT NULL, "+
			NgrContract.PmEntry.COLUMN_PM_AUTHOR_SEX +" INTEGER NOT NULL, "+

			NgrContract.PmEntry.COLUMN_PM_MESSAGE_TIME +" TEXT NOT NULL, "+
			NgrContract.PmEntry.COLUMN_PM_SQLITE_DATE +" INTEGER NOT NULL"+


				 " );";


		// SQLiteOpenHelper runs onCreate inside a transaction, so if any statement throws, none of
		// the tables are kept.
		sqLiteDatabase.execSQL( SQL_CREATE_NEWS_TABLE );
		sqLiteDatabase.execSQL( SQL_CREATE_COMMONS_TABLE );
		sqLiteDatabase.execSQL( SQL_CREATE_COMMENTS_TABLE );
		sqLiteDatabase.execSQL( SQL_CREATE_WEATHER_TABLE );
		sqLiteDatabase.execSQL( SQL_CREATE_FORUM_TOPICS_TABLE );
		sqLiteDatabase.execSQL( SQL_CREATE_PM_TABLE );


	}//onCreate( SQLiteDatabase sqLiteDatabase )

	/**
	 * oldVersion and newVersion are ignored, so an upgrade from any version performs the same drop
	 * and rebuild. IF EXISTS lets it succeed when an older file lacks one of these tables. The
	 * last three names are tables this helper does not create, and dropping them clears them from
	 * older files that still have them.
	 */
	@Override
	public void onUpgrade( SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion ) {

		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + NgrContract.NewsEntry.TABLE_NAME);
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + NgrContract.CommonsEntry.TABLE_NAME);
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + NgrContract.CommentsEntry.TABLE_NAME);
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + NgrContract.WeatherEntry.TABLE_NAME);
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + NgrContract.ForumTopicsEntry.TABLE_NAME);
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + NgrContract.PmEntry.TABLE_NAME);
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS dorrarex_data_for_spinners");
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS dorrarex_config");
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS dorrarex_search_form_options");

		// Must follow the drops, since CREATE TABLE fails on a table that still exists.
		onCreate(sqLiteDatabase);

	}//onUpgrade


}//NgrDbHelper

/*
 * Stores home page entries in one SQLite table and exposes it through a content provider. A URI
 * naming the whole table reads, inserts, updates or deletes many rows, and a URI ending in a
 * numeric id limits update and delete to that row. When the database is first created, the table
 * is filled from resource arrays: quick-access entries plus six groups of category entries. Every
 * write notifies observers of the URI it was given, and onCreate opens the database before any
 * call is served. The projection array and its index constants give callers matching column
 * positions.
 */
package com.nortaren.android.browser.homepages;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.nortaren.android.browser.R;

public class HomePageProvider extends ContentProvider {
    private static final String TAG = "HomePageProvider";

    private static final boolean LOGD = true;

    /**
     * Matches the authority used in CONTENT_URI_STRING and the UriMatcher entries.
     */
    public static final String AUTHORITY = "com.nortaren.browser.homepage";

    public static final String PARAMETER_NOTIFY = "notify";
    public static final String MIME_DIR_PREFIX = "vnd.android.cursor.dir";
    public static final String MIME_ITEM_PREFIX = "vnd.android.cursor.item";

    public static final String TABLE_ALL_HOMEPAGES = "homepagestable";
    /**
     * The # wildcard matches only a numeric path segment, so homepagestable/7 maps to
     * SINGLE_HOMEPAGE.
     */
    public static final String TABLE_SINGLE_HOMEPAGE = "homepagestable/#";

    private static final String DATABASE_NAME = "HomePage.db";
    private static final int DATABASE_VERSION = 1;

    public static final String CONTENT_URI_STRING = "content://" + AUTHORITY + "/"
            + TABLE_ALL_HOMEPAGES;
    public static final Uri CONTENT_ALL_HOMEPAGES_URI = Uri.parse(CONTENT_URI_STRING);

    private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int ALL_HOMEPAGES = 1;
    private static final int SINGLE_HOMEPAGE = 2;

    private Context mContext;
    private SQLiteOpenHelper mOpenHelper;
    private SQLiteDatabase mDatabase;

    static {
        mUriMatcher.addURI(AUTHORITY, TABLE_ALL_HOMEPAGES, ALL_HOMEPAGES);
        mUriMatcher.addURI(AUTHORITY, TABLE_SINGLE_HOMEPAGE, SINGLE_HOMEPAGE);
    }

    /**
     * Opens HomePage.db and owns the table schema and its first contents.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        private final Context mContext;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The _id INTEGER PRIMARY KEY column gives every inserted row its own id, so the seed
            // inserts can leave it out.
            db.execSQL("CREATE TABLE " + TABLE_ALL_HOMEPAGES + " (" + HomePageItemColumn._ID
                    + " INTEGER PRIMARY KEY," + HomePageItemColumn.TITLE + " TEXT,"
                    + HomePageItemColumn.URL + " TEXT," + HomePageItemColumn.QUICK_ACCESS
                    + " INTEGER," + HomePageItemColumn.FAVICON + " BLOB DEFAULT NULL,"
                    + HomePageItemColumn.TOUCH_ICON + " BLOB DEFAULT NULL,"
                    + HomePageItemColumn.CATEGORY + " INTEGER" + ");");

            CharSequence[] titles = mContext.getResources().getTextArray(R.array.quick_access_title);
            CharSequence[] urls = mContext.getResources().getTextArray(R.array.quick_access_url);

            CharSequence[] category_recommended_titles = mContext.getResources().getTextArray(
                    R.array.category_recommended_title);
            CharSequence[] category_recommended_urls = mContext.getResources().getTextArray(
                    R.array.category_recommended_url);
            CharSequence[] category_news_titles = mContext.getResources().getTextArray(
                    R.array.category_news_title);
            CharSequence[] category_news_urls = mContext.getResources().getTextArray(
                    R.array.category_news_url);
            CharSequence[] category_android_titles = mContext.getResources().getTextArray(
                    R.array.category_android_title);
            CharSequence[] category_android_urls = mContext.getResources().getTextArray(
                    R.array.category_android_url);
            CharSequence[] category_mobile_zone_titles = mContext.getResources().getTextArray(
                    R.array.category_mobile_zone_title);
            CharSequence[] category_mobile_zone_urls = mContext.getResources().getTextArray(
                    R.array.category_mobile_zone_url);
            CharSequence[] category_lives_shopping_titles = mContext.getResources().getTextArray(
                    R.array.category_lives_shopping_title);
            CharSequence[] category_lives_shopping_urls = mContext.getResources().getTextArray(
                    R.array.category_lives_shopping_url);
            CharSequence[] category_entertainment_titles = mContext.getResources().getTextArray(
                    R.array.category_entertainment_title);
            CharSequence[] category_entertainment_urls = mContext.getResources().getTextArray(
                    R.array.category_entertainment_url);
            // Each title array is paired by index with its URL array. If a URL array is shorter,
            // the exception ends the seeding at that row, and rows already inserted stay.
            try {
                // Add default quick access items
                for (int i = 0; i < titles.length; i++) {
                    // Default quick-access rows get quick_access 0 and no category.
                    db.execSQL("INSERT INTO homepagestable (title, url,quick_access) VALUES(?, ?, '0');", new Object[] { String.valueOf(titles[i]), String.valueOf(urls[i]) });
                }
                
                // Add default category items
                for (int i = 0; i < category_recommended_titles.length; i++) {
                    // Category rows get quick_access 1 and a category code from 0 to 5, in the
                    // order of these six loops.
                    db.execSQL("INSERT INTO homepagestable (title, url,quick_access,category ) VALUES(?, ?, '1', '0');", new Object[] { String.valueOf(category_recommended_titles[i]), String.valueOf(category_recommended_urls[i]) });
                }
                for (int i = 0; i < category_news_titles.length; i++) {
                    db.execSQL("INSERT INTO homepagestable (title, url,quick_access,category ) VALUES(?, ?, '1', '1');", new Object[] { String.valueOf(category_news_titles[i]), String.valueOf(category_news_urls[i]) });
                }
                for (int i = 0; i < category_android_titles.length; i++) {
                    db.execSQL("INSERT INTO homepagestable (title, url,quick_access,category ) VALUES(?, ?, '1', '2');", new Object[] { String.valueOf(category_android_titles[i]), String.valueOf(category_android_urls[i]) });
                }    
                for (int i = 0; i < category_mobile_zone_titles.length; i++) {
                    db.execSQL("INSERT INTO homepagestable (title, url,quick_access,category ) VALUES(?, ?, '1', '3');", new Object[] { String.valueOf(category_mobile_zone_titles[i]), String.valueOf(category_mobile_zone_urls[i]) });
                }
                for (int i = 0; i < category_lives_shopping_titles.length; i++) {
                    db.execSQL("INSERT INTO homepagestable (title, url,quick_access,category ) VALUES(?, ?, '1', '4');", new Object[] { String.valueOf(category_lives_shopping_titles[i]), String.valueOf(category_lives_shopping_urls[i]) });
                }
                for (int i = 0; i < category_entertainment_titles.length; i++) {
                    db.execSQL("INSERT INTO homepagestable (title, url,quick_access,category ) VALUES(?, ?, '1', '5');", new Object[] { String.valueOf(category_entertainment_titles[i]), String.valueOf(category_entertainment_urls[i]) });
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                // do nothing;
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
            Log.d(TAG, "onUpgrade triggered");
            int upgradeVersion = oldVersion;

            if (upgradeVersion != DATABASE_VERSION) {
                Log.w(TAG, "Destroying all old data.");
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALL_HOMEPAGES);
                onCreate(db);
            }
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = mUriMatcher.match(uri);
        int ret = 0;
        ContentResolver cr = getContext().getContentResolver();

        // With no selection, a whole-table delete removes only rows whose quick_access is 0,
        // leaving the category rows in place.
        if (match == ALL_HOMEPAGES) {
            if (selection == null) {
                ret = mDatabase.delete(TABLE_ALL_HOMEPAGES, HomePageItemColumn.QUICK_ACCESS + " = " + 0, null);
            } else {
                ret = mDatabase.delete(TABLE_ALL_HOMEPAGES, selection, selectionArgs);
            }
        } else if (match == SINGLE_HOMEPAGE) {
            // A caller's selection is wrapped in parentheses so the id test applies to the whole
            // expression; for example, "title = ?" on homepagestable/7 becomes "( title = ? ) AND
            // _id = 7".
            StringBuilder modSel = new StringBuilder();

            if (selection != null && selection.length() > 0) {
                modSel.append("( ");
                modSel.append(selection);
                modSel.append(" ) AND ");
            }

            // Segment 0 is the table name, so segment 1 is the numeric id matched by #.
            String id = uri.getPathSegments().get(1);
            modSel.append("_id = ");
            modSel.append(id);
            selection = modSel.toString();

            ret = mDatabase.delete(TABLE_ALL_HOMEPAGES, selection, selectionArgs);
        }

        // Observers are notified even when no URI matched and nothing was deleted.
        cr.notifyChange(uri, null);
        return ret;
    }

    @Override
    public String getType(Uri uri) {
        String ret = null;
        int match = mUriMatcher.match(uri);

        if (match == ALL_HOMEPAGES) {
            ret = MIME_DIR_PREFIX;
        } else if (match == SINGLE_HOMEPAGE) {
            ret = MIME_ITEM_PREFIX;
        }

        return ret;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uri == null) {
            throw new IllegalArgumentException("Unknown URL");
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        Context context = getContext();

        final int match = mUriMatcher.match(uri);
        switch (match) {
            case UriMatcher.NO_MATCH:
                throw new IllegalArgumentException("Unknown URI");
            case ALL_HOMEPAGES:
                // A negative row id from insert means the row was not stored, so null is returned
                // and nothing is notified.
                if (db.insert(TABLE_ALL_HOMEPAGES, null, values) < 0) return null;
                break;
            // An id URI inserts nothing, but it still notifies and returns the URI.
            case SINGLE_HOMEPAGE:
                break;
        }

        context.getContentResolver().notifyChange(uri, null);

        // The URI the caller passed is returned, not a URI for the new row.
        return uri;
    }

    @Override
    public boolean onCreate() {
        Log.i("Morgan", "home page provider created!");
        mContext = getContext();
        mOpenHelper = new DatabaseHelper(mContext);
        mDatabase = mOpenHelper.getWritableDatabase();

        if (mDatabase == null) {
            Log.i("Morgan", "create database fail!");
            return false;
        } else {
            return true;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor cur = null;

        // Only whole-table queries read the database; an id URI returns a null cursor.
        switch (mUriMatcher.match(uri)) {
            case UriMatcher.NO_MATCH:
                throw new IllegalArgumentException("Unknown URL");
            case ALL_HOMEPAGES:
                cur = mDatabase.query(TABLE_ALL_HOMEPAGES, projection, selection, selectionArgs,
                        null, null, sortOrder);
                break;
            case SINGLE_HOMEPAGE:
                break;
        }

        return cur;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        int count = 0;
        int match = mUriMatcher.match(uri);
        StringBuilder modSel = new StringBuilder();

        switch (match) {
            case UriMatcher.NO_MATCH:
                throw new IllegalArgumentException("Unknown URL");
            // A whole-table update uses the caller's selection unchanged; a null selection updates
            // every row.
            case ALL_HOMEPAGES:
                break;
            // Builds the same combined selection as delete, so the caller's selectionArgs still
            // bind to the placeholders in the wrapped part.
            case SINGLE_HOMEPAGE:
                if (selection != null && selection.length() > 0) {
                    modSel.append("( ");
                    modSel.append(selection);
                    modSel.append(" ) AND ");
                }

                String id = uri.getPathSegments().get(1);
                modSel.append("_id = ");
                modSel.append(id);
                selection = modSel.toString();
                break;
        }

        ContentResolver cr = getContext().getContentResolver();
        count = db.update(TABLE_ALL_HOMEPAGES, values, selection, selectionArgs);
        cr.notifyChange(uri, null);
        return count;
    }

    /**
     * The order here sets the positions named by the index constants below; changing one requires
     * changing the other.
     */
    public static final String[] HOMEPAGEITEM_PROJECTION = new String[] {
            HomePageItemColumn._ID, // 0
            HomePageItemColumn.URL, // 1
            HomePageItemColumn.TITLE, // 2
            HomePageItemColumn.FAVICON, // 3
            HomePageItemColumn.TOUCH_ICON, // 4
            HomePageItemColumn.QUICK_ACCESS, //5
            HomePageItemColumn.CATEGORY                            //6
    };

    public static final int HOMEPAGEITEM_PROJECTION_ID_INDEX = 0;
    public static final int HOMEPAGEITEM_PROJECTION_URL_INDEX = 1;
    public static final int HOMEPAGEITEM_PROJECTION_TITLE_INDEX = 2;
    public static final int HOMEPAGEITEM_PROJECTION_FAVICON_INDEX = 3;
    public static final int HOMEPAGEITEM_PROJECTION_TOUCHICON_INDEX = 4;
    public static final int HOMEPAGEITEM_PROJECTION_QUICK_ACCESS_INDEX = 5;
    public static final int HOMEPAGEITEM_PROJECTION_CATEGORY_INDEX = 6;

    /**
     * Column names for the table; the schema in DatabaseHelper.onCreate uses _ID, TITLE, URL,
     * QUICK_ACCESS, FAVICON, TOUCH_ICON and CATEGORY.
     */
    public static final class HomePageItemColumn implements BaseColumns {
        public static final String TITLE = "title";

        public static final String URL = "url";

        public static final String VISITS = "visits";

        public static final String DATE = "date";

        public static final String CREATED = "created";

        public static final String FAVICON = "favicon";

        public static final String THUMBNAIL = "thumbnail";

        public static final String TOUCH_ICON = "touch_icon";

        public static final String USER_ENTERED = "user_entered";

        public static final String BOOKMARK = "bookmark";

        public static final String POSITION = "position";

        public static final String QUICK_ACCESS = "quick_access";

        public static final String CATEGORY = "category";

    }
}

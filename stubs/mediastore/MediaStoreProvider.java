/*
 * Stand-in for the device's media store (content provider authority "media"), which the phone
 * fills by scanning its files. One table of audio rows in Android's SQLite; albums and artists are
 * views over those rows. Queries run their projection, selection, arguments and sort order for
 * real. Insert adds one song, given its title, artist, album, _data, duration and (here, where
 * the scanner would read it from the file) album_art, and files it under its album and artist.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.File;

public class MediaStoreProvider extends ContentProvider {
    private static final int MEDIA = 0;
    private static final int ALBUMS = 1;
    private static final int ARTISTS = 2;
    private static final String[] TABLES = {"audio", "albums", "artists"};
    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        matcher.addURI("media", "external/audio/media", MEDIA);
        matcher.addURI("media", "external/audio/albums", ALBUMS);
        matcher.addURI("media", "external/audio/artists", ARTISTS);
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, _display_name TEXT,"
                        + " artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, album_art TEXT,"
                        + " _data TEXT, duration INTEGER, is_music INTEGER DEFAULT 1)");
                db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, artist, MAX(album_art) AS album_art,"
                        + " COUNT(*) AS numsongs FROM audio GROUP BY album_id");
                db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist FROM audio GROUP BY artist_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int table = matcher.match(uri);
        if (table < 0) {
            return null;
        }
        return helper.getReadableDatabase().query(TABLES[table], projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (matcher.match(uri) != MEDIA) {
            return null;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues(values);
        row.put("artist_id", idOf(db, "artist", values.getAsString("artist")));
        row.put("album_id", idOf(db, "album", values.getAsString("album")));
        if (!row.containsKey("_display_name")) {
            row.put("_display_name", new File(values.getAsString("_data")).getName());
        }
        return ContentUris.withAppendedId(uri, db.insert("audio", null, row));
    }

    /** The id already given to this artist or album, or the next free one. */
    private static long idOf(SQLiteDatabase db, String column, String name) {
        try (Cursor c = db.rawQuery("SELECT IFNULL((SELECT " + column + "_id FROM audio WHERE " + column + " = ? LIMIT 1),"
                + " (SELECT IFNULL(MAX(" + column + "_id), 0) + 1 FROM audio))", new String[]{name})) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

/*
 * Reads the device's audio library through the ContentResolver. Three list queries turn cursor
 * rows into song, album and artist structs, and one lookup returns a single album's art path. Each
 * method opens its own cursor, walks it once and closes it before returning. A null cursor gives
 * an empty list, or null from the art lookup. The methods share no state, so they can be called in
 * any order.
 */
package com.media.musicwidget.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.media.musicwidget.model.AlbumMusicStruct;
import com.media.musicwidget.model.ArtistMusicStruct;
import com.media.musicwidget.model.SongsMusicStruct;

import java.util.ArrayList;

/**
 * Reads songs, albums and artists from the device's media store. Each list comes back in one fixed
 * sort order, because callers index the results of separate calls with the same positions.
 */
public class QueryMusicFromMediaStore {

    public static ArrayList<SongsMusicStruct> getAllListSong(Context context) {
        ArrayList<SongsMusicStruct> songs = new ArrayList<>();
        // The cursor is read by position further down, so the order of this array sets the
        // indexes: 0 duration, 1 display name, 2 artist, 3 data path, 4 title, 5 id, 6 album, 7
        // album id. Reordering it would silently shift every constructor argument.
        String[] projection = {MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID};
        // Keeps only rows whose IS_MUSIC flag is non-zero. Sorting by _ID after TITLE breaks ties
        // between equal titles, so two calls list same-titled songs at the same positions.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[]{"0"},
                MediaStore.Audio.Media.TITLE + " ASC, " + MediaStore.Audio.Media._ID + " ASC");
        if (cursor == null) {
            return songs;
        }
        while (cursor.moveToNext()) {
            // Each getX index matches the projection order above; the last constructor argument is
            // passed as null.
            songs.add(new SongsMusicStruct(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getLong(5), cursor.getString(6),
                    cursor.getLong(7), null));
        }
        // The cursor is closed only after the loop has copied every row into the structs.
        cursor.close();
        return songs;
    }

    public static ArrayList<AlbumMusicStruct> getAlbumSongs(Context context) {
        ArrayList<AlbumMusicStruct> albums = new ArrayList<>();
        String[] projection = {MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.ALBUM_ART,
                MediaStore.Audio.Albums.NUMBER_OF_SONGS};
        // There is no selection, so every album is returned, ordered by album name alone.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Audio.Albums.ALBUM + " ASC");
        if (cursor == null) {
            return albums;
        }
        while (cursor.moveToNext()) {
            // Index 3 is the ALBUM_ART path and index 4 is NUMBER_OF_SONGS, both read as strings.
            albums.add(new AlbumMusicStruct(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4)));
        }
        cursor.close();
        return albums;
    }

    public static ArrayList<ArtistMusicStruct> getListArtist(Context context) {
        ArrayList<ArtistMusicStruct> artists = new ArrayList<>();
        String[] projection = {MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST};
        // Every artist is returned, sorted by name so positions line up with the same call made
        // elsewhere.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Audio.Artists.ARTIST + " ASC");
        if (cursor == null) {
            return artists;
        }
        while (cursor.moveToNext()) {
            artists.add(new ArtistMusicStruct(cursor.getLong(0), cursor.getString(1)));
        }
        cursor.close();
        return artists;
    }

    /**
     * The album's art as a Uri of its file path: an empty Uri when the album has no art, null when
     * the album is not found.
     */
    public static Uri getAlbumartURI(Context context, long albumId) {
        // The album id is bound as a string argument to the "_ID = ?" selection, so at most one
        // album row is expected.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums.ALBUM_ART}, MediaStore.Audio.Albums._ID + " = ?",
                new String[]{String.valueOf(albumId)}, null);
        if (cursor == null) {
            return null;
        }
        // The uri stays null when moveToFirst finds no row, which tells a missing album apart from
        // an album without art.
        Uri uri = null;
        if (cursor.moveToFirst()) {
            String path = cursor.getString(0);
            uri = Uri.parse(path == null ? "" : path);
        }
        cursor.close();
        return uri;
    }
}

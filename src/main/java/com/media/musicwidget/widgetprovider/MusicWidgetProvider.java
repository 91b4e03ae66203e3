/*
 * Turns widget button broadcasts into RemoteViews updates and StatusEvent messages posted on the
 * default EventBus, and starts MusicControllerService the first time a song is played. onUpdate
 * binds each button to a broadcast aimed back at this provider. onReceive then reloads the songs
 * from MediaStore, reads the current index from SharedPreferences, redraws the views, posts an
 * event and saves the new index plus the path of the song after it. State is shared through static
 * fields and the "MusicWidget" preferences file. Next, previous and stop do nothing until a play
 * or play-search broadcast has set serviceRunning.
 */
package com.media.musicwidget.widgetprovider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.RemoteViews;

import com.media.musicwidget.R;
import com.media.musicwidget.activity.MusicList;
import com.media.musicwidget.model.SongsMusicStruct;
import com.media.musicwidget.model.StatusEvent;
import com.media.musicwidget.service.MusicControllerService;
import com.media.musicwidget.utils.QueryMusicFromMediaStore;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Implementation of App Widget functionality.
 */
public class MusicWidgetProvider extends AppWidgetProvider {
    /**
     * Name of the private SharedPreferences file that holds the INDEXDATA and PATHDATA keys.
     */
    public static final String MUSICWIDGET = "MusicWidget";
    /**
     * Key for the position of the current song in searchSong, which is not a position in data.
     */
    public static final String INDEXDATA = "IndexData";
    Intent musicService;
    public static final String ACTION_NEXT_SONG = "com.example.musicplayerwidget.NEXT_SONG";
    public static final String ACTION_PLAY_PAUSE_SONG = "com.example.musicplayerwidget.PLAY_PAUSE_SONG";
    public static final String ACTION_PREV_SONG = "com.example.musicplayerwidget.PREV_SONG";
    public static final String ACTION_STOP_SONG = "com.example.musicplayerwidget.STOP_SONG";
    /**
     * Key for the path of the song after the current one in searchSong, written whenever a song is
     * played or changed.
     */
    public static final String PATHDATA = "PathData";
    public static final String LOG_TAG = "WIDGET LOG";
    private static final String ACTION_LIST_SONG = "com.example.musicplayerwidget.LIST_SONG";
    public static final String ACTION_PLAY_SEARCH = "com.jdoe.musicplayerwidget.PLAY_SEARCH";
    public static final String SEARCH_TEXT = "SEARCH_TEXT";
    public static final String SONG_INDEX = "SONG_INDEX";
    public static final String SEARCH_MODE = "SEARCH_MODE";
    public static final int ALBUM = 1;
    public static final int SINGER = 2;
    public static final int ALL_SONG = 3;
    /**
     * These are static because each broadcast may reach a fresh provider instance, so only static
     * fields carry playback state from one click to the next.
     */
    private static boolean serviceRunning = false;
    private static boolean isPlaying = false;
    /**
     * data holds the full MediaStore list and is reloaded on every broadcast that has an action.
     * searchSong is the list that the stored index and nextSong/prevSong refer to.
     */
    static ArrayList<SongsMusicStruct> data = new ArrayList<>();
    static ArrayList<SongsMusicStruct> searchSong = new ArrayList<>();
    public static final String ACTION_STOP_NOTIFICATION = "com.example.musicplayerwidget.STOP_NOTIFICATION";

    @Override
    public void onReceive(final Context context, Intent intent) {
        // A broadcast with no action skips the MediaStore query and all branches below.
        if (intent.getAction() == null) {
            super.onReceive(context, intent);
            return;
        }
        data = QueryMusicFromMediaStore.getAllListSong(context);
        // searchSong is only refilled when it is empty, so a filter applied by PLAY_SEARCH stays
        // in force for later clicks. A filter that matched nothing is replaced by the whole list
        // on the next broadcast.
        if (searchSong.isEmpty()) {
            searchSong = QueryMusicFromMediaStore.getAllListSong(context);
        }
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.music_widget_layout);
        SharedPreferences preferences = context.getSharedPreferences(MUSICWIDGET, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        musicService = new Intent(context, MusicControllerService.class);
        musicService.setAction("com.example.customnotification.action.startforeground");
        // The stored index points into searchSong, not into data, and defaults to 0 when nothing
        // is saved or when it lies past the end of searchSong.
        final int storedIndex = preferences.getInt(INDEXDATA, 0);
        final int songIndex = storedIndex < searchSong.size() ? storedIndex : 0;
        // Each test calls contains on the constant, so it matches any action that is a substring
        // of that constant, not just an exact match. The empty-list case is handled by the branch
        // that follows.
        if (ACTION_PLAY_PAUSE_SONG.contains(intent.getAction()) && !searchSong.isEmpty()) {
            if (!serviceRunning) {
                Log.e(LOG_TAG, "run service");
                context.startService(musicService);
                serviceRunning = true;
            }
            rv.setTextViewText(R.id.text_artist, searchSong.get(songIndex).getNameArtist());
            rv.setTextViewText(R.id.text_song, searchSong.get(songIndex).getNameSong());
            rv.setTextViewText(R.id.text_album, searchSong.get(songIndex).getAlbum());
            Uri uri = QueryMusicFromMediaStore.getAlbumartURI(context, searchSong.get(songIndex).getIdAlbum());
            if (uri != null && !uri.toString().equals("")) {
                rv.setImageViewUri(R.id.album_art, uri);
            } else {
                rv.setImageViewResource(R.id.album_art, R.drawable.music);
            }
            // isPlaying chooses the direction of the toggle: from not playing it shows the pause
            // icon and posts PLAY, and from playing it shows the play icon and posts PAUSE.
            if (!isPlaying) {
                Log.e(LOG_TAG, " play");
                rv.setImageViewResource(R.id.btn_play_pause, R.drawable.pause);
                // The interval is longer than the 300 ms total, so the timer only serves to post
                // PLAY about 300 ms after onReceive has returned. Until then the service started
                // just above keeps running on its own.
                new CountDownTimer(300, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        EventBus.getDefault().post(new StatusEvent(StatusEvent.PLAY,
                                searchSong.get(songIndex)));
                    }
                }.start();
                // This stores the path of the following song, not the current one. With 3 songs
                // and index 2, nextSong wraps to 0 and song 0's path is saved.
                editor.putString(PATHDATA, searchSong.get(nextSong(songIndex)).getSongpath());
                editor.apply();
                isPlaying = true;
            } else {
                Log.e(LOG_TAG, "pause");
                rv.setImageViewResource(R.id.btn_play_pause, R.drawable.play);
                EventBus.getDefault().post(new StatusEvent(StatusEvent.PAUSE,
                        searchSong.get(songIndex)));
                isPlaying = false;
            }
            updateContent(context, rv);

        } else if (ACTION_PLAY_PAUSE_SONG.contains(intent.getAction()) && searchSong.isEmpty()) {
            rv.setTextViewText(R.id.text_song, "No Song");
            rv.setTextViewText(R.id.text_album, "");
            rv.setTextViewText(R.id.text_artist, "");
            updateContent(context, rv);
        } else if (ACTION_NEXT_SONG.contains(intent.getAction()) && !searchSong.isEmpty()) {
            if (serviceRunning) {
                EventBus.getDefault().post(new StatusEvent(StatusEvent.NEXT,
                        searchSong.get(nextSong(songIndex))));
                rv.setImageViewResource(R.id.btn_play_pause, R.drawable.pause);
                rv.setTextViewText(R.id.text_artist, searchSong.get(nextSong(songIndex)).getNameArtist());
                rv.setTextViewText(R.id.text_song, searchSong.get(nextSong(songIndex)).getNameSong());
                rv.setTextViewText(R.id.text_album, searchSong.get(nextSong(songIndex)).getAlbum());
                Uri uri = QueryMusicFromMediaStore.getAlbumartURI(context, searchSong.get(nextSong(songIndex)).getIdAlbum());
                if (uri != null && !uri.toString().equals("")) {
                    rv.setImageViewUri(R.id.album_art, uri);
                } else {
                    rv.setImageViewResource(R.id.album_art, R.drawable.music);
                }
                editor.putInt(INDEXDATA, nextSong(songIndex));
                editor.putString(PATHDATA, searchSong.get(nextSong(nextSong(songIndex))).getSongpath());
                editor.apply();
                isPlaying = true;
                updateContent(context, rv);
            }
        } else if (ACTION_PREV_SONG.contains(intent.getAction()) && !searchSong.isEmpty()) {
            if (serviceRunning) {
                EventBus.getDefault().post(new StatusEvent(StatusEvent.PREV,
                        searchSong.get(prevSong(songIndex))));
                rv.setImageViewResource(R.id.btn_play_pause, R.drawable.pause);
                rv.setTextViewText(R.id.text_artist, searchSong.get(prevSong(songIndex)).getNameArtist());
                rv.setTextViewText(R.id.text_song, searchSong.get(prevSong(songIndex)).getNameSong());
                rv.setTextViewText(R.id.text_album, searchSong.get(prevSong(songIndex)).getAlbum());
                Uri uri = QueryMusicFromMediaStore.getAlbumartURI(context, searchSong.get(prevSong(songIndex)).getIdAlbum());
                if (uri != null && !uri.toString().equals("")) {
                    rv.setImageViewUri(R.id.album_art, uri);
                } else {
                    rv.setImageViewResource(R.id.album_art, R.drawable.music);
                }
                editor.putInt(INDEXDATA, prevSong(songIndex));
                editor.putString(PATHDATA, searchSong.get(nextSong(prevSong(songIndex))).getSongpath());
                editor.apply();
                isPlaying = true;
                updateContent(context, rv);
            }
        } else if (ACTION_STOP_SONG.contains(intent.getAction()) && !searchSong.isEmpty()) {
            if (serviceRunning) {
                rv.setImageViewResource(R.id.btn_play_pause, R.drawable.play);
                rv.setTextViewText(R.id.text_song, "Music Player");
                rv.setTextViewText(R.id.text_album, "");
                rv.setTextViewText(R.id.text_artist, "");
                EventBus.getDefault().post(new StatusEvent(StatusEvent.STOP,
                        searchSong.get(songIndex)));
                isPlaying = false;
                updateContent(context, rv);
            }
        } else if (ACTION_LIST_SONG.contains(intent.getAction())) {
            // FLAG_ACTIVITY_NEW_TASK is required here because the context of a broadcast receiver
            // is not an activity.
            Intent intent2 = new Intent(context, MusicList.class);
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent2);
        } else if (ACTION_PLAY_SEARCH.contains(intent.getAction())) {
            // PLAY_SEARCH rebuilds searchSong from the extras and then plays the song at
            // SONG_INDEX within the new list.
            if (!serviceRunning) {
                context.startService(musicService);
                serviceRunning = true;
            }
            final int chosenIndex = intent.getIntExtra(SONG_INDEX, 0);
            String searchText = intent.getStringExtra(SEARCH_TEXT);
            if (searchText == null || searchText.equals("")) {
                // A missing or empty search text makes searchSong the same list object as data, so
                // every song becomes selectable again.
                searchSong = data;
            } else {
                // ALBUM matches album names and SINGER matches artist names. Any other mode value,
                // including ALL_SONG and the default 0, matches song titles. Matching is a
                // case-insensitive substring test, so "rock" matches "Rock Anthems".
                int mode = intent.getIntExtra(SEARCH_MODE, 0);
                searchSong.clear();
                if (mode == ALBUM) {
                    for (SongsMusicStruct song : data) {
                        if (song.getAlbum().toLowerCase().contains(searchText.toLowerCase()))
                            searchSong.add(song);
                    }
                } else if (mode == SINGER) {
                    for (SongsMusicStruct song : data) {
                        if (song.getNameArtist().toLowerCase().contains(searchText.toLowerCase()))
                            searchSong.add(song);
                    }
                } else {
                    for (SongsMusicStruct song : data) {
                        if (song.getNameSong().toLowerCase().contains(searchText.toLowerCase()))
                            searchSong.add(song);
                    }
                }
            }
            // An out-of-range index leaves the views and preferences unchanged, but searchSong has
            // already been replaced by the new filter.
            if (chosenIndex < 0 || chosenIndex >= searchSong.size()) {
                super.onReceive(context, intent);
                return;
            }
            // The play icon set here is followed by the pause icon set further down. RemoteViews
            // applies its actions in order, so the later call wins.
            rv.setImageViewResource(R.id.btn_play_pause, R.drawable.play);
            // The running song is stopped first, and PLAY for the chosen song is posted by the
            // one-second timer below.
            if (serviceRunning)
                EventBus.getDefault().post(new StatusEvent(StatusEvent.STOP,
                        searchSong.get(chosenIndex)));
            isPlaying = false;
            rv.setTextViewText(R.id.text_artist, searchSong.get(chosenIndex).getNameArtist());
            rv.setTextViewText(R.id.text_song, searchSong.get(chosenIndex).getNameSong());
            rv.setTextViewText(R.id.text_album, searchSong.get(chosenIndex).getAlbum());
            Uri uri = QueryMusicFromMediaStore.getAlbumartURI(context, searchSong.get(chosenIndex).getIdAlbum());
            if (uri != null && !uri.toString().equals("")) {
                rv.setImageViewUri(R.id.album_art, uri);
            } else {
                rv.setImageViewResource(R.id.album_art, R.drawable.music);
            }
            rv.setImageViewResource(R.id.btn_play_pause, R.drawable.pause);
            // As in the other branches, PATHDATA holds the song after the chosen one, while
            // INDEXDATA holds the chosen one itself.
            editor.putString(PATHDATA, searchSong.get(nextSong(chosenIndex)).getSongpath());
            editor.putInt(INDEXDATA, chosenIndex);
            editor.apply();
            // chosenIndex is final so the timer callback can read it after onReceive has returned.
            new CountDownTimer(1000, 1000) {
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    EventBus.getDefault().post(new StatusEvent(StatusEvent.PLAY,
                            searchSong.get(chosenIndex)));
                }
            }.start();

            isPlaying = true;
            updateContent(context, rv);
        } else if (ACTION_STOP_NOTIFICATION.contains(intent.getAction())) {
            // Clearing serviceRunning means the next play or play-search broadcast calls
            // startService again. The stored index goes back to 0 whether or not the service was
            // running.
            rv.setImageViewResource(R.id.btn_play_pause, R.drawable.play);
            if (serviceRunning) {
                EventBus.getDefault().post(new StatusEvent(StatusEvent.STOP_ALL,
                        searchSong.get(songIndex)));
                serviceRunning = false;
                isPlaying = false;
            }
            editor.putInt(INDEXDATA, 0);
            editor.apply();
            updateContent(context, rv);
        }
        // Every action is also passed to the base class, which is how the standard widget
        // broadcasts reach onUpdate and onDeleted.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences preferences = context.getSharedPreferences(MUSICWIDGET, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(INDEXDATA, 0);
        editor.apply();
        for (int appWidgetId : appWidgetIds) {
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.music_widget_layout);

            Intent intentNextSong = new Intent(context, MusicWidgetProvider.class);
            intentNextSong.setAction(ACTION_NEXT_SONG);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intentNextSong, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.btn_next, pendingIntent);

            Intent intentPrevSong = new Intent(context, MusicWidgetProvider.class);
            intentPrevSong.setAction(ACTION_PREV_SONG);
            PendingIntent pendingIntentPrev = PendingIntent.getBroadcast(context, 0, intentPrevSong, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.btn_prev, pendingIntentPrev);

            Intent intentPlaySong = new Intent(context, MusicWidgetProvider.class);
            intentPlaySong.setAction(ACTION_PLAY_PAUSE_SONG);
            PendingIntent pendingIntentPS = PendingIntent.getBroadcast(context, 0, intentPlaySong, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.btn_play_pause, pendingIntentPS);

            Intent intentStopSong = new Intent(context, MusicWidgetProvider.class);
            intentStopSong.setAction(ACTION_STOP_SONG);
            PendingIntent pendingIntentStop = PendingIntent.getBroadcast(context, 0, intentStopSong, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.btn_stop, pendingIntentStop);

            Intent intentList = new Intent(context, MusicWidgetProvider.class);
            intentList.setAction(ACTION_LIST_SONG);
            PendingIntent pendingIntentList = PendingIntent.getBroadcast(context, 0, intentList, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.list, pendingIntentList);

            appWidgetManager.updateAppWidget(appWidgetId, rv);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * This pushes the views to every instance of this provider at once, not to a single widget id.
     * The update is partial, so the click handlers set in onUpdate stay.
     */
    private void updateContent(Context context, RemoteViews remoteViews) {
        // The ComponentName selects every placed instance of this provider, so all widgets show
        // the same song.
        ComponentName thisWidget = new ComponentName(context, MusicWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(thisWidget), remoteViews);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // isPlaying is left as it was, so a widget added later starts with the old toggle state.
        serviceRunning = false;
        EventBus.getDefault().post(new StatusEvent(StatusEvent.REMOVE));
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * Wraps the index forward around searchSong. With 3 songs, 0 becomes 1 and 2 becomes 0.
     * Callers pass an index that is already within range.
     */
    public static int nextSong(int location) {
        return location == searchSong.size() - 1 ? 0 : location + 1;
    }

    /**
     * Wraps the index backward around searchSong. With 3 songs, 0 becomes 2 and 2 becomes 1.
     */
    private int prevSong(int location) {
        return location == 0 ? searchSong.size() - 1 : location - 1;
    }
}

/*
 * Shows the songs of one artist chosen in MusicList and sends a play request to the widget when a
 * song is tapped. onCreate reads the artist name, keeps the media store songs whose artist matches
 * it ignoring case, and titles the screen with that name. A tap stores the song's artist name in
 * searchText before PlayMusicList sends it with mode SINGER.
 */
package com.media.musicwidget.activity;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.media.musicwidget.R;
import com.media.musicwidget.adapter.ListSongAdapter;
import com.media.musicwidget.model.SongsMusicStruct;
import com.media.musicwidget.utils.QueryMusicFromMediaStore;
import com.media.musicwidget.widgetprovider.MusicWidgetProvider;

import java.util.ArrayList;

public class SongByArtist extends Activity {
    ListView lv2Song;
    /**
     * Reuses the album screen's layout and views, so this header field shows the artist name here.
     */
    TextView albumName;

    ArrayList<SongsMusicStruct> allSong;
    ArrayList<SongsMusicStruct> songByArtists;

    /**
     * Null until a row is tapped; the click handler sets it before PlayMusicList reads it.
     */
    String searchText = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.song_by_album);
        // The extra must be present, since it is lowercased in the filter below.
        final String artistName = getIntent().getStringExtra(MusicList.NAME_ARTIST);
        lv2Song = findViewById(R.id.lv2_song_by_album);
        albumName = findViewById(R.id.lv2_album_name);
        allSong = QueryMusicFromMediaStore.getAllListSong(SongByArtist.this);
        songByArtists = new ArrayList<>();
        for (SongsMusicStruct song : allSong) {
            // Whole-name comparison ignoring case, unlike the substring filter in MusicList:
            // "ABBA" matches "abba" but not "ABBA Gold".
            if (song.getNameArtist().toLowerCase().equals(artistName.toLowerCase())) {
                songByArtists.add(song);
            }
        }
        final ListSongAdapter adapter = new ListSongAdapter(SongByArtist.this, R.layout.allsong_item, songByArtists);
        lv2Song.setAdapter(adapter);

        // The title comes from the first match, so at least one song must match the artist name.
        albumName.setText(songByArtists.get(0).getNameArtist().toUpperCase());
        lv2Song.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the tapped song's artist name as written, not the lowercased form used
                // for matching.
                searchText = songByArtists.get(position).getNameArtist();
                PlayMusicList(position);
                adapter.isPlaying(position);
            }
        });
    }

    private void PlayMusicList(int position) {
        Intent intent = new Intent(this, MusicWidgetProvider.class);
        intent.setAction("com.jdoe.musicplayerwidget.PLAY_SEARCH");
        intent.putExtra("SONG_INDEX", position);
        intent.putExtra("SEARCH_TEXT", searchText);
        // position indexes songByArtists, the artist-only list, which matches the SINGER mode and
        // artist name sent with it.
        intent.putExtra("SEARCH_MODE", MusicWidgetProvider.SINGER);
        int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), MusicWidgetProvider.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
    }
}

/*
 * Shows the songs of one album chosen in MusicList and sends a play request to the widget when a
 * song is tapped. onCreate reads the album id, keeps the media store songs with that id and titles
 * the screen with the album name. A tap stores that album name in searchText before PlayMusicList
 * sends it with mode ALBUM.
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

public class SongByAlbum extends Activity {
    ListView lv2Song;
    TextView albumName;

    ArrayList<SongsMusicStruct> allSong;
    ArrayList<SongsMusicStruct> songByAlbums;

    /**
     * Null until a row is tapped; the click handler sets it before PlayMusicList reads it.
     */
    String searchText = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.song_by_album);
        // Defaults to 0 when the extra is absent, in which case only songs whose album id is 0 are
        // kept.
        final long id = getIntent().getLongExtra(MusicList.ID_ALBUM, 0);
        lv2Song = findViewById(R.id.lv2_song_by_album);
        albumName = findViewById(R.id.lv2_album_name);
        allSong = QueryMusicFromMediaStore.getAllListSong(SongByAlbum.this);
        songByAlbums = new ArrayList<>();
        // Exact id match, keeping songs in the order getAllListSong returned them.
        for (SongsMusicStruct song : allSong) {
            if (song.getIdAlbum() == id) {
                songByAlbums.add(song);
            }
        }
        final ListSongAdapter adapter = new ListSongAdapter(SongByAlbum.this, R.layout.allsong_item, songByAlbums);
        lv2Song.setAdapter(adapter);

        // The title comes from the first match, so at least one song must carry this album id.
        albumName.setText(songByAlbums.get(0).getAlbum().toUpperCase());
        lv2Song.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                searchText = songByAlbums.get(position).getAlbum();
                PlayMusicList(position);
                adapter.isPlaying(position);
            }
        });
    }

    private void PlayMusicList(int position) {
        Intent intent = new Intent(this, MusicWidgetProvider.class);
        intent.setAction("com.jdoe.musicplayerwidget.PLAY_SEARCH");
        // position indexes songByAlbums, the album-only list, which matches the ALBUM mode and
        // album name sent with it.
        intent.putExtra("SONG_INDEX", position);
        intent.putExtra("SEARCH_TEXT", searchText);
        intent.putExtra("SEARCH_MODE", MusicWidgetProvider.ALBUM);
        int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), MusicWidgetProvider.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
    }
}

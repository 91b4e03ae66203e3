/*
 * Lets the user browse songs, albums or artists from the device media store, filter the current
 * list by typed text, and start playback through the home-screen widget. A background task fills
 * the three lists at startup and shows all songs. Each of the three tab buttons re-queries one
 * list, swaps the list view's adapter and click listener, and sets searchMode. The text watcher
 * reads searchMode to decide which list to filter. Tapping a song broadcasts a play request to
 * every widget instance, while tapping an album or artist opens a screen listing only its songs.
 */
package com.media.musicwidget.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.media.musicwidget.R;
import com.media.musicwidget.adapter.ListAlbumAdapter;
import com.media.musicwidget.adapter.ListArtistAdapter;
import com.media.musicwidget.adapter.ListSongAdapter;
import com.media.musicwidget.model.AlbumMusicStruct;
import com.media.musicwidget.model.ArtistMusicStruct;
import com.media.musicwidget.model.SongsMusicStruct;
import com.media.musicwidget.utils.QueryMusicFromMediaStore;
import com.media.musicwidget.widgetprovider.MusicWidgetProvider;
import com.mobiads.me.Start;

import java.util.ArrayList;

public class MusicList extends Activity {
    private ImageButton btnAlbum;
    private ListView listSong;
    private EditText search;
    private TextView noSong;

    private ImageButton btnAllSong;
    private ImageButton btnArtist;

    /**
     * Replaced both by the loader and by the all-songs tab; the click listeners read this field at
     * tap time, so they mark the row in whichever adapter is current.
     */
    ListSongAdapter allSongadapter;
    /**
     * Full, unfiltered lists. The tab handlers reassign them with fresh queries, and the text
     * watcher always filters from whatever these fields hold when it runs.
     */
    ArrayList<SongsMusicStruct> allSong;

    ListAlbumAdapter allAlbumAdapter;
    ArrayList<AlbumMusicStruct> allAlbum;

    ListArtistAdapter allArtistAdapter;
    ArrayList<ArtistMusicStruct> allArtist;

    /**
     * Filtered results rebuilt on every text change. The click listeners index into them by the
     * tapped position, so a position always matches the rows the filtered adapter shows.
     */
    ArrayList<SongsMusicStruct> searchSongs;
    ArrayList<AlbumMusicStruct> searchAlbum;
    ArrayList<ArtistMusicStruct> searchArtist;

    /**
     * Last filter text, sent with every play request. An empty value filters nothing out, since
     * every string contains the empty string.
     */
    String searchText = "";
    /**
     * Selects which list the watcher filters: 1 means artists, 2 means albums, and any other value
     * means songs. Each tab handler sets it last.
     */
    int searchMode = 0;

    /**
     * Intent extra keys; SongByArtist and SongByAlbum read them to learn which artist or album to
     * show.
     */
    public static final String NAME_ARTIST = "name artist";
    public static final String ID_ALBUM = "id album";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music);
        Start.run(this, "jdoe.musicwidget");

        btnAlbum = findViewById(R.id.album);
        btnAllSong = findViewById(R.id.all_song);
        btnArtist = findViewById(R.id.aritst);
        listSong = findViewById(R.id.list_song);
        search = findViewById(R.id.search_song);
        noSong = findViewById(R.id.nosong_text);


        // Empty lists until the loader finishes, so a keystroke before then filters an empty list
        // instead of a null field.
        allSong = new ArrayList<>();
        allAlbum = new ArrayList<>();
        allArtist = new ArrayList<>();

        searchSongs = new ArrayList<>();
        searchAlbum = new ArrayList<>();
        searchArtist = new ArrayList<>();

        // Runs the media store queries off the main thread; the lists above are replaced once it
        // completes.
        new LoadingAllSong(MusicList.this).execute();

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchText = search.getText().toString();
                // Cleared in place before refilling, so the previous results never carry over into
                // the new filter.
                searchSongs.clear();
                searchAlbum.clear();
                searchArtist.clear();
                // Matching is a case-insensitive substring test: typing "LOVE" keeps an entry
                // named "Endless love".
                if (searchMode == 2) {
                    for (AlbumMusicStruct album : allAlbum) {
                        if (album.getNameAlbum().toLowerCase().contains(searchText.toLowerCase())) {
                            searchAlbum.add(album);
                        }
                    }
                    // A fresh adapter and listener are installed on every keystroke, so both the
                    // list view and the tap handler point at the filtered list.
                    final ListAlbumAdapter albumSearchAdapter = new ListAlbumAdapter(MusicList.this, R.layout.album_item, searchAlbum);
                    listSong.setAdapter(albumSearchAdapter);
                    listSong.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(MusicList.this, SongByAlbum.class);
                            // position indexes the filtered list, so the album id is read from
                            // searchAlbum, not allAlbum.
                            intent.putExtra(ID_ALBUM, searchAlbum.get(position).getIdAlbum());
                            startActivity(intent);
                        }
                    });
                    if (!searchAlbum.isEmpty()) {
                        noSong.setVisibility(View.GONE);
                    } else {
                        noSong.setVisibility(View.VISIBLE);
                    }
                } else if (searchMode == 1) {
                    for (ArtistMusicStruct artist : allArtist) {
                        // Artists are filtered by name; the name, not an id, is what SongByArtist
                        // receives.
                        if (artist.getStrArtist().toLowerCase().contains(searchText.toLowerCase())) {
                            searchArtist.add(artist);
                        }
                    }
                    final ListArtistAdapter artistSearchAdapter = new ListArtistAdapter(MusicList.this, R.layout.artist_item, searchArtist);
                    listSong.setAdapter(artistSearchAdapter);
                    listSong.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(MusicList.this, SongByArtist.class);
                            intent.putExtra(NAME_ARTIST, searchArtist.get(position).getStrArtist());
                            startActivity(intent);
                        }
                    });
                    if (!searchArtist.isEmpty()) {
                        noSong.setVisibility(View.GONE);
                    } else {
                        noSong.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Reached for mode 0 and for any value other than 1 or 2; songs are filtered
                    // by title.
                    for (SongsMusicStruct song : allSong) {
                        if (song.getNameSong().toLowerCase().contains(searchText.toLowerCase())) {
                            searchSongs.add(song);
                        }
                    }
                    final ListSongAdapter songSearchAdapter = new ListSongAdapter(MusicList.this, R.layout.allsong_item, searchSongs);
                    listSong.setAdapter(songSearchAdapter);
                    listSong.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The index sent is the row in the filtered list, so it is passed
                            // together with searchText and the mode that produced that list.
                            PlayMusicList(position);
                            songSearchAdapter.isPlaying(position);
                        }
                    });
                    if (!searchSongs.isEmpty()) {
                        noSong.setVisibility(View.GONE);
                    } else {
                        noSong.setVisibility(View.VISIBLE);
                    }
                }

            }
        });

        // All songs is the starting view. Keeping its button disabled makes PlayMusicList report
        // ALL_SONG before any tab is pressed.
        btnAllSong.setEnabled(false);
        btnAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search.setHint("Search for Album");
                // Clearing the box fires the watcher while searchMode still holds the previous
                // tab's value; the full-list adapter set a few lines below replaces whatever the
                // watcher installed.
                search.setText("");
                btnAllSong.setEnabled(true);
                // The disabled button marks the active tab; PlayMusicList reads these states to
                // choose the mode it reports.
                btnAlbum.setEnabled(false);
                btnArtist.setEnabled(true);
                // Re-queried on every tap, so the list reflects the media store at that moment,
                // and later keystrokes filter this new list.
                allAlbum = QueryMusicFromMediaStore.getAlbumSongs(getApplicationContext());
                allAlbumAdapter = new ListAlbumAdapter(MusicList.this, R.layout.album_item, allAlbum);
                listSong.setAdapter(allAlbumAdapter);
                listSong.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(MusicList.this, SongByAlbum.class);
                        intent.putExtra(ID_ALBUM, allAlbum.get(position).getIdAlbum());
                        startActivity(intent);
                    }
                });
                // Set only after the box was cleared, so the watcher run triggered by setText used
                // the old mode, and later keystrokes filter albums.
                searchMode = 2;
            }
        });

        btnArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search.setHint("Search for Singer");
                search.setText("");
                btnAllSong.setEnabled(true);
                btnAlbum.setEnabled(true);
                btnArtist.setEnabled(false);
                allArtist = QueryMusicFromMediaStore.getListArtist(getApplicationContext());
                allArtistAdapter = new ListArtistAdapter(MusicList.this, R.layout.artist_item, allArtist);
                listSong.setAdapter(allArtistAdapter);
                listSong.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(MusicList.this, SongByArtist.class);
                        intent.putExtra(NAME_ARTIST, allArtist.get(position).getStrArtist());
                        startActivity(intent);
                    }
                });
                searchMode = 1;
            }
        });

        btnAllSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search.setHint("Search All Song");
                search.setText("");
                btnAllSong.setEnabled(false);
                btnAlbum.setEnabled(true);
                btnArtist.setEnabled(true);
                // Re-queried on every tap so the list matches the media store's current content.
                allSong = QueryMusicFromMediaStore.getAllListSong(getApplicationContext());
                allSongadapter = new ListSongAdapter(MusicList.this, R.layout.allsong_item, allSong);
                listSong.setAdapter(allSongadapter);
                listSong.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // searchText is empty here, because setText above ran the watcher, so
                        // position indexes the unfiltered song list.
                        PlayMusicList(position);
                        allSongadapter.isPlaying(position);
                    }
                });
                searchMode = 0;
            }
        });
    }

    /**
     * Loads all lists on a worker thread behind a progress dialog that a touch outside cannot
     * close, then shows the song list.
     */
    private class LoadingAllSong extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;

        public LoadingAllSong(MusicList activity) {
            // Built with the activity rather than the application context, because a dialog needs
            // an activity window to appear in.
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Please wait...");
            dialog.setTitle("Loading");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // These assignments run on the worker thread; onPostExecute runs on the main thread
            // after this returns and is where the results are first displayed.
            allSong = QueryMusicFromMediaStore.getAllListSong(getApplicationContext());
            allAlbum = QueryMusicFromMediaStore.getAlbumSongs(getApplicationContext());
            allArtist = QueryMusicFromMediaStore.getListArtist(getApplicationContext());
            // searchSongs is filled from its own query call rather than set to allSong, and it is
            // what the first adapter wraps.
            searchSongs = QueryMusicFromMediaStore.getAllListSong(getApplicationContext());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // With no songs found, no adapter is set and only the no-songs text shows.
            if (!searchSongs.isEmpty()) {
                noSong.setVisibility(View.GONE);
                allSongadapter = new ListSongAdapter(getApplicationContext(), R.layout.allsong_item, searchSongs);
                listSong.setAdapter(allSongadapter);
                listSong.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        allSongadapter.isPlaying(position);
                        PlayMusicList(position);
                    }
                });
            } else {
                noSong.setVisibility(View.VISIBLE);
            }
            // Dismissed only while still showing.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Broadcasts a play request to MusicWidgetProvider addressed to every placed instance of that
     * widget, carrying the tapped index plus the search text and mode that produced the list it
     * came from.
     */
    private void PlayMusicList(int position) {
        Intent intent = new Intent(this, MusicWidgetProvider.class);
        intent.setAction("com.jdoe.musicplayerwidget.PLAY_SEARCH");
        intent.putExtra("SONG_INDEX", position);
        intent.putExtra("SEARCH_TEXT", searchText);
        // The mode comes from the disabled tab button: with the album tab active, btnAlbum is
        // disabled and ALBUM is sent; if neither album nor artist is disabled, ALL_SONG is sent.
        if (!btnAlbum.isEnabled()) {
            intent.putExtra("SEARCH_MODE", MusicWidgetProvider.ALBUM);
        } else if (!btnArtist.isEnabled()) {
            intent.putExtra("SEARCH_MODE", MusicWidgetProvider.SINGER);
        } else {
            intent.putExtra("SEARCH_MODE", MusicWidgetProvider.ALL_SONG);
        }
        // Ids of all instances of this widget provider, attached so the receiver knows which
        // widgets the request targets.
        int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), MusicWidgetProvider.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
    }
}

/*
 * Turns a list of album records into list rows, filling album name, artist, song count and cover
 * art into the album row layout. A recycled row is reused when the list view supplies one. The
 * cover art URI is fetched from QueryMusicFromMediaStore by album id on every bind.
 */
package com.media.musicwidget.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.media.musicwidget.R;
import com.media.musicwidget.model.AlbumMusicStruct;
import com.media.musicwidget.utils.QueryMusicFromMediaStore;

import java.util.ArrayList;

/**
 * Binds AlbumMusicStruct rows into R.layout.album_item. The list passed in is the same one kept in
 * albums, so getItem and albums see the same items.
 */
public class ListAlbumAdapter extends ArrayAdapter<AlbumMusicStruct> {
    Context context;
    ArrayList<AlbumMusicStruct> albums;

    public ListAlbumAdapter(Context context, int resource,ArrayList<AlbumMusicStruct> albums) {
        super(context, resource, albums);
        this.context = context;
        this.albums = albums;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            // Inflated with a null parent, so the list does not apply the layout parameters of the
            // row's XML root.
            v = vi.inflate(R.layout.album_item, null);

        }

        // getItem reads the list given to the constructor. For a null item the row is returned
        // unfilled, so a recycled row keeps its old text.
        AlbumMusicStruct p = getItem(position);
        if (p != null) {

            TextView nameAlbum = v.findViewById(R.id.album_name_item);
            TextView nameArtist = v.findViewById(R.id.artist_item);
            TextView numberSong = v.findViewById(R.id.number_song_item);
            ImageView albumArt = v.findViewById(R.id.album_art_item);

            nameAlbum.setText(p.getNameAlbum());
            nameArtist.setText(p.getAlbArtist());
            // The count is joined with no space: a count string of "12" shows as "12songs", and a
            // null count shows as "nullsongs".
            numberSong.setText(p.getNumberSonginAlbum() + "songs");
            Uri albumArtUri = QueryMusicFromMediaStore.getAlbumartURI(context,p.getIdAlbum());
              albumArt.setImageURI(albumArtUri);
        }

        return v;
    }

}

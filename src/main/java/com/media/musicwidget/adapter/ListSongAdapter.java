/*
 * Shows songs as numbered rows with the artist name and a playing marker, driven by each item's
 * isShow flag. isPlaying sets the flag on one position, clears it on every other, then asks the
 * list to redraw. getView then shows the marker on that single row.
 */
package com.media.musicwidget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.media.musicwidget.R;
import com.media.musicwidget.model.SongsMusicStruct;

import java.util.ArrayList;

public class ListSongAdapter extends ArrayAdapter<SongsMusicStruct> {
    Context context;
    ArrayList<SongsMusicStruct> songs;
    /**
     * Holds the marker of whichever row was bound last; every bind of a non-null item overwrites
     * it.
     */
    ImageView playingIcon;

    public ListSongAdapter(Context context, int resource, ArrayList<SongsMusicStruct> songs) {
        super(context, resource, songs);
        this.context = context;
        this.songs = songs;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.allsong_item, null);

        }

        SongsMusicStruct p = getItem(position);
        if (p != null) {
            TextView nameSong = v.findViewById(R.id.name_song_item);
            TextView nameArtist = v.findViewById(R.id.name_artist_item);
            playingIcon = v.findViewById(R.id.isplaying);

            // Numbering starts at 1: position 0 shows as "1. " followed by the song name.
            int songNum = position + 1;
            nameSong.setText(songNum + ". " + p.getNameSong());
            nameArtist.setText(p.getNameArtist());

            // VISIBLE and INVISIBLE both set on every bind, so a recycled row never keeps a stale
            // marker.
            if (p.isShow() == true) {
                playingIcon.setVisibility(View.VISIBLE);
            }else {
                playingIcon.setVisibility(View.INVISIBLE);
            }

        }

        return v;
    }

    /**
     * ArrayList.get throws for a position outside the list, before any flag is cleared.
     */
    public void isPlaying(int position) {
        songs.get(position).setShow(true);

        for (int i = 0; i< songs.size();i++){
            if (i != position){
                songs.get(i).setShow(false);
            }
        }

        notifyDataSetChanged();
    }


}

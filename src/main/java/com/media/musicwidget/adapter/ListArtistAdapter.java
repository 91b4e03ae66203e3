/*
 * Shows a list of artist records as rows holding only the artist name. A recycled row is reused
 * when the list view supplies one, and the artist row layout is inflated otherwise.
 */
package com.media.musicwidget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.media.musicwidget.R;
import com.media.musicwidget.model.ArtistMusicStruct;

import java.util.ArrayList;

public class ListArtistAdapter extends ArrayAdapter<ArtistMusicStruct> {
    Context context;
    ArrayList<ArtistMusicStruct> artists;

    public ListArtistAdapter(Context context, int resource, ArrayList<ArtistMusicStruct> artists) {
        super(context, resource, artists);
        this.context = context;
        this.artists = artists;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            // A null parent means the list does not apply the layout parameters of the row's XML
            // root.
            v = vi.inflate(R.layout.artist_item, null);

        }

        // Only non-null items are written, so a null item leaves the row as inflated or as last
        // bound.
        ArtistMusicStruct p = getItem(position);
        if (p != null) {

            TextView nameArtist = v.findViewById(R.id.artist_name_item);

            nameArtist.setText(p.getStrArtist());
        }

        return v;
    }

}

package com.media.musicwidget;

import static com.media.musicwidget.Phone.text;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.media.musicwidget.activity.MusicList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The start (README's start command, not a test): loads a song list into the phone (-Dsongs=FILE,
 * stubs/sample-library.txt by default), places the widget, opens MusicList as the launcher does,
 * taps the first song and prints what the screen and the widget show.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Phone phone = new Phone().load(new File(System.getProperty("songs", "stubs/sample-library.txt")));
        int widget = phone.placeWidget();
        MusicList screen = Robolectric.buildActivity(MusicList.class).setup().get();
        phone.pass(0);
        ListView list = screen.findViewById(R.id.list_song);
        ListAdapter rows = list.getAdapter();
        System.out.println("== MusicList ==");
        if (screen.findViewById(R.id.nosong_text).getVisibility() == View.VISIBLE) {
            System.out.println(((TextView) screen.findViewById(R.id.nosong_text)).getText());
        }
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            System.out.println(text(row, R.id.name_song_item) + "  (" + text(row, R.id.name_artist_item) + ")");
        }
        printWidget(phone.widget(widget), "placed");
        if (rows != null && rows.getCount() > 0) {
            list.performItemClick(rows.getView(0, null, list), 0, 0);
            phone.pass(1500);
            printWidget(phone.widget(widget), "after tapping song 1");
        }
    }

    private static void printWidget(View widget, String when) {
        System.out.println("== widget, " + when + " ==");
        System.out.println("song: " + text(widget, R.id.text_song) + " | artist: " + text(widget, R.id.text_artist)
                + " | album: " + text(widget, R.id.text_album));
    }
}

/*
 * Tests the song list screen over the sample library. Each test gets a fresh Phone; open() loads
 * the sample, places the widget, builds MusicList and drains pending work. The helpers read rows
 * by inflating each adapter view and tap rows with performItemClick. assertWidgetPlays then lets
 * the timers run and checks the widget, the player's file and its state, so one test covers the
 * whole path from a row tap to playback.
 */
package com.media.musicwidget.activity;

import static com.media.musicwidget.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.media.musicwidget.Phone;
import com.media.musicwidget.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicListTest {
    private Phone phone;
    /**
     * Set only by open(); tests that build the screen without open() never read it.
     */
    private int widget;

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
    }

    private MusicList open() throws Exception {
        // The library is loaded before the screen is built, so the screen's queries find the
        // songs.
        phone.loadSample();
        widget = phone.placeWidget();
        MusicList screen = Robolectric.buildActivity(MusicList.class).setup().get();
        // pass(0) runs queued background tasks, main-thread messages and started services without
        // moving the clock.
        phone.pass(0);
        return screen;
    }

    private static List<String> rows(Activity screen, int listId, int textId) {
        ListView list = screen.findViewById(listId);
        List<String> rows = new ArrayList<>();
        // getView(i, null, list) inflates a fresh row each time, so the text read does not depend
        // on which rows the ListView has laid out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(text(list.getAdapter().getView(i, null, list), textId));
        }
        return rows;
    }

    private static void tap(Activity screen, int listId, int position) {
        ListView list = screen.findViewById(listId);
        // The position is passed as both the item position and its id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private void assertWidgetPlays(String song, String path) {
        // 1500 ms lets the pick's broadcast, the service it starts and the widget update all run
        // before the checks.
        phone.pass(1500);
        assertEquals(song, text(phone.widget(widget), R.id.text_song));
        // Comparing DataSource values checks that the player was handed exactly this file path.
        assertEquals(DataSource.toDataSource(path), phone.player().getDataSource());
        assertEquals("STARTED", phone.player().getState().name());
    }

    @Test
    public void opensLibraryNumberedWithArtist() throws Exception {
        MusicList screen = open();
        // The sample songs come back in title order, and each row shows its 1-based number before
        // the title.
        assertEquals(Arrays.asList("1. Amber Light", "2. Dust and Gravel", "3. Last Train Home", "4. Neon Streets",
                "5. Northern Wind", "6. Open Fields"), rows(screen, R.id.list_song, R.id.name_song_item));
        assertEquals("Nora Vale", rows(screen, R.id.list_song, R.id.name_artist_item).get(0));
        assertEquals(View.GONE, screen.findViewById(R.id.nosong_text).getVisibility());
    }

    @Test
    public void emptyLibraryShowsNoSongText() throws Exception {
        // No library is loaded, so the media store is empty when the screen queries it.
        MusicList screen = Robolectric.buildActivity(MusicList.class).setup().get();
        phone.pass(0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.nosong_text).getVisibility());
        // On an empty library the list gets no adapter at all, not an empty one.
        assertNull(((ListView) screen.findViewById(R.id.list_song)).getAdapter());
    }

    @Test
    public void searchFiltersTheCurrentTabIgnoringCase() throws Exception {
        MusicList screen = open();
        EditText search = screen.findViewById(R.id.search_song);
        // Upper-case "NORTH" still matches "Northern Wind", and the numbering restarts at 1 within
        // the filtered rows.
        search.setText("NORTH");
        assertEquals(Arrays.asList("1. Northern Wind"), rows(screen, R.id.list_song, R.id.name_song_item));
        // When no row matches, the no-song text is shown again.
        search.setText("zzz");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.nosong_text).getVisibility());

        // After switching to the album tab, the search text filters album names instead of songs.
        screen.findViewById(R.id.album).performClick();
        search.setText("city");
        assertEquals(Arrays.asList("City Lights"), rows(screen, R.id.list_song, R.id.album_name_item));
        assertEquals(View.GONE, screen.findViewById(R.id.nosong_text).getVisibility());

        // The artist tab's button id is used as spelled in the resources.
        screen.findViewById(R.id.aritst).performClick();
        search.setText("milo");
        assertEquals(Arrays.asList("Milo Grant"), rows(screen, R.id.list_song, R.id.artist_name_item));
    }

    @Test
    public void albumsTabShowsArtistSongCountAndArt() throws Exception {
        MusicList screen = open();
        screen.findViewById(R.id.album).performClick();
        assertEquals(Arrays.asList("City Lights", "Evening Sky", "Quiet Roads"),
                rows(screen, R.id.list_song, R.id.album_name_item));
        ListView list = screen.findViewById(R.id.list_song);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("The Harbor Band", text(first, R.id.artist_item));
        // The count and the word are joined without a space, so two songs show as "2songs".
        assertEquals("2songs", text(first, R.id.number_song_item));
        // The sample gives the first album an art file, so its row gets a drawable.
        assertNotNull(((ImageView) first.findViewById(R.id.album_art_item)).getDrawable());
    }

    @Test
    public void artistsTabListsArtistsByName() throws Exception {
        MusicList screen = open();
        screen.findViewById(R.id.aritst).performClick();
        assertEquals(Arrays.asList("Milo Grant", "Nora Vale", "The Harbor Band"),
                rows(screen, R.id.list_song, R.id.artist_name_item));
    }

    @Test
    public void pickingASongMarksItsRowAndPlaysIt() throws Exception {
        MusicList screen = open();
        // Position 2 is the third row in title order, "Last Train Home".
        tap(screen, R.id.list_song, 2);
        ListView list = screen.findViewById(R.id.list_song);
        // Only the tapped row shows the playing marker; other rows keep it INVISIBLE rather than
        // GONE.
        assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.isplaying).getVisibility());
        assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.isplaying).getVisibility());
        assertWidgetPlays("Last Train Home", "/sdcard/Music/last_train_home.mp3");
    }

    @Test
    public void pickingASearchResultPlaysThatSong() throws Exception {
        MusicList screen = open();
        ((EditText) screen.findViewById(R.id.search_song)).setText("north");
        tap(screen, R.id.list_song, 0);
        assertWidgetPlays("Northern Wind", "/sdcard/Music/northern_wind.mp3");
    }

    /** Taps a row of the album or artist tab and opens the screen that it starts. */
    private static <T extends Activity> T openRow(MusicList screen, int tab, int position, Class<T> type) {
        screen.findViewById(tab).performClick();
        tap(screen, R.id.list_song, position);
        // The started intent is taken from the shadow and used to build the next screen, since
        // Robolectric does not launch it by itself.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void tappingAnAlbumListsItsSongsAndPlaysThePickedOne() throws Exception {
        // Position 1 on the album tab is "Evening Sky", the second album by name.
        SongByAlbum album = openRow(open(), R.id.album, 1, SongByAlbum.class);
        // The header shows the album name in upper case.
        assertEquals("EVENING SKY", ((TextView) album.findViewById(R.id.lv2_album_name)).getText().toString());
        // The album's two songs are listed by title and numbered from 1.
        assertEquals(Arrays.asList("1. Amber Light", "2. Northern Wind"),
                rows(album, R.id.lv2_song_by_album, R.id.name_song_item));
        tap(album, R.id.lv2_song_by_album, 1);
        assertWidgetPlays("Northern Wind", "/sdcard/Music/northern_wind.mp3");
    }

    @Test
    public void tappingAnArtistListsTheirSongsAndPlaysThePickedOne() throws Exception {
        // Position 2 on the artist tab is "The Harbor Band".
        SongByArtist artist = openRow(open(), R.id.aritst, 2, SongByArtist.class);
        assertEquals("THE HARBOR BAND", ((TextView) artist.findViewById(R.id.lv2_album_name)).getText().toString());
        assertEquals(Arrays.asList("1. Last Train Home", "2. Neon Streets"),
                rows(artist, R.id.lv2_song_by_album, R.id.name_song_item));
        // Row 1 of that artist's list is "Neon Streets", and tapping it must play that song's
        // file.
        tap(artist, R.id.lv2_song_by_album, 1);
        assertWidgetPlays("Neon Streets", "/sdcard/Music/neon_streets.mp3");
    }
}

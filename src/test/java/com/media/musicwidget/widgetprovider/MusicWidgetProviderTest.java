/*
 * Tests the home-screen widget through the views it shows. Each test starts from a fresh Phone;
 * place() loads the sample library and places the widget, while the empty-library test places it
 * without loading. press clicks a widget button and lets 1500 ms pass. The text and image helpers
 * read the current widget view each time, and assertPlays checks the song title, the player's file
 * and the STARTED state together.
 */
package com.media.musicwidget.widgetprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;

import com.media.musicwidget.Phone;
import com.media.musicwidget.R;
import com.media.musicwidget.activity.MusicList;
import com.media.musicwidget.service.MusicControllerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicWidgetProviderTest {
    private Phone phone;
    private int widget;

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
    }

    private void place() throws Exception {
        phone.loadSample();
        widget = phone.placeWidget();
    }

    private void press(int button) {
        phone.press(widget, button);
    }

    private String text(int id) {
        // The widget view is fetched again on each call, so it reflects the latest update.
        return Phone.text(phone.widget(widget), id);
    }

    private int image(int id) {
        return Phone.image(phone.widget(widget), id);
    }

    private void assertPlays(String song, String file) {
        assertEquals(song, text(R.id.text_song));
        assertEquals(DataSource.toDataSource("/sdcard/Music/" + file), phone.player().getDataSource());
        assertEquals(State.STARTED, phone.player().getState());
    }

    @Test
    public void placingTheWidgetWiresItsFiveButtons() throws Exception {
        place();
        // R.id.list, which opens the song list, is the fifth clickable view next to the four
        // playback buttons.
        for (int button : new int[]{R.id.btn_play_pause, R.id.btn_next, R.id.btn_prev, R.id.btn_stop, R.id.list}) {
            assertTrue(phone.widget(widget).findViewById(button).hasOnClickListeners());
        }
    }

    @Test
    public void playStartsServiceAndNotificationThenPauses() throws Exception {
        place();
        press(R.id.btn_play_pause);
        // The first press plays the first song in title order.
        assertPlays("Amber Light", "amber_light.mp3");
        assertEquals("Nora Vale", text(R.id.text_artist));
        assertEquals("Evening Sky", text(R.id.text_album));
        assertEquals(R.drawable.pause, image(R.id.btn_play_pause));
        // The service runs in the foreground under notification id 101.
        assertEquals(101, shadowOf(phone.service(MusicControllerService.class)).getLastForegroundNotificationId());

        press(R.id.btn_play_pause);
        assertEquals(State.PAUSED, phone.player().getState());
        assertEquals(R.drawable.play, image(R.id.btn_play_pause));
    }

    @Test
    public void buttonsStillWorkAfterTheHomeScreenRebuildsTheWidget() throws Exception {
        place();
        press(R.id.btn_play_pause);
        // The home screen rebuilds the widget's views from its last RemoteViews; the buttons must
        // still work afterwards.
        shadowOf(AppWidgetManager.getInstance(phone.app)).reconstructWidgetViewAsIfPhoneWasRotated(widget);
        assertEquals("Amber Light", text(R.id.text_song));
        press(R.id.btn_next);
        assertPlays("Dust and Gravel", "dust_and_gravel.mp3");
    }

    @Test
    public void playOnAnEmptyLibraryShowsNoSong() throws Exception {
        // No library is loaded, so play has no song to pick.
        widget = phone.placeWidget();
        press(R.id.btn_play_pause);
        assertEquals("No Song", text(R.id.text_song));
        // With no songs, no service is started.
        assertNull(phone.service(MusicControllerService.class));
    }

    @Test
    public void nextAndPrevMoveOneSongAndWrapAtBothEnds() throws Exception {
        place();
        press(R.id.btn_play_pause);
        // Prev on the first song wraps to the last one, and next on the last wraps back to the
        // first.
        press(R.id.btn_prev);
        assertPlays("Open Fields", "open_fields.mp3");
        press(R.id.btn_next);
        assertPlays("Amber Light", "amber_light.mp3");
        // "Amber Light" has album art, so the widget shows something other than the default music
        // drawable.
        assertNotEquals(R.drawable.music, image(R.id.album_art));
        press(R.id.btn_next);
        assertPlays("Dust and Gravel", "dust_and_gravel.mp3");
        // "Dust and Gravel" has no art, so the default music drawable is shown.
        assertEquals(R.drawable.music, image(R.id.album_art));
        assertEquals(R.drawable.pause, image(R.id.btn_play_pause));
    }

    @Test
    public void stopStopsPlaybackAndShowsMusicPlayer() throws Exception {
        place();
        press(R.id.btn_play_pause);
        press(R.id.btn_stop);
        // Stop leaves the player STOPPED rather than released, and resets the widget's title to
        // "Music Player".
        assertEquals(State.STOPPED, phone.player().getState());
        assertEquals("Music Player", text(R.id.text_song));
        assertEquals(R.drawable.play, image(R.id.btn_play_pause));
    }

    @Test
    public void listButtonOpensMusicList() throws Exception {
        place();
        press(R.id.list);
        // The list button's click starts MusicList, read back from the app's started activities.
        Intent opened = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(MusicList.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void songIndexOutOfRangeLeavesTheWidgetAsItWas() throws Exception {
        place();
        press(R.id.btn_play_pause);
        press(R.id.btn_next);
        // A search for "amber" across all songs matches one song, so index 1 is out of range; the
        // widget must keep playing what it had.
        phone.app.sendBroadcast(new Intent(phone.app, MusicWidgetProvider.class)
                .setAction(MusicWidgetProvider.ACTION_PLAY_SEARCH)
                .putExtra(MusicWidgetProvider.SONG_INDEX, 1)
                .putExtra(MusicWidgetProvider.SEARCH_TEXT, "amber")
                .putExtra(MusicWidgetProvider.SEARCH_MODE, MusicWidgetProvider.ALL_SONG));
        phone.pass(1500);
        assertPlays("Dust and Gravel", "dust_and_gravel.mp3");
        // The stored index lies past the one-song result now: the widget falls back to its first song.
        press(R.id.btn_play_pause);
        // With the song no longer playing, the play button now pauses the player.
        assertEquals(State.PAUSED, phone.player().getState());
        assertEquals("Amber Light", text(R.id.text_song));
    }

    @Test
    public void removingTheWidgetStopsTheService() throws Exception {
        place();
        press(R.id.btn_play_pause);
        // removeWidget delivers APPWIDGET_DELETED to the provider, which must stop the service.
        phone.removeWidget(widget);
        assertNull(phone.service(MusicControllerService.class));
    }
}

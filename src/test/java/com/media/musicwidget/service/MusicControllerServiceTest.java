/*
 * Tests the music service through its notification, phone call states and the end of a song. setUp
 * places the widget over the sample library and presses play, so every test begins with the first
 * song playing and the service running. The notification's big view is inflated into a real view
 * so its buttons can be clicked, and each action is followed by a pass of time so broadcasts and
 * the service can react before the checks.
 */
package com.media.musicwidget.service;

import static com.media.musicwidget.Phone.image;
import static com.media.musicwidget.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;

import com.media.musicwidget.Phone;
import com.media.musicwidget.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicControllerServiceTest {
    private Phone phone;
    private int widget;

    /** The widget placed on the sample library, with its first song playing. */
    @Before
    public void setUp() throws Exception {
        phone = new Phone().loadSample();
        widget = phone.placeWidget();
        phone.press(widget, R.id.btn_play_pause);
    }

    private View notification() {
        NotificationManager manager = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 101 is the id under which the service posts its notification.
        Notification shown = shadowOf(manager).getNotification(101);
        // bigContentView is applied onto a throwaway FrameLayout to get clickable views.
        return shown.bigContentView.apply(phone.app, new FrameLayout(phone.app));
    }

    private void pressInNotification(int button) {
        notification().findViewById(button).performClick();
        phone.pass(1500);
    }

    private void callState(int state) {
        // The shadow reports the new call state to registered listeners, and pass lets the service
        // react.
        shadowOf((TelephonyManager) phone.app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        phone.pass(1500);
    }

    @Test
    public void notificationShowsTheSongAndItsButtonsActThroughTheWidget() throws Exception {
        View shown = notification();
        assertEquals("Amber Light", text(shown, R.id.status_bar_track_name));
        assertEquals("Nora Vale", text(shown, R.id.status_bar_artist_name));
        assertEquals("Evening Sky", text(shown, R.id.status_bar_album_name));
        // While playing, the play button shows the pause drawable.
        assertEquals(R.drawable.pause, image(shown, R.id.status_bar_play));

        // Next from the notification must update both the notification and the widget.
        pressInNotification(R.id.status_bar_next);
        assertEquals("Dust and Gravel", text(notification(), R.id.status_bar_track_name));
        assertEquals("Dust and Gravel", text(phone.widget(widget), R.id.text_song));
        pressInNotification(R.id.status_bar_prev);
        assertEquals("Amber Light", text(phone.widget(widget), R.id.text_song));
        // Prev from the second song returns to the first, and the player reloads its file.
        assertEquals(DataSource.toDataSource("/sdcard/Music/amber_light.mp3"), phone.player().getDataSource());

        pressInNotification(R.id.status_bar_play);
        assertEquals(State.PAUSED, phone.player().getState());
        // Once paused, the notification's button switches to the play drawable.
        assertEquals(R.drawable.play, image(notification(), R.id.status_bar_play));
    }

    @Test
    public void closingTheNotificationStopsPlaybackAndTheService() throws Exception {
        // Moving to the second song first shows that playing again after closing starts over from
        // "Amber Light".
        phone.press(widget, R.id.btn_next);
        // The service is kept here because phone.service returns null once the service is
        // destroyed.
        MusicControllerService service = phone.service(MusicControllerService.class);
        pressInNotification(R.id.status_bar_collapse);
        // END means the player was released, not just stopped.
        assertEquals(State.END, shadowOf(service.mediaPlayer).getState());
        assertNull(phone.service(MusicControllerService.class));

        // Play starts a fresh service, since the old one was removed.
        phone.press(widget, R.id.btn_play_pause);
        assertEquals("Amber Light", text(phone.widget(widget), R.id.text_song));
        assertEquals(State.STARTED, phone.player().getState());
    }

    @Test
    public void aCallPausesAndItsEndResumesOnlyWhatItPaused() throws Exception {
        // 30 seconds of playback gives a non-zero position to compare against after the call.
        phone.pass(30000);
        callState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(State.PAUSED, phone.player().getState());
        int pausedAt = phone.player().getCurrentPositionRaw();
        // Picking up the call keeps the player paused.
        callState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(State.PAUSED, phone.player().getState());
        callState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(State.STARTED, phone.player().getState());
        // The position grows after the call ends, so playback resumed from where the ring paused
        // it.
        assertTrue(phone.player().getCurrentPositionRaw() > pausedAt);

        // Here the user pauses first, so the end of the call must leave the player paused.
        phone.press(widget, R.id.btn_play_pause);
        callState(TelephonyManager.CALL_STATE_RINGING);
        callState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(State.PAUSED, phone.player().getState());
    }

    @Test
    public void aSongThatEndsIsFollowedByTheNext() throws Exception {
        // load() registered each file's duration with ShadowMediaPlayer, so passing this long lets
        // the first song complete and the next one begin.
        phone.pass(184000);
        assertEquals("Dust and Gravel", text(phone.widget(widget), R.id.text_song));
        assertEquals(DataSource.toDataSource("/sdcard/Music/dust_and_gravel.mp3"), phone.player().getDataSource());
        assertEquals(State.STARTED, phone.player().getState());
    }
}

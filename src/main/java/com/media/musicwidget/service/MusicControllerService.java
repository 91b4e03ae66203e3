/*
 * Background service that owns one MediaPlayer, plays songs on StatusEvent messages from the
 * EventBus, and keeps a foreground notification with previous, play/pause, next and close buttons.
 * Notification buttons arrive as start commands. Finished tracks and call state changes arrive
 * through listeners. The service does not change playback for any of these: it broadcasts each as
 * an action to all MusicWidgetProvider instances, and the player changes only when an event is
 * posted back. currentLength is the shared resume point: pause saves it, stop and track moves
 * clear it, and onPrepared seeks to it. showNotification must run before any event that updates
 * the notification.
 */
package com.media.musicwidget.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.media.musicwidget.R;
import com.media.musicwidget.activity.MusicList;
import com.media.musicwidget.model.SongsMusicStruct;
import com.media.musicwidget.model.StatusEvent;
import com.media.musicwidget.utils.Constants;
import com.media.musicwidget.utils.QueryMusicFromMediaStore;
import com.media.musicwidget.widgetprovider.MusicWidgetProvider;

import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MusicControllerService extends Service implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener {
    private static final String LOG_TAG = "Log Service" ;
    /**
     * Filled in onCreate from QueryMusicFromMediaStore.getAllListSong and held in a static field
     * shared across instances.
     */
    private static ArrayList<SongsMusicStruct> data;
    MediaPlayer mediaPlayer;
    /**
     * Position in milliseconds that onPrepared seeks to. pauseEvent saves it, and stopEvent and
     * moveEvents set it to 0. playEvent keeps it, so PLAY after PAUSE resumes.
     */
    public int currentLength=0;
    /**
     * Created by showNotification and changed in place by UpdateNotification. It is null until the
     * start-foreground action has arrived.
     */
    Notification status;
    /**
     * Set only when a call sent the play/pause action while audio was playing, so that returning
     * to idle resumes only what the call interrupted.
     */
    boolean blockCalling = false;
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;
    /**
     * Registered with mPhoneStateListener in onCreate and given LISTEN_NONE in onDestroy.
     */
    TelephonyManager mTelephonyMgr;

    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            // Take action depending on call state
            switch (state) {
                // RINGING has no break and falls through, so a ringing call and an answered call
                // both pause.
                case TelephonyManager.CALL_STATE_RINGING:

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // The action is sent only while audio is playing, so a call cannot start a
                    // paused player.
                    if(mediaPlayer.isPlaying()) {
                       sendEventToWidget("com.example.musicplayerwidget.PLAY_PAUSE_SONG");
                        blockCalling = true;
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // Example: music playing, the phone rings, the action is sent and blockCalling
                    // is set. When the state returns to idle the action is sent again and the flag
                    // is cleared. Without the flag, every idle change would toggle a player the
                    // user had paused.
                    if(!mediaPlayer.isPlaying() && blockCalling) {
                        sendEventToWidget("com.example.musicplayerwidget.PLAY_PAUSE_SONG");
                        blockCalling = false;
                    }
                    break;
            }

            super.onCallStateChanged(state, incomingNumber);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Listeners are set before any source is loaded, so every prepareAsync ends in onPrepared
        // and every finished track in onCompletion.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        data = QueryMusicFromMediaStore.getAllListSong(MusicControllerService.this);

        // Lets PlayMusic receive posted StatusEvents until onDestroy unregisters it.
        EventBus.getDefault().register(this);
        mTelephonyMgr = (TelephonyManager)
                getSystemService(TELEPHONY_SERVICE);
        mTelephonyMgr.listen(mPhoneStateListener,
                PhoneStateListener.LISTEN_CALL_STATE);

        Log.e(LOG_TAG,"on create");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        Log.e(LOG_TAG,"on start");
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        mTelephonyMgr.listen(mPhoneStateListener,PhoneStateListener.LISTEN_NONE);
        // After release this MediaPlayer cannot be used again.
        mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is driven only by start commands
        // and events.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent
        if (intent == null || intent.getAction() == null) {
            return START_STICKY;
        }
        // Only the start-foreground action acts locally. The other four notification actions are
        // mapped to widget actions and broadcast, and unknown actions are ignored.
        if (intent.getAction().equals("com.example.customnotification.action.startforeground")) {
         showNotification();
            Log.e(LOG_TAG,"start notification");

        }else if (intent.getAction().equals("com.example.customnotification.action.prev")) {
          sendEventToWidget("com.example.musicplayerwidget.PREV_SONG");

        } else if (intent.getAction().equals("com.example.customnotification.action.play")) {
           sendEventToWidget("com.example.musicplayerwidget.PLAY_PAUSE_SONG");

        } else if (intent.getAction().equals("com.example.customnotification.action.next")) {
            sendEventToWidget("com.example.musicplayerwidget.NEXT_SONG");

        } else if (intent.getAction().equals(
                "com.example.customnotification.action.stopforeground")) {

           sendEventToWidget("com.example.musicplayerwidget.STOP_NOTIFICATION");

        }
        // START_STICKY asks the system to restart the service if its process is killed.
        return START_STICKY;
    }

    @Subscribe
    public void PlayMusic(final StatusEvent statusEvent) {
        switch (statusEvent.Status) {

            case StatusEvent.PLAY:
                Log.e(LOG_TAG,"play event");
                // PLAY keeps currentLength, so a play after a pause resumes at the saved point.
                // NEXT and PREV go through moveEvents and start from 0.
                playEvent(mediaPlayer,statusEvent.Song.getSongpath());
                UpdateNotification(statusEvent,false);
                break;
            case StatusEvent.NEXT:
                moveEvents(mediaPlayer,statusEvent.Song.getSongpath());
                UpdateNotification(statusEvent,false);
                break;
            case StatusEvent.PREV:
                moveEvents(mediaPlayer,statusEvent.Song.getSongpath());
                UpdateNotification(statusEvent,false);
                break;
            case StatusEvent.STOP_ALL:
                stopEvent(mediaPlayer);
                // Stop cases pass isPaused true, so the notification shows the play icon.
                UpdateNotification(statusEvent,true);
                // Leaves the foreground state, removing the notification, and ends the service.
                // REMOVE does the same without updating the notification, so it needs no Song.
                stopForeground(true);
                stopSelf();
                break;
            case StatusEvent.STOP:
                stopEvent(mediaPlayer);
                UpdateNotification(statusEvent,true);
                break;
            case StatusEvent.REMOVE:
                stopEvent(mediaPlayer);
                stopForeground(true);
                stopSelf();
                break;
            case StatusEvent.PAUSE:
                Log.e(LOG_TAG,"pause event");
                pauseEvent(mediaPlayer);
                UpdateNotification(statusEvent,true);
                break;
            default:

                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The service does not choose the next song itself; it sends the next action to the
        // widgets, and playback continues only when a NEXT event comes back.
        sendEventToWidget("com.example.musicplayerwidget.NEXT_SONG");

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Seeking before starting lets a resumed track continue at currentLength; for a new track
        // the value is 0.
        mp.seekTo(currentLength);
        mp.start();

    }

    public void playMusic(MediaPlayer mediaPlayer,String path) {
        try {
            // setDataSource is only valid on an idle player, so the callers reset first.
            mediaPlayer.setDataSource(path);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Asynchronous: start happens later in onPrepared. An IOException from setDataSource
            // is printed and nothing plays.
            mediaPlayer.prepareAsync();
        }  catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void playEvent(MediaPlayer mediaPlayer,String path) {
        mediaPlayer.reset();
        playMusic(mediaPlayer,path);
    }

    public void moveEvents(MediaPlayer mediaPlayer,String path) {
         mediaPlayer.reset();
        currentLength = 0;
        playMusic(mediaPlayer,path);
    }

    public void stopEvent(MediaPlayer mediaPlayer) {

        // A stopped player must be reset before it can be reused, and the next PLAY, NEXT or PREV
        // resets it first.
        mediaPlayer.stop();
        currentLength=0;

    }

    public void pauseEvent(MediaPlayer mediaPlayer) {
        mediaPlayer.pause();
        // The position is read after pausing, so it is where playback halted. Example: pausing at
        // 42000 ms, then PLAY, resets, prepares and seeks to 42000.
        currentLength = mediaPlayer.getCurrentPosition();
    }

    public void sendEventToWidget(String actionWidget){
        Intent actionReq = new Intent(this, MusicWidgetProvider.class);
        actionReq.setAction(actionWidget);
        // Passing all placed widget ids with an explicit broadcast reaches every
        // MusicWidgetProvider instance.
        int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), MusicWidgetProvider.class));
        actionReq.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,ids);
        sendBroadcast(actionReq);
    }
    /**
     * Builds the first notification with placeholder text and the play icon. It then makes the
     * service foreground under id 101.
     */
    private void showNotification() {
        // Using RemoteViews to bind custom layouts into the Notification
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_layout);
        RemoteViews bigViews = new RemoteViews(getPackageName(), R.layout.big_notification_layout);

        views.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
        views.setViewVisibility(R.id.status_bar_album_art, View.GONE);

        bigViews.setImageViewBitmap(R.id.status_bar_album_art, Constants.getDefaultAlbumArt(this));

        Intent notificationIntent = new Intent(this, MusicList.class);
        notificationIntent.setAction("com.example.customnotification.action.main");
        // All five PendingIntents use request code 0 and flags 0. They stay distinct because their
        // actions and targets differ.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        // Each button intent returns to this service as a start command handled by onStartCommand.
        Intent previousIntent = new Intent(this, MusicControllerService.class);
        previousIntent.setAction("com.example.customnotification.action.prev");
        PendingIntent ppreviousIntent = PendingIntent.getService(this, 0,
                previousIntent, 0);

        Intent playIntent = new Intent(this, MusicControllerService.class);
        playIntent.setAction("com.example.customnotification.action.play");
        PendingIntent pplayIntent = PendingIntent.getService(this, 0,
                playIntent, 0);

        Intent nextIntent = new Intent(this, MusicControllerService.class);
        nextIntent.setAction("com.example.customnotification.action.next");
        PendingIntent pnextIntent = PendingIntent.getService(this, 0,
                nextIntent, 0);

        Intent closeIntent = new Intent(this, MusicControllerService.class);
        closeIntent.setAction("com.example.customnotification.action.stopforeground");
        PendingIntent pcloseIntent = PendingIntent.getService(this, 0,
                closeIntent, 0);

        views.setOnClickPendingIntent(R.id.status_bar_play, pplayIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_play, pplayIntent);

        views.setOnClickPendingIntent(R.id.status_bar_next, pnextIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_next, pnextIntent);

        views.setOnClickPendingIntent(R.id.status_bar_prev, ppreviousIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_prev, ppreviousIntent);

        views.setOnClickPendingIntent(R.id.status_bar_collapse, pcloseIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_collapse, pcloseIntent);

        views.setImageViewResource(R.id.status_bar_play, R.drawable.play);
        bigViews.setImageViewResource(R.id.status_bar_play, R.drawable.play);
        views.setTextViewText(R.id.status_bar_track_name, "Unknown Song");
        bigViews.setTextViewText(R.id.status_bar_track_name, "Unknown Song");
        views.setTextViewText(R.id.status_bar_artist_name, "Unknown Name");
        bigViews.setTextViewText(R.id.status_bar_artist_name, "Unknown Name");
        bigViews.setTextViewText(R.id.status_bar_album_name, "Unknown Album");



        status = new Notification.Builder(this).build();
        status.contentView = views;
        status.bigContentView = bigViews;
        // FLAG_ONGOING_EVENT keeps the user from swiping the notification away.
        status.flags = Notification.FLAG_ONGOING_EVENT;
        status.icon = R.drawable.music;
        status.contentIntent = pendingIntent;
        // Id 101 must match the id in UpdateNotification, so that updates replace this
        // notification instead of adding a second one.
        startForeground(101,
                status);
    }

    /**
     * Requires showNotification to have run first, since status is reused here. When isPaused is
     * true, the button shows the play icon.
     */
    private void UpdateNotification(StatusEvent statusEvent,boolean isPaused) {
        /*Status icon Change*/

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Rebuilds both layouts and every button intent from scratch instead of editing the
        // earlier views, repeating the setup of showNotification.
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_layout);
        RemoteViews bigViews = new RemoteViews(getPackageName(), R.layout.big_notification_layout);

        views.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
        views.setViewVisibility(R.id.status_bar_album_art, View.GONE);

        bigViews.setImageViewBitmap(R.id.status_bar_album_art, Constants.getDefaultAlbumArt(this));

        Intent notificationIntent = new Intent(this, MusicList.class);
        notificationIntent.setAction("com.example.customnotification.action.main");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        Intent previousIntent = new Intent(this, MusicControllerService.class);
        previousIntent.setAction("com.example.customnotification.action.prev");
        PendingIntent ppreviousIntent = PendingIntent.getService(this, 0,
                previousIntent, 0);

        Intent playIntent = new Intent(this, MusicControllerService.class);
        playIntent.setAction("com.example.customnotification.action.play");
        PendingIntent pplayIntent = PendingIntent.getService(this, 0,
                playIntent, 0);

        Intent nextIntent = new Intent(this, MusicControllerService.class);
        nextIntent.setAction("com.example.customnotification.action.next");
        PendingIntent pnextIntent = PendingIntent.getService(this, 0,
                nextIntent, 0);

        Intent closeIntent = new Intent(this, MusicControllerService.class);
        closeIntent.setAction("com.example.customnotification.action.stopforeground");
        PendingIntent pcloseIntent = PendingIntent.getService(this, 0,
                closeIntent, 0);

        views.setOnClickPendingIntent(R.id.status_bar_play, pplayIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_play, pplayIntent);

        views.setOnClickPendingIntent(R.id.status_bar_next, pnextIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_next, pnextIntent);

        views.setOnClickPendingIntent(R.id.status_bar_prev, ppreviousIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_prev, ppreviousIntent);

        views.setOnClickPendingIntent(R.id.status_bar_collapse, pcloseIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_collapse, pcloseIntent);


        // Song text replaces the placeholders from showNotification; a null Song throws here.
        views.setTextViewText(R.id.status_bar_track_name, statusEvent.Song.getNameSong());
        bigViews.setTextViewText(R.id.status_bar_track_name, statusEvent.Song.getNameSong());
        views.setTextViewText(R.id.status_bar_artist_name, statusEvent.Song.getNameArtist());
        bigViews.setTextViewText(R.id.status_bar_artist_name, statusEvent.Song.getNameArtist());
        bigViews.setTextViewText(R.id.status_bar_album_name, statusEvent.Song.getAlbum());
        // When playing, the button shows pause as the next action.
        if (!isPaused){

             views.setImageViewResource(R.id.status_bar_play, R.drawable.pause);
            bigViews.setImageViewResource(R.id.status_bar_play, R.drawable.pause);
        }else {

            views.setImageViewResource(R.id.status_bar_play, R.drawable.play);
            bigViews.setImageViewResource(R.id.status_bar_play, R.drawable.play);

        }

        status.contentView = views;
        status.bigContentView = bigViews;
        status.flags = Notification.FLAG_ONGOING_EVENT;
        status.icon = R.drawable.music;
        // Reposting under id 101 replaces the foreground notification in place.
        notificationManager.notify(101, status);
    }
}

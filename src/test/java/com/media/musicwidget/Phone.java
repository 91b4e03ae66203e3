package com.media.musicwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.media.musicwidget.service.MusicControllerService;
import com.media.musicwidget.widgetprovider.MusicWidgetProvider;

import dalvik.system.CloseGuard;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import mediastore.MediaStoreProvider;

/**
 * The phone's part, for the start and the tests: what Android does by itself around the app. It
 * keeps the media store, places the widget, runs the services the app starts, plays song files and
 * lets time pass. Robolectric is the rest of the phone.
 */
public class Phone {
    public final Application app = RuntimeEnvironment.getApplication();
    private final PausedExecutorService background = new PausedExecutorService();
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private int startId;

    /** The system's side of AppWidgetManager: a partial update is merged into each widget's views. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
            Map<Integer, Object> widgets = ReflectionHelpers.getField(this, "widgetInfos");
            for (int id : appWidgetIds) {
                RemoteViews merged = ReflectionHelpers.getField(widgets.get(id), "lastRemoteViews");
                merged.mergeRemoteViews(views);
                updateAppWidget(id, merged);
            }
        }
    }

    /** A phone just switched on: an empty media store, no widget, nothing playing. */
    public Phone() {
        // As ActivityThread does on a phone: no leak reports unless StrictMode asks for them.
        CloseGuard.setEnabled(false);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowPausedAsyncTask.overrideExecutor(background);
        // What outlives a test in one sandbox: the widget's static fields and the default EventBus.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(MusicWidgetProvider.class, "serviceRunning", false);
        ReflectionHelpers.setStaticField(MusicWidgetProvider.class, "isPlaying", false);
        ReflectionHelpers.setStaticField(MusicWidgetProvider.class, "data", new ArrayList<>());
        ReflectionHelpers.setStaticField(MusicWidgetProvider.class, "searchSong", new ArrayList<>());
    }

    /**
     * Scans a song list (the format of stubs/sample-library.txt) into the media store, as the
     * media scanner would, and makes each song's file playable.
     */
    public Phone load(File library) throws Exception {
        for (String line : Files.readAllLines(library.toPath(), StandardCharsets.UTF_8)) {
            String[] field = line.split("\t", -1);
            if (line.startsWith("#") || field.length < 6) {
                continue;
            }
            int duration = Integer.parseInt(field[4]);
            ContentValues song = new ContentValues();
            song.put(MediaStore.Audio.Media.TITLE, field[0]);
            song.put(MediaStore.Audio.Media.ARTIST, field[1]);
            song.put(MediaStore.Audio.Media.ALBUM, field[2]);
            song.put(MediaStore.Audio.Media.DATA, field[3]);
            song.put(MediaStore.Audio.Media.DURATION, duration);
            if (!field[5].isEmpty()) {
                song.put(MediaStore.Audio.Albums.ALBUM_ART, new File(library.getParentFile(), field[5]).getAbsolutePath());
            }
            app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(field[3]),
                    new ShadowMediaPlayer.MediaInfo(duration, 0));
        }
        return this;
    }

    public Phone loadSample() throws Exception {
        return load(new File("stubs/sample-library.txt"));
    }

    /** Places the widget on the home screen; the provider's onUpdate runs. Returns its id. */
    public int placeWidget() {
        int id = widgets().createWidget(MusicWidgetProvider.class, R.layout.music_widget_layout);
        pass(0);
        return id;
    }

    /** Takes the widget off the home screen: the provider gets APPWIDGET_DELETED. */
    public void removeWidget(int id) {
        widgets().getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        pass(0);
    }

    /** The widget's views as the home screen shows them. */
    public View widget(int id) {
        return widgets().getViewFor(id);
    }

    /** Taps a button of the widget, and lets the app's timers run. */
    public void press(int widget, int button) {
        widget(widget).findViewById(button).performClick();
        pass(1500);
    }

    /** What the text view with this id under parent shows. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The drawable resource that the image view with this id under parent shows. */
    public static int image(View parent, int id) {
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(app));
    }

    /** The running service of this class, or null. */
    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = running.get(type.getName());
        return controller == null ? null : (T) controller.get();
    }

    /** What the phone plays: the music service's player, or null while the service is not running. */
    public ShadowMediaPlayer player() {
        MusicControllerService service = service(MusicControllerService.class);
        return service == null ? null : shadowOf((MediaPlayer) ReflectionHelpers.getField(service, "mediaPlayer"));
    }

    /**
     * Lets this much time pass: background work, the main thread's messages and timers, and the
     * services that the app starts or stops meanwhile.
     */
    public void pass(long millis) {
        for (long passed = 0; ; passed += 50) {
            do {
                background.runAll();
                shadowOf(Looper.getMainLooper()).idle();
            } while (runServices());
            if (passed >= millis) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Creates each service that the app started and hands it its intent; ends those stopped. */
    private boolean runServices() {
        boolean changed = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            changed = true;
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = running.get(name);
            if (controller == null) {
                try {
                    controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                running.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
        }
        for (Iterator<ServiceController<? extends Service>> it = running.values().iterator(); it.hasNext(); ) {
            ServiceController<? extends Service> controller = it.next();
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                controller.destroy();
                it.remove();
                changed = true;
            }
        }
        return changed;
    }
}

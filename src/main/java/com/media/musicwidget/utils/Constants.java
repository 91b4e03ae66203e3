package com.media.musicwidget.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.media.musicwidget.R;

public class Constants {

    /**
     * The album art shown when a song has none: the app's music drawable.
     */
    public static Bitmap getDefaultAlbumArt(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.music);
    }
}

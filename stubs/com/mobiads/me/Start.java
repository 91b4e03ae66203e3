/*
 * Stand-in for the ad SDK's entry point that MusicList calls on create. Ad services are not
 * rebuilt here: this shows no ad and does nothing, so the screen opens as it would with ads off.
 */
package com.mobiads.me;

import android.app.Activity;

public class Start {

    public static void run(Activity activity, String appId) {
    }
}

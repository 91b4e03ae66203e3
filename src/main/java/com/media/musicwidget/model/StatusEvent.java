/*
 * Message posted on the EventBus to MusicControllerService. Status holds one of the constants
 * below, and Song carries the track, left null by the one-argument constructor.
 */
package com.media.musicwidget.model;

public class StatusEvent {
    public final int Status;
    public static final int STOP = 0;
    public static final int PAUSE = 1;
    public static final int PLAY = 2;
    public static final int NEXT = 3;
    public static final int PREV = 4;
    public static final int STOP_ALL = 5;
    public static final int REMOVE = 6;
    /**
     * PLAY, NEXT, PREV, STOP and PAUSE handling in the service reads this without a null check.
     */
    public  SongsMusicStruct Song;


    public StatusEvent(int status, SongsMusicStruct song ) {
        Status= status;
       Song = song;
    }
    public StatusEvent(int status) {
        Status= status;
    }
}

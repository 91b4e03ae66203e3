/*
 * Mutable record for one song: duration, display string, artist, file path, title, song id, album
 * name and album id. It also has an isShow flag that ListSongAdapter reads to mark the playing
 * row. MusicControllerService plays the path from getSongpath and writes the title, artist and
 * album into its notification.
 */
package com.media.musicwidget.model;

public class SongsMusicStruct  {
    private long DurationSong;
    private String Display;

    private String NameArtist;
    /**
     * Given to MediaPlayer.setDataSource by the service for PLAY, NEXT and PREV events, so it must
     * be a path the player can open.
     */
    private String Songpath;
    private String NameSong;
    private long IdSong;
    private String Album;
    private long IdAlbum;
    /**
     * Starts false with either constructor. ListSongAdapter.isPlaying sets it true on one item and
     * false on all others.
     */
    private boolean isShow;


    public SongsMusicStruct() {

    }

    public SongsMusicStruct(long durationSong, String display, String nameArtist, String songpath, String namesong, long idSong, String album, long idAlbum, String albumArt) {
        DurationSong = durationSong;
        Display = display;

        NameArtist = nameArtist;
        Songpath = songpath;
        NameSong = namesong;
        IdSong = idSong;
        Album = album;
        IdAlbum = idAlbum;


    }

    public long getDurationSong() {
        return DurationSong;
    }

    public void setDurationSong(long durationSong) {
        DurationSong = durationSong;
    }

    public String getDisplay() {
        return Display;
    }

    public void setDisplay(String display) {
        Display = display;
    }


    public String getNameArtist() {
        return NameArtist;
    }

    public void setNameArtist(String nameArtist) {
        NameArtist = nameArtist;
    }

    public String getSongpath() {
        return Songpath;
    }

    public void setSongpath(String songpath) {
        Songpath = songpath;
    }

    public String getNameSong() {
        return NameSong;
    }

    public void setNameSong(String namesong) {
        NameSong = namesong;
    }

    public long getIdSong() {
        return IdSong;
    }

    public void setIdSong(long idSong) {
        IdSong = idSong;
    }

    public String getAlbum() {
        return Album;
    }

    public void setAlbum(String album) {
        Album = album;
    }

    public long getIdAlbum() {
        return IdAlbum;
    }

    public void setIdAlbum(long idAlbum) {
        IdAlbum = idAlbum;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }
}

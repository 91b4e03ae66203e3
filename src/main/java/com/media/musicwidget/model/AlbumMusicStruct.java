/*
 * Mutable holder for one album's id, name, artist, art string and song count. It is filled through
 * the full constructor or the setters and read by ListAlbumAdapter.
 */
package com.media.musicwidget.model;

public class AlbumMusicStruct {

    private long IdAlbum;
    private String NameAlbum;
    private String AlbArtist;
    private String AlbArt;
    /**
     * Stored as a String, so the adapter appends it to text as given. The no-argument constructor
     * leaves it and the other strings null and the id at 0.
     */
    private String NumberSonginAlbum;

    public AlbumMusicStruct() {

    }

    public AlbumMusicStruct(long idAlbum, String nameAlbum, String albArtist, String albArt, String numberSonginAlbum) {
        IdAlbum = idAlbum;
        NameAlbum = nameAlbum;
        AlbArtist = albArtist;
        AlbArt = albArt;
        NumberSonginAlbum = numberSonginAlbum;
    }

    public long getIdAlbum() {
        return IdAlbum;
    }

    public void setIdAlbum(long idAlbum) {
        IdAlbum = idAlbum;
    }

    public String getNameAlbum() {
        return NameAlbum;
    }

    public void setNameAlbum(String nameAlbum) {
        NameAlbum = nameAlbum;
    }

    public String getAlbArtist() {
        return AlbArtist;
    }

    public void setAlbArtist(String albArtist) {
        AlbArtist = albArtist;
    }

    public String getAlbArt() {
        return AlbArt;
    }

    public void setAlbArt(String albArt) {
        AlbArt = albArt;
    }

    public String getNumberSonginAlbum() {
        return NumberSonginAlbum;
    }

    public void setNumberSonginAlbum(String numberSonginAlbum) {
        NumberSonginAlbum = numberSonginAlbum;
    }
}

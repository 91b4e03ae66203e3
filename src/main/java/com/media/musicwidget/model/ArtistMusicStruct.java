/*
 * Plain mutable pair of an artist id and an artist name. The no-argument constructor leaves the id
 * at 0 and the name null until the setters run.
 */
package com.media.musicwidget.model;

public class ArtistMusicStruct {

    private long IdArtists;
    private String StrArtist;

    public ArtistMusicStruct() {
    }

    public ArtistMusicStruct(long idArtists, String strArtist) {
        IdArtists = idArtists;
        StrArtist = strArtist;
    }

    public long getIdArtists() {
        return IdArtists;
    }

    public void setIdArtists(long idArtists) {
        IdArtists = idArtists;
    }

    public String getStrArtist() {
        return StrArtist;
    }

    public void setStrArtist(String strArtist) {
        StrArtist = strArtist;
    }
}

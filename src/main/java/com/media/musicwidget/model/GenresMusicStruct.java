/*
 * Mutable record of a genre's name, id and song count. Here the count is an int rather than a
 * String as in the album record, and the full constructor takes the name first and the id second.
 */
package com.media.musicwidget.model;

public class GenresMusicStruct {

    private String NameGenres;
    private long IdGenres;
    private int NumberSongInGenres;

    public GenresMusicStruct( String nameGenres, long idGenres, int numberSongInGenres) {
        NameGenres = nameGenres;
        IdGenres = idGenres;
        NumberSongInGenres = numberSongInGenres;
    }

    /**
     * Leaves the name null and both numbers at 0.
     */
    public GenresMusicStruct() {
    }

    public String getNameGenres() {
        return NameGenres;
    }

    public void setNameGenres(String nameGenres) {
        NameGenres = nameGenres;
    }

    public long getIdGenres() {
        return IdGenres;
    }

    public void setIdGenres(long idGenres) {
        IdGenres = idGenres;
    }

    public int getNumberSongInGenres() {
        return NumberSongInGenres;
    }

    public void setNumberSongInGenres(int numberSongInGenres) {
        NumberSongInGenres = numberSongInGenres;
    }
}

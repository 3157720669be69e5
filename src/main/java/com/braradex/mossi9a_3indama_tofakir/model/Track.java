/*
 * A plain mutable bean for a track's title, subtitle, artist, album, genre and three flags:
 * playing, favorite and selected. Each field has a getter and setter and no other logic. With no
 * constructor, strings start as null and flags as false.
 */
package com.braradex.mossi9a_3indama_tofakir.model;

public class Track {
    private String title;
    private String subtitle;

    private boolean playing;

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * Declared after its accessors; field order has no effect on behaviour here.
     */
    private boolean favorite;
    private String artist;
    private String album;
    private String genre;

    /**
     * Kept apart from playing and favorite. Setting one flag does not change the others.
     */
    private boolean selected;


    /**
     * The parameter names bookName, book, bookProvider and pageName in these setters differ from
     * the fields they set. The values go to title, artist, album and genre respectively.
     */
    public void setTitle(String bookName) {
        this.title = bookName;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getTitle() {
        return this.title;
    }

    public void setSubtitle(String sub) {
        this.subtitle = sub;
    }


    public void setArtist(String book) {
        this.artist = book;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setAlbum(String bookProvider) {
        this.album = bookProvider;
    }

    public boolean isPlaying() {
        return playing;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setGenre(String pageName) {
        this.genre = pageName;
    }

    public String getArtist() {
        return this.artist;
    }

    public String getAlbum() {
        return this.album;
    }

    public String getGenre() {
        return this.genre;
    }
}

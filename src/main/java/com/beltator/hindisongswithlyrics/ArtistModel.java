package com.beltator.hindisongswithlyrics;

/**
 * One selected artist filter in the home screen's grid: the artist's name, the placeholder image
 * resource, and the artist's index in MainActivity's artistEnglish / artistImages lists (-1 when
 * the name is not there).
 */
public class ArtistModel {

    private final String artistName;
    private final int artistImage;
    private final int imageIndex;

    public ArtistModel(String artistName, int artistImage, int imageIndex) {
        this.artistName = artistName;
        this.artistImage = artistImage;
        this.imageIndex = imageIndex;
    }

    public String getArtistName() {
        return artistName;
    }

    public int getArtistImage() {
        return artistImage;
    }

    public int getImageIndex() {
        return imageIndex;
    }
}

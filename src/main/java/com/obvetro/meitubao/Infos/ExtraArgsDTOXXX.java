/*
 * Wraps the art_word JSON key as an ArtWordDTO; the field stays null when that key is absent.
 */
package com.obvetro.meitubao.Infos;

import com.google.gson.annotations.SerializedName;

public class ExtraArgsDTOXXX {
    @SerializedName("art_word")
    private ArtWordDTO artWord;

    public ArtWordDTO getArtWord() {
        return artWord;
    }

    public void setArtWord(ArtWordDTO artWord) {
        this.artWord = artWord;
    }
}

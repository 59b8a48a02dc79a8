/*
 * Pairs a word with a font string. Both are bound by @SerializedName to the JSON keys "word" and
 * "font".
 */
package com.obvetro.meitubao.Infos;

import com.google.gson.annotations.SerializedName;

public class ArtWordDTO {

    @SerializedName("word")
    private String word;
    @SerializedName("font")
    private String font;

    public String getFont() {
        return font;
    }

    public String getWord() {
        return word;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public void setWord(String word) {
        this.word = word;
    }
}

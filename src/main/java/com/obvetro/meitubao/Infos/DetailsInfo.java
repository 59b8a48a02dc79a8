/*
 * Holds one word entry: a display word, an execution word, its own id and the id of its anime
 * label, all set in the constructor and changeable through setters.
 */
package com.obvetro.meitubao.Infos;

public class DetailsInfo {
    private String show_word;//展现词汇
    private int id;//id
    private int anime_label_id;//动漫id
    private String execute_word; //执行词汇


    /**
     * Argument order is show_word, id, anime_label_id, execute_word; two Strings and two ints, so
     * swapping either pair still compiles.
     */
    public DetailsInfo(String show_word, int id, int anime_label_id, String execute_word) {
        this.show_word = show_word;
        this.id = id;
        this.anime_label_id = anime_label_id;
        this.execute_word = execute_word;
    }

    public int getAnime_label_id() {
        return anime_label_id;
    }

    public String getExecute_word() {
        return execute_word;
    }

    public int getId() {
        return id;
    }

    public String getShow_word() {
        return show_word;
    }

    public void setAnime_label_id(int anime_label_id) {
        this.anime_label_id = anime_label_id;
    }

    public void setExecute_word(String execute_word) {
        this.execute_word = execute_word;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setShow_word(String show_word) {
        this.show_word = show_word;
    }
}

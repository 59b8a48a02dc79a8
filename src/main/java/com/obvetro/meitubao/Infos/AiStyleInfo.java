/*
 * Holds one AI style entry, all as strings: keywords to execute and keywords to show, a title, an
 * image URL, style text and its description, a teaching video link, and display fields for hot,
 * vip, row and order. The constructor fills eleven of the thirteen fields. taskId and message are
 * filled only through their setters.
 */
package com.obvetro.meitubao.Infos;

public class AiStyleInfo {
    /**
     * The original inline note says these are the keywords the AI should actually run, as opposed
     * to show_key_words, which is what gets displayed.
     */
    private String execute_key_words;     //ai 应当执行关键词
    private String hot;
    private String message;
    private String show_key_words;
    private String title;
    private String url;
    private String vip;
    private String taskId;
    private String show_order;
    private String show_row;
    private String style;
    private String style_description;
    private String teaching_video;
    /**
     * Pass the arguments in this order: execute_key_words, title, show_key_words, url, style, vip,
     * hot, show_row, show_order, style_description, teaching_video. This is not the order the
     * fields are declared in. Because every argument is a String, swapping two of them still
     * compiles.
     */
    public AiStyleInfo( String execute_key_words, String title, String show_key_words,String url, String style, String vip, String hot, String show_row, String show_order, String style_description, String teaching_video) {
        this.execute_key_words = execute_key_words;
        this.title = title;
        this.show_key_words = show_key_words;
        this.url = url;
        // taskId and message are not constructor parameters. These two lines leave both fields as
        // they were, which is null for a new object.
        this.taskId = taskId;
        this.message = message;
        this.style = style;
        this.vip = vip;
        this.hot = hot;
        this.show_row = show_row;
        this.show_order = show_order;
        this.style_description = style_description;
        this.teaching_video = teaching_video;
    }

    public String getExecute_key_words() {
        return execute_key_words;
    }

    public String getHot() {
        return hot;
    }

    public String getMessage() {
        return message;
    }

    public String getShow_key_words() {
        return show_key_words;
    }

    public String getShow_order() {
        return show_order;
    }

    public String getShow_row() {
        return show_row;
    }

    public String getStyle() {
        return style;
    }

    public String getStyle_description() {
        return style_description;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTeaching_video() {
        return teaching_video;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getVip() {
        return vip;
    }

    public void setExecute_key_words(String execute_key_words) {
        this.execute_key_words = execute_key_words;
    }

    public void setHot(String hot) {
        this.hot = hot;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setShow_key_words(String show_key_words) {
        this.show_key_words = show_key_words;
    }

    public void setShow_order(String show_order) {
        this.show_order = show_order;
    }

    public void setShow_row(String show_row) {
        this.show_row = show_row;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setStyle_description(String style_description) {
        this.style_description = style_description;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTeaching_video(String teaching_video) {
        this.teaching_video = teaching_video;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }
}

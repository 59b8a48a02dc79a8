/*
 * Holds one example as an image, a text and a logo title; the fields are package-private, so code
 * in the same package can read them directly, and the empty constructor leaves all three null.
 */
package com.obvetro.meitubao.Infos;

public class ExampleInfo {
    String  example_img;//案例图片
    String  example_txt;//案例文本
    String  logo_title;//logo

    public ExampleInfo() {
    }

    /**
     * Takes example_txt before example_img, the reverse of the field order.
     */
    public ExampleInfo(String example_txt, String example_img, String logo_title) {
        this.example_txt = example_txt;
        this.example_img = example_img;
        this.logo_title = logo_title;
    }

    public String getExample_img() {
        return example_img;
    }

    public String getExample_txt() {
        return example_txt;
    }

    public String getLogo_title() {
        return logo_title;
    }

    public void setExample_img(String example_img) {
        this.example_img = example_img;
    }

    public void setExample_txt(String example_txt) {
        this.example_txt = example_txt;
    }

    public void setLogo_title(String logo_title) {
        this.logo_title = logo_title;
    }
}

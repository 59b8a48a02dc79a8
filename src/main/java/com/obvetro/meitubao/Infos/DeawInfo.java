/*
 * Describes one entry by id, name, description, an example URL, a background image URL and a list
 * of ImgUrlsBean, each wrapping one url1 string. Everything is set through the six-argument
 * constructor or the setters, with no checks. No @SerializedName appears, so any JSON mapping
 * would follow the field names as written.
 */
package com.obvetro.meitubao.Infos;

import java.util.List;

public class DeawInfo {
    private Integer id;
    private String name;
    private List<ImgUrlsBean> img_urls;
    private String description;
    private String example_url;

    public String getBg_img_url() {
        return bg_img_url;
    }

    public void setBg_img_url(String bg_img_url) {
        this.bg_img_url = bg_img_url;
    }

    /**
     * Declared after its accessors and taken as the last constructor argument; toString leaves it
     * out.
     */
    private String bg_img_url;

    /**
     * img_urls is assigned as passed, so later changes the caller makes to that list show through
     * getImg_urls.
     */
    public DeawInfo(Integer id, String name, List<ImgUrlsBean> img_urls, String description, String example_url,String bg_img_url) {
        this.id = id;
        this.name = name;
        this.img_urls = img_urls;
        this.description = description;
        this.example_url = example_url;
        this.bg_img_url = bg_img_url;
    }

    /**
     * Wraps a single URL string, so a list of URLs is held as a list of these wrappers.
     */
    public static class ImgUrlsBean {

        private String url1;

        public ImgUrlsBean(String url1) {
            this.url1 = url1;
        }

        public String getUrl1() {
            return url1;
        }

        public void setUrl1(String url1) {
            this.url1 = url1;
        }
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExample_url() {
        return example_url;
    }

    public void setExample_url(String example_url) {
        this.example_url = example_url;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public List<ImgUrlsBean> getImg_urls() {
        return img_urls;
    }

    public void setImg_urls(List<ImgUrlsBean> img_urls) {
        this.img_urls = img_urls;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // img_urls prints through List.toString, and ImgUrlsBean has no toString of its own, so
        // each element shows as class name and hash rather than url1.
        return "DeawInfo{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", img_urls=" + img_urls +
                ", description='" + description + '\'' +
                ", example_url='" + example_url + '\'' +
                '}';
    }
}

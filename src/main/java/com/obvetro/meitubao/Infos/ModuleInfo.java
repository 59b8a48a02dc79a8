/*
 * Gson maps a JSON object with snake_case keys such as bg_img_url and img_urls onto camelCase
 * fields. It carries a name, a description, a background URL, an example URL and a list of image
 * entries. Nothing is validated and no value is derived.
 */
package com.obvetro.meitubao.Infos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ModuleInfo {
    @SerializedName("bg_img_url")
    private String bgImgUrl;
    @SerializedName("description")
    private String description;
    @SerializedName("example_url")
    private String exampleUrl;
    /**
     * Boxed Integer, so a missing id key leaves null rather than 0.
     */
    @SerializedName("id")
    private Integer id;
    @SerializedName("name")
    private String name;
    /**
     * Stays null, not empty, when the img_urls key is absent from the JSON.
     */
    @SerializedName("img_urls")
    private List<ImgUrlsDTO> imgUrls;

    public String getBgImgUrl() {
        return bgImgUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getExampleUrl() {
        return exampleUrl;
    }

    public Integer getId() {
        return id;
    }

    public List<ImgUrlsDTO> getImgUrls() {
        return imgUrls;
    }

    public String getName() {
        return name;
    }

    public void setBgImgUrl(String bgImgUrl) {
        this.bgImgUrl = bgImgUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExampleUrl(String exampleUrl) {
        this.exampleUrl = exampleUrl;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setImgUrls(List<ImgUrlsDTO> imgUrls) {
        this.imgUrls = imgUrls;
    }

    public void setName(String name) {
        this.name = name;
    }

}

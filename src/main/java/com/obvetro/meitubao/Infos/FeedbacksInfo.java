/*
 * Holds one feedback record that Gson fills from JSON, matching each field to the key named in its
 * @SerializedName annotation; getters and setters only read and write the fields. The
 * three-argument constructor sets just content, reply and createTime, so a record built by hand
 * has every other field null until a setter runs. The fields user and orderAndroid share the
 * UserDTO type, and each is reached through its own getter.
 */
package com.obvetro.meitubao.Infos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FeedbacksInfo {
    @SerializedName("application")
    private String application;

    @SerializedName("content")
    private String content;

    @SerializedName("createTime")
    private String createTime;

    @SerializedName("id")
    private Integer id;

    @SerializedName("imgUrl")
    private String imgUrl;

    /**
     * The JSON key has a leading underscore and the Java field does not, so renaming the field is
     * harmless but changing the annotation value stops this key from binding.
     */
    @SerializedName("_instanceName")
    private String instancename;

    @SerializedName("orderAndroid")
    private UserDTO orderAndroid;

    @SerializedName("phoneNumber")
    private String phoneNumber;

    @SerializedName("refund")
    private String refund;

    /**
     * Boxed, so a record without the key leaves this null rather than false; unboxing getReply()
     * into a boolean then throws NullPointerException.
     */
    @SerializedName("reply")
    private Boolean reply;

    @SerializedName("replyContent")
    private String replyContent;

    @SerializedName("replyTime")
    private String replyTime;

    /**
     * Has no annotation, so under Gson's default naming it binds only to a key spelled exactly
     * urlList. The getter hands back the stored list itself, so changes made through it show up in
     * this record.
     */
    private ArrayList<String> urlList;

    @SerializedName("user")
    private UserDTO user;

    /**
     * No argument is checked, so null values are stored exactly as given.
     */
    public FeedbacksInfo(String content, Boolean reply, String createTime) {
        this.content = content;
        this.reply = reply;
        this.createTime = createTime;
    }


    public String getApplication() {
        return this.application;
    }

    public String getContent() {
        return this.content;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public Integer getId() {
        return this.id;
    }

    public String getImgUrl() {
        return this.imgUrl;
    }

    public String getInstancename() {
        return this.instancename;
    }

    public UserDTO getOrderAndroid() {
        return this.orderAndroid;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public String getRefund() {
        return this.refund;
    }

    public Boolean getReply() {
        return this.reply;
    }

    public String getReplyContent() {
        return this.replyContent;
    }

    public String getReplyTime() {
        return this.replyTime;
    }

    public ArrayList<String> getUrlList() {
        return this.urlList;
    }

    public UserDTO getUser() {
        return this.user;
    }


    public void setApplication(String application) {
        this.application = application;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setInstancename(String instancename) {
        this.instancename = instancename;
    }

    public void setOrderAndroid(UserDTO orderAndroid) {
        this.orderAndroid = orderAndroid;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setRefund(String refund) {
        this.refund = refund;
    }

    public void setReply(Boolean reply) {
        this.reply = reply;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }

    public void setUrlList(ArrayList<String> urlList) {
        this.urlList = urlList;
    }

    public void setUser(UserDTO user) {
        this.user = user;
    }
}

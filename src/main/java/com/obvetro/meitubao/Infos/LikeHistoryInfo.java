/*
 * Holds one entry in the list of others who liked my work. It keeps the liker's id, nickname,
 * avatar and avatar frame, plus the work's id, URL, first video frame and release type, and the
 * time of the like, with plain getters and setters.
 */
package com.obvetro.meitubao.Infos;

/**
 * 别人喜欢过我列表
 */
public class LikeHistoryInfo {

    private String headImgUrl ; //用户头像
    private String url ; //url地址
    private String video_first_image ; //视频第一帧
    private String create_time ; //喜欢时间
    private String nickName ; //用户昵称
    private String release_type ; //类型 是图片还是视频
    /**
     * userId and id are primitive long, so a missing value reads as 0 rather than null.
     */
    private long userId ; //用户id
    private String headBorderImg ; //用户头像框
    private long id ; //作品ID

    public String getCreate_time() {
        return create_time;
    }

    public String getHeadBorderImg() {
        return headBorderImg;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public long getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public String getRelease_type() {
        return release_type;
    }

    public String getUrl() {
        return url;
    }

    public long getUserId() {
        return userId;
    }

    public String getVideo_first_image() {
        return video_first_image;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setHeadBorderImg(String headBorderImg) {
        this.headBorderImg = headBorderImg;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setRelease_type(String release_type) {
        this.release_type = release_type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setVideo_first_image(String video_first_image) {
        this.video_first_image = video_first_image;
    }
}

/*
 * Holds one tag's display settings in public fields with no accessors, and implements Serializable
 * so instances can go through Java serialization.
 */
package com.obvetro.meitubao.Infos;

import java.io.Serializable;

public class LableInfo implements Serializable {

    public String _instanceName;
    public int id;
    public int showOrder;//	排序
    public String tagName;//	标签名称
    public String createTime;//	创建时间
    public String tagBgUrl;//	背景图
    public String tagTopRightUrl;//	右上角标图标
    public String strokeColor;//	文字颜色
    public String awards_logo;
    public boolean show;
    public boolean matchVote;
    public boolean matchUpload;
    public String infoUrl;
    public String paintingMatch;
    /**
     * Starts at 1, while the other int fields start at 0.
     */
    public int showArea=1;//	标签所在的区域
}

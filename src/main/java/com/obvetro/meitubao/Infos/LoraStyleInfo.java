/*
 * Holds a chosen lora style for a make operation: an id, an int type, a style name, a weight
 * string and a make type. The make type is meant to be one of the two string constants on this
 * class. The class implements Serializable, so instances can go through Java serialization.
 */
package com.obvetro.meitubao.Infos;

import java.io.Serializable;

/**
 * lora风格
 */
public class LoraStyleInfo implements Serializable {

    public static String MAKE_TYPE_PAINTING = "MAKE_TYPE_PAINTING"; // 图片制作
    public static String MAKE_TYPE_VIDEO = "MAKE_TYPE_VIDEO"; // 视频制作

    String id; // 风格id

    int type; // 风格类型
    String MakeType; // 制作类型
    String styleId; // 风格id
    String styleName; // 风格名称
    String loraRate; // 权重

    /**
     * Sets id, type, styleName, loraRate and MakeType, but never styleId, which stays null until
     * setStyleId runs. The MakeType argument comes last even though the field is assigned third.
     */
    public LoraStyleInfo(String id, int type, String styleName, String loraRate,String MakeType) {
        this.id = id;
        this.type = type;
        this.MakeType = MakeType;
        this.styleName = styleName;
        this.loraRate = loraRate;
    }

    public String getId() {
        return id;
    }

    public String getLoraRate() {
        return loraRate;
    }

    public String getMakeType() {
        return MakeType;
    }

    public String getStyleId() {
        return styleId;
    }

    public String getStyleName() {
        return styleName;
    }

    public int getType() {
        return type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLoraRate(String loraRate) {
        this.loraRate = loraRate;
    }

    public void setMakeType(String makeType) {
        MakeType = makeType;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Omits id, styleId and MakeType, printing for example LoraStyleInfo{type=1,
        // styleName='ink', loraRate='0.8'}.
        return "LoraStyleInfo{" +
                "type=" + type +
                ", styleName='" + styleName + '\'' +
                ", loraRate='" + loraRate + '\'' +
                '}';
    }
}

/*
 * Describes one selectable AI function: an id, image and tip links, a name, param and template
 * strings, and Boolean switches. Gson fills the annotated fields from JSON keys. Four unannotated
 * fields (ControlNetType, ControlNeMsg, iconPath, maskType) are matched by Gson under their exact
 * Java names. The two constructors build entries in code. They differ in how ControlNetType is
 * chosen and in whether iconPath or tipUrl is set. Neither constructor sets ControlNeMsg or
 * maskType, so those stay null until their setters run.
 */
package com.obvetro.meitubao.Infos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AIFunctionInfo implements Serializable {

    @SerializedName("id")
    private Integer id;
    @SerializedName("imageUrl")
    private String imageUrl;
    @SerializedName("name")
    private String name;
    @SerializedName("param")
    private String param;
    @SerializedName("template")
    private String template;
    /**
     * The JSON key starts with an underscore and a capital N, but the field is all lower case, so
     * this annotation is what links them.
     */
    @SerializedName("_instanceName")
    private String instancename;
    @SerializedName("tip")
    private String tip;
    @SerializedName("tipUrl")
    private String tipUrl;
    /**
     * The four switches are Boolean wrappers. A key missing from parsed JSON therefore leaves the
     * field null, and unboxing a getter's result would then throw. The constructors take primitive
     * boolean and always set all four.
     */
    @SerializedName("syncImage")
    private Boolean syncImage;
    @SerializedName("faceRestore")
    private Boolean faceRestore;
    @SerializedName("faceEditor")
    private Boolean faceEditor;
    @SerializedName("enableMultiple")
    private Boolean enableMultiple;
    private String ControlNetType;
    private String ControlNeMsg;
    private Integer iconPath;
    private String maskType;

    public String getControlNeMsg() {
        return ControlNeMsg;
    }

    public String getControlNetType() {
        return ControlNetType;
    }

    public Boolean getEnableMultiple() {
        return enableMultiple;
    }

    public Boolean getFaceEditor() {
        return faceEditor;
    }

    public Boolean getFaceRestore() {
        return faceRestore;
    }

    public Integer getIconPath() {
        return iconPath;
    }

    public Integer getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getInstancename() {
        return instancename;
    }

    public String getMaskType() {
        return maskType;
    }

    public String getName() {
        return name;
    }

    public String getParam() {
        return param;
    }

    public Boolean getSyncImage() {
        return syncImage;
    }

    public String getTemplate() {
        return template;
    }

    public String getTip() {
        return tip;
    }

    public String getTipUrl() {
        return tipUrl;
    }

    public void setControlNeMsg(String controlNeMsg) {
        ControlNeMsg = controlNeMsg;
    }

    public void setControlNetType(String controlNetType) {
        ControlNetType = controlNetType;
    }

    public void setEnableMultiple(Boolean enableMultiple) {
        this.enableMultiple = enableMultiple;
    }

    public void setFaceEditor(Boolean faceEditor) {
        this.faceEditor = faceEditor;
    }

    public void setFaceRestore(Boolean faceRestore) {
        this.faceRestore = faceRestore;
    }

    public void setIconPath(Integer iconPath) {
        this.iconPath = iconPath;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setInstancename(String instancename) {
        this.instancename = instancename;
    }

    public void setMaskType(String maskType) {
        this.maskType = maskType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setSyncImage(Boolean syncImage) {
        this.syncImage = syncImage;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setTipUrl(String tipUrl) {
        this.tipUrl = tipUrl;
    }

    /**
     * Used when there is no icon resource. iconPath stays null, and tipUrl is stored.
     */
    public AIFunctionInfo(Integer id, String imageUrl, String name, String param, String template, String instancename, String tip, String tipUrl, boolean syncImage, boolean faceRestore, boolean faceEditor, boolean enableMultiple) {
        this.id = id;
        this.imageUrl = imageUrl;
        this.name = name;
        this.param = param;
        this.template = template;
        this.instancename = instancename;
        this.tip = tip;
        this.tipUrl = tipUrl;
        // ControlNetType is derived from the id rather than passed in. For example, id 12 gives
        // "12", and a null id gives the string "null".
        this.ControlNetType = String.valueOf(id);
        this.syncImage = syncImage;
        this.faceRestore = faceRestore;
        this.faceEditor = faceEditor;
        this.enableMultiple = enableMultiple;
    }

    /**
     * Takes an icon resource and an explicit controlNetType as well. Note that iconPath comes
     * before id in the argument order. This constructor takes no tipUrl, so that field stays null.
     */
    public AIFunctionInfo(Integer iconPath, Integer id, String imageUrl, String name, String param, String template, String instancename, String controlNetType, String tip, boolean syncImage, boolean faceRestore, boolean faceEditor, boolean enableMultiple) {
        this.iconPath = iconPath;
        this.id = id;
        this.imageUrl = imageUrl;
        this.name = name;
        this.param = param;
        this.template = template;
        this.instancename = instancename;
        this.ControlNetType = controlNetType;
        this.tip = tip;
        this.syncImage = syncImage;
        this.faceRestore = faceRestore;
        this.faceEditor = faceEditor;
        this.enableMultiple = enableMultiple;
    }
}

/*
 * Describes one selectable model: display strings, costs in points, and which features it
 * supports. The two long constructors turn string flags into booleans, with only the exact string
 * "1" meaning true, and derive needVip from the two costs. The short constructor fills only id,
 * name and type and leaves every other field at its Java default. Setters write fields directly
 * and never re-derive anything. The class is Serializable, so instances can be passed whole
 * through Java serialization.
 */
package com.obvetro.meitubao.Infos;

import java.io.Serializable;

public class ModelInfo implements Serializable {
    private String modelImageUrl;
    private String id;
    private String show_row;
    /**
     * Plain int, which the short constructor leaves at 0.
     */
    private int maxLora;
    private String modelName;
    private String modelType;
    private String hot;
    private String latest;
    private String show_order;
    private String restore_faces;
    private String face_editor;
    private String description;
    private String style;
    private String hd;
    private String moreDetail;
    private String modelVersion;
    private String modelInitParam;
    private int costPoints;
    private int notVipCostPoints;
    /**
     * Derived rather than passed in: the long constructors set it true when either cost is
     * nonzero.
     */
    private boolean needVip;
    private int generateCount;
    /**
     * The five support flags below get values only from the long constructors' string checks or
     * their setters; the short constructor leaves all of them false.
     */
    private boolean supportReferenceImage;
    private boolean supportControlNet;
    private boolean supportMoreDetail;
    private boolean supportRestoreFace;
    private boolean supportPortrait;
    /**
     * In the 29-argument constructor this is filled from the trailing argument, not from its
     * scales argument.
     */
    private String scales;


    private String topRightIcon;
    private String infoUlr;
    /**
     * No constructor touches it, so every new instance starts false until setCollectStatus is
     * called.
     */
    private boolean collectStatus = false;

    /**
     * Minimal instance: both costs 0, needVip false, every support flag false and all other
     * strings null.
     */
    public ModelInfo(String id, String modelName, String modelType) {
        this.id = id;
        this.modelName = modelName;
        this.modelType = modelType;
    }

    /**
     * Each of the five String flag arguments has equals called on it, so passing null for any of
     * them throws NullPointerException. The other String arguments may be null and are stored as
     * given.
     */
    public ModelInfo(String modelImageUrl, String id, String show_row, String modelName, String modelType, String hot, String latest, String show_order, String restore_faces, String face_editor, String description, String style, String hd, String moreDetail, String modelVersion, String modelInitParam, int costPoints, int notVipCostPoints, int generateCount, String supportReferenceImage, String supportControlNet, String supportMoreDetail, String supportRestoreFace, String supportPortrait, int maxLora, String scales, String topRightIcon, String infoUlr) {
        this.modelImageUrl = modelImageUrl;
        this.id = id;
        this.scales = scales;
        this.show_row = show_row;
        this.maxLora = maxLora;
        this.modelName = modelName;
        this.modelType = modelType;
        this.hot = hot;
        this.latest = latest;
        this.show_order = show_order;
        this.restore_faces = restore_faces;
        this.face_editor = face_editor;
        this.description = description;
        this.style = style;
        this.hd = hd;
        this.moreDetail = moreDetail;
        this.modelVersion = modelVersion;
        this.modelInitParam = modelInitParam;
        this.infoUlr = infoUlr;
        this.costPoints = costPoints;
        this.notVipCostPoints = notVipCostPoints;
        // Example: costPoints 0 with notVipCostPoints 5 gives needVip true; only 0 and 0 gives
        // false. Negative costs also count as nonzero.
        if (costPoints == 0 && notVipCostPoints == 0) {
            this.needVip = false;
        } else {
            this.needVip = true;
        }

        this.generateCount = generateCount;

        // Exact match only: "1" gives true, while "true", " 1" or "01" give false.
        if (supportReferenceImage.equals("1")) {
            this.supportReferenceImage = true;
        } else {
            this.supportReferenceImage = false;
        }

        if (supportControlNet.equals("1")) {
            this.supportControlNet = true;
        } else {
            this.supportControlNet = false;
        }

        if (supportMoreDetail.equals("1")) {
            this.supportMoreDetail = true;
        } else {
            this.supportMoreDetail = false;
        }

        this.topRightIcon=topRightIcon;


        if (supportRestoreFace.equals("1")) {
            this.supportRestoreFace = true;
        } else {
            this.supportRestoreFace = false;
        }

        if (supportPortrait.equals("1")) {
            this.supportPortrait = true;
        } else {
            this.supportPortrait = false;
        }

    }

    /**
     * Same steps as the constructor above, except that the value stored in scales comes from the
     * trailing scale argument. The scales argument is accepted but never read.
     */
    public ModelInfo(String modelImageUrl, String id, String show_row, String modelName, String modelType, String hot, String latest, String show_order, String restore_faces, String face_editor, String description, String style, String hd, String moreDetail, String modelVersion, String modelInitParam, int costPoints, int notVipCostPoints, int generateCount, String supportReferenceImage, String supportControlNet, String supportMoreDetail, String supportRestoreFace, String supportPortrait, int maxLora, String scales, String topRightIcon, String infoUlr, String scale) {
        this.modelImageUrl = modelImageUrl;
        this.id = id;
        // Example: passing scales "a" and scale "b" leaves getScales() returning "b".
        this.scales = scale;
        this.show_row = show_row;
        this.maxLora = maxLora;
        this.modelName = modelName;
        this.modelType = modelType;
        this.hot = hot;
        this.latest = latest;
        this.show_order = show_order;
        this.restore_faces = restore_faces;
        this.face_editor = face_editor;
        this.description = description;
        this.style = style;
        this.hd = hd;
        this.moreDetail = moreDetail;
        this.modelVersion = modelVersion;
        this.modelInitParam = modelInitParam;
        this.infoUlr = infoUlr;
        this.costPoints = costPoints;
        this.notVipCostPoints = notVipCostPoints;
        // Same cost rule as above: any nonzero cost sets needVip true.
        if (costPoints == 0 && notVipCostPoints == 0) {
            this.needVip = false;
        } else {
            this.needVip = true;
        }

        this.generateCount = generateCount;

        // Again only the exact string "1" yields true, and a null argument throws
        // NullPointerException here.
        if (supportReferenceImage.equals("1")) {
            this.supportReferenceImage = true;
        } else {
            this.supportReferenceImage = false;
        }

        if (supportControlNet.equals("1")) {
            this.supportControlNet = true;
        } else {
            this.supportControlNet = false;
        }

        if (supportMoreDetail.equals("1")) {
            this.supportMoreDetail = true;
        } else {
            this.supportMoreDetail = false;
        }

        this.topRightIcon=topRightIcon;

        if (supportRestoreFace.equals("1")) {
            this.supportRestoreFace = true;
        } else {
            this.supportRestoreFace = false;
        }

        if (supportPortrait.equals("1")) {
            this.supportPortrait = true;
        } else {
            this.supportPortrait = false;
        }

    }


    public int getCostPoints() {
        return costPoints;
    }

    public String getDescription() {
        return description;
    }

    public String getFace_editor() {
        return face_editor;
    }

    /**
     * Reads the same restore_faces field as getRestore_faces, so both names return one value.
     */
    public String getFace_restore() {
        return restore_faces;
    }

    public int getGenerateCount() {
        return generateCount;
    }

    public String getHd() {
        return hd;
    }

    public String getHot() {
        return hot;
    }

    public String getId() {
        return id;
    }

    public String getInfoUlr() {
        return infoUlr;
    }

    public String getLatest() {
        return latest;
    }

    public int getMaxLora() {
        return maxLora;
    }

    public String getModelImageUrl() {
        return modelImageUrl;
    }

    public String getModelInitParam() {
        return modelInitParam;
    }

    public String getModelName() {
        return modelName;
    }

    public String getModelType() {
        return modelType;
    }

    public String getModelVersion() {
        return modelVersion;
    }

    public String getMoreDetail() {
        return moreDetail;
    }

    public int getNotVipCostPoints() {
        return notVipCostPoints;
    }

    public String getRestore_faces() {
        return restore_faces;
    }

    public String getScales() {
        return scales;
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

    public String getTopRightIcon() {
        return topRightIcon;
    }

    public boolean isCollectStatus() {
        return collectStatus;
    }

    /**
     * Reflects the value fixed at construction or by the last setNeedVip call. It does not follow
     * later setCostPoints or setNotVipCostPoints calls.
     */
    public boolean isNeedVip() {
        return needVip;
    }


    public boolean isSupportControlNet() {
        return supportControlNet;
    }

    public boolean isSupportMoreDetail() {
        return supportMoreDetail;
    }

    public boolean isSupportPortrait() {
        return supportPortrait;
    }

    public boolean isSupportReferenceImage() {
        return supportReferenceImage;
    }

    public boolean isSupportRestoreFace() {
        return supportRestoreFace;
    }

    public void setCollectStatus(boolean collectStatus) {
        this.collectStatus = collectStatus;
    }

    /**
     * Changes only the cost and leaves needVip at its earlier value. Call setNeedVip as well if
     * the two must stay consistent.
     */
    public void setCostPoints(int costPoints) {
        this.costPoints = costPoints;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFace_editor(String face_editor) {
        this.face_editor = face_editor;
    }

    /**
     * Writes restore_faces, the same field setRestore_faces writes, so whichever is called later
     * wins.
     */
    public void setFace_restore(String restore_faces) {
        this.restore_faces = restore_faces;
    }

    public void setGenerateCount(int generateCount) {
        this.generateCount = generateCount;
    }

    public void setHd(String hd) {
        this.hd = hd;
    }

    public void setHot(String hot) {
        this.hot = hot;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInfoUlr(String infoUlr) {
        this.infoUlr = infoUlr;
    }

    public void setLatest(String latest) {
        this.latest = latest;
    }

    public void setMaxLora(int maxLora) {
        this.maxLora = maxLora;
    }

    public void setModelImageUrl(String modelImageUrl) {
        this.modelImageUrl = modelImageUrl;
    }

    public void setModelInitParam(String modelInitParam) {
        this.modelInitParam = modelInitParam;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public void setModelVersion(String modelVersion) {
        this.modelVersion = modelVersion;
    }

    public void setMoreDetail(String moreDetail) {
        this.moreDetail = moreDetail;
    }

    /**
     * Replaces the derived value directly, with no check against the cost fields.
     */
    public void setNeedVip(boolean needVip) {
        this.needVip = needVip;
    }

    public void setNotVipCostPoints(int notVipCostPoints) {
        this.notVipCostPoints = notVipCostPoints;
    }

    public void setRestore_faces(String restore_faces) {
        this.restore_faces = restore_faces;
    }

    public void setScales(String scales) {
        this.scales = scales;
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

    /**
     * This boolean setter and the ones that follow skip the "1" string parsing the constructors
     * use.
     */
    public void setSupportControlNet(boolean supportControlNet) {
        this.supportControlNet = supportControlNet;
    }

    public void setSupportMoreDetail(boolean supportMoreDetail) {
        this.supportMoreDetail = supportMoreDetail;
    }

    public void setSupportPortrait(boolean supportPortrait) {
        this.supportPortrait = supportPortrait;
    }

    public void setSupportReferenceImage(boolean supportReferenceImage) {
        this.supportReferenceImage = supportReferenceImage;
    }

    public void setSupportRestoreFace(boolean supportRestoreFace) {
        this.supportRestoreFace = supportRestoreFace;
    }

    public void setTopRightIcon(String topRightIcon) {
        this.topRightIcon = topRightIcon;
    }
}

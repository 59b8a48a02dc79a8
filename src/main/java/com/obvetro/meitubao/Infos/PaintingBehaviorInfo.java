/*
 * Collects the settings of one painting request: model id and tag name, a lora id and rate, a
 * painting count, three flags that start false, a nicety flag, a shape code and a sampling config
 * string. Callers fill it through setters and read it back through getters. Nothing is validated
 * or derived between fields, and it has no serialization annotations.
 */
package com.obvetro.meitubao.Infos;

public class PaintingBehaviorInfo {


    private String modelId;
    private String tagName;
    private String loraId;
    /**
     * Kept as a String, so any numeric parsing is left to whoever reads it.
     */
    private String loraRate;
    private int paintingNumber;
    /**
     * Explicit false matches the Java default, so nicety below also starts false.
     */
    private boolean restore_faces = false;
    private boolean face_editor = false;
    private boolean enhance = false;
    private boolean nicety;
    /**
     * Plain int: 0 until set, and no range is enforced.
     */
    private int shape;

    /**
     * Stored and returned as an opaque string, with no parsing here.
     */
    private String samplingConfig;

    public String getLoraId() {
        return loraId;
    }

    public String getLoraRate() {
        return loraRate;
    }

    public String getModelId() {
        return modelId;
    }

    public int getPaintingNumber() {
        return paintingNumber;
    }

    public String getSamplingConfig() {
        return samplingConfig;
    }

    public int getShape() {
        return shape;
    }

    public String getTagName() {
        return tagName;
    }

    public boolean isEnhance() {
        return enhance;
    }

    public boolean isFace_editor() {
        return face_editor;
    }

    public boolean isNicety() {
        return nicety;
    }

    public boolean isRestore_faces() {
        return restore_faces;
    }

    public void setEnhance(boolean enhance) {
        this.enhance = enhance;
    }

    public void setFace_editor(boolean face_editor) {
        this.face_editor = face_editor;
    }

    public void setLoraId(String loraId) {
        this.loraId = loraId;
    }

    public void setLoraRate(String loraRate) {
        this.loraRate = loraRate;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public void setNicety(boolean nicety) {
        this.nicety = nicety;
    }

    public void setPaintingNumber(int paintingNumber) {
        this.paintingNumber = paintingNumber;
    }

    public void setRestore_faces(boolean restore_faces) {
        this.restore_faces = restore_faces;
    }

    public void setSamplingConfig(String samplingConfig) {
        this.samplingConfig = samplingConfig;
    }

    public void setShape(int shape) {
        this.shape = shape;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}

/*
 * Models one expandable-list item that names a result, a model by id and name, and three string
 * lists of lora ids, names and rates. The item type given to the constructor goes straight to
 * ExpandableRecyclerAdapter.BaseItem, and the adapter then treats the item by that type.
 */
package com.obvetro.meitubao.Infos;

import com.obvetro.meitubao.view.ui.expandablerecy.ExpandableRecyclerAdapter;

import java.util.List;

public class RasultantModelInfo extends ExpandableRecyclerAdapter.BaseItem {

    /**
     * Nothing keeps these three lists the same length. A setter stores the caller's list itself,
     * so later changes made through either reference show in both.
     */
    List<String>loraId;
    List<String>loraName;
    List<String>loraRate;
    String modelId;
    String modelName;
    String rasultantName;
    /**
     * Only the item type is set here, so every other field stays null until its setter is called.
     */
    public RasultantModelInfo(int type) {
        super(type);
    }

    public List<String> getLoraId() {
        return loraId;
    }

    public List<String> getLoraName() {
        return loraName;
    }

    public List<String> getLoraRate() {
        return loraRate;
    }

    public String getModelId() {
        return modelId;
    }

    public String getModelName() {
        return modelName;
    }

    public String getRasultantName() {
        return rasultantName;
    }

    public void setLoraId(List<String> loraId) {
        this.loraId = loraId;
    }

    public void setLoraName(List<String> loraName) {
        this.loraName = loraName;
    }

    public void setLoraRate(List<String> loraRate) {
        this.loraRate = loraRate;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setRasultantName(String rasultantName) {
        this.rasultantName = rasultantName;
    }
}

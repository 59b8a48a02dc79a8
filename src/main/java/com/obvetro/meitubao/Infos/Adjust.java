/*
 * Describes one image adjustment: an index, a float value, a display label and a drawable id. It
 * also converts lists of them to and from a JSON array of index/value objects. Only index and
 * value are stored. On reading, resolveFromDB passes both to init, which rebuilds the label and
 * resoureId from the index. Until init runs, name is null and resoureId is 0.
 */
package com.obvetro.meitubao.Infos;

import android.text.TextUtils;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.networkutil.AppTu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable with a fixed serialVersionUID of 1. The IDX constants are not listed in order, and
 * init matches the index against them.
 */
public class Adjust implements Serializable {
    public static final int IDX_BRIGHT = 0;
    public static final int IDX_CONTRAST = 5;
    public static final int IDX_EXPOSURE = 3;
    public static final int IDX_SATURATION = 1;
    public static final int IDX_SHARPEN = 4;
    public static final int IDX_TONECURVE = 2;
    private static final long serialVersionUID = 1;
    private int index;
    private String name;
    private int resoureId;
    private float value;

    /**
     * A null list returns null, not an empty array. If one item throws JSONException, only that
     * item is dropped and the loop goes on. For example, one Adjust with index 3 and value 0.5
     * gives [{"index":3,"value":0.5}].
     */
    public static JSONArray changeAllToDB(List<Adjust> list) {
        if (list != null) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                Adjust adjust = list.get(i);
                try {
                    JSONObject item = new JSONObject();
                    item.put("index", adjust.getIndex());
                    item.put("value", adjust.getValue());
                    array.put(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return array;
        }
        return null;
    }

    /**
     * A null or empty string gives an empty list. A string that cannot be parsed as a JSON array
     * is caught and also gives an empty list.
     */
    public static List<Adjust> resolveAllFromDB(String json) {
        List<Adjust> arrayList = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(json)) {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    Adjust adjust = new Adjust();
                    adjust.resolveFromDB(item.toString());
                    arrayList.add(adjust);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Sets index and value, then picks the Chinese label and drawable that match the index. An
     * index outside 0 to 5 matches no branch, so name and resoureId keep whatever they held
     * before. On a fresh object that means null and 0.
     */
    public void init(int index, float value) {
        AppTu.getInstance();
        this.index = index;
        this.value = value;
        if (index == IDX_BRIGHT) {
            this.name = "亮度";
            this.resoureId = R.drawable.adjust_bright;
        } else if (index == IDX_SATURATION) {
            this.name = "饱和度";
            this.resoureId = R.drawable.adjust_saturation;
        } else if (index == IDX_TONECURVE) {
            this.name = "色调";
            this.resoureId = R.drawable.adjust_tone;
        } else if (index == IDX_EXPOSURE) {
            this.name = "曝光";
            this.resoureId = R.drawable.adjust_exposure;
        } else if (index == IDX_SHARPEN) {
            this.name = "锐度";
            this.resoureId = R.drawable.adjust_sharpen;
        } else if (index != IDX_CONTRAST) {
        } else {
            // Reached only when index is 5. Any other unmatched index went into the empty branch
            // just above.
            this.name = "对比度";
            this.resoureId = R.drawable.adjust_contrast;
        }
    }

    /**
     * A missing "index" key reads as 0 and so becomes brightness. A missing "value" key reads as
     * NaN. For example, {"value":1.2} yields brightness with value 1.2.
     */
    public void resolveFromDB(String json) {
        try {
            JSONObject object = new JSONObject(json);
            init(object.optInt("index"), (float) object.optDouble("value"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getIndex() {
        return this.index;
    }

    public String getName() {
        return this.name;
    }

    public int getResoureId() {
        return this.resoureId;
    }

    public float getValue() {
        return this.value;
    }

    /**
     * Only the value changes. The name and resource stay tied to the index that init was given.
     */
    public void setValue(float value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "Adjust{name='" + this.name + "', value=" + this.value + ", resoureId=" + this.resoureId + ", index=" + this.index + '}';
    }
}

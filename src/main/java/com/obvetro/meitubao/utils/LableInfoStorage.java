/*
 * Stores the label list as one JSON string in internal storage under the name LableInfoList and
 * turns it back into LableInfo objects field by field. saveLabelInfos stores the text as given, so
 * its shape is only checked when loadLabelInfos parses it.
 */
package com.obvetro.meitubao.utils;

import com.obvetro.meitubao.Infos.LableInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LableInfoStorage {
    public static List<LableInfo> loadLabelInfos()

    {
        List<LableInfo> labelList = new ArrayList<LableInfo>();

        String jsonStr  = FileUtil.readStringFromInternal("LableInfoList");

        try {
            JSONArray jsonArray = new JSONArray(jsonStr);

            for (int i=0 ; i < jsonArray.length() ; i++)
            {
                // Each element must be a JSON object; any exception ends the loop and the labels
                // already added are returned.
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                LableInfo labelInfo = new LableInfo();

                // The opt getters give absent fields 0, an empty string or false instead of
                // throwing.
                labelInfo.id = jsonObject.optInt("id");
                labelInfo.paintingMatch = jsonObject.optString("paintingMatch");
                labelInfo.tagName = jsonObject.optString("tagName");
                labelInfo.createTime = jsonObject.optString("createTime");
                labelInfo.showOrder = jsonObject.optInt("showOrder");
                labelInfo.show = jsonObject.optBoolean("show");
                labelInfo.matchUpload = jsonObject.optBoolean("matchUpload");
                labelInfo.matchVote = jsonObject.optBoolean("matchVote");
                labelInfo.infoUrl = jsonObject.optString("infoUrl");
                labelInfo._instanceName = jsonObject.optString("_instanceName");
                labelInfo.showArea = jsonObject.optInt("showArea");
                labelInfo.awards_logo = jsonObject.optString("awards_logo");
                labelInfo.tagBgUrl = jsonObject.optString("tagBgUrl");
                labelInfo.tagTopRightUrl = jsonObject.optString("tagTopRightUrl");
                labelInfo.strokeColor = jsonObject.optString("strokeColor");

                 labelList.add(labelInfo);
            }
        }
        catch (Exception e)
        {

        }

        return labelList;
    }

    public static void saveLabelInfos(String jsonStr)
    {
        FileUtil.saveStringToInternal(jsonStr, "LableInfoList");
    }
}

/*
 * Holds one artwork record for display and reuse: its prompts, model and LoRA settings, media
 * paths, author details, counters and flags. The static create(JSONObject) fills a fresh instance
 * from a server JSON object. To do so it parses the release time with the shared static
 * dateFormat, decodes the nested "model" and "lora" JSON strings through SafeGson, and turns the
 * "ratio" string into a shape index, two ratio numbers and a rounded height-to-width value. For
 * video releases it takes the model name from the "video_style" JSON instead. create(String) wraps
 * the same parser and returns null on any failure. All other members are plain getters and setters
 * over the fields.
 */
package com.obvetro.meitubao.Infos;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.utils.SafeGson;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every instance field is a String or a primitive, so the inherited Object.clone copy shares no
 * mutable state with its source.
 */
public class RepairedPIC implements Serializable, Cloneable {
    private String activateWord;
    private String describe, title, user_show_order,
            paintingsIds, ControlNet, path, meta_data, init_img, end_img, start_img, image_list,
            tagType,
            additional_img, additional_msg, strength, original_path, faceswap, collectCount;
    /**
     * Defaults to "0"; create never sets it, so parsed instances keep "0" unless a caller changes
     * it.
     */
    private String type = "0";
    private String PaintingsId;//任务Id
    private String ExecuteStyle;//完整提示词
    private String keyWords;//提示词
    private String MakeType;
    private String PaintingsStyle;//图片风格
    private String DetailsInfoList;
    private String PaintingsTitle;//主标题
    private String OutlineType;
    private String AiDescribe;
    private String PaintingsStatus;
    private String SameId;//同款id
    private String modelName;//模型名称
    private String modelVersion;//模型版本
    /**
     * create never sets loraTag; the LoRA data it parses goes into loraRate, tagName and loralId.
     */
    private String loraTag;
    private String loraRate;//Lora权重
    /**
     * After create, holds JSON array text of LoRA names, matched index by index with loraRate.
     */
    private String tagName;
    private String negative_prompt;//负面提示
    /**
     * After create, holds the raw "lora" JSON string as received, even when that is empty or the
     * text "null".
     */
    private String loralId;
    private String seed;//种子
    private String publishTime;
    private String FileMd5;
    private String likeCount;
    private String headImgUrl;
    private String nickName;
    private String userId;
    private String video_first_image;
    private boolean syncImage;
    private String promptPublicScope;//公开图生图提示词权限
    /**
     * This flag and the two below start false, and create overwrites each one from its own JSON
     * key, true only for the exact text "1".
     */
    private boolean collected = false;
    private boolean liked = false;
    private boolean isMatch = false;
    private String musicConfig;
    private String videoConfig;
    private boolean audioMuted;
    private String result_gif;
    /**
     * After create, holds epoch milliseconds parsed from "release_time", or 0 when that value is
     * missing or doesn't match dateFormat.
     */
    private long updateTime;
    private long createTime;
    private String createTime_format;
    private boolean deleteStatus;
    private boolean nicety, enhance, audio, BlurMask, restore_faces, face_editor;
    /**
     * create stores the two numbers of the ratio string in bitmap_width and bitmap_height, not
     * pixel sizes. cost_point comes from the top-level JSON, while costPoints, notVipCostPoints
     * and generateCount come from the parsed model.
     */
    private int bitmap_width, privacy = 0, bitmap_height, resourceType, costPoints, notVipCostPoints, generateCount, cost_point, payPointsStatus, stylize, image_count;
    private float rotate;
    /**
     * Height divided by width from the ratio string, rounded to two decimals, or 0 when no usable
     * ratio was given.
     */
    private double ratio;
    private long file_size;
    private String headBorderImg;
    private boolean isTime = false;//是否限时
    private String nsfw_list;//是否校验违规
    private String awards_logo;//专属奖励
    /**
     * Index 0 to 10 for the eleven ratio strings create recognises; an unrecognised ratio leaves
     * 0, the same value as "2:3".
     */
    private int shape;
    private String releaseStatus;//发布状态
    /**
     * create sets this true when the JSON "downloadOriginalImage" value is exactly "0".
     */
    private boolean downloadOriginalImage;
    private String midjourney_info;//mj的其他参数
    private String midjourney_info_function;//mj的其他参数的function
    private boolean isBuy;
    private String release_type;//作品格式

    public String getAwards_logo() {
        return awards_logo;
    }

    // 解析失败时返回null
    public static RepairedPIC create(String jsonObject) {
        RepairedPIC pic = null;
        try {
            pic = RepairedPIC.create(new JSONObject(jsonObject));
        } catch (Exception e) {
        }
        return pic;
    }

    /**
     * One static formatter shared by every create call, with the pattern year-month-day and
     * 24-hour time to the second. setDateFormat replaces it for all later parses.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static SimpleDateFormat getDateFormat() {
        return dateFormat;
    }

    public static void setDateFormat(SimpleDateFormat dateFormat) {
        RepairedPIC.dateFormat = dateFormat;
    }

    /**
     * Builds a new instance from one server record. optString gives "" for a missing key, so most
     * fields end up as "" rather than null. Number parsing failures in "cost_point" or "ratio"
     * propagate to the caller.
     */
    public static RepairedPIC create(JSONObject jsonObject) {
        RepairedPIC save = new RepairedPIC();
        String create_time = jsonObject.optString("release_time");
        try {
            // An empty or malformed "release_time" makes parse throw, and createTime falls back to
            // 0.
            save.setCreateTime(dateFormat.parse(create_time).getTime());
        } catch (Exception e) {
            save.setCreateTime(0);
        }
        save.setKeyWords(jsonObject.optString("execute_key_words"));
        save.setVideo_first_image(jsonObject.optString("video_first_image"));
        save.setPaintingsTitle(jsonObject.optString("title"));
        save.setDescribe(jsonObject.optString("show_key_words"));
        save.setPath(jsonObject.optString("url"));
        save.setUser_show_order(jsonObject.optString("user_show_order"));
        save.setPaintingsStyle(jsonObject.optString("style"));
        save.setStart_img(jsonObject.optString("start_image"));
        save.setEnd_img(jsonObject.optString("end_image"));
        save.setNsfw_list(jsonObject.optString("nsfw_list"));
        save.setVideoConfig(jsonObject.optString("video_style"));
        save.setRelease_type(jsonObject.optString("release_type"));
        // Release type "视频" marks a video. The same check runs again near the end to pull the
        // model name from the video style.
        if (!TextUtils.isEmpty(save.getRelease_type()) && save.getRelease_type().equals("视频")) {
            save.setControlNetType("Video");
        } else {
            save.setControlNetType("network");
        }
        save.setVideoPath(jsonObject.optString("result_video"));
        // Both flags are true only for the exact text "1"; any other value, or a missing key,
        // gives false.
        save.setEnhance(!TextUtils.isEmpty(jsonObject.optString("enhance")) && jsonObject.optString("enhance").equals("1"));
        save.setNicety(!TextUtils.isEmpty(jsonObject.optString("enable_hr")) && jsonObject.optString("enable_hr").equals("1"));
        // The literal "null" is checked as well as empty, because a JSON null reads back through
        // optString as that text. Any other non-integer, such as "1.5", makes parseInt throw out
        // of create.
        if (TextUtils.isEmpty(jsonObject.optString("cost_point"))||jsonObject.optString("cost_point").equals("null")){
            save.setCost_point(0);
        }else {
            save.setCost_point(Integer.parseInt(jsonObject.optString("cost_point")));
        }
        // The same "id" value fills both id fields.
        save.setPaintingsId(jsonObject.optString("id"));
        save.setPaintingsIds(jsonObject.optString("id"));
        save.setExecuteStyle(jsonObject.optString("style_execute_key_words"));
        // These fields are cleared to "" and resourceType is fixed at 3 for every parsed record.
        save.setAdditional_img("");
        save.setOriginal_path("");
        save.setResourceType(3);
        save.setReleaseStatus(jsonObject.optString("releaseStatus"));
        save.setNegative_prompt(jsonObject.optString("negative_prompt"));
        String key_model = jsonObject.optString("model");
        String key_lora = jsonObject.optString("lora");
        List<LateLoraInfo> list_lora = null;
        // An empty or "null" lora value skips parsing, leaving list_lora null and the LoRA lists
        // below empty.
        if (TextUtils.isEmpty(key_lora) || key_lora.equals("null")) {
            // 空值，不进行JSON解析
        } else {
            list_lora = SafeGson.fromJsonWithToken(key_lora, new TypeToken<List<LateLoraInfo>>() {});
        }
        
        // Model parsing sits in its own try so a failure here only logs. In that case the model
        // fields keep their defaults: modelId stays null and generateCount stays 0.
        try {
            LateModelInfo model_info = null;
            if (TextUtils.isEmpty(key_model) || key_model.equals("null")) {
                // 空值，不进行JSON解析
            } else {
                model_info = SafeGson.fromJsonWithClass(key_model, LateModelInfo.class);
            }
            
            // With no parsed model, this object stays empty and modelId becomes "{}". Name and
            // version stay null, both point costs stay 0 and generateCount stays -4.
            JSONObject model_info_json = new JSONObject();
            int genCount = -4,costPoint = 0,notCostPoint = 0;
            String modelVersion = null,modelName=null;
            if (model_info != null) {
                modelName = model_info.getName();
                // JSONObject.put removes the key when the value is null, so a model with no id
                // yields JSON without an "id" key.
                model_info_json.put("id", model_info.getId());
                model_info_json.put("name", model_info.getName());
                model_info_json.put("modelInitParam", model_info.getModelInitParam());
                genCount = model_info.getGenerateCount();
                notCostPoint = model_info.getNotVipCostPoints();
                costPoint = model_info.getCostPoints();
                modelVersion = model_info.getModelVersion();
            }
            save.setModelId(model_info_json.toString());
            save.setModelName(modelName);
            save.setModelVersion(modelVersion);
            save.setCostPoints(costPoint);
            save.setNotVipCostPoints(notCostPoint);
            save.setGenerateCount(genCount);
            
        } catch (Exception e) {
            Log.e("RepairedPIC", "解析model信息失败: " + e.getMessage());
        }
        
        // Stores the unparsed "lora" text regardless of whether SafeGson produced a list.
        save.setLoralId(key_lora);
        // optString never returns null, so equals can be called on it directly.
        save.setFace_editor(jsonObject.optString("face_editor").equals("1"));
        save.setRestore_faces(jsonObject.optString("restore_faces").equals("1"));
        // Both lists grow together and skip any entry whose name is empty or "null", so the rate
        // and the name at one index belong to the same LoRA. Example: entries named "a" with rate
        // 0.8 and "" with rate 1 give one rate, String.valueOf(0.8), and one name, "a".
        List<String> loraRate = new ArrayList<>();
        List<String> tagName = new ArrayList<>();
        if (list_lora != null) {
            for (int i = 0; i < list_lora.size(); i++) {
                if (!TextUtils.isEmpty(list_lora.get(i).getName()) && !list_lora.get(i).getName().equals("null")) {
                    loraRate.add(String.valueOf(list_lora.get(i).getRate()));
                    tagName.add(list_lora.get(i).getName());
                }
            }
        }
        String loraRateStr = SafeGson.toJsonSafe(loraRate);
        String tagNameStr = SafeGson.toJsonSafe(tagName);
        // If SafeGson returns null, each list falls back to the text "[]" so readers always get
        // array text.
        save.setLoraRate(loraRateStr != null ? loraRateStr : "[]");
        save.setTagName(tagNameStr != null ? tagNameStr : "[]");
        save.setSeed(jsonObject.optString("seed"));
        save.setResult_gif(jsonObject.optString("result_gif"));
        //从比例中获取到图片宽高
        double pro = 0;

        if (!TextUtils.isEmpty(jsonObject.optString("ratio"))) {
            String ratio = jsonObject.optString("ratio");
            if (!TextUtils.isEmpty(ratio)) {
                // Exact string match only: "16:9" gives 8, "1:2.2" gives 10. Any other text leaves
                // shape unchanged at 0.
                switch (ratio) {
                    case "2:3":
                        save.setShape(0);
                        break;
                    case "1:1":
                        save.setShape(1);
                        break;
                    case "3:2":
                        save.setShape(2);
                        break;
                    case "1:2":
                        save.setShape(3);
                        break;
                    case "2:1":
                        save.setShape(4);
                        break;
                    case "3:4":
                        save.setShape(5);
                        break;
                    case "4:3":
                        save.setShape(6);
                        break;
                    case "9:16":
                        save.setShape(7);
                        break;
                    case "16:9":
                        save.setShape(8);
                        break;
                    case "9:20":
                        save.setShape(9);
                        break;
                    case "1:2.2":
                        save.setShape(10);
                        break;
                }
            }
            // Only the first two parts of the split are used. "4" has one part and leaves both
            // numbers 0, while "1:2:3" reads 1 and 2. A non-numeric part makes Double.valueOf
            // throw out of create.
            String[] temp = ratio.split(":");
            double one = 0;
            double two = 0;
            if (temp.length >= 2) {
                one = Double.valueOf(temp[0]);
                two = Double.valueOf(temp[1]);
            }
            // The int cast drops fractions: "1:2.2" stores width 1 and height 2, though the ratio
            // below still uses 2.2.
            save.setBitmap_width((int) one);
            save.setBitmap_height((int) two);
            if (one != 0 && two != 0) {
                // Building BigDecimal from Double.toString keeps the decimal text, such as "2.2",
                // instead of the binary expansion of the double. Example: "16:9" divides 9 by 16,
                // giving 0.5625, which HALF_UP to two places makes 0.56.
                BigDecimal b1 = new BigDecimal(Double.toString(one));
                BigDecimal b2 = new BigDecimal(Double.toString(two));
                pro = Double.valueOf(b2.divide(b1, 2, RoundingMode.HALF_UP).toString());
            }
        }
        save.setRatio(pro);
        save.setUserId(jsonObject.optString("userId"));
        String nickName = jsonObject.optString("nickName");
        // A missing or "null" nick name becomes the prefix "用户" plus userId. If userId is missing
        // too, only the prefix remains.
        save.setNickName(TextUtils.isEmpty(nickName) || nickName.equalsIgnoreCase("null") ?
                "用户" + jsonObject.optString("userId") : nickName);
        save.setLikeCount(jsonObject.optString("likeCount"));
        save.setHeadImgUrl(jsonObject.optString("headImgUrl"));
        save.setHeadBorderImg(jsonObject.optString("headBorderImg"));
        save.setCollectCount(jsonObject.optString("collectCount"));
        save.setLiked(jsonObject.optString("liked").equals("1"));
        save.setCollect(jsonObject.optString("collected").equals("1"));
        save.setDownloadOriginalImage(jsonObject.optString("downloadOriginalImage").equals("0"));
        save.setPromptPublicScope(jsonObject.optString("promptPublicScope"));
        //视频情况下，要去拿modelname
        if (!TextUtils.isEmpty(save.getRelease_type()) && save.getRelease_type().equals("视频")) {
            save.setControlNetType("Video");
            if (!TextUtils.isEmpty(save.getVideoConfig())) {
                try {
                    JSONObject videoStyle = new JSONObject(save.getVideoConfig());
                    String name = videoStyle.optString("modelName");
                    String style_type = videoStyle.optString("video_type");
                    if (!TextUtils.isEmpty(name) && !name.equals("null")) {
                        save.setModelName(name);
                    } else if (!TextUtils.isEmpty(style_type) && !style_type.equals("null")) {
                        save.setModelName(style_type);
                    }
                } catch (JSONException e) {
                    Log.e("RepairedPIC", "解析videoConfig失败: " + e.getMessage());
                }
            }
        }
        save.setMatch(jsonObject.optString("isMatch").equals("1"));
        save.setBuy(jsonObject.optString("isBuy").equals("1"));
        save.setAwards_logo(jsonObject.optString("awards_logo"));
        return save;
    }

    /**
     * Object.clone copies every field; the static dateFormat is not part of the instance and stays
     * shared.
     */
    @NonNull
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getActivateWord() {
        return activateWord;
    }

    public String getAdditional_img() {
        return additional_img;
    }

    public String getAdditional_msg() {
        return additional_msg;
    }

    public String getAiDescribe() {
        return AiDescribe;
    }

    /**
     * After create, this is the second number of the ratio string, cut to an int.
     */
    public int getBitmap_height() {
        return bitmap_height;
    }

    /**
     * After create, this is the first number of the ratio string, cut to an int.
     */
    public int getBitmap_width() {
        return bitmap_width;
    }

    public String getCollectCount() {
        return collectCount;
    }

    public String getControlNet() {
        return ControlNet;
    }

    public String getControlNetType() {
        return ControlNetType;
    }

    /**
     * Model-level cost from the parsed "model"; the top-level "cost_point" value is kept
     * separately in cost_point.
     */
    public int getCostPoints() {
        return costPoints;
    }

    public int getCost_point() {
        return cost_point;
    }

    /**
     * Epoch milliseconds, or 0 when create couldn't parse "release_time".
     */
    public long getCreateTime() {
        return createTime;
    }

    public String getCreateTime_format() {
        return createTime_format;
    }

    public String getDescribe() {
        return describe;
    }

    public String getDetailsInfoList() {
        return DetailsInfoList;
    }

    public String getEnd_img() {
        return end_img;
    }

    public String getExecuteStyle() {
        return ExecuteStyle;
    }

    public String getFaceswap() {
        return faceswap;
    }

    public String getFileMd5() {
        return FileMd5;
    }

    public long getFile_size() {
        return file_size;
    }

    public String getFile_url() {
        return file_url;
    }

    /**
     * After create, -4 means no model was parsed, and 0 means model parsing threw.
     */
    public int getGenerateCount() {
        return generateCount;
    }

    public String getHeadBorderImg() {
        return headBorderImg;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public int getId() {
        return id;
    }

    public int getImage_count() {
        return image_count;
    }

    public String getImage_list() {
        return image_list;
    }

    public String getInit_img() {
        return init_img;
    }

    public String getKeyWords() {
        return keyWords;
    }

    public String getLikeCount() {
        return likeCount;
    }

    /**
     * JSON array text of LoRA rates, matched index by index with getTagName; "[]" when none.
     */
    public String getLoraRate() {
        return loraRate;
    }

    public String getLoraTag() {
        return loraTag;
    }

    public String getLoralId() {
        return loralId;
    }

    public String getMakeType() {
        return MakeType;
    }

    public String getMaskPath() {
        return maskPath;
    }

    public String getMeta_data() {
        return meta_data;
    }

    public String getMidjourney_info() {
        return midjourney_info;
    }

    public String getMidjourney_info_function() {
        return midjourney_info_function;
    }

    /**
     * After create, JSON text with the model's id, name and modelInitParam, "{}" without a model,
     * or null if model parsing threw.
     */
    public String getModelId() {
        return modelId;
    }

    /**
     * For video releases this may be the video style's modelName or video_type rather than the
     * model's name.
     */
    public String getModelName() {
        return modelName;
    }

    public String getModelVersion() {
        return modelVersion;
    }

    public String getMusicConfig() {
        return musicConfig;
    }

    public String getName() {
        return name;
    }

    public String getNegative_prompt() {
        return negative_prompt;
    }

    public String getNickName() {
        return nickName;
    }

    public int getNotVipCostPoints() {
        return notVipCostPoints;
    }

    public String getNsfw_list() {
        return nsfw_list;
    }

    public String getOriginal_path() {
        return original_path;
    }

    public String getOutlineType() {
        return OutlineType;
    }

    public String getPaintingsId() {
        return PaintingsId;
    }

    public String getPaintingsIds() {
        return paintingsIds;
    }

    public String getPaintingsStatus() {
        return PaintingsStatus;
    }

    public String getPaintingsStyle() {
        return PaintingsStyle;
    }

    public String getPaintingsTitle() {
        return PaintingsTitle;
    }

    public String getPath() {
        return path;
    }

    public int getPayPointsStatus() {
        return payPointsStatus;
    }

    public int getPrivacy() {
        return privacy;
    }

    public String getPromptPublicScope() {
        return promptPublicScope;
    }

    public String getPublishTime() {
        return publishTime;
    }

    /**
     * Height over width to two decimals, such as 0.56 for "16:9"; 0 when unknown.
     */
    public double getRatio() {
        return ratio;
    }

    public String getReleaseStatus() {
        return releaseStatus;
    }

    public String getRelease_type() {
        return release_type;
    }

    public int getResourceType() {
        return resourceType;
    }

    public String getResult_gif() {
        return result_gif;
    }

    public float getRotate() {
        return rotate;
    }

    public String getSameId() {
        return SameId;
    }

    public String getSamplingConfig() {
        return samplingConfig;
    }

    public String getSeed() {
        return seed;
    }

    /**
     * Index into the eleven ratio strings create recognises; 0 also covers unrecognised ratios.
     */
    public int getShape() {
        return shape;
    }

    public String getStart_img() {
        return start_img;
    }

    public String getStrength() {
        return strength;
    }

    public int getStylize() {
        return stylize;
    }

    /**
     * JSON array text of LoRA names; entries with empty or "null" names are left out.
     */
    public String getTagName() {
        return tagName;
    }

    public String getTagType() {
        return tagType;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUserId() {
        return userId;
    }

    public String getUser_show_order() {
        return user_show_order;
    }

    public String getVideoConfig() {
        return videoConfig;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getVideo_first_image() {
        return video_first_image;
    }

    public boolean isAddWater() {
        return addWater;
    }

    public boolean isAudio() {
        return audio;
    }

    public boolean isAudioMuted() {
        return audioMuted;
    }

    public boolean isBlurMask() {
        return BlurMask;
    }

    public boolean isBuy() {
        return isBuy;
    }

    public boolean isCloneText() {
        return cloneText;
    }

    /**
     * Reads the same collected field as isCollected.
     */
    public boolean isCollect() {
        return collected;
    }

    public boolean isCollected() {
        return collected;
    }

    public boolean isDeleteStatus() {
        return deleteStatus;
    }

    /**
     * create sets this true when the JSON value is "0", not "1".
     */
    public boolean isDownloadOriginalImage() {
        return downloadOriginalImage;
    }

    public boolean isEnhance() {
        return enhance;
    }

    public boolean isFace_editor() {
        return face_editor;
    }

    /**
     * Returns the keyWords string, the same value as getKeyWords.
     */
    public String isKeyWords() {
        return keyWords;
    }

    public boolean isLiked() {
        return liked;
    }

    public boolean isMatch() {
        return isMatch;
    }

    public boolean isNicety() {
        return nicety;
    }

    public boolean isRestore_faces() {
        return restore_faces;
    }

    public boolean isSyncImage() {
        return syncImage;
    }

    public boolean isTime() {
        return isTime;
    }

    public void setActivateWord(String activateWord) {
        this.activateWord = activateWord;
    }

    public void setAddWater(boolean addWater) {
        this.addWater = addWater;
    }

    public void setAdditional_img(String additional_img) {
        this.additional_img = additional_img;
    }

    public void setAdditional_msg(String additional_msg) {
        this.additional_msg = additional_msg;
    }

    public void setAiDescribe(String aiDescribe) {
        AiDescribe = aiDescribe;
    }

    public void setAudio(boolean audio) {
        this.audio = audio;
    }

    public void setAudioMuted(boolean audioMuted) {
        this.audioMuted = audioMuted;
    }

    public void setAwards_logo(String awards_logo) {
        this.awards_logo = awards_logo;
    }

    public void setBitmap_height(int bitmap_height) {
        this.bitmap_height = bitmap_height;
    }

    public void setBitmap_width(int bitmap_width) {
        this.bitmap_width = bitmap_width;
    }

    public void setBlurMask(boolean blurMask) {
        BlurMask = blurMask;
    }

    public void setBuy(boolean buy) {
        isBuy = buy;
    }

    public void setCloneText(boolean cloneText) {
        this.cloneText = cloneText;
    }

    /**
     * Writes the same collected field as setCollected.
     */
    public void setCollect(boolean collect) {
        collected = collect;
    }

    public void setCollectCount(String collectCount) {
        this.collectCount = collectCount;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    public void setControlNet(String controlNet) {
        ControlNet = controlNet;
    }

    public void setControlNetType(String controlNetType) {
        ControlNetType = controlNetType;
    }

    public void setCostPoints(int costPoints) {
        this.costPoints = costPoints;
    }

    public void setCost_point(int cost_point) {
        this.cost_point = cost_point;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCreateTime_format(String createTime_format) {
        this.createTime_format = createTime_format;
    }

    public void setDeleteStatus(boolean deleteStatus) {
        this.deleteStatus = deleteStatus;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setDetailsInfoList(String detailsInfoList) {
        DetailsInfoList = detailsInfoList;
    }

    public void setDownloadOriginalImage(boolean downloadOriginalImage) {
        this.downloadOriginalImage = downloadOriginalImage;
    }

    public void setEnd_img(String end_img) {
        this.end_img = end_img;
    }

    public void setEnhance(boolean enhance) {
        this.enhance = enhance;
    }

    public void setExecuteStyle(String executeStyle) {
        ExecuteStyle = executeStyle;
    }

    public void setFace_editor(boolean face_editor) {
        this.face_editor = face_editor;
    }

    public void setFaceswap(String faceswap) {
        this.faceswap = faceswap;
    }

    public void setFileMd5(String fileMd5) {
        FileMd5 = fileMd5;
    }

    public void setFile_size(long file_size) {
        this.file_size = file_size;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public void setGenerateCount(int generateCount) {
        this.generateCount = generateCount;
    }

    public void setHeadBorderImg(String headBorderImg) {
        this.headBorderImg = headBorderImg;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage_count(int image_count) {
        this.image_count = image_count;
    }

    public void setImage_list(String image_list) {
        this.image_list = image_list;
    }

    public void setInit_img(String init_img) {
        this.init_img = init_img;
    }

    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setLoraRate(String loraRate) {
        this.loraRate = loraRate;
    }

    public void setLoraTag(String loraTag) {
        this.loraTag = loraTag;
    }

    public void setLoralId(String loralId) {
        this.loralId = loralId;
    }

    public void setMakeType(String makeType) {
        MakeType = makeType;
    }

    public void setMaskPath(String maskPath) {
        this.maskPath = maskPath;
    }

    public void setMatch(boolean match) {
        isMatch = match;
    }

    public void setMeta_data(String meta_data) {
        this.meta_data = meta_data;
    }

    public void setMidjourney_info(String midjourney_info) {
        this.midjourney_info = midjourney_info;
    }

    public void setMidjourney_info_function(String midjourney_info_function) {
        this.midjourney_info_function = midjourney_info_function;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setModelVersion(String modelVersion) {
        this.modelVersion = modelVersion;
    }

    public void setMusicConfig(String musicConfig) {
        this.musicConfig = musicConfig;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNegative_prompt(String negative_prompt) {
        this.negative_prompt = negative_prompt;
    }

    public void setNicety(boolean nicety) {
        this.nicety = nicety;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setNotVipCostPoints(int notVipCostPoints) {
        this.notVipCostPoints = notVipCostPoints;
    }

    public void setNsfw_list(String nsfw_list) {
        this.nsfw_list = nsfw_list;
    }

    public void setOriginal_path(String original_path) {
        this.original_path = original_path;
    }

    public void setOutlineType(String outlineType) {
        OutlineType = outlineType;
    }

    public void setPaintingsId(String paintingsId) {
        PaintingsId = paintingsId;
    }

    public void setPaintingsIds(String paintingsIds) {
        this.paintingsIds = paintingsIds;
    }

    public void setPaintingsStatus(String paintingsStatus) {
        PaintingsStatus = paintingsStatus;
    }

    public void setPaintingsStyle(String paintingsStyle) {
        PaintingsStyle = paintingsStyle;
    }

    public void setPaintingsTitle(String paintingsTitle) {
        PaintingsTitle = paintingsTitle;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPayPointsStatus(int payPointsStatus) {
        this.payPointsStatus = payPointsStatus;
    }

    public void setPrivacy(int privacy) {
        this.privacy = privacy;
    }

    public void setPromptPublicScope(String promptPublicScope) {
        this.promptPublicScope = promptPublicScope;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public void setReleaseStatus(String releaseStatus) {
        this.releaseStatus = releaseStatus;
    }

    public void setRelease_type(String release_type) {
        this.release_type = release_type;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public void setRestore_faces(boolean restore_faces) {
        this.restore_faces = restore_faces;
    }

    public void setResult_gif(String result_gif) {
        this.result_gif = result_gif;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public void setSameId(String sameId) {
        SameId = sameId;
    }

    public void setSamplingConfig(String samplingConfig) {
        this.samplingConfig = samplingConfig;
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }

    public void setShape(int shape) {
        this.shape = shape;
    }

    public void setStart_img(String start_img) {
        this.start_img = start_img;
    }

    public void setStrength(String strength) {
        this.strength = strength;
    }

    public void setStylize(int stylize) {
        this.stylize = stylize;
    }

    public void setSyncImage(boolean syncImage) {
        this.syncImage = syncImage;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public void setTagType(String tagType) {
        this.tagType = tagType;
    }

    public void setTime(boolean time) {
        isTime = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUser_show_order(String user_show_order) {
        this.user_show_order = user_show_order;
    }

    public void setVideoConfig(String videoConfig) {
        this.videoConfig = videoConfig;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setVideo_first_image(String video_first_image) {
        this.video_first_image = video_first_image;
    }

    /**
     * Further instance fields. ControlNetType is set by create, and id is only changed through
     * setId, so it stays 0 for parsed records.
     */
    private String ControlNetType, file_url, modelId, samplingConfig, videoPath, maskPath, name;
    private int id;
    /**
     * Package-private rather than private, and false by default.
     */
    boolean addWater = false;
    /**
     * The only flag that defaults to true; create never changes it.
     */
    private boolean cloneText = true;

    /**
     * Prints only id, path and title. create fills PaintingsTitle rather than title, so parsed
     * records print title as null.
     */
    @Override
    public String toString() {
        return "RepairedPIC{" +
                "id=" + id +
                ", path='" + path + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}

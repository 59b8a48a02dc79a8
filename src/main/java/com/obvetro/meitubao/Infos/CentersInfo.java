/*
 * Models a JSON response as nested plain objects, with each Gson @SerializedName binding a field
 * to the JSON key written in it. The outer object carries code and reason strings next to an obj
 * payload. The payload holds three lists of entries, one sign block and a single activity count.
 * Each entry class repeats the rewardActivity, rewardPoints and rewardRaffle trio, so those
 * numbers can be read the same way from any section. The classes hold no logic: every getter
 * returns the stored reference and every setter overwrites it.
 */
package com.obvetro.meitubao.Infos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Envelope for one response. code and reason are stored as strings, so any numeric comparison
 * needs an explicit parse by the caller.
 */
public class CentersInfo {

    @SerializedName("code")
    private String code;
    /**
     * Stays null when the obj key is missing or JSON null, so read getObj() through a null check
     * before calling its getters.
     */
    @SerializedName("obj")
    private ObjDTO obj;
    @SerializedName("reason")
    private String reason;

    public String getCode() {
        return code;
    }

    public ObjDTO getObj() {
        return obj;
    }

    public String getReason() {
        return reason;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setObj(ObjDTO obj) {
        this.obj = obj;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * Payload of the response. Its three lists and the sign block are independent of each other.
     * Any of them is null when its key is absent, which differs from an empty list for a present
     * but empty JSON array.
     */
    public static class ObjDTO {
        @SerializedName("treasureBox")
        private List<TreasureBoxDTO> treasureBox;
        @SerializedName("downloadApp")
        private List<DownloadAppDTO> downloadApp;
        @SerializedName("dailyTask")
        private List<DailyTaskDTO> dailyTask;
        @SerializedName("sign")
        private SignDTO sign;
        /**
         * A boxed Integer, so an absent key leaves null. Assigning getActivity() to an int unboxes
         * it and throws NullPointerException in that case.
         */
        @SerializedName("activity")
        private Integer activity;

        public Integer getActivity() {
            return activity;
        }

        public List<DailyTaskDTO> getDailyTask() {
            return dailyTask;
        }

        public List<DownloadAppDTO> getDownloadApp() {
            return downloadApp;
        }

        public SignDTO getSign() {
            return sign;
        }

        public List<TreasureBoxDTO> getTreasureBox() {
            return treasureBox;
        }

        public void setActivity(Integer activity) {
            this.activity = activity;
        }

        public void setDailyTask(List<DailyTaskDTO> dailyTask) {
            this.dailyTask = dailyTask;
        }

        public void setDownloadApp(List<DownloadAppDTO> downloadApp) {
            this.downloadApp = downloadApp;
        }

        public void setSign(SignDTO sign) {
            this.sign = sign;
        }

        public void setTreasureBox(List<TreasureBoxDTO> treasureBox) {
            this.treasureBox = treasureBox;
        }

        /**
         * Sign block: a boxed flag, a day count and a list of reward tiers, each tier carrying its
         * own signDays beside its amounts.
         */
        public static class SignDTO {
            /**
             * Has three states: true, false, or null when the key is absent. A test written as if
             * (getCanGet()) unboxes the value and throws on null.
             */
            @SerializedName("canGet")
            private Boolean canGet;
            @SerializedName("signDays")
            private Integer signDays;
            @SerializedName("signRewards")
            private List<SignRewardsDTO> signRewards;

            public Boolean getCanGet() {
                return canGet;
            }

            public Integer getSignDays() {
                return signDays;
            }

            public List<SignRewardsDTO> getSignRewards() {
                return signRewards;
            }

            public void setCanGet(Boolean canGet) {
                this.canGet = canGet;
            }

            public void setSignDays(Integer signDays) {
                this.signDays = signDays;
            }

            public void setSignRewards(List<SignRewardsDTO> signRewards) {
                this.signRewards = signRewards;
            }

            /**
             * One reward tier. Its signDays is a separate field from the enclosing
             * SignDTO.signDays and is read from the tier's own JSON object.
             */
            public static class SignRewardsDTO {
                @SerializedName("rewardActivity")
                private Integer rewardActivity;
                @SerializedName("rewardPoints")
                private Integer rewardPoints;
                @SerializedName("rewardRaffle")
                private Integer rewardRaffle;
                @SerializedName("signDays")
                private Integer signDays;

                public Integer getRewardActivity() {
                    return rewardActivity;
                }

                public Integer getRewardPoints() {
                    return rewardPoints;
                }

                public Integer getRewardRaffle() {
                    return rewardRaffle;
                }

                public Integer getSignDays() {
                    return signDays;
                }

                public void setRewardActivity(Integer rewardActivity) {
                    this.rewardActivity = rewardActivity;
                }

                public void setRewardPoints(Integer rewardPoints) {
                    this.rewardPoints = rewardPoints;
                }

                public void setRewardRaffle(Integer rewardRaffle) {
                    this.rewardRaffle = rewardRaffle;
                }

                public void setSignDays(Integer signDays) {
                    this.signDays = signDays;
                }
            }
        }

        /**
         * Treasure-box entry. Besides the reward trio it carries a welfareId, a name and a
         * needActivity count, all boxed or reference types except canGet.
         */
        public static class TreasureBoxDTO {
            @SerializedName("welfareId")
            private Integer welfareId;
            @SerializedName("rewardActivity")
            private Integer rewardActivity;
            @SerializedName("rewardPoints")
            private Integer rewardPoints;
            @SerializedName("rewardRaffle")
            private Integer rewardRaffle;
            /**
             * Unlike the Boolean canGet in the other entry classes, this one is a primitive
             * boolean. An absent key therefore leaves false instead of null, and the accessor is
             * isCanGet rather than getCanGet; changing the type to Boolean changes both.
             */
            @SerializedName("canGet")
            private boolean canGet;
            @SerializedName("name")
            private String name;
            @SerializedName("needActivity")
            private Integer needActivity;

            public String getName() {
                return name;
            }

            public Integer getNeedActivity() {
                return needActivity;
            }

            public Integer getRewardActivity() {
                return rewardActivity;
            }

            public Integer getRewardPoints() {
                return rewardPoints;
            }

            public Integer getRewardRaffle() {
                return rewardRaffle;
            }

            public Integer getWelfareId() {
                return welfareId;
            }

            /**
             * Cannot throw on unboxing, because the field is primitive.
             */
            public boolean isCanGet() {
                return canGet;
            }

            public void setCanGet(boolean canGet) {
                this.canGet = canGet;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setNeedActivity(Integer needActivity) {
                this.needActivity = needActivity;
            }

            public void setRewardActivity(Integer rewardActivity) {
                this.rewardActivity = rewardActivity;
            }

            public void setRewardPoints(Integer rewardPoints) {
                this.rewardPoints = rewardPoints;
            }

            public void setRewardRaffle(Integer rewardRaffle) {
                this.rewardRaffle = rewardRaffle;
            }

            public void setWelfareId(Integer welfareId) {
                this.welfareId = welfareId;
            }
        }

        /**
         * Download-app entry: the same keys as a daily task except completeTask, and with no
         * needActivity.
         */
        public static class DownloadAppDTO {
            @SerializedName("welfareId")
            private Integer welfareId;
            @SerializedName("rewardRaffle")
            private Integer rewardRaffle;
            @SerializedName("rewardActivity")
            private Integer rewardActivity;
            @SerializedName("rewardPoints")
            private Integer rewardPoints;
            @SerializedName("name")
            private String name;
            @SerializedName("canGet")
            private Boolean canGet;

            public Boolean getCanGet() {
                return canGet;
            }

            public String getName() {
                return name;
            }

            public Integer getRewardActivity() {
                return rewardActivity;
            }

            public Integer getRewardPoints() {
                return rewardPoints;
            }

            public Integer getRewardRaffle() {
                return rewardRaffle;
            }

            public Integer getWelfareId() {
                return welfareId;
            }

            public void setCanGet(Boolean canGet) {
                this.canGet = canGet;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setRewardActivity(Integer rewardActivity) {
                this.rewardActivity = rewardActivity;
            }

            public void setRewardPoints(Integer rewardPoints) {
                this.rewardPoints = rewardPoints;
            }

            public void setRewardRaffle(Integer rewardRaffle) {
                this.rewardRaffle = rewardRaffle;
            }

            public void setWelfareId(Integer welfareId) {
                this.welfareId = welfareId;
            }
        }

        /**
         * Daily-task entry. completeTask and canGet are separate JSON keys and separate boxed
         * flags, so either may be null independently of the other.
         */
        public static class DailyTaskDTO {
            @SerializedName("welfareId")
            private Integer welfareId;
            @SerializedName("rewardActivity")
            private Integer rewardActivity;
            @SerializedName("rewardPoints")
            private Integer rewardPoints;
            @SerializedName("rewardRaffle")
            private Integer rewardRaffle;
            @SerializedName("completeTask")
            private Boolean completeTask;
            @SerializedName("canGet")
            private Boolean canGet;
            @SerializedName("name")
            private String name;

            public Boolean getCanGet() {
                return canGet;
            }

            public Boolean getCompleteTask() {
                return completeTask;
            }

            public String getName() {
                return name;
            }

            public Integer getRewardActivity() {
                return rewardActivity;
            }

            public Integer getRewardPoints() {
                return rewardPoints;
            }

            public Integer getRewardRaffle() {
                return rewardRaffle;
            }

            public Integer getWelfareId() {
                return welfareId;
            }

            public void setCanGet(Boolean canGet) {
                this.canGet = canGet;
            }

            public void setCompleteTask(Boolean completeTask) {
                this.completeTask = completeTask;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setRewardActivity(Integer rewardActivity) {
                this.rewardActivity = rewardActivity;
            }

            public void setRewardPoints(Integer rewardPoints) {
                this.rewardPoints = rewardPoints;
            }

            public void setRewardRaffle(Integer rewardRaffle) {
                this.rewardRaffle = rewardRaffle;
            }

            public void setWelfareId(Integer welfareId) {
                this.welfareId = welfareId;
            }
        }
    }
}

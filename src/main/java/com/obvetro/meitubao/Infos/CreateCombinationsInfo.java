/*
 * Holds one Gson-parsed response: a code string, a reason string and a list of ObjDTO entries,
 * with each JSON key bound to its field by @SerializedName. Each entry also extends
 * ExpandableRecyclerAdapter.BaseItem and passes a view type to it when constructed. The accessors
 * only read or replace fields; nothing is validated or copied.
 */
package com.obvetro.meitubao.Infos;

import com.google.gson.annotations.SerializedName;
import com.obvetro.meitubao.view.ui.expandablerecy.ExpandableRecyclerAdapter;

import java.util.List;

public class CreateCombinationsInfo {

    /**
     * code and reason are kept as the raw strings received; no code here compares code against a
     * success value or reads reason.
     */
    @SerializedName("code")
    private String code;
    /**
     * When the JSON has no obj key, Gson leaves this list null rather than empty, so callers must
     * check for null before iterating.
     */
    @SerializedName("obj")
    private List<ObjDTO> obj;
    @SerializedName("reason")
    private String reason;

    public String getCode() {
        return code;
    }

    public List<ObjDTO> getObj() {
        return obj;
    }

    public String getReason() {
        return reason;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setObj(List<ObjDTO> obj) {
        this.obj = obj;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * The JSON key _instanceName lands in the field instancename; user is typed Object, so Gson
     * fills it with a generic map, list, number or string, whichever shape the JSON holds.
     */
    public static class ObjDTO extends ExpandableRecyclerAdapter.BaseItem {
        @SerializedName("combinationName")
        private String combinationName;
        @SerializedName("createTime")
        private String createTime;
        /**
         * Boxed Integer, so an absent id reads null, and unboxing it into an int throws
         * NullPointerException.
         */
        @SerializedName("id")
        private Integer id;
        @SerializedName("_instanceName")
        private String instancename;
        @SerializedName("lora")
        private String lora;
        @SerializedName("model")
        private String model;
        @SerializedName("user")
        private Object user;

        /**
         * The only constructor forwards viewType to BaseItem; the data fields start null until
         * set.
         */
        public ObjDTO(int viewType) {
            super(viewType);
        }

        public String getCombinationName() {
            return combinationName;
        }

        public String getCreateTime() {
            return createTime;
        }

        public Integer getId() {
            return id;
        }

        public String getInstancename() {
            return instancename;
        }

        public String getLora() {
            return lora;
        }

        public String getModel() {
            return model;
        }

        public Object getUser() {
            return user;
        }

        public void setCombinationName(String combinationName) {
            this.combinationName = combinationName;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public void setInstancename(String instancename) {
            this.instancename = instancename;
        }

        public void setLora(String lora) {
            this.lora = lora;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setUser(Object user) {
            this.user = user;
        }
    }
}

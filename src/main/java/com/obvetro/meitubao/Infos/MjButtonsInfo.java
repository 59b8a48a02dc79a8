/*
 * Holds a Gson-mapped JSON reply made of an id and a list of buttons. Each button can carry its
 * own nested list of buttons, so one object can describe buttons nested to any depth. Every member
 * is a plain accessor, and nothing is checked or derived.
 */
package com.obvetro.meitubao.Infos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MjButtonsInfo {
    @SerializedName("id")
    private String id;
    @SerializedName("buttons")
    private List<ButtonsDTO> buttons;

    public List<ButtonsDTO> getButtons() {
        return buttons;
    }

    public String getId() {
        return id;
    }

    public void setButtons(List<ButtonsDTO> buttons) {
        this.buttons = buttons;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * One button entry. Any key absent from the JSON leaves its field null, including the Integer
     * style and type, so callers must null-check before unboxing.
     */
    public static class ButtonsDTO {
        @SerializedName("customId")
        private String customId;
        @SerializedName("emoji")
        private String emoji;
        @SerializedName("label")
        private String label;
        @SerializedName("style")
        private Integer style;
        @SerializedName("type")
        private Integer type;
        /**
         * No SerializedName here, so under Gson's default naming this field is read from the key
         * "id".
         */
        private String id;
        @SerializedName("name")
        private String name;
        /**
         * Same type as the enclosing element, which lets a button hold child buttons. It stays
         * null rather than empty when the key is absent.
         */
        private List<ButtonsDTO> buttons;

        public List<ButtonsDTO> getButtons() {
            return buttons;
        }

        public String getCustomId() {
            return customId;
        }

        public String getEmoji() {
            return emoji;
        }

        public String getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public String getName() {
            return name;
        }

        public Integer getStyle() {
            return style;
        }

        public Integer getType() {
            return type;
        }

        public void setButtons(List<ButtonsDTO> buttons) {
            this.buttons = buttons;
        }

        public void setCustomId(String customId) {
            this.customId = customId;
        }

        public void setEmoji(String emoji) {
            this.emoji = emoji;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setStyle(Integer style) {
            this.style = style;
        }

        public void setType(Integer type) {
            this.type = type;
        }
    }
}

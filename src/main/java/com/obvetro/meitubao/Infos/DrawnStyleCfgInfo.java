/*
 * Holds a drawing configuration in four parts: a ScribbleBean naming one processor id and the
 * style ids it supports, a list of StyleListBean styles, a list of ProcessorsBean entries each
 * with its ArgsBean parameter sets, and a list of FeaturesBean features that, like ScribbleBean,
 * name a processor and supported style ids. Ids are plain Integers, and no code in this class
 * resolves one against another, so keeping processor and style ids consistent is up to whoever
 * fills the object. No field carries @SerializedName, so any JSON mapping follows the field names,
 * underscores included. Lists are stored and returned by reference.
 */
package com.obvetro.meitubao.Infos;

import java.util.List;

public class DrawnStyleCfgInfo {

    /**
     * The outer class has no constructor, so scribble and the three lists start null until a
     * setter or parser fills them; callers must check each before use.
     */
    private ScribbleBean scribble;
    private List<StyleListBean> styleList;
    private List<ProcessorsBean> processors;
    private List<FeaturesBean> features;

    public ScribbleBean getScribble() {
        return scribble;
    }

    public void setScribble(ScribbleBean scribble) {
        this.scribble = scribble;
    }

    public List<StyleListBean> getStyleList() {
        return styleList;
    }

    public void setStyleList(List<StyleListBean> styleList) {
        this.styleList = styleList;
    }

    public List<ProcessorsBean> getProcessors() {
        return processors;
    }

    public void setProcessors(List<ProcessorsBean> processors) {
        this.processors = processors;
    }

    public List<FeaturesBean> getFeatures() {
        return features;
    }

    public void setFeatures(List<FeaturesBean> features) {
        this.features = features;
    }

    /**
     * Holds one processor id and the style ids it supports; for example, processor 2 with
     * supportStyleList [1, 3] lists two styles. Both are boxed, so a null processor throws if
     * unboxed into an int.
     */
    public static class ScribbleBean {

        private Integer processor;
        private List<Integer> supportStyleList;

        public ScribbleBean(Integer processor, List<Integer> supportStyleList) {
            this.processor = processor;
            this.supportStyleList = supportStyleList;
        }

        public Integer getProcessor() {
            return processor;
        }

        public void setProcessor(Integer processor) {
            this.processor = processor;
        }

        public List<Integer> getSupportStyleList() {
            return supportStyleList;
        }

        public void setSupportStyleList(List<Integer> supportStyleList) {
            this.supportStyleList = supportStyleList;
        }
    }

    /**
     * Constructor order is id, name, style, model, img_url; the last four are all Strings, so a
     * swapped pair compiles and only shows up at runtime. toString prints every field.
     */
    public static class StyleListBean {

        private Integer id;
        private String name;
        private String style;
        private String model;
        private String img_url;

        public StyleListBean(Integer id, String name, String style, String model, String img_url) {
            this.id = id;
            this.name = name;
            this.style = style;
            this.model = model;
            this.img_url = img_url;
        }

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getStyle() {
            return style;
        }

        public void setStyle(String style) {
            this.style = style;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getImg_url() {
            return img_url;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "StyleListBean{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", style='" + style + '\'' +
                    ", model='" + model + '\'' +
                    ", img_url='" + img_url + '\'' +
                    '}';
        }
    }

    /**
     * Pairs an Integer id with its ordered list of ArgsBean; the list is kept as given, so a null
     * or empty args list stays that way.
     */
    public static class ProcessorsBean {

        private Integer id;
        private List<ArgsBean> args;

        public ProcessorsBean(Integer id, List<ArgsBean> args) {
            this.id = id;
            this.args = args;
        }

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public List<ArgsBean> getArgs() {
            return args;
        }

        public void setArgs(List<ArgsBean> args) {
            this.args = args;
        }

        /**
         * Only stores one parameter set; nothing is range-checked, so a guidance_start above
         * guidance_end, or a negative weight, is held unchanged.
         */
        public static class ArgsBean {

            private String input_image;
            private String mask;
            private String module;
            private String model;
            private Integer weight;
            private String resize_mode;
            private Boolean lowvram;
            private Integer processor_res;
            /**
             * threshold_a and threshold_b are primitive floats, so they default to 0.0 and are
             * never null, unlike the boxed Integer and Boolean fields around them, which read null
             * when unset.
             */
            private float threshold_a;
            private float threshold_b;
            private Integer guidance;
            private Integer guidance_start;
            private Integer guidance_end;
            private Boolean guessmode;

            /**
             * Fourteen positional arguments: four Strings (input_image, mask, module, model), then
             * weight, resize_mode, lowvram, processor_res, the two float thresholds, guidance,
             * guidance_start, guidance_end and guessmode. An int passed for a threshold widens
             * silently, so 100 becomes 100.0f.
             */
            public ArgsBean(String input_image, String mask, String module, String model, Integer weight, String resize_mode, Boolean lowvram, Integer processor_res,
                            float threshold_a, float threshold_b, Integer guidance, Integer guidance_start,
                            Integer guidance_end, Boolean guessmode) {
                this.input_image = input_image;
                this.mask = mask;
                this.module = module;
                this.model = model;
                this.weight = weight;
                this.resize_mode = resize_mode;
                this.lowvram = lowvram;
                this.processor_res = processor_res;
                this.threshold_a = threshold_a;
                this.threshold_b = threshold_b;
                this.guidance = guidance;
                this.guidance_start = guidance_start;
                this.guidance_end = guidance_end;
                this.guessmode = guessmode;
            }

            public String getInput_image() {
                return input_image;
            }

            public void setInput_image(String input_image) {
                this.input_image = input_image;
            }

            public String getMask() {
                return mask;
            }

            public void setMask(String mask) {
                this.mask = mask;
            }

            public String getModule() {
                return module;
            }

            public void setModule(String module) {
                this.module = module;
            }

            public String getModel() {
                return model;
            }

            public void setModel(String model) {
                this.model = model;
            }

            public Integer getWeight() {
                return weight;
            }

            public void setWeight(Integer weight) {
                this.weight = weight;
            }

            public String getResize_mode() {
                return resize_mode;
            }

            public void setResize_mode(String resize_mode) {
                this.resize_mode = resize_mode;
            }

            /**
             * Returns a Boolean that may be null; testing it in an if or assigning it to a boolean
             * unboxes it and throws NullPointerException when it is null.
             */
            public Boolean getLowvram() {
                return lowvram;
            }

            public void setLowvram(Boolean lowvram) {
                this.lowvram = lowvram;
            }

            public Integer getProcessor_res() {
                return processor_res;
            }

            public void setProcessor_res(Integer processor_res) {
                this.processor_res = processor_res;
            }

            public float getThreshold_a() {
                return threshold_a;
            }

            public void setThreshold_a(float threshold_a) {
                this.threshold_a = threshold_a;
            }

            public float getThreshold_b() {
                return threshold_b;
            }

            public void setThreshold_b(float threshold_b) {
                this.threshold_b = threshold_b;
            }

            public Integer getGuidance() {
                return guidance;
            }

            public void setGuidance(Integer guidance) {
                this.guidance = guidance;
            }

            public Integer getGuidance_start() {
                return guidance_start;
            }

            public void setGuidance_start(Integer guidance_start) {
                this.guidance_start = guidance_start;
            }

            public Integer getGuidance_end() {
                return guidance_end;
            }

            public void setGuidance_end(Integer guidance_end) {
                this.guidance_end = guidance_end;
            }

            /**
             * Same null rule as getLowvram: the boxed value must be checked before it is unboxed.
             */
            public Boolean getGuessmode() {
                return guessmode;
            }

            public void setGuessmode(Boolean guessmode) {
                this.guessmode = guessmode;
            }
        }
    }

    /**
     * Carries the same processor and supportStyleList pair as ScribbleBean, plus id, name,
     * img_url, description and a defaultScale flag; as a Boolean, defaultScale can be true, false
     * or null.
     */
    public static class FeaturesBean {

        private Integer id;
        private String name;
        private String img_url;
        private String description;
        private Integer processor;
        private List<Integer> supportStyleList;
        private Boolean defaultScale;

        /**
         * Argument order is id, name, img_url, description, processor, supportStyleList,
         * defaultScale; name, img_url and description are all Strings and easy to swap.
         */
        public FeaturesBean(Integer id, String name, String img_url, String description, Integer processor, List<Integer> supportStyleList, Boolean defaultScale) {
            this.id = id;
            this.name = name;
            this.img_url = img_url;
            this.description = description;
            this.processor = processor;
            this.supportStyleList = supportStyleList;
            this.defaultScale = defaultScale;
        }

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImg_url() {
            return img_url;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public Integer getProcessor() {
            return processor;
        }

        public void setProcessor(Integer processor) {
            this.processor = processor;
        }

        public List<Integer> getSupportStyleList() {
            return supportStyleList;
        }

        public void setSupportStyleList(List<Integer> supportStyleList) {
            this.supportStyleList = supportStyleList;
        }

        public Boolean getDefaultScale() {
            return defaultScale;
        }

        public void setDefaultScale(Boolean defaultScale) {
            this.defaultScale = defaultScale;
        }

        @Override
        public String toString() {
            // supportStyleList prints through List.toString, for example [1, 3], and any null
            // field prints as the text null.
            return "FeaturesBean{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", img_url='" + img_url + '\'' +
                    ", description='" + description + '\'' +
                    ", processor=" + processor +
                    ", supportStyleList=" + supportStyleList +
                    ", defaultScale=" + defaultScale +
                    '}';
        }
    }
}

/*
 * Holds the picker's options as one process-wide mutable object. Callers fill it through setters
 * or the public fields before the picker opens, and picker code reads the values back. getInstance
 * creates the object lazily with double-checked locking on the volatile field. The lock it takes
 * is SelectionManager.class, the same monitor SelectionManager uses for its own instance. Setting
 * a span count above one also changes the initial tab.
 */
package com.obvetro.meitubao.view.imagepicker.manager;

import com.obvetro.meitubao.view.imagepicker.utils.ImageLoader;

/**
 * 配置类
 */
public class PickerConfig {
    public volatile static PickerConfig instance;

    /**
     * No default is given here, so the value is 0 until setMaxCount or a direct assignment sets
     * it.
     */
    public int maxCount; // 图片的最大选择数量

    /**
     * Number of grid columns; 1 unless changed, and values above one also switch tabType through
     * setSpanCount.
     */
    public int spanCount = 1;  //一行显示多少个
    public ImageLoader imageLoader; //图片加载器，必须
    public boolean multiSelect; // 是否是多选, 默认单选
    public String saveDir;      //保存图片的文件夹名称
    public String rootPath;
    public boolean showCamera = true; //是否显示相机，默认true
    public boolean showFolder = true; //是否显示文件夹控制器，默认true
    public boolean crop = false;
    /**
     * Index of the tab shown first. It is 0 by default, and setSpanCount sets it to 1 for any span
     * above one.
     */
    public int tabType = 0; //初始化加载位置
    public boolean enableVideo; //是否支持视频选择   true 支持 false 不支持
    public String title;
    public boolean showImage = true;
    public boolean filterGif;

    public static PickerConfig getInstance() {
        if (instance == null) {
            synchronized (SelectionManager.class) {
                if (instance == null) {
                    instance = new PickerConfig();
                }
            }
        }
        return instance;
    }


    /**
     * Throws a checked Exception instead of returning null, so a loader must be set before any
     * caller asks for it.
     */
    public ImageLoader getImageLoader() throws Exception {
        if (imageLoader == null) throw new Exception("imageLoader is null");
        return imageLoader;
    }

    /**
     * Example: setSpanCount(3) sets tabType to 1 and spanCount to 3, while setSpanCount(1) leaves
     * tabType as it was. A setTabType call made before this one can therefore be overwritten.
     */
    public void setSpanCount(int spanCount) {
        if (spanCount > 1) {
            setTabType(1);
        }
        this.spanCount = spanCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public int getSpanCount() {
        return spanCount;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public String getRootPath() {
        return rootPath;
    }

    public boolean isCrop() {
        return crop;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public boolean isShowFolder() {
        return showFolder;
    }

    public boolean isEnableVideo() {
        return enableVideo;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    public void setTabType(int tabType) {
        this.tabType = tabType;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public void setShowFolder(boolean showFolder) {
        this.showFolder = showFolder;
    }

    public void setEnableVideo(boolean enableVideo) {
        this.enableVideo = enableVideo;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }
}

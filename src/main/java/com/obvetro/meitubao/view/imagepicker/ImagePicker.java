package com.obvetro.meitubao.view.imagepicker;

import android.app.Activity;
import android.content.Intent;

import com.obvetro.meitubao.view.imagepicker.activity.ImagePickerActivity;
import com.obvetro.meitubao.view.imagepicker.manager.PickerConfig;
import com.obvetro.meitubao.view.imagepicker.manager.SelectionManager;
import com.obvetro.meitubao.view.imagepicker.utils.ImageLoader;

import java.util.ArrayList;

/**
 * Sets up the picker and starts it. Each option is written to PickerConfig at once, so a caller
 * may also start ImagePickerActivity itself. The chosen paths come back as the string list
 * "selectItems" with RESULT_OK.
 */
public class ImagePicker {

    private static final ImagePicker INSTANCE = new ImagePicker();

    /**
     * Starts a new set-up: the options and the selection of an earlier pick are dropped.
     */
    public static ImagePicker getInstance() {
        PickerConfig.instance = new PickerConfig();
        SelectionManager.getInstance().clearSelected();
        SelectionManager.getInstance().setMaxCount(1);
        return INSTANCE;
    }

    public ImagePicker setTitle(String title) {
        PickerConfig.getInstance().title = title;
        return this;
    }

    public ImagePicker setShowCamera(boolean showCamera) {
        PickerConfig.getInstance().setShowCamera(showCamera);
        return this;
    }

    public ImagePicker setShowImage(boolean showImage) {
        PickerConfig.getInstance().showImage = showImage;
        return this;
    }

    public ImagePicker setShowVideo(boolean showVideo) {
        PickerConfig.getInstance().setEnableVideo(showVideo);
        return this;
    }

    public ImagePicker filterGif(boolean filterGif) {
        PickerConfig.getInstance().filterGif = filterGif;
        return this;
    }

    /**
     * Multi mode ticks items and returns them with the done button; otherwise a tap returns the
     * item at once.
     */
    public ImagePicker setMultiMode(boolean multiMode) {
        PickerConfig.getInstance().setMultiSelect(multiMode);
        return this;
    }

    public ImagePicker setSelectLimit(int limit) {
        PickerConfig.getInstance().setMaxCount(limit);
        SelectionManager.getInstance().setMaxCount(limit);
        return this;
    }

    public ImagePicker setCrop(boolean crop) {
        PickerConfig.getInstance().setCrop(crop);
        return this;
    }

    /**
     * 0 opens on the device's album, 1 on the app's own history.
     */
    public ImagePicker setSourceType(int sourceType) {
        PickerConfig.getInstance().setTabType(sourceType);
        return this;
    }

    public ImagePicker setImageLoader(ImageLoader imageLoader) {
        PickerConfig.getInstance().setImageLoader(imageLoader);
        return this;
    }

    /**
     * Opens the picker for a result under requestCode, with the given paths already ticked (null
     * for none).
     */
    public void start(Activity activity, int requestCode, ArrayList<String> selectedPaths) {
        if (selectedPaths != null) {
            SelectionManager.getInstance().getSelectedPaths().addAll(selectedPaths);
        }
        activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class), requestCode);
    }
}

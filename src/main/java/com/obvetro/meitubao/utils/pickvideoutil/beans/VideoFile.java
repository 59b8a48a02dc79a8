/*
 * Parcelable holder for one video path, so VideoPickActivity can return a list of them through an
 * Intent extra. writeToParcel writes only the path and CREATOR reads it back in the same order, so
 * both must change together if a field is added.
 */
package com.obvetro.meitubao.utils.pickvideoutil.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video chosen in VideoPickActivity.
 */
public class VideoFile implements Parcelable {

    private final String path;

    public VideoFile(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    public static final Creator<VideoFile> CREATOR = new Creator<VideoFile>() {
        @Override
        public VideoFile createFromParcel(Parcel source) {
            return new VideoFile(source.readString());
        }

        @Override
        public VideoFile[] newArray(int size) {
            return new VideoFile[size];
        }
    };
}

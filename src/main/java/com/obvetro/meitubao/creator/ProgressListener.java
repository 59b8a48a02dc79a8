package com.obvetro.meitubao.creator;

public interface ProgressListener {

    /**
     * @param p percent done, 0–100
     */
    void onProgress(int p);
}

/*
 * Keeps two RepairedPIC references, a primary one and an other one, in one shared instance so
 * separate callers can hand the same objects to each other. The nested holder class builds that
 * instance when getInstance first touches it, which relies on class initialization to run the
 * construction once. Each setter replaces a reference, and each clear method sets it back to null.
 */
package com.obvetro.meitubao.utils;

import com.obvetro.meitubao.Infos.RepairedPIC;

/**
 * 描述：修复图片相关管理
 */

public class RepairedPicStore {
    public RepairedPIC repairedPic;
    public RepairedPIC otherRepairedPic;


    public RepairedPicStore() {
        repairedPic = null;
        otherRepairedPic = null;
    }

    public static class SingletonHolder {
        public static final RepairedPicStore INSTANCE = new RepairedPicStore();

        public static RepairedPicStore getInstance() {
            return INSTANCE;
        }
    }

    public static RepairedPicStore getInstance() {
        return SingletonHolder.getInstance();
    }


    public void clearOtherPic() {
        otherRepairedPic = null;
    }

    public void clearRepairedPic() {repairedPic = null;}

    public RepairedPIC getRepairedPic() {
        return repairedPic;
    }

    public RepairedPIC getOtherPic(){
        return otherRepairedPic;
    }


    public void setRepairedPic(RepairedPIC repairedPic){
        this.repairedPic = repairedPic;
    }



    public void setOtherPic(RepairedPIC otherRepairedPic) {
        this.otherRepairedPic = otherRepairedPic;
    }

}

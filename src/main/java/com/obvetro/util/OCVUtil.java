/*
 * Java bindings to native image routines in native-lib. The static block prints a failed library
 * load instead of rethrowing, so the failure shows up later as an UnsatisfiedLinkError when a
 * native method is called. Methods that take a ptr expect a handle from createOCVUtil, and
 * cleanOCVUtil frees that handle. ImageFilterUtil passes the other long arguments as Mat.nativeObj
 * addresses.
 */
package com.obvetro.util;

public class OCVUtil {
    static {
        try {
            System.loadLibrary("native-lib");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    public native String handlePhoto(long ptr, String transformImg);

    /**
     * Returns a handle that stays valid until it is passed to cleanOCVUtil.
     */
    public native long createOCVUtil();
    public native void cleanOCVUtil(long ptr);
    public native Object[] getTransformedImageArray(long ptr, boolean autoFix, int angle, long originMat);
    public native void transformTs(long ptr, long original, long safeName, Object[] safeFullBuf);
    public native Object[] detectFace(long ptr, long safe,String faceLibPath);
    /**
     * In createIdPhoto, the three long arguments after ptr are the beautified photo Mat, the
     * origin Mat and the output Mat. The colour is passed as separate 0–255 channels, and
     * widthOverHeight receives the caller's aspect value.
     */
    public native void getIDPhoto(long ptr, long safe, long safeName, long origin,
                                  int bgRed, int bgGreen,
                                  int bgBlue, float widthOverHeight, boolean lineup);

    public native void changeBGColor(long ptr, boolean changeOriginal, long origin, long safeName, long safe,
                                     int red, int green, int blue);

    public native void sign(long outputIptr, long bitmapPtr, long signPtr,
                            boolean trans);
    public native void filterByIndex(long ptr,long originMat,long renderMat,int index,boolean useNative);

    public native void getOriginMat(long ptr, long origin);

    public native int isBlack(String fileIn, long safeName);
    public native String blur1();
    public native String blur2();

    public native String getPaths(long ptr);


    public native void cutRect(long src, long cut,long ndkResultSize, Object[] result);

    public native Object[] getTransformedImageArrayByPath(String path, boolean autoFix, int angle, long originMat);
}

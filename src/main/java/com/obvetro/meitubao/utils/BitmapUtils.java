package com.obvetro.meitubao.utils;

/**
 * 图片工具，与ImageUtils相同
 */
public class BitmapUtils extends ImageUtils {
}

/*
 * Renders text as a square QR bitmap with a logo pasted over its center, using ZXing's highest
 * error-correction level so the covered modules can still be read.
 */
package com.obvetro.meitubao.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.util.Hashtable;

public class QrCodeUtil {

	//中央logo区域的半边长
	public static int logoSize = 50;
	
	public static Bitmap createQrCode(String text, int widAndHei, Bitmap logo) {
		DebugLog.info("二维码" + text);
		// Each call overwrites the static logoSize with a tenth of the side, making the logo a
		// fifth of it; 500 px gives logoSize 50 and a 100x100 logo centered at (250,250).
		logoSize = widAndHei / 10;
		int logoWidAndHei = logoSize * 2;
		Hashtable<com.google.zxing.EncodeHintType, Object> hints = null;
		Bitmap bitmap = null;
		try {
			hints = new Hashtable<com.google.zxing.EncodeHintType, Object>();
			hints.put(com.google.zxing.EncodeHintType.CHARACTER_SET, "utf-8");
			// 设置二维码容错率（用于遮盖logo）
			hints.put(com.google.zxing.EncodeHintType.ERROR_CORRECTION, com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.H);
			com.google.zxing.qrcode.QRCodeWriter writer = new com.google.zxing.qrcode.QRCodeWriter();
			// Text ZXing cannot encode throws WriterException, which is caught below, and the
			// method then returns null.
			com.google.zxing.common.BitMatrix matrix = writer.encode(text, com.google.zxing.BarcodeFormat.QR_CODE, widAndHei, widAndHei, hints);
			//先将logo缩放到二维码大小
			Bitmap logoBitmap = Bitmap.createScaledBitmap(logo, widAndHei, widAndHei, false);
			
			// 获取矩阵宽高
			int matrixWidth = matrix.getWidth();
			int matrixHeight = matrix.getHeight();
			
			int centerX = matrixWidth / 2;
			int centerY = matrixHeight / 2;
			
			//缩放图片
			float scaleX = (logoWidAndHei * 1f) / logoBitmap.getWidth();
			float scaleY = (logoWidAndHei * 1f) / logoBitmap.getHeight();
			Matrix matrixScale = new Matrix();
			matrixScale.setScale(scaleX, scaleY);
				
			//再将logo缩放到中央logo区域的大小
			logoBitmap = Bitmap.createBitmap(logoBitmap, 0, 0, logoBitmap.getWidth(), logoBitmap.getHeight(), matrixScale, false);
				
			int[] pixels = new int[widAndHei * widAndHei];
			for (int y = 0; y < widAndHei; y++) {
				for (int x = 0; x < widAndHei; x++) {
					/** 在图片中央绘制logo */
					if (x > (centerX - logoSize) && x < (centerX + logoSize) && y > (centerY - logoSize) && y < (centerY + logoSize)) {
						// The strict bounds mean that for 500 px, x and y run from 201 to 299, so
						// logo pixels 1 to 99 are read and row and column 0 are never used.
						int pixel = logoBitmap.getPixel(x - centerX + logoSize, y - centerY + logoSize);
						pixels[y * matrixWidth + x] = pixel;
					} else {
						// Outside the logo, each module becomes opaque black or opaque white.
						if (matrix.get(x, y)) {
							pixels[y * widAndHei + x] = 0xff000000;
						} else {
							pixels[y * widAndHei + x] = 0xffffffff;
						}
					}
				}
			}
			bitmap = Bitmap.createBitmap(widAndHei, widAndHei, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, widAndHei, 0, 0, widAndHei, widAndHei);
		} catch (com.google.zxing.WriterException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}

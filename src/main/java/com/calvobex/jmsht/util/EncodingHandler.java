/*
 * Encodes text with ZXing as a QR code or Code 128 barcode and converts the bit matrix into an
 * opaque black-and-white ARGB bitmap.
 */
package com.calvobex.jmsht.util;

import java.util.Hashtable;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 生成二维码、条形码图片
 */
public class EncodingHandler {
	private static final int BLACK = 0xff000000;
	private static final int WHITE = 0xffffffff;

	public static Bitmap createQRCode(String str, int widthAndHeight) throws WriterException {
		Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
		// Lets non-ASCII text be encoded in the QR code.
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		return toBitmap(new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints));
	}

	/** 生成条形码（Code 128） */
	public static Bitmap createBarCode(String str, int width, int height) throws WriterException {
		return toBitmap(new Code128Writer().encode(str, BarcodeFormat.CODE_128, width, height));
	}

	private static Bitmap toBitmap(BitMatrix matrix) {
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// Row-major: (x, y) sits at y*width+x, e.g. in a 200-wide matrix (3, 2) is index 403; set
		// modules are black, the rest white.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? BLACK : WHITE;
			}
		}
		// Size comes from the matrix, which can exceed the requested size.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}

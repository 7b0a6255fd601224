/*
 * Renders text as a QR code bitmap with ZXing. The BitMatrix is copied pixel by pixel into an ARGB
 * bitmap, an optional logo is drawn over the centre, and the result may also be written out as a
 * PNG. The single shared instance holds no state.
 */
package com.callator.smart360.assistant.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.callator.smart360.util.LogMgr;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 二维码工具。
 */
public class AssiScanUtils {

	private static final String TAG = AssiScanUtils.class.getSimpleName();
	private static AssiScanUtils instance = null;

	private AssiScanUtils() {
	}

	/**
	 * Synchronized, so concurrent first calls create only one instance.
	 */
	public static synchronized AssiScanUtils getInstance() {
		if (instance == null) {
			instance = new AssiScanUtils();
		}
		return instance;
	}

	/**
	 * 生成二维码图片。
	 *
	 * @param content  二维码内容
	 * @param width    宽（像素）
	 * @param height   高（像素）
	 * @param logo     放在中间的图标，可为 null
	 * @param savePath 保存为 PNG 的路径，为空时不保存
	 * @return 二维码图片，内容为空或生成失败时返回 null
	 */
	public Bitmap createQRImage(String content, int width, int height, Bitmap logo, String savePath) {
		// Empty content or a non-positive size returns null before any encoding starts.
		if (content == null || content.length() == 0 || width <= 0 || height <= 0) {
			return null;
		}
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		// High error correction keeps the code readable under the logo.
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		// Leaves a one-module quiet zone around the code.
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
		} catch (WriterException e) {
			LogMgr.getInstance().e(TAG, "createQRImage failed: " + e);
			return null;
		}
		// Row-major: for width 200, pixel (3, 2) lands at 2 * 200 + 3 = 403; dark modules become
		// black and the rest white.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		if (logo != null) {
			// The logo takes a fifth of the code's width, centred.
			int logoW = width / 5;
			int logoH = height / 5;
			// For a 300 x 300 code the logo is 60 x 60 at (120, 120), and drawBitmap scales the
			// logo into that rectangle whatever its own size.
			int left = (width - logoW) / 2;
			int top = (height - logoH) / 2;
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(logo, null, new Rect(left, top, left + logoW, top + logoH), null);
		}
		if (savePath != null && savePath.length() > 0) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(savePath);
				// PNG is lossless, so the quality of 100 is ignored; a failed write is only
				// logged, and the bitmap is still returned.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (IOException e) {
				LogMgr.getInstance().e(TAG, "save QR image failed: " + e);
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException ignored) {
					}
				}
			}
		}
		return bitmap;
	}
}

/*
 * Static helpers for network checks, hashing, bitmap work and QR codes. One click guard keeps its
 * last-click time in a static field shared by every caller, and that is why its method is
 * synchronized.
 */
package com.qf365.JujinShip00073;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.security.MessageDigest;

public class Utils {
	private static long lastClickTime = 0;

	// 判断是否有可用的网络连接
	public static boolean isConnect(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		}
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// 字符串的MD5值，小写十六进制，用作缓存图片的文件名
	public static String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from sign-extending, so each byte gives
				// exactly two hex digits. The 16-byte digest therefore becomes 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any failure, including a null input throwing inside the try, returns an empty string
			// instead of an exception.
			return "";
		}
	}

	// 读取本地图片文件，文件不存在时返回null
	public static Bitmap getLocalBitmap(String path) {
		// Checking isFile first returns null for a missing path or a directory, without any decode
		// attempt.
		if (!new File(path).isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	// 返回圆角图片
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.BLACK);
		// The rounded rectangle is drawn first as a mask. SRC_IN then keeps source pixels only
		// where the mask is opaque, so the corners outside the arcs stay transparent.
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	// 两次点击间隔小于800毫秒时视为重复点击
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long diff = time - lastClickTime;
		lastClickTime = time;
		// lastClickTime is updated before the result is known, so every call restarts the window,
		// even one reported as a double click. A clock that steps backwards gives a negative diff,
		// which counts as not a double click. Example: clicks at 1000 and 1500 ms give a diff of
		// 500, so the result is true.
		return diff >= 0 && diff < 800;
	}

	// 生成二维码图片
	public static Bitmap Create2DCode(String str) throws WriterException {
		BitMatrix matrix = new MultiFormatWriter().encode(str,
				BarcodeFormat.QR_CODE, 300, 300);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Each set module of the 300 by 300 matrix becomes a black pixel and every other
				// one white, stored row by row at index y*width+x.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}

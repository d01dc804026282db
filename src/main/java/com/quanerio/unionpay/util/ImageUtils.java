package com.quanerio.unionpay.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quanerio.unionpay.cnst.Const;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes a smaller copy of a photo, as a JPEG file in Const.IMAGE_DIR_PATH, for upload.
 */
public class ImageUtils {
	private static final int MAX_SIDE = 800;

	/** A copy at most 800 pixels on its longer side, at JPEG quality 80; its path. */
	public static String imageProcess(String path) {
		return write(scaled(path), 80, path);
	}

	/** A copy at most 800 pixels on its longer side and, as far as quality allows, at most maxBytes long. */
	public static String graphImageProcess(String path, int maxBytes) {
		Bitmap bitmap = scaled(path);
		int quality = 90;
		while (quality > 10 && jpeg(bitmap, quality).length > maxBytes) {
			quality -= 10;
		}
		return write(bitmap, quality, path);
	}

	private static Bitmap scaled(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			throw new IllegalArgumentException("not an image: " + path);
		}
		int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (side > MAX_SIDE) {
			bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * MAX_SIDE / side,
					bitmap.getHeight() * MAX_SIDE / side, true);
		}
		return bitmap;
	}

	private static byte[] jpeg(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}

	private static String write(Bitmap bitmap, int quality, String original) {
		File dir = new File(Const.IMAGE_DIR_PATH);
		dir.mkdirs();
		File file = new File(dir, "upload_" + System.currentTimeMillis() + "_" + new File(original).getName() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(jpeg(bitmap, quality));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot write " + file, e);
		}
		return file.getAbsolutePath();
	}
}

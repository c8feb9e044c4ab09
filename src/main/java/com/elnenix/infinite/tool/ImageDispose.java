package com.elnenix.infinite.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Picture helpers: crop, path of a picked file, decode, rotate.
 */
public class ImageDispose {

	/** Request code of the crop; RightMenuActivity reads its result under 1030. */
	private static final int REQUEST_CODE_CUT_PIC = 1030;

	public static void cutPic(Activity activity, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		// The cropped 150×150 picture comes back as a bitmap in the result's data, not as a file.
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, REQUEST_CODE_CUT_PIC);
	}

	/** The file path of a file:// or media content:// uri (picture, video or audio), or null. */
	public static String getPath(Context context, Uri uri) {
		// A file uri carries the path itself; any other uri is asked for its DATA column.
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA },
				null, null, null);
		// The query may give null or an empty cursor; then null is returned.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/** Decodes the file, sampled down to at most about 480000 pixels. */
	public static Bitmap decodeBitmap(String path) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, op);
		int sample = 1;
		// Doubles the sample until pixels / sample² ≤ 480000. Example: 3264×2448 = 7990272 px;
		// sample 4 leaves 499392, still over, so 8 leaves 124848. The long casts keep large sizes
		// from overflowing.
		while ((long) op.outWidth * op.outHeight / ((long) sample * sample) > 480000) {
			sample *= 2;
		}
		op.inSampleSize = sample;
		op.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, op);
	}

	/** The rotation written in the picture's EXIF data, in degrees. */
	public static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Flipped or transposed orientations give 0, as does a file that can't be read.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Returns a new bitmap and leaves the input as it is; 90 and 270 swap width and height. With
	 * angle 0 the same bitmap may come back.
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}

/*
 * Decodes an image file from the app's assets into a Bitmap; the finally block closes the asset
 * stream whether decoding returns or throws.
 */
package com.dalbelio.icyclash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {
	public static Bitmap getBitmapFromAsset(String filename, Context context) throws IOException {
		InputStream in = context.getAssets().open(filename);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}
}

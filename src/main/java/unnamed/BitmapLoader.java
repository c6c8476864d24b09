/*
 * Each public loader opens the same source twice and passes both streams to decode. The first
 * stream is read for bounds only and the second for pixels, because a stream can't be rewound
 * after the bounds pass. decode closes both streams.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a picture scaled down to about a given size: its bounds are read first and the sample
 * size is the smaller of the two rounded ratios, as the keypad lock works it out.
 */
public class BitmapLoader {

	/** @return the picture, or null when the asset can't be read */
	public static Bitmap loadAssetBitmap(Context context, String assetPath, int width, int height) {
		try {
			return decode(context.getAssets().open(assetPath), context.getAssets().open(assetPath), width, height);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Unlike the asset loader, this one throws open failures to the caller instead of returning
	 * null.
	 */
	public static Bitmap loadUriBitmap(Context context, Uri uri, int width, int height) throws IOException {
		ContentResolver resolver = context.getContentResolver();
		return decode(resolver.openInputStream(uri), resolver.openInputStream(uri), width, height);
	}

	private static Bitmap decode(InputStream boundsStream, InputStream pixelStream, int width, int height)
			throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(boundsStream, null, options);
		boundsStream.close();
		int sampleSize = 1;
		// Pictures already within the target keep full size. A 2000 by 3000 picture for a 1080 by
		// 1920 target: 3000/1920 rounds to 2 and 2000/1080 rounds to 2, so every second pixel is
		// kept.
		if (options.outHeight > height || options.outWidth > width) {
			// max(1, ...) covers a ratio that rounds to 0. For example, a 500 by 2000 picture for
			// 1080 by 1920 gives 500/1080 = 0.46, which rounds to 0, and the sample size becomes
			// 1.
			sampleSize = Math.max(1, Math.min(Math.round((float) options.outHeight / height),
					Math.round((float) options.outWidth / width)));
		}
		// Fresh options, so the bounds-only flag is not carried into the pixel decode.
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		// Returns null rather than throwing when BitmapFactory can't read the data as a picture.
		Bitmap bitmap = BitmapFactory.decodeStream(pixelStream, null, options);
		pixelStream.close();
		return bitmap;
	}
}

/*
 * Downsamples the photo by a power of two, re-encodes it as JPEG at quality 80 into path.tmp and
 * renames that file over the original, all on a new thread. The listener then runs through a
 * main-looper Handler. If decoding, writing or renaming fails, the original file stays untouched.
 */
package com.prilalix.qdpayplugin.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

/** Shrinks a camera photo in place on a worker thread, then reports on the main thread. */
public class PublicImageChange {

	public interface BitmapManage {
		void onComplete(int i);
	}

	private String path;

	public PublicImageChange(String path) {
		this.path = path;
	}

	/** Starts the work; onComplete gets 1 when the photo was rewritten, 0 when it was left as it was. */
	public void setOnBackLocation(final BitmapManage listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				int done = 0;
				try {
					Bitmap bitmap = decodeSampledBitmapFromResource(path, 800, 800);
					if (bitmap != null) {
						// The original is replaced only after the side file has been fully
						// written.
						File tmp = new File(path + ".tmp");
						FileOutputStream out = new FileOutputStream(tmp);
						boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
						out.close();
						if (ok && tmp.renameTo(new File(path))) {
							done = 1;
						} else {
							tmp.delete();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final int result = done;
				handler.post(new Runnable() {
					public void run() {
						listener.onComplete(result);
					}
				});
			}
		}).start();
	}

	public Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// Doubles the sample size while one more halving still keeps both sides at or above the
		// request. Example: 3264x2448 with 800x800 gives 1632x1224 at 2; 4 would give a height of
		// 612, so 2 is used.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}

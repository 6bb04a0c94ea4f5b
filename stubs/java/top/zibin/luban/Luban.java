/*
 * Stand-in for Luban (the image-compression library is served by no registry): a small working
 * replacement. Each loaded image larger than ignoreBy KB (default 100) is decoded with a power-of-two
 * inSampleSize, scaled so its long side is at most 1280 px, turned upright by its EXIF orientation
 * and written as a JPEG at quality 60 into the target dir (default: the cache's "luban_disk_cache"),
 * named by the rename listener or by the time. The output may replace the source. Smaller images
 * are handed back as they are. The work runs in an AsyncTask on the serial executor; the listener
 * is called on the main thread.
 */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Luban {

	private static final int MAX_SIDE = 1280;
	private static final int QUALITY = 60;

	private Luban() {
	}

	public static Builder with(Context context) {
		return new Builder(context);
	}

	public static class Builder {

		private final Context mContext;
		private final List<File> mFiles = new ArrayList<File>();
		private int mIgnoreKb = 100;
		private String mTargetDir;
		private OnRenameListener mRenameListener;
		private OnCompressListener mCompressListener;

		Builder(Context context) {
			mContext = context;
		}

		public Builder load(File file) {
			mFiles.add(file);
			return this;
		}

		/** Images of at most this many KB are not compressed. */
		public Builder ignoreBy(int kb) {
			mIgnoreKb = kb;
			return this;
		}

		public Builder setTargetDir(String targetDir) {
			mTargetDir = targetDir;
			return this;
		}

		public Builder setRenameListener(OnRenameListener listener) {
			mRenameListener = listener;
			return this;
		}

		public Builder setCompressListener(OnCompressListener listener) {
			mCompressListener = listener;
			return this;
		}

		public void launch() {
			if (mFiles.isEmpty() && mCompressListener != null) {
				mCompressListener.onError(new NullPointerException("image file cannot be null"));
			}
			for (final File file : mFiles) {
				new AsyncTask<Void, Void, Object>() {
					@Override
					protected void onPreExecute() {
						if (mCompressListener != null) {
							mCompressListener.onStart();
						}
					}

					@Override
					protected Object doInBackground(Void... params) {
						try {
							return compress(file);
						} catch (IOException e) {
							return e;
						} catch (RuntimeException e) {
							return e;
						} catch (OutOfMemoryError e) {
							return e;
						}
					}

					@Override
					protected void onPostExecute(Object result) {
						if (mCompressListener == null) {
							return;
						}
						if (result instanceof File) {
							mCompressListener.onSuccess((File) result);
						} else {
							mCompressListener.onError((Throwable) result);
						}
					}
				}.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
			}
		}

		private File compress(File source) throws IOException {
			if (source == null || !source.isFile()) {
				throw new IOException("no image at " + source);
			}
			if (mIgnoreKb > 0 && source.length() <= (long) mIgnoreKb * 1024) {
				return source;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(source.getPath(), options);
			int longSide = Math.max(options.outWidth, options.outHeight);
			if (longSide <= 0) {
				throw new IOException("not an image: " + source);
			}
			// The largest power of two that still leaves the long side at least MAX_SIDE.
			int sample = 1;
			while (longSide / (sample * 2) >= MAX_SIDE) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
			if (bitmap == null) {
				throw new IOException("cannot decode " + source);
			}
			Matrix matrix = new Matrix();
			int decodedLong = Math.max(bitmap.getWidth(), bitmap.getHeight());
			if (decodedLong > MAX_SIDE) {
				float scale = (float) MAX_SIDE / decodedLong;
				matrix.postScale(scale, scale);
			}
			int degrees = rotation(source);
			if (degrees != 0) {
				matrix.postRotate(degrees);
			}
			if (!matrix.isIdentity()) {
				Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
						true);
				if (transformed != bitmap) {
					bitmap.recycle();
					bitmap = transformed;
				}
			}

			File dir = targetDir();
			if (!dir.isDirectory() && !dir.mkdirs()) {
				throw new IOException("cannot make " + dir);
			}
			String name = mRenameListener != null ? mRenameListener.rename(source.getAbsolutePath()) : null;
			if (name == null || name.length() == 0) {
				name = System.currentTimeMillis() + "" + (int) (Math.random() * 1000) + ".jpg";
			}
			File out = new File(dir, name);
			// Written next to the output first, as the output may be the source itself.
			File temp = File.createTempFile("luban", ".tmp", dir);
			OutputStream stream = new FileOutputStream(temp);
			try {
				if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream)) {
					throw new IOException("cannot encode " + source);
				}
			} finally {
				stream.close();
				bitmap.recycle();
			}
			if (!temp.renameTo(out) && !(out.delete() && temp.renameTo(out))) {
				temp.delete();
				throw new IOException("cannot write " + out);
			}
			return out;
		}

		private File targetDir() {
			if (mTargetDir != null) {
				return new File(mTargetDir);
			}
			File cache = mContext.getExternalCacheDir();
			if (cache == null) {
				cache = mContext.getCacheDir();
			}
			return new File(cache, "luban_disk_cache");
		}

		/** The clockwise turn that makes the image upright, from its EXIF data (0 without any). */
		private static int rotation(File source) {
			try {
				int orientation = new ExifInterface(source.getPath()).getAttributeInt(
						ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
					return 90;
				}
				if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
					return 180;
				}
				if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
					return 270;
				}
			} catch (IOException e) {
				// no EXIF data
			} catch (RuntimeException e) {
				// unreadable EXIF data
			}
			return 0;
		}
	}
}

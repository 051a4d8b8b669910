/*
 * Static helpers for the photo upload flow: launching the crop screen, reading EXIF rotation,
 * writing a rotated copy, decoding a down-sampled preview, copying EXIF tags and resolving the
 * chosen image's file path. The request codes are what callers match in onActivityResult.
 * getImgPath prefers a path saved in the activity's preferences under "uploadImgPath" and falls
 * back to the URI in the result intent. Temporary and rotated files are named from the current
 * time in milliseconds.
 */
package com.elvonia.merchant.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.elvonia.merchant.application.LKApplication;
import com.elvonia.util.LKUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;

public class UploadPhotoUtils {
	// 请求码
	public static final int PHOTO_PICKED_WITH_DATA = 3021;
	public static final int CAMERA_WITH_DATA = 3023;
	public static final int PHOTO_CROP_WITH_DATA = 3025;

	/**
	 * The tags copyExif carries over. Orientation is absent because copyExif writes its own value
	 * for it.
	 */
	public static final String EXIF_TAGS[] = {
			ExifInterface.TAG_DATETIME, 
			ExifInterface.TAG_MAKE, 
			ExifInterface.TAG_MODEL, 
			ExifInterface.TAG_FLASH, 
			ExifInterface.TAG_GPS_LATITUDE, 
			ExifInterface.TAG_GPS_LONGITUDE, 
			ExifInterface.TAG_GPS_LATITUDE_REF, 
			ExifInterface.TAG_GPS_LONGITUDE_REF,
			ExifInterface.TAG_WHITE_BALANCE 
			};
	private static final String TAG = "UploadPhotoUtils";
	
	/**
	 * 最多选择9张图片进行上传
	 */
	public static final int PHOTO_MAX_NUM = 9;

	/**
	 * Does nothing for an empty path or a null activity. Any exception while building or launching
	 * the intent is swallowed.
	 */
	public static void doCropPhoto(Activity activity, String strPhotoPath, int requestCode, Uri outputUri) {
		if (TextUtils.isEmpty(strPhotoPath)) {
			return;
		}
		try {
			// 启动gallery去剪辑这个照片
			File tempFile = new File(strPhotoPath);
			final Uri uri = Uri.fromFile(tempFile);

			final Intent intent = getCropImageIntent(uri, outputUri);
			if (activity != null) {
				activity.startActivityForResult(intent, requestCode);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Square 1:1 crop at 144x144. The result is written to the output URI rather than returned in
	 * the intent, because return-data is false.
	 */
	protected static Intent getCropImageIntent(Uri uri, Uri outputUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX());
		intent.putExtra("outputY", outputY());
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		return intent;
	}

	/**
	 * 解析图片旋转角度
	 * 
	 * @param path
	 * @return
	 */
	public static int parsePictureCorrectionRotation(String path) {
		// This assertion and the ones in rotatePicture run only when assertions are enabled on the
		// VM.
		assert null != path;
		int rotate = 0;
		try {// 确保图片在处于正常方向
			ExifInterface exif = new ExifInterface(path);
			// 获取图片的旋转度数
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotations map to degrees. Flipped, transposed or unreadable
			// orientations give 0, and so does a file that cannot be read.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "failed to parse the rotate degree of the picture: " + path);
			rotate = 0;
		}
		return rotate;
	}

	/**
	 * 相片旋转
	 * 
	 * @param path
	 * @param rotate
	 * @param isDeleteOld
	 * @return
	 */
	public static String rotatePicture(String path, int rotate, boolean isDeleteOld) {
		assert null != path;
		assert rotate >= 0;
		assert 360 >= rotate;
		String retPath = path;
		// 实际旋转角度的值
		int realDegree = 0;

		// realDegree is always 0, so any non-zero rotate rewrites the image. With 0 the original
		// path comes back untouched.
		if (realDegree != rotate) {
			Bitmap photoBmp = BitmapFactory.decodeFile(path);
			if (null == photoBmp) {
				throw new RuntimeException("can't decode picture: " + path);
			}
			Matrix matrix = new Matrix();
			matrix.setRotate(rotate, (float) photoBmp.getWidth() / 2, (float) photoBmp.getHeight() / 2);
			Bitmap resizedBitmap = null;
			try {
				// On OutOfMemoryError the original path is returned unchanged, and the original
				// file is not deleted.
				resizedBitmap = Bitmap.createBitmap(photoBmp, 0, 0, photoBmp.getWidth(), photoBmp.getHeight(), matrix, true);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				Log.e(TAG, "out of memory when rotating the picture: " + path);
				return path;
			}
			// createBitmap can hand back the same object, so the source is recycled only when a
			// new bitmap was made.
			if (resizedBitmap != photoBmp) {
				photoBmp.recycle();
			}
			// The output is a JPEG at quality 50 in the external storage root, named from the
			// current millisecond.
			String temp = Environment.getExternalStorageDirectory() + "/" + new Date().getTime() + ".JPEG";
			FileOutputStream out;
			try {
				out = new FileOutputStream(temp);
				resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "failed to compress picture to jpeg in rotate picture: " + path);
				return path;
			}
			// The original is deleted only after the new file has been written and closed.
			if (isDeleteOld) {
				// 删除原始文件
				File file = new File(path);
				file.delete();
			}
			retPath = temp;

		}

		return retPath;
	}

	public static Uri getTempUri() {
		Uri tempUri = Uri.fromFile(getTempFile());
		return tempUri;
	}

	/**
	 * Falls back to the app's files folder when external storage is not mounted.
	 */
	private static File getTempFile() {
		File file;
		// If external storage is not mounted, the file goes in the app's files folder. The inner
		// check repeats the mounted test, so its else branch is reached only if the state changes
		// between the two calls.
		if (isSDCARDMounted()) {

			String externalStorageState = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
				file = getFile(Environment.getExternalStorageDirectory());
			} else {
				file = getFile(LKApplication.instance().getFilesDir());
			}

		} else {
			file = getFile(LKApplication.instance().getFilesDir());
		}
		return file;
	}

	/**
	 * A failure in createNewFile is ignored, and the File is returned whether or not it exists on
	 * disk.
	 */
	private static File getFile(File dir) {
		File f = new File(dir, new Date().getTime() + ".jpg");
		try {
			f.createNewFile();
		} catch (IOException e) {

		}
		return f;
	}

	private static boolean isSDCARDMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 默认编辑后的图片大小
	 * 
	 * @return
	 */
	protected static int outputY() {
		int outputY = 144;
		return outputY;
	}

	protected static int outputX() {
		int outputX = 144;
		return outputX;
	}

	/**
	 * 按屏幕尺寸采样解码图片，并缩放到显示大小
	 * 
	 * @param context
	 * @param imgPath
	 * @return
	 */
	public static Bitmap decodeShowImage(Context context, String imgPath) {

		Bitmap dstBitmap = null;
		Bitmap tempBitmap = null;
		float scale = 1;
		// Decodes at a sample size derived from the screen, then shrinks the result so its shorter
		// side is at most 150dp.
		int screenH = LKUtils.getScreenHeightPixels(context);
		int screenW = LKUtils.getScreenWidthPixels(context);
		int imgSize = LKUtils.dip2px(context, 150);
		int inSampleSize;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imgPath, options);
			int w = options.outWidth;
			int h = options.outHeight;
			int max = w > h ? w : h;
			// The sample size is the longest image side divided by the longest screen side, plus
			// 1. Example: a 4000x3000 photo on a 1920x1080 screen gives 4000/1920+1 = 3.
			inSampleSize = max / (screenH > screenW ? screenH : screenW) + 1;
		} catch (Exception e) {
			return dstBitmap;
		}
		// Each OutOfMemoryError triggers a gc and doubles the sample size. In the example, 3 is
		// tried, then 6, and 12 ends the loop. Success also stops the loop at its next check.
		for (; inSampleSize <= 8; inSampleSize *= 2) {
			if (tempBitmap != null)
				break;
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = inSampleSize;
				tempBitmap = BitmapFactory.decodeFile(imgPath, options);
			} catch (OutOfMemoryError e) {
				System.gc();
			} catch (Exception e) {
				return dstBitmap;
			}

		}
		// Reached when every attempt up to a sample size of 8 failed, or the file could not be
		// decoded.
		if (tempBitmap == null) {
			Toast.makeText(context, "内存不足或图片不存在", Toast.LENGTH_LONG).show();
			return null;
		}
		try {
			int bWidth = tempBitmap.getWidth();
			int bHeight = tempBitmap.getHeight();
			
			// 计算新的长宽
			int sWidth = bWidth < bHeight ? bWidth : bHeight;
			scale = imgSize / (float) sWidth;
			// The truncating cast means any scale of 1 or more becomes 1, so images are never
			// enlarged. Example: with imgSize 300px, a 600x800 bitmap gets scale 0.5 and becomes
			// 300x400, while a 200x400 bitmap keeps its size.
			if ((int) scale >= 1) {
				scale = 1;
			}
			int matrixW = (int) (bWidth * scale);
			int matrixH = (int) (bHeight * scale);

			dstBitmap = Bitmap.createScaledBitmap(tempBitmap, matrixW, matrixH, true);
			return dstBitmap;
		} catch (Exception e) {
			return dstBitmap;
		}

	}
	
	 /**
	  * Returns null for a null or recycled input. The source bitmap is left for the caller to
	  * recycle.
	  */
	 public static Bitmap rotateImg(Bitmap mBitmap,int direction){
	        Matrix ma=new Matrix();
	        Bitmap dstbmp = null;
	        if(mBitmap!=null && !mBitmap.isRecycled()){
	        	ma.setRotate(direction, mBitmap.getWidth() / 2, mBitmap.getHeight()/2);  //不是中心点，图片会向右或下移动
	            dstbmp = Bitmap.createBitmap(mBitmap, 0,0, mBitmap.getWidth(), mBitmap.getHeight(), ma, false);
	        }
	        return dstbmp;
	    }
	
	 
	 
	  /**
     * Copy the visual tags from one image file to another.
     */
    public static void copyExif(String filePathSrc, String filePathDst, int newWidth, int newHeight) {
    	
        // Any failure, including an unreadable file, is swallowed. Because saveAttributes runs
        // last, an early failure leaves the destination file untouched.
        try {
        	ExifInterface exifSrc = new ExifInterface(filePathSrc);
        	ExifInterface exifDst = new ExifInterface(filePathDst);
        	exifDst.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(newWidth));
        	exifDst.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(newHeight));
        	exifDst.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_UNDEFINED));
        	int i = 0;
            for (i = 0; i < EXIF_TAGS.length; i++) {
            	String tag = exifSrc.getAttribute(EXIF_TAGS[i]);
                // Only tags present in the source are written, so the destination keeps its own
                // values for the others.
                if (tag != null) {
                	exifDst.setAttribute(EXIF_TAGS[i], tag);
                }
            }
            exifDst.saveAttributes();
        } catch (Throwable e) {
           

        }
       
    }
    
	
	/**
	 * 获取所选图片的路径，如果返回的是空，请重新获取图片
	 * @param context
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @return
	 */
	public static String getImgPath(Context context,
			int requestCode, int resultCode, Intent data) {
		// The context must be an LKBaseActivity, otherwise the cast throws. For any other request
		// code or result, this stored path, possibly null, is returned as is.
		String strImgPath = ((LKBaseActivity) context).preferences().getString("uploadImgPath", null);
		
		// After a successful camera capture, the stored path is kept if that file exists;
		// otherwise the path comes from the result intent.
		if(requestCode == CAMERA_WITH_DATA && resultCode == Activity.RESULT_OK){
			if (!TextUtils.isEmpty(strImgPath)) {
				File f = new File(strImgPath);
				if(!f.exists()){
					strImgPath = parseImgPath(context, data);
				}
			} else {
				strImgPath = parseImgPath(context, data);
			}
		}
		
		return strImgPath;
	}

	/**
	 * 解析获取图片Uri的路径
	 * @param context
	 * @param data
	 * @return
	 */
	private static String parseImgPath(Context context, Intent data) {
		if (context == null)
			return null;

		String strImgPath = null;

		// The loop runs once. Each break jumps to the return with whatever path has been found so
		// far, possibly null.
		do {
			if (data == null)
				break;

			Uri uri = data.getData();
			if (uri == null)
				break;

			if ("file".equals(uri.getScheme())) {
				// 如果设备刚开始支持拍照，可能出现此问题，用于处理
				// 解决中文路径乱码的问题！
				try {
					strImgPath = URLDecoder.decode(uri.toString().replaceFirst("file://", ""), "utf-8");
				} catch (UnsupportedEncodingException e) {
				}
				break;
			}

			Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
			if (cursor == null)
				break;

			try {
				// Reads the DATA column of the first row. An empty cursor or a missing column
				// throws, which shows a toast and leaves the path null.
				cursor.moveToFirst();
				strImgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

			} catch (Exception e) {
				Toast.makeText(context, "请换一个文件夹试试！", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} while (false);

		return strImgPath;
	}
}

/*
 * Defines a fixed folder layout under external storage and creates it with initPath. It seeds a
 * default icon file from the app assets the first time. It also builds timestamped file paths for
 * new photos and videos in those folders.
 */
package pw.zalvitix.xftec.base;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DiskManager {

	/** 根路径 */
	public static final String PATH_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/xf_user/";
	
	/** 缓存文件夹 */
	public static final String PATH_CACHE = PATH_ROOT + "cache/";
	/** 图片文件夹 */
	public static final String PATH_IMAGE = PATH_ROOT + "photo/";
	/** 视频文件夹 */
	public static final String PATH_VIDEO = PATH_ROOT + "video/";
	
	public static final String PATH_ICON = PATH_ROOT + "icon.png";
	/** 头像 */
	public static final String PATH_HEAD = PATH_ROOT + "head.png";
	public static final String PATH_HEAD1 = PATH_ROOT + "head1.png";
	/** 智能厨房背景 */
	public static final String PATH_SMART_KITCHEN = PATH_ROOT + "smart_kitchen_head.png";
	
	public static final String EXT_IMAGE = ".jpg";
	public static final String EXT_VIDEO = ".mp4";
	
	/**
	 * Uses hyphens instead of colons in the time part, so the result can be used in a file name.
	 */
	public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault());
	
	/** 版本存路径 **/
	public static final String PATH_APK = PATH_ROOT + "/version/";
	/** 电子签名存路径 **/
	public static final String PATH_SIGN = PATH_ROOT + "/sign/";
	/**
	 * 初始化存储目录
	 */
	public static void initPath(Context context) {
		File pathRoot = new File(PATH_ROOT);
		if (!pathRoot.exists()) {
			// mkdir creates only the last level, so the root is created first, before the icon
			// copy and the subfolders that live inside it.
			pathRoot.mkdir();
		}
		
		File pathIcon = new File(PATH_ICON);
		if (!pathIcon.exists()) {
			// The icon is copied only when it does not exist yet.
			copyBigDataToSD(context);
		}
		
		File pathCache = new File(PATH_CACHE);
		if (!pathCache.exists()) {
			pathCache.mkdir();
		}
		
		File pathImage = new File(PATH_IMAGE);
		if (!pathImage.exists()) {
			pathImage.mkdir();
		}
		
		File pathVideo = new File(PATH_VIDEO);
		if (!pathVideo.exists()) {
			pathVideo.mkdir();
		}
		
		File pathApk = new File(PATH_APK);
		if (!pathApk.exists()) {
			pathApk.mkdir();
		}
		
		File pathSign = new File(PATH_SIGN);
		if (!pathSign.exists()) {
			pathSign.mkdir();
		}
	}
	
	public static void copyBigDataToSD(Context context) { 
        try {
        	 OutputStream myOutput = new FileOutputStream(PATH_ICON);
             InputStream myInput = context.getAssets().open("icon_user.png");
             byte[] buffer = new byte[1024];
             int length = myInput.read(buffer);
             // Copies in 1 KB chunks until read returns -1 at end of input; any failure is
             // silently swallowed.
             while(length > 0){
                 myOutput.write(buffer, 0, length); 
                 length = myInput.read(buffer);
             }
             
             myOutput.flush();
             myInput.close();
             myOutput.close();
        } catch (Exception e) {}
    }
	
	public static String getVideoPath() {
		// Names come from a timestamp with one-second resolution, so two calls in the same second
		// return the same path.
		return new StringBuffer(PATH_VIDEO).append(sdf.format(new Date())).append(EXT_VIDEO).toString();
	}
	
	public static String getImagePath() {
		return new StringBuffer(PATH_IMAGE).append(sdf.format(new Date())).append(EXT_IMAGE).toString();
	}
	
}

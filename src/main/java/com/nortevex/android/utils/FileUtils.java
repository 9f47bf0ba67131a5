/*
 * Static helpers for Android storage work. They find the external storage root and build save
 * paths on it, convert bitmaps to and from files and Base64 text, scan folders into FileBean
 * lists, delete trees, format byte counts and start view, install or uninstall intents. Every path
 * builder begins at getRoot, which parses the system mount table through getExternalPath.
 * getFoldFile and recursionFile share the static foledArr list. getAllFile scans on a background
 * thread through checkFile and reports each match and the end of the scan to a Handler through
 * sendMsg.
 */
package com.nortevex.android.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class FileUtils {

	/**
	 * Primary external storage path, read once when the class loads; getExternalPath returns it
	 * when no other mount line qualifies.
	 */
	private static String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();  
    /**
     * Shell command whose output is the Linux mount table, one mount per line.
     */
    private static String cmd = "cat /proc/mounts";  
    /**
     * Lowercase substring that marks a mount-table line as a candidate storage mount.
     */
    private static String format = "sdcard";  
    
    /**
     * Shared result list for both getFoldFile overloads and recursionFile; callers receive this
     * same instance, so a later scan changes lists already handed out.
     */
    private static ArrayList<FileBean> foledArr = new ArrayList<FileBean>();

	/**
	 * Every path builder below starts from this value, so a change to the mount parsing moves
	 * every generated path.
	 */
	public static String getRoot() {
		String root = getExternalPath();
		LogUtils.e("the sdcard for the root:"+root, true);
		return root;
	}

	/**
	 * 获取外置sdcard 路径
	 * @return .
	 */
	public static String getExternalPath(){
		// Starts from the primary path so that a failed exec or a table with no qualifying line
		// still yields a usable root.
		String external_SDCard = sdCard;  
		Runtime runtime = Runtime.getRuntime();  
		Process process = null;
		BufferedReader read = null;
		try {
			process = runtime.exec(cmd);
			read = new BufferedReader(new InputStreamReader(process.getInputStream()));  
			// Reads to the end of the process output; when several lines qualify, the last one
			// wins because each match overwrites external_SDCard.
			while(true){
				String line = read.readLine();  
				if(line == null) 
					break;  
				if(line.toLowerCase().contains(format)){  
					String[] array = line.split(" ");  
					if(array != null && array.length >= 5){  
						// Field 1 of a mount-table line is the mount point. For example, the
						// fields "dev /mnt/sdcard2/.android_secure vfat rw 0 0" give
						// "/mnt/sdcard2", which differs from sdCard and becomes the result. Lines
						// with fewer than 5 fields are skipped.
						String temp = array[1].replace("/.android_secure", "");  
						if(!sdCard.equals(temp))  
							external_SDCard = temp;  
					}  
				}  
			}  
		} catch (Exception e) {
			// The exception is only logged, and the method returns whatever path it had settled on
			// before the failure.
			LogUtils.e(e.getMessage(), e, true);
		}
		return external_SDCard;
	}

	/**
	 * 判断存储设备是否可访问。
	 * @return true存储设备可用，false不可用。
	 */
	public static boolean isSdcardWritable() {
		// Only a read-write mount counts, so read-only media makes this false.
		String sdState = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(sdState);
	}

	/**
	 * 判断存储设备是否可读。
	 * @return true存储设备可用，false不可用。
	 */
	public static boolean isSdcardReadable() {
		String sdState = Environment.getExternalStorageState();
		// Unlike isSdcardWritable, this also accepts a read-only mount.
		return Environment.MEDIA_MOUNTED.equals(sdState)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(sdState);
	}

	/**
	 * get the file from the sdcard
	 * @param fileName
	 * @return create the address
	 */
	public static String getFilePath(String fileName){
		// When fileName has slashes, each segment without a dot is treated as a folder and created
		// in order under the root. createDirs makes one level at a time, so each parent must exist
		// before its child. A dotted segment is treated as the file name. For example, "a/b/c.png"
		// creates root/a and root/a/b, then returns root/a/b/c.png.
		String path="";
		StringBuffer sb = new StringBuffer();
		sb.append(getRoot()).append("/");
		if (fileName.contains("/")) {
			String fileDirs[] = fileName.split("/");
			for (int i = 0; i < fileDirs.length; i++) {
				sb.append(fileDirs[i]);
				if (fileDirs[i].contains(".")) {
					path += "/";
					path += fileDirs[i];
					LogUtils.e("path1----:"+path, true);
				}else {
					sb.append("/");
					path = FileUtils.createDirs(sb.toString());
					LogUtils.e("path2:---:"+path, true);
				}
			}
		}else {
			sb.append(ConfigUtils.SD_DEFAULT_FOLED).append("/");
			path = FileUtils.createDirs(sb.toString()) + fileName;
		}
		LogUtils.e("path:"+path, true);
		return path;
	}

	/**
	 * get the file from the sdcard
	 * @param fileName
	 * @param foledName
	 * @return create the address
	 */
	public static String getFilePath(String fileName, String foledName) {
		// Returns null when storage is not writable or fileName is null. The folder, or
		// SD_DEFAULT_FOLED when foledName is null, is created before that null check. For example,
		// ("x.png", "pics") gives root/pics/x.png.
		StringBuffer sb = new StringBuffer();
		sb.append(getRoot()).append("/");
		if (isSdcardWritable()) {
			if (foledName==null) {
				FileUtils.createDirs(getRoot() + "/" + ConfigUtils.SD_DEFAULT_FOLED);
				sb.append(ConfigUtils.SD_DEFAULT_FOLED).append("/");
			}else {
				FileUtils.createDirs(getRoot() + "/" + foledName);
				sb.append(foledName).append("/");
			}
			if (fileName!=null) {
				sb.append(fileName);
			}else {
				return null;
			}
			LogUtils.e("name:"+fileName+" | foledName:"+foledName+" | sb.toString():"+sb.toString(), true);
			return sb.toString();
		}
		return null;
	}

	/**
	 * save file to the saved address
	 * @param url
	 * @return get the save path
	 */
	public static String saveFile(String url) {
		// Builds a path under root/SD_DEFAULT_ROOT/SD_DEFAULT_FOLED but creates no folders. Each
		// FORMAT_ALL entry is reduced to the text after its last dot and looked for in the
		// lowercased url.
		if (url!=null) {
			StringBuffer sb = new StringBuffer();
			LogUtils.e("url:"+url, true);
			sb.append(getRoot()).append("/");
			sb.append(ConfigUtils.SD_DEFAULT_ROOT).append("/");
			sb.append(ConfigUtils.SD_DEFAULT_FOLED).append("/");
			// url is narrowed in place, so later entries are tested against the shortened name.
			// For example, if an entry ended in "mp3", then "a/get?f=song.mp3" becomes
			// "get?f=song.mp3" after the last slash and "song.mp3" after the last '='.
			for (int i = 0; i < ConfigUtils.FORMAT_ALL.length; i++) {
				String temp= ConfigUtils.FORMAT_ALL[i];
				temp = temp.substring(temp.lastIndexOf(".")+1, temp.length());
				if (url.toLowerCase().contains(temp)) {
					if (url.contains("/")) {
						url = url.substring(url.lastIndexOf("/")+1, url.length());
						if (url.contains("=")) {
							url = url.substring(url.lastIndexOf("=")+1, url.length());
						}
						sb.append(url);
						if (!url.contains(".")) {
							sb.append(ConfigUtils.FORMAT_ALL[i]);
						}
					}else {
						if (!url.contains(".")) {
							String md5 = MD5.encode(url);
							sb.append(md5).append(ConfigUtils.FORMAT_ALL[i]);
						}
					}
				}
			}
			// Fallback when no dotted name was appended: the MD5.encode value of url plus ".mp4",
			// added only when url itself has no dot.
			if (!sb.toString().contains(".")) {
				String md5 = MD5.encode(url);
				if (!url.contains(".")) {
					sb.append(md5).append(".mp4");
				}
			}
			return sb.toString();
		}
		return null;
	}

	/**
	 * save file to the saved address
	 * @param url
	 * @param foledName
	 * @return get the save path
	 */
	public static String saveFile(String url, String foledName) {
		// Same derivation as saveFile(String), but with a caller-chosen folder. The ".mp4"
		// fallback here is appended without checking url for a dot.
		if (url!=null) {
			StringBuffer sb = new StringBuffer();
			LogUtils.e("url:"+url+" | foledName:"+foledName, true);
			sb.append(getRoot()).append("/");
			sb.append(ConfigUtils.SD_DEFAULT_ROOT).append("/");
			if (foledName!=null) {
				sb.append(foledName).append("/");
			}else {
				sb.append(ConfigUtils.SD_DEFAULT_FOLED).append("/");
			}
			for (int i = 0; i < ConfigUtils.FORMAT_ALL.length; i++) {
				String temp= ConfigUtils.FORMAT_ALL[i];
				temp = temp.substring(temp.lastIndexOf(".")+1, temp.length());
				if (url.toLowerCase().contains(temp)) {
					if (url.contains("/")) {
						url = url.substring(url.lastIndexOf("/")+1, url.length());
						if (url.contains("=")) {
							url = url.substring(url.lastIndexOf("=")+1, url.length());
						}
						sb.append(url);
						if (!url.contains(".")) {
							sb.append(ConfigUtils.FORMAT_ALL[i]);
						}
					}else {
						if (!url.contains(".")) {
							String md5 = MD5.encode(url);
							sb.append(md5).append(ConfigUtils.FORMAT_ALL[i]);
						}
					}
				}
			}
			if (!sb.toString().contains(".")) {
				String md5 = MD5.encode(url);
				sb.append(md5).append(".mp4");
			}
			return sb.toString();
		}
		return null;
	}

	/**
	 * save file to the saved address
	 * @param url
	 * @param foledName
	 * @param suf
	 * @return get the save path
	 */
	public static String saveFile(String url, String foledName, String suf) {
		// When suf is non-null, the FORMAT_ALL matching is skipped and the name becomes
		// MD5.encode(suf) followed by suf. When suf is null, the result matches saveFile(url,
		// foledName).
		if (url==null) {
			return null;
		}else {
			StringBuffer sb = new StringBuffer();
			LogUtils.e("url:"+url+" | foledName:"+foledName+" | suf:"+suf, true);
			sb.append(getRoot()).append("/");
			sb.append(ConfigUtils.SD_DEFAULT_ROOT).append("/");
			if (foledName!=null) {
				sb.append(foledName).append("/");
			}else {
				sb.append(ConfigUtils.SD_DEFAULT_FOLED).append("/");
			}
			if (suf==null) {
				for (int i = 0; i < ConfigUtils.FORMAT_ALL.length; i++) {
					String temp= ConfigUtils.FORMAT_ALL[i];
					temp = temp.substring(temp.lastIndexOf(".")+1, temp.length());
					if (url.toLowerCase().contains(temp)) {
						if (url.contains("/")) {
							url = url.substring(url.lastIndexOf("/")+1, url.length());
							if (url.contains("=")) {
								url = url.substring(url.lastIndexOf("=")+1, url.length());
							}
							sb.append(url);
							if (!url.contains(".")) {
								sb.append(ConfigUtils.FORMAT_ALL[i]);
							}
						}else {
							if (!url.contains(".")) {
								String md5 = MD5.encode(url);
								sb.append(md5).append(ConfigUtils.FORMAT_ALL[i]);
							}
						}
					}
				}
				if (!sb.toString().contains(".")) {
					String md5 = MD5.encode(url);
					sb.append(md5).append(".mp4");
				}
			}else {
				String md5 = MD5.encode(suf);
				sb.append(md5).append(suf);
			}
			return sb.toString();
		}
	}

	/**
	 * Uses the caller's fileName instead of the name taken from url. url only decides which
	 * FORMAT_ALL suffix to add. When suf is given, the name is fileName followed by suf, so ("u",
	 * null, "clip", ".mp4") ends in .../SD_DEFAULT_FOLED/clip.mp4.
	 */
	@SuppressLint("DefaultLocale")
	public static String saveFile(String url, String foledName, String fileName, String suf) {
		if (url==null) {
			return null;
		}else {
			StringBuffer sb = new StringBuffer();
			LogUtils.e("url:"+url+" | foledName:"+foledName+" | suf:"+suf, true);
			sb.append(getRoot()).append("/");
			sb.append(ConfigUtils.SD_DEFAULT_ROOT).append("/");
			if (foledName!=null) {
				sb.append(foledName).append("/");
			}else {
				sb.append(ConfigUtils.SD_DEFAULT_FOLED).append("/");
			}
			if (suf==null) {
				for (int i = 0; i < ConfigUtils.FORMAT_ALL.length; i++) {
					String temp= ConfigUtils.FORMAT_ALL[i];
					temp = temp.substring(temp.lastIndexOf(".")+1, temp.length());
					if (url.toLowerCase().contains(temp)) {
						if (url.contains("/")) {
							url = url.substring(url.lastIndexOf("/")+1, url.length());
							if (url.contains("=")) {
								url = url.substring(url.lastIndexOf("=")+1, url.length());
							}
							sb.append(fileName);
							if (!url.contains(".")) {
								sb.append(ConfigUtils.FORMAT_ALL[i]);
							}
						}else {
							sb.append(fileName);
							if (!url.contains(".")) {
								sb.append(ConfigUtils.FORMAT_ALL[i]);
							}
						}
					}
				}
				if (!sb.toString().contains(".")) {
					sb.append(fileName).append(".mp4");
				}
			}else {
				sb.append(fileName).append(suf);
			}
			return sb.toString();
		}
	}

	/**
	 * 保存图片并且把路径返回
	 * @param context
	 * @param fileName
	 * @param bitmap
	 */
	public static String getSaveImgUrl(Context context, String fileName, Bitmap bitmap) {
		// Writes into the app cache directory, so no storage state check is needed. Android
		// ignores the quality argument for PNG, so 0 still stores a lossless image. The absolute
		// path is returned even when the write threw.
		File file = new File(context.getCacheDir(), fileName);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos); 
		byte[] bitmapData = bos.toByteArray(); 
		try { 
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(bitmapData);
		} catch (IOException e) { 
			e.printStackTrace(); 
		} 
		System.out.println("------------->"+file.getAbsolutePath()+" | :fileName"+fileName);
		return file.getAbsolutePath();
	}

	/**
	 * create address
	 * @param url
	 * @return
	 */
	private static String createDirs(String url) {
		// mkdir creates a single level, so a missing parent makes it fail without an error. The
		// absolute path is returned either way and has no trailing slash.
		File fileDir = new File(url);
		if (!fileDir.exists()) {
			fileDir.mkdir();
		}
		LogUtils.e("-----------------------fileDir-----"+fileDir.getAbsolutePath(), true);
		return fileDir.getAbsolutePath();
	}

	//将文件保存在getExternalFilesDir()
	public File getAlbumStorageDir(Context context, String albumName) {
		// Get the directory for the app's private pictures directory. 
		File file = new File(context.getExternalFilesDir(
				Environment.DIRECTORY_PICTURES), albumName);
		// mkdirs also returns false when the folder already exists, so this log appears on repeat
		// calls while the File is still returned.
		if (!file.mkdirs()) {
			LogUtils.e("Directory not created", true);
		}
		return file;
	}

	//将文件保存在getExternalStoragePublicDirectory()
	public static File getAlbumStorageDir(String albumName) {
		// Get the directory for the user's public pictures directory.
		File file = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), albumName);
		// Same as the Context overload, but the folder is in the shared public Pictures directory
		// rather than the app-specific one.
		if (!file.mkdirs()) {
			LogUtils.e("Directory not created", true);
		}
		return file;
	}

	/**
	 * 创建文件夹
	 * @param dir.
	 * @return true创建文件成功，false创建文件失败。
	 */
	public boolean createDir(String dir) {
		// dir is joined to the storage path with no separator, so it needs a leading slash;
		// "/logs" gives <storage>/logs. The result is false when storage is not writable, the
		// folder exists or the parent is missing.
		boolean success = false;
		if (isSdcardWritable()) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			String path = sdcardDir.getAbsolutePath() + dir;
			File dirFile = new File(path);
			if (dirFile.mkdir()) {
				success = true;
			}
		}
		return success;
	}

	/**
	 * 创建文件夹
	 * @param dirName.
	 * @return true创建文件成功，false创建文件失败。
	 */
	public boolean createDir(String path, String dirName) {
		// Adds a slash only when path lacks one, so ("/a", "b") and ("/a/", "b") both give /a/b.
		// An empty path returns false before anything is created.
		boolean success = false;
		if (isSdcardWritable()) {
			int len = path.length();
			if(len < 1) {
				return false;
			}
			if(len < 1) {
				return false;
			}
			if(path.charAt(len - 1) != '/') path = path + "/";
			path = path + dirName;
			File dirFile = new File(path);
			if (dirFile.mkdir()) {
				success = true;
			}
		}
		return success;
	}

	/**
	 * The URL's last path segment becomes the prefix of a uniquely named temp file in the cache
	 * directory. A null suffix makes Java use ".tmp". An IOException yields null.
	 */
	public File getTempFile(Context context, String url){  
		File file=null;  
		try {  
			String fileName=Uri.parse(url).getLastPathSegment();  
			file=File.createTempFile(fileName, null, context.getCacheDir());  
		} catch (IOException e) {  
		}  
		return file;  
	}

	/**
	 * Downloads nothing itself; it hands the URL to whichever activity handles ACTION_VIEW for it.
	 * No FLAG_ACTIVITY_NEW_TASK is set, so callers pass an Activity context.
	 */
	public static void defaultDown(Context context, String url) {
		Uri uri = Uri.parse(url);   
		Intent it  = new Intent(Intent.ACTION_VIEW, uri);   
		context.startActivity(it);
	}

	/**
	 * 保存文件
	 */
	public static void saveFile(byte[] bytes, String filePath) { 
		// Copies in 1024-byte chunks and overwrites any existing file. The parent folder must
		// already exist; failures are logged, not thrown.
		try { 
			InputStream is = new ByteArrayInputStream(bytes);
			FileOutputStream fos = new FileOutputStream(filePath);
			byte[] buffer = new byte[1024];
			int len = 0;
			while((len=is.read(buffer))!=-1){
				fos.write(buffer, 0, len);
			}
			is.close();
			fos.close();
		} catch (FileNotFoundException e) {
			LogUtils.e(e.getMessage(), e, true);
		} catch (IOException e) {
			LogUtils.e(e.getMessage(), e, true);
		}
	}



	/**
	 * 保存图片
	 * @return 保存的路径
	 * @throws IOException 
	 */
	public static String saveBitmap(Bitmap bitmap) throws IOException { 
		// The name is MD5.encode of the current time joined to SD_DEFAULT_FOLED, plus ".png".
		// getFilePath(String) puts it in the default folder because the name has no slash. Returns
		// null when storage is not writable.
		if (!isSdcardWritable()) {
			return null;
		}
		File file = new File(FileUtils.getFilePath(MD5.encode(DateUtils.getCurrTime()+ConfigUtils.SD_DEFAULT_FOLED)+".png"));
		System.out.println("---------------file:"+file.getAbsolutePath());
		try {
			FileOutputStream out = new FileOutputStream(file);
			if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				out.flush();
				out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file.getAbsolutePath();
	}

	/**
	 * 保存图片
	 * @return 保存的路径
	 * @throws IOException 
	 */
	public static String saveBitmap(Bitmap bitmap, String subFoldName) throws IOException { 
		if (!isSdcardWritable()) {
			return null;
		}
		// The subfolder is created by getFilePath(String, String). As with every PNG, the quality
		// value 70 has no effect on the output.
		File file = new File(FileUtils.getFilePath(MD5.encode(DateUtils.getCurrTime()+ConfigUtils.SD_DEFAULT_FOLED)+".png", subFoldName));
		try {
			FileOutputStream out = new FileOutputStream(file);
			if (bitmap.compress(Bitmap.CompressFormat.PNG, 70, out)) {
				out.flush();
				out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file.getAbsolutePath();
	}

	/**
	 * Base64 text is decoded to bytes and then to a bitmap. BitmapFactory returns null for bytes
	 * that are not an image. The method is synchronized on this instance.
	 */
	public synchronized Drawable byteToDrawable(String drawableByte) {
		BitmapDrawable drawable = null;
		byte[] img = android.util.Base64.decode(drawableByte.getBytes(), android.util.Base64.DEFAULT);
		if(img != null) {
			Bitmap icon = BitmapFactory.decodeByteArray(img, 0, img.length);
			drawable = new BitmapDrawable(icon);
		}
		return drawable;
	}

    public synchronized String drawableToByte(Drawable drawable){
    	String drawableByte = null;
    	if(drawable != null) {
    		// Opaque drawables use the 2-byte RGB_565 format; anything with transparency keeps
    		// alpha through ARGB_8888.
    		Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
    		// The drawable must report positive intrinsic dimensions, because createBitmap rejects
    		// sizes of zero or less.
    		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), config);
    		Canvas canvas = new Canvas(bitmap);
    		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    		drawable.draw(canvas);
    		// Four bytes per pixel sizes the buffer up front; for example, 100x50 gives 20000
    		// bytes. The stream still grows if the PNG turns out larger.
    		int size = bitmap.getWidth() * bitmap.getHeight() * 4;
    		//创建一个字节数组输出流,流的大小为size  
    		ByteArrayOutputStream baos = new ByteArrayOutputStream(size);
    		//设置位图的压缩格式，质量为100%，并放入字节数组输出流中   
    		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
    		//将字节数组输出流转化为字节数组byte[]  
    		drawableByte = android.util.Base64.encodeToString(baos.toByteArray(),android.util.Base64.DEFAULT);
    	}
    	return drawableByte;
    }

	/**
	 * Decodes the file downsampled toward the display size, re-encodes it as JPEG at quality 40
	 * and returns the bytes as Base64 text.
	 */
	public static String bitmapToString(Activity activity, String filePath) {

		Bitmap bm = getSmallBitmap(filePath, DisplayConfig.onCreate(activity).getDisplayW(),DisplayConfig.onCreate(activity).getDisplayH());

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		bm.compress(Bitmap.CompressFormat.JPEG, 40, baos);

		byte[] b = baos.toByteArray();

		return android.util.Base64.encodeToString(b, android.util.Base64.DEFAULT);

	}

	/**
	 * Same as the Activity overload, but the decode bounds come from the caller.
	 */
	public static String bitmapToString(String filePath, int width, int height) {

		Bitmap bm = getSmallBitmap(filePath, width, height);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		bm.compress(Bitmap.CompressFormat.JPEG, 40, baos);

		byte[] b = baos.toByteArray();

		return android.util.Base64.encodeToString(b, android.util.Base64.DEFAULT);

	}
	/**
	 * Two-pass decode. The first pass only fills outWidth and outHeight without allocating pixels.
	 * The second decodes with the sample size those values produce.
	 */
	public static Bitmap decodeBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {  
		// First decode with inJustDecodeBounds=true to check dimensions 
		BitmapFactory.Options options = new BitmapFactory.Options();  
		options.inJustDecodeBounds = true;  
		BitmapFactory.decodeResource(res, resId, options);  

		// Calculate inSampleSize 
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);  

		// Decode bitmap with inSampleSize set 
		options.inJustDecodeBounds = false;  
		return BitmapFactory.decodeResource(res, resId, options);  
	} 

	/**
	 * 将string转为bitmap,在将其显示在imageview上
	 * @param stringBitmap
	 * @return
	 */
	public static Bitmap stringToBitmap(String stringBitmap){
		// Inverse of bitmapToString; it returns null when the decoded bytes are not an image.
		byte[] bitmapArray = android.util.Base64.decode(stringBitmap, android.util.Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
	}

	/**
	 * The frame is reduced to a quarter of the display in each dimension; a 1080x1920 display
	 * gives 270x480. OPTIONS_RECYCLE_INPUT frees the full frame after scaling.
	 */
	public static Bitmap getVideoThumbnail(Activity activity, String fileName) {
		int width = DisplayConfig.onCreate(activity).getDisplayW();
		int height = DisplayConfig.onCreate(activity).getDisplayH();
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(fileName, width*height);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width/4, height/4,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;		
	}
	public static Bitmap getVideoThumbnail(String fileName, int width, int height,
			int kind) {
		// kind is passed as the thumbnail kind, and the frame is then centre-cropped to width by
		// height.
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(fileName, kind);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	public static Bitmap getResourceThumbnail(Activity activity, int resourceId) {
		InputStream is = activity.getResources().openRawResource(resourceId);
		// The raw resource stream is decoded whole before being cropped to a quarter of the
		// display size.
		BitmapDrawable  bd = new BitmapDrawable(is);
	 	Bitmap bitmap = bd.getBitmap();
	 	bitmap = ThumbnailUtils.extractThumbnail(bitmap, DisplayConfig.onCreate(activity).getDisplayW()/4, DisplayConfig.onCreate(activity).getDisplayH()/4);
		return bitmap;
	}

	public static Bitmap getResourceThumbnail(Activity activity, int resourceId, int width, int height) {
		InputStream is = activity.getResources().openRawResource(resourceId);
		BitmapDrawable  bd = new BitmapDrawable(is);
	 	Bitmap bitmap = bd.getBitmap();
	 	// Same as the overload above, but the crop size comes from the caller.
	 	bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height);
		return bitmap;
	}
	/**
	 * Same two-pass decode as decodeBitmapFromResource, reading a file and bounded by the display
	 * size.
	 */
	public static Bitmap getSmallBitmap(String filePath, Activity activity) {  
		final BitmapFactory.Options options = new BitmapFactory.Options();  
		options.inJustDecodeBounds = true;  
		BitmapFactory.decodeFile(filePath, options);  

		options.inSampleSize = calculateInSampleSize(options, DisplayConfig.onCreate(activity).getDisplayW(),DisplayConfig.onCreate(activity).getDisplayH());  
		options.inJustDecodeBounds = false;  
		return BitmapFactory.decodeFile(filePath, options);   
	}

	public static Bitmap getSmallBitmap(String filePath, int width, int height) {  
		final BitmapFactory.Options options = new BitmapFactory.Options();  
		options.inJustDecodeBounds = true;  
		BitmapFactory.decodeFile(filePath, options);  

		options.inSampleSize = calculateInSampleSize(options, width, height);
		options.inJustDecodeBounds = false;  
		return BitmapFactory.decodeFile(filePath, options);   
	}

	/**
	 * Sample size is the smaller of the rounded height and width ratios, or 1 when the image fits
	 * both bounds. For example, 4000x3000 against 1080x1920 gives round(1.5625)=2 and
	 * round(3.70)=4, so 2. The decoder treats values of 1 or less as 1 and rounds others down to a
	 * power of two. A result of 0, such as height 100 against 1920, acts as 1.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {  
		final int height = options.outHeight;  
		final int width = options.outWidth;  
		int inSampleSize = 1;  

		if (height > reqHeight || width > reqWidth) {  

			final int heightRatio = Math.round((float) height/ (float) reqHeight);  
			final int widthRatio = Math.round((float) width/ (float) reqWidth);  

			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;  
		}  
		return inSampleSize;  
	}  

	/**
	 * 获取指定文件夹下所有文件 
	 * @return
	 */
	public static ArrayList<FileBean> getFoldFile(String dir) {
		// Returns the shared list as soon as it is non-empty and ignores dir, so the first filled
		// scan persists until the suffix overload clears it.
		if (foledArr.size()>0) {
			return foledArr;
		}
		if (isSdcardWritable()) {
			File sdPath = new File(dir);
			if (sdPath.listFiles().length>0) {
				if (!foledArr.isEmpty()) {
					foledArr.clear();
				}
				recursionFile(sdPath);
			}
		}
		LogUtils.e("foledArr.size:"+foledArr.size(), true);
		return foledArr;
	}

	/**
	 * 获取指定文件夹下所有文件 
	 * @return
	 */
	public static ArrayList<FileBean> getFoldFile(final String[] sufs, String dir) {
		// Always rescans: it clears the shared list and refills it with files whose extension, dot
		// included, equals an entry in sufs. When dir has no entries, the previous contents are
		// returned unchanged.
		if (isSdcardWritable()) {
			File sdPath = new File(dir);
			if (sdPath.listFiles().length>0) {
				if (!foledArr.isEmpty()) {
					foledArr.clear();
				}
				recursionFile(sufs, sdPath);
			}
		}
		LogUtils.e("foledArr.size:"+foledArr.size(), true);
		return foledArr;
	}

	/**
	 * Depth-first walk. The id is the file's index within its own parent listing, so ids repeat
	 * across folders. "song.mp3" gives type ".mp3" and desCn "song"; "README" has no dot, so its
	 * type is "" and desCn is the whole name.
	 */
	private static void recursionFile(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files!=null) {
				for (int i = 0; i < files.length; i++) {
					File f = files[i];
					if (f.isDirectory()) {
						recursionFile(f);
					}else {
						int dot = f.getName().lastIndexOf(".");
						if (dot < 0) dot = f.getName().length();
						String extriName = f.getName().substring(dot, f.getName().length());
						FileBean fileBean = new FileBean();
						fileBean.setId(i);
						fileBean.setType(extriName);
						fileBean.setDesCn(f.getName().substring(0, dot));
						fileBean.setUrl(f.getPath());
						fileBean.setSize(getFileSize(f.length()));
						LogUtils.e("i:"+i+" | extriName:"+ extriName+" | name:"+f.getName().substring(0, dot)+" | path:"+f.getPath()+" | size:"+getFileSize(f.length()), true);
						foledArr.add(fileBean);
					}
				}
			}
		}else {
			LogUtils.e("the path is file!", true);
		}
	}

	/**
	 * Extension matching is exact and case-sensitive. A file is added once for every equal entry
	 * in sufx, so duplicate suffixes duplicate beans.
	 */
	private static void recursionFile(String[] sufx, File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files!=null) {
				for (int i = 0; i < files.length; i++) {
					File f = files[i];
					if (f.isDirectory()) {
						recursionFile(sufx, f);
					}else {
						int dot = f.getName().lastIndexOf(".");
						if (dot < 0) dot = f.getName().length();
						String extriName = f.getName().substring(dot, f.getName().length());
						for (int j = 0; j < sufx.length; j++) {
							if (sufx[j].equals(extriName)) {
								FileBean fileBean = new FileBean();
								fileBean.setId(i);
								fileBean.setType(extriName);
								fileBean.setDesCn(f.getName().substring(0, dot));
								fileBean.setUrl(f.getPath());
								fileBean.setSize(getFileSize(f.length()));
								foledArr.add(fileBean);
							}
						}
					}
				}
			}
		}else {
			LogUtils.e("the path is file!", true);
		}
	}

	/**
	 * 异步方式获取所有文件的url
	 * @param sufs
	 * @param handler
	 * @return
	 */
	public static ArrayList<FileBean> getAllFile(final String[] sufs, final Handler handler) {
		// Returns at once with a list that the worker thread is still filling. Readers wait for
		// the what=0 message, which carries the finished list. The whole primary external storage
		// is walked.
		final ArrayList<FileBean> mediaArr = new ArrayList<FileBean>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (isSdcardWritable()) {
					File sdCard = Environment.getExternalStorageDirectory();
					File sdPath = new File(sdCard.getAbsolutePath());
					if (sdPath.listFiles().length>0) {
						if (!mediaArr.isEmpty()) {
							mediaArr.clear();
						}
						checkFile(sdPath, sufs, handler, mediaArr);
						sendMsg(0, null, handler, mediaArr);
					}
				}
			}
		}).start();
		return mediaArr;
	}

	/**
	 * Look for the file according to the file suffix name
	 * @param file .
	 * @param sufs .
	 * @param handler .
	 * @param mediaArr .
	 */
	private static void checkFile(File file, String[] sufs, Handler handler, ArrayList<FileBean> mediaArr) {
		// Unlike recursionFile, this skips files without a dot and uses the index of the matching
		// suffix as the id. Each match triggers a what=1 message right away.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files!=null) {
				for (int i = 0; i < files.length; i++) {
					File f = files[i];
					checkFile(f, sufs, handler, mediaArr);
				}
			}
		}else if (file.isFile()) {
			int dot = file.getName().lastIndexOf(".");
			if (dot>-1&&dot<file.getName().length()) {
				String extriName = file.getName().substring(dot, file.getName().length());
				for (int i = 0; i < sufs.length; i++) {
					if (extriName.equals(sufs[i])) {
						FileBean fileBean = new FileBean();
						fileBean.setId(i);
						fileBean.setType(extriName);
						fileBean.setDesCn(file.getName().substring(0, dot));
						fileBean.setUrl(file.getPath());
						fileBean.setSize(getFileSize(file.length()));
						mediaArr.add(fileBean);
						sendMsg(1, file, handler, mediaArr);
					}
				}
			}
		}
	}

	/**
	 * Send a message to the UI thread
	 * @param arg 0,end; 1,continuing to search!  
	 * @param file
	 * @param handler
	 * @param mediaArr
	 */
	private static void sendMsg(int arg, File file, Handler handler, ArrayList<FileBean> mediaArr) {
		// what=0 with no file attaches the whole list as a Serializable under the key "bundle";
		// what=1 with a file puts the file's path in obj. The message is delivered on the
		// Handler's thread.
		Message msg = new Message();
		msg.what=arg;
		if (arg==0&&file==null) {
			Bundle bd = new Bundle();
			bd.putSerializable("bundle", mediaArr);
			msg.setData(bd);
		}
		if (arg==1&&file!=null) {
			msg.obj=file.getPath();
		}
		handler.sendMessage(msg);
	}

	/**
	 * 写文件，以追加方式写入sd卡根目录下的自定义文件。
	 * 
	 * @param content
	 *            要写入的信息
	 * @return 保存的路径
	 */
	public static String writerFile(String name, String content, String format) {
		// Appends one line in GBK encoding to <storage>/name+format, so ("log", "hi", ".txt") adds
		// "hi" to log.txt. The path is returned even when the write threw.
		if (!isSdcardWritable()) {
			return null;
		}
		File file = new File(Environment.getExternalStorageDirectory() + "/" + name + format);
		try {
			FileOutputStream out = new FileOutputStream(file, true);
			OutputStreamWriter outs = new OutputStreamWriter(out, "GBK");
			BufferedWriter bw = new BufferedWriter(outs);
			bw.write(content + "\n");
			bw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file.getAbsolutePath();
	}

	/**
	 * Returns the file name before its last dot, so "a/b/song.mp3" gives "song". The name must
	 * contain a dot, because lastIndexOf returns -1 otherwise and substring throws.
	 */
	public static String getFileName(String path){
		if (!isSdcardWritable()) {
			return null;
		}
		File file = new File(path);
		int dot = file.getName().lastIndexOf(".");
		return file.getName().substring(0, dot);
	}
	/**
	 * 删除文件夹下的子文件夹和文件.
	 */
	public static void deleteFile(String path) {
		// Deletes children before the folder itself, because File.delete fails on a non-empty
		// directory. A missing path does nothing, and delete results are ignored.
		File file = new File(path);
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					deleteFile(f.getAbsolutePath());
				}
			}
			file.delete();
		}else if(file.exists()){
			file.delete();
			LogUtils.e("the deleted file:+"+file.getAbsolutePath(), true);
		}
	}

	/**
	 * 删除文件夹下的子文件夹和文件.
	 */
	public static void deleteFile(File file) {
		// Same post-order deletion as the String overload, working directly on File objects.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					deleteFile(f);
				}
			}
			file.delete();
		}else if(file.exists()){
			file.delete();
			LogUtils.e("the deleted file:+"+file.getAbsolutePath(), true);
		}
	}

	/**
	 * 更新相册
	 * @param context
	 * @param path
	 */
	public static void addSystemPic(Context context, String path) {
		//通知图库更新
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		// A media-scan broadcast with a file URI asks the system media scanner to index this path
		// so gallery apps can see it.
		File f = new File(path);
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		context.sendBroadcast(mediaScanIntent);
	}

	/**
	 * 转换文件大小
	 * @param fileS .
	 * @return fileSizeString .
	 */
	public static String getFileSize(long fileS) {
		// Thresholds are measured in megabytes. Below 1/1024 MB prints bytes (512 → "512 B"),
		// below 1 MB prints KB (1536 → "1.5 KB"), below 1024 MB prints "M" (5242880 → "5 M"), and
		// anything larger prints GB. The "###.##" pattern keeps at most two decimals and drops
		// trailing zeros.
		DecimalFormat df = new DecimalFormat("###.##");
		String fileSizeString = "";
		float megaByte = fileS / (1024 * 1024f);
		if (megaByte < 0.0009765625) {
			fileSizeString = df.format(fileS) + " B";
		} else if (megaByte >= 0.0009765625 && megaByte < 1.0) {
			megaByte = fileS / 1024f;
			fileSizeString = df.format(megaByte) + " KB";
		} else if (megaByte >= 1.0 && megaByte < 1.024e+003) {
			fileSizeString = df.format(megaByte) + " M";
		} else {
			megaByte = fileS / (1024f * 1024f * 1024f);
			fileSizeString = df.format(megaByte) + " GB";
		}
		return fileSizeString;
	}
	/**
	 * Opens the system package installer for a local APK. FLAG_ACTIVITY_NEW_TASK lets a
	 * non-Activity context start it.
	 */
	public static void InstallAPK(Context ctx, String strLocalFile) {
		Intent intentInstall = new Intent();
		intentInstall.setAction(android.content.Intent.ACTION_VIEW);
		intentInstall.setDataAndType(Uri.fromFile(new File(strLocalFile)),
				"application/vnd.android.package-archive");
		intentInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intentInstall);
	}
	
	public static void uninstallAPK(Context ctx, String packageName) {
		Intent intent = new Intent(Intent.ACTION_DELETE);
		// The "package:" URI names the app whose uninstall prompt ACTION_DELETE opens.
		Uri data = Uri.parse("package:" + packageName);
		intent.setData(data);
		ctx.startActivity(intent);
	}

	 public static void openHtmlFile(Context context, String address){
	 
        Intent i = new Intent();  
        Uri data = Uri.parse(address);  
        // Rebuilds the URI with the content scheme, the com.android.htmlfileprovider authority and
        // the raw address as the encoded path.
        data = data.buildUpon().encodedAuthority("com.android.htmlfileprovider").scheme("content").encodedPath(address).build();  
        i.setAction("android.intent.action.VIEW");  
        i.setDataAndType(data,"text/html");
        context.startActivity(i);
    }
	public  static void openImageFile(Context context, String address)
    {
        // Each opener below sends ACTION_VIEW with a fixed MIME type, and startActivity throws
        // ActivityNotFoundException when no installed app handles that type.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(new File(address));
        intent.setDataAndType(uri, "image/*");
        context.startActivity(intent);
    }
    public static void openPdfFile(Context context, String address)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(new File(address));
        intent.setDataAndType(uri, "application/pdf");
        context.startActivity(intent);
    }

    public  static void openAudioFile(Context context, String address)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        Uri uri = Uri.fromFile(new File(address));
        intent.setDataAndType(uri, "video/*");
        context.startActivity(intent);
    }
    public static void openChmFile(Context context, String address)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        Uri uri = Uri.fromFile(new File(address));
        intent.setDataAndType(uri, "application/x-chm");
        // This opener and the Word opener set no FLAG_ACTIVITY_NEW_TASK, so callers pass an
        // Activity context.
        context.startActivity(intent);
    }
    public static void getTextFileIntent(Context context, String address, boolean isLocalFile)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = null;
        // isLocalFile true means address is a local file path. False means it is parsed as a URI
        // string.
        if (!isLocalFile)
        	uri = Uri.parse(address);
        else
            uri = Uri.fromFile(new File(address));
        // A URI parsed from text keeps its own scheme, while a local path becomes a file URI.
        intent.setDataAndType(uri, "text/plain");
        context.startActivity(intent);
    }
    public  static void openWordFile(Context context, String address)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        Uri uri = Uri.fromFile(new File(address));
        intent.setDataAndType(uri, "application/msword");
        context.startActivity(intent);
    }
    public static void openExcelFile(Context context, String address)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(new File(address));
        // Same flags as the PDF and PowerPoint openers, differing only in the MIME type.
        intent.setDataAndType(uri, "application/vnd.ms-excel");
        context.startActivity(intent);
    }
    public static void openPPTFile(Context context, String address)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(new File(address));
        intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
        context.startActivity(intent);
    }
}

/*
 * Keeps a fixed folder tree for the app: a root folder named by a resource string, placed under
 * external storage when it is mounted and under the system root otherwise, holding images,
 * images/temp, reduce_path, download_file and audio. The path constants are computed when the
 * class loads, so the application context must already be available by then. Each create method
 * builds its chain of folders again before returning the path. The clear methods remove those
 * folders, and the remaining helpers write streams, copy files and pick a compression quality from
 * a bitmap's memory size.
 */
package com.eltevio.dgc.util;

import android.graphics.Bitmap;
import android.os.Environment;

import com.eltevio.dgc.MainApplication;
import com.ixmerel.tools.utils.LogUtils;

import selnotia.ixoshop.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件路径工具
 * 
 */
public class FileIOUtils {

	public static final String REDUCE_PATH = "reduce_path";
	
	private static final String APP_UPDATE_PATH="download_file";

	// SDCard路径
	public final static String FILE_PATH = Environment
			.getExternalStorageDirectory() + "/";
	// 获取根目录路径
	public static final String ROOT_PATH = Environment.getRootDirectory()
			.getPath() + "/";
	// 目录名
	public final static String DIR_NAME = MainApplication.getContext().getString(R.string.ibg_kind);

	/**
	 * mkdir creates only one level, which is enough here because the parent is the storage root.
	 * The directory is returned even when creation failed; only the log line reports the outcome.
	 */
	public static File createSDDir() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		File dir;
		if (sdCardExist) {
			dir = new File(FILE_PATH + DIR_NAME);
		} else {
			dir = new File(ROOT_PATH + DIR_NAME);
		}
		if (!dir.exists()) {
			dir.mkdir();
		}
		LogUtils.e("目录1：" + dir.getPath());
		LogUtils.e("目录1是否成功："
				+ (dir.exists() ? "成功" : "失败"));
		return dir;
	}

	/**
	 * 创建图片文件夹
	 * @return
	 */
	public static String createImageDir() {
		// If mkdir fails, mkdirs tries again and also creates any missing parents.
		File reduceFile = new File(createSDDir() .getPath()+"/images");
		if(!reduceFile.exists()){
			reduceFile.mkdir();
		}
		if (reduceFile.exists()) {
		} else {
			reduceFile.mkdirs();
		}
		LogUtils.i("图片目录：" + reduceFile.getPath());
		return reduceFile.getPath();
	}

	/**
	 * 清除图片缓存
	 */
	public static boolean clearImgCache(){
		// Both create calls rebuild the folders just before they are deleted. The temp folder sits
		// inside images, so removing images also covers it, and the result comes from the images
		// deletion only.
		File file = new File(createImageDir());
		File tempFile = new File(createImageTempDir());
		deleteFiles(tempFile);
		if(!file.exists()){
			return true;
		}else{
			return deleteFiles(file );
		}
	}
	/**
	 * Recursive, depth-first delete. The result reflects only whether f itself was removed.
	 */
	public static boolean deleteFiles(File f) {
        if(f.isDirectory())
        {
        	File files[] = f.listFiles();
	    	for (int i = 0; files != null && i < files.length; i++) {
	            if(files[i].isDirectory()){
	        	    deleteFiles(files[i]);
	        	}
	    			files[i].delete();
	    	}
            return f.delete();
        } else{
        	return f.delete();
        }
	 }
	
	/**
	 * 创建临时图片文件夹
	 * @return
	 */
	public static String createImageTempDir() {
		// Nested inside the images folder, so the call to createImageDir ensures its parent exists
		// first.
		File reduceFile = new File(createImageDir() +"/temp");
		if(!reduceFile.exists()){
			reduceFile.mkdir();
		}
		if (reduceFile.exists()) {
		} else {
			reduceFile.mkdirs();
		}
		LogUtils.i("temp：" + reduceFile.getPath());
		return reduceFile.getPath();
	}
	
	/**
	 * 创建缩略图目录
	 * @return
	 */
	public static String createReduceDir(){
		File reduceFile = new File(createSDDir() .getPath()+"/"+REDUCE_PATH);
		if(!reduceFile.exists()){
			reduceFile.mkdir();
		}
		if (reduceFile.exists()) {
		} else {
			reduceFile.mkdirs();
		}
		return reduceFile.getPath();
	}
	
	public static String downloadDir(){
		File reduceFile = new File(createSDDir() .getPath()+"/"+APP_UPDATE_PATH);
		if(!reduceFile.exists()){
			reduceFile.mkdir();
		}
		if (reduceFile.exists()) {
		} else {
			reduceFile.mkdirs();
		}
		return reduceFile.getPath();
	}
	
	public static String createAudioDir() {
		// Uses a single mkdir with no mkdirs fallback.
		File audioFile = new File(createSDDir() .getPath()+"/audio");
		if(!audioFile.exists()){
			audioFile.mkdir();
		}
		return audioFile.getPath();
	}
	
	/**
	 * 清除语音缓存
	 */
	public static boolean clearAudioCache(){
		File file = new File(createAudioDir());
		if(!file.exists()){
			return true;
		}else{
			return deleteFiles(file );
		}
	}

	public static String getFilePath(String fileName) {
		// Always prefixes the external storage path and uses only the name of the folder from
		// createSDDir, which also makes sure that folder exists.
		return FILE_PATH + createSDDir().getName() + "/" + fileName;
	}

	public static File createSDFile(String fileName) throws IOException {
		File file = new File(fileName);
		// The return value of createNewFile is ignored, so an existing file is returned as it is.
		// An IOException reaches the caller.
		file.createNewFile();
		return file;
	}

	/**
	 * 判断文件是否存在
	 */
	public static boolean isFileExist(String filename) {
		File file = new File(getFilePath(filename));
		return file.exists();
	}

	/**
	 * 将输入流写入到SD卡文件中
	 */
	public static File writezToSDFromInput(String fileName, InputStream is) {
		// Copies the stream into a file in the app folder, truncating any existing file. On
		// failure it deletes the partial file and returns null. The finally block always closes
		// the caller's stream is.
		File file = null;
		OutputStream output = null;
		try {
			createSDDir();
			file = createSDFile(getFilePath(fileName));
			output = new java.io.FileOutputStream(file);
			// 读取文件内容:
			byte[] buffer = new byte[4 * 1024];
			int len = 0;
			while ((len = (is.read(buffer))) != -1) {
				output.write(buffer, 0, len);
			}
			// 最后别忘了刷新清空缓静.
			output.flush();
			return file;
		} catch (Exception e) {
			if (file != null) {
				file.delete();
			}
			LogUtils.e(e.getMessage(), e);
			return null;
		} finally {
			// 关闭文件流
			try {
				if (output != null) {
					output.close();
				}
				is.close();
			} catch (IOException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}

	}

	/**
	 * 保存文件到相应的目录
	 * 
	 * @param oldPath
	 * @param newPath
	 * @return
	 */
	public static String copyFile(String oldPath, String newPath) {
		// The returned string describes the outcome: one message when the source is missing, one
		// on success and one when any step throws.
		try {
			int bytesum = 0;
			int byteread = 0;
			File file = new File(oldPath);
			if (file.exists()) {
				InputStream inStream = new FileInputStream(oldPath);
				try {
					FileOutputStream fs = new FileOutputStream(newPath);
					try {
						byte[] buffer = new byte[4 * 1024];
						while ((byteread = inStream.read(buffer)) != -1) {
							bytesum += byteread;
							fs.write(buffer, 0, byteread);
						}
					} finally {
						fs.close();
					}
				} finally {
					inStream.close();
				}
			} else {
				return "文件已存在：" + newPath;
			}
			return "文件已保存到:" + newPath;

		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
			return "文件保存失败";
		}
	}

	/**
	 * 根据bitmap占用的内存大小去压缩图片
	 * 
	 * @param bitmap
	 * @return
	 */
	public static int calculateCompressFactor(Bitmap bitmap) {
		if (bitmap == null) {
			return -1;
		} else {
			// Memory size is row bytes times height. For example, a 1000x1000 bitmap at 4 bytes
			// per pixel gives 4000000 bytes. m is 2097152, so that value falls in (m, 2m] and
			// yields 80.
			int length = bitmap.getRowBytes() * bitmap.getHeight();
			int k = 1024;
			int m = 2 * 1024 * k;
			// Used only above 5m, which is 10485760 bytes; a null bitmap returns -1 instead.
			int factor = 10;
			if (length <= m) {
				factor = 100;
			} else if (length > m && length <= 2 * m) {
				factor = 80;
			} else if (length > 2 * m && length <= 3 * m) {
				factor = 60;
			} else if (length > 3 * m && length <= 4 * m) {
				factor = 40;
			} else if (length > 4 * m && length <= 5 * m) {
				factor = 30;
			}
			return factor;
		}
	}
}

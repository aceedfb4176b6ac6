/*
 * Static helpers that work on a folder under external storage, and on files in general. The folder
 * name lives in the mutable static DIR_NAME, which createSDDir(String) overwrites. Every path
 * helper rebuilds the folder through createSDDir(), so each call also creates it if it is absent.
 * The remaining helpers stream-copy data in 4096-byte chunks, split file names, delete trees, pick
 * a bitmap compression factor and load Properties from assets or raw resources.
 */
package com.ixmerel.tools.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * 有关IO操作的工具类
 */
public class FileIOUtils {
	// 获取SDcard的目录路径功能
	public static final String FILE_PATH = android.os.Environment
			.getExternalStorageDirectory() + "/";
	/**
	 * Shared by all callers. Changing it through createSDDir(String) redirects every later
	 * createSDDir(), getFilePath, createAudioDir and createSDFile call.
	 */
	public static String DIR_NAME = "wTools";

	/**
	 * 在SD卡上创建DIR_NAME文件夹
	 * 
	 * @return
	 */
	public static File createSDDir() {
		File dir = new File(FILE_PATH + DIR_NAME);
		if (!dir.exists()) {
			dir.mkdir();
		}
		return dir;
	}

	public static boolean createDir(String filePath, String dirName) {
		File f = new File(filePath);
		// Returns true when the child directory already exists or mkdir succeeds. Returns false
		// when the parent is missing or cannot be both read and written.
		if (f.exists() && f.canRead() && f.canWrite()) {
			File newDir = new File(filePath, dirName);
			if (!newDir.exists() && !newDir.mkdir()) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	public static boolean hasSDCard() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
	}

	/**
	 * 创建以dir_name命名的文件夹
	 * 
	 * @param dir_name
	 * @return
	 */
	public static File createSDDir(String dir_name) {
		// Side effect: the name becomes the default for every later no-argument helper, not just
		// this call.
		DIR_NAME = dir_name;
		File dir = new File(FILE_PATH + DIR_NAME);
		if (!dir.exists()) {
			dir.mkdir();
		}
		return dir;
	}

	/**
	 * 在DIR_NAME目录下创建录音文件夹audio
	 * 
	 * @return
	 */
	public static String createAudioDir() {
		File audioDir = new File(createSDDir().getPath() + "/audio");
		if (!audioDir.exists()) {
			audioDir.mkdir();
		}
		return audioDir.getPath();
	}

	/**
	 * 得到文件的地址
	 * 
	 * @param fileName
	 * @return
	 */
	public static String getFilePath(String fileName) {
		// Calls createSDDir() only for its name, which also creates the folder if it is missing.
		return FILE_PATH + createSDDir().getName() + "/" + fileName;
	}

	/**
	 * 在SD卡上创建文件
	 */
	public static File createSDFile(String fileName) {
		String path = createSDDir().getPath() + "/" + fileName;
		File file = new File(path);
		try {
			// An existing file is returned as is, not truncated. A failed createNewFile yields
			// null, while an IOException leaves the non-null File in place.
			if (!file.exists()) {
				boolean b = file.createNewFile();
				if (!b) {
					LogUtils.e("创建文件失败");
					file = null;
				}
			}
		} catch (IOException e) {
			LogUtils.e(e.getMessage(), e);
		}
		return file;
	}

	/**
	 * 在SD卡上创建文件
	 */
	public static File createSDFile(String fileName, String fileFormat) {
		String path = createSDDir().getPath() + "/" + fileName + "."
				+ fileFormat;
		File file = new File(path);
		try {
			int i = 0;
			// Picks a free name by numbering. For "img","png" with img.png present it tries
			// img(0).png, then img(1).png, and so on, until one does not exist.
			while (file.exists()) {
				path = createSDDir().getPath() + "/" + fileName + "(" + i
						+ ")." + fileFormat;
				file = new File(path);
				i++;
			}

			boolean b = file.createNewFile();
			if (!b) {
				LogUtils.e("创建文件失败");
				file = null;
			}

		} catch (IOException e) {
			LogUtils.e(e.getMessage(), e);
		}
		return file;
	}

	/**
	 * 判断SD卡上的文件是否存在
	 */
	public static boolean isFileExist(String filename) {
		File file = new File(getFilePath(filename));
		return file.exists();
	}

	/**
	 * 将一个InputStream里面的数据写入到SD卡中
	 */
	public static File writezToSDFromInput(String fileName, InputStream is) {
		File file = null;
		OutputStream output = null;

		try {
			createSDDir();
			// If createSDFile returns null, the FileOutputStream constructor throws, the catch
			// resets file to null, and the method returns null.
			file = createSDFile(fileName);
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4096];// 缓冲区
			int temp;
			while ((temp = (is.read(buffer))) != -1) {
				output.write(buffer, 0, temp);
			}
			output.flush();
		} catch (Exception e) {
			if (file != null) {
				file.delete();
			}
			LogUtils.e(e.getMessage(), e);
			file = null;
		} finally {
			try {
				if (output != null) {
					output.close();
				}
				// The caller's input stream is always closed here, on success and on failure
				// alike.
				is.close();
			} catch (IOException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
		return file;
	}

	/**
	 * 将一个InputStream里面的数据写入到文件中
	 */
	public static File writezToFileFromInput(File file, InputStream is) {
		OutputStream output = null;

		try {
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4096];// 缓冲区
			int temp;
			while ((temp = (is.read(buffer))) != -1) {
				output.write(buffer, 0, temp);
			}
			output.flush();
			output.close();
			is.close();
		} catch (Exception e) {
			// On failure the partly written file is deleted and null is returned. The finally
			// block closes both streams.
			file.delete();
			LogUtils.e(e.getMessage(), e);
			file = null;
		} finally {
			IOUtils.closeQuietly(output);
			IOUtils.closeQuietly(is);
		}
		return file;
	}

	// 复制文件
	public static String copyFile(String oldPath, String newPath) {
		String result = "";
		InputStream inStream = null;
		FileOutputStream fs = null;
		try {
			int bytesum = 0;
			// 复制的源文件
			File oldfile = new File(oldPath);
			// 复制成功后的文件
			File newfile = new File(newPath);

			if (newfile.exists()) {
			}

			if (oldfile.exists()) {
				// Overwrites any file already at newPath. The returned string is a user-facing
				// message, not a path, in all three outcomes.
				inStream = new FileInputStream(oldPath); // 读入原文件
				fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[4096];
				int byteread = 0;
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; // 字节数 文件大小
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				fs.close();
				result += "文件已保存到:" + newPath;
			} else {
				result = "文件不存在，无法保存";
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
			result = "文件保存失败";
		} finally {
			IOUtils.closeQuietly(inStream);
			IOUtils.closeQuietly(fs);
		}
		return result;
	}

	/**
	 * Java文件操作 获取文件扩展名
	 * 
	 */
	public static String getExtensionName(String filename) {
		if ((filename != null) && (filename.length() > 0)) {
			int dot = filename.lastIndexOf('.');
			// A dot in the last position is not treated as an extension. "a.b.png" gives "png",
			// while "name." and "name" are returned unchanged.
			if ((dot > -1) && (dot < (filename.length() - 1))) {
				return filename.substring(dot + 1);
			}
		}
		return filename;
	}

	/**
	 * Java文件操作 获取不带扩展名的文件名
	 * 
	 */
	public static String getFileNameNoEx(String filename) {
		if ((filename != null) && (filename.length() > 0)) {
			int dot = filename.lastIndexOf('.');
			// Cuts at the last dot: "a.b.png" gives "a.b" and ".cfg" gives "". A name without a
			// dot is returned unchanged.
			if ((dot > -1) && (dot < (filename.length()))) {
				return filename.substring(0, dot);
			}
		}
		return filename;
	}

	/**
	 * 递规删除某个文件
	 */
	public static void RecursionDeleteFile(File file) {
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File[] childFile = file.listFiles();
			// listFiles returns null when the directory cannot be listed. In that case, and for an
			// empty directory, deletion is tried directly. Otherwise children go depth-first
			// before the directory itself.
			if (childFile == null || childFile.length == 0) {
				file.delete();
			} else {
				for (File f : childFile) {
					RecursionDeleteFile(f);
				}
				file.delete();
			}
		}
	}

	/**
	 * 根据一个bitmap的大小判断其相应的质量压缩率
	 */
	public static int calculateCompressFactor(Bitmap bitmap) {
		int factor = 10;
		if (bitmap != null) {
			// Estimates pixel memory as row bytes times height. A 1000x1000 ARGB_8888 bitmap is
			// 4000*1000 = 4,000,000 bytes, which is at most 4 MiB, giving 80. Above 10 MiB the
			// factor stays 10, and null gives -1.
			int imageSize = bitmap.getRowBytes() * bitmap.getHeight();
			if (imageSize <= 1024 * 1024 * 2) {
				factor = 100;
			} else if (imageSize > 1024 * 1024 * 2
					&& imageSize <= 1024 * 1024 * 4) {
				factor = 80;
			} else if (imageSize > 1024 * 1024 * 4
					&& imageSize <= 1024 * 1024 * 6) {
				factor = 60;
			} else if (imageSize > 1024 * 1024 * 6
					&& imageSize <= 1024 * 1024 * 8) {
				factor = 40;
			} else if (imageSize > 1024 * 1024 * 8
					&& imageSize <= 1024 * 1024 * 10) {
				factor = 30;
			}
		} else {
			factor = -1;
		}
		return factor;
	}

	/**
	 * 读取一个properties文件
	 */
	public static Properties getAssetsProperties(Context context, String proName) {
		Properties pro = new Properties();
		InputStream is = null;
		try {
			is = context.getAssets().open(proName);
			pro.load(is);
		} catch (IOException e) {
			LogUtils.e(e.getMessage(), e);
		} finally {
			IOUtils.closeQuietly(is);
		}
		return pro;
	}

	/**
	 * 读取一个properties文件
	 */
	public static Properties getRawProperties(Context context, int rawId) {
		Properties pro = new Properties();
		InputStream is = null;
		try {
			is = context.getResources().openRawResource(rawId);
			pro.load(is);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(is);
		}
		return pro;
	}
}

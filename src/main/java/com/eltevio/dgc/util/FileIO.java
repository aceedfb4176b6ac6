/*
 * Wraps file access for the app: static helpers copy files, read and write whole strings, create
 * files and directories, measure sizes and delete directory trees. The instance methods build
 * folders under external storage from three resource strings read once in the constructor. The
 * path getters create each folder level through createDir and return null when a level cannot be
 * made. The cache-clearing methods resolve one of those paths and then remove it with deleteFiles
 * or deleteChildFiles.
 */
package com.eltevio.dgc.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.eltevio.dgc.util.format.MyFormat;

import selnotia.ixoshop.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * 文件存取,对各种文件存取进行封装。更好的进行文件访问
 *
 */
public class FileIO
{
    public static String tag = "FileIO-tag";
    protected Context context = null;
    /**
     * Folder names read from string resources in the constructor: the base folder, the district
     * subfolder and the kind subfolder. All three stay null when the object is built with a null
     * context.
     */
    protected String selnotiaTips;
    protected String selnotiaKind=null;
    protected String districtTips;

    /**
     * The context is only needed here to load the resource strings; nothing else in the shown
     * methods reads it.
     */
    public FileIO(Context c)
    {
        context = c;
        if (context != null) {
            selnotiaTips = context.getResources().getString(R.string.selnotia_base);
            districtTips = context.getResources().getString(R.string.selnotia_district);
            selnotiaKind = context.getResources().getString(R.string.ibg_kind);
        }
        else
            Log.d(tag, "exception----- context is null!");
    }


    /**
     * Returns a new instance on every call, so the resource strings are read again each time.
     */
    public static FileIO getInstance(Context context)
    {
        return new FileIO(context);
    }

    /**
     * Overwrites dst. An IOException from opening, reading or writing reaches the caller, while
     * failures on close are swallowed so they cannot hide that first error.
     */
    public static void copyFile(File src, File dst)
            throws IOException
    {
        FileInputStream in = new FileInputStream(src);
        try
        {
            FileOutputStream out = new FileOutputStream(dst);
            try
            {
                byte[] buffer = new byte[4096];
                // read returns -1 at end of stream and otherwise the count it filled, so a
                // 10000-byte file is written as 4096, 4096 and 1808 bytes.
                for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            } finally
            {
                if (out != null)
                    try
                    {
                        out.close();
                    } catch (IOException e) {}
            }
        } finally
        {
            if (in != null)
                try
                {
                    in.close();
                } catch (IOException e) {}
        }
    }

    /**
     * Replaces the file's contents using the platform default charset. It returns false on any
     * exception, including a null str, which fails at str.length() after the file has already been
     * opened and truncated.
     */
    public static boolean writeStrToFile(File f, String str)
    {
        boolean bResult = false;
        try
        {
            if (!f.exists()) f.createNewFile();
            FileOutputStream out = new FileOutputStream(f);
            OutputStreamWriter writer = new OutputStreamWriter(out);
            try
            {
                writer.write(str, 0, str.length());
                // Closing the writer flushes its buffered characters into the stream before the
                // finally block closes the stream itself.
                writer.close();
            } finally
            {
                out.close();
            }
            bResult = true;
        } catch (Exception e) {}
        return bResult;
    }

    /**
     * getSize returns 0 for a missing or unreadable file as well as an empty one, so those cases
     * are also marked. deleteOnExit only deletes when the VM exits, not now.
     */
    public static void delEmptyFile(String fileName)
    {
        File f = new File(fileName);
        if (getSize(f) <= 0)
            f.deleteOnExit();
    }

    /**
     * Returns "" when the file is missing, and also when any read fails, because strResult is
     * assigned only after the whole file has been read. Bytes are decoded with the default
     * charset.
     */
    public static String readStrFromFile(File f)
    {
        StringBuffer sb = new StringBuffer();
        String strResult = "";
        char buf[] = new char[4096];
        if (!f.exists()) return "";
        try
        {
            FileInputStream fin = new FileInputStream(f);
            InputStreamReader ir = new InputStreamReader(fin);
            try
            {
                for (int len; (len = ir.read(buf, 0, buf.length)) != -1; ) sb.append(buf, 0, len);
            } finally
            {
                ir.close();
                fin.close();
            }
            strResult = sb.toString();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return strResult;
    }

    /**
     * Returns true whenever the path already exists, even if it is a regular file and not a
     * directory. mkdirs also creates any missing parents.
     */
    public static boolean createDir(String name)
    {
        boolean result = false;
        if (name == null) return result;
        File dir = new File(name);
        if (!dir.exists())
            result = dir.mkdirs();
        else
            result = true;
        return result;
    }

    /**
     * Returns false for a null file or when creation throws, and true if the file already exists.
     */
    public static boolean createFile(File file)
    {
        boolean result = false;
        try
        {
            if (file != null)
                if (!file.exists())
                    result = file.createNewFile();
                else
                    result = true;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    


    /**
     * Returns false when the source is missing or any step throws. The nested finally blocks close
     * the output stream even if closing the input stream throws.
     */
    public static boolean copyFile(String oldPath, String newPath)
    {
        try
        {
            int bytesum = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists())
            {
                InputStream inStream = new FileInputStream(oldPath);
                FileOutputStream fs = null;
                try
                {
                    fs = new FileOutputStream(newPath);
                    byte buffer[] = new byte[512];
                    for (int byteread = 0; (byteread = inStream.read(buffer)) != -1; )
                    {
                        bytesum += byteread;
                        fs.write(buffer, 0, byteread);
                    }
                } finally
                {
                    try
                    {
                        inStream.close();
                    } finally
                    {
                        if (fs != null) fs.close();
                    }
                }
                return true;
            }
        } catch (Exception e)
        {
            System.out.println("\u590D\u5236\u5355\u4E2A\u6587\u4EF6\u64CD\u4F5C\u51FA\u9519");
            e.printStackTrace();
        }
        return false;
    }

    


    /**
     * The size is taken from available() on a freshly opened stream, which for a local file is the
     * number of bytes left to read. It returns 0 for null, a missing file or any error.
     */
    public static int getSize(File f)
    {
        int size = 0;
        if (f == null) return 0;
        try
        {
            FileInputStream fis = new FileInputStream(f);
            size = fis.available();
            fis.close();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return size;
    }

    /**
     * Deletes depth-first, because a directory can only be removed once it is empty. The result
     * reflects only the deletion of f itself, and failures on children are ignored.
     */
    public static boolean deleteFiles(File f)
    {
        if (f.isDirectory())
        {
            File files[] = f.listFiles();
            for (int i = 0; files != null && i < files.length; i++)
            {
                if (files[i].isDirectory()) deleteFiles(files[i]);
                files[i].delete();
            }

            return f.delete();
        }
        return f.delete();
    }

    /**
     * Deletes only the immediate subdirectories of f whose names contain child; regular files are
     * skipped. For example, with child "img", both "img_wh32" and "bigimg" are removed. It returns
     * true if at least one deletion succeeded, or if listFiles gives null.
     */
    public static boolean deleteChildFiles(File f, String child)
    {
        if (f == null) return false;
        boolean ret = false;
        if (f.isDirectory() && f.canRead() && f.canWrite())
        {
            File files[] = f.listFiles();
            if (files == null) return true;
            for (int i = 0; i < files.length; i++)
            {
                File tmpF = files[i];
                if (tmpF.isDirectory() && tmpF.canWrite() && tmpF.canRead())
                {
                    String str = tmpF.getName();
                    if (str == null || str.indexOf(child) < 0) continue;
                    boolean bFlag = deleteFiles(tmpF);
                    if (bFlag) ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Builds <external>/<selnotia_base>/<selnotia_district>/img_wh32, creating each level. Returns
     * null if either level cannot be created.
     */
    public String getSelnotiaImgPath()
    {
        String result = null;
        File sdcardDir = Environment.getExternalStorageDirectory();
        String path = MyFormat.addStr(new StringBuffer(sdcardDir.getAbsolutePath()), "/", selnotiaTips, "/", districtTips).toString();
        if (createDir(path))
        {
            path = MyFormat.addStr(new StringBuffer(path), "/img_wh32").toString();
            if (createDir(path)) result = path;
        }
        return result;
    }

    /**
     * Builds a throwaway instance so callers holding only a Context can resolve and create the
     * folder.
     */
    public static String getSelnotiaPath(Context c, String child)
    {
        FileIO fio = getInstance(c);
        return fio.getSelnotiaPath(child);
    }

    /**
     * Same layout as getSelnotiaImgPath, but with the caller's subfolder in place of img_wh32.
     */
    public String getSelnotiaPath(String child)
    {
        String result = null;
        File sdcardDir = Environment.getExternalStorageDirectory();
        String path = MyFormat.addStr(new StringBuffer(sdcardDir.getAbsolutePath()), "/", selnotiaTips, "/", districtTips).toString();
        if (createDir(path))
        {
            path = MyFormat.addStr(new StringBuffer(path), "/", child).toString();
            if (createDir(path)) result = path;
        }
        return result;
    }

    /**
     * Follows the same create-then-append steps as getSelnotiaPath(String), but uses the kind
     * folder in place of the district folder.
     */
    public String getSelnotiaPathOnIbgKind(String child)
    {
        String result = null;
        File sdcardDir = Environment.getExternalStorageDirectory();
        String path = MyFormat.addStr(new StringBuffer(sdcardDir.getAbsolutePath()), "/", selnotiaTips, "/", selnotiaKind).toString();
        if (createDir(path))
        {
            path = MyFormat.addStr(new StringBuffer(path), "/", child).toString();
            if (createDir(path)) result = path;
        }
        return result;
    }

    /**
     * Only builds the string and creates nothing, unlike the other path getters. It returns null
     * only when the external storage directory is null.
     */
    public String getSelnotiaPath()
    {
        File sdcardDir = Environment.getExternalStorageDirectory();
        if (sdcardDir == null) return null;
        return MyFormat.addStr(new StringBuffer(sdcardDir.getAbsolutePath()), "/", selnotiaTips, "/", districtTips).toString();
    }

    


    /**
     * Returns null unless the external storage directory exists and is readable.
     */
    public static String getSdPath()
    {
        String r_path = null;
        File sdcardDir = Environment.getExternalStorageDirectory();
        if (sdcardDir != null && sdcardDir.exists() && sdcardDir.canRead()) r_path = sdcardDir.getAbsolutePath();
        return r_path;
    }

    


    /**
     * True when the folder is absent. Note that getSelnotiaImgPath recreates the folder before this
     * check.
     */
    public boolean clearImageWH32Cache()
    {
        boolean bResult = false;
        File sdcardDir = Environment.getExternalStorageDirectory();
        String path = getSelnotiaImgPath();
        // A null path means the folders could not be created, and that is reported as false.
        if (path == null) return bResult;
        File tmpF = new File(path);
        if (tmpF != null && tmpF.exists())
        {
            Log.d(tag, tmpF + " is dir:" + tmpF.isDirectory());
            if (tmpF.isDirectory()) bResult = deleteFiles(tmpF);
        } else
        {
            bResult = true;
        }
        return bResult;
    }

    


    /**
     * Removes every subfolder of the district folder whose name contains "img", including
     * img_wh32. It creates nothing, and returns false if the path is null or nothing was deleted.
     */
    public boolean clearCommImageCache()
    {
        boolean bResult = false;
        File sdcardDir = Environment.getExternalStorageDirectory();
        String path = getSelnotiaPath();
        if (path == null) return bResult;
        File tmpF = new File(path);
        if (tmpF != null) bResult = deleteChildFiles(tmpF, "img");
        return bResult;
    }

    /**
     * Works like clearCommImageCache, but matches subfolders whose names contain "audio".
     */
    public boolean clearCommAudioCache()
    {
        File sdcardDir = Environment.getExternalStorageDirectory();
        String path = getSelnotiaPath();
        if (path == null) return false;
        File tmpF = new File(path);
        return deleteChildFiles(tmpF, "audio");
    }

    /**
     * Removes the named subfolder of the district folder. It returns true when that folder does
     * not exist.
     */
    public boolean clearCache(String subDir)
    {
        boolean bResult = false;
        File sdcardDir = Environment.getExternalStorageDirectory();
        String path = MyFormat.addStr(new StringBuffer(getSelnotiaPath()), "/", subDir).toString();
        File tmpF = new File(path);
        if (tmpF != null && tmpF.exists())
        {
            Log.d(tag, tmpF + " is dir:" + tmpF.isDirectory());
            if (tmpF.isDirectory()) bResult = deleteFiles(tmpF);
        } else
        {
            bResult = true;
        }
        return bResult;
    }

    


    /**
     * Mount status is judged only by whether the external storage directory exists and is
     * readable.
     */
    public static boolean isSdCardMount()
    {
        String sdPath = getSdPath();
        return sdPath != null;
    }

    /**
     * Only looks the file up and creates no folders. For example, img_id "42" with a null fmt
     * resolves to <district folder>/img_wh32/42.jpg, and the method returns null if the folder or
     * the file is absent.
     */
    public File getSelnotiaImgFromSdk(String img_id, String fmt)
    {
        File ret = null;
        String path = getSelnotiaPath();
        File dir = new File(path);
        if (!dir.exists()) return ret;
        path = MyFormat.addStr(new StringBuffer(path), "/img_wh32").toString();
        dir = new File(path);
        if (!dir.exists()) return ret;
        if (fmt == null) fmt = "jpg";
        String fileName = MyFormat.addStr(new StringBuffer(path), "/", img_id, ".", fmt).toString();
        Log.d(tag, "img-fileName:" + fileName);
        ret = new File(fileName);
        if (!ret.exists()) ret = null;
        return ret;
    }

    /**
     * Same lookup as the two-argument form, with subPath used in place of img_wh32.
     */
    public File getSelnotiaImgFromSdk(String subPath, String img_id, String fmt)
    {
        File ret = null;
        String path = getSelnotiaPath();
        File dir = new File(path);
        if (!dir.exists()) return ret;
        path = MyFormat.addStr(new StringBuffer(path), "/", subPath).toString();
        dir = new File(path);
        if (!dir.exists()) return ret;
        if (fmt == null) fmt = "jpg";
        String fileName = MyFormat.addStr(new StringBuffer(path), "/", img_id, ".", fmt).toString();
        Log.d(tag, "img-fileName:" + fileName);
        ret = new File(fileName);
        if (!ret.exists()) ret = null;
        return ret;
    }

    


    /**
     * Returns false only when the file exists and has a size above 0. A null name, a missing file
     * or an empty file all give true.
     */
    public static boolean checkFileNotEmpty(String fileName)
    {
        boolean bResult = true;
        if (fileName == null) return bResult;
        File tmpF = new File(fileName);
        if (tmpF != null && tmpF.exists())
            if (getSize(tmpF) > 0) bResult = false;
        return bResult;
    }



}

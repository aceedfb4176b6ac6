/*
 * Captures the screen to a PNG file in one of two ways: shoot renders the activity's decor view
 * through its drawing cache and crops off the status bar, while shootAll reads raw framebuffer
 * bytes through a su shell from readAsRoot and packs them into ARGB pixels. Both paths end in
 * savePic, which writes the bitmap as PNG and logs write errors. upgradeRootPermission separately
 * runs chmod through su and reports whether the shell exited with status zero.
 */
package com.ixmerel.tools.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ScreenShot {

    /**
     * Framebuffer device path; readAsRoot passes it to cat inside the su shell.
     */
    private static final String DEVICE_NAME = "/dev/graphics/fb0";

    /**
     * 获取当前窗口的截图
     */
    private static Bitmap takeScreenShot(Activity activity) {
        // 截取整个窗口的 DecorView
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap b1 = view.getDrawingCache();

        // 获取状态栏高度
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The visible display frame starts below the status bar, so its top edge equals the status
        // bar height in pixels.
        int statusBarHeight = frame.top;

        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();

        // 去掉状态栏
        Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, width, height
                - statusBarHeight);
        view.destroyDrawingCache();
        return b;
    }

    /**
     * 保存当前截图
     */
    private static void savePic(Bitmap b, File strFileName) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(strFileName);
            b.compress(Bitmap.CompressFormat.PNG, 60, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            LogUtils.e(e.getMessage(), e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }

    }

    /**
     * 截取当前窗口并保存到指定文件
     */
    public static void shoot(Activity activity, File strFileName) {
        // A null target skips both capture and save; missing parent directories are created first,
        // and if that fails a short toast is shown and nothing is captured.
        if (null != strFileName) {
            if (!strFileName.getParentFile().exists()) {
                if (!strFileName.getParentFile().mkdirs()) {
                    Toast.makeText(activity, "\u65e0\u6cd5\u521b\u5efa\u76ee\u5f55", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            savePic(takeScreenShot(activity), strFileName);
        }
    }

    /**
     * 以 root 权限读取 framebuffer 截取整个屏幕并保存到指定文件
     */
    public static void shootAll(Activity activity, File strFileName) {

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager WM = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = WM.getDefaultDisplay();
        display.getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        int pixelformat = display.getPixelFormat();
        PixelFormat localPixelFormat = new PixelFormat();
        PixelFormat.getPixelFormatInfo(pixelformat, localPixelFormat);
        int deepth = localPixelFormat.bytesPerPixel;
        // The buffer holds every byte of every pixel, so a 1080 by 1920 display at 4 bytes per
        // pixel needs 8,294,400 bytes.
        byte[] piex = new byte[height * width * deepth];
        int[] colors = new int[height * width];

        LogUtils.e("deepth:" + deepth + " piex:" + piex.length + " colors:" + colors.length);

        File f = new File(DEVICE_NAME);
        DataInputStream dStream = null;
        InputStream stream = null;
        try {
            stream = readAsRoot();
            dStream = new DataInputStream(stream);
            // readFully blocks until the whole buffer is filled; if the stream ends early it
            // throws, the catch returns, and no file is written.
            dStream.readFully(piex);
            stream.close();
            // Each pixel starts at a multiple of deepth and is read as blue, green, red bytes with
            // alpha forced opaque; bytes 0x10, 0x20, 0x30 at i become 0xFF302010, stored at index
            // i / deepth.
            for (int i = 0; i < piex.length; i += (deepth)) {
                int r = piex[i + 2] & 0xff;
                int g = piex[i + 1] & 0xff;
                int b = piex[i] & 0xff;
                colors[i / (deepth)] = ((0xff << 24) | (r << 16) | (g << 8) | b);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }

        // The bitmap is built and saved only when reading succeeded.
        Bitmap b = Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);

        savePic(b, strFileName);
    }

    public static InputStream readAsRoot() throws Exception {

        File f = new File(DEVICE_NAME);
        // The cat command is written to the su shell's standard input and that input is then
        // closed, so the shell exits once cat finishes; the returned stream is the shell's output
        // carrying the device bytes.
        Process process = Runtime.getRuntime().exec("su");
        String command = "cat " + f.getAbsolutePath() + "\n";

        process.getOutputStream().write(command.getBytes());
        process.getOutputStream().close();
        // available() only reports bytes readable without blocking at this instant, so it can be
        // lower than the full frame.
        LogUtils.e("available:" + process.getInputStream().available());
        return (process.getInputStream());
    }

    public static boolean upgradeRootPermission(String pkgCodePath) {
        Process process = null;
        DataOutputStream os = null;
        try {
            String cmd = "chmod 777 " + pkgCodePath;
            process = Runtime.getRuntime().exec("su"); //切换到root帐号
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(cmd + "\n");
            // The exit line ends the shell so waitFor can return; the method returns true only
            // when that exit status is zero.
            os.writeBytes("exit\n");
            os.flush();
            if (process.waitFor() != 0) {
                return false;
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
            // Returns false when starting su, writing or waiting throws, or su exits non-zero.
            return false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (process != null) {
                    process.destroy();
                }
            } catch (Exception e) {
                // nothing
            }
        }
        return true;
    }
}

/*
 * Reads, writes, copies, sizes and deletes files, and builds cache directories on external storage
 * under <sd>/<selnotiaTips>/<districtTips> (or selnotiaKind in place of districtTips). The two
 * segment names are string resources loaded in the constructor. Static helpers work on plain paths
 * and File objects. The instance path getters need those resource strings, which stay null unless
 * the instance was built with a non-null Context. The clear*Cache methods resolve a path through
 * those getters, then remove it with deleteFiles or deleteChildFiles. Most failures come back as
 * false, null, 0 or an empty string rather than as exceptions.
 */
package selnotia.util;

import android.content.Context;
import android.os.Environment;

import selnotia.ixoshop.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class FileIO {

	public static String tag = "FileIO-tag";

	protected Context context 
		= null;
	/**
	 * These resource strings are used as path segments.
	 */
	protected String selnotiaTips 
		= null;
	protected String districtTips 
		= null;
	protected String selnotiaKind
		= null;

	public FileIO(Context context){
		this.context = context;
		if( context != null ){
			selnotiaTips = context.getResources().getString(R.string.selnotia_base);
			districtTips = context.getResources().getString(R.string.selnotia_district);
			selnotiaKind = context.getResources().getString(R.string.ibg_kind);
		}else{
			MyLog.d(tag, "exception----- context is null!");
		}
	}

	/**
	 * Builds a fresh FileIO on every call; nothing is cached between calls.
	 */
	public static FileIO getInstance( Context context ){
		return new FileIO( context );
	}

	/**
	 * Streams in 4 KB chunks until read returns -1 and truncates dstFile if it exists. The finally
	 * blocks close both streams even when a write throws. Close errors are ignored, while read and
	 * write errors propagate as IOException.
	 */
	public static void copyFile(File srcFile, File dstFile) throws IOException {
        InputStream is = new FileInputStream(srcFile);
        try {
            OutputStream os = new FileOutputStream(dstFile);
            try {
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = is.read(buffer)) != -1) {
                    os.write(buffer, 0, bytesRead);
                }
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                    }
                }
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }
	
	/**
	 * Returns true only after the writer and the stream close without error. Any exception,
	 * including one from a null f or str, leaves the result false. The text is written in the
	 * platform default charset and replaces any existing content.
	 */
	public static boolean writeStrToFile( File f, String str ){
		boolean ret = false;
		try {
			if( !f.exists() ){
				f.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(f);
			try {
				OutputStreamWriter ow = new OutputStreamWriter(fos);
				ow.write(str,0,str.length());
				ow.close();
			} finally {
				fos.close();
			}
			ret = true;
		} catch (Exception e) {
		}
		return ret;
	}
	
	
	
	/**
	 * getSize returns 0 for a missing or unreadable file, so such files also qualify. deleteOnExit
	 * removes the file only when the VM exits, not at once.
	 */
	public static void delEmptyFile( String name ) {
		File file = new File(name);
		
		if( getSize(file) <= 0 ) {
			file.deleteOnExit();
		}
	}

	/**
	 * Returns "" both when the file is missing and when reading throws. Text is decoded with the
	 * platform default charset.
	 */
	public static String readStrFromFile( File f ) {
		StringBuffer str = new StringBuffer();
		int len;
		char[] buf = new char[4096];
		String s = "";

		if ( !f.exists() ) {
			return s;
		}

		try {
			FileInputStream fin = new FileInputStream( f );
			try {
				InputStreamReader ir = new InputStreamReader( fin );
				while( (len=ir.read(buf, 0, buf.length)) != -1 ){
					str.append( buf, 0, len);
				}
				ir.close();
			} finally {
				fin.close();
			}
			return str.toString();
		} catch( Exception ex ){
			ex.printStackTrace();
		}
		return s;
	}

	/**
	 * Returns true whenever something already exists at path, even a plain file. Otherwise it
	 * returns the mkdirs result, and a null path gives false.
	 */
	public static boolean createDir( final String path ){
		if(path==null){
			return false;
		}

		File dir = new File(path);
		boolean bFlag = true;

		if( !dir.exists() ){
			bFlag = dir.mkdirs();
		}
		return bFlag;
	}

	/**
	 * Returns true when the file already exists or was just created; a null file or an IOException
	 * gives false.
	 */
	public static boolean createFile( File f ) {
		boolean ret = false;
		try {
			if( f!=null ){
				ret = !f.exists() ? f.createNewFile() : true;
			}
		} catch( Exception ex ){
			ex.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns false without copying when fromFile does not exist. The copy uses 512-byte chunks,
	 * and any failure is printed and yields false.
	 */
	public static boolean copyFile( String fromFile, String toFile ){
		boolean bFlag = false;
		try{
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(fromFile);
			if(oldfile.exists()){
				InputStream inStream = new FileInputStream(fromFile);
				try {
					FileOutputStream fs = new FileOutputStream(toFile);
					try {
						byte[] buffer = new byte[512];
						while ((byteread = inStream.read(buffer)) != -1){
							bytesum += byteread;
							fs.write(buffer,0,byteread);
						}
					} finally {
						fs.close();
					}
				} finally {
					inStream.close();
				}
				bFlag = true;
			}
		}catch(Exception e){
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();
		}
		return bFlag;
	}

	/**
	 * Takes available() from a freshly opened stream as the size. A missing or unreadable file
	 * prints a stack trace and gives 0.
	 */
	public static int getSize( final File file ){
		if( file == null ) return 0;

		int size = 0;
		try{
			FileInputStream fis = new FileInputStream( file );
			size = fis.available();
			fis.close();
		}catch( Exception ex ){
			ex.printStackTrace();
		}
		return size;
	}

	/**
	 * Deletes depth first, because File.delete fails on a non-empty directory. Only the last
	 * delete's result is returned, so a child that could not be removed shows up as false there. A
	 * null listFiles result goes straight to delete.
	 */
	public static boolean deleteFiles(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files == null) {
				return file.delete();
			}
			for (int i=0; i<files.length; i++ ){
				if( files[i].isDirectory() ) {
					deleteFiles(files[i]);
				}
				files[i].delete();
			}
		    return file.delete();
		}else{
			return file.delete();
		}
	}

	/**
	 * Deletes, with all their contents, the readable and writable subdirectories of rootDir whose
	 * names contain mat as a case-sensitive substring; plain files are left alone. Example: mat
	 * "img" matches "img_wh32". Returns true if at least one deletion succeeded, or if listFiles
	 * gives null.
	 */
	public static boolean deleteChildFiles( File rootDir, String mat ){
		boolean bFlag = false;

		if( rootDir == null ) {
			return bFlag;
		}

		if( rootDir.isDirectory()
				&& rootDir.canRead()
				&& rootDir.canWrite() ){
			File tmp = null;
			File files[] = rootDir.listFiles();
			if( files == null ) {
				return true;
			}

			for( int i=0; i<files.length; i++ ){
				tmp = files[i];
				if( tmp.isDirectory()
						&& tmp.canWrite()
						&& tmp.canRead() ){
					String name = tmp.getName();
					if( name != null
							&& name.indexOf(mat) >= 0 ){
						boolean deleted = deleteFiles(tmp);
						if( deleted ){
							bFlag = true;
						}
					}
				}
			}
		}
		return bFlag;
	}

	/**
	 * Builds <sd>/<selnotiaTips>/<districtTips>/img_wh32, creating each level. Returns null if
	 * either level cannot be made.
	 */
	public String getSelnotiaImgPath(){
		File sdDir = Environment.getExternalStorageDirectory();
		String ibgDir = MyFormat.addStr(new StringBuffer(sdDir.getAbsolutePath()), "/", selnotiaTips, "/", districtTips ).toString();

		if( createDir( ibgDir ) ){
			ibgDir = MyFormat.addStr(new StringBuffer(ibgDir), "/img_wh32" ).toString();
			if( createDir( ibgDir ) ){
				return ibgDir;
			}
		}
		return null;
	}

	/**
	 * Builds a throwaway instance from c so that the resource-based segments resolve.
	 */
	public static String getSelnotiaPath( Context c, String childPath ){
		return getInstance(c).getSelnotiaPath( childPath );
	}

	/**
	 * Creates the base directory, then childPath under it, and returns null if either mkdirs
	 * fails. Because mkdirs makes every missing level, childPath may contain slashes.
	 */
	public String getSelnotiaPath( String childPath ){
		File sdDir = Environment.getExternalStorageDirectory();
		String ibgDir = MyFormat.addStr(new StringBuffer(sdDir.getAbsolutePath()), "/", selnotiaTips, "/", districtTips ).toString();

		if( createDir( ibgDir ) ){
			ibgDir = MyFormat.addStr(new StringBuffer(ibgDir), "/", childPath ).toString();
			if( createDir( ibgDir ) ){
				return ibgDir;
			}
		}
		return null;
	}

	/**
	 * Same as getSelnotiaPath(childPath), except selnotiaKind replaces districtTips.
	 */
	public String getSelnotiaPathOnIbgKind( String childPath ){
		File sdDir = Environment.getExternalStorageDirectory();
		String ibgDir = MyFormat.addStr(new StringBuffer(sdDir.getAbsolutePath()), "/", selnotiaTips, "/", selnotiaKind ).toString();

		if( createDir( ibgDir ) ){
			ibgDir = MyFormat.addStr(new StringBuffer(ibgDir), "/", childPath ).toString();
			if( createDir( ibgDir ) ){
				return ibgDir;
			}
		}
		return null;
	}

	/**
	 * Only builds the base path string and creates nothing, so the directory may not exist yet.
	 */
	public String getSelnotiaPath(){
		File sdDir = Environment.getExternalStorageDirectory();
		if( sdDir == null ) return null;

		return MyFormat.addStr(new StringBuffer(sdDir.getAbsolutePath()), "/", selnotiaTips, "/", districtTips ).toString();
	}

	/**
	 * Returns null when the storage directory is missing or unreadable; isSdCardMount relies on
	 * this.
	 */
	public static String getSdPath(){
		File sdDir = Environment.getExternalStorageDirectory();
		if( sdDir == null ) return null;

		boolean sdCardExist = sdDir.exists() && sdDir.canRead();
		return sdCardExist?sdDir.getAbsolutePath():null;
	}

	/**
	 * getSelnotiaImgPath recreates img_wh32 first, so deleteFiles removes the directory itself as
	 * well as its contents.
	 */
	public boolean clearImageWH32Cache(){
		boolean bFlag = false;
		Environment.getExternalStorageDirectory();
    	String ibgDir = getSelnotiaImgPath();
		if( ibgDir != null ){
			File imgWh32Dir = new File( ibgDir );
			if( imgWh32Dir != null && imgWh32Dir.exists() ){
				MyLog.d(tag, imgWh32Dir+" is dir:"+imgWh32Dir.isDirectory());
				if( imgWh32Dir.isDirectory() ){
					// The result is that of deleting img_wh32 itself; a null path from
					// getSelnotiaImgPath leaves false.
					bFlag = deleteFiles( imgWh32Dir );
				}
			}else{
				bFlag = true;
			}
		}
		return bFlag;
	}

	/**
	 * Removes every subdirectory of the base path whose name contains "img", such as img_wh32.
	 * Returns false when none matched or the path cannot be built.
	 */
	public boolean clearCommImageCache(){
        boolean bFlag = false;
    	Environment.getExternalStorageDirectory();
		String ibgDir = getSelnotiaPath();
		if( ibgDir != null ){
			File rootDir = new File( ibgDir );
			if( rootDir != null ){
		        bFlag = deleteChildFiles( rootDir, "img" );
			}
		}
		return bFlag;
	}

	/**
	 * Same as clearCommImageCache, but matches subdirectories containing "audio".
	 */
	public boolean clearCommAudioCache(){
		boolean bFlag = false;
		Environment.getExternalStorageDirectory();
		String ibgDir = getSelnotiaPath();
		if( ibgDir == null ) return bFlag;

		File rootDir = new File( ibgDir );
        bFlag = deleteChildFiles( rootDir, "audio" );
		return bFlag;
	}

	/**
	 * Removes <base>/_dir and everything in it. A missing directory counts as already cleared and
	 * returns true, while an existing plain file is left in place and gives false.
	 */
	public boolean clearCache( String _dir ) {
		boolean bFlag = false;
        Environment.getExternalStorageDirectory();
		String ibgDir = MyFormat.addStr( new StringBuffer(getSelnotiaPath()), "/", _dir ).toString();
		File dir = new File( ibgDir );
		if( dir != null && dir.exists() ){
			MyLog.d(tag, dir+" is dir:"+dir.isDirectory());
			if( dir.isDirectory() ){
				bFlag = deleteFiles( dir );
			}
		}else{
			bFlag = true;
		}
		return bFlag;
	}

	public static boolean isSdCardMount(){
		return getSdPath() != null;
	}

	/**
	 * Looks for <base>/img_wh32/<img_id>.<fmt> and creates nothing; fmt defaults to "jpg".
	 * Example: img_id "42" with fmt null gives .../img_wh32/42.jpg. Returns null if the base
	 * directory, the folder or the file is missing.
	 */
	public File getSelnotiaImgFromSdk( final String img_id, final String fmt ){
		File ret = null;

    	String ibgDir = getSelnotiaPath();
    	File tmp = new File(ibgDir);
    	if( !tmp.exists() ) return ret;

    	ibgDir = MyFormat.addStr( new StringBuffer(ibgDir), "/img_wh32" ).toString();
    	tmp = new File(ibgDir);
    	if( !tmp.exists() ) return ret;

    	String s = (fmt==null?"jpg":fmt);
    	String fileName = null;
    	tmp = null;

    	fileName = MyFormat.addStr( new StringBuffer(ibgDir), "/", img_id, ".", s ).toString();
    	MyLog.d(tag,  "img-fileName:"+fileName );
    	tmp = new File( fileName );
    	if( !tmp.exists() ){
    		tmp = null;
    	}

		return tmp;
	}

	/**
	 * Same lookup, with childPath in place of img_wh32.
	 */
	public File getSelnotiaImgFromSdk( String childPath, String img_id, String fmt ){
		File ret = null;

    	String ibgDir = getSelnotiaPath();
    	File tmp = new File(ibgDir);
    	if( !tmp.exists() ) return ret;

    	ibgDir = MyFormat.addStr( new StringBuffer(ibgDir), "/", childPath ).toString();
    	tmp = new File(ibgDir);
    	if( !tmp.exists() ) return ret;

    	String s = (fmt==null?"jpg":fmt);
    	String fileName = null;
    	tmp = null;

    	fileName = MyFormat.addStr( new StringBuffer(ibgDir), "/", img_id, ".", s ).toString();
    	MyLog.d(tag,  "img-fileName:"+fileName );
    	tmp = new File( fileName );
    	if( !tmp.exists() ){
    		tmp = null;
    	}

		return tmp;
	}

	/**
	 * Returns false only when path names an existing file whose getSize is above 0; null, missing
	 * or zero-size paths give true.
	 */
	public static boolean checkFileNotEmpty( String path ){
		boolean ret = true;
		if( path != null ){
			File tmpF = new File(path);
			if( tmpF != null
					&& tmpF.exists()
					&& getSize(tmpF) > 0 ){
				ret = false;
			}
		}
		return ret;
	}
}

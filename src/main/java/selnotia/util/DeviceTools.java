/*
 * Reads device facts from android.os.Build and Build.VERSION through reflection, logging and
 * swallowing any lookup failure. Each single getter returns its one value, or null (0 for the SDK
 * level) when the field cannot be read. getDeviceInfo reads all four values and logs them together
 * as one Chinese-labelled line.
 */
package selnotia.util;

import android.os.Build;

import java.lang.reflect.Field;

public class DeviceTools {

	public static String  tag  = "DeviceTools-TAG";

	/**
	 * getField finds the public static MANUFACTURER field; because the field is static, the Build
	 * instance passed to get is ignored.
	 */
	public static String getManufacturer(){
		Class<Build> c = android.os.Build.class;
		String s = null;
		try {
			Field manu_field = c.getField("MANUFACTURER");
			s=(String)manu_field.get(new Build());
		} catch( Exception ex ){
			MyLog.d(tag, (ex!=null?ex.getLocalizedMessage():"null") );
		}
		return s;
	}

	public static String getModel(){
		Class<Build> c = android.os.Build.class;
		String s = null;
		try {
			Field field2 = c.getField("MODEL");
			s = (String)field2.get(new Build());
		}catch( Exception ex ){
			MyLog.d(tag, (ex!=null?ex.getLocalizedMessage():"null") );
		}
		return s;
	}

	/**
	 * SDK_INT is unboxed from Integer; if the lookup fails, the method returns 0 instead of
	 * throwing.
	 */
	public static int getSdkVersion(){
		Class<Build.VERSION> c = android.os.Build.VERSION.class;
		int sdk = 0;
		try {
			Field field = c.getField("SDK_INT");
			sdk = (Integer)field.get(new Build.VERSION());
		}catch( Exception ex ){
			MyLog.d(tag, (ex!=null?ex.getLocalizedMessage():"null") );
		}
		return sdk;
	}

	public static String getDeviceModule(){
		Class<Build> c = android.os.Build.class;
		String s = null;
		try {
			Field device_field = c.getField("DEVICE");
			s= (String)device_field.get(new Build());
		} catch (Exception ex) {
			MyLog.d(tag, (ex!=null?ex.getLocalizedMessage():"null") );
		}
		return s;
	}

	/**
	 * sdk starts at 3, so the summary shows 3 when SDK_INT cannot be read, and the other values
	 * print as "null". The raw Class c is reused for both classes, hence the unchecked
	 * suppression. The summary goes to MyLog.e, while individual failures go to MyLog.d.
	 */
	@SuppressWarnings("unchecked")
	public static void getDeviceInfo(){
		int sdk = 3;
		String s;
		String manufacturer = null;
		String model = null;
		String device = null;

		Class c = android.os.Build.VERSION.class;
		try {
			Field field = c.getField("SDK_INT");
			sdk = (Integer)field.get(new Build.VERSION());
		}catch( Exception ex ){
			MyLog.d(tag, (ex!=null?ex.getLocalizedMessage():"null") );
		}

		c = android.os.Build.class;
		try {
			Field manu_field = c.getField("MANUFACTURER");
			manufacturer=(String)manu_field.get(new Build());
		} catch( Exception ex ){
			MyLog.d(tag, (ex!=null?ex.getLocalizedMessage():"null") );
		}

		try {
			Field field2 = c.getField("MODEL");
			model = (String)field2.get(new Build());
			MyLog.d(tag,"model:"+model);
		}catch( Exception ex ){
			MyLog.d(tag, (ex!=null?ex.getLocalizedMessage():"null") );
		}

		try {
			Field device_field = c.getField("DEVICE");
			device = (String)device_field.get(new Build());
		} catch (Exception ex) {
			MyLog.d(tag, (ex!=null?ex.getLocalizedMessage():"null") );
		}

		s = "牌子:" + manufacturer
				+" 型号:"+ model
				+" SDK版本:"+ sdk
				+" 模组号码:" + device;
		MyLog.e( tag, s);
	}
}

/*
 * Wraps android.util.Log with one fixed tag and a static switch that is off by default, so nothing
 * is logged until enabled is set true.
 */
package a;

import android.text.TextUtils;
import android.util.Log;

public class PosLog {
	
	private static String tag = "POS_SDK";
	protected static Boolean enabled = false;

	public static void info(String msg){
		if (!enabled) {
			return;
		}
		// TextUtils.isEmpty treats null and empty the same, so both are dropped without logging.
		if (TextUtils.isEmpty(msg)) {
			return;
		}
		Log.i(tag, msg);
	}
	
	public static void warn(String msg){
		if (!enabled) {
			return;
		}
		if (TextUtils.isEmpty(msg)) {
			return;
		}
		Log.w(tag, msg);
	}
	
	public static void debug(String msg){
		if (!enabled) {
			return;
		}
		if (TextUtils.isEmpty(msg)) {
			return;
		}
		Log.d(tag, msg);
	}
	
	public static void error(String msg){
		if (!enabled) {
			return;
		}
		if (TextUtils.isEmpty(msg)) {
			return;
		}
		Log.e(tag, msg);
	}
	
	public static void logException(Exception e){
		if (!enabled) {
			return;
		}
		if (e == null) {
			return;
		}
		// Only the exception's toString is logged, not its stack trace.
		Log.e(tag, e.toString());
	}
}

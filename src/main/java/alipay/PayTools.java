/*
 * Static helpers for a single replaceable toast and an int purchase flag kept in
 * SharedPreferences.
 */
package alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

@SuppressLint("NewApi")
public class PayTools {

	
	public static double DEV_SCALE_W = 0;
	public static double DEV_SCALE_H = 0;

	public static String DOWNLOAD_SERVER_ROOT = "http://iap.vendor.example/swkd3mi/";

	public static boolean toast_short = false;
	public static String toast_msg;
	public static Context toast_act = null;
	public static Toast toast_obj = null;

	/**
	 * Runs on the activity's UI thread, so the context must be an Activity. The previous toast is
	 * cancelled so only the latest message stays visible. The static fields record the last call's
	 * arguments, while the Runnable uses the parameters directly.
	 */
	public static void showAToast(Context act, String message, boolean isShort) {

		toast_short = isShort;
		toast_msg = message;
		toast_act = act;

		( (Activity) toast_act).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (toast_obj != null) {
					toast_obj.cancel();
				}	
					
				if (isShort) {
					toast_obj = Toast.makeText(act, message,
							Toast.LENGTH_SHORT);
				} else {
					toast_obj = Toast.makeText(act, message,
							Toast.LENGTH_LONG);
				}
				toast_obj.show();
						
			}

		});

	};
	 /**
	  * Returns 0 until writeAllBuyRecord has stored 1.
	  */
	 public static int readAllBuyRecord(Context context){
		 return getIntValueByKey(context, "BUY_ALL_PACK", 0);
	 }
	 public static void writeAllBuyRecord(Context context){
		 setIntValueByKey(context, "BUY_ALL_PACK", 1);
	 }
	 
	 /**
	  * Each key gets its own preferences file, named after the key, holding that one int; commit
	  * writes synchronously.
	  */
	 public static void setIntValueByKey(Context context, String key,
		      int value) {
		    SharedPreferences settings = context.getSharedPreferences(key,
		      Context.MODE_PRIVATE);
		    SharedPreferences.Editor editor = settings.edit();
		    editor.putInt(key, value);
		    editor.commit();
		   }
	
	public static int getIntValueByKey(Context context, String key,
		      int defVal) {
		    SharedPreferences sp = context.getSharedPreferences(key,
		      Context.MODE_PRIVATE);
		    return sp.getInt(key, defVal);
		   }
}

/*
 * Stand-in for the Xiaomi market SDK's update agent (outside code that can't be had here).
 * The market's own update check does nothing; the app's own CzUpdateAPK check still runs.
 */
package com.xiaomi.market.sdk;

import android.content.Context;

public class XiaomiUpdateAgent {

	public static void setCheckUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void update(Context context) {
	}
}

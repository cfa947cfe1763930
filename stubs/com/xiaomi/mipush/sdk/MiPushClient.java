/*
 * Stand-in for the Xiaomi push SDK (outside code that can't be had here).
 * No push service is registered; nothing is received.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

	public static void registerPush(Context context, String appId, String appKey) {
	}

	public static void subscribe(Context context, String topic, String category) {
	}

	public static void setAlias(Context context, String alias, String category) {
	}
}

/*
 * Application object holding state shared by every screen: the current package and lesson, parsed
 * ini data, the loading dialog and screen scale values. onCreate sets up push messaging, a topic
 * subscription and alias, the game center SDK and statistics reporting before calling the
 * superclass. calcDeviceInfo turns the screen size into scale factors against a 1024x768 layout.
 */
package draronix;

import android.app.ActivityManager;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.mipush.sdk.Constants;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.List;

public class swkdApp extends Application {

	public boolean g_firstHome = true;
	public int g_curLesson;
	public ProgressDialog g_loading;
	public int g_curPackage; // 1:汉字,word
	public swkStructs g_iniInfos;
	public float g_nDensity;
	public double g_nScaleX;
	public double g_nScaleY;
	public double g_nScale; // minScale,x,y
	public final String MI_APP_ID = "YOUR_MI_APP_ID";
	public final String MI_APP_KEY = "YOUR_MI_APP_KEY";

	public int g_nWidthOffset;
	public int g_nHeightOffset;
	public int g_nScreenWidth;
	public int g_nScreenHeight;

	public void onCreate() {

		// Push registration runs only in the main process, while the subscription, alias and SDK
		// setup below run in every process that creates this Application.
		if (shouldInit()) {
			MiPushClient.registerPush(this, MI_APP_ID, MI_APP_KEY);
		}
		MiPushClient
				.subscribe(getApplicationContext(), "精彩活动", null /* category */);
		MiPushClient.setAlias(getApplicationContext(), "精彩活动", null);

		Constants.useOfficial();

		// xiao mi
		MiAppInfo appInfo = new MiAppInfo();
		appInfo.setAppId(MI_APP_ID);
		appInfo.setAppKey(MI_APP_KEY);
		MiCommplatform.Init(this, appInfo);
		MiStatInterface.initialize(this, MI_APP_ID, MI_APP_KEY, "xiaomi");

		MiStatInterface.setUploadPolicy(0, 0L);

		super.onCreate();
	}

	/**
	 * Returns true only when a running-process entry has this process's pid and the package name
	 * as its process name; an empty list gives false.
	 */
	private boolean shouldInit() {
		ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = getPackageName();
		int myPid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Expects g_nScreenWidth and g_nScreenHeight to be set first. For an 800x480 screen, scaleX is
	 * 0.78125 and scaleY is 0.625, so g_nScale is 0.625. For 1280x800, the smaller factor 1.0417
	 * is capped to 1.0, so layouts are never enlarged.
	 */
	public void calcDeviceInfo() {

		g_nScaleX = g_nScreenWidth / 1024.0;
		g_nScaleY = g_nScreenHeight / 768.0;
		g_nScale = g_nScaleX < g_nScaleY ? g_nScaleX : g_nScaleY;
		if (g_nScale >= 1.0) {
			g_nScale = 1.0;
		}
		g_nHeightOffset = 0;
		g_nWidthOffset = 0;
	}

}

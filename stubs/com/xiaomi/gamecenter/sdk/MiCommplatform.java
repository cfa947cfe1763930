/*
 * Stand-in for the Xiaomi game-centre SDK (sign-in and billing, outside code that can't be had here).
 * miLogin answers success (0) with a local account; miUniPay answers -18003 (the purchase failed,
 * unpaid) unless a test's own call to setNextPayCode() set another code for the next payment.
 * Answers reach the listeners on the main thread, after the call returns, as the SDK's would.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public class MiCommplatform {

	private static final MiCommplatform instance = new MiCommplatform();
	private static Integer nextPayCode = null;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void Init(Context context, MiAppInfo appInfo) {
	}

	public static MiCommplatform getInstance() {
		return instance;
	}

	/** For tests only: the code the next miUniPay answers with. */
	public static synchronized void setNextPayCode(int code) {
		nextPayCode = code;
	}

	public void miLogin(Activity activity, final OnLoginProcessListener listener) {
		final MiAccountInfo account = new MiAccountInfo(1);
		mainHandler.post(new Runnable() {
			public void run() {
				listener.finishLoginProcess(0, account);
			}
		});
	}

	public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
		final int code;
		synchronized (MiCommplatform.class) {
			code = nextPayCode == null ? -18003 : nextPayCode;
			nextPayCode = null;
		}
		mainHandler.post(new Runnable() {
			public void run() {
				listener.finishPayProcess(code);
			}
		});
	}
}

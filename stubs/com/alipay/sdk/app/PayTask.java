/*
 * Stand-in for the Alipay SDK's PayTask (outside code that can't be had here).
 * It makes no payment: pay() answers "6001" (the user cancelled) in Alipay's
 * "resultStatus={..};memo={..};result={..}" form, unless a test's own call to
 * setNextResultStatus() set another status for the next payment.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static String nextResultStatus = null;

	public PayTask(Activity activity) {
	}

	/** For tests only: the status the next pay() answers with. */
	public static synchronized void setNextResultStatus(String status) {
		nextResultStatus = status;
	}

	public String pay(String orderInfo, boolean showLoading) {
		String status;
		synchronized (PayTask.class) {
			status = nextResultStatus == null ? "6001" : nextResultStatus;
			nextResultStatus = null;
		}
		return "resultStatus={" + status + "};memo={};result={" + orderInfo + "}";
	}
}

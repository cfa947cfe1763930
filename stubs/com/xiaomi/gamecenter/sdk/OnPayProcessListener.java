/*
 * Stand-in for the Xiaomi game-centre SDK's payment callback (outside code that can't be had here).
 */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
	void finishPayProcess(int code);
}

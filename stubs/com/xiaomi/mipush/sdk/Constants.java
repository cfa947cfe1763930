/*
 * Stand-in for the Xiaomi push SDK's Constants (outside code that can't be had here).
 * There is no push server to choose; useOfficial() does nothing.
 */
package com.xiaomi.mipush.sdk;

public class Constants {

	public static void useOfficial() {
	}
}

/*
 * Two compile-time boolean switches, both set to true.
 */
package com.rennonix.shipgirl;

public class Config {
	public static final boolean KEEP_SCREEN_ON = true;
	public static final boolean UMENG_MESSAGE_ENABLE = true;
}

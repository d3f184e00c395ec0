// Stand-in for cocos2d-x's Cocos2dxHelper: loads the native game stand-in (stubs/jni/game.c),
// which the build puts on the class path as libgame.so.
package org.cocos2dx.lib;

import android.content.Context;

import java.io.File;

public class Cocos2dxHelper {
	private static boolean _loadedSo = false;

	public static boolean getLoadedSo() {
		return _loadedSo;
	}

	public static void tryLoadSoSimple(Context context) throws Exception {
		System.load(new File(Cocos2dxHelper.class.getResource("/libgame.so").toURI()).getPath());
		_loadedSo = true;
	}
}

// Stand-in for the engine's Lua bridge. There is no Lua VM here: it logs each retain, call and release.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    private static final String TAG = "Cocos2dxLuaJavaBridge";

    public static int retainLuaFunction(int functionId) {
        Log.i(TAG, "retain " + functionId);
        return 0;
    }

    public static int releaseLuaFunction(int functionId) {
        Log.i(TAG, "release " + functionId);
        return 0;
    }

    public static int callLuaFunctionWithString(int functionId, String value) {
        Log.i(TAG, "call " + functionId + " \"" + value + "\"");
        return 0;
    }
}

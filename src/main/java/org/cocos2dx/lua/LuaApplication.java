package org.cocos2dx.lua;

import android.app.Application;

import com.mostone.open.sdk.MConfigure;

/**
 * Sets up the MoStone SDK when the app starts.
 */
public class LuaApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Debug mode is switched on before init for every build.
        MConfigure.debug(true);
        MConfigure.init(this, "YOUR_MOSTONE_APP_KEY");
    }
}

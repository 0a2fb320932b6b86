/*
 * Keeps the running activity in a static field set during onCreate, so other code can reach it
 * through getAppInstance. Each resume and each permission result is handled by the base class
 * first and then forwarded to PermissionModule.
 */
package org.cocos2dx.lua;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The app's activity: kept for PermissionModule, which gets its resumes and permission results.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Null until the first onCreate runs; each later onCreate overwrites it, so it holds the most
     * recently created activity.
     */
    private static AppActivity sAppInstance;

    public static AppActivity getAppInstance() {
        return sAppInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sAppInstance = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        PermissionModule.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionModule.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

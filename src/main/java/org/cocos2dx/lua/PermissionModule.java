/*
 * Runs a startup permission flow for the Lua layer. onInitPermissions stores and retains a Lua
 * callback handle, then on the UI thread requests whichever of three storage and phone permissions
 * are still missing (API 23 and up). onRequestPermissionsResult, forwarded from the activity,
 * either shows a dialog that leads to the app settings screen or ends the flow. onPermissionOver
 * is the end point: it calls the stored Lua function with an empty string on the GL thread,
 * releases it and resets the handle to -1. bGoSetting marks a trip to settings so that onResume
 * ends the flow when the user comes back.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class PermissionModule {
    /**
     * Request code for the batch request from onInitPermissions; onRequestPermissionsResult acts
     * only on this code.
     */
    public static final int REQ_CODE_PERMISSION = 1001;
    public static final int REQ_CODE_PERMISSION_SIGNLE = 1002;

    private static final String TAG = "PermissionModule";
    /**
     * Set by goSetting and cleared by onPermissionOver; onResume reads it to know a settings trip
     * is pending.
     */
    static boolean bGoSetting = false;
    /**
     * Lua function handle waiting for the end of the flow; -1 means no callback is pending.
     */
    static int m_CheckPermission = -1;



    /**
     * Meant for the activity's onResume: coming back from settings ends the flow whatever the user
     * changed there.
     */
    public static void onResume() {
        if(bGoSetting) {
            onPermissionOver();
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQ_CODE_PERMISSION) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED){
                    //提示不完整，补充其他权限
                    if (ActivityCompat.shouldShowRequestPermissionRationale(AppActivity.getAppInstance(), permissions[i])) {
                        showMissingPermissionDialog();
                        // Returning here leaves the end of the flow to the dialog buttons or
                        // onResume.
                        return;
                    }
                }
            }
            onPermissionOver();
        }

    }
    public static void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AppActivity.getAppInstance());
        builder.setTitle("帮助");
        builder.setMessage("当前应用缺少必要权限。\n \n 请点击 \"设置\"-\"权限\"-打开所需权限。");

        // 拒绝, 结束权限流程
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        onPermissionOver();
                    }
                });

        builder.setPositiveButton("设置",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goSetting();
                    }

                });

        // Not cancelable, so back or an outside tap cannot close the dialog without one of the two
        // buttons running.
        builder.setCancelable(false);

        builder.show();
    }

    public static boolean CheckPermission(String szPermission) {
        if (TextUtils.isEmpty(szPermission))
            return false;

        boolean _permisstion = false;
        // Below API 23 permissions are granted at install time, so the result is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //权限申请检查
            int _check = PermissionChecker.checkSelfPermission(AppActivity.getAppInstance(), szPermission);
            Log.e("CheckPermission",  szPermission +":" +_check);

            if (_check == PackageManager.PERMISSION_GRANTED) {
                _permisstion = true;
            }

        }else{
            _permisstion =true;
        }
        return _permisstion;
    }



    public static void onReQueryPermisson(String szQuery){

        if (TextUtils.isEmpty(szQuery))
            return;

        // Below API 23 nothing is requested. This request uses code 1002, which
        // onRequestPermissionsResult does not act on, so it does not end the flow or call Lua.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //权限申请检查
            AppActivity.getAppInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ActivityCompat.requestPermissions(AppActivity.getAppInstance(), new String[] {szQuery}, REQ_CODE_PERMISSION_SIGNLE);
                }
            });

        }

    }






    /**
     * 跳转至设置中心
     */
    public static void goSetting() {
        // Set before leaving the app so onResume knows to end the flow on return.
        bGoSetting = true;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + AppActivity.getAppInstance().getPackageName());
        intent.setData(uri);
        AppActivity.getAppInstance().startActivity(intent);
    }



    public static void onInitPermissions(int nHandler) {
        m_CheckPermission = nHandler;
        if (m_CheckPermission != -1)
        {
            // Retaining keeps the Lua function alive until onPermissionOver calls and releases it.
            Cocos2dxLuaJavaBridge.retainLuaFunction(m_CheckPermission);
        }
        AppActivity.getAppInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //权限申请检查
                    String[] PERMISSIONS_STORAGE = {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,

                    };

                    List<String> ls = new ArrayList<>();
                    for (String str : PERMISSIONS_STORAGE) {
                        int permission = PermissionChecker.checkSelfPermission(AppActivity.getAppInstance(), str);
                        if (permission != PackageManager.PERMISSION_GRANTED) {
                            ls.add(str);
                        }
                    }
                    // Only missing permissions are requested; if all are granted the flow ends at
                    // once.
                    if (!ls.isEmpty()) {
                        //请求权限
                        String[] permissions = ls.toArray(new String[ls.size()]);//将List转为数组
                        ActivityCompat.requestPermissions(AppActivity.getAppInstance(), permissions, REQ_CODE_PERMISSION);
                    }else{
                        onPermissionOver();
                    }
                } else {
                    onPermissionOver();
                }

            }
        });


    }

    public static void onPermissionOver() {
        bGoSetting = false;
        // Copying and resetting the handle first means a second call, for example onResume after
        // the dialog, finds -1 and only logs, so Lua is called once.
        final int nHandler = m_CheckPermission;
        m_CheckPermission = -1;
        if (nHandler != -1) {

            AppActivity.getAppInstance().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // The call and release are posted to the GL thread rather than run on the
                    // calling thread.
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(nHandler, "");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(nHandler);
                }
            });
        }else{
            Log.e(TAG,"m_CheckPermission is -1");
        }
    }



}

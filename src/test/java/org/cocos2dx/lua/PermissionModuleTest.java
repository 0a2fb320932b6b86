/*
 * Drives PermissionModule under Robolectric. Permissions granted on the shadow application decide
 * what is asked for, and answer feeds results back to the activity as the system would. The Lua
 * side is seen only through the bridge's logged retain, call and release lines, which lua() joins.
 * Each flow must retain its handler id, call it once with an empty string, then release it,
 * whether it ends by a grant, a dialog button or a return from settings.
 */
package org.cocos2dx.lua;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES;
import static android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PermissionModuleTest {
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    /**
     * Each test builds, creates and resumes a fresh AppActivity, so AppActivity.getAppInstance
     * returns this one.
     */
    private final ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
    private final ShadowActivity activity = shadowOf(controller.get());

    /** The Lua side's retains, calls and releases, as the bridge stand-in logged them. */
    private static String lua() {
        StringBuilder calls = new StringBuilder();
        // Messages keep log order and each is followed by "; ", so a finished flow for id 7 reads
        // retain 7; call 7 ""; release 7; with the quotes included.
        ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").forEach(log -> calls.append(log.msg).append("; "));
        return calls.toString();
    }

    /** Answers the pending request as the system does, after checking its code and permissions. */
    private void answer(int requestCode, String[] asked, int... results) {
        // Takes the oldest intent started for a result off the shadow's queue.
        ShadowActivity.IntentForResult request = activity.getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        assertArrayEquals(asked, request.intent.getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES));
        // Code 0 means granted and -1 means denied; the results travel as extras so the activity's
        // onRequestPermissionsResult gets them under the checked code.
        activity.receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(EXTRA_REQUEST_PERMISSIONS_NAMES, asked).putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Button listeners run through a posted message, so the main looper is idled before the
        // log is read.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void flowRequestsMissingPermissionsAndCallsHandlerOnce() {
        // Because phone state is already granted, only the two storage permissions are asked for,
        // in this order.
        app.grantPermissions(READ_PHONE_STATE);
        PermissionModule.onInitPermissions(7);
        assertEquals("retain 7; ", lua());
        answer(PermissionModule.REQ_CODE_PERMISSION, new String[] {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, 0, 0);
        // The handler is called and released only here, after the request has been answered.
        PermissionModule.onPermissionOver();
        assertEquals("retain 7; call 7 \"\"; release 7; ", lua());

        app.grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        PermissionModule.onInitPermissions(8);
        // With all three granted no request is started, and handler 8 is called and released at
        // once.
        assertNull(activity.getNextStartedActivityForResult());
        assertTrue(lua().endsWith("release 7; retain 8; call 8 \"\"; release 8; "));
    }

    @Test
    public void denialShowsDialogWhoseButtonsEndTheFlow() {
        String[] all = {WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE, READ_EXTERNAL_STORAGE};
        // The rationale flag is set for write storage; with all three denied, the help dialog
        // appears and handler 3 stays retained until a button is pressed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        PermissionModule.onInitPermissions(3);
        answer(PermissionModule.REQ_CODE_PERMISSION, all, -1, -1, -1);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("帮助", dialog.getTitle());
        assertFalse(dialog.isCancelable());
        assertEquals("retain 3; ", lua());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(lua().endsWith("call 3 \"\"; release 3; "));

        PermissionModule.onInitPermissions(4);
        answer(PermissionModule.REQ_CODE_PERMISSION, all, -1, -1, -1);
        // A resume before any button is pressed must not end the flow; the assertion below shows
        // handler 4 still only retained.
        controller.pause().resume();
        click(DialogInterface.BUTTON_POSITIVE);
        Intent settings = activity.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:org.cocos2dx.lua", settings.getDataString());
        assertTrue(lua().endsWith("retain 4; "));
        // The first resume after the settings screen opens ends the flow for handler 4.
        controller.pause().resume();
        assertTrue(lua().endsWith("call 4 \"\"; release 4; "));

        app.grantPermissions(WRITE_EXTERNAL_STORAGE);
        PermissionModule.onInitPermissions(5);
        // Write storage is granted, so only the other two are asked for; denying them ends the
        // flow directly from the result.
        answer(PermissionModule.REQ_CODE_PERMISSION, new String[] {READ_PHONE_STATE, READ_EXTERNAL_STORAGE}, -1, -1);
        assertTrue(lua().endsWith("call 5 \"\"; release 5; "));
    }

    @Test
    public void checkPermissionTellsGrantedFromNot() {
        app.grantPermissions(READ_PHONE_STATE);
        // An empty name counts as not granted.
        assertFalse(PermissionModule.CheckPermission(""));
        assertTrue(PermissionModule.CheckPermission(READ_PHONE_STATE));
        assertFalse(PermissionModule.CheckPermission(WRITE_EXTERNAL_STORAGE));
    }

    @Test
    public void reQueryRequestsOnePermissionAndCallsNoHandler() {
        // An empty name starts no request.
        PermissionModule.onReQueryPermisson("");
        assertNull(activity.getNextStartedActivityForResult());
        PermissionModule.onReQueryPermisson(READ_PHONE_STATE);
        // A named permission is asked for alone under the single-permission code, and answering it
        // leaves nothing logged under the PermissionModule tag.
        answer(PermissionModule.REQ_CODE_PERMISSION_SIGNLE, new String[] {READ_PHONE_STATE}, 0);
        assertTrue(ShadowLog.getLogsForTag("PermissionModule").isEmpty());
    }
}

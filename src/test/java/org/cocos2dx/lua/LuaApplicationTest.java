/*
 * Checks under Robolectric that the manifest starts LuaApplication and that its first MConfigure
 * log line reports the package, key and debug flag. It then launches the package's launch intent
 * and checks that the resulting AppActivity has registered itself as the static instance.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LuaApplicationTest {
    @Test
    public void startsFromManifestAndLaunchesAppActivity() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(LuaApplication.class, app.getClass());
        // Index 0 requires the init message to be the first one logged under that tag.
        assertEquals("init org.cocos2dx.lua key YOUR_MOSTONE_APP_KEY debug true",
                ShadowLog.getLogsForTag("MConfigure").get(0).msg);

        AppActivity activity = Robolectric.buildActivity(AppActivity.class,
                app.getPackageManager().getLaunchIntentForPackage("org.cocos2dx.lua")).setup().get();
        assertSame(activity, AppActivity.getAppInstance());
    }
}

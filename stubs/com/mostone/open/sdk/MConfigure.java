// Stand-in for the MoStone SDK's set-up entry, which is not served: it keeps the debug flag and logs init.
package com.mostone.open.sdk;

import android.content.Context;
import android.util.Log;

public class MConfigure {
    private static boolean debug;

    public static void debug(boolean enabled) {
        debug = enabled;
    }

    public static void init(Context context, String appKey) {
        Log.i("MConfigure", "init " + context.getPackageName() + " key " + appKey + " debug " + debug);
    }
}

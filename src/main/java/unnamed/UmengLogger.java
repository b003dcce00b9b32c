/*
 * Implements UMLogDataProtocol by forwarding each call to UmengAgent.getInstance with a shared
 * application context. getInstance records that context from the first non-null argument, ignores
 * later ones, and always returns one shared instance.
 */
package unnamed;

import android.content.Context;

import com.umeng.commonsdk.framework.UMLogDataProtocol;

import org.json.JSONObject;

public class UmengLogger implements UMLogDataProtocol {

    public static Context appContext;

    public static UmengLogger getInstance(Context context) {
        if (appContext == null) {
            if (context != null) {
                appContext = context.getApplicationContext();
            }
        }
        return InstanceHolder.get();
    }

    /**
     * The instance is created when this holder class is first initialized, on the first get call.
     */
    public static class InstanceHolder {
        public static final UmengLogger INSTANCE = new UmengLogger();

        public static UmengLogger get() {
            return INSTANCE;
        }
    }

    @Override
    public void removeCacheData(Object o) {
        UmengAgent.getInstance(appContext).removeCacheData(o);
    }

    @Override
    public JSONObject setupReportData(long l) {
        return UmengAgent.getInstance(appContext).setupReportData(l);
    }

    @Override
    public void workEvent(Object o, int i) {
        UmengAgent.getInstance(appContext).workEvent(o, i);
    }
}

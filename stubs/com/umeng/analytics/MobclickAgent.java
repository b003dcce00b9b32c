// Stand-in for the Umeng analytics SDK (not served by any registry): sends nothing anywhere; it only
// records the calls and the context they were given.
package com.umeng.analytics;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobclickAgent {

    /** One call: the method's name and the context it was given. */
    public static final class Call {
        public final String method;
        public final Context context;

        Call(String method, Context context) {
            this.method = method;
            this.context = context;
        }
    }

    public static final List<Call> calls = new CopyOnWriteArrayList<>();

    public static void onResume(Context context) {
        calls.add(new Call("onResume", context));
    }

    public static void onPause(Context context) {
        calls.add(new Call("onPause", context));
    }
}

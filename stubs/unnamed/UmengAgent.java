// Stand-in for the Umeng analytics SDK (not served by any registry): sends nothing anywhere; it only
// records the calls, their arguments and the context it was given.
package unnamed;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UmengAgent {

    /** One call: the method's name, its arguments and the context the agent was got with. */
    public static final class Call {
        public final String method;
        public final Object[] args;
        public final Context context;

        Call(String method, Context context, Object... args) {
            this.method = method;
            this.context = context;
            this.args = args;
        }
    }

    private static final UmengAgent INSTANCE = new UmengAgent();

    /** Every call of any agent, oldest first. */
    public static final List<Call> calls = new CopyOnWriteArrayList<>();

    private volatile Context context;

    /**
     * The one agent; each call records the context given here last.
     */
    public static synchronized UmengAgent getInstance(Context context) {
        INSTANCE.context = context;
        return INSTANCE;
    }

    public void removeCacheData(Object data) {
        calls.add(new Call("removeCacheData", context, data));
    }

    /** No report data: nothing is reported. */
    public JSONObject setupReportData(long maxSize) {
        calls.add(new Call("setupReportData", context, maxSize));
        return null;
    }

    public void workEvent(Object data, int event) {
        calls.add(new Call("workEvent", context, data, event));
    }
}

// Stand-in for the Telink Bluetooth mesh SDK (not served by any registry): only the members the app calls.
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters stored under string keys.
 */
public class ParamsBase {
    protected final Map<String, Object> values = new HashMap<>();

    /**
     * Makes the parameters of an auto-connect (the only kind the app creates through this class).
     */
    @SuppressWarnings("unchecked")
    public static <T extends ParamsBase> T create() {
        return (T) new AutoConnectConfig();
    }

    public ParamsBase put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public Object get(String key) {
        return values.get(key);
    }
}

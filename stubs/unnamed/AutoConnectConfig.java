// Stand-in for the Telink Bluetooth mesh SDK (not served by any registry): only the members the app calls.
package unnamed;

/**
 * The parameters of an auto-connect: network name and password, mode and reconnection.
 */
public class AutoConnectConfig extends ParamsBase {
    public static final String MESH_NAME = "com.telink.bluetooth.light.PARAM_MESH_NAME";
    public static final String MESH_PASSWORD = "com.telink.bluetooth.light.PARAM_MESH_PASSWORD";
    public static final String AUTO_CONNECT_MODE = "com.telink.bluetooth.light.PARAM_AUTO_CONNECT_MODE";
    public static final String AUTO_RECONNECT = "com.telink.bluetooth.light.PARAM_AUTO_RECONNECT";

    public AutoConnectConfig setMeshName(String name) {
        put(MESH_NAME, name);
        return this;
    }

    public AutoConnectConfig setMeshPassword(String password) {
        put(MESH_PASSWORD, password);
        return this;
    }

    public AutoConnectConfig setAutoConnectMode(int mode) {
        put(AUTO_CONNECT_MODE, mode);
        return this;
    }

    public AutoConnectConfig setAutoReconnect(boolean reconnect) {
        put(AUTO_RECONNECT, reconnect);
        return this;
    }

    public String getMeshName() {
        return (String) get(MESH_NAME);
    }

    public String getMeshPassword() {
        return (String) get(MESH_PASSWORD);
    }
}

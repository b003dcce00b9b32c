package unnamed;

/**
 * The login of a network: its mesh name is the name the user gave it, and its password is derived
 * from that name.
 */
public class MeshCredentials {
    public static String getMeshName(String showName) {
        return showName;
    }

    public static String getMeshPassword(String meshName) {
        return derivePassword(meshName);
    }

    /** Eight hex digits of the name's hash, the same for the same name on every phone. */
    public static String derivePassword(String meshName) {
        return String.format("%08x", meshName.hashCode());
    }
}

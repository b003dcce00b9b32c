package unnamed;

/**
 * Bytes as lower-case hex digits, two per byte.
 */
public class HexEncoder {
    public static String encode(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}

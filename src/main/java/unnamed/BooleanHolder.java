/*
 * A mutable boolean in a public field, set from the constructor argument.
 */
package unnamed;

public final class BooleanHolder {
    public boolean value = false;

    public BooleanHolder(boolean defaultValue) {
        value = defaultValue;
    }
}

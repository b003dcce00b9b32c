// Stand-in for the Telink Bluetooth mesh SDK (not served by any registry): only the members the app calls.
package com.telink.util;

public interface EventListener<T> {
    void performed(Event<T> event);
}

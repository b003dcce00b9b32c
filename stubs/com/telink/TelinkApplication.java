// Stand-in for the Telink Bluetooth mesh SDK (not served by any registry): only the members the app calls.
package com.telink;

import android.app.Application;

import com.telink.bluetooth.light.LightService;
import com.telink.util.Event;
import com.telink.util.EventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's application: holds the event listeners by event type and starts the light service.
 */
public class TelinkApplication extends Application {
    private static TelinkApplication instance;

    private final Map<String, List<EventListener<String>>> listeners = new HashMap<>();

    public static TelinkApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * The SDK's set-up. The stand-in has no state of its own to prepare.
     */
    public void doInit() {
    }

    public synchronized void addEventListener(String type, EventListener<String> listener) {
        List<EventListener<String>> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(type, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    /**
     * Removes the listener from every type it was added for.
     */
    public synchronized void removeEventListener(EventListener<String> listener) {
        for (List<EventListener<String>> list : listeners.values()) {
            list.remove(listener);
        }
    }

    /**
     * Hands the event to the listeners of its type, at once and on the caller's thread.
     */
    public void dispatchEvent(Event<String> event) {
        List<EventListener<String>> copy;
        synchronized (this) {
            List<EventListener<String>> list = listeners.get(event.getType());
            if (list == null) {
                return;
            }
            copy = new ArrayList<>(list);
        }
        for (EventListener<String> listener : copy) {
            listener.performed(event);
        }
    }

    /**
     * Stands in for starting the SDK's service: makes the service and runs its onCreate.
     */
    public void startLightService(Class<? extends LightService> serviceClass) {
        try {
            serviceClass.getDeclaredConstructor().newInstance().onCreate();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot start " + serviceClass.getName(), e);
        }
    }
}

package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for the server API: registers listeners and calls their handlers in priority order. */
public class PluginManager {
    private record Handler(Listener listener, Method method, EventPriority priority, JavaPlugin plugin) {}

    private final List<Handler> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Only public methods are scanned; Bukkit also registers non-public declared handlers.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1) {
                handlers.add(new Handler(listener, method, annotation.priority(), plugin));
            }
        }
    }

    /**
     * No ignoreCancelled filtering happens here, and a handler's exception is rethrown, skipping
     * later handlers, where Bukkit logs it and goes on.
     */
    public void callEvent(Event event) {
        List<Handler> called = new ArrayList<>(handlers);
        called.removeIf(handler -> !handler.method().getParameterTypes()[0].isInstance(event));
        called.sort(Comparator.comparing(Handler::priority));
        for (Handler handler : called) {
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Removes the handlers of a listener, or all those of a plug-in. */
    public void unregister(Object listenerOrPlugin) {
        handlers.removeIf(handler -> handler.listener() == listenerOrPlugin || handler.plugin() == listenerOrPlugin);
    }
}

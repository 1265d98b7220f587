// Stand-in for Forge 1.20.1 net.minecraftforge.eventbus.EventBus: a registered class's static @SubscribeEvent methods, dispatched by their parameter type in registration order; a canceled event goes to no further handler.
package net.minecraftforge.eventbus;

import net.minecraftforge.eventbus.api.*;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.*;

public class EventBus implements IEventBus {
    private final List<Method> listeners = new ArrayList<>();
    private final Set<Class<?>> registered = new HashSet<>();

    public boolean isRegistered(Class<?> target) { return registered.contains(target); }

    /** Once per class: a server booted again in the same process registers the same classes again. */
    @Override
    public void register(Class<?> target) {
        if (!registered.add(target)) return;
        for (Method m : target.getDeclaredMethods()) {
            if (!m.isAnnotationPresent(SubscribeEvent.class)) continue;
            m.setAccessible(true);
            listeners.add(m);
        }
    }

    @Override
    public boolean post(Event event) {
        for (Method m : listeners) {
            if (!m.getParameterTypes()[0].isInstance(event)) continue;
            if (event.isCanceled()) break;
            try {
                m.invoke(null, event);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException r) throw r;
                if (e.getCause() instanceof Error err) throw err;
                throw new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return event.isCanceled();
    }
}

// Stand-in for Forge 1.20.1 net.minecraftforge.eventbus.EventBus: dispatches by handler parameter type, priority order, skips canceled events unless receiveCanceled.
package net.minecraftforge.eventbus;

import net.minecraftforge.eventbus.api.*;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus implements IEventBus {
    private record Listener(Object owner, Object instance, Method method, Class<?> type, EventPriority priority, boolean receiveCanceled) { }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Set<Object> registered = Collections.newSetFromMap(new IdentityHashMap<>());

    public boolean isRegistered(Object target) { return registered.contains(target); }

    @Override
    public synchronized void register(Object target) {
        if (!registered.add(target)) return;
        boolean isClass = target instanceof Class<?>;
        Class<?> clazz = isClass ? (Class<?>) target : target.getClass();
        List<Listener> found = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                SubscribeEvent s = m.getAnnotation(SubscribeEvent.class);
                if (s == null) continue;
                if (Modifier.isStatic(m.getModifiers()) != isClass) continue;
                if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                    throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent but does not take one Event argument");
                m.setAccessible(true);
                found.add(new Listener(target, isClass ? null : target, m, m.getParameterTypes()[0], s.priority(), s.receiveCanceled()));
            }
            if (isClass) break;
        }
        List<Listener> all = new ArrayList<>(listeners);
        all.addAll(found);
        all.sort(Comparator.comparingInt(l -> l.priority().ordinal())); // stable: registration order within a priority
        listeners.clear();
        listeners.addAll(all);
    }

    @Override
    public synchronized void unregister(Object target) {
        if (registered.remove(target)) listeners.removeIf(l -> l.owner() == target);
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : listeners) {
            if (!l.type().isInstance(event)) continue;
            if (event.isCanceled() && !l.receiveCanceled()) continue;
            try {
                l.method().invoke(l.instance(), event);
            } catch (InvocationTargetException e) {
                Throwable c = e.getCause();
                if (c instanceof RuntimeException r) throw r;
                if (c instanceof Error err) throw err;
                throw new RuntimeException(c);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return event.isCanceled();
    }
}

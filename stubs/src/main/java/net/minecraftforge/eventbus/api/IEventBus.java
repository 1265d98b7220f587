// Stand-in for Forge 1.20.1 net.minecraftforge.eventbus.api.IEventBus: register handlers, post events.
package net.minecraftforge.eventbus.api;

public interface IEventBus {
    /** A Class registers its static @SubscribeEvent methods, an instance its instance methods. */
    void register(Object target);

    void unregister(Object target);

    /** Returns true when the event was canceled. */
    boolean post(Event event);
}

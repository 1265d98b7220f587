// Stand-in for Forge 1.20.1 net.minecraftforge.eventbus.api.IEventBus: register handler classes, post events.
package net.minecraftforge.eventbus.api;

public interface IEventBus {
    /** Registers the class's static @SubscribeEvent methods. */
    void register(Class<?> target);

    /** Returns true when the event was canceled. */
    boolean post(Event event);
}

/*
 * Creates the mod's single Forge SimpleChannel and registers five packet types on it, each with
 * its static encode, decode and handle methods. CHANNEL stays null until register runs, so
 * register must be called before any handler here sends a reply through it.
 */
package com.prinevex.recruitsvillages.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Networking entry point. One {@link SimpleChannel} for every RecruitsVillages packet.
 *
 * <p>Packet {@code encode}/{@code decode} are static methods on the message classes.
 */
public final class RVNetwork {

    /**
     * Both sides must report this exact string; the two equals checks in register compare the
     * remote side's version against it and reject the connection on a mismatch.
     */
    private static final String PROTOCOL = "1";
    public static SimpleChannel CHANNEL;

    public static void register() {
        CHANNEL = NetworkRegistry.newSimpleChannel(
                new ResourceLocation("recruitsvillages", "main"),
                () -> PROTOCOL,
                PROTOCOL::equals,
                PROTOCOL::equals);

        // Ids are handed out in registration order starting at 0. Client and server must register
        // the same messages in the same order, because adding one in the middle renumbers every
        // message after it.
        int id = 0;
        CHANNEL.registerMessage(id++, OpenVillageScreenMessage.class,
                OpenVillageScreenMessage::encode, OpenVillageScreenMessage::decode,
                OpenVillageScreenMessage::handle);
        CHANNEL.registerMessage(id++, RequestVillageDataMessage.class,
                RequestVillageDataMessage::encode, RequestVillageDataMessage::decode,
                RequestVillageDataMessage::handle);
        CHANNEL.registerMessage(id++, RequestWarMessage.class,
                RequestWarMessage::encode, RequestWarMessage::decode,
                RequestWarMessage::handle);
        CHANNEL.registerMessage(id++, HireFromScreenMessage.class,
                HireFromScreenMessage::encode, HireFromScreenMessage::decode,
                HireFromScreenMessage::handle);
        CHANNEL.registerMessage(id++, DefendWarMessage.class, DefendWarMessage::encode,
                                DefendWarMessage::decode, DefendWarMessage::handle);
    }

    private RVNetwork() { }
}

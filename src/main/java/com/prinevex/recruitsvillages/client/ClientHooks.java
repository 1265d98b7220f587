package com.prinevex.recruitsvillages.client;

import com.prinevex.recruitsvillages.network.OpenVillageScreenMessage;

import net.minecraft.client.Minecraft;

/**
 * Keeps client-only calls in a separate class so they aren't loaded on a dedicated server.
 */
public final class ClientHooks {

    private ClientHooks() {}

    public static void openVillageScreen(OpenVillageScreenMessage msg) {
        Minecraft.m_91087_().m_91152_(new VillageScreen(msg));
    }

    public static void updateVillageScreen(OpenVillageScreenMessage msg) {
        // Only a VillageScreen receives the update; if any other value is held here, the message
        // is dropped.
        if (Minecraft.m_91087_().f_91080_ instanceof VillageScreen screen) {
            screen.updateData(msg);
        }
    }
}

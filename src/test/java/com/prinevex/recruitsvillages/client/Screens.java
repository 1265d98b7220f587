package com.prinevex.recruitsvillages.client;

import java.awt.image.BufferedImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

/** Drives the client's open screen as a player would: render it, click a drawn label, right-click a lectern. */
public final class Screens {

    public static GuiGraphics render() {
        return Minecraft.m_91087_().renderScreen(new BufferedImage(854, 480, BufferedImage.TYPE_INT_ARGB));
    }

    /** Every string the open screen draws, joined by '|'. */
    public static String text() {
        return String.join("|", render().text);
    }

    /** Clicks just inside the last drawn label reading {@code label} (overlays are drawn last). */
    public static void click(String label) {
        GuiGraphics.Drawn d = render().drawn.stream().filter(t -> t.text().equals(label))
                .reduce((a, b) -> b).orElseThrow(() -> new AssertionError(label + " not in " + text()));
        Minecraft.m_91087_().f_91080_.m_6375_(d.x() + 2, d.y() + 3, 0);
    }

    /** Puts a lectern at {@code pos} and right-clicks it with the main hand; true when the event was cancelled. */
    public static boolean rightClickLectern(ServerPlayer player, BlockPos pos) {
        player.m_284548_().m_7731_(pos, Blocks.f_50624_.m_49966_(), 3);
        return MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos));
    }

    public static String lastChat(ServerPlayer player) {
        return player.chat.get(player.chat.size() - 1).getString();
    }

    private Screens() { }
}

// Stand-in for Minecraft 1.20.1 net.minecraft.commands.CommandSourceStack: who runs a command (a player), where, with which permission level; answers go to the player's chat.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import java.util.function.Supplier;

public class CommandSourceStack {
    private final ServerPlayer player;
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final int permissionLevel;

    /** A player's source at the player's position (stand-in for Entity.createCommandSourceStack). */
    public CommandSourceStack(ServerPlayer player, int permissionLevel) {
        this.player = player;
        this.server = player.server;
        this.level = player.m_284548_();
        this.position = player.m_20182_();
        this.permissionLevel = permissionLevel;
    }

    /** getPlayerOrException: every source here is a player's */
    public ServerPlayer m_81375_() throws CommandSyntaxException { return player; }

    /** sendSuccess: to the player's chat. */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        player.m_213846_(message.get());
    }

    /** sendFailure: in red. */
    public void m_81352_(Component message) {
        player.m_213846_(Component.m_237113_("").m_7220_(message).m_130940_(ChatFormatting.RED));
    }

    /** hasPermission */
    public boolean m_6761_(int level) { return permissionLevel >= level; }

    /** getLevel */
    public ServerLevel m_81372_() { return level; }

    /** getServer */
    public MinecraftServer m_81377_() { return server; }

    /** getPosition */
    public Vec3 m_81371_() { return position; }
}

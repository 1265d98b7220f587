// Stand-in for Minecraft 1.20.1 net.minecraft.server.ServerScoreboard: the server's scoreboard.
package net.minecraft.server;

import net.minecraft.world.scores.Scoreboard;

public class ServerScoreboard extends Scoreboard {
    public ServerScoreboard(MinecraftServer server) { }
}

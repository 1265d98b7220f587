// Stand-in for Minecraft 1.20.1 net.minecraft.server.level.ServerPlayerGameMode: the player's game mode.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameType = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    /** getGameModeForPlayer */
    public GameType m_9290_() { return gameType; }
    /**
     * Returns nothing here; the real method returns false when the mode is unchanged.
     */
    public void changeGameModeForPlayer(GameType type) { gameType = type; }
}

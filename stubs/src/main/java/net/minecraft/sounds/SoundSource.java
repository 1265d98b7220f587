// Stand-in for Minecraft 1.20.1 net.minecraft.sounds.SoundSource: sound categories.
package net.minecraft.sounds;

public enum SoundSource {
    RECORDS, BLOCKS, NEUTRAL, PLAYERS
}

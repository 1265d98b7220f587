// Stand-in for Minecraft 1.20.1 net.minecraft.client.resources.sounds.SoundInstance: a sound to play.
package net.minecraft.client.resources.sounds;

public interface SoundInstance { }

// Stand-in for Minecraft 1.20.1 net.minecraft.client.sounds.SoundManager: accepts sounds (no audio).
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    /** play */
    public void m_120367_(SoundInstance sound) { }
}

// Stand-in for the Corpse mod's own start: the loader initialises it only when the mod is counted installed (rv.mods lists "corpse"); from then on a player's death lays a corpse where they fell, holding their items.
package de.maxhenkel.corpse;

import de.maxhenkel.corpse.corelib.death.Death;
import de.maxhenkel.corpse.entities.CorpseEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class CorpseMod {
    static { MinecraftForge.EVENT_BUS.register(CorpseMod.class); }

    private CorpseMod() { }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Player player) || !(player.m_9236_() instanceof ServerLevel level)) return;
        level.m_7967_(CorpseEntity.createFromDeath(player, Death.fromPlayer(player)));
    }
}

// Stand-in for Forge 1.20.1 net.minecraftforge.event.entity.living.LivingDeathEvent: a living entity died; canceled = it stays alive.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class LivingDeathEvent extends LivingEvent {
    /** The killer is taken as the game passes it; nothing here reads it. */
    public LivingDeathEvent(LivingEntity entity, Entity killer) { super(entity); }

}

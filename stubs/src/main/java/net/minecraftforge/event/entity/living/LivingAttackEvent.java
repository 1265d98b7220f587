// Stand-in for Forge 1.20.1 net.minecraftforge.event.entity.living.LivingAttackEvent: a living entity is about to take damage; canceled = no damage.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class LivingAttackEvent extends LivingEvent {
    public LivingAttackEvent(LivingEntity entity) { super(entity); }

}

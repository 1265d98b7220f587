// Stand-in for the Corpse mod's de.maxhenkel.corpse.entities.CorpseEntity: a dead player's body lying in the world, holding their Death (the items they carried).
package de.maxhenkel.corpse.entities;

import de.maxhenkel.corpse.corelib.death.Death;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class CorpseEntity extends Entity {
    public static final EntityType<CorpseEntity> TYPE = new EntityType<>(new ResourceLocation("corpse", "corpse"),
            CorpseEntity::new, Component.m_237113_("Corpse"), 2f, 0.5f);

    private Death death;

    public CorpseEntity(EntityType<? extends CorpseEntity> type, Level level) { super(type, level); }

    /** The corpse of this player where they fell, holding their items. */
    public static CorpseEntity createFromDeath(Player player, Death death) {
        CorpseEntity corpse = new CorpseEntity(TYPE, player.m_9236_());
        corpse.death = death;
        corpse.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), 0f);
        return corpse;
    }

    public Death getDeath() { return death; }
}

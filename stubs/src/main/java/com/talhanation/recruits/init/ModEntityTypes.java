// Stand-in for the Recruits mod's com.talhanation.recruits.init.ModEntityTypes: the troop entity types, registered as recruits:<name>.
package com.talhanation.recruits.init;

import com.talhanation.recruits.entities.AbstractRecruitEntity;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ModEntityTypes {
    public static final Supplier<EntityType<Troop>> RECRUIT = register("recruit");
    public static final Supplier<EntityType<Troop>> RECRUIT_SHIELDMAN = register("recruit_shieldman");
    public static final Supplier<EntityType<Troop>> BOWMAN = register("bowman");
    public static final Supplier<EntityType<Troop>> CROSSBOWMAN = register("crossbowman");
    public static final Supplier<EntityType<Troop>> NOMAD = register("nomad");
    public static final Supplier<EntityType<Troop>> HORSEMAN = register("horseman");

    /** Loading this class registers the types; the stand-in start calls it. */
    public static void init() {}

    private static Supplier<EntityType<Troop>> register(String name) {
        EntityType<Troop> type = new EntityType<>(new ResourceLocation("recruits", name), Troop::new,
                Component.m_237113_(displayName(name)));
        return () -> type;
    }

    /**
     * Each type gets a literal name built from its id in this stub (recruit_shieldman gives
     * Recruit Shieldman), unlike Minecraft, where an entity type's name is the translated key
     * entity.recruits.<name>.
     */
    private static String displayName(String name) {
        StringBuilder sb = new StringBuilder();
        for (String word : name.split("_")) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return sb.toString();
    }

    /** One recruit kind; the troop types differ only by their EntityType. */
    public static class Troop extends AbstractRecruitEntity {
        public Troop(EntityType<Troop> type, Level level) {
            super(type, level);
        }
    }
}

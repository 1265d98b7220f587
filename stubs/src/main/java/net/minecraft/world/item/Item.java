// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.Item: a registered item kind with an id and a stack size.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class Item {
    static final Map<ResourceLocation, Item> REGISTRY = new LinkedHashMap<>();

    private final ResourceLocation id;
    private final int maxStackSize;

    public Item(ResourceLocation id, int maxStackSize) {
        this.id = id;
        this.maxStackSize = maxStackSize;
        REGISTRY.put(id, this);
    }

    public ResourceLocation id() { return id; }
    public int getMaxStackSize() { return maxStackSize; }

    /** getDefaultInstance */
    public ItemStack m_7968_() { return new ItemStack(this); }
    /** getDescription: the id's path in title case ("iron_sword" -> "Iron Sword") */
    public Component m_41466_() {
        StringBuilder sb = new StringBuilder();
        for (String w : id.getPath().split("_")) {
            if (w.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return Component.m_237113_(sb.toString());
    }

    @Override public String toString() { return id.toString(); }
}

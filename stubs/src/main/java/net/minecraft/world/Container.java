// Stand-in for Minecraft 1.20.1 net.minecraft.world.Container: numbered item slots.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    /** getContainerSize / getItem / setItem */
    int m_6643_();
    ItemStack m_8020_(int slot);
    void m_6836_(int slot, ItemStack stack);

    /** clearContent (Clearable) */
    default void m_6211_() { for (int i = 0; i < m_6643_(); i++) m_6836_(i, ItemStack.f_41583_); }

    /** Stand-in helper shared by containers: merges into like stacks, then empty slots, of slots first..end-1; what is left over is returned. */
    static ItemStack insert(Container c, int first, int end, ItemStack stack) {
        ItemStack rest = stack.m_41777_();
        for (int i = first; i < end && !rest.m_41619_(); i++) {
            ItemStack in = c.m_8020_(i);
            if (!in.m_41619_() && in.m_150930_(rest.m_41720_()) && java.util.Objects.equals(in.m_41783_(), rest.m_41783_())) {
                int move = Math.min(rest.m_41613_(), in.m_41741_() - in.m_41613_());
                if (move > 0) { in.m_41764_(in.m_41613_() + move); rest.m_41774_(move); }
            }
        }
        for (int i = first; i < end && !rest.m_41619_(); i++) {
            if (c.m_8020_(i).m_41619_()) {
                int move = Math.min(rest.m_41613_(), rest.m_41741_());
                ItemStack put = rest.m_41777_();
                put.m_41764_(move);
                c.m_6836_(i, put);
                rest.m_41774_(move);
            }
        }
        return rest.m_41619_() ? ItemStack.f_41583_ : rest;
    }
}

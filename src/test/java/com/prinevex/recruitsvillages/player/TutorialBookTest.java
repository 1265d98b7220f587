/*
 * Tests that the guide book is handed out once per player and is not handed out again after the
 * same player logs in or the server restarts. It also checks that a creative newcomer with a full
 * inventory gets a different book dropped next to it. The books helper scans every inventory slot
 * for the book item. The page helper reads a page's raw JSON text so the navigation links can be
 * checked.
 */
package com.prinevex.recruitsvillages.player;

import static org.junit.jupiter.api.Assertions.*;

import com.prinevex.recruitsvillages.TestServer;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TutorialBookTest {
    @TempDir File world;

    /**
     * Collects every matching stack rather than stopping at the first, so a count above one shows
     * the book was given twice.
     */
    static List<ItemStack> books(Player p) {
        List<ItemStack> out = new ArrayList<>();
        for (int i = 0; i < p.m_150109_().m_6643_(); i++)
            if (p.m_150109_().m_8020_(i).m_41720_() == Items.f_42615_) out.add(p.m_150109_().m_8020_(i));
        return out;
    }

    static String page(ListTag pages, int i) { return ((StringTag) pages.get(i)).m_7916_(); }

    @Test
    void bookOncePerPlayerAlsoAfterRestart() throws Exception {
        MinecraftServer server = TestServer.boot(world, TestServer.QUIET);
        ServerPlayer p = server.m_6846_().m_11314_().get(0);
        assertEquals(1, books(p).size());
        CompoundTag tag = books(p).get(0).m_41783_();
        assertEquals("A Settler's Guide", tag.m_128461_("title"));
        assertTrue(tag.m_128471_("resolved"));
        // Tag type 8 is the NBT string type, so each page is read back as a JSON string.
        ListTag pages = tag.m_128437_("pages", 8);
        assertEquals(12, pages.size());
        String first = page(pages, 0), middle = page(pages, 5), last = page(pages, 11);
        assertTrue(first.startsWith("{\"text\":\"Living Villages\\n\\n\"") && first.contains("A Settler's Guide."));
        assertTrue(first.contains("\"text\":\"Next »\"") && first.contains("{\"action\":\"change_page\",\"value\":\"2\"}") && !first.contains("Back"));
        // Page links are 1-based: the first page links on to page 2, and page index 5 (page 6)
        // links back to 5 and on to 7.
        assertTrue(middle.contains("{\"action\":\"change_page\",\"value\":\"5\"}") && middle.contains("{\"action\":\"change_page\",\"value\":\"7\"}"));
        assertTrue(last.contains("{\"action\":\"change_page\",\"value\":\"11\"}") && !last.contains("Next"));

        // the same player logs in again, in this run and after a restart: no second book
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        assertEquals(1, books(p).size());
        server.stopServer();
        // The second boot reuses the same world folder and passes no config text, so the
        // given-once record must have been saved with the world.
        server = TestServer.boot(world, null);
        assertTrue(books(server.m_6846_().m_11314_().get(0)).isEmpty());

        // a new player in creative gets the codex; its inventory full, the book is dropped at its feet
        ServerPlayer builder = new ServerPlayer(server, server.m_129783_(), UUID.randomUUID(), "Builder");
        builder.f_8941_.changeGameModeForPlayer(GameType.CREATIVE);
        // Filling slots 0 to 35 with full stacks leaves no free slot, so the codex cannot go into
        // the inventory and must be dropped.
        for (int i = 0; i < 36; i++) builder.m_150109_().m_6836_(i, new ItemStack(Items.f_42616_, 64));
        server.m_129783_().m_7967_(builder);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(builder));
        // Item entities in the player's box grown by 3 are counted; exactly one must be present,
        // and it must be the codex.
        var dropped = server.m_129783_().m_6443_(net.minecraft.world.entity.item.ItemEntity.class,
                builder.m_20191_().m_82400_(3), e -> true);
        assertEquals(1, dropped.size());
        CompoundTag codex = dropped.get(0).getItem().m_41783_();
        assertEquals("Architect's Codex", codex.m_128461_("title"));
        assertTrue(page(codex.m_128437_("pages", 8), 3).contains("/rvfaction found <name>"));
        server.stopServer();
    }
}

package com.prinevex.recruitsvillages.materialize;

import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.LivingVillagesSavedData;
import com.prinevex.recruitsvillages.faction.RecruitsFactionBridge;
import com.prinevex.recruitsvillages.network.RVNetwork;
import com.prinevex.recruitsvillages.network.VillageScreenData;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * The faction's Ledger: an item that is placed as a lectern inside the faction's claim and opens
 * the faction screen. The item carries the faction id in its NBT; once placed, the lectern holds a
 * written book for the faction.
 *
 * Rules:
 *  • The Ledger cannot be broken or blown up.
 *  • Only the faction's player owner can place it, and only inside their claim.
 *  • Only the owner can retrieve it (left-click → it goes back to their inventory as an item).
 */
@Mod.EventBusSubscriber(modid = "recruitsvillages")
public final class FactionLedger {

    /** NBT key on the item stack naming the faction it represents. */
    private static final String MARKER = "RVLedgerFaction";

    private FactionLedger() {}

    /** The ledger item for a faction, carrying the faction id in its NBT. */
    public static ItemStack ledgerItem(FactionData faction) {
        ItemStack stack = new ItemStack(Items.f_42774_);
        stack.m_41714_(Component.m_237113_(faction.getName() + " Ledger").m_130940_(ChatFormatting.GOLD));
        stack.m_41784_().m_128362_(MARKER, faction.getId());
        return stack;
    }

    /** Put the faction's written book onto the lectern at {@code pos}, if it is a lectern without a book. */
    private static void placeLedgerBook(ServerLevel level, FactionData faction, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // This does nothing unless the block is a lectern with no book, so an existing book is
        // never replaced.
        if (!state.m_60713_(Blocks.f_50624_) || state.m_61143_(LecternBlock.f_54467_)) return;
        // A resolved (signed) book with a single page.
        ItemStack book = new ItemStack(Items.f_42615_);
        CompoundTag tag = book.m_41784_();
        String title = faction.getName() + " Ledger";
        // Titles are capped at 32 characters. For example, a 30-character name plus " Ledger" is
        // 37 characters, and only the first 32 are kept.
        tag.m_128359_("title", title.length() > 32 ? title.substring(0, 32) : title); // written-book title cap
        tag.m_128359_("author", faction.getName());
        ListTag pages = new ListTag();
        pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(
                Component.m_237113_(
                        "The ledger of " + faction.getName() + ".\n\nRight-click this lectern to command your faction."))));
        tag.m_128365_("pages", pages);
        tag.m_128379_("resolved", true);
        LecternBlock.m_269125_(null, level, pos, state, book);
    }

    /** Does this stack represent a faction Ledger? Returns the faction id or null. */
    @Nullable
    private static UUID ledgerFactionId(ItemStack stack) {
        // A stack counts as a Ledger only if it is the right item and also carries the marker. A
        // renamed item without the marker is ignored.
        if (stack.m_41619_() || !stack.m_150930_(Items.f_42774_)) return null;
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128403_(MARKER)) return null;
        return tag.m_128342_(MARKER);
    }

    // ── Placement ───────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!RecruitsVillagesConfig.FACTION_LEDGER_ENABLED.get()) return;
        // The config and block checks come first, so ordinary lectern placements never touch saved
        // data.
        if (!event.getPlacedBlock().m_60713_(Blocks.f_50624_)) return;   // the Ledger is a lectern
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getEntity() instanceof Player placer)) return;

        // The main hand wins, and the off hand is only checked when the main hand holds no Ledger.
        UUID factionId = heldLedgerFactionId(placer);
        if (factionId == null) return;                                   // not placing a faction Ledger

        BlockPos pos = event.getPos();
        LivingVillagesSavedData data = LivingVillagesSavedData.get(level);
        FactionData faction = data.getFaction(factionId);
        // Every refusal cancels the placement, and only player factions can own a Ledger.
        if (faction == null || !faction.isPlayerFaction()) {
            refuse(event, placer, "This Ledger's faction no longer exists.");
            return;
        }
        if (!placer.m_20148_().equals(faction.getOwnerUuid())) {
            refuse(event, placer, "Only " + faction.getName() + "'s owner can place its Ledger.");
            return;
        }
        if (!RecruitsFactionBridge.ownsChunkAt(faction, new ChunkPos(pos))) {
            refuse(event, placer, "The " + faction.getName() + " Ledger can only be placed inside your "
                    + "faction's claim. Claim a chunk here first.");
            return;
        }

        // The Ledger position must be recorded, because ledgerFactionAt matches on it for all
        // protection. Moving the centre also moves where CivilianMaterializer scatters civilians.
        faction.setLedgerPos(pos);
        faction.setCenterPos(pos);                                        // re-anchor to the Ledger
        // The data is marked dirty so the new Ledger and centre positions are saved.
        data.m_77762_();
        placeLedgerBook(level, faction, pos);                            // put the faction's book on the lectern
        placer.m_213846_(Component.m_237113_("Ledger placed — right-click it to open "
                + faction.getName() + "'s screen.").m_130940_(ChatFormatting.GREEN));
    }

    private static @Nullable UUID heldLedgerFactionId(Player placer) {
        UUID main = ledgerFactionId(placer.m_21120_(InteractionHand.MAIN_HAND));
        return main != null ? main : ledgerFactionId(placer.m_21120_(InteractionHand.OFF_HAND));
    }

    private static void refuse(BlockEvent.EntityPlaceEvent event, Player placer, String reason) {
        event.setCanceled(true);
        placer.m_213846_(Component.m_237113_(reason).m_130940_(ChatFormatting.RED));
    }

    // ── Right-click / break / immutability ──────────────────────────────────

    /**
     * Right-clicking the Ledger opens the faction screen for the clicking player.
     *
     * This handler cancels the vanilla interaction, so the lectern's own GUI never opens.
     */
    @SubscribeEvent
    public static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        if (!RecruitsVillagesConfig.FACTION_LEDGER_ENABLED.get()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        FactionData faction = ledgerFactionAt(level, event.getPos());
        if (faction == null) return;

        // Both hand events are cancelled, but only the main-hand one sends the screen, so one
        // click opens it once.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (event.getHand() != InteractionHand.MAIN_HAND) return; // act once per click

        // Open the faction screen.
        RVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                VillageScreenData.build(level, LivingVillagesSavedData.get(level), faction, false, player));
    }

    /**
     * Left-clicking the Ledger is always canceled. For the faction owner, the lectern is removed
     * explicitly and the ledger item goes back into their inventory (or is dropped if it is full),
     * so it can be placed again elsewhere. Other players get nothing.
     */
    @SubscribeEvent
    public static void onLeftClick(PlayerInteractEvent.LeftClickBlock event) {
        if (!RecruitsVillagesConfig.FACTION_LEDGER_ENABLED.get()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        FactionData faction = ledgerFactionAt(level, event.getPos());
        if (faction == null) return;

        event.setCanceled(true);                            // canceled for everyone
        Player breaker = event.getEntity();
        // A null or non-owner player still has the click cancelled, so the block stays intact and
        // no message is shown.
        if (breaker == null || !breaker.m_20148_().equals(faction.getOwnerUuid())) return;   // others: canceled, no message

        BlockPos pos = event.getPos();
        BlockState st = level.m_8055_(pos);
        if (st.m_60713_(Blocks.f_50624_) && st.m_61143_(LecternBlock.f_54467_)) {
            // take the book off first so it is not dropped with the lectern
            level.m_7731_(pos, st.m_61124_(LecternBlock.f_54467_, false), 3);
        }
        // The drops flag is false, so the only thing returned is the freshly built ledgerItem.
        // That item carries the faction id but none of the placed stack's other data.
        level.m_46961_(pos, false);                          // remove the lectern without drops

        ItemStack item = ledgerItem(faction);
        if (!breaker.m_150109_().m_36054_(item)) {           // inventory full → drop it
            breaker.m_36176_(item, false);
        }
        // Clearing the position lifts break and explosion protection from this spot, because
        // ledgerFactionAt no longer matches it.
        faction.setLedgerPos(null);                          // the Ledger is no longer placed
        LivingVillagesSavedData.get(level).m_77762_();
        breaker.m_213846_(Component.m_237113_("You collected the " + faction.getName() + " Ledger.")
                .m_130940_(ChatFormatting.GRAY));
    }

    /** Block-break protection (the owner uses the left-click collect path above, not this). */
    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!RecruitsVillagesConfig.FACTION_LEDGER_ENABLED.get()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // This also cancels breaks by the owner, who can only remove the Ledger through the
        // left-click path.
        if (ledgerFactionAt(level, event.getPos()) != null) event.setCanceled(true);
    }

    /**
     * Explosion protection: the Ledger block is removed from every explosion's affected blocks,
     * whatever the cause.
     */
    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (!RecruitsVillagesConfig.FACTION_LEDGER_ENABLED.get()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Each affected position triggers a full faction scan, but only lecterns reach that scan.
        event.getAffectedBlocks().removeIf(pos -> ledgerFactionAt(level, pos) != null);
    }

    /** The faction whose Ledger block is at {@code pos}, or null. */
    private static @Nullable FactionData ledgerFactionAt(ServerLevel level, BlockPos pos) {
        // A stored Ledger position is protected only while a lectern is still there. When two
        // factions share a position, the first one found wins.
        if (!level.m_8055_(pos).m_60713_(Blocks.f_50624_)) return null;
        for (FactionData f : LivingVillagesSavedData.get(level).getFactions())
            if (f.isPlayerFaction() && pos.equals(f.getLedgerPos())) return f;
        return null;
    }
}

package com.prinevex.recruitsvillages.materialize;

import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.LivingVillagesSavedData;
import com.prinevex.recruitsvillages.data.StructureSlot;
import com.prinevex.recruitsvillages.network.RVNetwork;
import com.prinevex.recruitsvillages.network.VillageScreenData;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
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
 * The town hall lectern is the village's terminal: right-clicking it opens the Village Screen,
 * and it can be neither broken nor blown up.
 *
 * <p>It carries a signed ledger book, so no quill can alter it.</p>
 */
@Mod.EventBusSubscriber(modid = "recruitsvillages")
public final class TownHallLectern {

    /**
     * Must match the type name used by the faction's structure slots and by StructurePlacer.
     * Otherwise neither the footprint nor the placed Y is found.
     */
    private static final String TOWN_HALL = "town_hall";

    private TownHallLectern() {}

    /** Puts the ledger book on the faction's town hall lectern when it has none. Does nothing
     *  when no lectern is found in the town hall. */
    public static void ensureBook(ServerLevel level, FactionData faction) {
        // With the feature off, ensureBook and every event handler here leave the lectern alone.
        if (!RecruitsVillagesConfig.TOWNHALL_LECTERN_ENABLED.get()) return;
        BlockPos pos = findLectern(level, faction);
        if (pos == null) return;

        level.m_8904_().m_27079_(pos);
        BlockState state = level.m_8055_(pos);
        if (state.m_61143_(LecternBlock.f_54467_)) return; // already carrying a book

        // No player is involved, so the first argument is null and the book comes from ledgerBook.
        LecternBlock.m_269125_(null, level, pos, state, ledgerBook(faction));
    }

    /** Right-clicking a town hall lectern opens the Village Screen instead of the lectern. */
    @SubscribeEvent
    public static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        if (!RecruitsVillagesConfig.TOWNHALL_LECTERN_ENABLED.get()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        FactionData faction = townHallLecternFaction(level, event.getPos());
        if (faction == null) return;

        // The event is cancelled before the hand check. The off-hand pass then does nothing
        // vanilla either, and only the main-hand pass sends the screen.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (event.getHand() != InteractionHand.MAIN_HAND) return; // one screen per click

        // The screen data is built on the server and sent only to the player who clicked.
        RVNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
            VillageScreenData.build(level, LivingVillagesSavedData.get(level),
                faction, false, player));
    }

    /** Lecterns inside a town hall can't be broken. */
    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!RecruitsVillagesConfig.TOWNHALL_LECTERN_ENABLED.get()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // This runs before the block is removed, so the lectern is still there to be recognised.
        if (townHallLecternFaction(level, event.getPos()) != null) event.setCanceled(true);
    }

    /** Explosions leave town hall lecterns standing. */
    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (!RecruitsVillagesConfig.TOWNHALL_LECTERN_ENABLED.get()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Only the protected positions are dropped from the list; the rest of the blast goes
        // ahead.
        event.getAffectedBlocks().removeIf(pos -> townHallLecternFaction(level, pos) != null);
    }

    /** The owning faction when {@code pos} is a lectern inside a town hall, else null. */
    @Nullable
    private static FactionData townHallLecternFaction(ServerLevel level, BlockPos pos) {
        // Non-lecterns return at once, so the faction scan runs only for lecterns.
        if (!level.m_8055_(pos).m_60713_(Blocks.f_50624_)) return null;

        Vec3i size = StructurePlacer.footprintOf(level, TOWN_HALL);
        // For example, a footprint 11 wide gives hx = 5 + 1 = 6, so columns from centre-6 to
        // centre+6 count.
        int hx = size.m_123341_() / 2 + 1;  // one-block slack for footprint rounding
        int hz = size.m_123343_() / 2 + 1;
        for (FactionData f : LivingVillagesSavedData.get(level).getFactions()) {
            BlockPos c = f.getCenterPos();
            int baseY = townHallY(f);
            if (Math.abs(pos.m_123341_() - c.m_123341_()) > hx) continue;
            if (Math.abs(pos.m_123343_() - c.m_123343_()) > hz) continue;
            // The vertical window runs from two below ground to two above the footprint height.
            // For example, baseY 64 and height 10 give 62..76.
            if (pos.m_123342_() < baseY - 2 || pos.m_123342_() > baseY + size.m_123342_() + 2) continue;
            // The first faction whose box holds the position wins, so overlapping town halls
            // resolve in faction order.
            return f;
        }
        return null;
    }

    /** Scans the town hall footprint for the first lectern, since it may sit anywhere inside. */
    @Nullable
    private static BlockPos findLectern(ServerLevel level, FactionData faction) {
        BlockPos center = faction.getCenterPos();
        int baseY = townHallY(faction);
        Vec3i size = StructurePlacer.footprintOf(level, TOWN_HALL);
        int hx = size.m_123341_() / 2 + 1;
        int hz = size.m_123343_() / 2 + 1;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // This is the same box townHallLecternFaction checks, so a lectern found here is one the
        // handlers protect. The scan runs bottom-up, so the lowest lectern is returned.
        for (int dy = -2; dy <= size.m_123342_() + 2; dy++) {
            for (int dx = -hx; dx <= hx; dx++) {
                for (int dz = -hz; dz <= hz; dz++) {
                    m.m_122178_(center.m_123341_() + dx, baseY + dy, center.m_123343_() + dz);
                    if (level.m_8055_(m).m_60713_(Blocks.f_50624_)) return m.m_7949_();
                }
            }
        }
        return null;
    }

    /** Town hall ground level — its placed Y when known, else the centre's Y. */
    private static int townHallY(FactionData faction) {
        for (StructureSlot s : faction.getStructures()) {
            // Only a placed town hall slot gives a Y; an unplaced one falls through to the centre.
            if (s.getType().equals(TOWN_HALL) && s.hasPlacedPos()) return s.getPlacedY();
        }
        return faction.getCenterPos().m_123342_();
    }

    /**
     * The ledger book: a written book, resolved (signed), so no quill can alter it.
     */
    private static ItemStack ledgerBook(FactionData faction) {
        ItemStack book = new ItemStack(Items.f_42615_);
        CompoundTag tag = book.m_41784_();
        String title = faction.getName() + " Ledger"; // titles are capped at 32 characters
        // For example, a 30-character name plus " Ledger" is 37 characters and is cut to 32,
        // losing most of the suffix.
        tag.m_128359_("title", title.length() > 32 ? title.substring(0, 32) : title);
        tag.m_128359_("author", "Village Steward");
        ListTag pages = new ListTag();
        pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(
            Component.m_237113_("The ledger of " + faction.getName() + ".\n\n"
                + "This lectern is the village terminal — right-click it to review the village."))));
        tag.m_128365_("pages", pages);
        tag.m_128379_("resolved", true); // signed
        return book;
    }
}

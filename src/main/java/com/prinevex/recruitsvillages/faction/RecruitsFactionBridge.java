package com.prinevex.recruitsvillages.faction;

import com.prinevex.recruitsvillages.RecruitsVillages;
import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;
import com.prinevex.recruitsvillages.data.FactionData;
import com.prinevex.recruitsvillages.data.LivingVillagesSavedData;
import com.talhanation.recruits.ClaimEvents;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.world.RecruitsClaim;
import com.talhanation.recruits.world.RecruitsClaimManager;
import com.talhanation.recruits.world.RecruitsFaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Bridges a {@link FactionData} to a Recruits {@link RecruitsFaction} (a scoreboard team) and its
 * {@link RecruitsClaim}. No recruit is ever spawned here.
 */
public final class RecruitsFactionBridge {

    /**
     * Sixteen entries, looked up with dye.m_41060_() in register; every value that can return must
     * fall in 0–15 or the lookup throws.
     */
    private static final ChatFormatting[] DYE_TO_CHAT = {
            ChatFormatting.WHITE, ChatFormatting.GOLD, ChatFormatting.LIGHT_PURPLE, ChatFormatting.AQUA,
            ChatFormatting.YELLOW, ChatFormatting.GREEN, ChatFormatting.LIGHT_PURPLE, ChatFormatting.DARK_GRAY,
            ChatFormatting.GRAY, ChatFormatting.DARK_AQUA, ChatFormatting.DARK_PURPLE, ChatFormatting.BLUE,
            ChatFormatting.GOLD, ChatFormatting.DARK_GREEN, ChatFormatting.RED, ChatFormatting.BLACK };

    /**
     * Get-or-create the Recruits team for a village. A non-capital village with a capital uses
     * its capital's team; only a capital, or a faction without one, owns its own team.
     * An already stored team name is kept when the team has to be re-registered. Returns
     * {@code null} when the Recruits {@code FactionEvents.recruitsFactionManager} is missing.
     */
    @Nullable
    public static RecruitsFaction ensureFaction(ServerLevel level, FactionData faction) {
        // Without the Recruits faction manager nothing can be looked up or registered, so every
        // caller must cope with null.
        if (FactionEvents.recruitsFactionManager == null) return null;
        if (!faction.isCapital()) {
            FactionData capital = LivingVillagesSavedData.get(level).getCapital(faction);
            // Identity check: when getCapital hands back this same object, the village falls
            // through and owns its own team.
            if (capital != faction) {
                RecruitsFaction rf = ensureFaction(level, capital);
                // A village whose capital cannot get a team gets none either.
                if (rf == null) return null;
                // Rebind the village to the capital team.
                if (!capital.getStringID().equals(faction.getStringID())) {
                    // The village stores the capital's team name, so lookups by team name such as
                    // ownsChunkAt resolve to the capital's team.
                    faction.setStringID(capital.getStringID());
                    LivingVillagesSavedData.get(level).m_77762_();
                }
                // Make sure the village's own centre is claimed for the capital team.
                claimTerritory(level, faction, capital.getStringID());
                return rf;
            }
        }
        Scoreboard scoreboard = level.m_7654_().m_129896_();
        String teamName = faction.getStringID();

        // Accept an existing team only if both the scoreboard team and the Recruits faction exist;
        // otherwise register it again.
        boolean valid = teamName != null && !teamName.isEmpty()
                && scoreboard.m_83489_(teamName) != null
                && FactionEvents.recruitsFactionManager.getFactionByStringID(teamName) != null;
        // A stored name alone is not enough. A team missing from either the scoreboard or the
        // Recruits manager is registered again under the same stored name.
        if (!valid) {
            teamName = register(level, faction);
        }
        return teamName == null ? null : FactionEvents.recruitsFactionManager.getFactionByStringID(teamName);
    }

    /** Create + register the team for a village. Safe to re-run: existing teams and factions are reused. */
    private static String register(ServerLevel level, FactionData faction) {
        MinecraftServer server = level.m_7654_();
        Scoreboard scoreboard = server.m_129896_();

        // Keep a stored team name; only mint a new one when none is set.
        String existing = faction.getStringID();
        // Reusing the stored name keeps existing claims, which match on team name, pointing at
        // this faction.
        String teamName = (existing == null || existing.isEmpty())
                ? uniqueTeamName(faction.getName(), scoreboard) : existing;

        // Colour and banner both derive from the faction id, so re-registering gives the same
        // colour and an equivalent banner.
        DyeColor dye = pickColor(faction);
        ChatFormatting chat = DYE_TO_CHAT[dye.m_41060_()];

        // Reuse the stored banner, or generate + store one.
        CompoundTag banner = faction.getBannerData();
        if (banner == null || banner.m_128456_()) {
            banner = generateBanner(faction, dye);
            faction.setBannerData(banner);
        }

        // Make the scoreboard team first (or reuse one with this name).
        PlayerTeam team = scoreboard.m_83489_(teamName);
        // The scoreboard team must exist before addTeam, which takes a value read from it.
        if (team == null) team = scoreboard.m_83492_(teamName);
        team.m_83353_(Component.m_237113_(faction.getName()));
        team.m_83351_(chat);
        team.m_83355_(false);

        // Add the Recruits faction only if it isn't registered yet, so an existing record is not overwritten.
        if (FactionEvents.recruitsFactionManager.getFactionByStringID(teamName) == null) {
            FactionEvents.recruitsFactionManager.addTeam(teamName, faction.getName(), new UUID(0L, 0L),
                    "none", banner, (byte) dye.m_41060_(), team.m_7414_());
            // Saved only when a faction was actually added.
            FactionEvents.recruitsFactionManager.save(server.m_129783_());
        }
        // Set before claimTerritory and the saved-data call, so the claim and the stored faction
        // carry the same team name.
        faction.setStringID(teamName);

        claimTerritory(level, faction, teamName);

        LivingVillagesSavedData.get(level).m_77762_();
        RecruitsVillages.LOGGER.info("Registered/repaired Recruits faction '{}' (team {})", faction.getName(), teamName);
        return teamName;
    }

    /**
     * Register this village's claim with Recruits' {@code ClaimEvents.recruitsClaimManager}: a square of
     * {@link RecruitsVillagesConfig#CLAIM_RADIUS_CHUNKS} chunks radius (Chebyshev) around the village
     * centre, with the centre set. Does nothing if the centre chunk is already claimed by this team,
     * re-owns the claim there if it is this village's own claim held by another team (a village
     * rebound to its capital's team), and leaves another village's claim there alone.
     */
    private static void claimTerritory(ServerLevel level, FactionData faction, String teamName) {
        if (ClaimEvents.recruitsClaimManager == null) return; // Recruits claims off — skip
        RecruitsFaction rf = FactionEvents.recruitsFactionManager.getFactionByStringID(teamName);
        if (rf == null) return;

        ChunkPos center = new ChunkPos(faction.getCenterPos());
        // Only the centre chunk decides. An unclaimed centre gets a new claim built. A claim of
        // another team there is never overlaid by a second claim: it is handed to this team only
        // when it is this village's own claim, which carries the village's name.
        RecruitsClaim current = ClaimEvents.recruitsClaimManager.getClaim(center);
        // Already ours — leave it alone.
        if (current != null && teamName.equals(current.getOwnerFactionStringID())) return;
        if (current != null) {
            if (faction.getName().equals(current.getName())) transferClaimOwnership(level, faction, teamName);
            return;
        }

        RecruitsClaim claim = new RecruitsClaim(faction.getName(), rf);
        // Example: r = 2 gives a 5×5 square of 25 chunks; r = 0 claims the centre chunk alone.
        int r = RecruitsVillagesConfig.CLAIM_RADIUS_CHUNKS.get();
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                claim.addChunk(new ChunkPos(center.f_45578_ + dx, center.f_45579_ + dz));
            }
        }
        claim.setCenter(center);
        claim.resetHealth();

        ClaimEvents.recruitsClaimManager.addOrUpdateClaim(level, claim);
    }

    /**
     * This village's Recruits claim at its centre, or {@code null} if claims are off or no claim of
     * its team is there.
     */
    @Nullable
    private static RecruitsClaim claimOf(FactionData faction) {
        if (ClaimEvents.recruitsClaimManager == null) return null;
        RecruitsClaim claim = ClaimEvents.recruitsClaimManager.getClaim(new ChunkPos(faction.getCenterPos()));
        return claim != null && faction.getStringID().equals(claim.getOwnerFactionStringID()) ? claim : null;
    }

    /**
     * Chunks in the footprint centred at {@code (cx, cz)} that are NOT yet in this faction's claim —
     * the chunks a build there would grow the claim onto. Empty if claims are off; every chunk of
     * the footprint if the faction has no claim, which {@link #canClaim} then refuses.
     */
    public static List<ChunkPos> unclaimedChunks(FactionData faction, int cx, int cz, Vec3i footprint) {
        List<ChunkPos> out = new ArrayList<>();
        if (ClaimEvents.recruitsClaimManager == null) return out;
        RecruitsClaim claim = claimOf(faction);
        // Half extents in blocks. Example: cx = 30 with an x size of 20 spans blocks 20..40, which
        // is chunks 1..2.
        int hx = footprint.m_123341_() / 2;
        int hz = footprint.m_123343_() / 2;
        // >> 4 floors for negative block coordinates as well (-1 >> 4 = -1), where / 16 would give
        // 0.
        for (int chx = (cx - hx) >> 4; chx <= (cx + hx) >> 4; chx++) {
            for (int chz = (cz - hz) >> 4; chz <= (cz + hz) >> 4; chz++) {
                ChunkPos cp = new ChunkPos(chx, chz);
                if (claim == null || !claim.containsChunk(cp)) out.add(cp);
            }
        }
        return out;
    }

    /**
     * May this faction's claim grow over {@code needed}? None of those chunks may belong to another
     * claim, and the grown claim must stay within {@link RecruitsVillagesConfig#MAX_CLAIM_CHUNKS}.
     */
    public static boolean canClaim(FactionData faction, List<ChunkPos> needed) {
        if (needed.isEmpty()) return true; // footprint sits over land we already claim
        RecruitsClaim ours = claimOf(faction);
        if (ours == null) return false; // no claim to expand
        // claimOf returned non-null, which needs the claim manager, so it cannot be null here.
        List<RecruitsClaim> all = ClaimEvents.recruitsClaimManager.getAllClaims();
        for (ChunkPos cp : needed) {
            RecruitsClaim at = RecruitsClaimManager.getClaimAt(cp, all);
            // Compared by claim UUID, not team, so a chunk in another claim of the same team still
            // counts as foreign.
            if (at != null && !at.getUUID().equals(ours.getUUID())) return false; // foreign land
        }
        // Example: 25 claimed plus 6 needed = 31 must not exceed MAX_CLAIM_CHUNKS.
        return ours.getClaimedChunks().size() + needed.size() <= RecruitsVillagesConfig.MAX_CLAIM_CHUNKS.get();
    }

    /**
     * Could a {@code footprint} structure raised at {@code (cx,cz)} be absorbed into this faction's
     * claim? Composite of {@link #unclaimedChunks} + {@link #canClaim}.
     */
    public static boolean spotClaimable(FactionData faction, int cx, int cz, Vec3i footprint) {
        return canClaim(faction, unclaimedChunks(faction, cx, cz, footprint));
    }

    /**
     * Grow this faction's claim to cover {@code needed} and push the update to clients.
     * Returns the number of chunks actually added.
     */
    public static int expandClaim(ServerLevel level, FactionData faction, List<ChunkPos> needed) {
        // No foreign-claim or size check here. Those checks live in canClaim and
        // growClaimForDevelopment.
        if (needed.isEmpty()) return 0;
        RecruitsClaim ours = claimOf(faction);
        if (ours == null) return 0;
        int added = 0;
        for (ChunkPos cp : needed) {
            if (!ours.containsChunk(cp)) {
                ours.addChunk(cp);
                added++;
            }
        }
        if (added > 0) {
            // Refresh health unless a siege is running.
            if (!ours.isUnderSiege) ours.resetHealth();
            ClaimEvents.recruitsClaimManager.addOrUpdateClaim(level, ours);
            ClaimEvents.recruitsClaimManager.broadcastClaimUpdateToAll(level, ours);
            RecruitsVillages.LOGGER.info("Faction '{}' expanded its claim by {} chunk(s) (now {})",
                    faction.getName(), added, ours.getClaimedChunks().size());
        }
        return added;
    }

    /**
     * Re-own this village's claim to another faction's Recruits team. The claim keeps its name.
     *
     * @return true if the claim was re-owned.
     */
    public static boolean transferClaimOwnership(ServerLevel level, FactionData village, String newTeamName) {
        if (ClaimEvents.recruitsClaimManager == null) return false;
        RecruitsFaction rf = FactionEvents.recruitsFactionManager.getFactionByStringID(newTeamName);
        if (rf == null) return false;
        RecruitsClaim claim = ClaimEvents.recruitsClaimManager.getClaim(new ChunkPos(village.getCenterPos()));
        if (claim == null) return false;
        // Only the owner changes; the claim's name and chunks stay as they were.
        claim.setOwnerFaction(rf);
        // Refresh health unless a siege is running.
        if (!claim.isUnderSiege) claim.resetHealth();
        ClaimEvents.recruitsClaimManager.addOrUpdateClaim(level, claim);
        ClaimEvents.recruitsClaimManager.broadcastClaimUpdateToAll(level, claim);
        return true;
    }

    /**
     * Grow the village's claim outward as its development building count climbs — one ring of
     * claim per {@link RecruitsVillagesConfig#BUILDINGS_PER_CLAIM_RING} buildings, capped by
     * {@link RecruitsVillagesConfig#MAX_CLAIM_CHUNKS} and the village build radius. Growth only;
     * chunks claimed by another claim are skipped.
     */
    public static void growClaimForDevelopment(ServerLevel level, FactionData faction, int devBuildingCount) {
        if (ClaimEvents.recruitsClaimManager == null) return;
        int perRing = RecruitsVillagesConfig.BUILDINGS_PER_CLAIM_RING.get();
        if (perRing <= 0) return; // disabled
        RecruitsClaim claim = claimOf(faction);
        if (claim == null) return; // no claim registered yet
        int baseR = RecruitsVillagesConfig.CLAIM_RADIUS_CHUNKS.get();
        int maxChunks = RecruitsVillagesConfig.MAX_CLAIM_CHUNKS.get();
        // Cap the outward reach at both the build radius (in chunks) and the largest square the
        // chunk budget can hold.
        int maxRByCap = (int) ((Math.sqrt(maxChunks) - 1) / 2.0);
        // Build radius is in blocks (100 → 6 chunks). If maxRByCap is below baseR, maxR ends up
        // under baseR and no ring is walked.
        int maxR = Math.min(Math.max(baseR, RecruitsVillagesConfig.VILLAGE_BUILD_RADIUS.get() / 16), maxRByCap);
        // Example: baseR = 2 gives 25.
        int baseChunks = (2 * baseR + 1) * (2 * baseR + 1);
        int target = Math.min(maxChunks, baseChunks + targetExtraChunks(devBuildingCount, baseR, perRing));
        // Measured against the current claim size, so chunks already added by building expansion
        // use up this budget.
        int budget = target - claim.getClaimedChunks().size();
        if (budget <= 0) return; // already at (or past) the target — growth only
        ChunkPos center = new ChunkPos(faction.getCenterPos());
        List<RecruitsClaim> all = ClaimEvents.recruitsClaimManager.getAllClaims();
        // Deterministic per-faction shuffle so each ring fills in a scattered order.
        Random rng = new Random(
                faction.getId().getMostSignificantBits() ^ 0x9E3779B97F4A7C15L);
        List<ChunkPos> toAdd = new ArrayList<>();
        // Walk rings outward from just past the base radius until the budget is filled.
        for (int dist = baseR + 1; dist <= maxR && toAdd.size() < budget; dist++) {
            List<ChunkPos> ring = chunksAtChebyshev(center, dist);
            Collections.shuffle(ring, rng);
            for (ChunkPos cp : ring) {
                if (toAdd.size() >= budget) break;
                if (claim.containsChunk(cp)) continue;
                RecruitsClaim at = RecruitsClaimManager.getClaimAt(cp, all);
                // Same UUID rule as canClaim: chunks of any other claim are skipped.
                if (at != null && !at.getUUID().equals(claim.getUUID())) continue;
                toAdd.add(cp);
            }
        }
        if (!toAdd.isEmpty()) expandClaim(level, faction, toAdd);
    }

    /**
     * The number of chunks to add around the {@code baseR} square once {@code dev} development
     * buildings exist: {@code floor(dev / perRing)} full rings (ring {@code k} has
     * {@code 8·(baseR+k)} chunks), plus a share of the next ring for the leftover buildings,
     * spread evenly over {@code perRing} buildings.
     */
    private static int targetExtraChunks(int dev, int baseR, int perRing) {
        // perRing must be positive; the caller returns early otherwise.
        int fullRings = dev / perRing;
        int total = 0;
        // The ring at distance d holds 8·d chunks: distance 3 has 7² − 5² = 24.
        for (int k = 1; k <= fullRings; k++) total += 8 * (baseR + k);
        int rem = dev % perRing;
        if (rem > 0) {
            int ring = 8 * (baseR + fullRings + 1);
            // Cumulative even share of the partial ring after rem buildings.
            int base = ring / perRing;
            int extra = ring % perRing;
            // The remainder lands on the last buildings. Example: ring 24 with perRing 5 gives
            // base 4, extra 4. Two buildings give 8 + 1 = 9, four give 16 + 3 = 19, and five would
            // make the full 24.
            total += base * rem + Math.max(0, rem - (perRing - extra));
        }
        return total;
    }

    /** Every chunk at exactly Chebyshev distance {@code dist} from {@code c} (the "hollow square"). */
    private static List<ChunkPos> chunksAtChebyshev(ChunkPos c, int dist) {
        List<ChunkPos> out = new ArrayList<>();
        for (int dx = -dist; dx <= dist; dx++) {
            for (int dz = -dist; dz <= dist; dz++) {
                // dist = 0 yields the centre alone; dist ≥ 1 yields 8·dist chunks.
                if (Math.max(Math.abs(dx), Math.abs(dz)) == dist) {
                    out.add(new ChunkPos(c.f_45578_ + dx, c.f_45579_ + dz));
                }
            }
        }
        return out;
    }

    /**
     * Is chunk {@code cp} claimed by this faction's Recruits team right now? Resolves through the
     * claim registry, so it works both for a village's own team and for a capital's team.
     */
    public static boolean ownsChunkAt(FactionData faction, ChunkPos cp) {
        if (ClaimEvents.recruitsClaimManager == null) return false;
        String team = faction.getStringID();
        if (team == null || team.isEmpty()) return false;
        RecruitsClaim at = ClaimEvents.recruitsClaimManager.getClaim(cp);
        // Matches by team name, unlike canClaim, so a claim of any village sharing this team
        // counts.
        return at != null && team.equals(at.getOwnerFactionStringID());
    }

    /**
     * Put a real recruit into the faction's team so Recruits treats it as ours and renders the
     * team colour. Does nothing if the faction has no team yet.
     */
    public static void assignRecruit(ServerLevel level, FactionData faction, AbstractRecruitEntity recruit) {
        String teamName = faction.getStringID();
        if (teamName == null || teamName.isEmpty()) return;
        PlayerTeam team = level.m_6188_().m_83489_(teamName);
        if (team == null) return;
        FactionEvents.addRecruitToTeam(recruit, team, level);
    }

    /** Unused team id: sanitized name (at most 13 characters) + a numeric suffix if taken. */
    private static String uniqueTeamName(String name, Scoreboard scoreboard) {
        // Example: "Oak Ford" becomes "oak_ford".
        String base = name.toLowerCase().replaceAll("[^a-z0-9_]", "_");
        if (base.isEmpty()) base = "village";
        // The 13-character cap still holds with a suffix: "willowgatehol" taken gives
        // "willowgateho1", and i = 10 gives "willowgateh10".
        if (base.length() > 13) base = base.substring(0, 13);
        String candidate = base;
        int i = 1;
        // A name is free only when neither the scoreboard nor Recruits uses it.
        while (scoreboard.m_83489_(candidate) != null
                || FactionEvents.recruitsFactionManager.isNameInUse(candidate)) {
            String suffix = String.valueOf(i++);
            candidate = base.substring(0, Math.min(base.length(), 13 - suffix.length())) + suffix;
        }
        return candidate;
    }

    private static DyeColor pickColor(FactionData faction) {
        // floorMod keeps the index in 0–15 for negative hashes, and the result is stable for a
        // given id.
        int idx = Math.floorMod(faction.getId().hashCode(), 16);
        return DyeColor.m_41053_(idx);
    }

    // Banner pattern hashnames used for the field and charge layers.
    private static final String[] FIELD_PATTERNS = {"hh", "hhb", "vh", "vhr", "ms", "cs", "ss", "gra", "gru", "bt", "tt", "bts", "tts", "bri", "ld", "rd"};
    private static final String[] CHARGE_PATTERNS = {"mc", "mr", "cr", "sc", "cs", "ms", "bt", "tt", "bl", "br", "tl", "tr"};

    /** Generate a banner NBT seeded by the faction id: a banner of the base colour with a field,
     *  a charge and sometimes a border, each in a colour differing from the layer before. */
    private static CompoundTag generateBanner(FactionData faction, DyeColor base) {
        // Seeded from the faction id, so the same faction always gets the same pattern layers.
        Random rng = new Random(faction.getId().getMostSignificantBits() ^ faction.getId().getLeastSignificantBits());
        Item bannerItem = ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", base.m_41065_() + "_banner"));
        // Falls back to a fixed banner item when the colour's banner item is not registered.
        ItemStack stack = new ItemStack(bannerItem != null ? bannerItem : Items.f_42660_);

        ListTag patterns = new ListTag();
        DyeColor prev = base; // the stack's own color is the base; layers must differ from the one below
        prev = addPattern(patterns, FIELD_PATTERNS[rng.nextInt(FIELD_PATTERNS.length)], differentColor(rng, prev));
        prev = addPattern(patterns, CHARGE_PATTERNS[rng.nextInt(CHARGE_PATTERNS.length)], differentColor(rng, prev));
        // 4 of the 10 values border the banner. The border only has to differ from the charge,
        // which is why prev is not updated.
        if (rng.nextInt(10) < 4) addPattern(patterns, rng.nextBoolean() ? "bo" : "cbo", differentColor(rng, prev));

        CompoundTag blockEntityTag = new CompoundTag();
        blockEntityTag.m_128365_("Patterns", patterns);
        stack.m_41784_().m_128365_("BlockEntityTag", blockEntityTag);
        // Returns the whole serialized item stack, with the patterns under BlockEntityTag.
        return stack.serializeNBT();
    }

    private static DyeColor addPattern(ListTag patterns, String hashname, DyeColor color) {
        CompoundTag layer = new CompoundTag();
        layer.m_128405_("Color", color.m_41060_());
        layer.m_128359_("Pattern", hashname);
        patterns.add(layer);
        return color;
    }

    private static DyeColor differentColor(Random rng, DyeColor avoid) {
        DyeColor c;
        // Each draw matches the avoided colour with chance 1/16, so the loop ends quickly.
        do {
            c = DyeColor.m_41053_(rng.nextInt(16));
        } while (c == avoid);
        return c;
    }

    private RecruitsFactionBridge() {}
}

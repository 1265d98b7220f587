package com.prinevex.recruitsvillages.client;

import com.prinevex.recruitsvillages.network.DefendWarMessage;
import com.prinevex.recruitsvillages.network.HireFromScreenMessage;
import com.prinevex.recruitsvillages.network.OpenVillageScreenMessage;
import com.prinevex.recruitsvillages.network.OpenVillageScreenMessage.BattleInfo;
import com.prinevex.recruitsvillages.network.OpenVillageScreenMessage.CommitGroupInfo;
import com.prinevex.recruitsvillages.network.OpenVillageScreenMessage.HireOptionInfo;
import com.prinevex.recruitsvillages.network.OpenVillageScreenMessage.MaterialInfo;
import com.prinevex.recruitsvillages.network.OpenVillageScreenMessage.RecruitInfo;
import com.prinevex.recruitsvillages.network.OpenVillageScreenMessage.SmithInfo;
import com.prinevex.recruitsvillages.network.OpenVillageScreenMessage.SupportVillageInfo;
import com.prinevex.recruitsvillages.network.OpenVillageScreenMessage.VillageInfo;
import com.prinevex.recruitsvillages.network.OpenVillageScreenMessage.WarTargetInfo;
import com.prinevex.recruitsvillages.network.OpenVillageScreenMessage.WorkerInfo;
import com.prinevex.recruitsvillages.network.RVNetwork;
import com.prinevex.recruitsvillages.network.RequestVillageDataMessage;
import com.prinevex.recruitsvillages.network.RequestWarMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The faction window: a village dropdown in the header and a sidebar of tabs,
 * each drawing one part of the snapshot the server sends.
 *
 * <ul>
 *   <li><b>Overview</b> — the faction's totals, plus every village</li>
 *   <li><b>Resources</b> — the treasury, stock and production</li>
 *   <li><b>Taxes</b> — the tax table laid against the villagers it is drawn from</li>
 *   <li><b>Construction</b> — the build in progress and what is already standing</li>
 *   <li><b>Population</b> — housing, growth, and the workers by rank</li>
 *   <li><b>Roster</b> — the recruits, what they are wearing, their levels</li>
 *   <li><b>Employment</b> — who works here, what they make, how they rank</li>
 *   <li><b>Diplomacy</b> — war, its cooldown, and the battle history</li>
 *   <li><b>Hiring</b> — what the faction sells, and to which group</li>
 * </ul>
 *
 * <p>Diplomacy and Hiring are <b>members-only</b>. Both tabs stay in the list
 * for everyone, carrying a padlock and an explanation instead of their content.
 *
 * <p>A village owned by a <b>player</b> faction only shows Overview, Roster,
 * Diplomacy and Hiring.
 */
public class VillageScreen extends Screen {

    /**
     * Declaration order is the sidebar order for non-player villages.
     */
    private enum Tab {
        OVERVIEW   ("Overview"),
        RESOURCES  ("Resources"),
        TAXES      ("Taxes"),
        CONSTRUCTION("Construction"),
        POPULATION ("Population"),
        ROSTER     ("Roster"),
        EMPLOYMENT ("Employment"),
        DIPLOMACY  ("Diplomacy"),
        HIRING     ("Hiring");

        final String title;
        Tab(String title) { this.title = title; }
        /** Actions rather than information, so only faction members may use
         *  them. */
        boolean memberOnly() { return this == DIPLOMACY || this == HIRING; }
    }

    /** Fallback group names, used when the server sends none. */
    private static final List<String> DEFAULT_GROUPS =
            List.of("Infantry", "Ranged", "Cavalry", "Ranged Cavalry");

    /** The tab list for a village owned by a player faction. */
    private static final List<Tab> PLAYER_TABS = List.of(
            Tab.OVERVIEW, Tab.ROSTER, Tab.DIPLOMACY, Tab.HIRING);

    // ------------------------------------------------------------------
    // Geometry. One set of numbers, used by layout, drawing and hit tests.
    // ------------------------------------------------------------------
    private static final int W = 304;
    private static final int H = 222;
    private static final int PAD = 8;
    private static final int HEADER_H = 30;
    private static final int SIDEBAR_W = 78;
    private static final int TAB_H = 18;
    private static final int TAB_GAP = 2;
    private static final int DROP_W = 118;
    private static final int DROP_H = 14;
    private static final int DROP_ITEM_H = 12;
    /**
     * Counted in calls to the tick method; see the decrement there.
     */
    private static final int REFRESH_TICKS = 20;

    // Roster layout.
    private static final int GEAR_ICON = 16;
    private static final int LEVEL_W = 16;
    private static final int ROW_H = 18;
    /**
     * Compared against RecruitInfo.role. Any other value is a rank-and-file recruit.
     */
    private static final int ROLE_LEADER = 1;
    private static final int ROLE_GUARD = 2;
    private static final int SCROLL_STEP = ROW_H;
    /** Reserved at a scrolling view's right edge so the scrollbar does not lie
     *  on top of text. */
    private static final int SCROLLBAR_GUTTER = 4;

    // ------------------------------------------------------------------
    // Palette.
    // ------------------------------------------------------------------
    private static final int C_SHADOW   = 0xFF0B0B14;
    private static final int C_PANEL    = 0xFF1B1B2E;
    private static final int C_INSET    = 0xFF15151F;
    private static final int C_BORDER   = 0xFF3A3A55;
    private static final int C_TEXT     = 0xFFFFFFFF;
    private static final int C_DIM      = 0xFFB0B0C0;
    private static final int C_MUTED    = 0xFF7A7A92;
    private static final int C_GOLD     = 0xFFFFD24A;
    private static final int C_GREEN    = 0xFF5FD16A;
    private static final int C_BLUE     = 0xFF6FA8FF;
    private static final int C_TAB_ON   = 0xFF33334F;
    private static final int C_TAB_OFF  = 0xFF20203A;

    // ------------------------------------------------------------------
    // State
    // ------------------------------------------------------------------
    private final String factionName;
    private List<OpenVillageScreenMessage.VillageInfo> villages;
    /** Whether the opener belongs to this faction. Gates every action that
     *  spends it. */
    private boolean member;
    private List<OpenVillageScreenMessage.BattleInfo> battleLog;
    private List<OpenVillageScreenMessage.WarTargetInfo> warTargets;
    private List<OpenVillageScreenMessage.HireOptionInfo> hireOptions;
    /** Group names sent by the server, so "Assign hires" offers the groups the
     *  player actually has instead of a hard-coded set. */
    private List<String> groups;
    /** The opener's own groups, offered when declaring or defending a war. */
    private List<OpenVillageScreenMessage.CommitGroupInfo> commitGroups;
    /** The faction's other villages, offered as support sites. */
    private List<OpenVillageScreenMessage.SupportVillageInfo> supportVillages;
    /**
     * A village row's click area, recorded while Overview draws and read by the next click.
     */
    private record RowHit(int x, int y, int w, int h, UUID id) {}
    private final List<RowHit> villageRows = new ArrayList<>();
    /** The faction's stage as reported by the server; only displayed here. */
    private String warStage;
    private int warCooldownSeconds;
    private int warCooldownTotal;
    private UUID selectedId;
    private int leftPos;
    private int topPos;
    private Tab activeTab = Tab.OVERVIEW;
    private boolean dropdownOpen;
    private int refreshCooldown = REFRESH_TICKS;
    /** Scroll offset of each scrolling tab, kept separately so switching tabs
     *  does not lose the position. */
    private int scrollRoster;
    private int scrollEmployment;
    private int scrollDiplo;
    private int scrollPopulation;
    private int scrollResources;
    /** Derived while drawing, consumed when the wheel arrives. They are fields
     *  for the same reason {@link #villageRows} is: the drawer is where the
     *  content height is actually known. */
    private int maxScrollRoster;
    private int maxScrollEmployment;
    private int maxScrollDiplo;
    private int maxScrollPopulation;
    private int maxScrollResources;

    // War dropdown (available targets) and the group being assigned to hires.
    private boolean warDropdownOpen;
    private boolean groupDropdownOpen;
    private int selectedGroup;
    /** A target that has been chosen and is waiting on the commitment step, or
     *  a defence with no target ({@code confirmTarget == -1}) where the question
     *  is only which groups join the defence. */
    private boolean confirmOpen;
    /**
     * An index into warTargets. It is reset to −1 whenever the panel closes.
     */
    private int confirmTarget = -1;
    /** Commitment picked in the confirm step, by name and by id. Pre-filled with
     *  everything. */
    private final Set<String> warGroupSel = new HashSet<>();
    private final Set<UUID> warSupportSel = new HashSet<>();
    /**
     * Each entry is {x, y, w, h, index}, with the index pointing into commitGroups or
     * supportVillages.
     */
    private final List<int[]> warGroupToggles = new ArrayList<>();
    private final List<int[]> warSupportToggles = new ArrayList<>();
    private int[] warSetupPanelRect;
    /** The confirm step is answering "join the defence?" rather than "which
     *  groups march on this village". */
    private boolean defenseMode;
    private String defenseVillage = "";
    private int[] warButtonRect;
    private int[] groupButtonRect;
    private final List<int[]> hireRowButtons = new ArrayList<>();
    private int[] confirmYesRect, confirmNoRect;
    /** The faction currency's item, read from the snapshot so the treasury row
     *  shows the coin itself rather than assuming the default. */
    private String currencyId = "minecraft:emerald";
    /** The battle report overlay and the entry it shows. */
    private boolean battleReportOpen;
    @Nullable private OpenVillageScreenMessage.BattleInfo battleReport;

    public VillageScreen(OpenVillageScreenMessage m) {
        super(Component.m_237113_(m.factionName));
        this.factionName = m.factionName;
        this.currencyId = m.currencyId;
        this.villages = m.villages;
        this.member = m.member;
        this.battleLog = m.battleLog;
        this.warTargets = m.warTargets;
        this.hireOptions = m.hireOptions;
        this.groups = m.groups;
        this.commitGroups = m.commitGroups;
        this.supportVillages = m.supportVillages;
        this.warStage = m.warStage;
        this.warCooldownSeconds = m.warCooldownSeconds;
        this.warCooldownTotal = m.warCooldownTotal;
        int openedIndex = m.openedIndex;
        // An out-of-range or negative opened index falls back to the first village. With no
        // villages at all, nothing is selected.
        VillageInfo opened = openedIndex >= 0 && openedIndex < villages.size()
                ? villages.get(openedIndex)
                : villages.isEmpty() ? null : villages.get(0);
        this.selectedId = opened == null ? null : opened.id;
        // A lone village skips the rollup and opens on Resources. Player villages do not offer
        // Resources, so for them the render step falls back to Overview.
        if (villages.size() == 1) {
            this.activeTab = Tab.RESOURCES;
        }
        // Opened to defend a village: land on Diplomacy with the defend
        // prompt already up.
        if (m.defendPrompt) {
            // This runs after the single-village default, so a defend prompt always wins the
            // starting tab.
            this.activeTab = Tab.DIPLOMACY;
            this.defenseMode = true;
            this.defenseVillage = m.defendVillage;
            this.confirmOpen = true;
            // Must come after commitGroups and supportVillages are assigned above, because it
            // reads both lists.
            initWarSelection();
        }
    }

    /** Applies a refreshed snapshot to the open window. */
    public void updateData(OpenVillageScreenMessage m) {
        List<VillageInfo> incoming = m.villages;
        // An empty village list keeps the one already shown.
        if (!incoming.isEmpty()) {
            // selectedId is left alone. If the selected village has gone from the new list, {@link
            // #selected} falls back to the first entry.
            this.villages = incoming;
        }
        this.currencyId = m.currencyId;
        this.member = m.member;
        this.battleLog = m.battleLog;
        this.warTargets = m.warTargets;
        this.hireOptions = m.hireOptions;
        this.groups = m.groups;
        this.commitGroups = m.commitGroups;
        this.supportVillages = m.supportVillages;
        this.warStage = m.warStage;
        this.warCooldownSeconds = m.warCooldownSeconds;
        this.warCooldownTotal = m.warCooldownTotal;
    }

    /** Pre-fill the commitment step with every group and support village. */
    private void initWarSelection() {
        // The selections hold group names and village ids rather than list positions, so a refresh
        // that reorders the lists keeps each choice attached to the same group or village.
        warGroupSel.clear();
        for (OpenVillageScreenMessage.CommitGroupInfo g : commitGroups) {
            warGroupSel.add(g.name);
        }
        warSupportSel.clear();
        for (OpenVillageScreenMessage.SupportVillageInfo s : supportVillages) {
            warSupportSel.add(s.id);
        }
    }

    /** The groups shown to the user, falling back to the defaults when the
     *  server sent none. */
    private List<String> effectiveGroups() {
        // An empty server list shows the four defaults, so the hire group button always has a
        // label and an index 0.
        return groups.isEmpty() ? DEFAULT_GROUPS : groups;
    }

    /** The tabs this village answers to, in display order. */
    private List<Tab> visibleTabs() {
        VillageInfo sel = selected();
        // Player villages get a fixed four-tab list. All others get every Tab in declaration
        // order.
        return sel != null && sel.playerFaction ? PLAYER_TABS : List.of(Tab.values());
    }

    @Override
    protected void m_7856_() {
        // Example: with f_96543_ at 480, leftPos is (480 − 304)/2 = 88.
        leftPos = (this.f_96543_ - W) / 2;
        topPos = (this.f_96544_ - H) / 2;
    }

    /** Periodically asks the server for fresh data on the selected village. */
    @Override
    public void m_86600_() {
        // The counter starts at REFRESH_TICKS and is decremented before the test, so a request
        // goes out on every twentieth call, starting with the twentieth. Nothing is sent while no
        // village is selected.
        if (--refreshCooldown > 0) {
            return;
        }
        refreshCooldown = REFRESH_TICKS;
        VillageInfo sel = selected();
        if (sel != null) {
            RVNetwork.CHANNEL.sendToServer(new RequestVillageDataMessage(sel.id));
        }
    }

    @Nullable
    private VillageInfo selected() {
        for (VillageInfo v : villages) {
            if (v.id.equals(selectedId)) {
                return v;
            }
        }
        // A null selectedId matches nothing, so it also lands here. The result is the first
        // village, or null only when the list is empty.
        return villages.isEmpty() ? null : villages.get(0);
    }

    // ==================================================================
    // Rendering
    // ==================================================================

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        this.m_280273_(g);

        // Layered frame: drop shadow, body, rule under the header.
        g.m_280509_(leftPos - 2, topPos - 2, leftPos + W + 2, topPos + H + 2, C_SHADOW);
        g.m_280509_(leftPos, topPos, leftPos + W, topPos + H, C_PANEL);
        g.m_280509_(leftPos, topPos + HEADER_H - 1, leftPos + W, topPos + HEADER_H, C_BORDER);

        // The tab list changes with the village; fall back to Overview when
        // the active tab is not offered for this one.
        if (!visibleTabs().contains(activeTab)) {
            // This check runs before the header and sidebar are drawn, so the highlighted tab and
            // the drawn content always agree within one frame.
            activeTab = Tab.OVERVIEW;
        }

        renderHeader(g, mouseX, mouseY);
        renderTabs(g, mouseX, mouseY);

        int x = contentX();
        int y = contentY();

        switch (activeTab) {
            case OVERVIEW    -> renderOverview(g, x, y, mouseX, mouseY);
            case RESOURCES   -> renderResources(g, x, y);
            case TAXES       -> renderTaxes(g, x, y);
            case CONSTRUCTION-> renderConstruction(g, x, y);
            case POPULATION  -> renderPopulation(g, x, y);
            case ROSTER      -> renderRoster(g, x, y);
            case EMPLOYMENT  -> renderEmployment(g, x, y);
            case DIPLOMACY   -> renderDiplomacy(g, x, y, mouseX, mouseY);
            case HIRING      -> renderHiring(g, x, y, mouseX, mouseY);
        }

        // Anything drawn as an overlay must come last, above every tab.
        if (dropdownOpen || warDropdownOpen || groupDropdownOpen || confirmOpen || battleReportOpen) {
            // Everything between this call and the matching one at the end of the block is drawn
            // in one shared state. The two calls must stay paired.
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(0, 0, 400);
            if (dropdownOpen) renderDropdownList(g, mouseX, mouseY);
            if (warDropdownOpen) renderWarDropdown(g, mouseX, mouseY);
            if (groupDropdownOpen) renderGroupDropdown(g, mouseX, mouseY);
            if (confirmOpen) renderConfirm(g, mouseX, mouseY);
            if (battleReportOpen) renderBattleReport(g, mouseX, mouseY);
            g.m_280168_().m_85849_();
        }

        super.m_88315_(g, mouseX, mouseY, partial);
    }

    // ---------------- Header + dropdown ----------------

    private void renderHeader(GuiGraphics g, int mouseX, int mouseY) {
        // Left: the faction and how many villages it runs.
        int nameMax = dropX() - (leftPos + PAD + 2) - 6;
        // The name budget runs from its left edge to 6 px short of the dropdown: 178 − 10 − 6 =
        // 162 px.
        g.m_280056_(this.f_96547_, trim(factionName, nameMax), leftPos + PAD + 2, topPos + 7, C_GOLD, false);
        String count = villages.size() + (villages.size() == 1 ? " village" : " villages");
        g.m_280056_(this.f_96547_, count, leftPos + PAD + 2, topPos + 18, C_MUTED, false);

        // Right: the village dropdown.
        renderDropdownButton(g, mouseX, mouseY);
    }

    /**
     * leftPos + 304 − 8 − 118 = leftPos + 178, which puts the dropdown flush with the right
     * padding.
     */
    private int dropX() { return leftPos + W - PAD - DROP_W; }
    private int dropY() { return topPos + 8; }

    private void renderDropdownButton(GuiGraphics g, int mouseX, int mouseY) {
        int x = dropX(), y = dropY();
        boolean hover = inside(mouseX, mouseY, x, y, DROP_W, DROP_H);
        outlined(g, x, y, DROP_W, DROP_H, hover || dropdownOpen ? C_TAB_ON : C_INSET, C_BORDER);

        VillageInfo sel = selected();
        String label = sel == null ? "—" : (sel.capital ? "★ " : "") + sel.name;
        g.m_280056_(this.f_96547_, trim(label, DROP_W - 18), x + 4, y + 3, hover ? C_TEXT : C_DIM, false);
        g.m_280056_(this.f_96547_, dropdownOpen ? "▲" : "▼", x + DROP_W - 11, y + 3, C_GOLD, false);
    }

    private void renderDropdownList(GuiGraphics g, int mouseX, int mouseY) {
        int x = dropX(), y = dropY() + DROP_H;
        // The height is one 12 px item per village plus 2 px. Three villages give 38 px. The click
        // handler finds each item at the same y + 1 + i × DROP_ITEM_H offset.
        int h = villages.size() * DROP_ITEM_H + 2;

        g.m_280509_(x - 1, y - 1, x + DROP_W + 1, y + h + 1, C_SHADOW);
        g.m_280509_(x, y, x + DROP_W, y + h, C_INSET);

        for (int i = 0; i < villages.size(); i++) {
            VillageInfo v = villages.get(i);
            int iy = y + 1 + i * DROP_ITEM_H;
            boolean hover = inside(mouseX, mouseY, x, iy, DROP_W, DROP_ITEM_H);
            if (hover) {
                g.m_280509_(x, iy, x + DROP_W, iy + DROP_ITEM_H, C_TAB_ON);
            }
            boolean isSel = v.id.equals(selectedId);
            String label = (v.capital ? "★ " : "  ") + v.name;
            g.m_280056_(this.f_96547_, trim(label, DROP_W - 34), x + 4, iy + 2,
                    isSel ? C_GOLD : hover ? C_TEXT : C_DIM, false);

            String pop = v.population() + "/" + v.capacity;
            g.m_280056_(this.f_96547_, pop, x + DROP_W - 4 - this.f_96547_.m_92895_(pop), iy + 2, C_MUTED, false);
        }
    }

    // ---------------- Tab sidebar ----------------

    private void renderTabs(GuiGraphics g, int mouseX, int mouseY) {
        List<Tab> tabs = visibleTabs();
        for (int i = 0; i < tabs.size(); i++) {
            Tab tab = tabs.get(i);
            int x = leftPos + PAD;
            int y = tabY(i);
            boolean active = tab == activeTab;
            boolean hover = inside(mouseX, mouseY, x, y, SIDEBAR_W, TAB_H);

            g.m_280509_(x, y, x + SIDEBAR_W, y + TAB_H, active ? C_TAB_ON : hover ? 0xFF2A2A45 : C_TAB_OFF);
            if (active) {
                g.m_280509_(x, y, x + 2, y + TAB_H, C_GOLD);
            }
            boolean locked = tab.memberOnly() && !member;
            int color = locked ? C_MUTED : active ? C_TEXT : C_DIM;
            g.m_280056_(this.f_96547_, tab.title, x + 8, y + 5, color, false);

            // A padlock beats greying it out alone: the player should know the
            // tab exists, not think the feature is broken.
            if (locked) {
                padlock(g, x + SIDEBAR_W - 11, y + 5);
            }
        }
    }

    /** A six-by-seven padlock in two colours. */
    private void padlock(GuiGraphics g, int x, int y) {
        g.m_280509_(x + 1, y, x + 5, y + 1, C_MUTED);          // shackle top
        g.m_280509_(x, y + 1, x + 1, y + 3, C_MUTED);          // shackle left
        g.m_280509_(x + 5, y + 1, x + 6, y + 3, C_MUTED);      // shackle right
        g.m_280509_(x, y + 3, x + 6, y + 7, C_GOLD);           // case
    }

    private int tabY(int index) {
        // Tab i starts at topPos + 34 + 20i. The ninth tab (i = 8) ends at topPos + 212, inside
        // the frame's bottom padding.
        return topPos + HEADER_H + 4 + index * (TAB_H + TAB_GAP);
    }

    private int contentX() {
        return leftPos + PAD + SIDEBAR_W + 6;
    }

    private int contentY() {
        return topPos + HEADER_H + 4;
    }

    private int contentW() {
        // 304 − 8 − 78 − 6 − 8 = 204 px, the width every tab lays its columns against.
        return W - PAD - SIDEBAR_W - 6 - PAD;
    }

    // ==================================================================
    // Tabs
    // ==================================================================

    // ---------------- Overview ----------------

    private void renderOverview(GuiGraphics g, int x, int y, int mouseX, int mouseY) {
        // Faction-wide rollup.
        int pop = 0, beds = 0, rec = 0, civ = 0, em = 0, tax = 0;
        for (VillageInfo v : villages) {
            pop += v.population();
            beds += v.capacity;
            rec += v.recruits;
            civ += v.civilians;
            em += v.emeralds;
            tax += v.taxTotal();
        }

        y = section(g, "Faction totals", x, y);
        if (warStage != null && !warStage.isEmpty()) {
            // Any stage other than "GROWING" is shown as Expanding.
            boolean growing = warStage.equals("GROWING");
            y = labelled(g, "Status", growing ? "Growing" : "Expanding", x, y,
                    growing ? C_GREEN : 0xFFE05555);
        }
        y = labelled(g, "Population", pop + " / " + beds + " beds", x, y, C_TEXT);
        bar(g, x, y, contentW(), 4, beds == 0 ? 0f : pop / (float) beds, C_GREEN);
        y += 9;
        y = labelled(g, "Recruits", String.valueOf(rec), x, y, C_TEXT);
        y = labelled(g, "Villagers", String.valueOf(civ), x, y, C_TEXT);
        y = labelled(g, "Emeralds", String.valueOf(em), x, y, C_GOLD);
        y = labelled(g, "Tax / collection", "+" + tax, x, y, C_GREEN);

        y += 3;
        y = section(g, "Villages", x, y);
        // Column headers, so each number says what it is.
        g.m_280056_(this.f_96547_, "pop", x + 104, y, C_MUTED, false);
        g.m_280056_(this.f_96547_, "rec", x + 138, y, C_MUTED, false);
        g.m_280056_(this.f_96547_, "tax", x + 168, y, C_MUTED, false);
        y += 10;

        // The hit boxes are rebuilt from what is drawn. Rows cut off at topPos+208 get none, so
        // only visible villages can be clicked.
        villageRows.clear();
        for (VillageInfo v : villages) {
            // No scrolling here: rows that would run past the frame are not drawn.
            if (y > topPos + H - 14) {
                break;
            }
            // The whole row selects that village.
            villageRows.add(new RowHit(x - 2, y - 2, contentW(), DROP_ITEM_H - 1, v.id));
            boolean isSel = v.id.equals(selectedId);
            boolean hover = inside(mouseX, mouseY, x - 2, y - 2, contentW(), DROP_ITEM_H - 1);
            if (isSel) {
                g.m_280509_(x - 2, y - 2, x + contentW(), y + 9, C_TAB_ON);
            } else if (hover) {
                g.m_280509_(x - 2, y - 2, x + contentW(), y + 9, 0xFF262640);
            }

            if (v.playerFaction) {
                // Player villages show no population or tax figures.
                g.m_280056_(this.f_96547_, trim("♟ " + v.name + " (player)", 100), x, y,
                        isSel ? C_GOLD : C_BLUE, false);
                g.m_280056_(this.f_96547_, "—", x + 104, y, C_MUTED, false);
                g.m_280056_(this.f_96547_, String.valueOf(v.recruits), x + 138, y, C_DIM, false);
                g.m_280056_(this.f_96547_, "—", x + 168, y, C_MUTED, false);
            } else {
                g.m_280056_(this.f_96547_, trim((v.capital ? "★ " : "  ") + v.name, 100), x, y,
                        isSel ? C_GOLD : C_TEXT, false);
                g.m_280056_(this.f_96547_, v.population() + "/" + v.capacity, x + 104, y, C_DIM, false);
                g.m_280056_(this.f_96547_, String.valueOf(v.recruits), x + 138, y, C_DIM, false);
                g.m_280056_(this.f_96547_, "+" + v.taxTotal(), x + 168, y, C_DIM, false);
            }
            y += 11;
        }
    }

    // ---------------- Resources (treasury + stock) ----------------

    private void renderResources(GuiGraphics g, int x, int yTop) {
        VillageInfo v = selected();
        if (v == null) {
            return;
        }
        int viewTop = yTop;
        int viewBottom = topPos + H - PAD;
        // Content is drawn clipped to the view and scrolled; the width leaves
        // room for the scrollbar.
        final int cw = contentW() - SCROLLBAR_GUTTER;
        g.m_280588_(x - 2, viewTop, x + contentW(), viewBottom);
        int y = viewTop - scrollResources;
        // The starting position, including the scroll offset, is kept so the content height can be
        // worked out once drawing ends.
        int start = y;

        y = section(g, "Treasury", x, y, cw);
        // Rendered from the currency item itself rather than assuming emeralds.
        ItemStack coin = stackOf(currencyId);
        y = itemRow(g, coin, coin.m_41786_().getString(), String.valueOf(v.emeralds), x, y, cw);
        // Other items the treasury holds besides coin.
        for (MaterialInfo m : v.stock) {
            ItemStack icon = stackOf(m.itemId);
            y = itemRow(g, icon, icon.m_41786_().getString(), String.valueOf(m.count), x, y, cw);
        }
        // With the treasury full, say so and show the worker bonus instead.
        y = (v.maxTreasury > 0 && v.emeralds >= v.maxTreasury)
                ? labelled(g, "Tax", "full — workers +" + v.workBonus + "%", x, y, C_GOLD, cw)
                : labelled(g, "Tax income", "+" + v.taxTotal() + " / collection", x, y, C_GREEN, cw);

        y += 2;
        y = section(g, "Food production", x, y, cw);
        List<WorkerInfo> foodWorkers = new ArrayList<>();
        for (WorkerInfo w : v.workers) {
            if ("farm".equals(w.job) || "butcher".equals(w.job)) {
                foodWorkers.add(w);
            }
        }
        if (foodWorkers.isEmpty()) {
            g.m_280056_(this.f_96547_, "No food worker yet", x, y, C_MUTED, false);
            y += 12;
        } else {
            for (WorkerInfo w : foodWorkers) {
                ItemStack icon = stackOf(w.itemId);
                y = itemRow(g, icon, icon.m_41786_().getString(), "+" + w.count, x, y, cw);
            }
        }

        // What the village's other workers produce; omitted while empty.
        if (!v.materials.isEmpty()) {
            y += 2;
            y = section(g, "Material production", x, y, cw);
            for (MaterialInfo m : v.materials) {
                ItemStack icon = stackOf(m.itemId);
                y = itemRow(g, icon, icon.m_41786_().getString(), "+" + m.count, x, y, cw);
            }
        }
        y += 4;
        y = harvestBar(g, v, x, y, cw);

        g.m_280618_();
        // y − start is the full content height, since start was taken before scrolling shifted
        // anything. The view is topPos+214 minus contentY, which is 180 px. The maximum can only
        // be known after drawing, which is why the clamp comes after the content.
        maxScrollResources = Math.max(0, y - start - (viewBottom - viewTop));
        scrollResources = Mth.m_14045_(scrollResources, 0, maxScrollResources);
        scrollbar(g, x + contentW() - 2, viewTop, viewBottom - viewTop,
                scrollResources, maxScrollResources);
    }

    // ---------------- Taxes (by tier) ----------------

    private static final String[] TIER_LABELS = {
            "Unemployed", "Novice", "Apprentice", "Journeyman", "Expert", "Master"};

    private void renderTaxes(GuiGraphics g, int x, int y) {
        VillageInfo v = selected();
        if (v == null) {
            return;
        }
        // Both this array and taxRates are indexed 0..5 below, so each must hold at least six
        // entries.
        int[] counts = v.villagersByTier();

        y = section(g, "Income by villager", x, y);
        // Column heads: count is how many there are, earns is what they bring.
        String earns = "earns";
        g.m_280056_(this.f_96547_, "count", x + contentW() - 74, y, C_MUTED, false);
        g.m_280056_(this.f_96547_, earns, x + contentW() - this.f_96547_.m_92895_(earns), y, C_MUTED, false);
        y += 10;

        for (int tier = 0; tier <= 5; tier++) {
            int count = counts[tier];
            // Example: three Apprentices (tier 2) at a rate of 2 each bring in +6.
            int earned = count * v.taxRates[tier];

            // Greyed when empty, so a row of zeros does not read as noise.
            int color = count > 0 ? C_TEXT : C_MUTED;
            String label = TIER_LABELS[tier] + (tier == 0 ? "" : " (T" + tier + ")");
            g.m_280056_(this.f_96547_, label, x, y, color, false);

            // The rate each villager of this tier pays per collection.
            String each = "×" + v.taxRates[tier];
            g.m_280056_(this.f_96547_, String.valueOf(count), x + contentW() - 74, y, C_DIM, false);
            g.m_280056_(this.f_96547_, each, x + contentW() - 40, y, C_MUTED, false);
            String total = "+" + earned;
            g.m_280056_(this.f_96547_, total, x + contentW() - this.f_96547_.m_92895_(total), y, earned > 0 ? C_GREEN : C_MUTED, false);
            y += 11;
        }

        y += 3;
        g.m_280509_(x, y, x + contentW(), y + 1, C_BORDER);
        y += 5;
        y = labelled(g, "Next collection", "+" + v.taxTotal() + " " + stackOf(currencyId).m_41786_().getString(), x, y, C_GOLD);
        y += 4;

        // The time left on its own line, the bar below it carrying the fraction.
        String eta = time(v.taxEtaSeconds);
        g.m_280056_(this.f_96547_, "Collected in", x, y, C_DIM, false);
        g.m_280056_(this.f_96547_, eta, x + contentW() - this.f_96547_.m_92895_(eta), y, C_GOLD, false);
        y += 10;
        // A zero or negative interval draws an empty bar instead of dividing by zero.
        float frac = v.taxInterval <= 0 ? 0f : v.taxProgress / (float) v.taxInterval;
        bar(g, x, y, contentW(), 6, frac, C_GREEN);
    }

    // ---------------- Construction ----------------

    private void renderConstruction(GuiGraphics g, int x, int y) {
        VillageInfo v = selected();
        if (v == null) {
            return;
        }

        y = section(g, "Under construction", x, y);
        if (v.buildType.isEmpty()) {
            g.m_280056_(this.f_96547_, "Nothing queued", x, y, C_MUTED, false);
            y += 10;
            // Say what would start one: an empty line otherwise reads as broken.
            g.m_280056_(this.f_96547_, "A house is queued when every bed", x, y, C_MUTED, false);
            y += 9;
            g.m_280056_(this.f_96547_, "is taken.", x, y, C_MUTED, false);
            y += 12;
        } else {
            g.m_280480_(structureIcon(v.buildType), x, y - 4);
            g.m_280056_(this.f_96547_, prettyName(v.buildType), x + 20, y, C_TEXT, false);
            // The "ready" test comes first, so a finished build never shows "stalled". Example:
            // progress 30 of 45 is 0.667, which prints "67% built".
            float frac = v.buildThreshold <= 0 ? 0f : v.buildProgress / (float) v.buildThreshold;
            // Full progress reads "ready"; a negative estimate means no progress
            // is being made.
            String status = frac >= 1f ? "ready"
                    : v.buildEtaSeconds < 0 ? "stalled"
                    : time(v.buildEtaSeconds);
            g.m_280056_(this.f_96547_, status, x + contentW() - this.f_96547_.m_92895_(status), y, C_GOLD, false);
            y += 14;
            bar(g, x, y, contentW(), 6, frac, C_BLUE);
            y += 9;
            g.m_280056_(this.f_96547_, Math.round(frac * 100) + "% built", x, y, C_DIM, false);
            // The whole bill, the land claim included.
            int total = v.buildCost + v.buildChunkCost;
            String cost = "costs " + total + "e";
            g.m_280056_(this.f_96547_, cost, x + contentW() - this.f_96547_.m_92895_(cost), y, C_MUTED, false);
            y += 12;
            // Only when the build needs land claimed.
            if (v.buildChunkCost > 0) {
                g.m_280056_(this.f_96547_, "+" + v.buildChunkCost + "e to claim land", x, y, C_MUTED, false);
                y += 12;
            }
            y += 2;
        }

        y += 2;
        y = section(g, "Standing buildings", x, y);
        // Types are listed in first-seen order with a count each. Like the Overview list, this one
        // does not scroll and stops at topPos+208.
        for (String type : distinct(v.builtTypes)) {
            if (y > topPos + H - 14) {
                break;
            }
            int n = count(v.builtTypes, type);
            g.m_280480_(structureIcon(type), x, y - 4);
            g.m_280056_(this.f_96547_, prettyName(type), x + 20, y, C_DIM, false);
            String c = "x" + n;
            g.m_280056_(this.f_96547_, c, x + contentW() - this.f_96547_.m_92895_(c), y, C_TEXT, false);
            y += 16;
        }
    }

    // ---------------- Population ----------------

    private void renderPopulation(GuiGraphics g, int x, int yTop) {
        VillageInfo v = selected();
        if (v == null) {
            return;
        }
        int viewTop = yTop;
        int viewBottom = topPos + H - PAD;
        // Content is drawn clipped to the view and scrolled; the width leaves
        // room for the scrollbar.
        final int cw = contentW() - SCROLLBAR_GUTTER;
        g.m_280588_(x - 2, viewTop, x + contentW(), viewBottom);
        int y = viewTop - scrollPopulation;
        int start = y;

        y = section(g, "Housing", x, y, cw);
        y = labelled(g, "Beds used", v.population() + " / " + v.capacity, x, y, C_TEXT, cw);
        // Only a capacity of exactly zero is guarded here.
        bar(g, x, y, cw, 5, v.capacity == 0 ? 0f : v.population() / (float) v.capacity, C_GREEN);
        y += 11;

        y = section(g, "Growth", x, y, cw);
        y = labelled(g, "Next villagers", time(v.popEtaSeconds), x, y, C_GOLD, cw);
        bar(g, x, y, cw, 5, v.popInterval == 0 ? 0f : v.popProgress / (float) v.popInterval, C_GREEN);
        y += 11;

        y = section(g, "Residents", x, y, cw);
        y = itemRow(g, new ItemStack(Items.f_42383_), "Recruits", String.valueOf(v.recruits), x, y, cw);
        y = itemRow(g, new ItemStack(Items.f_42601_), "Villagers, jobless", String.valueOf(v.jobless), x, y, cw);
        y = itemRow(g, new ItemStack(Items.f_42405_), "Villagers, employed", String.valueOf(v.employed()), x, y, cw);

        y += 2;
        y = section(g, "Workers by rank", x, y, cw);
        // Only levels 1 to 5 are counted. Workers at any other level appear in no rank row.
        for (int level = 1; level <= 5; level++) {
            int n = 0;
            for (WorkerInfo w : v.workers) {
                if (w.level == level) {
                    n++;
                }
            }
            g.m_280056_(this.f_96547_, rankName(level), x + 4, y, n > 0 ? C_TEXT : C_MUTED, false);
            String c = String.valueOf(n);
            g.m_280056_(this.f_96547_, c, x + cw - this.f_96547_.m_92895_(c), y, n > 0 ? C_GOLD : C_MUTED, false);
            y += 11;
        }

        g.m_280618_();
        maxScrollPopulation = Math.max(0, y - start - (viewBottom - viewTop));
        scrollPopulation = Mth.m_14045_(scrollPopulation, 0, maxScrollPopulation);
        scrollbar(g, x + contentW() - 2, viewTop, viewBottom - viewTop,
                scrollPopulation, maxScrollPopulation);
    }

    // ---------------- Employment ----------------

    private void renderEmployment(GuiGraphics g, int x, int y) {
        VillageInfo v = selected();
        if (v == null) {
            return;
        }

        // Harvest timer first, then the armour smith when the village has one.
        y = harvestBar(g, v, x, y);
        if (v.smith.present) {
            y += 2;
            y = forgeBar(g, v.smith, x, y);
        }

        y += 2;
        y = section(g, "Employed villagers", x, y);

        if (v.workers.isEmpty()) {
            g.m_280056_(this.f_96547_, "Nobody is employed here yet.", x, y, C_MUTED, false);
            y += 10;
            // Pointing at the cause beats pointing at the empty list.
            g.m_280056_(this.f_96547_, "A farm or butcher hires one", x, y, C_MUTED, false);
            y += 9;
            g.m_280056_(this.f_96547_, "jobless villager when it is built.", x, y, C_MUTED, false);
            // This is zeroed here so a maximum left over from a longer village cannot let the
            // wheel scroll an empty list.
            this.maxScrollEmployment = 0;
            return;
        }

        // Scrolling list of worker cards below the bars.
        int viewTop = y;
        int viewBottom = topPos + H - PAD;
        // Example without a smith: the bars and heading push viewTop to topPos+70, leaving a 144
        // px view. Five cards of 47 px make 235 px, so maxScroll is 91. A smith's forge bar adds
        // 33 px above the list and shrinks the view to match.
        this.maxScrollEmployment = Math.max(0,
                v.workers.size() * CARD_H - (viewBottom - viewTop));
        this.scrollEmployment = Mth.m_14045_(scrollEmployment, 0, maxScrollEmployment);
        g.m_280588_(x - 2, viewTop, x + contentW(), viewBottom);
        int cy = viewTop - this.scrollEmployment;
        for (WorkerInfo w : v.workers) {
            renderWorkerCard(g, w, x, cy);
            cy += CARD_H;
        }
        g.m_280618_();
        scrollbar(g, x + contentW() - 2, viewTop, viewBottom - viewTop,
                scrollEmployment, maxScrollEmployment);
    }

    /** Armour pieces in the order the smith's piece index counts them. */
    private static final String[] PIECE_NAMES = {"Helmet", "Chestplate", "Leggings", "Boots"};

    private int forgeBar(GuiGraphics g, SmithInfo s, int x, int y) {
        int w = contentW();

        // Whether the smith is forging, has nothing to do, or lacks leather.
        String status;
        if (s.active) {
            // The piece index is clamped to 0..3, so a value outside the range names the first or
            // last piece instead of overrunning the array.
            status = "Forging " + PIECE_NAMES[Mth.m_14045_(s.piece, 0, PIECE_NAMES.length - 1)];
        } else if (s.allArmoured) {
            status = "Nothing to forge";
        } else {
            status = "Needs " + s.leatherPerSet + " leather";
        }
        g.m_280056_(this.f_96547_, "Armour smith", x, y, C_MUTED, false);
        g.m_280056_(this.f_96547_, status, x + w - this.f_96547_.m_92895_(status), y,
                s.active ? C_GOLD : C_MUTED, false);
        y += 10;

        float frac = s.total <= 0 ? 0f : Mth.m_14036_(s.ticks / (float) s.total, 0f, 1f);
        bar(g, x, y, w, 6, s.active ? frac : 0f, C_GOLD);

        // Four segments over the fill, one per piece of the set.
        for (int i = 1; i < 4; i++) {
            // The dividers sit at quarters of the bar. With a width of 204 px they fall at 51, 102
            // and 153.
            int dx = x + w * i / 4;
            g.m_280509_(dx, y, dx + 1, y + 6, C_BORDER);
        }
        y += 9;
        if (s.active) {
            // Ticks are turned into seconds at 20 per second. Example: total 2400 and ticks 600
            // leave 1800 ticks, which is 90 s and prints "1m 30s".
            int left = Math.max(0, s.total - s.ticks) / 20;
            String remaining = time(left);
            g.m_280056_(this.f_96547_, "Set finishes in", x, y, C_DIM, false);
            g.m_280056_(this.f_96547_, remaining, x + w - this.f_96547_.m_92895_(remaining), y, C_GOLD, false);
        } else {
            g.m_280056_(this.f_96547_, s.leather + " leather in store", x, y, C_DIM, false);
        }
        return y + 12;
    }

    /** Height of one worker card, spacing included. */
    private static final int CARD_H = 47;

    private void renderWorkerCard(GuiGraphics g, WorkerInfo w, int x, int y) {
        int w0 = contentW();
        g.m_280509_(x - 2, y, x + w0, y + CARD_H - 3, C_INSET);
        g.m_280509_(x - 2, y, x - 2 + 2, y + CARD_H - 3, C_GOLD);

        y += 3;
        ItemStack produce = stackOf(w.itemId);
        g.m_280056_(this.f_96547_, rankName(w.level) + " " + jobTitle(w.job), x + 4, y, C_GOLD, false);
        g.m_280480_(produce, x + w0 - 20, y - 4);
        if (w.count > 0) {
            String amount = "+" + w.count;
            g.m_280056_(this.f_96547_, amount, x + w0 - 22 - this.f_96547_.m_92895_(amount), y, C_TEXT, false);
        }

        y += 12;
        String makes = switch (w.job) {
            case "armoursmith" -> "Works hide and metal into armour";
            case "weaponsmith" -> "Grinds metal into swords and axes";
            case "mine" -> "Brings up ore for the smiths";
            default -> "Makes " + produce.m_41786_().getString();
        };
        g.m_280056_(this.f_96547_, trim(makes, w0 - 30), x + 4, y, C_DIM, false);

        y += 11;
        // A negative xpForNext marks a worker with no next rank. The bar is then drawn full and
        // only the total xp is shown.
        if (w.xpForNext < 0) {
            bar(g, x + 4, y, w0 - 8, 4, 1f, C_GOLD);
            y += 6;
            g.m_280056_(this.f_96547_, "Fully trained · " + w.xp + " xp", x + 4, y, C_GOLD, false);
        } else {
            // Progress through the current rank's span, with both ends named.
            int span = Math.max(1, w.xpForNext - w.xpFloor);
            // Progress is measured within the current rank's band. Example: floor 100, next 250
            // and xp 175 give 75/150, so the bar is half full. The span is at least 1, so equal
            // bounds cannot divide by zero.
            float frac = Mth.m_14036_((w.xp - w.xpFloor) / (float) span, 0f, 1f);
            bar(g, x + 4, y, w0 - 8, 4, frac, C_GREEN);
            y += 6;
            String xp = w.xp + " / " + w.xpForNext + " xp";
            g.m_280056_(this.f_96547_, "To " + rankName(w.level + 1), x + 4, y, C_DIM, false);
            g.m_280056_(this.f_96547_, xp, x + w0 - 4 - this.f_96547_.m_92895_(xp), y, C_DIM, false);
        }
    }

    // ---------------- Roster ----------------

    private void renderRoster(GuiGraphics g, int x, int y) {
        VillageInfo v = selected();
        if (v == null) {
            return;
        }

        y = labelled(g, "Army", v.roster.size() + (v.roster.size() == 1 ? " recruit" : " recruits"), x, y, C_TEXT);

        y += 2;
        y = section(g, "Roster", x, y);
        // Headings over the kit and level columns.
        g.m_280056_(this.f_96547_, "kit", gearX(), y, C_MUTED, false);
        String lv = "lvl";
        g.m_280056_(this.f_96547_, lv, x + contentW() - 4 - this.f_96547_.m_92895_(lv), y, C_MUTED, false);
        y += 10;

        if (v.roster.isEmpty()) {
            g.m_280056_(this.f_96547_, "No recruits. The village is undefended.", x, y, C_MUTED, false);
            this.maxScrollRoster = 0;
            return;
        }

        int viewTop = y;
        int viewBottom = topPos + H - PAD;
        // Example: the view holds ten 18 px rows; a roster of 14 (252 px) in a 180 px view gives a
        // maxScroll of 72.
        this.maxScrollRoster = Math.max(0, v.roster.size() * ROW_H - (viewBottom - viewTop));
        this.scrollRoster = Mth.m_14045_(scrollRoster, 0, maxScrollRoster);
        g.m_280588_(x - 2, viewTop, x + contentW(), viewBottom);
        int ry = viewTop - this.scrollRoster;
        for (RecruitInfo r : v.roster) {
            renderRosterRow(g, r, x, ry);
            ry += ROW_H;
        }
        g.m_280618_();
        scrollbar(g, x + contentW() - 2, viewTop, viewBottom - viewTop,
                scrollRoster, maxScrollRoster);
    }

    private void renderRosterRow(GuiGraphics g, RecruitInfo r, int x, int y) {
        // Leaders and guards get a full-width band and no indent, so they
        // stand out from the rank and file.
        boolean head = r.role == ROLE_LEADER || r.role == ROLE_GUARD;
        if (head) {
            g.m_280509_(x - 2, y, x + contentW(), y + ROW_H - 1, 0xFF2C2C46);
        }
        // Only roles 1 and 2 count as heads. Every other role value is indented and drawn in plain
        // text.
        int indent = head ? 0 : 6;

        String mark = r.role == ROLE_LEADER ? "★ "
                : r.role == ROLE_GUARD ? "✦ " : "";
        // The recruit's own title, or the entity type's name when it has none.
        String title = r.title.isEmpty() ? recruitName(r.typeId) : r.title;
        int colour = r.role == ROLE_LEADER ? C_GOLD
                : r.role == ROLE_GUARD ? C_BLUE
                : C_TEXT;
        // The title budget is gearX − x − indent − 4. That is 104 px for leaders and guards and 98
        // px for everyone else.
        g.m_280056_(this.f_96547_, trim(mark + title, gearX() - x - indent - 4), x + indent, y + 5, colour, false);

        gearIcons(g, gearX(), y, r.armourIds, r.weaponId);

        String lv = String.valueOf(r.level);
        g.m_280056_(this.f_96547_, lv, x + contentW() - 4 - this.f_96547_.m_92895_(lv), y + 5, C_DIM, false);
    }

    /** The armour pieces then the weapon, each at a fixed icon pitch, with an
     *  empty slot painted dark rather than stepped over. */
    private void gearIcons(GuiGraphics g, int x, int y, String[] armourIds, String weaponId) {
        for (int i = 0; i < armourIds.length; i++) {
            gearIcon(g, itemOf(armourIds[i]), x + i * GEAR_ICON, y);
        }
        // The weapon takes the slot after the last armour piece. gearX reserves exactly five 16 px
        // slots, so four armour ids fill the block.
        gearIcon(g, itemOf(weaponId), x + armourIds.length * GEAR_ICON, y);
    }

    @Nullable
    private static Item itemOf(String id) {
        // An empty id gives null, which gearIcon draws as a dark empty slot.
        return id.isEmpty() ? null : ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
    }

    /** A missing piece is drawn as an empty slot rather than skipped, so the
     *  gaps in a half-kitted squad are visible across a roster. */
    private void gearIcon(GuiGraphics g, @Nullable Item item, int x, int y) {
        if (item == null) {
            g.m_280509_(x + 4, y + 4, x + GEAR_ICON - 4, y + GEAR_ICON - 4, 0xFF2A2A40);
            return;
        }
        g.m_280480_(new ItemStack(item), x, y);
    }

    /** Where the kit block begins: room for five icons, then the level. */
    private int gearX() {
        // contentX + 204 − 16 − 80 = contentX + 108. This is where the kit column heading and each
        // row's icons start.
        return contentX() + contentW() - LEVEL_W - 5 * GEAR_ICON;
    }

    /** A thin scrollbar along a view's right edge; nothing when it fits. */
    private void scrollbar(GuiGraphics g, int x, int y, int viewH, int scroll, int maxScroll) {
        if (maxScroll <= 0) {
            return;
        }
        g.m_280509_(x, y, x + 2, y + viewH, C_INSET);
        // The thumb is sized in proportion to the visible share of the content, with a minimum of
        // 8 px. Example: viewH 180 and maxScroll 90 give 180×180/270 = 120 px, and the thumb then
        // travels the remaining 60 px as scroll goes from 0 to 90. The early return for maxScroll
        // ≤ 0 keeps the next line from dividing by zero.
        int thumbH = Math.max(8, viewH * viewH / (viewH + maxScroll));
        int thumbY = y + (viewH - thumbH) * scroll / maxScroll;
        g.m_280509_(x, thumbY, x + 2, thumbY + thumbH, C_BORDER);
    }

    private int harvestBar(GuiGraphics g, VillageInfo v, int x, int y) {
        return harvestBar(g, v, x, y, contentW());
    }

    /** The time to the next harvest and its progress bar. */
    private int harvestBar(GuiGraphics g, VillageInfo v, int x, int y, int w) {
        // With no workers, a dash is shown whatever estimate the snapshot carries.
        String eta = v.workers.isEmpty() ? "—" : time(v.harvestEtaSeconds);
        g.m_280056_(this.f_96547_, "Next harvest", x, y, C_DIM, false);
        g.m_280056_(this.f_96547_, eta, x + w - this.f_96547_.m_92895_(eta), y, C_GOLD, false);
        y += 10;
        float frac = v.harvestInterval <= 0 ? 0f : v.harvestProgress / (float) v.harvestInterval;
        bar(g, x, y, w, 5, frac, C_BLUE);
        return y + 10;
    }

    // ==================================================================
    // Diplomacy
    // ==================================================================

    /** Laid out top to bottom: the war button, the cooldown or a note on why
     *  there is nothing to attack, then the battle history. */
    private void renderDiplomacy(GuiGraphics g, int x, int y, int mouseX, int mouseY) {
        // Both hit areas are cleared before the member check, so a non-member's frame leaves no
        // stale button or rows behind to be clicked.
        warButtonRect = null;
        battleRowHits.clear();

        if (!member) {
            lockedNotice(g, x, y, "Join this faction to manage its diplomacy.");
            return;
        }

        boolean onCooldown = warCooldownSeconds > 0;
        // The click handler repeats these same conditions. A greyed button therefore never opens
        // the target list.
        boolean canWar = !warTargets.isEmpty() && !onCooldown;
        warButtonRect = new int[]{x, y, contentW(), 16};
        boolean hover = inside(mouseX, mouseY, x, y, contentW(), 16);
        int fill = !canWar ? 0xFF3A2A2A : hover || warDropdownOpen ? 0xFFB4302E : 0xFF8C2523;
        outlined(g, x, y, contentW(), 16, fill, C_BORDER);
        String label = "Request War";
        g.m_280056_(this.f_96547_, label, x + contentW() / 2 - this.f_96547_.m_92895_(label) / 2, y + 4,
                canWar ? C_TEXT : C_MUTED, false);
        y += 20;

        if (onCooldown) {
            g.m_280056_(this.f_96547_, "War timer", x, y, C_DIM, false);
            String t = time(warCooldownSeconds);
            g.m_280056_(this.f_96547_, t, x + contentW() - this.f_96547_.m_92895_(t), y, C_GOLD, false);
            y += 11;
            // The bar fills as the cooldown runs out. Example: a total of 600 s with 150 s left
            // gives (600 − 150)/600 = 0.75.
            float frac = warCooldownTotal <= 0 ? 0f
                    : (warCooldownTotal - warCooldownSeconds) / (float) warCooldownTotal;
            bar(g, x, y, contentW(), 5, frac, C_GOLD);
            y += 11;
        } else if (warTargets.isEmpty()) {
            g.m_280056_(this.f_96547_, "No villages nearby to attack.", x, y, C_MUTED, false);
            y += 12;
        }

        y = section(g, "Battle history", x, y);
        if (battleLog.isEmpty()) {
            g.m_280056_(this.f_96547_, "No battles fought yet.", x, y, C_MUTED, false);
            this.maxScrollDiplo = 0;
            return;
        }

        // Scrolling list of battles; clicking a row opens its report.
        final int battleRowH = 12;
        int viewTop = y;
        int viewBottom = topPos + H - PAD;
        this.maxScrollDiplo = Math.max(0, battleLog.size() * battleRowH - (viewBottom - viewTop));
        this.scrollDiplo = Mth.m_14045_(scrollDiplo, 0, maxScrollDiplo);
        g.m_280588_(x - 2, viewTop, x + contentW(), viewBottom);
        int ry = viewTop - this.scrollDiplo;
        // Only rows under the mouse inside the view get a hover.
        boolean hoverAny = inside(mouseX, mouseY, x - 2, viewTop, contentW() + 2, viewBottom - viewTop);
        for (int i = 0; i < battleLog.size(); i++) {
            BattleInfo b = battleLog.get(i);
            // A row counts as visible if any part of it lies between viewTop and viewBottom. Only
            // visible rows get a hover band or a hit box, so a row scrolled out of the clipped
            // view cannot be clicked.
            boolean visible = ry + battleRowH > viewTop && ry < viewBottom;
            boolean rowHover = hoverAny && inside(mouseX, mouseY, x - 2, ry, contentW() + 2, battleRowH);
            if (rowHover && visible) {
                g.m_280509_(x - 2, ry - 1, x + contentW() - 2, ry + battleRowH - 1, C_TAB_OFF);
            }
            g.m_280056_(this.f_96547_, b.attacked ? "Attack" : "Defense", x, ry,
                    b.attacked ? C_GOLD : C_BLUE, false);
            g.m_280056_(this.f_96547_, trim("vs " + b.opponent, contentW() - 42 - 34),
                    x + 42, ry, C_DIM, false);
            String out = b.won ? "Won" : "Lost";
            g.m_280056_(this.f_96547_, out, x + contentW() - 4 - this.f_96547_.m_92895_(out), ry,
                    b.won ? C_GREEN : 0xFFE05555, false);
            if (visible) {
                // The last element is the row's index into battleLog. The click handler checks it
                // against the current list size before using it.
                battleRowHits.add(new int[]{x - 2, ry, contentW() + 2, battleRowH, i});
            }
            ry += battleRowH;
        }
        g.m_280618_();
        scrollbar(g, x + contentW() - 2, viewTop, viewBottom - viewTop,
                scrollDiplo, maxScrollDiplo);
    }

    /** The opened report, sized to what it will say. Dismissed by any click. */
    private void renderBattleReport(GuiGraphics g, int mouseX, int mouseY) {
        BattleInfo b = battleReport;
        if (b == null) {
            battleReportOpen = false;
            return;
        }
        int w = 232;

        // Height from content: header, one line per side and village, the
        // losses, capped so the panel stays inside the frame.
        int lineH = 11;
        int lines = 6 + b.attackerVillages.size() + b.defenderVillages.size();
        // Example: two attacking villages and one defending village give lines = 9, so the height
        // is 34 + 99 + 8 = 141 px. The cap is H − 8 = 214 px.
        int h = Math.min(H - 8, 34 + lines * lineH + 8);
        int x = leftPos + (W - w) / 2;
        int y = topPos + (H - h) / 2;
        g.m_280509_(leftPos, topPos, leftPos + W, topPos + H, 0x99000000);
        g.m_280509_(x - 2, y - 2, x + w + 2, y + h + 2, C_SHADOW);
        g.m_280509_(x, y, x + w, y + h, C_PANEL);
        g.m_280509_(x, y, x + w, y + 1, C_BORDER);

        String title = "Battle Report";
        g.m_280056_(this.f_96547_, title, x + w / 2 - this.f_96547_.m_92895_(title) / 2, y + 7, C_GOLD, false);
        // `attacked` and `won` are from this faction's side: the attacker won
        // when both agree.
        boolean attackerWon = b.attacked == b.won;
        // Example: this faction defended (attacked = false) and lost (won = false). The two flags
        // agree, so the attacker is named the winner.
        String winner = attackerWon ? b.attackerFaction : b.defenderFaction;
        String sub = trim(winner + " won", w - 16);
        g.m_280056_(this.f_96547_, sub, x + w / 2 - this.f_96547_.m_92895_(sub) / 2, y + 19,
                attackerWon ? C_GOLD : C_BLUE, false);

        int cx = x + 8;
        int cy = y + 34;
        g.m_280056_(this.f_96547_, trim("Attackers: " + b.attackerFaction, w - 16), cx, cy, C_GOLD, false);
        cy += lineH;
        for (BattleInfo.Side s : b.attackerVillages) {
            g.m_280056_(this.f_96547_, trim("  " + s.name + " (" + s.committed + ")", w - 16), cx, cy, C_DIM, false);
            cy += lineH;
        }
        g.m_280056_(this.f_96547_, trim("Defenders: " + b.defenderFaction, w - 16), cx, cy, C_BLUE, false);
        cy += lineH;
        for (BattleInfo.Side s : b.defenderVillages) {
            g.m_280056_(this.f_96547_, trim("  " + s.name + " (" + s.committed + ")", w - 16), cx, cy, C_DIM, false);
            cy += lineH;
        }

        cy += 2;
        g.m_280056_(this.f_96547_, "Losses:", cx, cy, C_MUTED, false);
        cy += lineH;
        g.m_280056_(this.f_96547_, "  Attackers lost " + b.attackerLost, cx, cy, 0xFFE0A55A, false);
        cy += lineH;
        g.m_280056_(this.f_96547_, "  Defenders lost " + b.defenderLost, cx, cy, 0xFFE0A55A, false);

        // Named rather than implied: every other overlay here has buttons.
        cy += 13;
        String close = "Click anywhere to close";
        g.m_280056_(this.f_96547_, close, x + w / 2 - this.f_96547_.m_92895_(close) / 2, y + h - 12, C_MUTED, false);
    }

    /** Hit boxes of the visible battle rows, rebuilt each frame. */
    private final List<int[]> battleRowHits = new ArrayList<>();

    private void renderHiring(GuiGraphics g, int x, int y, int mouseX, int mouseY) {
        // Both hit areas are rebuilt every frame. Clearing them first means a non-member or empty
        // frame leaves nothing clickable.
        groupButtonRect = null;
        hireRowButtons.clear();

        if (!member) {
            lockedNotice(g, x, y, "Join this faction to hire troops.");
            return;
        }

        g.m_280056_(this.f_96547_, "Assign hires to group", x, y, C_DIM, false);
        y += 11;

        groupButtonRect = new int[]{x, y, contentW(), 14};
        boolean gh = inside(mouseX, mouseY, x, y, contentW(), 14);
        outlined(g, x, y, contentW(), 14, gh || groupDropdownOpen ? C_TAB_ON : C_INSET, C_BORDER);
        // Whatever is chosen is what a hire joins, so show it.
        List<String> gs = effectiveGroups();
        // The index is clamped because a refresh can shrink the group list below selectedGroup.
        // The default list is never empty, so the upper bound stays at least zero.
        int gi = Mth.m_14045_(selectedGroup, 0, gs.size() - 1);
        g.m_280056_(this.f_96547_, trim(gs.get(gi), contentW() - 18), x + 4, y + 3, C_TEXT, false);
        g.m_280056_(this.f_96547_, groupDropdownOpen ? "▲" : "▼", x + contentW() - 11, y + 3, C_GOLD, false);
        y += 20;

        y = section(g, "Troops for hire", x, y);
        if (hireOptions.isEmpty()) {
            g.m_280056_(this.f_96547_, "Nothing available to hire.", x, y, C_MUTED, false);
            return;
        }

        // Rows are 18 px apart and stop once y passes topPos+204. Hires beyond that point get no
        // row and no button.
        for (int i = 0; i < hireOptions.size() && y <= topPos + H - 18; i++, y += 18) {
            HireOptionInfo option = hireOptions.get(i);

            // A category icon picked from the unit type.
            g.m_280480_(hireIcon(option.type), x, y - 4);

            int bw = 40, bh = 14;
            int bx = x + contentW() - bw;
            int by = y - 3;
            boolean bhover = inside(mouseX, mouseY, bx, by, bw, bh);

            // The name gets whatever the price and button leave.
            String price = option.cost + "e";
            // The name gets contentW − 20 for the icon, − 40 for the button, − 8, − the price's
            // width and − 6. That is 130 px less the price.
            g.m_280056_(this.f_96547_, trim(option.displayName, contentW() - 20 - bw - 8 - this.f_96547_.m_92895_(price) - 6), x + 20, y, C_TEXT, false);
            g.m_280056_(this.f_96547_, price, bx - 6 - this.f_96547_.m_92895_(price), y, C_GOLD, false);

            outlined(g, bx, by, bw, bh, bhover ? 0xFF2E6E3A : 0xFF245A2E, C_BORDER);
            String hl = "Hire";
            g.m_280056_(this.f_96547_, hl, bx + bw / 2 - this.f_96547_.m_92895_(hl) / 2, by + 3, C_TEXT, false);

            hireRowButtons.add(new int[]{bx, by, bw, bh, i});
        }
    }

    // ==================================================================
    // Locked notice (non-members)
    // ==================================================================

    private void lockedNotice(GuiGraphics g, int x, int y, String msg) {
        y = section(g, "Members only", x, y);
        padlock(g, x, y + 1);
        g.m_280056_(this.f_96547_, "Locked", x + 12, y, C_MUTED, false);
        y += 15;
        for (String line : wrap(msg, contentW())) {
            g.m_280056_(this.f_96547_, line, x, y, C_DIM, false);
            y += 11;
        }
    }

    // ==================================================================
    // Overlays (drawn last, over every tab)
    // ==================================================================

    private void renderWarDropdown(GuiGraphics g, int mouseX, int mouseY) {
        // The list hangs from the war button's rectangle, so it is drawn only in frames where the
        // Diplomacy tab has set that rectangle.
        if (warButtonRect == null || warTargets.isEmpty()) {
            return;
        }
        int x = warButtonRect[0];
        int w = warButtonRect[2];
        int y = warButtonRect[1] + warButtonRect[3];
        // Row i sits at y + 1 + i × 12. The click handler uses the same formula, and the two must
        // stay in step.
        int h = warTargets.size() * DROP_ITEM_H + 2;

        g.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, C_SHADOW);
        g.m_280509_(x, y, x + w, y + h, C_INSET);

        for (int i = 0; i < warTargets.size(); i++) {
            WarTargetInfo t = warTargets.get(i);
            int iy = y + 1 + i * DROP_ITEM_H;
            boolean hover = inside(mouseX, mouseY, x, iy, w, DROP_ITEM_H);
            if (hover) {
                g.m_280509_(x, iy, x + w, iy + DROP_ITEM_H, C_TAB_ON);
            }
            g.m_280056_(this.f_96547_, trim(t.villageName + " (" + t.factionName + ")", w - 6),
                    x + 4, iy + 2, hover ? C_TEXT : C_DIM, false);
        }
    }

    private void renderGroupDropdown(GuiGraphics g, int mouseX, int mouseY) {
        if (groupButtonRect == null) {
            return;
        }
        List<String> gs = effectiveGroups();
        int x = groupButtonRect[0];
        int w = groupButtonRect[2];
        int y = groupButtonRect[1] + groupButtonRect[3];
        int h = gs.size() * DROP_ITEM_H + 2;

        g.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, C_SHADOW);
        g.m_280509_(x, y, x + w, y + h, C_INSET);

        for (int i = 0; i < gs.size(); i++) {
            int iy = y + 1 + i * DROP_ITEM_H;
            boolean hover = inside(mouseX, mouseY, x, iy, w, DROP_ITEM_H);
            if (hover) {
                g.m_280509_(x, iy, x + w, iy + DROP_ITEM_H, C_TAB_ON);
            }
            g.m_280056_(this.f_96547_, trim(gs.get(i), w - 6),
                    x + 4, iy + 2, i == selectedGroup ? C_GOLD : hover ? C_TEXT : C_DIM, false);
        }
    }

    /** The war setup panel. Pre-filled with everything so the player only
     *  reaches for it when something should stay home. */
    private void renderConfirm(GuiGraphics g, int mouseX, int mouseY) {
        // The toggle lists are filled during drawing and read by the next click, so they always
        // describe the rows last drawn.
        warGroupToggles.clear();
        warSupportToggles.clear();

        // Attacking names the chosen target; defending names the village
        // under attack and has no faction to show.
        String village;
        String faction;
        if (defenseMode) {
            village = defenseVillage;
            faction = null;
        } else {
            // A target index that no longer fits the list closes the panel on the next frame
            // instead of drawing it.
            if (confirmTarget < 0 || confirmTarget >= warTargets.size()) {
                confirmOpen = false;
                return;
            }
            WarTargetInfo t = warTargets.get(confirmTarget);
            village = t.villageName;
            faction = t.factionName;
        }

        // At most five groups and five support villages get rows and toggles. Entries past the
        // fifth are not drawn, but they keep whatever selection {@link #initWarSelection} gave
        // them, so they are sent along with the rest.
        int gShow = Math.min(commitGroups.size(), 5);
        int sShow = Math.min(supportVillages.size(), 5);
        final int rowH = 12;
        int w = 224;
        // The panel height comes from its content. Example: an attack with 3 groups and 2 support
        // villages gives 49 + 3×12 + 17 + 2×12 + 34 = 160 px. A defence with no groups gives 49 +
        // 12 + 34 = 95 px. An empty list still reserves one 12 px row for its "none" line.
        int h = 49 + Math.max(1, gShow) * rowH     // head, commit header, group rows
                + (defenseMode ? 0 : (17           // support header
                + Math.max(1, sShow) * rowH))
                + 10 + 16 + 8;

        int x = leftPos + (W - w) / 2;
        int y = topPos + (H - h) / 2;
        warSetupPanelRect = new int[]{x, y, w, h};
        g.m_280509_(leftPos, topPos, leftPos + W, topPos + H, 0x99000000);
        g.m_280509_(x - 2, y - 2, x + w + 2, y + h + 2, C_SHADOW);
        g.m_280509_(x, y, x + w, y + h, C_PANEL);
        g.m_280509_(x, y, x + w, y + 1, C_BORDER);

        String title = trim((defenseMode ? "Defend " : "March on ") + village, w - 16);
        g.m_280056_(this.f_96547_, title, x + w / 2 - this.f_96547_.m_92895_(title) / 2, y + 7,
                defenseMode ? C_BLUE : C_GOLD, false);
        String sub = trim(defenseMode ? "Repel the attackers" : "of " + faction, w - 16);
        g.m_280056_(this.f_96547_, sub, x + w / 2 - this.f_96547_.m_92895_(sub) / 2, y + 19, C_DIM, false);

        int cx = x + 10;
        int cy = y + 34;
        g.m_280056_(this.f_96547_, "Commit troops", cx, cy, C_MUTED, false);
        cy += 11;
        if (commitGroups.isEmpty()) {
            g.m_280056_(this.f_96547_, "No troops of your own to send.", cx, cy, C_MUTED, false);
            cy += rowH;
        } else {
            for (int i = 0; i < gShow; i++) {
                CommitGroupInfo cg = commitGroups.get(i);
                toggleRow(g, cx, cy, w - 20, warGroupSel.contains(cg.name),
                        cg.name + " (" + cg.count + ")", mouseX, mouseY);
                warGroupToggles.add(new int[]{cx, cy, w - 20, rowH, i});
                cy += rowH;
            }
        }
        if (!defenseMode) {
            cy += 6;
            g.m_280056_(this.f_96547_, "Support villages", cx, cy, C_MUTED, false);
            cy += 11;
            if (supportVillages.isEmpty()) {
                g.m_280056_(this.f_96547_, "None eligible to help.", cx, cy, C_MUTED, false);
                cy += rowH;
            } else {
                for (int i = 0; i < sShow; i++) {
                    SupportVillageInfo sv = supportVillages.get(i);
                    toggleRow(g, cx, cy, w - 20, warSupportSel.contains(sv.id),
                            sv.name + " (" + sv.recruits + ")", mouseX, mouseY);
                    warSupportToggles.add(new int[]{cx, cy, w - 20, rowH, i});
                    cy += rowH;
                }
            }
        }

        // The two 82 px buttons sit either side of the panel's centre, 12 px apart: Yes at centre
        // − 88 and No at centre + 6.
        int bw = 82, bh = 16, gap = 12;
        int by = y + h - bh - 8;
        int yesX = x + w / 2 - bw - gap / 2;
        int noX = x + w / 2 + gap / 2;
        confirmYesRect = new int[]{yesX, by, bw, bh};
        confirmNoRect = new int[]{noX, by, bw, bh};
        boolean yh = inside(mouseX, mouseY, yesX, by, bw, bh);
        boolean nh = inside(mouseX, mouseY, noX, by, bw, bh);
        outlined(g, yesX, by, bw, bh, yh ? 0xFFB4302E : 0xFF8C2523, C_BORDER);
        outlined(g, noX, by, bw, bh, nh ? C_TAB_ON : C_INSET, C_BORDER);
        String yesL = defenseMode ? "Join Defense" : "Declare";
        String noL = "Cancel";
        g.m_280056_(this.f_96547_, yesL, yesX + bw / 2 - this.f_96547_.m_92895_(yesL) / 2, by + 4, C_TEXT, false);
        g.m_280056_(this.f_96547_, noL, noX + bw / 2 - this.f_96547_.m_92895_(noL) / 2, by + 4, C_DIM, false);
    }

    /** A checkbox row: the whole row toggles, so the box is not load-bearing. */
    private void toggleRow(GuiGraphics g, int x, int y, int w, boolean on, String label, int mouseX, int mouseY) {
        // The 12 px hit height equals the panel's rowH, so the recorded toggle rectangles and the
        // hover band cover the same area.
        if (inside(mouseX, mouseY, x, y, w, 12)) {
            g.m_280509_(x - 1, y - 1, x + w, y + 11, C_TAB_OFF);
        }
        outlined(g, x, y, 8, 8, on ? C_GREEN : C_INSET, C_BORDER);
        if (on) {
            g.m_280056_(this.f_96547_, "x", x + 2, y, C_SHADOW, false);
        }
        g.m_280056_(this.f_96547_, trim(label, w - 14), x + 12, y,
                on ? C_TEXT : C_MUTED, false);
    }

    private static ItemStack hireIcon(String type) {
        // Order matters here: a type containing "crossbow" also contains "bowman", so the crossbow
        // test must run first or crossbowmen would get the bow icon.
        if (type.contains("crossbow")) return new ItemStack(Items.f_42717_);
        if (type.contains("bowman")) return new ItemStack(Items.f_42411_);
        if (type.contains("shield")) return new ItemStack(Items.f_42740_);
        if (type.contains("horseman")) return new ItemStack(Items.f_42450_);
        if (type.contains("nomad")) return new ItemStack(Items.f_42412_);
        return new ItemStack(Items.f_42383_);
    }

    /** Word wrap for the locked notices, which never know their length. */
    private List<String> wrap(String msg, int maxWidth) {
        // An empty message produces no lines. A single word wider than maxWidth is kept whole on a
        // line of its own.
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : msg.split(" ")) {
            String candidate = line.length() == 0 ? word : line + " " + word;
            if (this.f_96547_.m_92895_(candidate) > maxWidth && line.length() > 0) {
                lines.add(line.toString());
                line = new StringBuilder(word);
            } else {
                line = new StringBuilder(candidate);
            }
        }
        if (line.length() > 0) {
            lines.add(line.toString());
        }
        return lines;
    }

    // ==================================================================
    // Input
    // ==================================================================

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Any click closes the battle report.
        if (battleReportOpen) {
            // The report comes before every other check. Any button and any position dismisses it,
            // and that click does nothing else.
            battleReportOpen = false;
            battleReport = null;
            click();
            return true;
        }
        // Overlays take the click first, so it never reaches the tab below.
        if (confirmOpen) {
            // The index stored with each toggle is checked against the current list, because a
            // refresh may have shortened it since the frame that recorded the toggle.
            for (int[] tg : warGroupToggles) {
                if (inside(mx, my, tg[0], tg[1], tg[2], tg[3]) && tg[4] < commitGroups.size()) {
                    String name = commitGroups.get(tg[4]).name;
                    if (!warGroupSel.remove(name)) warGroupSel.add(name);
                    click();
                    return true;
                }
            }
            for (int[] tg : warSupportToggles) {
                if (inside(mx, my, tg[0], tg[1], tg[2], tg[3]) && tg[4] < supportVillages.size()) {
                    UUID id = supportVillages.get(tg[4]).id;
                    if (!warSupportSel.remove(id)) warSupportSel.add(id);
                    click();
                    return true;
                }
            }
            if (confirmYesRect != null && inside(mx, my, confirmYesRect[0], confirmYesRect[1],
                    confirmYesRect[2], confirmYesRect[3])) {
                if (defenseMode) {
                    // A defence sends only the group names. The support-village selection plays no
                    // part in it.
                    RVNetwork.CHANNEL.sendToServer(new DefendWarMessage(new ArrayList<>(warGroupSel)));
                } else if (confirmTarget >= 0 && confirmTarget < warTargets.size()) {
                    RVNetwork.CHANNEL.sendToServer(new RequestWarMessage(
                            warTargets.get(confirmTarget).villageId,
                            new ArrayList<>(warGroupSel),
                            new ArrayList<>(warSupportSel)));
                }
                confirmOpen = false;
                confirmTarget = -1;
                defenseMode = false;
                click();
                return true;
            }
            if (confirmNoRect != null && inside(mx, my, confirmNoRect[0], confirmNoRect[1],
                    confirmNoRect[2], confirmNoRect[3])) {
                confirmOpen = false;
                confirmTarget = -1;
                defenseMode = false;
                click();
                return true;
            }
            // A click on the panel's body is absorbed.
            if (warSetupPanelRect != null && inside(mx, my, warSetupPanelRect[0],
                    warSetupPanelRect[1], warSetupPanelRect[2], warSetupPanelRect[3])) {
                return true;
            }
            // Anywhere else closes it.
            confirmOpen = false;
            confirmTarget = -1;
            defenseMode = false;
            return true;
        }
        if (warDropdownOpen) {
            if (warButtonRect != null) {
                int x = warButtonRect[0];
                int w = warButtonRect[2];
                int y = warButtonRect[1] + warButtonRect[3];
                // This uses the same row formula as renderWarDropdown. A click inside the open
                // list but on no row, or outside it, only closes the list.
                for (int i = 0; i < warTargets.size(); i++) {
                    if (inside(mx, my, x, y + 1 + i * DROP_ITEM_H, w, DROP_ITEM_H)) {
                        // Picking a target opens the confirm step, where the
                        // groups and support villages are chosen.
                        confirmTarget = i;
                        confirmOpen = true;
                        warDropdownOpen = false;
                        initWarSelection();
                        click();
                        return true;
                    }
                }
            }
            warDropdownOpen = false;
            return true;
        }
        if (groupDropdownOpen) {
            List<String> gs = effectiveGroups();
            if (groupButtonRect != null) {
                int x = groupButtonRect[0];
                int w = groupButtonRect[2];
                int y = groupButtonRect[1] + groupButtonRect[3];
                for (int i = 0; i < gs.size(); i++) {
                    if (inside(mx, my, x, y + 1 + i * DROP_ITEM_H, w, DROP_ITEM_H)) {
                        selectedGroup = i;
                        groupDropdownOpen = false;
                        click();
                        return true;
                    }
                }
            }
            groupDropdownOpen = false;
            return true;
        }
        if (dropdownOpen) {
            int x = dropX(), y = dropY() + DROP_H;
            for (int i = 0; i < villages.size(); i++) {
                if (inside(mx, my, x, y + 1 + i * DROP_ITEM_H, DROP_W, DROP_ITEM_H)) {
                    selectedId = villages.get(i).id;
                    dropdownOpen = false;
                    click();
                    return true;
                }
            }
            // Clicking away closes the list rather than hitting what is below.
            dropdownOpen = false;
            return true;
        }

        if (inside(mx, my, dropX(), dropY(), DROP_W, DROP_H)) {
            dropdownOpen = true;
            click();
            return true;
        }

        List<Tab> tabs = visibleTabs();
        for (int i = 0; i < tabs.size(); i++) {
            if (inside(mx, my, leftPos + PAD, tabY(i), SIDEBAR_W, TAB_H)) {
                activeTab = tabs.get(i);
                // Switching tabs closes every overlay. Scroll offsets are kept per tab, so coming
                // back restores each tab's position.
                defenseMode = false;
                battleReportOpen = false;
                confirmOpen = false;
                groupDropdownOpen = false;
                warDropdownOpen = false;
                click();
                return true;
            }
        }

        if (activeTab == Tab.OVERVIEW) {
            for (RowHit row : villageRows) {
                if (inside(mx, my, row.x(), row.y(), row.w(), row.h())) {
                    selectedId = row.id();
                    click();
                    return true;
                }
            }
        }

        // This repeats the drawn button's enabling conditions, because warButtonRect is set even
        // while the button is greyed.
        if (activeTab == Tab.DIPLOMACY && member && warButtonRect != null && !warTargets.isEmpty()
                && warCooldownSeconds <= 0 && inside(mx, my, warButtonRect[0], warButtonRect[1],
                warButtonRect[2], warButtonRect[3])) {
            warDropdownOpen = true;
            click();
            return true;
        }
        if (activeTab == Tab.DIPLOMACY && member) {
            for (int[] r : battleRowHits) {
                // Opening a report keeps the BattleInfo itself, so a later refresh of battleLog
                // does not change the report on screen.
                if (inside(mx, my, r[0], r[1], r[2], r[3]) && r[4] < battleLog.size()) {
                    battleReport = battleLog.get(r[4]);
                    battleReportOpen = true;
                    click();
                    return true;
                }
            }
        }

        if (activeTab == Tab.HIRING && member) {
            if (groupButtonRect != null && inside(mx, my, groupButtonRect[0], groupButtonRect[1],
                    groupButtonRect[2], groupButtonRect[3])) {
                groupDropdownOpen = true;
                click();
                return true;
            }
            for (int[] b : hireRowButtons) {
                // A refresh since the last frame may have shortened the list, so a row past its end
                // is no button.
                if (inside(mx, my, b[0], b[1], b[2], b[3]) && b[4] < hireOptions.size()) {
                    List<String> gs = effectiveGroups();
                    // The hire joins the group shown on the button, clamped the same way as when
                    // it is drawn.
                    String group = gs.get(Mth.m_14045_(selectedGroup, 0, gs.size() - 1));
                    RVNetwork.CHANNEL.sendToServer(
                            new HireFromScreenMessage(hireOptions.get(b[4]).type, group));
                    click();
                    return true;
                }
            }
        }

        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // The wheel scrolls the active tab while over the content area, but not
        // while the village dropdown is drawn over it.
        if (dropdownOpen || !inside(mx, my, contentX() - 2, contentY(), contentW(), 184)) {
            return super.m_6050_(mx, my, delta);
        }
        // Each wheel notch moves one roster row, 18 px. A positive delta gives a negative step,
        // which scrolls back toward the top. The clamp uses the maximum recorded by the last frame
        // drawn.
        int step = (int) -(delta * SCROLL_STEP);
        switch (activeTab) {
            case RESOURCES -> scrollResources = Mth.m_14045_(scrollResources + step, 0, maxScrollResources);
            case POPULATION -> scrollPopulation = Mth.m_14045_(scrollPopulation + step, 0, maxScrollPopulation);
            case ROSTER -> scrollRoster = Mth.m_14045_(scrollRoster + step, 0, maxScrollRoster);
            case EMPLOYMENT -> scrollEmployment = Mth.m_14045_(scrollEmployment + step, 0, maxScrollEmployment);
            case DIPLOMACY -> scrollDiplo = Mth.m_14045_(scrollDiplo + step, 0, maxScrollDiplo);
            // The other tabs do not scroll.
            default -> { return super.m_6050_(mx, my, delta); }
        }
        return true;
    }

    private void click() {
        Minecraft.m_91087_().m_91106_().m_120367_(
                SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0f));
    }

    // ==================================================================
    // Drawing primitives: every panel on every tab is built from these.
    // ==================================================================

    private int section(GuiGraphics g, String title, int x, int y) {
        return section(g, title, x, y, contentW());
    }

    /** A gold caps heading with a rule under it, the rule {@code w} wide. */
    private int section(GuiGraphics g, String title, int x, int y, int w) {
        // The return value advances y by 14 px, 9 for the heading and rule plus 5 of space.
        g.m_280056_(this.f_96547_, title.toUpperCase(Locale.ROOT), x, y, C_GOLD, false);
        g.m_280509_(x, y + 9, x + w, y + 10, C_BORDER);
        return y + 14;
    }

    private int labelled(GuiGraphics g, String label, String value, int x, int y, int valueColor) {
        return labelled(g, label, value, x, y, valueColor, contentW());
    }

    private int labelled(GuiGraphics g, String label, String value, int x, int y, int valueColor, int w) {
        // The label may use w − valueW − 6 px. A value wider than that leaves a budget of zero or
        // less, and trim then returns the label untouched.
        int valueW = this.f_96547_.m_92895_(value);
        // Fit the label to the space the value actually leaves, so the two
        // never collide.
        g.m_280056_(this.f_96547_, trim(label, w - valueW - 6), x, y, C_DIM, false);
        g.m_280056_(this.f_96547_, value, x + w - valueW, y, valueColor, false);
        return y + 11;
    }

    private int itemRow(GuiGraphics g, ItemStack icon, String label, String value, int x, int y) {
        return itemRow(g, icon, label, value, x, y, contentW());
    }

    private int itemRow(GuiGraphics g, ItemStack icon, String label, String value, int x, int y, int w) {
        // The icon is drawn 4 px above the text line. Each row advances 16 px, the icon's height.
        int valueW = this.f_96547_.m_92895_(value);
        // The label is fitted between the 20px icon lane and the value.
        g.m_280480_(icon, x, y - 4);
        g.m_280056_(this.f_96547_, trim(label, w - 20 - valueW - 6), x + 20, y, C_TEXT, false);
        g.m_280056_(this.f_96547_, value, x + w - valueW, y, C_GOLD, false);
        return y + 16;
    }

    /** A progress bar: shadow frame, inset track and a fill with a lighter top
     *  edge. */
    private void bar(GuiGraphics g, int x, int y, int w, int h, float frac, int color) {
        g.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, C_SHADOW);
        g.m_280509_(x, y, x + w, y + h, C_INSET);
        // The fraction is clamped first, so values outside 0..1 cannot spill past the track.
        // Example: w 204 at 0.5 fills 102 px. Fills under 1 px draw nothing.
        int fill = (int) (w * Mth.m_14036_(frac, 0f, 1f));
        if (fill > 0) {
            g.m_280509_(x, y, x + fill, y + h, color);
            // One lighter row on the top edge.
            g.m_280509_(x, y, x + fill, y + 1, 0x33FFFFFF);
        }
    }

    private void outlined(GuiGraphics g, int x, int y, int w, int h, int fill, int border) {
        g.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, border);
        g.m_280509_(x, y, x + w, y + h, fill);
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        // The bounds are half-open, so two boxes stacked at a pitch equal to their height never
        // both claim the same point.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /** Truncate to a pixel budget, ending in an ellipsis. A budget of zero or
     *  less leaves the text untouched. */
    private String trim(String s, int maxWidth) {
        if (maxWidth > 0 && this.f_96547_.m_92895_(s) > maxWidth) {
            // The cut leaves room for the ellipsis, so the result including "..." fits within
            // maxWidth.
            return this.f_96547_.m_92834_(s, Math.max(0, maxWidth - this.f_96547_.m_92895_("...")))
                    + "...";
        }
        return s;
    }

    // ==================================================================
    // Formatting + item resolution
    // ==================================================================

    private static String rankName(int level) {
        // Level 1, zero, negatives and anything above 5 all read "Novice".
        return switch (level) {
            case 2 -> "Apprentice";
            case 3 -> "Journeyman";
            case 4 -> "Expert";
            case 5 -> "Master";
            default -> "Novice";
        };
    }

    /** What to call a unit, given its entity id: the registered entity type's
     *  display name, or else a prettified form of the id. */
    private static String recruitName(String typeId) {
        // An id that does not parse, or one with no registered type, falls back to a prettified
        // form of the text, so a name is always returned.
        ResourceLocation id = ResourceLocation.m_135820_(typeId);
        EntityType<?> type = id == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(id);
        if (type != null) {
            return type.m_20676_().getString();
        }
        return prettyName(id == null ? typeId : id.m_135815_());
    }

    private static String jobTitle(String job) {
        return switch (job) {
            case "farm" -> "Farmer";
            case "butcher" -> "Butcher";
            case "armoursmith" -> "Armourer";
            case "weaponsmith" -> "Weaponsmith";
            case "mine" -> "Miner";
            default -> prettyName(job);
        };
    }

    private static String prettyName(String type) {
        // Example: "town_hall" becomes "Town Hall". Only a letter after an underscore or at the
        // start is capitalised, so "house upgrade" becomes "House upgrade".
        StringBuilder sb = new StringBuilder(type.length());
        boolean upper = true;
        for (char c : type.toCharArray()) {
            if (c == '_') {
                sb.append(' ');
                upper = true;
            } else {
                sb.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return sb.toString();
    }

    /** A negative time means no timer is running and shows a dash. */
    private static String time(int seconds) {
        // Examples: 45 → "45s", 120 → "2m", 125 → "2m 5s". Minutes never roll over into hours:
        // 3725 → "62m 5s".
        if (seconds < 0) {
            return "—";
        }
        if (seconds < 60) {
            return seconds + "s";
        }
        int m = seconds / 60;
        int s = seconds % 60;
        return s == 0 ? m + "m" : m + "m " + s + "s";
    }

    private static ItemStack stackOf(String itemId) {
        // An id with no registered item still yields a stack, using a fixed fallback item.
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(itemId));
        return item == null ? new ItemStack(Items.f_42406_) : new ItemStack(item);
    }

    /** The icon item shown for a structure type. */
    private static ItemStack structureIcon(String type) {
        // Any type not listed here gets the default icon.
        Item item = switch (type) {
            case "town_hall" -> Items.f_42777_;
            case "house" -> Items.f_42647_;
            case "house upgrade" -> Items.f_42340_;
            case "farm" -> Items.f_42405_;
            case "butcher" -> Items.f_42485_;
            case "armoursmith" -> Items.f_42469_;
            case "weaponsmith" -> Items.f_42383_;
            case "mine" -> Items.f_42385_;
            case "barracks" -> Items.f_42740_;
            case "market" -> Items.f_42616_;
            default -> Items.f_41995_;
        };
        return new ItemStack(item);
    }

    private static List<String> distinct(List<String> types) {
        // Keeps the first-seen order. Each lookup scans the output list, which is fine at the
        // sizes shown here.
        List<String> out = new ArrayList<>();
        for (String t : types) {
            if (!out.contains(t)) {
                out.add(t);
            }
        }
        return out;
    }

    private static int count(List<String> types, String type) {
        int n = 0;
        for (String t : types) {
            if (t.equals(type)) {
                n++;
            }
        }
        return n;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}

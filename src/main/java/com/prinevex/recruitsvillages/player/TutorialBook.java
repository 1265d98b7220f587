/*
 * Gives each player one written book on login, chosen by game mode. Creative players get a command
 * reference and all other modes get a survival guide. A flag in the player's persisted data stops
 * a second book on later logins. Each page is built as a styled text component with Back and Next
 * links that turn the book's pages. It is then stored as a JSON string in the book's tag.
 */
package com.prinevex.recruitsvillages.player;

import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Grants a first-time player a tutorial book - and a much fuller one in
 * creative, listing the /rvfaction commands. Multi-page, with Back/Next links
 * to flip, so every command and syntax can be read without leaving the game.
 */
@Mod.EventBusSubscriber(modid = "recruitsvillages")
public final class TutorialBook {

    /** Persisted flag so the book is granted exactly once per player. */
    private static final String GIVEN_FLAG = "recruitsvillages:tutorialGiven";

    /** A page: a title plus body text (navigation links are appended automatically). */
    private record Page(String heading, String body) {}

    @SubscribeEvent
    public static void onFirstJoin(PlayerEvent.PlayerLoggedInEvent event) {
        // The option is checked before the flag is written. A player who logs in while it is off
        // therefore still gets a book on a later login once it is on.
        if (!RecruitsVillagesConfig.TUTORIAL_BOOK_ENABLED.get()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // getCompound returns a new empty tag when the key is absent. For a first-time player the
        // flag therefore reads false.
        CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        if (persisted.m_128471_(GIVEN_FLAG)) return;

        // The compound is written back because on a first login it may be that new, unattached
        // tag. Without the put the flag would be lost and a book handed out on every login.
        persisted.m_128379_(GIVEN_FLAG, true);
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);

        // The game mode at this moment decides the book. A player who switches mode afterwards
        // keeps the book they got.
        ItemStack book = player.f_8941_.m_9290_() == GameType.CREATIVE
                ? creativeBook() : survivalBook();
        // If the inventory cannot take the book, it is dropped at the player's feet.
        if (!player.m_150109_().m_36054_(book)) {
            player.m_36176_(book, false);
        }
    }

    // ------------------------------------------------------------------
    // Survivor book - how the world works, and how to play.
    // ------------------------------------------------------------------

    private static ItemStack survivalBook() {
        // Twelve pages of play guidance. The survival and creative books differ only in title,
        // heading colour and pages.
        return book("A Settler's Guide", "The Village Steward", ChatFormatting.DARK_GREEN, List.of(
                new Page("Living Villages", "A Settler's Guide.\n\nThe land around you is alive: villages grow, farm, "
                        + "trade and go to war entirely on their own. Read on."),
                new Page("Living Realms", "Every village runs itself — growing its people, training soldiers and "
                        + "raising buildings. Ones near you spring to life; distant ones grow quietly on their own."),
                new Page("How They Grow", "Villagers pay taxes in emeralds, and that treasury funds new recruits "
                        + "and buildings.\n\nHouses add beds, and beds set the population cap."),
                new Page("Food & Workers", "A farm and a butcher each employ a villager who feeds the soldiers on "
                        + "a timer — rising from Novice to Master, and yielding more, as they work."),
                new Page("The Ledger", "Every village keeps a live ledger: its treasury, population, soldiers, "
                        + "workers and what it is building next."),
                new Page("Open the Ledger", "Right-click the lectern at the heart of any town hall.\n\nOr type "
                        + "/rvvillage while standing inside a village."),
                new Page("Joining", "Stand within a town hall and say in chat:\n\"I would like to join your army\""
                        + "\n\nOr type /rvjoin. You become one of its own."),
                new Page("Your Soldiers", "Once you have joined, hire troops of your own from your emeralds:\n"
                        + "/rvhire <type> <count> <group>\nThey follow your command."),
                new Page("War & Conquest", "The strong march on the weak and besiege their claim. Win a siege "
                        + "and the village is not razed — it joins the victor's realm, banner and all."),
                new Page("Leading a War", "From a village you have joined:\n/rvwar <village>\n\nIts members may "
                        + "/rvwar accept to march with the army, or /rvwar decline."),
                new Page("After the Battle", "Your soldiers scavenge food and finer gear from the fallen. "
                        + "Corpses left within a village are cleared soon after the fighting stops."),
                new Page("Go Well", "Join a village, grow it, and lead it to greatness.\n\nThe land is yours "
                        + "to shape.\n\n— The Village Steward")));
    }

    // ------------------------------------------------------------------
    // Creative book - the full command-and-syntax reference.
    // ------------------------------------------------------------------

    private static ItemStack creativeBook() {
        // Twelve pages that list the player commands and the /rvfaction commands, with their
        // syntax.
        return book("Architect's Codex", "The Village Steward", ChatFormatting.DARK_PURPLE, List.of(
                new Page("Living Villages", "Architect's Codex.\n\nHow the world lives, then every command in "
                        + "full. Read on."),
                new Page("The Living World", "Villages grow on their own: taxes fund recruits and buildings, beds "
                        + "cap population, farms and butchers feed the army, and realms war over land."),
                new Page("Player Basics", "Join: /rvjoin in a town hall.\nHire: /rvhire <type> <count> <group>.\n"
                        + "Ledger: /rvvillage [village], or a town-hall lectern."),
                new Page("Founding (op)", "/rvfaction found <name>\nRaises a new village at your feet and brings it to "
                        + "life at once.\n/rvfaction create <name> — the same."),
                new Page("Inspecting (op)", "/rvfaction list\nEvery village, with its headline figures.\n"
                        + "/rvfaction info <name>\nThe full account of one village."),
                new Page("Passing Time (op)", "/rvfaction step [count]\nAdvances the whole simulation by [count] "
                        + "steps (default 1): growth, harvests, taxes, building. A step is about ten seconds."),
                new Page("Load & Unload (op)", "/rvfaction materialize <name>\nForces a village into the world.\n"
                        + "/rvfaction dematerialize <name>\nFolds it away, keeping survivors."),
                new Page("Removing (op)", "/rvfaction remove <name>\nErases a village from the world completely.\n\n"
                        + "There is no undo — wield it with care."),
                new Page("Staging Wars (op)", "/rvfaction war <attacker> <defender>\nForces a war.\n"
                        + "/rvfaction resolve <attacker> <defender>\nSettles it at once, by the numbers."),
                new Page("Player War", "/rvwar <village>\nDeclares war from the village you belong to.\n"
                        + "/rvwar accept — deploy.\n/rvwar decline — sit it out."),
                new Page("Hiring in Full", "/rvhire <type> <count> <group>\ntype: recruit, bowman... (tab)\n"
                        + "group: Infantry, Ranged...\nPaid from your emeralds."),
                new Page("A Last Note", "Every /rvfaction command needs operator rank (level 2). The rest serve "
                        + "everyone.\n\nNow — build a living world.\n— The Steward")));
    }

    // ------------------------------------------------------------------

    /** Build a written book with one rendered, navigable page per entry. */
    private static ItemStack book(String title, String author, ChatFormatting headColour, List<Page> pages) {
        // The title, author and pages are written straight into the stack's tag, so the result
        // reads as an already-written book.
        ItemStack stack = new ItemStack(Items.f_42615_);
        CompoundTag tag = stack.m_41784_();
        tag.m_128359_("title", title);
        tag.m_128359_("author", author);
        ListTag pageList = new ListTag();
        for (int i = 0; i < pages.size(); i++) {
            // Each page is stored as a JSON component string. render gets the page's zero-based
            // index and the total so it can decide which navigation links to add.
            pageList.add(StringTag.m_129297_(render(pages.get(i), headColour, i, pages.size())));
        }
        tag.m_128365_("pages", pageList);
        // Marks the page components as already resolved, since they are finished JSON.
        tag.m_128379_("resolved", true);
        return stack;
    }

    /** Render one page as a JSON-component string, with Next/Back links. */
    private static String render(Page p, ChatFormatting headColour, int index, int total) {
        // The body is appended to the heading component, and appended parts inherit its style. The
        // body therefore turns bold off and sets black itself, or it would render bold in the
        // heading colour.
        MutableComponent page = Component.m_237113_(p.heading() + "\n\n")
                .m_130938_(s -> s.m_131136_(true).m_131140_(headColour))
                .m_7220_(Component.m_237113_(p.body())
                        .m_130938_(s -> s.m_131136_(false).m_131140_(ChatFormatting.BLACK)));

        // Blank line separating the body from the links. It inherits the heading style, which has
        // no visible effect on whitespace.
        page.m_7220_(Component.m_237113_("\n\n"));
        // CHANGE_PAGE counts pages from one while index counts from zero. Back therefore targets
        // index and Next targets index + 2. With 12 pages: index 0 shows only Next → 2; index 5
        // (page 6) shows Back → 5 and Next → 7; index 11 shows only Back → 11.
        if (index > 0) {
            page.m_7220_(navLink("« Back", index, ChatFormatting.DARK_GRAY));
        }
        // The spacer is added only when both links are present. A one-page book gets neither link,
        // just the trailing blank line.
        if (index > 0 && index < total - 1) {
            page.m_7220_(Component.m_237113_("     ").m_130938_(s -> s.m_131136_(false)));
        }
        if (index < total - 1) {
            page.m_7220_(navLink("Next »", index + 2, ChatFormatting.DARK_AQUA));
        }
        // The finished component is serialized to the JSON text that the book's page list holds.
        return Component.Serializer.m_130703_(page);
    }

    /** A clickable, underlined navigation link that turns to {@code targetPage}. */
    private static MutableComponent navLink(String label, int targetPage, ChatFormatting colour) {
        // Bold is turned off because the link inherits the bold heading style. The click turns to
        // the target page and the hover shows a short hint.
        return Component.m_237113_(label)
                .m_130938_(s -> s.m_131136_(false).m_131162_(true).m_131140_(colour)
                        .m_131142_(new ClickEvent(ClickEvent.Action.CHANGE_PAGE, String.valueOf(targetPage)))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_("Turn the page"))));
    }

    private TutorialBook() {}
}

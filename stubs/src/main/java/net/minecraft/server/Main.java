// Stand-in for Minecraft 1.20.1 net.minecraft.server.Main: the start. Boots the stand-in server on a world folder (first argument, default run/world), prints what the joined player holds as "[inventory] …", ticks 20 per second and reads standard input: `stop` or end of input stops, a `/` line is the player's command, any other line is the player's chat. Chat sent to the player is printed as "[chat] <text>"; each screen the client opens is written as a PNG under <world>/screenshots and its path printed.
package net.minecraft.server;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class Main {
    private static final String EOF = "\u0000EOF";

    public static void main(String[] args) throws Exception {
        File world = new File(args.length > 0 ? args[0] : "run/world");
        ServerPlayer.chatListener = c -> System.out.println("[chat] " + c.getString());
        // The client of this process: each screen it opens is written to <world>/screenshots/screen-N.png.
        File shots = new File(world.getAbsoluteFile(), "screenshots");
        int[] shot = {0};
        Minecraft.m_91087_().screenListener = screen -> {
            if (screen == null) return;
            File png = new File(shots, "screen-" + (++shot[0]) + ".png");
            Minecraft.m_91087_().saveScreenPng(png);
            System.out.println("[screen] " + screen.m_96636_().getString() + " written to " + png.getPath());
        };
        MinecraftServer server = MinecraftServer.boot(world);
        System.out.println("Server started on " + world.getAbsolutePath() + " (type `stop` to stop)");
        // What the player holds after joining (a written book by its title), as the client's inventory would show it.
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            net.minecraft.world.entity.player.Inventory inv = p.m_150109_();
            for (int i = 0; i < inv.m_6643_(); i++) {
                net.minecraft.world.item.ItemStack s = inv.m_8020_(i);
                if (s.m_41619_()) continue;
                String title = s.m_41783_() != null && s.m_41783_().m_128441_("title") ? " \"" + s.m_41783_().m_128461_("title") + "\"" : "";
                System.out.println("[inventory] " + p.m_6302_() + " holds " + s + title);
            }
        }

        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String l; (l = in.readLine()) != null; ) lines.add(l);
            } catch (Exception ignored) { }
            lines.add(EOF);
        }, "stdin");
        reader.setDaemon(true);
        reader.start();

        long next = System.nanoTime();
        loop:
        while (server.isRunning()) {
            for (String line; (line = lines.poll()) != null; ) {
                if (line.equals(EOF) || line.trim().equals("stop")) break loop;
                handleLine(server, line);
            }
            server.tickServer();
            Minecraft.m_91087_().tick();
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            else next = System.nanoTime();
        }
        server.stopServer();
        System.out.println("Server stopped");
    }

    /** One line of input from the player: a command when it starts with '/', else chat. */
    public static void handleLine(MinecraftServer server, String line) {
        List<ServerPlayer> players = server.m_6846_().m_11314_();
        if (players.isEmpty() || line.isBlank()) return;
        ServerPlayer player = players.get(0);
        if (line.startsWith("/")) {
            // As the player, with an operator's permission level when the player is an operator.
            server.m_129892_().m_230957_(new CommandSourceStack(player,
                    server.m_6846_().isOp(player.m_20148_()) ? 4 : 0), line.trim());
            return;
        }
        ServerChatEvent event = new ServerChatEvent(player, line, Component.m_237113_("<" + player.m_6302_() + "> " + line));
        if (!MinecraftForge.EVENT_BUS.post(event)) server.m_6846_().broadcastSystemMessage(event.getMessage());
    }
}

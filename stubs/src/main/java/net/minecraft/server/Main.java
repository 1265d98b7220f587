// Stand-in for Minecraft 1.20.1 net.minecraft.server.Main: the start. Boots the stand-in server on a world folder (first argument, default run/world), ticks 20 per second and reads standard input: `stop` or end of input stops, a `/` line is the player's command, any other line is the player's chat. Chat sent to the player is printed as "[chat] <text>".
package net.minecraft.server;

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
        MinecraftServer server = MinecraftServer.boot(world);
        System.out.println("Server started on " + world.getAbsolutePath() + " (type `stop` to stop)");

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
            String cmd = line.substring(1).trim().split("\\s+")[0];
            player.m_213846_(Component.m_237113_("Unknown or incomplete command: " + cmd));
            return;
        }
        ServerChatEvent event = new ServerChatEvent(player, line, Component.m_237113_("<" + player.m_6302_() + "> " + line));
        if (!MinecraftForge.EVENT_BUS.post(event)) server.m_6846_().broadcastSystemMessage(event.getMessage());
    }
}

// Stand-in for Minecraft 1.20.1 net.minecraft.commands.Commands: the server's command dispatcher, the literal/argument builders, and running a typed command line with its syntax errors answered to the source.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** The game's own commands, as far as the start needs one: /tp <x> <y> <z> moves an operator. */
    public Commands() {
        dispatcher.register(m_82127_("tp").requires(s -> s.m_6761_(2))
                .then(m_82129_("x", IntegerArgumentType.integer()).then(m_82129_("y", IntegerArgumentType.integer())
                        .then(m_82129_("z", IntegerArgumentType.integer()).executes(c -> {
                            ServerPlayer p = c.getSource().m_81375_();
                            int x = IntegerArgumentType.getInteger(c, "x"), y = IntegerArgumentType.getInteger(c, "y"),
                                    z = IntegerArgumentType.getInteger(c, "z");
                            p.m_8999_(p.m_284548_(), x + 0.5, y, z + 0.5, p.m_146908_(), p.m_146909_());
                            c.getSource().m_288197_(() -> Component.m_237113_("Teleported " + p.m_6302_() + " to " + x + ", " + y + ", " + z), true);
                            return 1;
                        })))));
    }

    /** literal */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /** argument */
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** getDispatcher */
    public CommandDispatcher<CommandSourceStack> m_82094_() { return dispatcher; }

    /** performPrefixedCommand: runs the line (its leading '/' dropped); a syntax error is sent back as a failure. */
    public int m_230957_(CommandSourceStack source, String line) {
        try {
            return dispatcher.execute(line.substring(1), source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getRawMessage()));
            source.m_81352_(Component.m_237113_(e.getContext()));
            return 0;
        }
    }
}

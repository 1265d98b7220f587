// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher: the command tree; parses a command line against it (literal words first, requirements honoured), runs the matched node's command, and lists an argument's completions.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        ParseResults<S> parse = parse(input, source);
        StringReader reader = parse.getReader();
        List<ParseResults.ParsedNode<S>> nodes = parse.getNodes();
        if (reader.canRead()) {
            if (nodes.isEmpty()) { // marked after the unknown word
                reader.readUnquotedString();
                throw reader.error("Unknown command");
            }
            throw parse.getError() != null ? parse.getError() : reader.error("Incorrect argument for command");
        }
        CommandNode<S> last = nodes.isEmpty() ? null : nodes.get(nodes.size() - 1).node();
        if (last == null || last.getCommand() == null) throw reader.error("Unknown or incomplete command");
        return last.getCommand().run(new CommandContext<>(parse.getSource(), parse.getArguments()));
    }

    public ParseResults<S> parse(String command, S source) {
        return parseNodes(root, new StringReader(command), source, new ArrayList<>(), new LinkedHashMap<>());
    }

    /** Tries each usable child at the reader; the first that reads its token goes on to its own children. */
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader reader, S source,
                                       List<ParseResults.ParsedNode<S>> nodes, Map<String, Object> args) {
        CommandSyntaxException firstError = null;
        for (CommandNode<S> child : relevantNodes(node, reader)) {
            if (!child.canUse(source)) continue;
            StringReader r = new StringReader(reader);
            int start = r.getCursor();
            Object value;
            try {
                value = child.parse(r);
                if (r.canRead() && r.peek() != ' ')
                    throw r.error("Expected whitespace to end one argument, but found trailing data");
            } catch (CommandSyntaxException e) {
                if (firstError == null) firstError = e;
                continue;
            }
            List<ParseResults.ParsedNode<S>> n = new ArrayList<>(nodes);
            n.add(new ParseResults.ParsedNode<>(child, start, r.getCursor()));
            Map<String, Object> a = new LinkedHashMap<>(args);
            if (!child.isLiteral()) a.put(child.getName(), value);
            // A separator followed by more input goes on to the children.
            if (r.getCursor() + 1 < r.getString().length()) {
                r.skip();
                return parseNodes(child, r, source, n, a);
            }
            return new ParseResults<>(source, n, a, r, null);
        }
        return new ParseResults<>(source, nodes, args, reader, firstError);
    }

    /** A literal child that matches the next word is the only candidate; otherwise every child is. */
    private List<CommandNode<S>> relevantNodes(CommandNode<S> node, StringReader reader) {
        String rest = reader.getRemaining();
        int space = rest.indexOf(' ');
        CommandNode<S> literal = node.getChild(space < 0 ? rest : rest.substring(0, space));
        if (literal != null && literal.isLiteral()) return List.of(literal);
        return new ArrayList<>(node.getChildren());
    }

    /** Completions for the last, unfinished word of the parsed line, from the children of the last finished node. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.getReader().getString();
        CommandNode<S> parent = root;
        int start = 0;
        for (ParseResults.ParsedNode<S> p : parse.getNodes()) {
            if (p.end() >= input.length()) break;
            parent = p.node();
            start = p.end() + 1;
        }
        SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
        CommandContext<S> context = new CommandContext<>(parse.getSource(), parse.getArguments());
        for (CommandNode<S> child : parent.getChildren()) {
            try {
                child.listSuggestions(context, builder);
            } catch (CommandSyntaxException ignored) {
                // an argument that can't suggest here offers nothing
            }
        }
        return builder.buildFuture();
    }
}

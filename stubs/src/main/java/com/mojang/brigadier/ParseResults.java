// Stand-in for Brigadier's com.mojang.brigadier.ParseResults: a parsed command line (nodes matched with their ranges and argument values, the reader where parsing stopped, the error there).
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.List;
import java.util.Map;

public class ParseResults<S> {
    /** One matched node and the input range [start, end) it took. */
    public record ParsedNode<S>(CommandNode<S> node, int start, int end) { }

    private final S source;
    private final List<ParsedNode<S>> nodes;
    private final Map<String, Object> arguments;
    private final StringReader reader;
    private final CommandSyntaxException error;

    public ParseResults(S source, List<ParsedNode<S>> nodes, Map<String, Object> arguments,
                        StringReader reader, CommandSyntaxException error) {
        this.source = source;
        this.nodes = nodes;
        this.arguments = arguments;
        this.reader = reader;
        this.error = error;
    }

    public S getSource() { return source; }
    public List<ParsedNode<S>> getNodes() { return nodes; }
    public Map<String, Object> getArguments() { return arguments; }
    public StringReader getReader() { return reader; }
    /** The error where parsing stopped, or null. */
    public CommandSyntaxException getError() { return error; }
}

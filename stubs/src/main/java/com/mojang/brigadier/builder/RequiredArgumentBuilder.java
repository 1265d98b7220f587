// Stand-in for Brigadier's com.mojang.brigadier.builder.RequiredArgumentBuilder: a node that reads a named argument of a type, with optional suggestions.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.tree.CommandNode;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    private final String name;
    private final ArgumentType<T> type;
    private SuggestionProvider<S> suggestionsProvider;

    private RequiredArgumentBuilder(String name, ArgumentType<T> type) {
        this.name = name;
        this.type = type;
    }

    public static <S, T> RequiredArgumentBuilder<S, T> argument(String name, ArgumentType<T> type) {
        return new RequiredArgumentBuilder<>(name, type);
    }

    public RequiredArgumentBuilder<S, T> suggests(SuggestionProvider<S> provider) {
        this.suggestionsProvider = provider;
        return this;
    }

    @Override
    protected RequiredArgumentBuilder<S, T> getThis() { return this; }

    @Override
    public CommandNode<S> build() {
        // Builds a plain CommandNode with no redirect, redirect modifier or fork, unlike
        // Brigadier, whose ArgumentCommandNode carries those.
        CommandNode<S> node = new CommandNode<>(name, type, getRequirement(), getCommand(), suggestionsProvider);
        addChildrenTo(node);
        return node;
    }
}

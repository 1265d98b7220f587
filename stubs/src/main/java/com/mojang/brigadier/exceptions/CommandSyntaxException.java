// Stand-in for Brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException: a command line that does not parse or a command that refuses, with the input and cursor it failed at.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The message without the position. */
    public String getRawMessage() { return message; }

    /** The input up to the cursor and a marker. */
    public String getContext() { return input.substring(0, cursor) + "<--[HERE]"; }
}

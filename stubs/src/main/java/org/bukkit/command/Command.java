package org.bukkit.command;

/** Stand-in for the server API: a command. */
public class Command {
}

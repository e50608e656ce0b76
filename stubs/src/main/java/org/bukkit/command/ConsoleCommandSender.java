// Stand-in for the Paper server API: the server console, which may do anything.
package org.bukkit.command;

import org.bukkit.Server;

public class ConsoleCommandSender extends CommandSender {
    public ConsoleCommandSender(Server server) {
        super(server, "console", true);
    }
}

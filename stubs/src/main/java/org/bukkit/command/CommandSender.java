// Stand-in for the Paper server API: whoever sends a command, a player or the console. What it is
// told goes to the server's console output, behind its name.
package org.bukkit.command;

import org.bukkit.Server;

public class CommandSender {
    private final Server server;
    private final String name;
    private boolean op;

    public CommandSender(Server server, String name, boolean op) {
        this.server = server;
        this.name = name;
        this.op = op;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(String message) {
        server.print("[" + name + "] " + message);
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public boolean hasPermission(String permission) {
        return server.hasPermission(this, permission);
    }
}

// Stand-in for the Paper server API: a player's body, where it stands, with its inventory, the
// item on its cursor and the inventory view it has open.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends CommandSender {
    private final PlayerInventory inventory = new PlayerInventory();
    private InventoryView openView;
    private ItemStack cursor;
    private Location location;

    public HumanEntity(Server server, String name, Location location, boolean op) {
        super(server, name, op);
        this.location = location.clone();
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean teleport(Location destination) {
        location = destination.clone();
        return true;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public InventoryView openInventory(Inventory top) {
        openView = new InventoryView(top, this);
        return openView;
    }

    public void closeInventory() {
        openView = null;
    }

    /** The view the player has open, or null when none is. */
    public InventoryView getOpenInventory() {
        return openView;
    }

    public ItemStack getItemOnCursor() {
        return cursor;
    }

    public void setItemOnCursor(ItemStack item) {
        cursor = item;
    }
}

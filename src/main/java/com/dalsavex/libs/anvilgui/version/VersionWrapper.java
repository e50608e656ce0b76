/*
 * Sends the container, window-packet and inventory calls that differ between server versions
 * through one interface, so a player can be shown an anvil container. Containers are passed as
 * Object so each implementation can use its own container type, and toBukkitInventory turns one
 * into a Bukkit Inventory.
 */
package com.dalsavex.libs.anvilgui.version;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public interface VersionWrapper {

    int getNextContainerId(Player player, Object container);

    void handleInventoryCloseEvent(Player player);

    void sendPacketOpenWindow(Player player, int containerId, String title);

    void sendPacketCloseWindow(Player player, int containerId);

    void setActiveContainerDefault(Player player);

    void setActiveContainer(Player player, Object container);

    void setActiveContainerId(Object container, int containerId);

    void addActiveContainerSlotListener(Object container, Player player);

    Inventory toBukkitInventory(Object container);

    Object newContainerAnvil(Player player, String title);
}

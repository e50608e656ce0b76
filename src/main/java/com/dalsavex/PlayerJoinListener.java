/*
 * On each join, adds the portal frame and crafting station recipes to the player's recipe book,
 * skipping any the player has already discovered. The Otherworld book recipe is not unlocked here,
 * and the message is sent even when nothing new was unlocked.
 */
package com.dalsavex;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerJoinListener implements Listener {
    private final DalsaVex plugin;

    public PlayerJoinListener(DalsaVex plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        
        // Unlock portal frame recipe
        NamespacedKey portalFrameKey = new NamespacedKey(plugin, "portal_frame");
        // The keys must equal those used in CraftingListener.registerRecipes, or nothing is
        // unlocked.
        if (!player.hasDiscoveredRecipe(portalFrameKey)) {
            player.discoverRecipe(portalFrameKey);
        }

        // Unlock crafting station recipe
        NamespacedKey craftingStationKey = new NamespacedKey(plugin, "portal_crafting_station");
        if (!player.hasDiscoveredRecipe(craftingStationKey)) {
            player.discoverRecipe(craftingStationKey);
        }
        
        // Send welcome message
        player.sendMessage("§aPortal crafting recipes unlocked!");
    }
}

package com.dalsavex;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.plugin.java.JavaPlugin;

public class DalsaVex extends JavaPlugin {
    private static DalsaVex instance;
    private PortalManager portalManager;
    private OtherworldManager otherworldManager;

    @Override
    public void onEnable() {
        instance = this;
        
        // Save default config
        saveDefaultConfig();

        try {
            // Initialize managers
            this.portalManager = new PortalManager(this);
            // Loaded once portalManager is set, so restored portals take their code's colour. A
            // load failure is only logged, so the manager still comes up with whatever entries
            // were read before the exception.
            try {
                portalManager.loadPortals();
            } catch (Exception e) {
                getLogger().severe("Failed to load portals: " + e.getMessage());
                e.printStackTrace();
            }
            this.otherworldManager = new OtherworldManager(this);

            // Register event listeners
            Bukkit.getPluginManager().registerEvents(new PortalListener(this), this);
            Bukkit.getPluginManager().registerEvents(new CraftingListener(this), this);
            Bukkit.getPluginManager().registerEvents(new PlayerJoinListener(this), this);
            Bukkit.getPluginManager().registerEvents(new PortalCraftingStation(), this);

            // Register commands
            getCommand("portal").setExecutor(new PortalCommand(this));

            // Register recipes
            registerRecipes();

            getLogger().info("DalsaVex has been enabled successfully!");
        } catch (Exception e) {
            getLogger().severe("Failed to enable DalsaVex: " + e.getMessage());
            e.printStackTrace();
            Bukkit.getPluginManager().disablePlugin(this);
        }
    }

    @Override
    public void onDisable() {
        // Save any necessary data
        if (portalManager != null) {
            portalManager.savePortals();
        }
        getLogger().info("DalsaVex has been disabled!");
    }

    public static DalsaVex getInstance() {
        return instance;
    }

    public PortalManager getPortalManager() {
        return portalManager;
    }

    public OtherworldManager getOtherworldManager() {
        return otherworldManager;
    }

    private void registerRecipes() {
        // First remove any existing recipes
        getServer().removeRecipe(new NamespacedKey(this, "portal_frame"));
        getServer().removeRecipe(new NamespacedKey(this, "portal_crafting_station"));
        getServer().removeRecipe(new NamespacedKey(this, "otherworld_book"));
        
        // Then register new recipes
        CraftingListener craftingListener = new CraftingListener(this);
        craftingListener.registerRecipes();
    }
}

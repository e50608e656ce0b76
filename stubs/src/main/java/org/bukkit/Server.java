// Stand-in for the Paper server API: the server the plug-in runs in. It holds the worlds, the
// online players, the recipes and the commands, and keeps a log of the particles spawned and the
// items dropped, since no client is there to see them.
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    public record Drop(Location location, ItemStack item) {
    }

    /** Where a particle was spawned, and the data it took (null for none). */
    public record Spawned(Location location, Object data) {
    }

    private final File folder;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final List<Player> players = new ArrayList<>();
    private final Map<NamespacedKey, ShapedRecipe> recipes = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new LinkedHashMap<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private final Map<Particle, Integer> particleCounts = new EnumMap<>(Particle.class);
    private final Map<Particle, Spawned> lastParticles = new EnumMap<>(Particle.class);
    private final List<Drop> drops = new ArrayList<>();

    /** folder: the server's own folder; out: where the console shows what it prints. */
    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
        worlds.put("world", new World(this, "world", new Random().nextLong(), null));
    }

    public File getWorldContainer() {
        return folder;
    }

    public void print(String line) {
        out.println(line);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public Collection<World> getWorlds() {
        return worlds.values();
    }

    public World createWorld(WorldCreator creator) {
        return worlds.computeIfAbsent(creator.name(),
            name -> new World(this, name, new Random().nextLong(), creator.generator()));
    }

    /** As on Paper 1.21, a key that is already registered throws. */
    public boolean addRecipe(ShapedRecipe recipe) {
        if (recipes.putIfAbsent(recipe.getKey(), recipe) != null) {
            throw new IllegalStateException("Duplicate recipe ignored with ID " + recipe.getKey());
        }
        return true;
    }

    public boolean removeRecipe(NamespacedKey key) {
        return recipes.remove(key) != null;
    }

    public Collection<ShapedRecipe> getRecipes() {
        return recipes.values();
    }

    public Collection<Player> getOnlinePlayers() {
        return players;
    }

    /** A player logs in at the given spot; the plug-ins hear it as a PlayerJoinEvent. */
    public Player join(String name, Location location, boolean op) {
        Player player = new Player(this, name, location, op);
        players.add(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public void registerCommand(PluginCommand command) {
        commands.put(command.getName(), command);
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    public void setPermissionDefault(String permission, String value) {
        permissionDefaults.put(permission, value);
    }

    /** A permission follows its default from plugin.yml; one that no plug-in declares is for operators. */
    public boolean hasPermission(CommandSender sender, String permission) {
        return switch (permissionDefaults.getOrDefault(permission, "op").toLowerCase(Locale.ROOT)) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !sender.isOp();
            default -> sender.isOp();
        };
    }

    /** A command line, with or without its leading "/", as the sender typed it. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.replaceFirst("^/", "").trim().split("\\s+");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return false;
        }
        if (!command.getPlugin().isEnabled()) {
            sender.sendMessage("Cannot run /" + words[0] + ": " + command.getPlugin().getName() + " is disabled");
            return false;
        }
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (!command.getExecutor().onCommand(sender, command, words[0], args)) {
            sender.sendMessage(command.getUsage().replace("<command>", words[0]));
        }
        return true;
    }

    public void recordParticle(Particle particle, Location location, int count, Object data) {
        particleCounts.merge(particle, count, Integer::sum);
        lastParticles.put(particle, new Spawned(location.clone(), data));
    }

    /** How many of each particle were spawned since the last call. */
    public Map<Particle, Integer> takeParticleCounts() {
        Map<Particle, Integer> counts = new EnumMap<>(particleCounts);
        particleCounts.clear();
        return counts;
    }

    /** The last of that particle spawned. */
    public Spawned getLastParticle(Particle particle) {
        return lastParticles.get(particle);
    }

    public void recordDrop(Location location, ItemStack item) {
        drops.add(new Drop(location.clone(), item));
    }

    /** The items dropped since the last call. */
    public List<Drop> takeDrops() {
        List<Drop> taken = new ArrayList<>(drops);
        drops.clear();
        return taken;
    }
}

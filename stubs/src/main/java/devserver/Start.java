// The start: a stand-in server with DalsaVex loaded, driven by typed lines. It does the server's
// part of each action and nothing more: it fires the event the game fires, then does what the
// server does when the event is not cancelled. There is no game behind it.
package devserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPistonEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class Start {
    private final Server server;
    private final PrintStream out;
    private final Player steve;
    private JavaPlugin plugin;

    /** Starts a server in folder, loads DalsaVex and joins Steve, an operator, at 0.5 64 0.5. */
    public Start(File folder, PrintStream out) throws ReflectiveOperationException {
        this.out = out;
        this.server = new Server(folder, out);
        this.plugin = server.getPluginManager().loadPlugin();
        this.steve = server.join("Steve", new Location(server.getWorld("world"), 0.5, 64, 0.5), true);
    }

    public static void main(String[] args) throws Exception {
        Start start = new Start(new File("run"), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            start.line(line);
        }
        start.stop();
    }

    public Server getServer() {
        return server;
    }

    public Player getPlayer() {
        return steve;
    }

    public void stop() {
        server.getPluginManager().disablePlugin(plugin);
    }

    /** One typed line: a command of Steve's when it starts with "/", else one of the words. */
    public void line(String line) {
        if (line.isBlank()) {
            return;
        }
        out.println("> " + line);
        String[] w = line.trim().split("\\s+");
        try {
            if (line.trim().startsWith("/")) {
                server.dispatchCommand(steve, line.trim());
            } else {
                word(w, line.trim());
            }
        } catch (RuntimeException | ReflectiveOperationException e) {
            out.println("error: " + e);
        }
    }

    private void word(String[] w, String line) throws ReflectiveOperationException {
        PlayerInventory inventory = steve.getInventory();
        switch (w[0]) {
            case "op" -> steve.setOp(w[1].equals("on"));
            case "console" -> server.dispatchCommand(server.getConsoleSender(), line.substring(7).trim());
            case "give" -> inventory.addItem(new ItemStack(material(w[1]), w.length > 2 ? Integer.parseInt(w[2]) : 1));
            case "inv" -> {
                for (int slot = 0; slot < inventory.getSize(); slot++) {
                    if (inventory.getItem(slot) != null) {
                        out.println("slot " + slot + ": " + describe(inventory.getItem(slot))
                            + (slot == inventory.getHeldItemSlot() ? " (held)" : ""));
                    }
                }
                if (!inventory.getItemInOffHand().getType().isAir()) {
                    out.println("off hand: " + describe(inventory.getItemInOffHand()));
                }
            }
            case "where" -> {
                Location at = steve.getLocation();
                out.println(at.getWorld().getName() + " " + at.getX() + " " + at.getY() + " " + at.getZ() + " yaw " + at.getYaw());
            }
            case "block" -> out.println(block(w.length > 4 ? server.getWorld(w[4]) : steve.getWorld(), w, 1).getType());
            case "worlds" -> {
                for (World world : server.getWorlds()) {
                    out.println(world.getName() + ": storm " + world.hasStorm() + ", thunder " + world.isThundering()
                        + ", time " + world.getTime() + ", doWeatherCycle "
                        + world.getGameRuleValue(GameRule.DO_WEATHER_CYCLE));
                }
            }
            case "hold" -> inventory.setHeldItemSlot(Integer.parseInt(w[1]));
            case "swap" -> {
                ItemStack main = inventory.getItem(inventory.getHeldItemSlot());
                inventory.setItemInMainHand(inventory.getItemInOffHand());
                inventory.setItemInOffHand(main);
            }
            case "look" -> {
                Location at = steve.getLocation();
                at.setYaw(Float.parseFloat(w[1]));
                steve.teleport(at);
            }
            case "sneak" -> steve.setSneaking(w[1].equals("on"));
            case "place" -> place(block(steve.getWorld(), w, 1), inventory.getItem(inventory.getHeldItemSlot()));
            case "use" -> {
                boolean air = w[1].equals("air");
                ItemStack hand = w[w.length - 1].equals("off") ? inventory.getItemInOffHand() : inventory.getItem(inventory.getHeldItemSlot());
                server.getPluginManager().callEvent(new PlayerInteractEvent(steve,
                    air ? Action.RIGHT_CLICK_AIR : Action.RIGHT_CLICK_BLOCK,
                    hand == null || hand.getType().isAir() ? null : hand, air ? null : block(steve.getWorld(), w, 1)));
            }
            case "break" -> breakBlock(block(steve.getWorld(), w, 1));
            case "explode" -> explode(w);
            case "piston" -> piston(block(steve.getWorld(), w, 1), BlockFace.valueOf(w[4].toUpperCase()), w.length > 5 && w[5].equals("pull"));
            case "tick" -> {
                for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) {
                    server.getScheduler().tick();
                }
            }
            case "particles" -> server.takeParticleCounts().forEach((particle, count) -> {
                Server.Spawned last = server.getLastParticle(particle);
                out.println(particle + ": " + count + ", last at " + where(last.location())
                    + (last.data() == null ? "" : ", " + last.data()));
            });
            case "drops" -> server.takeDrops().forEach(drop ->
                out.println("dropped " + describe(drop.item()) + " at " + where(drop.location())));
            case "click" -> click(Integer.parseInt(w[1]),
                w.length > 2 ? new ItemStack(material(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 1) : null);
            case "view" -> {
                InventoryView view = steve.getOpenInventory();
                out.println(view == null ? "no view open" : "view: " + view.getTitle());
                for (int slot = 0; view != null && slot < view.getTopInventory().getSize(); slot++) {
                    if (view.getItem(slot) != null) {
                        out.println("slot " + slot + ": " + describe(view.getItem(slot)));
                    }
                }
            }
            case "craft" -> craft(w);
            case "spawn" -> {
                World world = w.length > 6 ? server.getWorld(w[6]) : steve.getWorld();
                CreatureSpawnEvent event = new CreatureSpawnEvent(new Location(world, Double.parseDouble(w[3]),
                    Double.parseDouble(w[4]), Double.parseDouble(w[5])), EntityType.valueOf(w[1].toUpperCase()),
                    CreatureSpawnEvent.SpawnReason.valueOf(w[2].toUpperCase()));
                server.getPluginManager().callEvent(event);
                // No entity is made either way, so the spawn exists only as this event.
                out.println("spawn of " + event.getEntityType() + (event.isCancelled() ? " cancelled" : " went ahead"));
            }
            case "reload" -> plugin = server.getPluginManager().reload();
            default -> out.println("unknown word: " + w[0]);
        }
    }

    private static Material material(String name) {
        return Material.valueOf(name.toUpperCase());
    }

    private static Block block(World world, String[] w, int at) {
        return world.getBlockAt(Integer.parseInt(w[at]), Integer.parseInt(w[at + 1]), Integer.parseInt(w[at + 2]));
    }

    private static String where(Location at) {
        return at.getWorld().getName() + " " + at.getX() + " " + at.getY() + " " + at.getZ();
    }

    /** Amount, type, then whatever the meta holds. */
    private static String describe(ItemStack item) {
        if (item == null) {
            return "nothing";
        }
        StringBuilder text = new StringBuilder(item.getAmount() + " " + item.getType());
        ItemMeta meta = item.getItemMeta();
        if (meta instanceof BookMeta book && book.getTitle() != null) {
            text.append(" \"").append(book.getTitle()).append('"');
        } else if (meta != null && meta.hasDisplayName()) {
            text.append(" \"").append(meta.getDisplayName()).append('"');
        }
        if (meta != null && meta.hasCustomModelData()) {
            text.append(" model ").append(meta.getCustomModelData());
        }
        if (meta != null && meta.getLore() != null) {
            text.append(" lore ").append(meta.getLore());
        }
        if (meta instanceof BookMeta book && book.hasPages()) {
            text.append(" pages ").append(book.getPages());
        }
        return text.toString();
    }

    private void call(Event event) {
        server.getPluginManager().callEvent(event);
    }

    private void place(Block block, ItemStack hand) {
        if (hand == null || !hand.getType().isBlock()) {
            out.println("nothing to place in hand");
            return;
        }
        Material before = block.getType();
        block.setType(hand.getType());
        BlockPlaceEvent event = new BlockPlaceEvent(block, hand, steve);
        call(event);
        if (event.isCancelled()) {
            block.setType(before);
            out.println("place cancelled");
        } else {
            hand.setAmount(hand.getAmount() - 1);
            out.println("placed " + hand.getType());
        }
    }

    private void breakBlock(Block block) {
        BlockBreakEvent event = new BlockBreakEvent(block, steve);
        call(event);
        if (event.isCancelled()) {
            out.println("break cancelled");
            return;
        }
        Material type = block.getType();
        block.setType(Material.AIR);
        // The result ignores the tool in hand and drops one item of the block's own type, while
        // the game drops the block's loot for that tool, such as nothing for stone broken by hand.
        if (event.isDropItems() && !type.isAir()) {
            block.getWorld().dropItemNaturally(block.getLocation(), new ItemStack(type));
        }
        out.println("broke " + type);
    }

    /** explode [block] x y z [radius]: the non-air blocks within radius go, unless kept. */
    private void explode(String[] w) {
        boolean byBlock = w[1].equals("block");
        int at = byBlock ? 2 : 1;
        Block center = block(steve.getWorld(), w, at);
        double radius = w.length > at + 3 ? Double.parseDouble(w[at + 3]) : 2;
        List<Block> blocks = new ArrayList<>();
        // Every non-air block whose offset lies within the radius is taken, with no blast
        // resistance weighed as in the game. With the default radius 2, reach is 2, so an offset
        // of 1 1 1 (about 1.73) goes and 2 1 0 (about 2.24) stays.
        int reach = (int) Math.ceil(radius);
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dy = -reach; dy <= reach; dy++) {
                for (int dz = -reach; dz <= reach; dz++) {
                    Block block = center.getRelative(dx, dy, dz);
                    if (Math.sqrt(dx * dx + dy * dy + dz * dz) <= radius && !block.getType().isAir()) {
                        blocks.add(block);
                    }
                }
            }
        }
        if (byBlock) {
            BlockExplodeEvent event = new BlockExplodeEvent(blocks);
            call(event);
            blocks = event.isCancelled() ? List.of() : event.blockList();
        } else {
            EntityExplodeEvent event = new EntityExplodeEvent(blocks);
            call(event);
            blocks = event.isCancelled() ? List.of() : event.blockList();
        }
        blocks.forEach(block -> block.setType(Material.AIR));
        out.println("explosion destroyed " + blocks.size() + " blocks");
    }

    private void piston(Block block, BlockFace face, boolean pull) {
        BlockPistonEvent event = pull ? new BlockPistonRetractEvent(List.of(block)) : new BlockPistonExtendEvent(List.of(block));
        call(event);
        if (event.isCancelled()) {
            out.println("piston cancelled");
            return;
        }
        // The given block itself moves one step toward face and overwrites whatever stood there,
        // while a real piston pushes the blocks in front of it and extends its head.
        block.getRelative(face).setType(block.getType());
        block.setType(Material.AIR);
        out.println("piston moved the block " + face);
    }

    /** Not cancelled, a click swaps the cursor with the slot, as picking up or putting down does. */
    private void click(int rawSlot, ItemStack cursor) {
        InventoryView view = steve.getOpenInventory();
        if (view == null) {
            out.println("no view open");
            return;
        }
        steve.setItemOnCursor(cursor);
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot);
        call(event);
        // This is always a swap, like a left click with unlike items, whereas in the game a left
        // click with a matching stack merges the two.
        if (!event.isCancelled()) {
            ItemStack current = view.getItem(rawSlot);
            view.setItem(rawSlot, steve.getItemOnCursor());
            steve.setItemOnCursor(current);
        }
        InventoryView now = steve.getOpenInventory();
        out.println("cursor: " + describe(steve.getItemOnCursor()) + "; view: " + (now == null ? "none" : now.getTitle()));
    }

    /** craft a b c d e f g h i: a 3x3 grid, row by row, "-" for an empty cell. */
    private void craft(String[] w) {
        Material[] grid = new Material[9];
        Map<Material, Integer> needed = new HashMap<>();
        for (int i = 0; i < 9; i++) {
            grid[i] = w[i + 1].equals("-") ? null : material(w[i + 1]);
            if (grid[i] != null) {
                needed.merge(grid[i], 1, Integer::sum);
            }
        }
        for (Map.Entry<Material, Integer> need : needed.entrySet()) {
            if (!steve.getInventory().containsAtLeast(new ItemStack(need.getKey()), need.getValue())) {
                out.println("not enough " + need.getKey() + " in the inventory");
                return;
            }
        }
        for (ShapedRecipe recipe : server.getRecipes()) {
            if (matches(recipe, grid)) {
                PrepareItemCraftEvent event = new PrepareItemCraftEvent(new CraftingInventory(recipe.getResult()), recipe);
                call(event);
                ItemStack result = event.getInventory().getResult();
                if (result == null) {
                    out.println("no result");
                    return;
                }
                needed.forEach((type, count) -> steve.getInventory().removeItem(new ItemStack(type, count)));
                steve.getInventory().addItem(result);
                out.println("crafted " + describe(result));
                return;
            }
        }
        out.println("no recipe matches");
    }

    /** Matches a full 3x3 shape, the only kind the plug-in registers. */
    private static boolean matches(ShapedRecipe recipe, Material[] grid) {
        String[] shape = recipe.getShape();
        Map<Character, Material> ingredients = recipe.getIngredientMap();
        for (int i = 0; i < 9; i++) {
            // A shape that is not three rows of three wants AIR in each cell, which an empty cell
            // (null) never equals. The game also fits smaller shapes anywhere in the grid.
            Material wanted = shape.length == 3 && shape[i / 3].length() == 3 ? ingredients.get(shape[i / 3].charAt(i % 3)) : Material.AIR;
            if (wanted != grid[i]) {
                return false;
            }
        }
        return true;
    }
}

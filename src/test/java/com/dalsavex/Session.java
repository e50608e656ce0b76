package com.dalsavex;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;

import devserver.Start;

/**
 * DalsaVex loaded and driven the way the start drives it: each run returns what its lines printed.
 */
class Session {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    final Start start;
    final String startup;

    Session(Path folder) throws ReflectiveOperationException {
        start = new Start(folder.toFile(), new PrintStream(printed, true, StandardCharsets.UTF_8));
        startup = printed.toString(StandardCharsets.UTF_8);
    }

    String run(String... lines) {
        printed.reset();
        for (String line : lines) {
            start.line(line);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    DalsaVex plugin() {
        return DalsaVex.getInstance();
    }

    Player steve() {
        return start.getPlayer();
    }

    World world(String name) {
        return start.getServer().getWorld(name);
    }

    Material block(int x, int y, int z) {
        return world("world").getBlockAt(x, y, z).getType();
    }

    void hold(ItemStack item) {
        steve().getInventory().setItemInMainHand(item);
    }

    /** A portal frame block placed at x y z by Steve facing north: the frame runs along x. */
    String frame(int x, int y, int z) {
        hold(new CraftingListener(plugin()).createPortalBlock());
        return run("look 180", "place " + x + " " + y + " " + z);
    }

    /** A code book as the crafting station writes it: the code on page 1. */
    static ItemStack book(String code, int amount) {
        ItemStack book = new ItemStack(Material.WRITTEN_BOOK, amount);
        BookMeta meta = (BookMeta) book.getItemMeta();
        meta.setTitle("Portal Code: " + code);
        meta.addPage(code);
        book.setItemMeta(meta);
        return book;
    }

    /** Uses a book on the frame block below-left of the portal at x y z. */
    String activate(int x, int y, int z, ItemStack book) {
        hold(book);
        return run("use " + (x - 2) + " " + (y - 2) + " " + z);
    }
}

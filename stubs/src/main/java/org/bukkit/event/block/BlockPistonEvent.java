// Stand-in for the Paper server API: a piston is about to move blocks one step.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

public class BlockPistonEvent extends Event {
    private final List<Block> blocks;
    private boolean cancelled;

    public BlockPistonEvent(List<Block> blocks) {
        this.blocks = List.copyOf(blocks);
    }

    public List<Block> getBlocks() {
        return blocks;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}

// Stand-in for the Paper server API: a sticky piston pulls.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;

public class BlockPistonRetractEvent extends BlockPistonEvent {
    public BlockPistonRetractEvent(List<Block> blocks) {
        super(blocks);
    }
}

// Stand-in for the Paper server API: a snapshot of a block, written back by update().
package org.bukkit.block;

import org.bukkit.Material;

public class BlockState {
    private final Block block;
    private final Material type;

    public BlockState(Block block) {
        this.block = block;
        this.type = block.getType();
    }

    public Material getType() {
        return type;
    }

    public boolean update() {
        block.setType(type);
        return true;
    }
}

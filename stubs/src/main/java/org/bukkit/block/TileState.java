// Stand-in for the Paper server API: the state of a block with a tile entity, which can carry data.
package org.bukkit.block;

import org.bukkit.persistence.PersistentDataContainer;

public class TileState extends BlockState {
    private final PersistentDataContainer container = new PersistentDataContainer();

    public TileState(Block block) {
        super(block);
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return container;
    }
}

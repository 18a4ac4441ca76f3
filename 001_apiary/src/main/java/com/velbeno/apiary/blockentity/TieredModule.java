package com.velbeno.apiary.blockentity;

import net.minecraftforge.items.ItemStackHandler;

/** A module whose inventory scales with an {@link com.velbeno.apiary.block.ModuleTier}. */
public interface TieredModule {
    /** The inventory backing this module. */
    ItemStackHandler getItemHandler();

    /** The number of slots the menu should expose for this module's current tier. */
    int getSlotCount();
}

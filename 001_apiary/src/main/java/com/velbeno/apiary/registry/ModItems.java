/*
 * Registers the mod's items in a deferred item register: four centrifuge upgrades built with
 * levels 0 to 3, and three chains of tier upgrades for the input, flower and output blocks. Each
 * tier item gets a source block and a target block, and each tier's target is the next tier's
 * source, so a chain runs base, T1, T2, T3.
 */
package com.velbeno.apiary.registry;

import com.velbeno.apiary.item.CentrifugeUpgradeItem;
import com.velbeno.apiary.item.TierUpgradeItem;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModItems {
    /**
     * The namespace string differs from the package name, so ids read
     * mystianapiary:upgrade_centrifuge and so on; changing it changes every id below.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "mystianapiary");

    /**
     * The untiered centrifuge upgrade gets level 0, and the T1 to T3 items pass 1, 2 and 3, so
     * each level matches its id suffix.
     */
    public static final RegistryObject<Item> UPGRADE_CENTRIFUGE = ITEMS.register("upgrade_centrifuge",
            () -> new CentrifugeUpgradeItem(0, new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> UPGRADE_CENTRIFUGE_T1 = ITEMS.register("upgrade_centrifuge_t1",
            () -> new CentrifugeUpgradeItem(1, new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> UPGRADE_CENTRIFUGE_T2 = ITEMS.register("upgrade_centrifuge_t2",
            () -> new CentrifugeUpgradeItem(2, new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> UPGRADE_CENTRIFUGE_T3 = ITEMS.register("upgrade_centrifuge_t3",
            () -> new CentrifugeUpgradeItem(3, new Item.Properties().m_41487_(1)));

    // ── Input upgrades ─────────────────────────────────────────────────────
    public static final RegistryObject<Item> INPUT_UPGRADE_1 = ITEMS.register("input_upgrade_1",
            () -> new TierUpgradeItem(() -> ModBlocks.INPUT_BLOCK.get(), () -> ModBlocks.INPUT_BLOCK_T1.get(), new Item.Properties()));
    /**
     * The block lookups sit inside lambdas, so ModBlocks fields are read only when TierUpgradeItem
     * calls its suppliers, not when the item is constructed.
     */
    public static final RegistryObject<Item> INPUT_UPGRADE_2 = ITEMS.register("input_upgrade_2",
            () -> new TierUpgradeItem(() -> ModBlocks.INPUT_BLOCK_T1.get(), () -> ModBlocks.INPUT_BLOCK_T2.get(), new Item.Properties()));
    public static final RegistryObject<Item> INPUT_UPGRADE_3 = ITEMS.register("input_upgrade_3",
            () -> new TierUpgradeItem(() -> ModBlocks.INPUT_BLOCK_T2.get(), () -> ModBlocks.INPUT_BLOCK_T3.get(), new Item.Properties()));

    // ── Flower upgrades ────────────────────────────────────────────────────
    public static final RegistryObject<Item> FLOWER_UPGRADE_1 = ITEMS.register("flower_upgrade_1",
            () -> new TierUpgradeItem(() -> ModBlocks.FLOWER_BLOCK.get(), () -> ModBlocks.FLOWER_BLOCK_T1.get(), new Item.Properties()));
    /**
     * Its source, FLOWER_BLOCK_T1, is the target of FLOWER_UPGRADE_1, which links the flower tiers
     * into one chain.
     */
    public static final RegistryObject<Item> FLOWER_UPGRADE_2 = ITEMS.register("flower_upgrade_2",
            () -> new TierUpgradeItem(() -> ModBlocks.FLOWER_BLOCK_T1.get(), () -> ModBlocks.FLOWER_BLOCK_T2.get(), new Item.Properties()));
    public static final RegistryObject<Item> FLOWER_UPGRADE_3 = ITEMS.register("flower_upgrade_3",
            () -> new TierUpgradeItem(() -> ModBlocks.FLOWER_BLOCK_T2.get(), () -> ModBlocks.FLOWER_BLOCK_T3.get(), new Item.Properties()));

    // ── Output upgrades ────────────────────────────────────────────────────
    public static final RegistryObject<Item> OUTPUT_UPGRADE_1 = ITEMS.register("output_upgrade_1",
            () -> new TierUpgradeItem(() -> ModBlocks.OUTPUT_BLOCK.get(), () -> ModBlocks.OUTPUT_BLOCK_T1.get(), new Item.Properties()));
    public static final RegistryObject<Item> OUTPUT_UPGRADE_2 = ITEMS.register("output_upgrade_2",
            () -> new TierUpgradeItem(() -> ModBlocks.OUTPUT_BLOCK_T1.get(), () -> ModBlocks.OUTPUT_BLOCK_T2.get(), new Item.Properties()));
    /**
     * No item here takes OUTPUT_BLOCK_T3 as its source, so T3 ends the output chain.
     */
    public static final RegistryObject<Item> OUTPUT_UPGRADE_3 = ITEMS.register("output_upgrade_3",
            () -> new TierUpgradeItem(() -> ModBlocks.OUTPUT_BLOCK_T2.get(), () -> ModBlocks.OUTPUT_BLOCK_T3.get(), new Item.Properties()));
}

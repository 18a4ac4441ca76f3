/*
 * Registers a single creative tab named "main" in the "mystianapiary" namespace, with the upgrade
 * block as its icon and a translated title. The tab lists every module block and then the upgrade
 * items. The order of the accept calls is the order shown in the tab. The register method attaches
 * the deferred register to an event bus, which the tab needs before it can be created.
 */
package com.velbeno.apiary.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.f_279569_, "mystianapiary");

    /**
     * The icon is given as a supplier, so the upgrade block item is only looked up when the icon
     * stack is needed, after item registration.
     */
    public static final RegistryObject<CreativeModeTab> TAB = CREATIVE_MODE_TABS.register("main", () -> CreativeModeTab.builder()
            .m_257737_(() -> new ItemStack(ModBlocks.UPGRADE_BLOCK_ITEM.get()))
            .m_257941_(Component.m_237115_("creativetab.mystianapiary"))
            .m_257501_((parameters, output) -> {
                // Blocks
                output.m_246326_(ModBlocks.INPUT_BLOCK_ITEM.get());
                // Tier items follow their base item, grouped by module kind: input, then flower,
                // then output.
                output.m_246326_(ModBlocks.INPUT_BLOCK_T1_ITEM.get());
                output.m_246326_(ModBlocks.INPUT_BLOCK_T2_ITEM.get());
                output.m_246326_(ModBlocks.INPUT_BLOCK_T3_ITEM.get());
                
                output.m_246326_(ModBlocks.FLOWER_BLOCK_ITEM.get());
                output.m_246326_(ModBlocks.FLOWER_BLOCK_T1_ITEM.get());
                output.m_246326_(ModBlocks.FLOWER_BLOCK_T2_ITEM.get());
                output.m_246326_(ModBlocks.FLOWER_BLOCK_T3_ITEM.get());

                output.m_246326_(ModBlocks.OUTPUT_BLOCK_ITEM.get());
                output.m_246326_(ModBlocks.OUTPUT_BLOCK_T1_ITEM.get());
                output.m_246326_(ModBlocks.OUTPUT_BLOCK_T2_ITEM.get());
                output.m_246326_(ModBlocks.OUTPUT_BLOCK_T3_ITEM.get());
                
                // The untiered upgrade block comes after all twelve tiered module blocks.
                output.m_246326_(ModBlocks.UPGRADE_BLOCK_ITEM.get());
                
                // Items
                output.m_246326_(ModItems.UPGRADE_CENTRIFUGE.get());
                // The centrifuge upgrade has four entries, a base and three tiers, while the
                // module upgrades below have three each.
                output.m_246326_(ModItems.UPGRADE_CENTRIFUGE_T1.get());
                output.m_246326_(ModItems.UPGRADE_CENTRIFUGE_T2.get());
                output.m_246326_(ModItems.UPGRADE_CENTRIFUGE_T3.get());
                
                // Input, flower and output upgrades are numbered 1 to 3 and have no base entry.
                output.m_246326_(ModItems.INPUT_UPGRADE_1.get());
                output.m_246326_(ModItems.INPUT_UPGRADE_2.get());
                output.m_246326_(ModItems.INPUT_UPGRADE_3.get());
                
                output.m_246326_(ModItems.FLOWER_UPGRADE_1.get());
                output.m_246326_(ModItems.FLOWER_UPGRADE_2.get());
                output.m_246326_(ModItems.FLOWER_UPGRADE_3.get());

                output.m_246326_(ModItems.OUTPUT_UPGRADE_1.get());
                output.m_246326_(ModItems.OUTPUT_UPGRADE_2.get());
                output.m_246326_(ModItems.OUTPUT_UPGRADE_3.get());
            }).m_257652_());

    /**
     * This must be called with the mod event bus during setup. Without it the deferred tab is
     * never registered and the entries above never appear.
     */
    public static void register(IEventBus eventBus) {
        CREATIVE_MODE_TABS.register(eventBus);
    }
}

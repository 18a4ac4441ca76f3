/*
 * The mod's entry point. Its constructor attaches every deferred registry to the mod event bus,
 * subscribes the client setup listener and registers the common config. On the client, setup then
 * binds four menu types to the screens that draw them.
 */
package com.velbeno.apiary;

import com.mojang.logging.LogUtils;
import com.velbeno.apiary.client.screen.InputBlockScreen;
import com.velbeno.apiary.client.screen.Simple9x3Screen;
import com.velbeno.apiary.client.screen.UpgradeScreen;
import com.velbeno.apiary.config.ApiaryConfig;
import com.velbeno.apiary.menu.InputBlockMenu;
import com.velbeno.apiary.menu.UpgradeBlockMenu;
import com.velbeno.apiary.registry.ModBlockEntities;
import com.velbeno.apiary.registry.ModBlocks;
import com.velbeno.apiary.registry.ModCreativeTabs;
import com.velbeno.apiary.registry.ModItems;
import com.velbeno.apiary.registry.ModMenus;
import com.velbeno.apiary.registry.ModRecipeSerializers;
import com.velbeno.apiary.registry.ModRecipeTypes;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(ModMain.MODID)
public class ModMain {
    public static final String MODID = "mystianapiary";
    public static final Logger LOGGER = LogUtils.getLogger();

    public ModMain() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Each deferred register must be attached here, before the bus fires registry events, or
        // its entries are never registered; blocks and items come from two separate registers.
        ModBlocks.BLOCKS.register(modEventBus);
        ModBlocks.ITEMS.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modEventBus);
        ModMenus.MENUS.register(modEventBus);
        ModCreativeTabs.register(modEventBus);
        ModRecipeSerializers.RECIPE_SERIALIZERS.register(modEventBus);
        ModRecipeTypes.RECIPE_TYPES.register(modEventBus);

        // FMLClientSetupEvent fires only on the physical client, so screen binding never runs on a
        // dedicated server.
        modEventBus.addListener(this::clientSetup);

        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, ApiaryConfig.SPEC);
    }

    private void clientSetup(final FMLClientSetupEvent event) {
        // enqueueWork defers the bindings to the main thread after parallel mod setup, because
        // MenuScreens registration is not meant to run concurrently.
        event.enqueueWork(() -> {
            // Input Block : screen spécifique
            MenuScreens.<InputBlockMenu, InputBlockScreen>m_96206_(
                    ModMenus.INPUT_BLOCK.get(), (menu, inventory, title) -> new InputBlockScreen(menu, inventory, title)
            );

            // Flower Block et Output Block : screens génériques
            MenuScreens.m_96206_(ModMenus.FLOWER_BLOCK.get(), Simple9x3Screen::new);
            // Flower and Output share one generic screen through a constructor reference, so
            // neither needs the explicit type arguments used for the Input and Upgrade bindings.
            MenuScreens.m_96206_(ModMenus.OUTPUT_BLOCK.get(), Simple9x3Screen::new);

            // Upgrade Block : screen spécifique
            MenuScreens.<UpgradeBlockMenu, UpgradeScreen>m_96206_(
                    ModMenus.UPGRADE_BLOCK.get(), (menu, inventory, title) -> new UpgradeScreen(menu, inventory, title)
            );
        });
    }
}

/*
 * Registers the menu types for the input, flower, upgrade and output blocks. IForgeMenuType calls
 * each factory with a window id, the player inventory and the extra data buffer sent when the menu
 * opens. The input menu passes the buffer straight to its constructor. The other three read a
 * block position from the buffer, fetch the block entity there and pass it on only if it has the
 * expected type.
 */
package com.velbeno.apiary.registry;

import com.velbeno.apiary.blockentity.FlowerBlockEntity;
import com.velbeno.apiary.blockentity.OutputBlockEntity;
import com.velbeno.apiary.blockentity.UpgradeBlockEntity;
import com.velbeno.apiary.menu.FlowerBlockMenu;
import com.velbeno.apiary.menu.InputBlockMenu;
import com.velbeno.apiary.menu.OutputBlockMenu;
import com.velbeno.apiary.menu.UpgradeBlockMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModMenus {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "mystianapiary");

    /**
     * Unlike the others, InputBlockMenu receives the whole buffer, so any reading of it happens in
     * that constructor.
     */
    public static final RegistryObject<MenuType<InputBlockMenu>> INPUT_BLOCK = MENUS.register("input_block",
            () -> IForgeMenuType.create((windowId, inv, data) -> new InputBlockMenu(windowId, inv, data)));

    public static final RegistryObject<MenuType<FlowerBlockMenu>> FLOWER_BLOCK = MENUS.register("flower_block",
            () -> IForgeMenuType.create((windowId, inv, data) -> {
                BlockPos pos = data.m_130135_();
                BlockEntity be = inv.f_35978_.m_9236_().m_7702_(pos);
                // If nothing or some other block entity is at pos, the menu is built with null, so
                // FlowerBlockMenu has to handle a missing block entity.
                return new FlowerBlockMenu(windowId, inv, be instanceof FlowerBlockEntity fbe ? fbe : null);
            }));

    public static final RegistryObject<MenuType<UpgradeBlockMenu>> UPGRADE_BLOCK = MENUS.register("upgrade_block",
            () -> IForgeMenuType.create((windowId, inv, data) -> {
                BlockPos pos = data.m_130135_();
                BlockEntity be = inv.f_35978_.m_9236_().m_7702_(pos);
                // The same null fallback applies here: a non-upgrade block entity at pos yields a
                // menu with no UpgradeBlockEntity.
                return new UpgradeBlockMenu(windowId, inv, be instanceof UpgradeBlockEntity ube ? ube : null);
            }));

    public static final RegistryObject<MenuType<OutputBlockMenu>> OUTPUT_BLOCK = MENUS.register("output_block",
            () -> IForgeMenuType.create((windowId, inv, data) -> {
                BlockPos pos = data.m_130135_();
                BlockEntity be = inv.f_35978_.m_9236_().m_7702_(pos);
                // OutputBlockMenu likewise receives null when pos holds no OutputBlockEntity.
                return new OutputBlockMenu(windowId, inv, be instanceof OutputBlockEntity obe ? obe : null);
            }));
}

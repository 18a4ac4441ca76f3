/*
 * An item that, when used, opens the mod's GuideME guide for the using player.
 */
package com.velbeno.apiary.item;

import com.velbeno.apiary.ModMain;

import guideme.GuidesCommon;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public class ApiaryGuideItem extends Item {
    public ApiaryGuideItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        GuidesCommon.openGuide(player, ModMain.GUIDE_ID);
        // SUCCESS is returned unconditionally, so every use counts as handled whatever openGuide
        // does.
        return InteractionResult.SUCCESS;
    }
}

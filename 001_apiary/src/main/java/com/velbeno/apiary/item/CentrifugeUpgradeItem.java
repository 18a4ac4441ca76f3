/*
 * Item holding a fixed centrifuge tier whose tooltip shows the output multiplier that the config
 * currently gives that tier.
 */
package com.velbeno.apiary.item;

import com.velbeno.apiary.config.ApiaryConfig;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Centrifuge upgrade; its tier selects the configured output multiplier for centrifuge produce.
 * Combs without a centrifuge product are never multiplied.
 */
public class CentrifugeUpgradeItem extends Item {

    /**
     * Index passed to ApiaryConfig.centrifugeMultiplier; any value outside 0-3 shows a multiplier
     * of 1.
     */
    private final int tier;

    public CentrifugeUpgradeItem(int tier, Properties props) {
        super(props);
        this.tier = tier;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.mystianapiary.centrifuge.desc").m_130940_(ChatFormatting.GRAY));
        // The multiplier is read from config each time the tooltip is built, not cached in the
        // item.
        tooltip.add(Component.m_237110_("tooltip.mystianapiary.centrifuge.mult",
                        ApiaryConfig.centrifugeMultiplier(tier))
                .m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237115_("tooltip.mystianapiary.centrifuge.combs").m_130940_(ChatFormatting.DARK_GRAY));
        // The default tooltip lines are added after the centrifuge lines.
        super.m_7373_(stack, level, tooltip, flag);
    }
}

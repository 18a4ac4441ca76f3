// Stand-in for Minecraft 1.20.1: vanilla sounds.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent f_11781_ = new SoundEvent(new ResourceLocation("item.bucket.fill"));

    private SoundEvents() {}
}

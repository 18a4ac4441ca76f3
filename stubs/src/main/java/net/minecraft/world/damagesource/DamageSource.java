// Stand-in for Minecraft 1.20.1: a cause of damage.
package net.minecraft.world.damagesource;

public record DamageSource(String type) {
}

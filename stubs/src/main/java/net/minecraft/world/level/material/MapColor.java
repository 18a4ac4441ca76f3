// Stand-in for Minecraft 1.20.1: map colours of blocks.
package net.minecraft.world.level.material;

/**
 * Holds only the colour; Minecraft's MapColor also carries an id.
 */
public record MapColor(int col) {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor f_283915_ = new MapColor(0x007C00);
    public static final MapColor f_283947_ = new MapColor(0x707070);
    public static final MapColor f_283906_ = new MapColor(0xA7A7A7);
    public static final MapColor f_283757_ = new MapColor(0xFAEE4D);
}

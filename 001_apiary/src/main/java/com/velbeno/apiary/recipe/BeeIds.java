/*
 * Gathers namespaced bee id strings as shared constants in one holder class that cannot be
 * instantiated.
 */
package com.velbeno.apiary.recipe;

/**
 * Productive Bees bee ids.
 */
public final class BeeIds {
    public static final String LUMBER    = "productivebees:lumber_bee";
    public static final String QUARRY    = "productivebees:quarry_bee";
    public static final String DYE       = "productivebees:dye_bee";
    public static final String RANCHER   = "productivebees:rancher_bee";
    /**
     * Unlike the other ids, this one has no _bee suffix.
     */
    public static final String WANNA     = "productivebees:wanna";

    private BeeIds() {}
}

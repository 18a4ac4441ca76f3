package com.velbeno.apiary.bee;

import cy.jdkdigital.productivebees.common.item.BeeCage;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.level.Level;

/**
 * A bee present in the Apiary, decoupled from any {@link Bee} entity.
 *
 * <p>The entity data is captured at insertion so the bee can be regenerated at any time
 * for rendering.</p>
 */
public final class BeeInhabitant {
    /**
     * Holds the whole source tag: for cage-made inhabitants this includes the cage's own "entity",
     * "type" and "name" keys.
     */
    private final CompoundTag entityData;
    private final String displayName;
    private final String entityTypeId;
    private final String beeType;
    private final boolean isProductiveBee;

    /** Use a factory method ({@link #fromCageTag}, {@link #fromSaveTag}). */
    public BeeInhabitant(CompoundTag entityData, String displayName, String entityTypeId, String beeType, boolean isProductiveBee) {
        this.entityData = entityData.m_6426_();
        this.displayName = displayName;
        this.entityTypeId = entityTypeId;
        this.beeType = beeType;
        this.isProductiveBee = isProductiveBee;
    }

    /**
     * Creates a BeeInhabitant from a PB cage tag.
     *
     * @param cageTag the PB cage tag; may be null
     * @return the inhabitant, or null if {@code cageTag} is null or has no entity id
     */
    public static BeeInhabitant fromCageTag(CompoundTag cageTag) {
        if (cageTag == null) return null;

        String entityTypeId = cageTag.m_128461_("entity");
        // An empty entity id is treated as "no bee", the same as a null tag.
        if (entityTypeId.isEmpty()) return null;

        String beeType = cageTag.m_128425_("type", Tag.TAG_STRING)
                ? cageTag.m_128461_("type") : "";
        // With no custom name, the entity id doubles as the display name.
        String displayName = cageTag.m_128425_("name", Tag.TAG_STRING)
                ? cageTag.m_128461_("name") : entityTypeId;
        // Either the stored flag or a "productivebees:" namespace marks the bee as Productive
        // Bees, so a cage without the flag is still recognised.
        boolean isPB = cageTag.m_128471_("isProductiveBee") || entityTypeId.startsWith("productivebees:");

        CompoundTag entityData = cageTag.m_6426_();
        return new BeeInhabitant(entityData, displayName, entityTypeId, beeType, isPB);
    }

    /**
     * Creates a BeeInhabitant from persisted NBT.
     *
     * @param tag the save tag (from {@link #toSaveTag}); may be null
     * @return the inhabitant, or null if {@code tag} is null or missing entity data
     */
    public static BeeInhabitant fromSaveTag(CompoundTag tag) {
        if (tag == null || !tag.m_128425_("entityData", Tag.TAG_COMPOUND)) return null;

        // Only entityData's presence is checked. The string fields are read without a presence
        // check.
        CompoundTag entityData = tag.m_128469_("entityData");
        String displayName = tag.m_128461_("displayName");
        String entityTypeId = tag.m_128461_("entityTypeId");
        String beeType = tag.m_128461_("beeType");
        boolean isPB = tag.m_128471_("isProductiveBee");

        return new BeeInhabitant(entityData, displayName, entityTypeId, beeType, isPB);
    }

    /**
     * Serializes to NBT.
     */
    public CompoundTag toSaveTag() {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("entityData", entityData.m_6426_());
        tag.m_128359_("displayName", displayName);
        tag.m_128359_("entityTypeId", entityTypeId);
        tag.m_128359_("beeType", beeType);
        tag.m_128379_("isProductiveBee", isProductiveBee);
        return tag;
    }

    /**
     * Creates a fresh Bee entity from the stored entity data.
     *
     * @param level the level used for entity construction; may be null
     * @return a new Bee, or null if {@code level} is null or the data is invalid
     */
    @Nullable
    public Bee createTempEntity(Level level) {
        if (level == null) return null;
        try {
            // Any failure while building the entity yields null, so a render path gets no bee
            // instead of an exception.
            return BeeCage.getEntityFromStack(entityData, level, true);
        } catch (Exception e) {
            // Invalid entity data
            return null;
        }
    }

    /**
     * Converts this inhabitant to a PB cage tag.
     */
    public CompoundTag toCageTag() {
        // Starts from the stored data, so every key already in it is kept and the four keys below
        // overwrite their old values.
        CompoundTag tag = entityData.m_6426_();
        tag.m_128359_("entity", entityTypeId);
        if (!beeType.isEmpty()) {
            tag.m_128359_("type", beeType);
        }
        tag.m_128359_("name", displayName);
        tag.m_128379_("isProductiveBee", isProductiveBee);
        return tag;
    }

    /**
     * Returns the key used for tracking bee types in the Apiary: the bee type if set, else the entity id.
     */
    public String getBeeKey() {
        // Example: empty type with entity id "minecraft:bee" gives the key "minecraft:bee".
        return !beeType.isEmpty() ? beeType : entityTypeId;
    }

    // ---- Getters ----

    /** A defensive copy of the captured entity data. */
    public CompoundTag getEntityData() { return entityData.m_6426_(); }
    /** The live internal entity data, without copying; must not be modified. */
    /* default */ CompoundTag peekEntityData() { return entityData; }
    public String getDisplayName() { return displayName; }
    public String getEntityTypeId() { return entityTypeId; }
    public String getBeeType() { return beeType; }
    public boolean isProductiveBee() { return isProductiveBee; }

    @Override
    public String toString() {
        return "BeeInhabitant{key=" + getBeeKey() + ", name=" + displayName + "}";
    }
}

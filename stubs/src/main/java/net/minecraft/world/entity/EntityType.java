// Stand-in for Minecraft 1.20.1: an entity type (a factory, known by its registry id).
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Types register under their id and build entities through their factory; creating skips
 * Minecraft's check of the level's enabled features and gives null only when there is no factory.
 */
public class EntityType<T extends Entity> {
    public static final EntityType<Bee> BEE = register("minecraft:bee", new EntityType<>(Bee::new));
    /** Players are made by the host, never by the type. */
    public static final EntityType<Player> PLAYER = register("minecraft:player", new EntityType<>(null));

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    private final EntityFactory<T> factory;

    public EntityType(EntityFactory<T> factory) { this.factory = factory; }

    public static <T extends Entity> EntityType<T> register(String id, EntityType<T> type) {
        return BuiltInRegistries.ENTITY_TYPE.register(new ResourceLocation(id), type);
    }

    public T m_20615_(Level level) { return factory == null ? null : factory.create(this, level); }

    public ResourceLocation getId() { return BuiltInRegistries.ENTITY_TYPE.getKey(this); }

    public String m_20675_() {
        ResourceLocation id = getId();
        return "entity." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }

    public boolean m_204039_(TagKey<EntityType<?>> tag) { return TagLoader.contains(tag, getId()); }

    @Override
    public String toString() { return "EntityType{" + getId() + "}"; }
}

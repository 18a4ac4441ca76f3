// Stand-in for Forge 47: fired once per registry, in vanilla order, so deferred registers fill it.
package net.minecraftforge.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
    private final MappedRegistry<?> registry;

    public RegisterEvent(MappedRegistry<?> registry) { this.registry = registry; }

    public MappedRegistry<?> getRegistry() { return registry; }
}

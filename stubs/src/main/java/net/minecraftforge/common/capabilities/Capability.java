// Stand-in for Forge 47: a capability, a named token that block entities answer for.
package net.minecraftforge.common.capabilities;

public final class Capability<T> {
    private final String name;

    public Capability(String name) { this.name = name; }

    public String getName() { return name; }

    @Override public String toString() { return "Capability[" + name + "]"; }
}

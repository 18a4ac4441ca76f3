// Stand-in for Minecraft 1.20.1: a list that refuses null.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Objects;

public class NonNullList<E> extends ArrayList<E> {
    public static <E> NonNullList<E> create() { return new NonNullList<>(); }

    /**
     * The list stays growable here, while vanilla's withSize list has a fixed size.
     */
    public static <E> NonNullList<E> withSize(int size, E fill) {
        NonNullList<E> list = new NonNullList<>();
        for (int i = 0; i < size; i++) list.add(fill);
        return list;
    }

    @Override public boolean add(E e) { return super.add(Objects.requireNonNull(e)); }
    @Override public E set(int i, E e) { return super.set(i, Objects.requireNonNull(e)); }
}

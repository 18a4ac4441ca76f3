// Stand-in for Forge 47: a lazily resolved, invalidatable capability value.
package net.minecraftforge.common.util;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

public final class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    private final NonNullSupplier<T> supplier;
    private T value;              // resolved once, on first use
    private boolean valid = true;

    private LazyOptional(NonNullSupplier<T> supplier) { this.supplier = supplier; }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() { return (LazyOptional<T>) EMPTY; }

    public static <T> LazyOptional<T> of(NonNullSupplier<T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    /** The same instance under another type, so invalidating either invalidates both. */
    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() { return (LazyOptional<X>) this; }

    public boolean isPresent() { return supplier != null && valid; }

    public Optional<T> resolve() {
        if (!isPresent()) return Optional.empty();
        // A null result throws NullPointerException here, where Forge throws
        // IllegalStateException.
        if (value == null) value = Objects.requireNonNull(supplier.get(), "LazyOptional supplier returned null");
        return Optional.of(value);
    }

    public void ifPresent(Consumer<? super T> consumer) { resolve().ifPresent(consumer); }

    /**
     * Invalidation runs no listeners in this stub, while Forge notifies any added listeners.
     */
    public void invalidate() { if (supplier != null) valid = false; }

    @Override public String toString() { return isPresent() ? "LazyOptional[present]" : "LazyOptional[empty]"; }
}

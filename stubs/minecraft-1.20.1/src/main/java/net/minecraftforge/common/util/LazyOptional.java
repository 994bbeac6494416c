// Stand-in for net.minecraftforge.common.util.LazyOptional: holds only the members this mod calls.
package net.minecraftforge.common.util;

import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

/** A value made on first use, or none. */
public final class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    @Nullable
    private final Supplier<? extends T> supplier;
    @Nullable
    private T resolved;

    private LazyOptional(@Nullable Supplier<? extends T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(Supplier<T> supplier) {
        return new LazyOptional<>(supplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() {
        return (LazyOptional<X>) this;
    }

    /**
     * Returns a LazyOptional and leaves the mapper to run in orElse, whereas Forge's map applies
     * the mapper at once and returns a java.util.Optional.
     */
    public <U> LazyOptional<U> map(Function<? super T, ? extends U> mapper) {
        T value = resolve();
        return value == null ? empty() : LazyOptional.of(() -> mapper.apply(value));
    }

    public T orElse(T other) {
        T value = resolve();
        return value == null ? other : value;
    }

    @Nullable
    private T resolve() {
        if (resolved == null && supplier != null) resolved = supplier.get();
        return resolved;
    }
}

// Stand-in for the host class net.minecraft.util.NonNullList: holds only the members this mod calls.
package net.minecraft.util;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NonNullList<E> extends AbstractList<E> {
    private final List<E> list;
    private final E fill;

    private NonNullList(List<E> list, E fill) {
        this.list = list;
        this.fill = fill;
    }

    public static <E> NonNullList<E> func_191196_a() {
        return new NonNullList<>(new ArrayList<>(), null);
    }

    public static <E> NonNullList<E> func_191197_a(int size, E fill) {
        Object[] values = new Object[size];
        Arrays.fill(values, fill);
        @SuppressWarnings("unchecked") List<E> list = Arrays.asList((E[]) values);
        return new NonNullList<>(list, fill);
    }

    @SafeVarargs
    public static <E> NonNullList<E> func_193580_a(E fill, E... values) {
        return new NonNullList<>(Arrays.asList(values), fill);
    }

    @Override public E get(int index) { return list.get(index); }
    /**
     * A null becomes the fill value here; the game rejects null with an exception.
     */
    @Override public E set(int index, E value) { return list.set(index, value == null ? fill : value); }
    @Override public void add(int index, E value) { list.add(index, value); }
    @Override public E remove(int index) { return list.remove(index); }
    @Override public int size() { return list.size(); }
    @Override public void clear() {
        if (fill == null) list.clear();
        else for (int i = 0; i < list.size(); i++) list.set(i, fill);
    }
}

// Stand-in for the host interface net.minecraft.network.datasync.DataSerializer: holds only the members this mod calls.
package net.minecraft.network.datasync;

import java.util.function.UnaryOperator;

public final class DataSerializer<T> {
    final UnaryOperator<T> copy;

    DataSerializer(UnaryOperator<T> copy) { this.copy = copy; }
}

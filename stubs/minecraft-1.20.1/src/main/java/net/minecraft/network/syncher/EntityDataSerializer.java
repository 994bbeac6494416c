// Stand-in for net.minecraft.network.syncher.EntityDataSerializer: the mod only names the value type a key carries.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}

// Stand-in for net.minecraft.core.Registry: the mod only names it as the type a registry key points to.
package net.minecraft.core;

public interface Registry<T> {
}

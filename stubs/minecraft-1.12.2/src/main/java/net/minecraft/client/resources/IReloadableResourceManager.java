// Stand-in for the host interface net.minecraft.client.resources.IReloadableResourceManager: holds only the members this mod calls.
package net.minecraft.client.resources;

public interface IReloadableResourceManager extends IResourceManager {
    /** The listener is told of every later reload of the resources. */
    void func_110542_a(IResourceManagerReloadListener listener);
}

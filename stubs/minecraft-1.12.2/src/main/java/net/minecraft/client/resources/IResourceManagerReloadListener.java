// Stand-in for the host interface net.minecraft.client.resources.IResourceManagerReloadListener: holds only the members this mod calls.
package net.minecraft.client.resources;

public interface IResourceManagerReloadListener {
    void func_110549_a(IResourceManager manager);
}

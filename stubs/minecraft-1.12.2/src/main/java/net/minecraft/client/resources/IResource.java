// Stand-in for the host interface net.minecraft.client.resources.IResource: holds only the members this mod calls.
package net.minecraft.client.resources;

import java.io.InputStream;

public interface IResource extends java.io.Closeable {
    InputStream func_110527_b();
}

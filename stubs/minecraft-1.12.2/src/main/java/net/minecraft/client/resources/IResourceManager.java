// Stand-in for the host interface net.minecraft.client.resources.IResourceManager: holds only the members this mod calls (resources are read from the class path under assets/<domain>/<path>).
package net.minecraft.client.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import net.minecraft.util.ResourceLocation;

public interface IResourceManager {
    default IResource func_110536_a(ResourceLocation location) throws IOException {
        InputStream in = IResourceManager.class.getResourceAsStream("/assets/" + location.func_110624_b() + "/" + location.func_110623_a());
        if (in == null) throw new FileNotFoundException(location.toString());
        return new IResource() {
            @Override public InputStream func_110527_b() { return in; }
            @Override public void close() throws IOException { in.close(); }
        };
    }
}

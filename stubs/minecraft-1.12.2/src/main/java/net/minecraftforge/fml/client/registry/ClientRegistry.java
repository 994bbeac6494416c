// Stand-in for the host class net.minecraftforge.fml.client.registry.ClientRegistry: holds only the members this mod calls (keeps the registered key bindings and tile renderers).
package net.minecraftforge.fml.client.registry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.tileentity.TileEntitySpecialRenderer;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.tileentity.TileEntity;

public final class ClientRegistry {
    public static final List<KeyBinding> KEY_BINDINGS = new ArrayList<>();
    public static final Map<Class<? extends TileEntity>, TileEntitySpecialRenderer<?>> TILE_RENDERERS = new LinkedHashMap<>();

    private ClientRegistry() {}

    public static void registerKeyBinding(KeyBinding key) { KEY_BINDINGS.add(key); }

    public static <T extends TileEntity> void bindTileEntitySpecialRenderer(Class<T> type, TileEntitySpecialRenderer<? super T> renderer) { TILE_RENDERERS.put(type, renderer); }
}

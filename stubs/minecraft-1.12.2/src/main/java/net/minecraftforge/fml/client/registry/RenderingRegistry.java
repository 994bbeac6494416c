// Stand-in for the host class net.minecraftforge.fml.client.registry.RenderingRegistry: holds only the members this mod calls (keeps the factory of each entity class).
package net.minecraftforge.fml.client.registry;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.entity.Entity;

public final class RenderingRegistry {
    public static final Map<Class<? extends Entity>, IRenderFactory<?>> ENTITY_RENDERERS = new LinkedHashMap<>();

    private RenderingRegistry() {}

    public static <T extends Entity> void registerEntityRenderingHandler(Class<T> type, IRenderFactory<? super T> factory) { ENTITY_RENDERERS.put(type, factory); }
}

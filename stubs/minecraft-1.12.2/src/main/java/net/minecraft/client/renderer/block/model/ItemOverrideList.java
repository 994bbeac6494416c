// Stand-in for the host class net.minecraft.client.renderer.block.model.ItemOverrideList: holds only the members this mod calls.
package net.minecraft.client.renderer.block.model;

public class ItemOverrideList {
    public static final ItemOverrideList field_188022_a = new ItemOverrideList();
}

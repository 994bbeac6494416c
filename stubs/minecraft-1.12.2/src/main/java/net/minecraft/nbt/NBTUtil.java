// Stand-in for the host class net.minecraft.nbt.NBTUtil: holds only the members this mod calls.
package net.minecraft.nbt;

import net.minecraft.block.Block;
import net.minecraft.block.properties.IProperty;
import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

public final class NBTUtil {
    private NBTUtil() {}

    /** Writes the block's name and each property value by name. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static NBTTagCompound func_190009_a(NBTTagCompound tag, IBlockState state) {
        tag.func_74778_a("Name", String.valueOf(state.func_177230_c().getRegistryName()));
        if (!state.func_177227_a().isEmpty()) {
            NBTTagCompound props = new NBTTagCompound();
            for (IProperty p : state.func_177227_a()) props.func_74778_a(p.func_177701_a(), p.func_177702_a(state.func_177229_b(p)));
            tag.func_74782_a("Properties", props);
        }
        return tag;
    }

    /** Reads a state written by func_190009_a; unknown blocks read as air, unknown values keep the default. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static IBlockState func_190008_d(NBTTagCompound tag) {
        if (!tag.func_150297_b("Name", 8)) return Blocks.field_150350_a.func_176223_P();
        Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(tag.func_74779_i("Name")));
        if (block == null) return Blocks.field_150350_a.func_176223_P();
        IBlockState state = block.func_176223_P();
        NBTTagCompound props = tag.func_74775_l("Properties");
        for (IProperty p : state.func_177227_a()) {
            if (!props.func_74764_b(p.func_177701_a())) continue;
            String want = props.func_74779_i(p.func_177701_a());
            for (Object v : p.func_177700_c()) if (p.func_177702_a((Comparable) v).equals(want)) state = state.func_177226_a(p, (Comparable) v);
        }
        return state;
    }
}

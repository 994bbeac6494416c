// Stand-in for the host class net.minecraft.tileentity.TileEntity: holds only the members this mod calls.
package net.minecraft.tileentity;

import java.util.Map;
import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.play.server.SPacketUpdateTileEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.registry.GameRegistry;

public abstract class TileEntity {
    protected World field_145850_b;
    protected BlockPos field_174879_c = BlockPos.field_177992_a;
    protected boolean field_145846_f;
    private NBTTagCompound customTileData;

    public World func_145831_w() { return field_145850_b; }
    public void func_145834_a(World world) { field_145850_b = world; }
    public BlockPos func_174877_v() { return field_174879_c; }
    public void func_174878_a(BlockPos pos) { field_174879_c = pos.func_185334_h(); }
    public boolean func_145837_r() { return field_145846_f; }
    public void func_145843_s() { field_145846_f = true; }
    public void func_145829_t() { field_145846_f = false; }
    /**
     * Does nothing here; the game marks the chunk as changed and updates comparator output when a
     * world is set.
     */
    public void func_70296_d() { }
    public double func_145833_n() { return 4096.0D; }
    public net.minecraft.util.math.AxisAlignedBB getRenderBoundingBox() { return new net.minecraft.util.math.AxisAlignedBB(field_174879_c, field_174879_c.func_177982_a(1, 1, 1)); }
    public boolean shouldRefresh(World world, BlockPos pos, IBlockState oldState, IBlockState newState) { return oldState.func_177230_c() != newState.func_177230_c(); }

    public Block func_145838_q() { return field_145850_b == null ? null : field_145850_b.func_180495_p(field_174879_c).func_177230_c(); }

    public NBTTagCompound getTileData() {
        if (customTileData == null) customTileData = new NBTTagCompound();
        return customTileData;
    }

    public void func_145839_a(NBTTagCompound tag) {
        field_174879_c = new BlockPos(tag.func_74762_e("x"), tag.func_74762_e("y"), tag.func_74762_e("z"));
        if (tag.func_74764_b("ForgeData")) customTileData = tag.func_74775_l("ForgeData");
    }

    /** Writes id and position; the class must have been registered under a name. */
    public NBTTagCompound func_189515_b(NBTTagCompound tag) {
        ResourceLocation id = null;
        for (Map.Entry<ResourceLocation, Class<? extends TileEntity>> e : GameRegistry.TILE_ENTITIES.entrySet()) if (e.getValue() == getClass()) id = e.getKey();
        if (id == null) throw new RuntimeException(getClass() + " is missing a mapping! This is a bug!");
        tag.func_74778_a("id", id.toString());
        tag.func_74768_a("x", field_174879_c.func_177958_n());
        tag.func_74768_a("y", field_174879_c.func_177956_o());
        tag.func_74768_a("z", field_174879_c.func_177952_p());
        if (customTileData != null) tag.func_74782_a("ForgeData", customTileData);
        return tag;
    }

    /**
     * Goes through the overridable writer, so subclass data is included here, while the game
     * writes only the base id, position and Forge data.
     */
    public NBTTagCompound func_189517_E_() { return func_189515_b(new NBTTagCompound()); }
    public SPacketUpdateTileEntity func_189518_D_() { return null; }
    public void onDataPacket(NetworkManager net, SPacketUpdateTileEntity packet) { }
}

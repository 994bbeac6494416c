// Stand-in for the HBM class com.hbm.blocks.ModBlocks: holds only the members this mod calls (each block is registered under hbm:<name>).
package com.hbm.blocks;

import com.hbm.blocks.machine.BlockSiloHatch;
import com.hbm.tileentity.machine.TileEntitySiloHatch;
import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraftforge.fml.common.registry.GameRegistry;

public final class ModBlocks {
    private ModBlocks() {}

    public static final Block concrete_rebar = reg("concrete_rebar", new Block(Material.field_151576_e));
    public static final Block concrete_smooth = reg("concrete_smooth", new Block(Material.field_151576_e));
    /**
     * Here red_cable is a plain iron block with no tile entity, so it neither connects nor carries
     * power, unlike HBM's red_cable, which is a power cable.
     */
    public static final Block red_cable = reg("red_cable", new Block(Material.field_151573_f));
    public static final Block dummy_block_silo_hatch = reg("dummy_block_silo_hatch", new Block(Material.field_151573_f));
    public static final Block silo_hatch_drillgon = reg("silo_hatch_drillgon", new BlockSiloHatch(Material.field_151573_f));

    static {
        GameRegistry.registerTileEntity(TileEntitySiloHatch.class, new ResourceLocation("hbm", "tileentity_silo_hatch"));
    }

    private static Block reg(String name, Block block) {
        block.setRegistryName("hbm", name);
        block.func_149663_c(name);
        ForgeRegistries.BLOCKS.register(block);
        return block;
    }
}

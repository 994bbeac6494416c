/*
 * Places a terminal that holds a TileEntityPlanningTerminal, records the placing player as
 * claimant through PlanningAccessPolicy, and on right-click opens GUI 87 only for players the tile
 * entity accepts. Claiming and access checks both run on the server only.
 */
package com.calletec.wartecmod.port.content;

import com.calletec.wartecmod.WarTechReforged;
import com.calletec.wartecmod.port.gameplay.TileEntityPlanningTerminal;
import com.calletec.wartecmod.port.planning.PlanningAccessPolicy;

import net.minecraft.block.BlockContainer;
import net.minecraft.block.SoundType;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumBlockRenderType;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.world.World;

public final class PlanningTerminalBlock extends BlockContainer {
    public PlanningTerminalBlock() {
        super(Material.field_151573_f);
        setRegistryName("wartecmod", "planningterminal");
        func_149663_c("PlanningTerminal");
        func_149647_a(WarTechCreativeTabs.SUPPORT);
        func_149711_c(4.0F); func_149752_b(16.0F); func_149672_a(SoundType.field_185852_e);
    }
    @Override public TileEntity func_149915_a(World w, int meta) { return new TileEntityPlanningTerminal(); }
    @Override public EnumBlockRenderType func_149645_b(IBlockState s) { return EnumBlockRenderType.MODEL; }
    /**
     * Not opaque and not a full cube, so neighbouring faces still render around the model.
     */
    @Override public boolean func_149662_c(IBlockState s) { return false; }
    @Override public boolean func_149686_d(IBlockState s) { return false; }
    @Override public void func_180633_a(World w, BlockPos p, IBlockState s, EntityLivingBase placer, ItemStack stack) {
        // Only a player placer claims the terminal; any other placer leaves it unclaimed.
        if (!w.field_72995_K && placer instanceof EntityPlayer) PlanningAccessPolicy.claim(w.func_175625_s(p), (EntityPlayer) placer);
    }

    @Override public boolean func_180639_a(World w, BlockPos p, IBlockState s, EntityPlayer pl, EnumHand h, EnumFacing f, float x, float y, float z) {
        if (!w.field_72995_K) {
            TileEntity te = w.func_175625_s(p);
            // A missing or different tile entity fails the instanceof test and gets the same
            // access-denied message above the hotbar as a refused player.
            if (te instanceof TileEntityPlanningTerminal && ((TileEntityPlanningTerminal) te).mayUse(pl)) pl.openGui(WarTechReforged.instance, 87, w, p.func_177958_n(), p.func_177956_o(), p.func_177952_p());
            else pl.func_146105_b(new TextComponentTranslation("planning.error.access"), true);
        }
        // Returns true on both sides so the click is always consumed.
        return true;
    }
}

/*
 * Implements both silo variants in one class: the site is a full opaque cube that can drop itself
 * tagged with build credits and stored power, while the start is a 1.5-block-tall block. Breaking
 * is ordered so the tile entity survives until drops are built: removedByPlayer defers removal,
 * getDrops reads the tile entity, harvestBlock clears the block. Right-click checks access on the
 * core silo, then handles detonators or opens GUI 88.
 */
package com.calletec.wartecmod.port.content;

import com.calletec.wartecmod.WarTechReforged;
import com.calletec.wartecmod.port.gameplay.TileEntityMissileSilo;
import com.calletec.wartecmod.port.integration.UavChainDetonator;
import com.calletec.wartecmod.port.production.ProductionState;
import com.calletec.wartecmod.port.silo.SiloDetonator;

import net.minecraft.block.BlockContainer;
import net.minecraft.block.SoundType;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.InventoryHelper;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumBlockRenderType;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.NonNullList;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;

public final class SiloBlock extends BlockContainer {
    /**
     * Fixed at construction; chooses registry name, opacity, bounding box, drop rules and credit
     * restore.
     */
    public final boolean site;
    public SiloBlock(boolean site) {
        super(Material.field_151573_f); this.site = site;
        setRegistryName("wartecmod", site ? "missilesilo" : "silostart"); func_149663_c(site ? "MissileSilo" : "SiloStart");
        func_149647_a(WarTechCreativeTabs.GEAR); func_149711_c(8.0F); func_149752_b(100.0F); func_149672_a(SoundType.field_185852_e);
    }
    @Override public TileEntity func_149915_a(World w, int meta) { return new TileEntityMissileSilo(); }
    @Override public EnumBlockRenderType func_149645_b(IBlockState s) { return EnumBlockRenderType.MODEL; }
    @Override public boolean func_149662_c(IBlockState s) { return site; }
    @Override public boolean func_149686_d(IBlockState s) { return site; }
    /**
     * The start variant's box reaches half a block above its cell, 1.5 high.
     */
    @Override public AxisAlignedBB func_185496_a(IBlockState s, IBlockAccess w, BlockPos p) { return site ? field_185505_j : new AxisAlignedBB(0, 0, 0, 1, 1.5D, 1); }
    @Override public void getDrops(NonNullList<ItemStack> drops, IBlockAccess world, BlockPos pos, IBlockState state, int fortune) {
        TileEntity te = world.func_175625_s(pos);
        // A construction-locked silo of either variant drops nothing.
        if (te instanceof TileEntityMissileSilo && ((TileEntityMissileSilo) te).constructionLocked) return;
        // A site drops only if its tile entity exists, buildIndex is negative and linkedStart is
        // null; the start variant skips this test.
        if (site && (!(te instanceof TileEntityMissileSilo) || ((TileEntityMissileSilo) te).buildIndex >= 0 || ((TileEntityMissileSilo) te).linkedStart != null)) return;
        ItemStack stack = new ItemStack(this);
        if (site) {
            NBTTagCompound nbt = new NBTTagCompound();
            nbt.func_74757_a("WarTechManufactured", true);
            nbt.func_74768_a("WarTechBuildCredits", te instanceof TileEntityMissileSilo ? ((TileEntityMissileSilo) te).buildCredits : 0);
            stack.func_77982_d(nbt);
            // The site keeps the power it stored, for the next placement.
            ProductionState.recover(stack, te);
        }
        drops.add(stack);
    }

    @Override public boolean canSilkHarvest(World world, BlockPos pos, IBlockState state, EntityPlayer player) { return false; }
    /**
     * While willHarvest is true the block stays, so getDrops can still read the tile entity;
     * harvestBlock removes it afterwards. A construction-locked silo refuses removal.
     */
    @Override public boolean removedByPlayer(IBlockState state, World world, BlockPos pos, EntityPlayer player, boolean willHarvest) {
        TileEntity te = world.func_175625_s(pos);
        if (te instanceof TileEntityMissileSilo && ((TileEntityMissileSilo) te).constructionLocked) return false;
        return willHarvest || super.removedByPlayer(state, world, pos, player, willHarvest);
    }

    @Override public void func_180657_a(World w, EntityPlayer pl, BlockPos p, IBlockState s, TileEntity te, ItemStack tool) {
        super.func_180657_a(w, pl, p, s, te, tool);
        // Clears the block only after super has spawned drops, finishing the removal deferred
        // above.
        w.func_175698_g(p);
    }

    @Override public void func_180633_a(World w, BlockPos pos, IBlockState st, EntityLivingBase e, ItemStack stack) {
        if (!w.field_72995_K && e instanceof EntityPlayer) {
            TileEntityMissileSilo silo = (TileEntityMissileSilo) w.func_175625_s(pos);
            silo.claim((EntityPlayer) e);
            silo.facing = e.func_174811_aO();
            // Tag type 99 matches any numeric NBT type; credits clamp to 0..1, so a stored 5 gives
            // 1 and -3 gives 0.
            if (site && stack.func_77942_o() && stack.func_77978_p().func_150297_b("WarTechBuildCredits", 99)) silo.buildCredits = Math.max(0, Math.min(1, stack.func_77978_p().func_74762_e("WarTechBuildCredits")));
            ProductionState.apply(silo, stack);
            silo.changed();
        }
    }

    @Override public boolean func_180639_a(World w, BlockPos p, IBlockState s, EntityPlayer pl, EnumHand h, EnumFacing f, float x, float y, float z) {
        TileEntityMissileSilo silo = (TileEntityMissileSilo) w.func_175625_s(p);
        if (silo == null) return true;
        if (!w.field_72995_K) {
            // When core() is null the clicked silo stands in for its core.
            TileEntityMissileSilo core = silo.core(); if (core == null) core = silo;
            if (!core.mayUse(pl)) { pl.func_146105_b(new TextComponentTranslation("planning.error.access"), true); return true; }
            ItemStack held = pl.func_184586_b(h);
            // With a detonator on a starter core, sneaking binds it and a plain click activates
            // it; neither opens the GUI.
            if (UavChainDetonator.isDetonator(held) && core.isStarter()) { if (pl.func_70093_af()) SiloDetonator.bind(pl, held, core); else UavChainDetonator.activate(pl, held); return true; }
            pl.openGui(WarTechReforged.instance, 88, w, p.func_177958_n(), p.func_177956_o(), p.func_177952_p());
        }
        return true;
    }

    /**
     * Inventory spills only when not construction-locked; super then removes the tile entity.
     */
    @Override public void func_180663_b(World w, BlockPos p, IBlockState s) { TileEntity te = w.func_175625_s(p); if (te instanceof TileEntityMissileSilo && !((TileEntityMissileSilo) te).constructionLocked) InventoryHelper.func_180175_a(w, p, (TileEntityMissileSilo) te); super.func_180663_b(w, p, s); }
}

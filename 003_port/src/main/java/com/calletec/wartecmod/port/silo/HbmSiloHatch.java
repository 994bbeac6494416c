/*
 * Places an imported silo hatch block beside an anchor and then drives its door. Placement needs a
 * rounded square of air around the anchor and sets the hatch three blocks along the facing. Every
 * later call looks the hatch up again through get, so a missing or unloaded hatch gives null,
 * false or no action.
 */
package com.calletec.wartecmod.port.silo;

import com.hbm.blocks.ModBlocks;
import com.hbm.blocks.machine.BlockSiloHatch;
import com.hbm.interfaces.IDoor;
import com.hbm.tileentity.machine.TileEntitySiloHatch;

import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public final class HbmSiloHatch {
    private HbmSiloHatch() {}

    /**
     * Rounded 7 by 7 square of 37 cells: (3,1) and (2,2) pass, while (3,2), (2,3) and (3,3) fail,
     * trimming three cells at each corner.
     */
    public static boolean footprint(int x, int z) {
        return Math.abs(x) <= 3 && Math.abs(z) <= 3 &&
                (Math.abs(x) != 3 || Math.abs(z) < 2) &&
                (Math.abs(z) != 3 || Math.abs(x) < 2);
    }

    public static EnumFacing prefabFacing(EnumFacing orientation) { return orientation.func_176734_d(); }
    public static BlockPos controller(BlockPos anchor, EnumFacing facing) { return anchor.func_177967_a(facing, 3); }

    /**
     * Checks that the position is loaded before reading the tile entity, so lookups never reach
     * into unloaded chunks; any other tile type also gives null.
     */
    public static TileEntitySiloHatch get(World w, BlockPos p) {
        if (!w.func_175667_e(p)) return null;
        TileEntity t = w.func_175625_s(p);
        return t instanceof TileEntitySiloHatch ? (TileEntitySiloHatch) t : null;
    }

    public static boolean place(World w, BlockPos anchor, EnumFacing facing, EntityPlayer player) {
        // Only the anchor's own layer is tested, and the controller cell lies inside this
        // footprint, so it is air too.
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) {
            if (footprint(x, z) && !w.func_175623_d(anchor.func_177982_a(x, 0, z))) return false;
        }
        BlockPos p = controller(anchor, facing);
        IBlockState state = ModBlocks.silo_hatch_drillgon.func_176223_P().func_177226_a(BlockSiloHatch.FACING, facing);
        if (!w.func_180501_a(p, state, 3)) return false;
        state.func_177230_c().func_180633_a(w, p, state, player, new ItemStack(ModBlocks.silo_hatch_drillgon));
        TileEntitySiloHatch hatch = get(w, p);
        if (hatch == null) return false;
        hatch.setRedstoneOnly(true);
        // Records the anchor as a packed long in the tile's custom data.
        hatch.getTileData().func_74772_a("WarTechSiloAnchor", anchor.func_177986_g());
        hatch.func_70296_d();
        return true;
    }

    /**
     * Returns true once opening is requested, even if the door does not move; a locked or absent
     * hatch gives false.
     */
    public static boolean open(World w, BlockPos p) { TileEntitySiloHatch h = get(w, p); if (h != null && !h.isLocked()) { h.tryOpen(); return true; } return false; }
    public static boolean isOpen(World w, BlockPos p) { TileEntitySiloHatch h = get(w, p); return h != null && h.getState() == IDoor.DoorState.OPEN; }
    public static boolean stationary(World w, BlockPos p) { TileEntitySiloHatch h = get(w, p); return h != null && h.getState().isStationaryState(); }
    public static void close(World w, BlockPos p) { TileEntitySiloHatch h = get(w, p); if (h != null) h.tryClose(); }
}

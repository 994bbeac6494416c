package com.calletec.wartecmod.port.content;

import com.calletec.wartecmod.port.gameplay.TileEntityWarTechMachine;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

/**
 * A block of a multi-block launcher. The core block holds the machine tile; the launcher reaches
 * from it by its dimensions: up, down, +x, -x, +z, -z.
 */
public class LegacyLauncherBlock extends Block {
    private final int[] dimensions;

    public LegacyLauncherBlock(Material material, int up, int down, int east, int west, int south, int north) {
        super(material);
        dimensions = new int[] {up, down, east, west, south, north};
    }

    public int[] getDimensions() {
        return dimensions.clone();
    }

    /** The machine tile of the launcher the block at pos belongs to (the nearest core in reach); null when there is none. */
    public TileEntity findMachineAt(World world, BlockPos pos) {
        TileEntity best = null;
        double nearest = Double.MAX_VALUE;
        // The core lies at pos minus an offset inside the launcher's box.
        for (int x = -dimensions[3]; x <= dimensions[2]; x++)
            for (int y = -dimensions[1]; y <= dimensions[0]; y++)
                for (int z = -dimensions[5]; z <= dimensions[4]; z++) {
                    BlockPos core = pos.func_177982_a(-x, -y, -z);
                    TileEntity tile = world.func_175625_s(core);
                    if (tile instanceof TileEntityWarTechMachine && world.func_180495_p(core).func_177230_c() == this
                            && x * x + y * y + z * z < nearest) {
                        best = tile;
                        nearest = x * x + y * y + z * z;
                    }
                }
        return best;
    }
}

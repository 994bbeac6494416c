/*
 * Defines a silo decor block whose three-valued mode is stored in block metadata and picks how
 * much light the block gives off. The constructor makes mode 0 the default, and metadata converts
 * to state and back, with clamping when read.
 */
package com.calletec.wartecmod.port.content;

import net.minecraft.block.properties.IProperty;
import net.minecraft.block.properties.PropertyInteger;
import net.minecraft.block.state.BlockStateContainer;
import net.minecraft.block.state.IBlockState;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;

public final class SiloLightBlock extends SiloDecorBlock {

    public static final PropertyInteger MODE = PropertyInteger.func_177719_a("mode", 0, 2);

    public SiloLightBlock() {
        super(true);
        // The default state is mode 0, which gives light level 14.
        func_180632_j(field_176227_L.func_177621_b().func_177226_a(MODE, 0));
    }

    protected BlockStateContainer func_180661_e() {
        return new BlockStateContainer(this, new IProperty[] {MODE});
    }

    @Override
    public IBlockState func_176203_a(int meta) {
        // Clamps out-of-range metadata into 0..2, so meta 5 gives mode 2 and meta -1 gives mode 0.
        return func_176223_P().func_177226_a(MODE, Math.max(0, Math.min(2, meta)));
    }

    /**
     * The mode is stored as the metadata value itself, so it converts back to the same state for
     * every meta from 0 to 2.
     */
    public int func_176201_c(IBlockState state) {
        return state.func_177229_b(MODE).intValue();
    }

    // Mode 2 is dimmed, mode 1 is full brightness, mode 0 is just below full.
    public int getLightValue(IBlockState state, IBlockAccess world, BlockPos pos) {
        // These are light levels 8, 15 and 14 on the 0 to 15 scale; any mode other than 1 or 2
        // gets 14.
        return state.func_177229_b(MODE).intValue() == 2 ? 8 : (state.func_177229_b(MODE).intValue() == 1 ? 15 : 14);
    }
}

/*
 * Defines a silo light block whose integer MODE property (0 to 2) is stored directly as metadata
 * and picks the light level it emits.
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
		func_180632_j(field_176227_L.func_177621_b().func_177226_a(MODE, 0));
	}

	@Override
	protected BlockStateContainer func_180661_e() {
		return new BlockStateContainer(this, new IProperty[]{MODE});
	}

	@Override
	public IBlockState func_176203_a(int meta) {
		// Metadata outside 0..2 is clamped rather than rejected, so meta 5 gives mode 2 and -1
		// gives mode 0.
		return func_176223_P().func_177226_a(MODE, Math.max(0, Math.min(2, meta)));
	}

	@Override
	public int func_176201_c(IBlockState state) {
		return state.func_177229_b(MODE);
	}

	@Override
	public int getLightValue(IBlockState state, IBlockAccess world, BlockPos pos) {
		// Mode 0 emits 14, mode 1 emits 15 and mode 2 emits 8.
		return state.func_177229_b(MODE) == 2 ? 8 : (state.func_177229_b(MODE) == 1 ? 15 : 14);
	}
}

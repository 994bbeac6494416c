/*
 * Plain iron decoration block in two variants, the lamp registering as wartecmod:silolight and the
 * other as wartecmod:silodeck.
 */
package com.calletec.wartecmod.port.content;

import net.minecraft.block.Block;
import net.minecraft.block.SoundType;
import net.minecraft.block.material.Material;

public class SiloDecorBlock extends Block {
    /**
     * Light 0.9 scales to level 13 of 15.
     */
    public SiloDecorBlock(boolean lamp) { super(Material.field_151573_f); setRegistryName("wartecmod", lamp ? "silolight" : "silodeck"); func_149663_c(lamp ? "SiloLight" : "SiloDeck"); func_149647_a(WarTechCreativeTabs.GEAR); func_149711_c(5.0F); func_149752_b(30.0F); func_149672_a(SoundType.field_185852_e); if (lamp) func_149715_a(0.9F); }
}

package com.calletec.wartecmod.port.content;

import com.calletec.wartecmod.port.gameplay.TileEntityWarTechVisual;

import java.util.Locale;

import net.minecraft.block.Block;
import net.minecraft.block.SoundType;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;

/**
 * Block named by its legacy registry name: the lower-cased name is the registry path and the name
 * itself the translation key. It carries a tile entity unless a subclass says otherwise.
 */
public class PortBlock extends Block {
    public PortBlock(String legacyRegistryName, Material material, CreativeTabs tab, float hardness, float resistance, SoundType sound) {
        super(material);
        setRegistryName("wartecmod", legacyRegistryName.toLowerCase(Locale.ROOT));
        func_149663_c(legacyRegistryName);
        // A null tab keeps the block out of the creative inventory.
        func_149647_a(tab);
        func_149711_c(hardness);
        func_149752_b(resistance);
        func_149672_a(sound);
    }

    @Override
    public boolean hasTileEntity(IBlockState state) {
        return true;
    }

    @Override
    public TileEntity createTileEntity(World world, IBlockState state) {
        return new TileEntityWarTechVisual();
    }
}

// Stand-in for net.minecraft.world.level.block.Blocks: holds only the members this mod calls. Members marked "Host side" are the host's own, used by the level, network or launcher.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    /** Host side: empty space. */
    public static final Block AIR = new Block(BlockBehaviour.Properties.m_284310_().air());
    /** Water. */
    public static final Block f_49990_ = new Block(BlockBehaviour.Properties.m_284310_().liquid().m_60913_(100.0F, 100.0F));
    /** Stone. */
    public static final Block f_50069_ = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(1.5F, 6.0F));

    private Blocks() {}
}

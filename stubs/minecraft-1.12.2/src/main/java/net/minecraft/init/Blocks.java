// Stand-in for the host class net.minecraft.init.Blocks: holds only the vanilla blocks this mod names,
// each registered under its name in ForgeRegistries.BLOCKS.
package net.minecraft.init;

import net.minecraft.block.*;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

/**
 * Creates and registers each listed vanilla block when the class loads; Minecraft's Blocks instead
 * looks up blocks already in the registry by name.
 */
public final class Blocks {
    private Blocks() {}

    public static final Block field_150350_a = reg("air", new Block(Material.field_151579_a) { @Override public boolean func_149662_c(IBlockState s) { return false; } @Override public boolean func_149686_d(IBlockState s) { return false; } @Override public net.minecraft.util.EnumBlockRenderType func_149645_b(IBlockState s) { return net.minecraft.util.EnumBlockRenderType.INVISIBLE; } });
    public static final Block field_150348_b = reg("stone", new BlockStone(Material.field_151576_e));
    /**
     * Plain blocks stand in for many with their own classes in Minecraft (grass, sand, furnace,
     * repeaters, wire), so they have none of that behaviour.
     */
    public static final Block field_150349_c = reg("grass", new Block(Material.field_151576_e));
    public static final Block field_150346_d = reg("dirt", new Block(Material.field_151576_e));
    public static final Block field_150354_m = reg("sand", new Block(Material.field_151576_e));
    public static final Block field_150351_n = reg("gravel", new Block(Material.field_151576_e));
    public static final Block field_150359_w = reg("glass", new Block(Material.field_151576_e));
    public static final Block field_150325_L = reg("wool", new BlockColored(Material.field_151576_e));
    public static final Block field_150339_S = reg("iron_block", new Block(Material.field_151573_f));
    public static final Block field_150333_U = reg("stone_slab", new BlockSlab(Material.field_151576_e));
    public static final Block field_150342_X = reg("bookshelf", new Block(Material.field_151576_e));
    public static final Block field_150324_C = reg("bed", new BlockBed(Material.field_151576_e));
    public static final Block field_150379_bu = reg("redstone_lamp", new Block(Material.field_151576_e));
    public static final Block field_150374_bv = reg("lit_redstone_lamp", new Block(Material.field_151576_e));
    public static final Block field_150383_bp = reg("cauldron", new Block(Material.field_151573_f));
    public static final Block field_150462_ai = reg("crafting_table", new Block(Material.field_151576_e));
    public static final Block field_150397_co = reg("stained_glass_pane", new BlockStainedGlassPane(Material.field_151576_e));
    public static final Block field_150410_aZ = reg("glass_pane", new Block(Material.field_151576_e));
    public static final Block field_150411_aY = reg("iron_bars", new Block(Material.field_151573_f));
    public static final Block field_150417_aV = reg("stonebrick", new Block(Material.field_151576_e));
    public static final Block field_150426_aN = reg("glowstone", new Block(Material.field_151576_e));
    /**
     * Snow layer, fire and redstone wire get the air material, and wooden doors, stairs and fences
     * get the rock one, unlike Minecraft.
     */
    public static final Block field_150431_aC = reg("snow_layer", new Block(Material.field_151579_a));
    public static final Block field_150442_at = reg("lever", new BlockLever(Material.field_151576_e));
    public static final Block field_150444_as = reg("wall_sign", new BlockWallSign(Material.field_151576_e));
    public static final Block field_150451_bX = reg("redstone_block", new Block(Material.field_151573_f));
    public static final Block field_150452_aw = reg("stone_pressure_plate", new Block(Material.field_151576_e));
    public static final Block field_150454_av = reg("iron_door", new BlockDoor(Material.field_151573_f));
    public static final Block field_150460_al = reg("furnace", new Block(Material.field_151576_e));
    public static final Block field_150470_am = reg("lit_furnace", new Block(Material.field_151576_e));
    public static final Block field_150467_bQ = reg("anvil", new Block(Material.field_151573_f));
    public static final Block field_150468_ap = reg("ladder", new BlockLadder(Material.field_151576_e));
    public static final Block field_150480_ab = reg("fire", new Block(Material.field_151579_a));
    public static final Block field_150486_ae = reg("chest", new BlockChest(Material.field_151576_e));
    public static final Block field_150487_bG = reg("birch_stairs", new BlockStairs(Material.field_151576_e));
    public static final Block field_150488_af = reg("redstone_wire", new Block(Material.field_151579_a));
    public static final Block field_150429_aA = reg("redstone_torch", new Block(Material.field_151576_e));
    public static final Block field_150437_az = reg("unlit_redstone_torch", new Block(Material.field_151576_e));
    public static final Block field_150413_aR = reg("unpowered_repeater", new Block(Material.field_151576_e));
    public static final Block field_150416_aS = reg("powered_repeater", new Block(Material.field_151576_e));
    public static final Block field_150441_bU = reg("unpowered_comparator", new Block(Material.field_151576_e));
    public static final Block field_150455_bV = reg("powered_comparator", new Block(Material.field_151576_e));
    public static final Block field_180390_bo = reg("oak_fence_gate", new BlockFenceGate(Material.field_151576_e));
    public static final Block field_180400_cw = reg("iron_trapdoor", new Block(Material.field_151573_f));
    public static final Block field_180407_aO = reg("oak_fence", new BlockFence(Material.field_151576_e));
    public static final Block field_180412_aq = reg("birch_door", new BlockDoor(Material.field_151576_e));
    public static final Block field_180413_ao = reg("oak_door", new BlockDoor(Material.field_151576_e));
    public static final Block field_192443_dR = reg("concrete", new BlockColored(Material.field_151576_e));

    /**
     * Sets the unlocalized name to the registry name, which for several blocks differs from
     * Minecraft's own.
     */
    private static Block reg(String name, Block block) {
        block.setRegistryName("minecraft", name);
        block.func_149663_c(name);
        ForgeRegistries.BLOCKS.register(block);
        return block;
    }
}

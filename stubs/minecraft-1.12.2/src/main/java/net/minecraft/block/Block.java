// Stand-in for the host class net.minecraft.block.Block: holds only the members this mod calls.
package net.minecraft.block;

import java.util.Random;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.BlockStateContainer;
import net.minecraft.block.state.IBlockState;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumBlockRenderType;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.Rotation;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.IForgeRegistryEntry;

public class Block extends IForgeRegistryEntry.Impl<Block> {
    protected static final AxisAlignedBB field_185505_j = new AxisAlignedBB(0, 0, 0, 1, 1, 1);
    protected final BlockStateContainer field_176227_L;
    protected final Material field_149764_J;
    private IBlockState defaultState;
    private float hardness, resistance;
    private int lightValue;
    private String unlocalizedName;
    private CreativeTabs tab;
    private SoundType soundType = SoundType.field_185851_d;

    public Block(Material material) {
        field_149764_J = material;
        field_176227_L = func_180661_e();
        defaultState = field_176227_L.func_177621_b();
    }

    protected BlockStateContainer func_180661_e() { return new BlockStateContainer(this); }
    protected final void func_180632_j(IBlockState state) { defaultState = state; }
    public final IBlockState func_176223_P() { return defaultState; }
    public BlockStateContainer func_176194_O() { return field_176227_L; }

    public IBlockState func_176203_a(int meta) { return defaultState; }

    public int func_176201_c(IBlockState state) {
        if (!state.func_177227_a().isEmpty()) throw new IllegalArgumentException("Don't know how to convert " + state + " back into data...");
        return 0;
    }

    /** Numeric state id: the block's registry id and the state's metadata. */
    public static int func_176210_f(IBlockState state) {
        Block block = state.func_177230_c();
        int id = ((IForgeRegistry.Simple<Block>) ForgeRegistries.BLOCKS).getID(block);
        // Puts the id above four meta bits, unlike Minecraft, which returns id + (meta << 12): id
        // 1 with meta 2 gives 16 | 2 = 18 here but 1 + 8192 = 8193 there.
        return id << 4 | block.func_176201_c(state) & 15;
    }

    public Block func_149711_c(float value) {
        hardness = value;
        if (resistance < value * 5.0F) resistance = value * 5.0F;
        return this;
    }

    public Block func_149752_b(float value) {
        resistance = value * 3.0F;
        return this;
    }

    public Block func_149715_a(float value) {
        lightValue = (int) (15.0F * value);
        return this;
    }

    public Block func_149663_c(String name) {
        unlocalizedName = name;
        return this;
    }

    public String func_149739_a() { return "tile." + unlocalizedName; }

    public Block func_149647_a(CreativeTabs tab) {
        this.tab = tab;
        return this;
    }

    protected Block func_149672_a(SoundType type) {
        soundType = type;
        return this;
    }

    /**
     * Ignores both arguments, unlike Forge, which records the tool and level for every state of
     * the block.
     */
    public void setHarvestLevel(String tool, int level) { }

    public Material func_149688_o(IBlockState state) { return field_149764_J; }
    public float func_176195_g(IBlockState state, World world, BlockPos pos) { return hardness; }
    public float getExplosionResistance(World world, BlockPos pos, net.minecraft.entity.Entity exploder, net.minecraft.world.Explosion explosion) { return resistance / 5.0F; }
    public int getLightValue(IBlockState state) { return lightValue; }
    public EnumBlockRenderType func_149645_b(IBlockState state) { return EnumBlockRenderType.MODEL; }
    public boolean func_149662_c(IBlockState state) { return true; }
    public boolean func_149686_d(IBlockState state) { return true; }
    public boolean func_176214_u(IBlockState state) { return func_149686_d(state); }
    public boolean func_149744_f(IBlockState state) { return false; }
    public int func_180656_a(IBlockState state, IBlockAccess world, BlockPos pos, EnumFacing side) { return 0; }
    public int func_176211_b(IBlockState state, IBlockAccess world, BlockPos pos, EnumFacing side) { return 0; }
    public AxisAlignedBB func_185496_a(IBlockState state, IBlockAccess world, BlockPos pos) { return field_185505_j; }
    public IBlockState func_176221_a(IBlockState state, IBlockAccess world, BlockPos pos) { return state; }
    public IBlockState func_185499_a(IBlockState state, Rotation rotation) { return state; }
    public boolean func_176200_f(IBlockAccess world, BlockPos pos) { return world.func_180495_p(pos).func_185904_a().func_76222_j(); }
    public boolean func_176196_c(World world, BlockPos pos) { return world.func_180495_p(pos).func_177230_c().func_176200_f(world, pos); }

    public boolean func_180639_a(World world, BlockPos pos, IBlockState state, EntityPlayer player, EnumHand hand, EnumFacing facing, float hitX, float hitY, float hitZ) { return false; }
    public void func_180633_a(World world, BlockPos pos, IBlockState state, EntityLivingBase placer, ItemStack stack) { }

    public IBlockState getStateForPlacement(World world, BlockPos pos, EnumFacing facing, float hitX, float hitY, float hitZ, int meta, EntityLivingBase placer, EnumHand hand) { return func_176203_a(meta); }
    public void func_190948_a(ItemStack stack, World world, java.util.List<String> tooltip, net.minecraft.client.util.ITooltipFlag flag) { }
    public boolean canSilkHarvest(World world, BlockPos pos, IBlockState state, EntityPlayer player) { return func_149686_d(state) && !hasTileEntity(state); }
    public boolean doesSideBlockRendering(IBlockState state, IBlockAccess world, BlockPos pos, EnumFacing face) { return func_149662_c(state); }

    /** What the block yields: its dropped item, as many as it drops, with its damage value. */
    public void getDrops(net.minecraft.util.NonNullList<ItemStack> drops, IBlockAccess world, BlockPos pos, IBlockState state, int fortune) {
        java.util.Random rand = world instanceof World ? ((World) world).field_73012_v : new java.util.Random();
        Item item = func_180660_a(state, rand, fortune);
        int count = func_149745_a(rand);
        // Makes one stack of the whole count from a single item roll, unlike Forge, which rolls
        // the item once per unit and adds stacks of one.
        if (item != null && item != net.minecraft.init.Items.field_190931_a && count > 0) drops.add(new ItemStack(item, count, func_180651_a(state)));
    }

    /** Called when the block is replaced: a plain block drops its tile entity here. */
    public void func_180663_b(World world, BlockPos pos, IBlockState state) {
        if (hasTileEntity(state) && !(this instanceof BlockContainer)) world.func_175713_t(pos);
    }

    public int func_180651_a(IBlockState state) { return 0; }
    public Item func_180660_a(IBlockState state, Random rand, int fortune) { return Item.func_150898_a(this); }
    public int func_149745_a(Random rand) { return 1; }

    /** Drops what the block yields at the position. */
    public void func_180657_a(World world, EntityPlayer player, BlockPos pos, IBlockState state, TileEntity te, ItemStack tool) {
        // Skips the stat, hunger cost, silk touch and tool fortune that Minecraft applies, and
        // spawns each drop at the exact block centre without Minecraft's random offset or pickup
        // delay.
        if (world.field_72995_K) return;
        net.minecraft.util.NonNullList<ItemStack> drops = net.minecraft.util.NonNullList.func_191196_a();
        getDrops(drops, world, pos, state, 0);
        for (ItemStack drop : drops)
            world.func_72838_d(new EntityItem(world, pos.func_177958_n() + 0.5D, pos.func_177956_o() + 0.5D, pos.func_177952_p() + 0.5D, drop));
    }

    public boolean removedByPlayer(IBlockState state, World world, BlockPos pos, EntityPlayer player, boolean willHarvest) {
        return world.func_180501_a(pos, Blocks.field_150350_a.func_176223_P(), world.field_72995_K ? 11 : 3);
    }

    public boolean hasTileEntity(IBlockState state) { return this instanceof ITileEntityProvider; }

    public TileEntity createTileEntity(World world, IBlockState state) {
        return this instanceof ITileEntityProvider ? ((ITileEntityProvider) this).func_149915_a(world, func_176201_c(state)) : null;
    }

    @Override public String toString() { return "Block{" + getRegistryName() + "}"; }
}

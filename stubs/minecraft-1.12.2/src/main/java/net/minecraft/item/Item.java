// Stand-in for the host class net.minecraft.item.Item: holds only the members this mod calls.
package net.minecraft.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.client.renderer.tileentity.TileEntityItemStackRenderer;
import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Items;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.NonNullList;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.registry.RegistryNamespaced;
import net.minecraft.util.text.translation.I18n;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistryEntry;

public class Item extends IForgeRegistryEntry.Impl<Item> {
    public static final RegistryNamespaced<ResourceLocation, Item> field_150901_e = new RegistryNamespaced<>(ForgeRegistries.ITEMS::getValue);
    static final Map<Block, Item> BLOCK_TO_ITEM = new HashMap<>();
    protected int field_77777_bU = 64;
    private int maxDamage;
    private boolean hasSubtypes;
    private String unlocalizedName;
    private CreativeTabs tab;
    private TileEntityItemStackRenderer stackRenderer;

    public static Item func_150898_a(Block block) {
        Item item = BLOCK_TO_ITEM.get(block);
        return item == null ? Items.field_190931_a : item;
    }

    public static Item getItemFromBlock(Block block) { return func_150898_a(block); }

    public Item func_77625_d(int size) {
        field_77777_bU = size;
        return this;
    }

    public int func_77639_j() { return field_77777_bU; }

    /**
     * In this stub a maximum damage above zero also forces the stack size to 1, while the game's
     * Item only stores the damage and keeps the stack size.
     */
    public Item func_77656_e(int damage) {
        maxDamage = damage;
        if (damage > 0) field_77777_bU = 1;
        return this;
    }

    public int func_77612_l() { return maxDamage; }
    /**
     * The game's check is maxDamage > 0 and (no subtypes or a stack size of 1), so an item with
     * subtypes and a stack size of 1 still counts as damageable there, unlike here.
     */
    public boolean func_77645_m() { return maxDamage > 0 && !hasSubtypes; }

    public Item func_77627_a(boolean value) {
        hasSubtypes = value;
        return this;
    }

    public Item func_77655_b(String name) {
        unlocalizedName = name;
        return this;
    }

    public String func_77658_a() { return "item." + unlocalizedName; }
    public String func_77667_c(ItemStack stack) { return func_77658_a(); }
    public String func_77653_i(ItemStack stack) { return I18n.func_74838_a(func_77667_c(stack) + ".name").trim(); }

    public Item func_77637_a(CreativeTabs tab) {
        this.tab = tab;
        return this;
    }

    protected boolean func_194125_a(CreativeTabs target) { return tab != null && (target == CreativeTabs.field_78027_g || target == tab); }

    public void func_150895_a(CreativeTabs target, NonNullList<ItemStack> items) { if (func_194125_a(target)) items.add(new ItemStack(this)); }

    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) { return new ActionResult<>(EnumActionResult.PASS, player.func_184586_b(hand)); }
    public EnumActionResult func_180614_a(EntityPlayer player, World world, BlockPos pos, EnumHand hand, EnumFacing facing, float hitX, float hitY, float hitZ) { return EnumActionResult.PASS; }
    public void func_77624_a(ItemStack stack, World world, List<String> tooltip, ITooltipFlag flag) { }
    public void func_77663_a(ItemStack stack, World world, Entity entity, int slot, boolean selected) { }
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) { return !oldStack.equals(newStack) || slotChanged; }
    public boolean onLeftClickEntity(ItemStack stack, EntityPlayer player, Entity target) { return false; }
    public boolean canDestroyBlockInCreative(net.minecraft.world.World world, BlockPos pos, ItemStack stack, EntityPlayer player) { return true; }
    public boolean onEntityItemUpdate(net.minecraft.entity.item.EntityItem entity) { return false; }
    public net.minecraft.nbt.NBTTagCompound getNBTShareTag(ItemStack stack) { return stack.func_77978_p(); }

    public void setTileEntityItemStackRenderer(TileEntityItemStackRenderer renderer) { stackRenderer = renderer; }

    @Override public String toString() { return "Item{" + getRegistryName() + "}"; }
}

// Stand-in for the host class net.minecraftforge.oredict.ShapelessOreRecipe: holds only the members this mod calls.
package net.minecraftforge.oredict;

import net.minecraft.block.Block;
import net.minecraft.inventory.InventoryCrafting;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.IRecipe;
import net.minecraft.item.crafting.Ingredient;
import net.minecraft.util.NonNullList;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;
import net.minecraftforge.common.util.RecipeMatcher;
import net.minecraftforge.registries.IForgeRegistryEntry;

public class ShapelessOreRecipe extends IForgeRegistryEntry.Impl<IRecipe> implements IRecipe {
    protected ItemStack output;
    protected NonNullList<Ingredient> input = NonNullList.func_191196_a();
    protected ResourceLocation group;

    public ShapelessOreRecipe(ResourceLocation group, ItemStack result, Object... recipe) {
        this.group = group;
        output = result.func_77946_l();
        for (Object in : recipe) input.add(ingredient(in));
    }

    /** An ingredient from a stack, item, block, ore name or ingredient, as the host accepts them. */
    static Ingredient ingredient(Object in) {
        if (in instanceof Ingredient) return (Ingredient) in;
        if (in instanceof ItemStack) return Ingredient.func_193369_a(((ItemStack) in).func_77946_l());
        if (in instanceof Item) return Ingredient.func_193367_a((Item) in);
        if (in instanceof Block) return Ingredient.func_193367_a(Item.func_150898_a((Block) in));
        if (in instanceof String) return new OreIngredient((String) in);
        throw new RuntimeException("Invalid shapeless ore recipe: unknown ingredient " + in);
    }

    /**
     * Always asks RecipeMatcher, unlike Forge's class, which first requires the filled-slot count
     * to equal the ingredient count and uses a faster item-count test when every ingredient is
     * simple.
     */
    @Override public boolean func_77569_a(InventoryCrafting inv, World world) { return RecipeMatcher.matches(inv, input); }
    @Override public ItemStack func_77572_b(InventoryCrafting inv) { return output.func_77946_l(); }
    @Override public boolean func_194133_a(int width, int height) { return width * height >= input.size(); }
    @Override public ItemStack func_77571_b() { return output; }
    @Override public NonNullList<Ingredient> func_192400_c() { return input; }
    @Override public String func_193358_e() { return group == null ? "" : group.toString(); }
}

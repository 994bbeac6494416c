// Stand-in for the host class net.minecraftforge.oredict.ShapedOreRecipe: holds only the members this mod calls.
// The recipe is the pattern rows followed by character/ingredient pairs; it matches at any offset, mirrored or not.
package net.minecraftforge.oredict;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.inventory.InventoryCrafting;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.IRecipe;
import net.minecraft.item.crafting.Ingredient;
import net.minecraft.util.NonNullList;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;
import net.minecraftforge.registries.IForgeRegistryEntry;

public class ShapedOreRecipe extends IForgeRegistryEntry.Impl<IRecipe> implements IRecipe {
    protected ItemStack output;
    protected NonNullList<Ingredient> input;
    protected int width, height;
    protected ResourceLocation group;

    public ShapedOreRecipe(ResourceLocation group, ItemStack result, Object... recipe) {
        this.group = group;
        output = result.func_77946_l();
        int i = 0;
        java.util.List<String> rows = new java.util.ArrayList<>();
        while (i < recipe.length && recipe[i] instanceof String) rows.add((String) recipe[i++]);
        if (rows.isEmpty()) throw new RuntimeException("Invalid shaped ore recipe: no pattern");
        Map<Character, Ingredient> keys = new HashMap<>();
        keys.put(' ', Ingredient.field_193370_a);
        for (; i + 1 < recipe.length; i += 2) keys.put((Character) recipe[i], ShapelessOreRecipe.ingredient(recipe[i + 1]));
        height = rows.size();
        // Forge rejects rows of unequal width and keys that the pattern never uses; this stub
        // takes the first row's width, ignores unused keys, and fails on charAt for a shorter row.
        width = rows.get(0).length();
        input = NonNullList.func_191197_a(width * height, Ingredient.field_193370_a);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                Ingredient ing = keys.get(rows.get(y).charAt(x));
                if (ing == null) throw new RuntimeException("Pattern references symbol '" + rows.get(y).charAt(x) + "' but it's not defined in the key");
                input.set(x + y * width, ing);
            }
    }

    @Override public boolean func_77569_a(InventoryCrafting inv, World world) {
        for (int ox = 0; ox <= inv.func_174922_i() - width; ox++)
            for (int oy = 0; oy <= inv.func_174923_h() - height; oy++)
                if (at(inv, ox, oy, false) || at(inv, ox, oy, true)) return true;
        return false;
    }

    private boolean at(InventoryCrafting inv, int ox, int oy, boolean mirror) {
        for (int x = 0; x < inv.func_174922_i(); x++)
            for (int y = 0; y < inv.func_174923_h(); y++) {
                int lx = x - ox, ly = y - oy;
                Ingredient want = Ingredient.field_193370_a;
                if (lx >= 0 && ly >= 0 && lx < width && ly < height) want = input.get((mirror ? width - lx - 1 : lx) + ly * width);
                if (!want.test(inv.func_70301_a(x + y * inv.func_174922_i()))) return false;
            }
        return true;
    }

    @Override public ItemStack func_77572_b(InventoryCrafting inv) { return output.func_77946_l(); }
    @Override public boolean func_194133_a(int w, int h) { return w >= width && h >= height; }
    @Override public ItemStack func_77571_b() { return output; }
    @Override public NonNullList<Ingredient> func_192400_c() { return input; }
    @Override public String func_193358_e() { return group == null ? "" : group.toString(); }
}

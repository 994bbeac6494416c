package com.calletec.wartecmod.port;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calletec.wartecmod.port.content.PantsirAmmoBeltItem;
import com.calletec.wartecmod.port.content.WarTechContent;
import com.calletec.wartecmod.port.production.ProductionCatalog;
import com.calletec.wartecmod.port.production.ProductionRecipes;
import com.hbm.inventory.fluid.Fluids;
import com.hbm.inventory.recipes.AmmoPressRecipes;
import com.hbm.inventory.recipes.AssemblyMachineRecipes;
import com.hbm.inventory.recipes.BlastFurnaceRecipesNT;
import com.hbm.inventory.recipes.PressRecipes;
import com.hbm.inventory.recipes.ShredderRecipes;
import com.hbm.inventory.recipes.SolderingRecipes;
import com.hbm.inventory.recipes.loader.GenericRecipe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.block.state.IBlockState;
import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.Entity;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Items;
import net.minecraft.inventory.InventoryCrafting;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.IRecipe;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.fml.HostLauncher;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraftforge.fml.common.registry.GameRegistry;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs B61-B63: the production catalog's parts, crafting and HBM machine recipes, as the booted mod registers them. */
class ProductionTest {
    static HostLauncher host;
    static EntityPlayerMP player;

    @BeforeAll
    static void boot() throws Exception {
        host = HostLauncher.boot(true);
        player = host.join("Engineer");
    }

    static IRecipe recipe(String name) {
        return ForgeRegistries.RECIPES.getValue(new ResourceLocation("wartecmod", name));
    }

    static InventoryCrafting grid(ItemStack... stacks) {
        InventoryCrafting grid = new InventoryCrafting(null, 3, 3);
        for (int i = 0; i < stacks.length; i++) grid.func_70299_a(i, stacks[i]);
        return grid;
    }

    static ItemStack belt(int rounds) {
        ItemStack belt = new ItemStack(WarTechContent.PANTSIR_30MM_BELT);
        PantsirAmmoBeltItem.consume(belt, 600 - rounds);
        return belt;
    }

    @Test
    void catalogMakesIndustrialPartsWithTooltips() {
        Item kit = ForgeRegistries.ITEMS.getValue(new ResourceLocation("wartecmod", "industrial_silo_build_kit"));
        List<String> lines = new ArrayList<>();
        kit.func_77624_a(new ItemStack(kit), host.overworld, lines, ITooltipFlag.TooltipFlags.NORMAL);
        assertEquals(Arrays.asList("Production stage 3", "Made in: Assembly", "Uses"), lines);

    }

    @Test
    void machineRecipesAreInHbmTablesOnceEvenAfterAnHbmReload() {
        ProductionRecipes.afterHbmReload();
        GenericRecipe kit = AssemblyMachineRecipes.INSTANCE.recipeNameMap.get("calletec.production.industrial_silo_build_kit.0");
        assertEquals(4, kit.inputItem.length);
        assertEquals(Fluids.LUBRICANT, kit.inputFluid[0].type);
        assertEquals(1, AssemblyMachineRecipes.INSTANCE.recipeOrderedList.size());
        assertEquals(1, SolderingRecipes.recipes.size());
        SolderingRecipes.SolderingRecipe board = SolderingRecipes.recipes.get(0);
        assertEquals(2, board.toppings.length);
        assertEquals(1, board.pcb.length);
        assertEquals(1, AmmoPressRecipes.recipes.size());
        assertEquals(1, AmmoPressRecipes.recipes.get(0).input[0].stacksize);
        assertEquals(1, BlastFurnaceRecipesNT.INSTANCE.recipeOrderedList.size());
        assertEquals(1, PressRecipes.recipes.size());
        assertEquals(1, ShredderRecipes.getShredderRecipes().size());
        int propellant = 0;
        for (ItemStack out : GameRegistry.SMELTING.values()) if (out.func_77973_b() == ProductionCatalog.stack("plan:propellant", 1).func_77973_b()) propellant++;
        assertEquals(1, propellant);
    }
}

/*
 * Boots a test host once and checks production items and recipes as the registered mod provides
 * them: catalog tooltips, a packing recipe that turns an interceptor into a placeable display and
 * back, belt refill and armour-steel unpacking, the power a silo item carries through a drop and a
 * new placement, and the entries written into HBM's machine tables. Every test shares the one
 * host, its overworld and one joined player, so blocks, entities and recipe tables changed by one
 * test stay visible to the others.
 */
package com.calletec.wartecmod.port;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calletec.wartecmod.port.content.PantsirAmmoBeltItem;
import com.calletec.wartecmod.port.content.WarTechContent;
import com.calletec.wartecmod.port.gameplay.TileEntityMissileSilo;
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
import net.minecraft.util.NonNullList;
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
    /**
     * Booted once in boot() and never rebooted by this class, so the registries and the overworld
     * keep their state from test to test.
     */
    static HostLauncher host;
    static EntityPlayerMP player;

    @BeforeAll
    static void boot() throws Exception {
        host = HostLauncher.boot(true);
        player = host.join("Engineer");
    }

    /**
     * Recipe names are paths in the wartecmod namespace, for example "production.belt_refill" or
     * "calletec.production.missilesilo.0".
     */
    static IRecipe recipe(String name) {
        return ForgeRegistries.RECIPES.getValue(new ResourceLocation("wartecmod", name));
    }

    /**
     * Builds a 3x3 grid with no container behind it and fills indices in argument order, so
     * grid(EMPTY, x) leaves index 0 empty and puts x at index 1, as the pack test does.
     */
    static InventoryCrafting grid(ItemStack... stacks) {
        InventoryCrafting grid = new InventoryCrafting(null, 3, 3);
        for (int i = 0; i < stacks.length; i++) grid.func_70299_a(i, stacks[i]);
        return grid;
    }

    /**
     * Makes a belt holding the wanted rounds by consuming 600 minus that number from a new belt:
     * belt(300) consumes 300, and belt(600) consumes none and leaves the belt as new.
     */
    static ItemStack belt(int rounds) {
        ItemStack belt = new ItemStack(WarTechContent.PANTSIR_30MM_BELT);
        PantsirAmmoBeltItem.consume(belt, 600 - rounds);
        return belt;
    }

    @Test
    void catalogMakesIndustrialPartsWithTooltips() {
        // The build kit supplies its own tooltip lines through its item; the list is compared
        // exactly, so an added or reordered line fails.
        Item kit = ForgeRegistries.ITEMS.getValue(new ResourceLocation("wartecmod", "industrial_silo_build_kit"));
        List<String> lines = new ArrayList<>();
        kit.func_77624_a(new ItemStack(kit), host.overworld, lines, ITooltipFlag.TooltipFlags.NORMAL);
        assertEquals(Arrays.asList("Production stage 3", "Made in: Assembly", "Uses"), lines);
        // Other catalog items get their machine and stage from the tooltip handler.
        List<String> tooltip = new ArrayList<>();
        // Posting the event on the Forge bus lets the tooltip handler add lines prefixed with the
        // section-sign colour code 8; here the machine line comes before the stage line, the
        // reverse of the kit's own order.
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(new ItemStack(WarTechContent.INTERCEPTOR_DISPLAY), player, tooltip, ITooltipFlag.TooltipFlags.NORMAL));
        assertEquals(Arrays.asList("\u00A78Made in: Crafting table (packing)", "\u00A78Production stage 1"), tooltip);
        // The silo crafted from the kit is marked as made, with one build credit.
        ItemStack silo = recipe("calletec.production.missilesilo.0").func_77571_b();
        assertTrue(ProductionCatalog.manufactured(silo));
        assertEquals(1, silo.func_77978_p().func_74762_e("WarTechBuildCredits"));
    }

    @Test
    void packedInterceptorKeepsItsPayloadThroughPlacingBreakingAndUnpacking() {
        ItemStack interceptor = new ItemStack(WarTechContent.SILO_INTERCEPTOR);
        // The Serial string in the interceptor's own tag is what the round trip below must carry
        // through the display block and back.
        interceptor.func_77982_d(new NBTTagCompound());
        interceptor.func_77978_p().func_74778_a("Serial", "ABM-7");
        IRecipe pack = recipe("calletec.production.decoblock_interceptor.0.pack");
        InventoryCrafting packGrid = grid(ItemStack.field_190927_a, interceptor);
        assertTrue(pack.func_77569_a(packGrid, host.overworld));
        // The crafted display stack decides which item is placed and later looked for among the
        // drops, so displayItem is used from here on rather than a registry constant.
        ItemStack display = pack.func_77572_b(packGrid);
        Item displayItem = display.func_77973_b();

        // The display is placed by the player holding it in the main hand, then removed through
        // both removal calls, the second given the tile entity at the position so stored data can
        // reach the drop.
        BlockPos pos = new BlockPos(3, 64, 3);
        player.func_184611_a(EnumHand.MAIN_HAND, display);
        displayItem.func_180614_a(player, host.overworld, pos, EnumHand.MAIN_HAND, EnumFacing.UP, 0.5F, 0.5F, 0.5F);
        IBlockState state = host.overworld.func_180495_p(pos);
        assertEquals(WarTechContent.INTERCEPTOR_DISPLAY, state.func_177230_c());
        state.func_177230_c().removedByPlayer(state, host.overworld, pos, player, true);
        state.func_177230_c().func_180657_a(host.overworld, player, pos, state, host.overworld.func_175625_s(pos), ItemStack.field_190927_a);
        ItemStack dropped = ItemStack.field_190927_a;
        // Scans every loaded entity for a dropped stack of the display item; if several exist the
        // last one wins, and if none exist dropped stays empty and the unpack match below fails.
        for (Entity e : host.overworld.field_72996_f)
            if (e instanceof EntityItem && ((EntityItem) e).func_92059_d().func_77973_b() == displayItem) dropped = ((EntityItem) e).func_92059_d();

        InventoryCrafting unpackGrid = grid(dropped);
        IRecipe unpack = recipe("calletec.production.decoblock_interceptor.0.unpack");
        assertTrue(unpack.func_77569_a(unpackGrid, host.overworld));
        ItemStack back = unpack.func_77572_b(unpackGrid);
        assertEquals(WarTechContent.SILO_INTERCEPTOR, back.func_77973_b());
        assertEquals("ABM-7", back.func_77978_p().func_74779_i("Serial"));
        // A plain display block carries nothing to unpack, and a second item spoils the pack.
        assertFalse(unpack.func_77569_a(grid(new ItemStack(WarTechContent.INTERCEPTOR_DISPLAY)), host.overworld));
        assertFalse(pack.func_77569_a(grid(interceptor, new ItemStack(Items.field_151042_j)), host.overworld));
    }

    @Test
    void beltRefillAddsRoundsUpTo600AndArmourSteelUnpacks() {
        // Two 100-round packs on a 300-round belt give 500; one pack on a full 600-round belt does
        // not match, and a third item that is not a pack also stops the match.
        IRecipe refill = recipe("production.belt_refill");
        ItemStack rounds = ProductionCatalog.stack("plan:rounds_30mm_100", 1);
        InventoryCrafting twoPacks = grid(belt(300), rounds, rounds.func_77946_l());
        assertTrue(refill.func_77569_a(twoPacks, host.overworld));
        assertEquals(500, PantsirAmmoBeltItem.getRounds(refill.func_77572_b(twoPacks)));
        assertFalse(refill.func_77569_a(grid(belt(600), rounds), host.overworld));
        assertFalse(refill.func_77569_a(grid(belt(300), rounds, new ItemStack(Items.field_151042_j)), host.overworld));

        // One armour-steel block unpacks into nine ingots; the result is computed twice, once to
        // check the count and once to check the item.
        InventoryCrafting block = grid(new ItemStack(WarTechContent.ARMOR_STEEL_BLOCK));
        IRecipe uncompress = recipe("production.armor_uncompress");
        assertTrue(uncompress.func_77569_a(block, host.overworld));
        assertEquals(9, uncompress.func_77572_b(block).func_190916_E());
        assertEquals(WarTechContent.ARMOR_STEEL_INGOT, uncompress.func_77572_b(block).func_77973_b());
    }

    @Test
    void siloSiteKeepsItsStoredPowerThroughDropAndPlacement() {
        // Two separate positions, so the power at the second one can only come from the dropped
        // stack's tag and not from a tile left behind at the first.
        BlockPos site = new BlockPos(40, 64, 40), again = new BlockPos(60, 64, 60);
        host.overworld.func_175656_a(site, WarTechContent.MISSILE_SILO.func_176223_P());
        // After the block state is set, the block's placement call runs with the player, as a
        // player placement would, before the tile's power is set.
        WarTechContent.MISSILE_SILO.func_180633_a(host.overworld, site, host.overworld.func_180495_p(site), player, new ItemStack(WarTechContent.MISSILE_SILO));
        ((TileEntityMissileSilo) host.overworld.func_175625_s(site)).setPower(12_345L);
        NonNullList<ItemStack> drops = NonNullList.func_191196_a();
        WarTechContent.MISSILE_SILO.getDrops(drops, host.overworld, site, host.overworld.func_180495_p(site), 0);
        // Only the first drop is checked; it must carry the power as a long under
        // WarTechRecoveredPower.
        assertEquals(12_345L, drops.get(0).func_77978_p().func_74763_f("WarTechRecoveredPower"));
        host.overworld.func_175656_a(again, WarTechContent.MISSILE_SILO.func_176223_P());
        // Placing the dropped stack at the second position must restore the same 12,345 into the
        // new tile.
        WarTechContent.MISSILE_SILO.func_180633_a(host.overworld, again, host.overworld.func_180495_p(again), player, drops.get(0));
        assertEquals(12_345L, ((TileEntityMissileSilo) host.overworld.func_175625_s(again)).getPower());
    }

    @Test
    void machineRecipesAreInHbmTablesOnceEvenAfterAnHbmReload() {
        // Runs the reload hook first, so the exact counts below also show that re-adding after a
        // reload does not leave duplicate entries in any table.
        ProductionRecipes.afterHbmReload();
        GenericRecipe kit = AssemblyMachineRecipes.INSTANCE.recipeNameMap.get("calletec.production.industrial_silo_build_kit.0");
        // The kit's assembly recipe takes four item inputs and lubricant as its first fluid input.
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
        // Counts smelting results whose item is the propellant catalog item; exactly one furnace
        // recipe may produce it.
        for (ItemStack out : GameRegistry.SMELTING.values()) if (out.func_77973_b() == ProductionCatalog.stack("plan:propellant", 1).func_77973_b()) propellant++;
        assertEquals(1, propellant);
    }
}

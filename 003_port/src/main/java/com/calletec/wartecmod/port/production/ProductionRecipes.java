/*
 * Turns catalog JSON recipe entries into registered game recipes. Crafting-grid and NBT-preserving
 * conversion entries go to the Forge recipe registry. Entries with status "proposed" for any other
 * machine are added to that machine's own recipe list. ingredient, ingredients and fluids turn
 * JSON ingredient and fluid objects into stacks, and name builds the registry name both passes
 * share. REGISTERED maps each output reference to the object registered for it. The registered
 * flag lets registerMachines run once, until afterHbmReload clears it and runs it again after the
 * machine lists reload.
 */
package com.calletec.wartecmod.port.production;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hbm.inventory.RecipesCommon;
import com.hbm.inventory.fluid.FluidStack;
import com.hbm.inventory.fluid.FluidType;
import com.hbm.inventory.fluid.Fluids;
import com.hbm.inventory.recipes.AmmoPressRecipes;
import com.hbm.inventory.recipes.AssemblyMachineRecipes;
import com.hbm.inventory.recipes.BlastFurnaceRecipe;
import com.hbm.inventory.recipes.BlastFurnaceRecipesNT;
import com.hbm.inventory.recipes.PressRecipes;
import com.hbm.inventory.recipes.ShredderRecipes;
import com.hbm.inventory.recipes.SolderingRecipes;
import com.hbm.inventory.recipes.loader.GenericRecipe;
import com.hbm.items.machine.ItemStamp;
import com.calletec.wartecmod.port.content.DeployableItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.IRecipe;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.common.registry.GameRegistry;
import net.minecraftforge.oredict.OreDictionary;
import net.minecraftforge.oredict.ShapedOreRecipe;
import net.minecraftforge.oredict.ShapelessOreRecipe;
import net.minecraftforge.registries.IForgeRegistry;

public final class ProductionRecipes {
    /**
     * Set by the first registerMachines call. Until then afterHbmReload does nothing, so a reload
     * before the first registration adds no machine recipes.
     */
    private static boolean registered;
    /**
     * Keeps insertion order. A later entry for the same output reference replaces the earlier
     * value, and nothing here clears the map, so a second machine pass overwrites entries instead
     * of removing old ones.
     */
    public static final Map<String, Object> REGISTERED = new LinkedHashMap<>();

    private ProductionRecipes() {
    }

    /**
     * The flag is cleared first because registerMachines returns at once while it is set. Only the
     * assembly, soldering, blast furnace and ammo press cases remove an older recipe before
     * adding, so press, shredder and furnace entries are added again on each reload.
     */
    public static void afterHbmReload() {
        if (registered) {
            registered = false;
            registerMachines();
        }
    }

    /**
     * The name is the output's path plus its metadata, defaulting to 0. For example,
     * "wartecmod:tank@3" becomes "calletec.production.tank.3".
     */
    public static String name(JsonObject r) {
        // The path comes from ProductionCatalog.actualId, while the metadata suffix is read from
        // the raw output string.
        return "calletec.production." + ProductionCatalog.actualId(r.get("output").getAsString()).split(":")[1] + "." + (r.get("output").getAsString().contains("@") ? r.get("output").getAsString().split("@")[1] : "0");
    }

    public static RecipesCommon.AStack ingredient(JsonObject i) {
        String ref = i.get("ref").getAsString();
        int amount = i.get("count").getAsInt();
        // For example {"ref":"ore:ingotSteel","count":4} becomes an ore dictionary stack for
        // ingotSteel with amount 4. An ore name with no registered entries throws here, so a bad
        // catalog entry fails at registration.
        if (ref.startsWith("ore:")) {
            if (OreDictionary.getOres(ref.substring(4)).isEmpty())
                throw new IllegalArgumentException("Empty ore " + ref);
            return new RecipesCommon.OreDictStack(ref.substring(4), amount);
        }
        ItemStack stack = ProductionCatalog.stack(ref, amount);
        // Deployable items are wrapped in UnusedVehicleIngredient so recovered or loaded vehicles
        // can be refused as inputs. Every other item matches as a plain comparable stack.
        return stack.func_77973_b() instanceof DeployableItem ? new UnusedVehicleIngredient(stack) : new RecipesCommon.ComparableStack(stack);
    }

    public static RecipesCommon.AStack[] ingredients(JsonObject r) {
        List<RecipesCommon.AStack> result = new ArrayList<>();
        // Keeps the catalog order, which the soldering case relies on when it slices this array by
        // position.
        for (JsonElement e : r.getAsJsonArray("ingredients")) result.add(ingredient(e.getAsJsonObject()));
        return result.toArray(new RecipesCommon.AStack[0]);
    }

    public static FluidStack[] fluids(JsonObject r) {
        List<FluidStack> result = new ArrayList<>();
        for (JsonElement e : r.getAsJsonArray("fluids")) {
            JsonObject f = e.getAsJsonObject();
            try {
                // The fluid is found by reading the public static field on Fluids named by "type".
                // A name with no such field is rethrown as IllegalArgumentException carrying the
                // JSON object.
                result.add(new FluidStack((FluidType) Fluids.class.getField(f.get("type").getAsString()).get(null), f.get("millibuckets").getAsInt()));
            } catch (ReflectiveOperationException ex) {
                throw new IllegalArgumentException("Unknown CE fluid " + f, ex);
            }
        }
        return result.toArray(new FluidStack[0]);
    }

    public static void registerCrafting(IForgeRegistry<IRecipe> registry) {
        for (JsonObject r : ProductionCatalog.recipes()) {
            String machine = r.get("machine").getAsString();
            // A conversion uses only its first ingredient. It registers two recipes, pack (from to
            // to) and the reverse unpack, but only the pack recipe is recorded in REGISTERED.
            if (machine.equals("conversion_nbt")) {
                String from = r.getAsJsonArray("ingredients").get(0).getAsJsonObject().get("ref").getAsString();
                String to = r.get("output").getAsString();
                PreservingRecipe pack = new PreservingRecipe(from, to);
                pack.setRegistryName("wartecmod", name(r) + ".pack");
                registry.register(pack);
                REGISTERED.put(to, pack);
                registry.register(new PreservingRecipe(to, from).setRegistryName("wartecmod", name(r) + ".unpack"));
                continue;
            }
            // Every other machine type is left to registerMachines.
            if (!machine.startsWith("crafting_")) continue;
            List<Object> units = new ArrayList<>();
            for (JsonElement e : r.getAsJsonArray("ingredients")) {
                JsonObject i = e.getAsJsonObject();
                String ref = i.get("ref").getAsString();
                // Each ingredient is split into count single units because a grid slot holds one
                // item. For example, count 3 gives three units. Ore references become bare
                // ore-name strings, which the ore recipe classes accept as inputs.
                for (int n = 0; n < i.get("count").getAsInt(); n++)
                    units.add(ref.startsWith("ore:") ? ref.substring(4) : ProductionCatalog.stack(ref, 1));
            }
            // Ten or more units cannot fit the 3x3 grid, so the entry is rejected.
            if (units.size() > 9) throw new IllegalArgumentException("Oversize crafting recipe " + r);
            IRecipe o;
            if (machine.equals("crafting_shapeless")) {
                o = new ShapelessOreRecipe(new ResourceLocation("wartecmod", "production"), ProductionCatalog.output(r), units.toArray());
            } else {
                // Each unit gets its own letter, laid out row by row in a 3-wide grid.
                List<Object> shape = new ArrayList<>();
                StringBuilder symbols = new StringBuilder();
                for (int i = 0; i < units.size(); i++) symbols.append((char) ('A' + i));
                // Row count is the unit count divided by three, rounded up. For example, 5 units
                // give rows "ABC" and "DE " after padding.
                for (int y = 0; y < (units.size() + 2) / 3; y++) {
                    String line = symbols.substring(y * 3, Math.min(symbols.length(), y * 3 + 3));
                    while (line.length() < 3) line += " ";
                    shape.add(line);
                }
                // Each letter is followed by its unit, in the key/value order that ShapedOreRecipe
                // reads after the rows. A repeated item therefore gets a separate letter for each
                // unit.
                for (int i = 0; i < units.size(); i++) {
                    shape.add((char) ('A' + i));
                    shape.add(units.get(i));
                }
                o = new ShapedOreRecipe(new ResourceLocation("wartecmod", "production"), ProductionCatalog.output(r), shape.toArray());
            }
            o.setRegistryName(new ResourceLocation("wartecmod", name(r)));
            registry.register(o);
            REGISTERED.put(r.get("output").getAsString(), o);
        }
        // A fixed recipe outside the catalog: one armor steel block crafts back into nine ingots.
        registry.register(new ShapelessOreRecipe(null, ProductionCatalog.stack("wartecmod:itemingotarmorsteel@0", 9), ProductionCatalog.stack("wartecmod:blockarmorsteel@0", 1)).setRegistryName("wartecmod", "production.armor_uncompress"));
        registry.register(new BeltRefillRecipe().setRegistryName("wartecmod", "production.belt_refill"));
    }

    public static void registerMachines() {
        if (registered) return;
        registered = true;
        for (JsonObject r : ProductionCatalog.recipes()) {
            // Only "proposed" entries are added here. The crafting pass has no such filter.
            if (!r.get("status").getAsString().equals("proposed")) continue;
            String machine = r.get("machine").getAsString();
            String ref = r.get("output").getAsString();
            if (machine.startsWith("crafting_") || machine.equals("conversion_nbt")) continue;
            ItemStack output = ProductionCatalog.output(r);
            // ingredients and fluids are built for every entry before the switch. Each entry
            // therefore needs a "fluids" array, duration_ticks and power_per_tick, even for
            // machines that ignore them.
            RecipesCommon.AStack[] inputs = ingredients(r);
            FluidStack[] fs = fluids(r);
            int ticks = r.get("duration_ticks").getAsInt();
            long power = r.get("power_per_tick").getAsLong();
            Object nativeRecipe;
            switch (machine) {
                case "assembly" -> {
                    // Removing by name first lets a second pass after a reload replace the recipe
                    // instead of adding a duplicate.
                    AssemblyMachineRecipes.INSTANCE.removeRecipeByName(name(r));
                    // More than 12 item inputs, or more than one fluid, is rejected.
                    if (inputs.length > 12 || fs.length > 1) throw new IllegalArgumentException("Assembler overflow " + ref);
                    GenericRecipe ass = new GenericRecipe(name(r)).setup(ticks, power).inputItems(inputs).outputItems(output);
                    if (fs.length > 0) ass.inputFluids(fs);
                    AssemblyMachineRecipes.INSTANCE.register(ass);
                    nativeRecipe = ass;
                }
                case "soldering" -> {
                    // Any soldering recipe with the same output item and metadata is dropped
                    // first, since these recipes have no name to remove by.
                    SolderingRecipes.recipes.removeIf(old -> old.output.func_77973_b() == output.func_77973_b() && old.output.func_77960_j() == output.func_77960_j());
                    JsonObject groups = r.getAsJsonObject("soldering_groups");
                    int a = groups.get("toppings").getAsInt(), b = groups.get("pcb").getAsInt();
                    // The inputs are cut by position into toppings, pcb and the rest. For example,
                    // 6 inputs with toppings 2 and pcb 1 give index ranges [0,2), [2,3) and [3,6).
                    // Only the first fluid is used, or null when there is none.
                    SolderingRecipes.SolderingRecipe sol = new SolderingRecipes.SolderingRecipe(output, ticks, power, fs.length == 0 ? null : fs[0], Arrays.copyOfRange(inputs, 0, a), Arrays.copyOfRange(inputs, a, a + b), Arrays.copyOfRange(inputs, a + b, inputs.length));
                    SolderingRecipes.recipes.add(sol);
                    nativeRecipe = sol;
                }
                case "press" -> {
                    // Only the first input is used, pressed with the plate stamp. The output stack
                    // itself is stored as the registered value.
                    PressRecipes.makeRecipe(ItemStamp.StampType.PLATE, inputs[0], output);
                    nativeRecipe = output;
                }
                case "blast_furnace" -> {
                    BlastFurnaceRecipesNT.INSTANCE.removeRecipeByName(name(r));
                    BlastFurnaceRecipe blast = new BlastFurnaceRecipe(name(r));
                    // Only the duration is set; power_per_tick is read but not passed to this
                    // recipe.
                    blast.setDuration(ticks).inputItems(inputs).outputItems(output);
                    BlastFurnaceRecipesNT.INSTANCE.register(blast);
                    nativeRecipe = blast;
                }
                case "ammo_press" -> {
                    AmmoPressRecipes.recipes.removeIf(old -> old.output.func_77973_b() == output.func_77973_b() && old.output.func_77960_j() == output.func_77960_j());
                    RecipesCommon.AStack[] grid = new RecipesCommon.AStack[9];
                    JsonObject bindings = r.getAsJsonObject("pattern_bindings");
                    JsonArray pattern = r.getAsJsonArray("pattern");
                    // Each binding maps one pattern symbol to an ingredient index, and the
                    // symbol's slots in the pattern are counted.
                    for (Map.Entry<String, JsonElement> binding : bindings.entrySet()) {
                        char ch = binding.getKey().charAt(0);
                        int occurrences = 0;
                        for (JsonElement line : pattern) for (char c : line.getAsString().toCharArray()) if (c == ch) occurrences++;
                        // The bound ingredient's total count is spread evenly over every slot using its symbol.
                        JsonObject input = new JsonParser().parse(r.getAsJsonArray("ingredients").get(binding.getValue().getAsInt()).toString()).getAsJsonObject();
                        int count = input.get("count").getAsInt();
                        if (count % occurrences != 0) throw new IllegalArgumentException("Ammo quantity");
                        input.addProperty("count", count / occurrences);
                        // Slot index is y*3+x, and every matching slot gets its own stack from
                        // ingredient. Slots whose symbol has no binding stay null. The pattern
                        // needs three rows of at least three characters.
                        for (int y = 0; y < 3; y++) for (int x = 0; x < 3; x++)
                            if (pattern.get(y).getAsString().charAt(x) == ch) grid[y * 3 + x] = ingredient(input);
                    }
                    AmmoPressRecipes.AmmoPressRecipe ammo = new AmmoPressRecipes.AmmoPressRecipe(output, grid);
                    AmmoPressRecipes.recipes.add(ammo);
                    nativeRecipe = ammo;
                }
                case "shredder" -> {
                    // Only the first ingredient's reference is used, as a single item; its count
                    // is ignored.
                    ShredderRecipes.setRecipe(ProductionCatalog.stack(r.getAsJsonArray("ingredients").get(0).getAsJsonObject().get("ref").getAsString(), 1), output);
                    nativeRecipe = output;
                }
                case "furnace" -> {
                    // Smelts the first ingredient as one item into the output, giving 0.1
                    // experience.
                    GameRegistry.addSmelting(ProductionCatalog.stack(r.getAsJsonArray("ingredients").get(0).getAsJsonObject().get("ref").getAsString(), 1), output, 0.1F);
                    nativeRecipe = output;
                }
                // Any machine name not handled above stops registration with an exception.
                default -> throw new IllegalArgumentException("Unknown production machine " + machine);
            }
            REGISTERED.put(ref, nativeRecipe);
        }
        // The cached shredder list is cleared and the getter is called once all recipes above have
        // been set.
        ShredderRecipes.jeiShredderRecipes = null;
        ShredderRecipes.getShredderRecipes();
    }
}

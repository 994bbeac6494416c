/*
 * Defines the infantry guns, magazines, loose rounds, attachments and sounds, registers them along
 * with shapeless crafting recipes, and holds the static rules that tie guns, magazines and rounds
 * together. Each item field is built by setup, which puts it in TAB; the three event handlers then
 * pass those same instances to the registries, so an item declared here but left out of their
 * lists is never registered. Magazines keep their count under the "Rounds" tag key, and setRounds
 * and rounds both clamp it to 0..capacity. The nested Magazine and Gun items forward their
 * per-tick and use handling to InfantryWeapons, and Gun trims its "Infantry" compound before the
 * tag is shared.
 */
package com.calletec.wartecmod.port.infantry;

import com.calletec.wartecmod.port.garrison.GarrisonContent;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.I18n;
import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.IRecipe;
import net.minecraft.item.crafting.Ingredient;
import net.minecraft.item.crafting.ShapelessRecipes;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.NonNullList;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.world.World;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Subscribed to the Forge event bus under the wartecmod mod id, so the static items, sounds and
 * recipes handlers run when each registry event fires.
 */
@Mod.EventBusSubscriber(modid = "wartecmod")
public final class InfantryContent {
    /**
     * TAB must be initialised before the item fields, because every setup call reads it; the icon
     * method reads AK74 only when it is called, so declaring AK74 after TAB is not a problem.
     */
    public static final CreativeTabs TAB = new CreativeTabs("calletecInfantry") {
        @Override
        public ItemStack func_78016_d() {
            return new ItemStack(AK74);
        }
    };

    /**
     * Guns and magazines keep per-stack tag state and stack to 1. Loose rounds stack to 64 and RPG
     * rounds to 8.
     */
    public static final Item AK74 = setup(new Gun(), "infantry_ak74m", 1);
    public static final Item MAGAZINE = setup(new Magazine(), "infantry_magazine_545", 1);
    public static final Item ROUND = setup(new Item(), "infantry_round_545", 64);
    public static final Item RPK = setup(new Gun(), "infantry_rpk", 1);
    public static final Item MAGAZINE762 = setup(new Magazine(), "infantry_magazine_762", 1);
    public static final Item ROUND762 = setup(new Item(), "infantry_round_762", 64);
    public static final Item STOCK = setup(new Item(), "infantry_stock", 1);
    public static final Item SUPPRESSOR = setup(new Item(), "infantry_suppressor", 1);
    public static final Item RED_DOT = setup(new Item(), "infantry_red_dot", 1);
    public static final Item SCOPE = setup(new Item(), "infantry_scope4x", 1);
    public static final Item FOREGRIP = setup(new Item(), "infantry_foregrip", 1);
    public static final Item LASER = setup(new Item(), "infantry_laser", 1);
    public static final Item PM = setup(new Gun(), "infantry_pm", 1);
    public static final Item AKSU = setup(new Gun(), "infantry_aksu", 1);
    public static final Item SVD = setup(new Gun(), "infantry_svd", 1);
    public static final Item PKM = setup(new Gun(), "infantry_pkm", 1);
    public static final Item RPG = setup(new Gun(), "infantry_rpg", 1);
    public static final Item IGLA = setup(new Gun(), "infantry_igla", 1);
    public static final Item MAGPM = setup(new Magazine(), "infantry_magazine_pm", 1);
    public static final Item MAGSVD = setup(new Magazine(), "infantry_magazine_svd", 1);
    public static final Item BELTPKM = setup(new Magazine(), "infantry_belt_pkm", 1);
    public static final Item ROUND9 = setup(new Item(), "infantry_round_9x18", 64);
    public static final Item ROUNDR = setup(new Item(), "infantry_round_762r", 64);
    public static final Item GRENADE = setup(new Item(), "infantry_rpg_round", 8);
    public static final Item IGLATUBE = setup(new Item(), "infantry_igla_tube", 1);

    /**
     * Registered in bulk by items(). AK74, RPK, their magazines and rounds, and the attachments
     * are registered separately, so a new item must be added to one of those lists.
     */
    public static Item[] arsenal() {
        return new Item[]{PM, AKSU, SVD, PKM, RPG, IGLA, MAGPM, MAGSVD, BELTPKM, ROUND9, ROUNDR, GRENADE, IGLATUBE};
    }
    /**
     * Mixes in GarrisonContent.CARBINE alongside the infantry guns, magazines and rounds; no
     * attachment appears in this list.
     */
    public static Item[] renderItems() {
        return new Item[]{AK74, RPK, PM, AKSU, SVD, PKM, RPG, IGLA, MAGAZINE, MAGAZINE762, MAGPM, MAGSVD, BELTPKM, ROUND, ROUND762, ROUND9, ROUNDR, GRENADE, IGLATUBE, GarrisonContent.CARBINE};
    }
    /**
     * Lists all eight Gun instances declared above.
     */
    public static Item[] guns() {return new Item[]{AK74, RPK, PM, AKSU, SVD, PKM, RPG, IGLA};}
    /**
     * Maps a magazine to the loose round it takes and gives back: MAGAZINE762 gives ROUND762,
     * MAGPM gives ROUND9, MAGSVD and BELTPKM give ROUNDR, and any other item, including MAGAZINE,
     * falls through to ROUND.
     */
    public static Item loose(ItemStack mag) {return mag.func_77973_b() == MAGAZINE762 ? ROUND762 : mag.func_77973_b() == MAGPM ? ROUND9 : mag.func_77973_b() == MAGSVD || mag.func_77973_b() == BELTPKM ? ROUNDR : ROUND;}
    public static Item[] attachments() {return new Item[]{STOCK, SUPPRESSOR, RED_DOT, SCOPE, FOREGRIP, LASER};}

    /**
     * Insertion-ordered, so sounds() registers these in the order of the name list. Keys are the
     * bare names, while the ids get a smallarms. prefix, e.g. pm_fire maps to
     * wartecmod:smallarms.pm_fire.
     */
    public static final Map<String, SoundEvent> IMPORTED = new LinkedHashMap<>();
    static {
        for (String s : new String[]{"pm_fire","aksu_fire","svd_fire","pkm_fire","rpg_fire","igla_fire","ak74_m_shot","rpk_shot","ak_suppressed","rpk_suppressed","ak_near","ak_mid","ak_far","ak_tail","rpk_near","rpk_mid","rpk_far","rpk_tail","bolt_shot","bipod_latch","bolt_back","bolt_forward","cloth","magazine_in","magazine_latch","magazine_out","magazine_release","selector","trigger_click"}) {IMPORTED.put(s, sound("smallarms." + s));}
    }
    /**
     * Fixed AK74 and impact sounds, registered by sounds() ahead of the imported set.
     */
    public static final SoundEvent SHOT = sound("infantry.ak74.fire");
    public static final SoundEvent RELOAD = sound("infantry.ak74.reload");
    public static final SoundEvent BOLT = sound("infantry.ak74.bolt");
    public static final SoundEvent CLICK = sound("infantry.ak74.click");
    public static final SoundEvent IMPACT = sound("infantry.impact");

    /**
     * Sets the registry name to wartecmod:key, passes "wartecmod." + key, the stack limit and TAB
     * through the chained setters, and returns the same item so it can be assigned directly to a
     * final field.
     */
    private static Item setup(Item item, String key, int stack) {
        return item.setRegistryName("wartecmod", key)
            .func_77655_b("wartecmod." + key)
            .func_77625_d(stack)
            .func_77637_a(TAB);
    }

    /**
     * Uses one ResourceLocation as both the sound id and its registry name, so "infantry.impact"
     * registers as wartecmod:infantry.impact; each call builds a new SoundEvent.
     */
    private static SoundEvent sound(String key) {
        ResourceLocation id = new ResourceLocation("wartecmod", key);
        return new SoundEvent(id).setRegistryName(id);
    }

    /**
     * Between them, the three calls cover all 25 item fields exactly once: six core items, six
     * attachments and thirteen arsenal items.
     */
    @SubscribeEvent
    public static void items(RegistryEvent.Register<Item> event) {
        event.getRegistry().registerAll(AK74, MAGAZINE, ROUND, RPK, MAGAZINE762, ROUND762);
        event.getRegistry().registerAll(attachments());
        event.getRegistry().registerAll(arsenal());
    }

    /**
     * Registers the five fixed sounds, then the 29 imported ones in map order. The last two are
     * built fresh at this point and are not held in any field.
     */
    @SubscribeEvent
    public static void sounds(RegistryEvent.Register<SoundEvent> event) {
        event.getRegistry().registerAll(SHOT, RELOAD, BOLT, CLICK, IMPACT);
        for (SoundEvent sound : IMPORTED.values()) {event.getRegistry().register(sound);}
        // Looked up by name: the strategic and cruise engine loop and the ballistic launch.
        event.getRegistry().registerAll(sound("weapon.cruisemissileengine"), sound("weapon.ballisticmissiletakeoff"));
    }

    /**
     * Each call becomes one shapeless recipe named wartecmod:infantry_<key>. A repeated ingredient
     * argument means that many copies are required, and the int sets the output count, e.g.
     * round_762 yields 32 ROUND762 and round_9x18 yields 16 ROUND9.
     */
    @SubscribeEvent
    public static void recipes(RegistryEvent.Register<IRecipe> event) {
        recipe(event, "pm", PM, 1, Items.field_151042_j, Items.field_151042_j, Items.field_151116_aA, Items.field_151137_ax, Items.field_151074_bl);
        recipe(event, "aksu", AKSU, 1, Items.field_151042_j, Items.field_151042_j, Items.field_151042_j, Items.field_151116_aA, Items.field_151137_ax);
        recipe(event, "svd", SVD, 1, Items.field_151042_j, Items.field_151042_j, Items.field_151042_j, Items.field_151042_j, Items.field_151069_bo, Items.field_151055_y, Items.field_151137_ax);
        recipe(event, "pkm", PKM, 1, Items.field_151042_j, Items.field_151042_j, Items.field_151042_j, Items.field_151042_j, Items.field_151042_j, Items.field_151116_aA, Items.field_151055_y, Items.field_151137_ax);
        recipe(event, "rpg", RPG, 1, Items.field_151042_j, Items.field_151042_j, Items.field_151042_j, Items.field_151042_j, Items.field_151055_y, Items.field_151055_y, Items.field_151137_ax);
        recipe(event, "igla", IGLA, 1, Items.field_151042_j, Items.field_151042_j, Items.field_151042_j, Items.field_151042_j, Items.field_151137_ax, Items.field_151137_ax, Items.field_151043_k, Items.field_151069_bo);
        recipe(event, "mag_pm", MAGPM, 1, Items.field_151042_j, Items.field_191525_da);
        recipe(event, "mag_svd", MAGSVD, 1, Items.field_151042_j, Items.field_151042_j, Items.field_191525_da);
        recipe(event, "belt_pkm", BELTPKM, 1, Items.field_151042_j, Items.field_151042_j, Items.field_151116_aA);
        recipe(event, "round_9x18", ROUND9, 16, Items.field_191525_da, Items.field_151074_bl, Items.field_151016_H);
        recipe(event, "round_762r", ROUNDR, 16, Items.field_151042_j, Items.field_151043_k, Items.field_151016_H);
        recipe(event, "rpg_round", GRENADE, 1, Items.field_151042_j, Items.field_151042_j, Items.field_151016_H, Items.field_151016_H, Items.field_151016_H);
        recipe(event, "igla_tube", IGLATUBE, 1, Items.field_151042_j, Items.field_151042_j, Items.field_151016_H, Items.field_151016_H, Items.field_151137_ax, Items.field_151043_k);
        recipe(event, "stock", STOCK, 1, Items.field_151042_j, Items.field_151116_aA, Items.field_151116_aA);
        recipe(event, "suppressor", SUPPRESSOR, 1, Items.field_151042_j, Items.field_151042_j, Items.field_151042_j, Items.field_191525_da, Items.field_191525_da);
        recipe(event, "red_dot", RED_DOT, 1, Items.field_151042_j, Items.field_151069_bo, Items.field_151137_ax, Items.field_151074_bl);
        recipe(event, "scope4x", SCOPE, 1, Items.field_151042_j, Items.field_151042_j, Items.field_151069_bo, Items.field_151069_bo, Items.field_151043_k);
        recipe(event, "foregrip", FOREGRIP, 1, Items.field_191525_da, Items.field_151116_aA, Items.field_151116_aA);
        recipe(event, "laser", LASER, 1, Items.field_151042_j, Items.field_151137_ax, Items.field_151137_ax, Items.field_151069_bo);
        recipe(event, "rpk", RPK, 1, Items.field_151042_j, Items.field_151042_j, Items.field_151042_j, Items.field_151042_j, Items.field_151042_j, Items.field_151042_j, Items.field_151137_ax, Items.field_151055_y, Items.field_151055_y);
        recipe(event, "magazine_762", MAGAZINE762, 1, Items.field_151042_j, Items.field_151042_j, Items.field_151042_j);
        recipe(event, "round_762", ROUND762, 32, Items.field_151042_j, Items.field_151043_k, Items.field_151016_H, Items.field_151016_H);
        recipe(event, "ak74m", AK74, 1, Items.field_151042_j, Items.field_151042_j, Items.field_151042_j, Items.field_151042_j, Items.field_151042_j, Items.field_151137_ax, Items.field_151116_aA);
        recipe(event, "magazine_545", MAGAZINE, 1, Items.field_151042_j, Items.field_151042_j, Items.field_191525_da, Items.field_191525_da);
        recipe(event, "round_545", ROUND, 32, Items.field_151042_j, Items.field_151074_bl, Items.field_151016_H, Items.field_151016_H);
    }
    /**
     * Builds one single-item Ingredient per vararg in argument order. All recipes share the
     * calletec_infantry group string.
     */
    private static void recipe(RegistryEvent.Register<IRecipe> e, String key, Item result, int amount, Item... items) {
        NonNullList<Ingredient> ingredients = NonNullList.func_191196_a();
        for (Item i : items) ingredients.add(Ingredient.func_193367_a(i));
        e.getRegistry().register(new ShapelessRecipes("calletec_infantry", new ItemStack(result, amount), ingredients)
            .setRegistryName("wartecmod", "infantry_" + key));
    }

    /**
     * Rejects empty stacks first. Otherwise it accepts anything Arsenal.modern accepts, plus AK74,
     * RPK and the garrison carbine.
     */
    public static boolean weapon(ItemStack stack) {return !stack.func_190926_b() && (Arsenal.modern(stack) || stack.func_77973_b() == AK74 || stack.func_77973_b() == RPK || stack.func_77973_b() == GarrisonContent.CARBINE);}
    /**
     * Accepts ROUND or GarrisonContent.ROUND, with no empty-stack check; ammoFor applies this rule
     * only to MAGAZINE.
     */
    public static boolean ammo(ItemStack stack) {return stack.func_77973_b() == ROUND || stack.func_77973_b() == GarrisonContent.ROUND;}
    /**
     * Only the five Magazine items qualify. GRENADE and IGLATUBE, which magazineFor hands to
     * launchers, are excluded, so rounds() returns 0 for them.
     */
    public static boolean magazineItem(ItemStack stack) {return !stack.func_190926_b() && (stack.func_77973_b() == MAGAZINE || stack.func_77973_b() == MAGAZINE762 || stack.func_77973_b() == MAGPM || stack.func_77973_b() == MAGSVD || stack.func_77973_b() == BELTPKM);}
    /**
     * The checks run in order and the first match wins: PM or MAGPM 8, SVD or MAGSVD 10, PKM or
     * BELTPKM 100, then any Arsenal.launcher stack 1, then MAGAZINE762 or RPK 40, and 30 for
     * everything else, including AK74, AKSU and MAGAZINE.
     */
    public static int capacity(ItemStack stack) {return stack.func_77973_b() == PM || stack.func_77973_b() == MAGPM ? 8 : stack.func_77973_b() == SVD || stack.func_77973_b() == MAGSVD ? 10 : stack.func_77973_b() == PKM || stack.func_77973_b() == BELTPKM ? 100 : Arsenal.launcher(stack) ? 1 : stack.func_77973_b() == MAGAZINE762 || stack.func_77973_b() == RPK ? 40 : 30;}
    /**
     * Launchers map to their single-shot item: RPG to GRENADE and IGLA to IGLATUBE. Any gun not
     * named, such as AK74, AKSU or the carbine, falls back to MAGAZINE.
     */
    public static Item magazineFor(ItemStack gun) {return gun.func_77973_b() == PM ? MAGPM : gun.func_77973_b() == SVD ? MAGSVD : gun.func_77973_b() == PKM ? BELTPKM : gun.func_77973_b() == RPG ? GRENADE : gun.func_77973_b() == IGLA ? IGLATUBE : gun.func_77973_b() == RPK ? MAGAZINE762 : MAGAZINE;}
    /**
     * Requires an exact item match with magazineFor(gun), and an empty magazine stack fails before
     * the comparison.
     */
    public static boolean compatible(ItemStack gun, ItemStack magazine) {return !magazine.func_190926_b() && magazine.func_77973_b() == magazineFor(gun);}
    /**
     * MAGAZINE also takes GarrisonContent.ROUND through ammo(). Every other magazine accepts only
     * its loose() round, e.g. BELTPKM takes ROUNDR only.
     */
    public static boolean ammoFor(ItemStack magazine, ItemStack stack) {return magazine.func_77973_b() == MAGAZINE ? ammo(stack) : stack.func_77973_b() == loose(magazine);}
    /**
     * The count is clamped by setRounds against the new item's own capacity, e.g. asking for 25
     * for an SVD gives a MAGSVD holding 10.
     */
    public static ItemStack magazineFor(ItemStack gun, int rounds) {ItemStack magazine = new ItemStack(magazineFor(gun)); setRounds(magazine, rounds); return magazine;}
    /**
     * Returns 0 for empty, non-magazine or untagged stacks. A stored value outside 0..capacity
     * reads back clamped, e.g. 45 in a MAGAZINE762 reads as 40.
     */
    public static int rounds(ItemStack stack) {return !stack.func_190926_b() && magazineItem(stack) && stack.func_77942_o() ? Math.max(0, Math.min(capacity(stack), stack.func_77978_p().func_74762_e("Rounds"))) : 0;}
    /**
     * Always builds a MAGAZINE, so the count is clamped to 30.
     */
    public static ItemStack magazine(int rounds) {ItemStack stack = new ItemStack(MAGAZINE); setRounds(stack, rounds); return stack;}
    /**
     * Creates the tag if it is missing, then stores the count clamped to this stack's capacity: -5
     * stores 0, and 50 in a MAGAZINE stores 30.
     */
    public static void setRounds(ItemStack stack, int rounds) {if (!stack.func_77942_o()) stack.func_77982_d(new NBTTagCompound()); stack.func_77978_p().func_74768_a("Rounds", Math.max(0, Math.min(capacity(stack), rounds)));}

    /**
     * Returns early when the world's field_72995_K flag is set, when the stack is not a magazine,
     * or when func_184811_cZ already reports this item. Otherwise InfantryWeapons fills the
     * magazine from the player's inventory, the inventory and container are flagged, the item is
     * handed to the same tracker with 8, and a translated status shows the rounds against the
     * capacity.
     */
    public static void loadMagazine(EntityPlayer player, ItemStack stack) {
        if (player.field_70170_p.field_72995_K || !magazineItem(stack) || player.func_184811_cZ().func_185141_a(stack.func_77973_b())) return;
        InfantryWeapons.fillMagazine(player.field_71071_by, stack);
        player.field_71071_by.func_70296_d();
        player.field_71069_bz.func_75142_b();
        player.func_184811_cZ().func_185145_a(stack.func_77973_b(), 8);
        player.func_146105_b(new TextComponentTranslation("infantry.magazine_loaded", rounds(stack), capacity(stack)), true);
    }

    /**
     * Item class shared by the five magazine fields. Its display name appends the live count, e.g.
     * "[12/30]".
     */
    private static final class Magazine extends Item {
        /**
         * Calls InfantryWeapons.state only for a held stack carried by a player, and only when
         * field_72995_K is false.
         */
        @Override public void func_77663_a(ItemStack stack, World world, Entity entity, int slot, boolean held) {if (!world.field_72995_K && held && entity instanceof EntityPlayer) InfantryWeapons.state(stack);}
        @Override public String func_77653_i(ItemStack stack) {return super.func_77653_i(stack) + " [" + rounds(stack) + '/' + capacity(stack) + ']';}

        /**
         * Acts only in the main hand with field_72995_K false. When func_70093_af() is true it
         * empties the magazine and gives back the same number of loose rounds, e.g. a MAGPM
         * holding 6 returns 6 ROUND9; amount is read before setRounds zeroes it. Otherwise it
         * refills through loadMagazine. SUCCESS is returned in every case.
         */
        @Override public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) {
            ItemStack held = player.func_184586_b(hand);
            if (!world.field_72995_K && hand == EnumHand.MAIN_HAND) {
                int amount = rounds(held);
                if (player.func_70093_af()) {
                    setRounds(held, 0);
                    InfantryWeapons.give(player, player.field_71071_by, new ItemStack(loose(held), amount));
                } else {
                    loadMagazine(player, held);
                }
                player.field_71071_by.func_70296_d();
                // On the refill path loadMagazine has already made this same tracker call; on the
                // unload path this is the only one.
                player.func_184811_cZ().func_185145_a(this, 8);
            }
            return new ActionResult<>(EnumActionResult.SUCCESS, held);
        }

        /**
         * Lists two entries per magazine: one untagged, which reads as 0 rounds, and one filled to
         * capacity, e.g. BELTPKM at 100.
         */
        @Override public void func_150895_a(CreativeTabs tab, NonNullList<ItemStack> list) {if (func_194125_a(tab)) {ItemStack empty = new ItemStack(this); ItemStack loaded = new ItemStack(this); setRounds(loaded, capacity(loaded)); list.add(empty); list.add(loaded);}}

        @Override @SideOnly(Side.CLIENT)
        public void func_77624_a(ItemStack stack, World world, List<String> lines, ITooltipFlag flag) {lines.add(I18n.func_135052_a("infantry.magazine_hint"));}
    }

    /**
     * Item class for every gun field. Using it only reports SUCCESS, and its per-tick and
     * dropped-item handling goes to InfantryWeapons.
     */
    public static class Gun extends Item {
        /**
         * Replays the animation on a slot change, an empty side, or a different item. Between two
         * stacks of the same gun it replays only when both InfantryWeapons views hold an Id and
         * the two Ids differ, so other tag changes on one weapon do not restart it.
         */
        @Override public boolean shouldCauseReequipAnimation(ItemStack before, ItemStack after, boolean slot) {if (slot || before.func_190926_b() || after.func_190926_b() || before.func_77973_b() != after.func_77973_b()) return true; NBTTagCompound a = InfantryWeapons.view(before), b = InfantryWeapons.view(after); return a.func_186855_b("Id") && b.func_186855_b("Id") && !a.func_186857_a("Id").equals(b.func_186857_a("Id"));}

        @Override
        public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) {
            // Claims the use as SUCCESS without changing the held stack.
            return new ActionResult<>(EnumActionResult.SUCCESS, player.func_184586_b(hand));
        }

        /**
         * Returning true from onLeftClickEntity stops the usual melee handling, and the false
         * below keeps a creative player holding a gun from breaking blocks.
         */
        @Override public boolean onLeftClickEntity(ItemStack stack, EntityPlayer player, Entity target) {return true;}
        @Override public boolean canDestroyBlockInCreative(World world, BlockPos pos, ItemStack stack, EntityPlayer player) {return false;}
        /**
         * Runs only for players and only when field_72995_K is false. The last argument is true
         * only when the slot is held and func_184614_ca() is this exact stack instance, not merely
         * an equal one.
         */
        @Override public void func_77663_a(ItemStack stack, World world, Entity entity, int slot, boolean held) {if (!world.field_72995_K && entity instanceof EntityPlayer) InfantryWeapons.update((EntityLivingBase) entity, ((EntityPlayer) entity).field_71071_by, stack, held && ((EntityPlayer) entity).func_184614_ca() == stack);}
        /**
         * A gun lying as a dropped item has its state cancelled with no owner on each update;
         * returning false leaves the normal entity update running.
         */
        @Override public boolean onEntityItemUpdate(EntityItem entity) {if (!entity.field_70170_p.field_72995_K) InfantryWeapons.cancel(entity, null, entity.func_92059_d()); return false;}

        /**
         * Untagged stacks share null. Otherwise Elapsed, Cooldown, Reserved, HeldAt and HeldBy are
         * removed from the Infantry compound, which is written back before the tag is returned.
         */
        @Override public NBTTagCompound getNBTShareTag(ItemStack stack) {
            if (!stack.func_77942_o()) return null;
            NBTTagCompound tag = stack.func_77978_p().func_74737_b();
            NBTTagCompound synced = tag.func_74775_l("Infantry");
            for (String key : new String[]{"Elapsed","Cooldown","Reserved","HeldAt","HeldBy"}) synced.func_82580_o(key);
            tag.func_74782_a("Infantry", synced);
            return tag;
        }

        /**
         * Each gun is listed ready to fire. A non-launcher gets a stored magazine one round short
         * of capacity plus one round in the chamber, e.g. PKM 99 + 1 or PM 7 + 1. Launchers get
         * only the chambered round, and Auto starts on for Arsenal.machineGun weapons.
         */
        @Override
        public void func_150895_a(CreativeTabs tab, NonNullList<ItemStack> list) {
            if (func_194125_a(tab)) {
                ItemStack stack = new ItemStack(this);
                NBTTagCompound tag = InfantryWeapons.state(stack);
                if (!Arsenal.launcher(stack)) tag.func_74782_a("Magazine", magazineFor(stack, capacity(stack) - 1).func_77955_b(new NBTTagCompound()));
                tag.func_74768_a("Chamber", 1);
                tag.func_74757_a("Auto", Arsenal.machineGun(stack));
                list.add(stack);
            }
        }

        /**
         * For modern weapons the launcher hint is chosen first, then the automatic hint, then the
         * semi-automatic hint; anything Arsenal.modern rejects gets infantry.weapon_hint.
         */
        @Override @SideOnly(Side.CLIENT)
        public void func_77624_a(ItemStack stack, World world, List<String> lines, ITooltipFlag flag) {
            lines.add(I18n.func_135052_a(Arsenal.modern(stack) ? Arsenal.launcher(stack) ? "infantry.launcher_hint" : Arsenal.automatic(stack) ? "infantry.new_weapon_hint" : "infantry.semi_weapon_hint" : "infantry.weapon_hint"));
        }
    }
}

/*
 * Registers the garrison blocks, items, station tile entity, NPC entity and shapeless recipes
 * through Forge registry events, and runs the server-side recruitment flow. Contract items,
 * creative spawn items and recruitAtStation all lead into recruit. recruit checks the player, the
 * spawn spot, the per-scope limits in GarrisonData, a nearby base found by barracks, and the
 * command-centre state. It then builds, equips and spawns an EntityGarrisonNpc. Failure comes back
 * as a short error key, empty on success, which the item handlers show as a garrison.error.<key>
 * chat message. The tablet binds inventories to a planning scope through a GarrisonScope tag in
 * tile data.
 */
package com.calletec.wartecmod.port.garrison;

import com.calletec.wartecmod.WarTechReforged;
import com.calletec.wartecmod.port.content.WarTechCreativeTabs;
import com.calletec.wartecmod.port.infantry.InfantryContent;
import com.calletec.wartecmod.port.infantry.InfantryWeapons;
import com.calletec.wartecmod.port.integration.ITeamOwned;
import com.calletec.wartecmod.port.planning.CommandCenterState;
import com.calletec.wartecmod.port.planning.PlanningAccessPolicy;
import com.calletec.wartecmod.port.planning.PlanningWorldData;

import java.util.Collections;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.client.resources.I18n;
import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Items;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.Item;
import net.minecraft.item.ItemBlock;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.IRecipe;
import net.minecraft.item.crafting.Ingredient;
import net.minecraft.item.crafting.ShapelessRecipes;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.NonNullList;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.registry.EntityEntry;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraftforge.fml.common.registry.GameRegistry;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@Mod.EventBusSubscriber(modid = "wartecmod")
public final class GarrisonContent {
	public static final GarrisonStation BARRACKS = new GarrisonStation("garrison_barracks", false);
	public static final GarrisonStation CHECKPOINT = new GarrisonStation("garrison_checkpoint", true);
	public static final GarrisonStation FIELD_HQ = new GarrisonStation("garrison_field_hq", false);
	/**
	 * Only barracks and field HQ count as bases. A checkpoint tile, or the tile of any other
	 * block, returns false, so it is never found by barracks or accepted by recruitAtStation.
	 */
	public static boolean isBase(TileEntity tile) {
		return tile != null && (tile.func_145838_q() == BARRACKS || tile.func_145838_q() == FIELD_HQ);
	}
	public static final Item TABLET = item("garrison_tablet", new Tablet(), 1), GUIDE = item("garrison_guide", new GarrisonGuideItem(), 1), CONTRACT = item("garrison_contract", new Contract(), 16), PASS = item("garrison_pass", new DescribedItem("pass"), 1),
	REPAIR = item("garrison_repair", new DescribedItem("repair"), 16), MEDICINE = item("garrison_medicine", new DescribedItem("medicine"), 16), ROUND = item("garrison_round", new DescribedItem("round"), 64),
	CARBINE = item("garrison_carbine", new InfantryContent.Gun(), 1), SPAWN = item("garrison_spawn", new Spawn(), 1);
	/**
	 * Sets the registry name and the translation key from key, puts the item in the garrison tab
	 * and caps the stack size at limit. It returns the same item, so the constants can be built
	 * inline.
	 */
	private static Item item(String key, Item item, int limit) {
		return item.setRegistryName("wartecmod", key).func_77655_b("wartecmod." + key).func_77637_a(WarTechCreativeTabs.GARRISON).func_77625_d(limit);
	}
	@SubscribeEvent public static void items(RegistryEvent.Register<Item> event) {
		// Carbine and round are taken out of the creative tab that item gave them, before they are
		// registered.
		CARBINE.func_77637_a(null); ROUND.func_77637_a(null);
		event.getRegistry().registerAll(TABLET, GUIDE, CONTRACT, PASS, REPAIR, MEDICINE, ROUND, CARBINE, SPAWN);
		// Each station's block item reuses the block's registry name, so item and block share one
		// id.
		event.getRegistry().register(new ItemBlock(FIELD_HQ).setRegistryName(FIELD_HQ.getRegistryName()));
		event.getRegistry().register(new ItemBlock(BARRACKS).setRegistryName(BARRACKS.getRegistryName()));
		event.getRegistry().register(new ItemBlock(CHECKPOINT).setRegistryName(CHECKPOINT.getRegistryName()));
	}
	@SubscribeEvent public static void blocks(RegistryEvent.Register<Block> event) {
		event.getRegistry().registerAll(BARRACKS, CHECKPOINT, FIELD_HQ);
		// One tile entity class serves all three stations.
		GameRegistry.registerTileEntity(GarrisonStationTile.class, new ResourceLocation("wartecmod", "garrison_station"));
	}
	@SubscribeEvent public static void entities(RegistryEvent.Register<EntityEntry> event) {
		event.getRegistry().register(new EntityEntry(EntityGarrisonNpc.class, "garrison_npc").setRegistryName("wartecmod", "garrison_npc"));
	}
	@SubscribeEvent public static void recipes(RegistryEvent.Register<IRecipe> event) {
		recipe("field_hq", Item.func_150898_a(FIELD_HQ), 1, Items.field_151111_aL, Items.field_151121_aF, Items.field_151042_j, Items.field_151137_ax, Items.field_151116_aA);
		recipe("tablet", TABLET, 1, Items.field_151122_aG, Items.field_151111_aL, Items.field_151042_j, Items.field_151137_ax);
		recipe("guide", GUIDE, 1, Items.field_151122_aG, Items.field_151121_aF);
		recipe("contract", CONTRACT, 1, Items.field_151121_aF, Items.field_151166_bC, Items.field_151042_j, Items.field_151025_P, Items.field_151116_aA);
		recipe("pass", PASS, 1, Items.field_151121_aF, Items.field_151100_aR);
		recipe("repair", REPAIR, 2, Items.field_151042_j, Items.field_151042_j, Items.field_151137_ax, Items.field_151116_aA);
		recipe("medicine", MEDICINE, 2, Items.field_151121_aF, Items.field_151121_aF, Items.field_151102_aT, Items.field_151074_bl);
		recipe("barracks", Item.func_150898_a(BARRACKS), 1, Items.field_151122_aG, Items.field_151104_aV, Items.field_151042_j, Items.field_151111_aL, Items.field_151137_ax);
		recipe("checkpoint", Item.func_150898_a(CHECKPOINT), 1, Items.field_151042_j, Items.field_151132_bS, Items.field_151137_ax, Items.field_151111_aL);
	}
	/**
	 * Shapeless, grouped as "calletec_garrison"; a repeated input becomes a separate ingredient, so
	 * repair needs two of the same item.
	 */
	private static void recipe(String key, Item out, int count, Item... inputs) {
		Ingredient[] array = new Ingredient[inputs.length];
		for (int i = 0; i < inputs.length; i++) array[i] = Ingredient.func_193367_a(inputs[i]);
		NonNullList<Ingredient> list = NonNullList.func_191196_a(); Collections.addAll(list, array);
		eventlessRegister(key, new ShapelessRecipes("calletec_garrison", new ItemStack(out, count), list));
	}
	/**
	 * Registers straight into the Forge recipe registry under wartecmod:garrison_<key>, for
	 * example wartecmod:garrison_repair.
	 */
	private static void eventlessRegister(String key, IRecipe recipe) {
		recipe.setRegistryName(new ResourceLocation("wartecmod", "garrison_" + key));
		ForgeRegistries.RECIPES.register(recipe);
	}
	/**
	 * Appends up to three gray lines from keys garrison.tip.<key>.0 to .2. A key with no
	 * translation is skipped, so an item may define fewer lines.
	 */
	@SideOnly(Side.CLIENT) public static void tooltip(String key, List<String> lines) {
		for (int i = 0; i < 3; i++) {
			String k = "garrison.tip." + key + "." + i;
			if (I18n.func_188566_a(k)) lines.add(TextFormatting.GRAY + I18n.func_135052_a(k));
		}
	}
	private static class DescribedItem extends Item {
		final String description;
		DescribedItem(String description) { this.description = description; }
		@SideOnly(Side.CLIENT) public void func_77624_a(ItemStack stack, World world, List<String> lines, ITooltipFlag flag) {
			tooltip(description, lines);
		}
	}
	private static class Tablet extends DescribedItem {
		Tablet() { super("tablet"); }
		/**
		 * On the server, main-hand use opens the GUI with the selected hotbar slot passed as the
		 * first coordinate. The held stack is always returned with SUCCESS.
		 */
		public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) {
			if (!world.field_72995_K && hand == EnumHand.MAIN_HAND) player.openGui(WarTechReforged.instance, 90, world, player.field_71071_by.field_70461_c, -2, 0);
			return new ActionResult<>(EnumActionResult.SUCCESS, player.func_184586_b(hand));
		}
		public EnumActionResult func_180614_a(EntityPlayer player, World world, BlockPos pos, EnumHand hand, EnumFacing face, float x, float y, float z) {
			if (hand != EnumHand.MAIN_HAND) return EnumActionResult.PASS;
			// Sneak-use on an inventory tile whose face the player may edit binds that inventory
			// to the player's planning scope. Any other click falls through to the plain use
			// action.
			if (player.func_70093_af()) {
				TileEntity tile = world.func_175625_s(pos);
				if (tile instanceof IInventory && player.func_175151_a(pos, face, player.func_184586_b(hand))) {
					if (!world.field_72995_K) {
						String scope = PlanningAccessPolicy.scope(player), old = tile.getTileData().func_74779_i("GarrisonScope");
						// Refuses when the inventory is already bound to a different scope, or
						// when the player may not give orders in their own scope.
						if (!((old.isEmpty() || old.equals(scope)) && GarrisonAccess.mayOrder(player, scope))) return EnumActionResult.FAIL;
						// Team-owned tiles and tiles with a PlanningOwner tag must also have their
						// own scope match the player's.
						if ((tile instanceof ITeamOwned || tile.getTileData().func_186855_b("PlanningOwner")) && !PlanningAccessPolicy.same(scope, PlanningAccessPolicy.scope(tile))) return EnumActionResult.FAIL;
						// Marks the tile changed so the new tag is saved.
						tile.getTileData().func_74778_a("GarrisonScope", scope); tile.func_70296_d();
						player.func_146105_b(new TextComponentTranslation("garrison.stock_bound", pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p()), false);
					}
					// The client returns SUCCESS without any checks; only the server can still
					// fail.
					return EnumActionResult.SUCCESS;
				}
			}
			// Reuses the right-click action and returns only its result type.
			return func_77659_a(world, player, hand).func_188397_a();
		}
	}
	private static class Contract extends DescribedItem {
		Contract() { super("contract"); }
		public EnumActionResult func_180614_a(EntityPlayer player, World world, BlockPos pos, EnumHand hand, EnumFacing face, float x, float y, float z) {
			if (world.field_72995_K) return EnumActionResult.SUCCESS;
			// The NPC goes on the block next to the clicked face, as a private rifleman paid for
			// with the held stack.
			String error = recruit(player, pos.func_177972_a(face), GarrisonRole.RIFLEMAN, false, player.func_184586_b(hand));
			if (!error.isEmpty()) player.func_146105_b(new TextComponentTranslation("garrison.error." + error), false);
			return error.isEmpty() ? EnumActionResult.SUCCESS : EnumActionResult.FAIL;
		}
	}
	public static String recruit(EntityPlayer player, BlockPos at, GarrisonRole role, boolean creative, ItemStack contract) { return recruit(player, at, role, creative, contract, SoldierProfile.Rank.PRIVATE); }
	/**
	 * Checks run in a fixed order, and the first failure's key is returned: caller and rank,
	 * contract, spot, scope limits, base, command access, collisions, then the world spawn. The
	 * contract shrinks only after the world accepts the NPC, so every failure leaves it untouched.
	 */
	public static String recruit(EntityPlayer player, BlockPos at, GarrisonRole role, boolean creative, ItemStack contract, SoldierProfile.Rank rank) {
		World world = player.field_70170_p;
		// A non-private rank needs the creative path. That path needs a non-spectator player with
		// creative abilities. All of these, like a client-side call, fail with "creative".
		if (world.field_72995_K || player.func_175149_v() || creative && !player.field_71075_bZ.field_75098_d || (rank != SoldierProfile.Rank.PRIVATE && !creative)) return "creative";
		// Outside creative, the stack must be a non-empty contract item.
		if (!creative && (contract.func_190926_b() || contract.func_77973_b() != CONTRACT)) return "contract";
		// The spot needs edit permission and must be inside the world border and loaded. It needs
		// air at the spot and above it, and a block below with a solid top.
		if (!player.func_175151_a(at, EnumFacing.UP, player.func_184614_ca()) || !world.func_175723_af().func_177746_a(at) || !world.func_175667_e(at) || !world.func_175623_d(at) || !world.func_175623_d(at.func_177984_a()) || !world.func_180495_p(at.func_177977_b()).func_185896_q()) return "spawn_space";
		String scope = PlanningAccessPolicy.scope(player);
		GarrisonData data = GarrisonData.get(world);
		// Drops expired passes first. room counts only roster entries, allowing 512 per world and
		// 64 per scope.
		data.expire(world.func_82737_E());
		if (!data.room(scope)) return "limits";
		// The base must be a barracks or field HQ of the same scope within 32 blocks, a squared
		// distance of at most 1024. Creative recruits may go without one.
		GarrisonStationTile base = barracks(world, scope, at, 32);
		if (!creative && base == null) return "barracks";
		CommandCenterState state = PlanningWorldData.get(world).command(scope);
		// A scope with no command-centre state fails. If that state lists any roles, the player
		// must also be allowed to give orders.
		if (state == null || !state.roles.isEmpty() && !GarrisonAccess.mayOrder(player, scope)) return "access";
		EntityGarrisonNpc npc = new EntityGarrisonNpc(world);
		npc.recruit(player, at); npc.role(role); npc.career().rank = rank;
		// Officers start with education 3, five practice in leadership, and a name prefixed with
		// the translated rank.
		if (rank != SoldierProfile.Rank.PRIVATE) { npc.career().education = 3; npc.career().practice(SoldierProfile.Skill.LEADERSHIP, 5); npc.func_96094_a(net.minecraft.util.text.translation.I18n.func_74838_a("garrison.military.rank." + rank.name()) + " " + npc.func_70005_c_()); }
		if (GarrisonSpecialists.crew(role)) npc.order = GarrisonOrder.SERVICE;
		// With a base, home is the base, rest is its rest point or an offset of two blocks from
		// the base when none is set, and stock is its stock point.
		if (base != null) { npc.home = base.func_174877_v(); npc.rest = base.restPoint != null ? base.restPoint : base.func_174877_v().func_177964_d(2); npc.stock = base.stockPoint; }
		// Rejects the spot if the NPC's box meets block collision boxes or other entities.
		if (!world.func_184144_a(npc, npc.func_174813_aQ()).isEmpty() || !world.func_72839_b(npc, npc.func_174813_aQ()).isEmpty()) return "spawn_space";
		if (creative) {
			// Creative recruits get fixed stacks in slots 1 and 2 before the role kit.
			npc.func_70299_a(1, new ItemStack(Items.field_151025_P, 16)); npc.func_70299_a(2, new ItemStack(Items.field_151121_aF, 8));
			// Lieutenant and above get the officer kit. Combat roles that are not specialists or
			// ammo bearers get InfantryContent.AK74, or InfantryContent.RPK for machine gunners,
			// with full magazines in slots 3 to 5. Everyone else gets NpcLoadout.creative. The
			// mounted magazine holds one less than capacity and Chamber is 1, so a capacity of 30
			// gives 29 plus 1.
			if (rank.ordinal() >= SoldierProfile.Rank.LIEUTENANT.ordinal()) NpcLoadout.officerKit(npc);
			else if (!NpcLoadout.specialist(role) && role.combat() && role != GarrisonRole.AMMO_BEARER) { if (role.combat()) { ItemStack gun = new ItemStack(role == GarrisonRole.MACHINE_GUNNER ? InfantryContent.RPK : InfantryContent.AK74); NBTTagCompound weaponState = InfantryWeapons.state(gun); weaponState.func_74782_a("Magazine", InfantryContent.magazineFor(gun, InfantryContent.capacity(gun) - 1).func_77955_b(new NBTTagCompound())); weaponState.func_74768_a("Chamber", 1); npc.func_70299_a(0, gun); for (int i = 3; i < 6; i++) npc.func_70299_a(i, InfantryContent.magazineFor(gun, InfantryContent.capacity(gun))); } } else NpcLoadout.creative(npc);
			// Slot 4 is written after the kit, so these stacks replace whatever the kit put there.
			if (role == GarrisonRole.MEDIC) npc.func_70299_a(4, new ItemStack(MEDICINE, 8));
			if (role == GarrisonRole.MECHANIC || role == GarrisonRole.SIGNALMAN) npc.func_70299_a(4, new ItemStack(REPAIR, 8));
		}
		// A refused spawn reports spawn_space and leaves the contract unspent.
		if (!world.func_72838_d(npc)) return "spawn_space";
		if (!creative) contract.func_190918_g(1);
		// The roster entry goes through observe, which applies the roster limits again.
		GarrisonAccess.establish(player); data.observe(npc);
		player.func_146105_b(new TextComponentTranslation("garrison.recruited", npc.func_70005_c_()), false);
		return "";
	}
	/**
	 * Recruits a rifleman around a station the player may use. It pays with the first contract
	 * found in the player's inventory, in slot order.
	 */
	public static String recruitAtStation(EntityPlayer player, GarrisonStationTile base) {
		// Rejects a missing or non-base station, a player whose distance measure to it exceeds 64,
		// or a player the station refuses.
		if (base == null || !isBase(base) || player.func_174831_c(base.func_174877_v()) > 64 || !base.mayUse(player)) return "recruit_place";
		ItemStack contract = ItemStack.field_190927_a;
		for (int i = 0; i < player.field_71071_by.func_70302_i_(); i++) if (player.field_71071_by.func_70301_a(i).func_77973_b() == CONTRACT) { contract = player.field_71071_by.func_70301_a(i); break; }
		if (contract.func_190926_b()) return "contract";
		// Try the square rings around the station, nearest first, until a spot is free
		for (int ring = 1; ring <= 4; ring++) for (int x = -ring; x <= ring; x++) for (int z = -ring; z <= ring; z++) if (Math.abs(x) == ring || Math.abs(z) == ring) {
			// Ring r holds the 8r border cells of a (2r+1)-wide square; ring 1 is the eight
			// neighbours. Four rings give 80 spots at the station's height, scanned by x then z.
			BlockPos at = base.func_174877_v().func_177982_a(x, 0, z);
			String error = recruit(player, at, GarrisonRole.RIFLEMAN, false, contract);
			// Only spawn_space moves on to the next spot. Success or any other error ends the
			// search, so at most one contract is spent.
			if (error.isEmpty() || !error.equals("spawn_space")) return error;
		}
		// All 80 spots were blocked.
		return "spawn_space";
	}
	private static class Spawn extends DescribedItem {
		/**
		 * The damage value selects the variant, so the item has subtypes.
		 */
		Spawn() { super("spawn"); func_77627_a(true); }
		/**
		 * Damage 100 names lieutenant and 101 names colonel. Any other value picks a role by
		 * floorMod: damage equal to the role count plus 2 shows the third role, and -1 shows the
		 * last.
		 */
		public String func_77653_i(ItemStack stack) { return net.minecraft.util.text.translation.I18n.func_74837_a("garrison.spawn_name", net.minecraft.util.text.translation.I18n.func_74838_a(stack.func_77960_j() == 100 ? "garrison.military.rank.LIEUTENANT" : stack.func_77960_j() == 101 ? "garrison.military.rank.COLONEL" : "garrison.role." + GarrisonRole.values()[Math.floorMod(stack.func_77960_j(), GarrisonRole.values().length)].name())); }
		/**
		 * Lists one stack per role by ordinal, then the two officer variants.
		 */
		public void func_150895_a(CreativeTabs tab, NonNullList<ItemStack> out) { if (func_194125_a(tab)) { for (GarrisonRole r : GarrisonRole.values()) out.add(new ItemStack(this, 1, r.ordinal())); out.add(new ItemStack(this, 1, 100)); out.add(new ItemStack(this, 1, 101)); } }
		public EnumActionResult func_180614_a(EntityPlayer player, World world, BlockPos pos, EnumHand hand, EnumFacing face, float x, float y, float z) {
			if (world.field_72995_K) return EnumActionResult.SUCCESS;
			// Recruits in creative mode with no contract. Damage of 100 or more gives a rifleman;
			// 100 is a lieutenant, 101 a colonel, and any other value a private.
			String error = recruit(player, pos.func_177972_a(face), player.func_184586_b(hand).func_77960_j() >= 100 ? GarrisonRole.RIFLEMAN : GarrisonRole.values()[Math.floorMod(player.func_184586_b(hand).func_77960_j(), GarrisonRole.values().length)], true, ItemStack.field_190927_a,
				player.func_184586_b(hand).func_77960_j() == 100 ? SoldierProfile.Rank.LIEUTENANT : player.func_184586_b(hand).func_77960_j() == 101 ? SoldierProfile.Rank.COLONEL : SoldierProfile.Rank.PRIVATE);
			if (!error.isEmpty()) player.func_146105_b(new TextComponentTranslation("garrison.error." + error), false);
			return error.isEmpty() ? EnumActionResult.SUCCESS : EnumActionResult.FAIL;
		}
	}
	public static GarrisonStationTile barracks(World world, String scope, BlockPos at, int radius) {
		// Scans the world's loaded tile entities and returns the first base of the scope within
		// radius, comparing squared distances, or null. When several match, list order decides.
		for (TileEntity tile : world.field_147482_g) if (tile instanceof GarrisonStationTile && isBase(tile) && scope.equals(PlanningAccessPolicy.scope(tile)) && tile.func_174877_v().func_177951_i(at) <= radius * radius) return (GarrisonStationTile)tile;
		return null;
	}
}

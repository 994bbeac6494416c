/*
 * Handles requests from a garrison terminal's open container and answers with a fresh state
 * snapshot of everything in the container's scope. handle checks that the request belongs to this
 * open window, throttles it, and then either runs simple actions itself or passes prefixed actions
 * to the sustainment, base, academy, military and order services. edit, permit and the revoke and
 * forget branches change the shared GarrisonData or the NPC entities. snapshot builds the reply:
 * units, roster, vehicles and passes, each filtered by the container's scope string. The
 * per-container fields lastFetch and lastMutation hold the world time of the last accepted request
 * and drive the throttling.
 */
package com.calletec.wartecmod.port.garrison;

import com.calletec.wartecmod.WarTechReforged;
import com.calletec.wartecmod.port.entity.EntityWarTechBase;
import com.calletec.wartecmod.port.planning.CommandCenterState;
import com.calletec.wartecmod.port.planning.PlanningAccessPolicy;
import com.calletec.wartecmod.port.planning.PlanningWorldData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;

/**
 * Executes requests from an open terminal session; every action is bound
 * to the open container object and therefore to its captured scope.
 */
public final class GarrisonService {
	private GarrisonService() {
	}

	/**
	 * Removes control characters and the section sign (Minecraft's formatting prefix), trims the
	 * result and cuts it to at most max characters. For example, "  Alpha\n" with max 3 gives
	 * "Alp".
	 */
	public static String clean(String value, int max) {
		String stripped = value.replaceAll("[\\p{Cntrl}\u00A7]", "").trim();
		return stripped.substring(0, Math.min(max, stripped.length()));
	}

	/**
	 * Returns null, meaning no reply, when the player's open container is not this one, when the
	 * window id in the message differs, or when the container rejects the player. Otherwise it
	 * returns a snapshot whose "Error" key holds the outcome and whose "Response" key echoes the
	 * action, with an empty outcome meaning success.
	 */
	public static NBTTagCompound handle(EntityPlayerMP player, GarrisonContainer container, NBTTagCompound message) {
		if (player.field_71070_bA != container || message.func_74762_e("Window") != container.field_75152_c
			|| !container.func_75145_c(player)) {
			return null;
		}
		long time = player.field_70170_p.func_82737_E();
		String action = message.func_74779_i("Action");
		String response = "";
		NBTTagCompound preview = null;
		if ("fetch".equals(action)) {
			// A fetch is only a refresh, so one accepted within the last 5 ticks is dropped
			// silently instead of being answered.
			if (time - container.lastFetch < 5) {
				return null;
			}
			container.lastFetch = time;
		}
		GarrisonData data = GarrisonData.get(player.field_70170_p);
		// Expiry runs before any action, so revoke, forget and the snapshot only see entries that
		// are still valid at this time.
		data.expire(time);
		if ("equipment".equals(action)) {
			// Any changing action needs 10 ticks since the last accepted one; at lastMutation 100,
			// a request at 105 gets "wait" and one at 110 goes through. The timestamp is updated
			// before the action runs, so a rejected action still starts the cooldown.
			if (time - container.lastMutation < 10) {
				return snapshot(player, container, "wait");
			}
			container.lastMutation = time;
			Entity equipmentSelected = message.func_186855_b("Npc") ? player.func_71121_q().func_175733_a(message.func_186857_a("Npc")) : null;
			if (!(equipmentSelected instanceof EntityGarrisonNpc) || !container.scope.equals(((EntityGarrisonNpc) equipmentSelected).scope())
				|| !container.within(equipmentSelected)) {
				return snapshot(player, container, "select");
			}
			// The distance is squared, so the NPC must be within 8 blocks. On success the
			// equipment GUI (id 90) opens with the NPC's entity id as its first coordinate, and no
			// snapshot is returned.
			if (player.func_70068_e(equipmentSelected) > 64) {
				return snapshot(player, container, "equipment_distance");
			}
			player.openGui(WarTechReforged.instance, 90, player.field_70170_p, equipmentSelected.func_145782_y(), -1, 0);
			return null;
		} else if (!"fetch".equals(action)) {
			if (time - container.lastMutation < 10) {
				return snapshot(player, container, "wait");
			}
			container.lastMutation = time;
			// The prefixed actions and "quick" are dispatched before the GarrisonAccess.mayOrder
			// check, so only the branches after that check need the player to have global order
			// rights.
			if (action.startsWith("sustain_")) response = UnitSustainment.handle(player, container, message);
			else if (action.startsWith("camp_")) response = BaseService.handle(player, container, message);
			else if (action.startsWith("academy_") || action.startsWith("staff_")) response = AcademyService.handle(player, container, message);
			else if (action.startsWith("military_")) response = MilitaryService.handle(player, container, message);
			else if ("quick".equals(action)) response = GarrisonOrders.quick(player, container, message);
			else if (!GarrisonAccess.mayOrder(player, container.scope)) response = "access";
			else if ("select_building".equals(action)) {
				if (!(container.terminal instanceof GarrisonStationTile)
					|| !((GarrisonStationTile) container.terminal).selectBuilding(message.func_74762_e("Index"))) response = "invalid";
			}
			else if (action.startsWith("base_")) response = GarrisonOrders.facility(player, container, action);
			else if ("preview_build".equals(action)) {
				GarrisonBuildings.Kind kind = GarrisonBuildings.Kind.read(message.func_74779_i("Building"));
				int rotation = message.func_74762_e("Rotation");
				// Previews are only offered on a station tile that counts as a base, and only for
				// a known building kind with a rotation from 0 to 3. The preview travels back
				// under "BuildingPreview" and not as an error.
				if (!(container.terminal instanceof GarrisonStationTile) || !GarrisonContent.isBase(container.terminal)) {
					response = "recruit_place";
				} else if (kind == null || rotation < 0 || rotation > 3) response = "invalid";
				else preview = GarrisonBuildings.preview(player, container, kind, rotation);
			}
			else if ("build".equals(action)) response = GarrisonBuildings.build(player, container, message);
			else if ("recruit".equals(action)) {
				response = GarrisonContent.recruitAtStation(player,
					container.terminal instanceof GarrisonStationTile ? (GarrisonStationTile) container.terminal : null);
			}
			else if ("edit".equals(action) || "group".equals(action)) response = edit(player, container, message);
			else if ("permit".equals(action)) response = permit(player, container, message);
			else if ("revoke".equals(action)) {
				UUID id = message.func_186855_b("Permit") ? message.func_186857_a("Permit") : null;
				// A missing UUID gives a null id, and the lookup then finds nothing, so the
				// request ends as "access".
				NBTTagCompound permit = data.passes.get(id);
				if (permit != null && container.scope.equals(permit.func_74779_i("Scope"))) {
					data.passes.remove(id);
					// Calls func_76185_a on the data right after the removal.
					data.func_76185_a();
				} else response = "access";
			} else if ("forget".equals(action)) {
				// Roster rows are not removed here; an own, unloaded cadre is only reported.
				UUID npcId = message.func_186855_b("Npc") ? message.func_186857_a("Npc") : null;
				NBTTagCompound row = data.roster.get(npcId);
				if (row != null && container.scope.equals(row.func_74779_i("Scope"))
					&& player.func_71121_q().func_175733_a(npcId) == null) response = "unloaded";
				else response = "access";
			} else response = "unsupported";
		}
		NBTTagCompound result = snapshot(player, container, response);
		result.func_74778_a("Response", action);
		// The client's "CreatedUnit" id is echoed back only when the action succeeded.
		if (response.isEmpty() && message.func_186855_b("CreatedUnit")) {
			result.func_186854_a("CreatedUnit", message.func_186857_a("CreatedUnit"));
		}
		if (preview != null) {
			result.func_74782_a("BuildingPreview", preview);
		}
		return result;
	}

	/**
	 * Edits the selected NPC or, for the "group" action, every same-scope NPC inside the
	 * container's area that shares its group. Input is checked in this order: selection, scope,
	 * busy state, revision, enums, numeric ranges, positions, route, service vehicle, stock block.
	 * The first failing check returns its error key, and "" is returned after all changes are
	 * applied.
	 */
	private static String edit(EntityPlayerMP player, GarrisonContainer container, NBTTagCompound message) {
		if (!message.func_186855_b("Npc")) return "select";
		Entity selected = player.func_71121_q().func_175733_a(message.func_186857_a("Npc"));
		if (!(selected instanceof EntityGarrisonNpc)) return "unloaded";
		EntityGarrisonNpc selectedNpc = (EntityGarrisonNpc) selected;
		if (!container.scope.equals(selectedNpc.scope()) || !container.within(selectedNpc)) return "access";
		if (GarrisonPlanning.reserved(selectedNpc) || selectedNpc.career().course != 0) return "busy";
		// The client must send the revision it last saw; a stale value gives "revision", so edits
		// built on outdated data are refused.
		if (message.func_74762_e("Revision") != selectedNpc.revision) return "revision";
		NBTTagCompound next = message.func_74775_l("Edit");
		GarrisonRole role;
		GarrisonOrder order;
		try {
			role = GarrisonRole.valueOf(next.func_74779_i("Role"));
			order = GarrisonOrder.valueOf(next.func_74779_i("Order"));
		} catch (IllegalArgumentException invalid) {
			return "invalid";
		}
		int policy = next.func_74762_e("Policy");
		int radius = next.func_74762_e("Radius");
		float sectorYaw = next.func_74760_g("Yaw");
		// Policy must be 0 to 2, radius 4 to 32, and yaw must be finite so that NaN or infinity
		// never reach the stored sector angle.
		if (policy < 0 || policy > 2 || radius < 4 || radius > 32 || !Float.isFinite(sectorYaw)) {
			return "invalid";
		}
		if (!position(next, "Post", selectedNpc) || next.func_74764_b("Stock") && !position(next, "Stock", selectedNpc)
			|| next.func_74764_b("Rest") && !position(next, "Rest", selectedNpc)) return "coordinates";
		NBTTagList routeTag = next.func_150295_c("Route", 10);
		// A route has at most 16 points, and a patrol needs at least 2 of them to move between.
		if (routeTag.func_74745_c() > 16) return "route";
		for (int i = 0; i < routeTag.func_74745_c(); ++i) if (!position(routeTag.func_150305_b(i), "Pos", selectedNpc)) return "coordinates";
		if (order == GarrisonOrder.PATROL && routeTag.func_74745_c() < 2) return "route";
		UUID serviceTarget = next.func_186855_b("Vehicle") ? next.func_186857_a("Vehicle") : null;
		if (serviceTarget != null) {
			Entity vehicle = player.func_71121_q().func_175733_a(serviceTarget);
			// The squared limit 65536 means the vehicle must be within 256 blocks of the NPC, the
			// same reach that position allows.
			if (!(vehicle instanceof EntityWarTechBase) || !GarrisonSpecialists.compatible(role, (EntityWarTechBase) vehicle)
				|| !GarrisonAccess.ownsInventory(selectedNpc, vehicle) || selectedNpc.func_70068_e(vehicle) > 65536) return "target";
		}
		if (next.func_74764_b("Stock")) {
			BlockPos stock = BlockPos.func_177969_a(next.func_74763_f("Stock"));
			// The stock block must pass the world check at that position, and the NPC must own the
			// tile entity there.
			if (!player.field_70170_p.func_175667_e(stock) || !GarrisonAccess.ownsInventory(selectedNpc, player.field_70170_p.func_175625_s(stock))) {
				return "stock";
			}
		}
		boolean grouped = "group".equals(message.func_74779_i("Action"));
		List<EntityGarrisonNpc> targets = new ArrayList<EntityGarrisonNpc>();
		targets.add(selectedNpc);
		if (grouped) {
			// A group edit of an NPC with no group name is refused instead of matching every other
			// ungrouped NPC.
			if (selectedNpc.group.isEmpty()) return "group";
			for (Entity candidate : player.field_70170_p.field_72996_f) {
				if (candidate instanceof EntityGarrisonNpc && candidate != selectedNpc) {
					EntityGarrisonNpc friend = (EntityGarrisonNpc) candidate;
					if (container.scope.equals(friend.scope()) && selectedNpc.group.equals(friend.group) && container.within(friend)) {
						targets.add(friend);
					}
				}
			}
		}
		// Every affected member is validated before any of them is changed.
		for (EntityGarrisonNpc will : targets) {
			// An NPC on a planning reservation or in a course is always busy. One busy with
			// construction may still be edited only if this is a group edit or its role stays the
			// same, the order is not TRAIN, and no service vehicle is set. For example, a builder
			// whose role is unchanged and who gets order PATROL with no vehicle passes.
			if (GarrisonPlanning.reserved(will) || will.career().course != 0
				|| BaseConstruction.busy(will)
				&& (!(grouped || role == will.role()) || order == GarrisonOrder.TRAIN || serviceTarget != null)) return "busy";
			// Positions are checked again for each member because the 256-block reach is measured
			// from that member, not from the selected NPC.
			if (!position(next, "Post", will) || next.func_74764_b("Stock") && !position(next, "Stock", will)
				|| next.func_74764_b("Rest") && !position(next, "Rest", will)) return "coordinates";
			for (int i = 0; i < routeTag.func_74745_c(); ++i) if (!position(routeTag.func_150305_b(i), "Pos", will)) return "coordinates";
		}
		for (EntityGarrisonNpc will : targets) {
			// In a single edit only the selected NPC is in the list, so the retraining failures
			// below return before anything has changed. Group edits keep each member's role, name
			// and group.
			if (!grouped) {
				// A role change is skipped when the NPC already has the role or is already
				// training for it. Specialist roles and ammo bearers have to be trained through
				// the academy instead.
				if (will.role() != role && will.trainingRole != role) {
					if (NpcLoadout.specialist(role) || role == GarrisonRole.AMMO_BEARER) return "academy_specialty";
					// Retraining in the field needs nearby barracks and one sheet of paper.
					if (GarrisonContent.barracks(player.field_70170_p, container.scope, will.func_180425_c(), 12) == null) return "barracks";
					int paper = -1;
					// Inventory slots 1 to 16 are searched, and one paper is taken from the first
					// slot holding any.
					for (int slot = 1; slot < 17; ++slot) {
						if (will.func_70301_a(slot).func_77973_b() == Items.field_151121_aF) {
							paper = slot;
							break;
						}
					}
					if (paper < 0) return "training_supply";
					will.func_70298_a(paper, 1);
					will.trainingRole = role;
					will.trainingProgress = 0;
				}
				will.func_96094_a(clean(next.func_74779_i("Name"), 32));
				will.group = clean(next.func_74779_i("Group"), 32);
			}
			will.order = order;
			will.policy = policy;
			will.radius = radius;
			// The yaw is passed through MathHelper before it is stored.
			will.sectorYaw = MathHelper.func_76142_g(sectorYaw);
			will.post = BlockPos.func_177969_a(next.func_74763_f("Post"));
			will.stock = next.func_74764_b("Stock") ? BlockPos.func_177969_a(next.func_74763_f("Stock")) : null;
			will.rest = next.func_74764_b("Rest") ? BlockPos.func_177969_a(next.func_74763_f("Rest")) : null;
			will.serviceTarget = serviceTarget;
			if (serviceTarget != null) will.serviceBlock = null;
			will.leader = player.func_110124_au();
			will.shifts = next.func_74767_n("Shifts");
			will.route.clear();
			for (int i = 0; i < routeTag.func_74745_c(); ++i) will.route.add(BlockPos.func_177969_a(routeTag.func_150305_b(i).func_74763_f("Pos")));
			// The patrol restarts at the first point of the new route.
			will.routeIndex = 0;
			will.changed();
			// Training begins only after every other field has been set, with the new order passed
			// along.
			if (will.trainingRole != null) will.startTraining(order);
		}
		return "";
	}

	/**
	 * The key must hold a long (NBT type 4) packed as a BlockPos. Y must be from 1 to 254, and the
	 * squared limit 65536 is 256 squared.
	 */
	private static boolean position(NBTTagCompound tag, String key, EntityGarrisonNpc actor) {
		// Accepts only points within build height, inside the world border
		// and within 256 blocks of the actor.
		if (!tag.func_150297_b(key, 4)) return false;
		BlockPos pos = BlockPos.func_177969_a(tag.func_74763_f(key));
		return pos.func_177956_o() >= 1 && pos.func_177956_o() < 255 && Math.abs(pos.func_177958_n()) <= 29999900
			&& Math.abs(pos.func_177952_p()) <= 29999900 && actor.func_174831_c(pos) <= 65536
			&& actor.field_70170_p.func_175723_af().func_177746_a(pos);
	}

	/**
	 * Only the commander of the scope's command center may issue passes, and the holder is looked
	 * up by name among online players. The first pass item without a "Permit" tag is used. The
	 * issued record gets the holder's name, and the stack gets a new tag with the permit id,
	 * holder and scope, plus a display name of the form "holder — scope".
	 */
	private static String permit(EntityPlayerMP player, GarrisonContainer container, NBTTagCompound message) {
		CommandCenterState command = PlanningWorldData.get(player.field_70170_p).command(container.scope);
		if (command == null || command.role(player.func_110124_au()) != CommandCenterState.Role.COMMANDER) return "access";
		EntityPlayerMP holder = player.func_184102_h().func_184103_al().func_152612_a(clean(message.func_74779_i("Holder"), 16));
		if (holder == null) return "holder";
		int slot = -1;
		for (int i = 0; i < player.field_71071_by.func_70302_i_(); ++i) {
			ItemStack stack = player.field_71071_by.func_70301_a(i);
			if (stack.func_77973_b() == GarrisonContent.PASS && (!stack.func_77942_o() || !stack.func_77978_p().func_186855_b("Permit"))) {
				slot = i;
				break;
			}
		}
		if (slot < 0) return "pass";
		GarrisonData data = GarrisonData.get(player.field_70170_p);
		UUID id = data.issue(container.scope, holder.func_110124_au(), player.field_70170_p.func_82737_E());
		// A null id from issue is reported as "limits".
		if (id == null) return "limits";
		data.passes.get(id).func_74778_a("HolderName", holder.func_70005_c_());
		ItemStack pass = player.field_71071_by.func_70301_a(slot);
		NBTTagCompound tag = new NBTTagCompound();
		tag.func_186854_a("Permit", id);
		tag.func_186854_a("Holder", holder.func_110124_au());
		tag.func_74778_a("Scope", container.scope);
		pass.func_77982_d(tag);
		pass.func_151001_c(holder.func_70005_c_() + " — " + container.scope);
		player.field_71071_by.func_70296_d();
		return "";
	}

	/**
	 * Builds the state sent to the client; response goes into "Error". Units are filtered by
	 * scope, and the roster and vehicle lists each stop at 64 entries. Passes in the scope are
	 * copied without a cap.
	 */
	public static NBTTagCompound snapshot(EntityPlayerMP player, GarrisonContainer container, String response) {
		NBTTagCompound result = new NBTTagCompound();
		result.func_74768_a("Window", container.field_75152_c);
		result.func_74778_a("Scope", container.scope);
		result.func_74778_a("Error", response);
		result.func_74757_a("MayOrder", GarrisonAccess.mayOrder(player, container.scope)
			|| MilitaryOrganization.get(player.field_70170_p).hasCommand(player));
		result.func_74757_a("MayGlobalOrder", GarrisonAccess.mayOrder(player, container.scope));
		result.func_74757_a("MayManage", GarrisonAccess.manage(player, container.scope));
		NBTTagList units = new NBTTagList();
		for (final MilitaryOrganization.Unit unit : MilitaryOrganization.get(player.field_70170_p).units.values()) if (container.scope.equals(unit.scope)) {
			NBTTagCompound unitSnapshot = unit.write();
			unitSnapshot.func_74782_a("Sustainment", UnitSustainment.snapshot(player.func_71121_q(), unit));
			// The unit's "Reserved" entry is removed from the copy sent to the client.
			unitSnapshot.func_82580_o("Reserved");
			unitSnapshot.func_74768_a("Count", MilitaryOrganization.get(player.field_70170_p).actors(unit).size());
			unitSnapshot.func_74782_a("Readiness", UnitEstablishment.readiness(player.func_71121_q(), unit));
			unitSnapshot.func_74782_a("Command", UnitCommandStatus.snapshot(player.func_71121_q(), unit));
			unitSnapshot.func_74782_a("FormationView", FormationOrders.snapshot(player.func_71121_q(), unit));
			// Auto refill is set per leaf unit; the unit header shows it as on
			// when any leaf has it enabled.
			boolean anyRefill = false; String status = "off";
			for (final MilitaryOrganization.Unit leaf : UnitEstablishment.leaves(MilitaryOrganization.get(player.field_70170_p), unit)) if (leaf.autoRefill) {
				// When several leaves have refill enabled, the status shown is from the last one
				// visited.
				anyRefill = true; status = leaf.refillStatus;
			}
			unitSnapshot.func_74757_a("AutoRefill", anyRefill);
			unitSnapshot.func_74778_a("RefillStatus", status);
			unitSnapshot.func_74757_a("MayOrder", GarrisonAccess.mayOrder(player, container.scope)
				|| MilitaryOrganization.get(player.field_70170_p).canOrder(player, unit));
			// Empty when no commander entity is found.
			Entity commander = MilitaryOrganization.get(player.field_70170_p).commander(player.func_71121_q(), unit);
			unitSnapshot.func_74778_a("CommanderName", commander == null ? "" : commander.func_70005_c_());
			units.func_74742_a(unitSnapshot);
		}
		result.func_74782_a("MilitaryUnits", units);
		result.func_74757_a("RecruitHere", container.terminal instanceof GarrisonStationTile && GarrisonContent.isBase(container.terminal)
			&& player.func_174831_c(container.terminal.func_174877_v()) <= 64);
		if (container.terminal instanceof GarrisonStationTile && GarrisonContent.isBase(container.terminal)) {
			result.func_74782_a("Facility", ((GarrisonStationTile) container.terminal).facilityData());
			result.func_74782_a("Academy", ((GarrisonStationTile) container.terminal).academy.write());
			result.func_74782_a("MilitaryBase", BaseService.snapshot(player, (GarrisonStationTile) container.terminal));
		}
		int contracts = 0;
		// Contracts are counted over the player's main inventory list.
		for (ItemStack stack : player.field_71071_by.field_70462_a) if (stack.func_77973_b() == GarrisonContent.CONTRACT) contracts += stack.func_190916_E();
		result.func_74768_a("Contracts", contracts);

		GarrisonData data = GarrisonData.get(player.field_70170_p);
		NBTTagList roster = new NBTTagList();
		for (NBTTagCompound row : data.roster.values()) {
			if (!container.scope.equals(row.func_74779_i("Scope")) || roster.func_74745_c() >= 64) {
				continue;
			}
			Entity live = player.func_71121_q().func_175733_a(row.func_186857_a("Id"));
			boolean loaded = live instanceof EntityGarrisonNpc && !live.field_70128_L;
			// A loaded, living NPC reports its live summary; otherwise a copy of the stored roster
			// row is sent, so the stored row itself is not changed.
			NBTTagCompound info = loaded ? ((EntityGarrisonNpc) live).summary() : row.func_74737_b();
			info.func_74757_a("Loaded", loaded);
			info.func_74757_a("MayOrder", loaded ? GarrisonAccess.mayOrder(player, (EntityGarrisonNpc) live)
				: GarrisonAccess.mayOrder(player, container.scope));
			roster.func_74742_a(info);
		}
		result.func_74782_a("Roster", roster);

		NBTTagList vehicles = new NBTTagList();
		for (Entity entity : player.field_70170_p.field_72996_f) {
			// Only vehicles inside the container's area and scope are listed.
			if (entity instanceof EntityWarTechBase && !entity.field_70128_L && container.within(entity)
				&& container.scope.equals(PlanningAccessPolicy.scope((EntityWarTechBase) entity))
				&& vehicles.func_74745_c() < 64) {
				EntityWarTechBase vehicle = (EntityWarTechBase) entity;
				NBTTagCompound tag = new NBTTagCompound();
				tag.func_186854_a("Id", entity.func_110124_au());
				tag.func_74778_a("Name", vehicle.getProfile().name());
				tag.func_74768_a("X", entity.func_180425_c().func_177958_n());
				tag.func_74768_a("Z", entity.func_180425_c().func_177952_p());
				vehicles.func_74742_a(tag);
			}
		}
		result.func_74782_a("Vehicles", vehicles);

		NBTTagList passes = new NBTTagList();
		for (NBTTagCompound pass : data.passes.values()) {
			if (container.scope.equals(pass.func_74779_i("Scope"))) {
				// Copies are sent so the reply cannot share tags with the stored passes.
				passes.func_74742_a(pass.func_74737_b());
			}
		}
		result.func_74782_a("Passes", passes);
		return result;
	}
}

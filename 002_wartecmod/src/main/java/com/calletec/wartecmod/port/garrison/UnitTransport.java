/*
 * Runs a squad's ride in command trucks for one military unit. A player request first binds trucks
 * to the unit, then starts a trip that assigns a driver, a route and passenger seats. The trip
 * then moves through the board, travel, unload and assemble phases until it ends as complete,
 * cancelled or failed. handle validates requests and builds the state, tick advances the phase on
 * the server, and duty and controls move each passenger and driver from that same state. The
 * hazard and suspended flags are set only by tick and read by duty and controls; write and read
 * persist every other field as NBT.
 */
package com.calletec.wartecmod.port.garrison;

import com.calletec.wartecmod.port.entity.EntityWarTechGroundVehicle;
import com.calletec.wartecmod.port.entity.VehicleChassisProfile;
import com.calletec.wartecmod.port.entity.WarTechEntityProfile;
import com.calletec.wartecmod.port.infantry.SupportWeapons;
import com.calletec.wartecmod.port.planning.CommandCenterState;
import com.calletec.wartecmod.port.planning.PlanningAccessPolicy;
import com.calletec.wartecmod.port.planning.PlanningWorldData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.WorldServer;

/**
 * One unit's trip state; each MilitaryOrganization.Unit holds at most one in its transport field,
 * and the static helpers find it by scanning all units.
 */
public final class UnitTransport {
	/**
	 * SEATS counts passenger seats per truck, numbered 1 to 6; seat 0 is the driver's and -1 means
	 * no seat.
	 */
	public static final int SEATS = 6, MAX_VEHICLES = 4;
	public final List<UUID> vehicles = new ArrayList<>();
	/**
	 * drivers maps truck id to driver NPC and manifest maps passenger id to truck id; drivers
	 * never appear in manifest, so both maps are checked when finding an NPC's trip.
	 */
	public final LinkedHashMap<UUID, UUID> drivers = new LinkedHashMap<>(), manifest = new LinkedHashMap<>();
	/**
	 * Passenger id to seat number, always 1 to SEATS after start or read.
	 */
	public final Map<UUID, Integer> seats = new LinkedHashMap<>();
	/**
	 * unloaded holds passengers already set down; dead holds both passengers and drivers, so death
	 * checks work for either role.
	 */
	public final Set<UUID> unloaded = new LinkedHashSet<>(), dead = new LinkedHashSet<>();
	public final Map<UUID, List<BlockPos>> routes = new LinkedHashMap<>();
	/**
	 * Index of the route point each truck is heading for; controls advances it, and travel needs
	 * it at the last point.
	 */
	public final Map<UUID, Integer> routeIndex = new LinkedHashMap<>();
	public boolean active, paused, cancelling, failed;
	/**
	 * phase drives the tick switch; reason is shown to NPCs as "transport_" plus reason and also
	 * carries the final outcome.
	 */
	public String phase = "idle", reason = "idle";
	public UUID author;
	public BlockPos goal = BlockPos.field_177992_a;
	/**
	 * Recomputed on every tick. suspended starts true, so a fresh or freshly read trip moves
	 * nobody until tick has passed all its waiting checks.
	 */
	private boolean hazard, suspended = true;
	/**
	 * Trucks reported by vehicleLost; saved per row, so a reload still fails the trip.
	 */
	private final Set<UUID> lostVehicles = new HashSet<>();

	/**
	 * True while the NPC is a passenger or driver of any active trip.
	 */
	public static boolean busy(EntityGarrisonNpc n) {
		return owner(n) != null;
	}

	/**
	 * Linear scan over every unit, returning the first active trip that lists the NPC as passenger
	 * or driver.
	 */
	private static UnitTransport owner(EntityGarrisonNpc n) {
		for (MilitaryOrganization.Unit u : MilitaryOrganization.get(n.field_70170_p).units.values())
			if (u.transport != null && u.transport.active && (u.transport.manifest.containsKey(n.func_110124_au())
					|| u.transport.drivers.containsValue(n.func_110124_au())))
				return u.transport;
		return null;
	}

	/**
	 * Driver death is written on the truck row as DriverDead, because drivers have no member row
	 * of their own.
	 */
	public NBTTagCompound write() {
		NBTTagCompound n = new NBTTagCompound();
		n.func_74757_a("Active", active);
		n.func_74757_a("Paused", paused);
		n.func_74757_a("Cancelling", cancelling);
		n.func_74757_a("Failed", failed);
		n.func_74778_a("Phase", phase);
		n.func_74778_a("Reason", reason);
		n.func_74772_a("Goal", goal.func_177986_g());
		if (author != null)
			n.func_186854_a("Author", author);
		NBTTagList vans = new NBTTagList();
		for (UUID id : vehicles) {
			NBTTagCompound row = new NBTTagCompound();
			row.func_186854_a("Vehicle", id);
			row.func_74757_a("Lost", lostVehicles.contains(id));
			if (drivers.containsKey(id)) {
				UUID driver = drivers.get(id);
				row.func_186854_a("Driver", driver);
				row.func_74757_a("DriverDead", dead.contains(driver));
			}
			NBTTagList path = new NBTTagList();
			for (BlockPos p : routes.getOrDefault(id, Collections.emptyList())) {
				NBTTagCompound point = new NBTTagCompound();
				point.func_74772_a("Pos", p.func_177986_g());
				path.func_74742_a(point);
			}
			row.func_74782_a("Route", path);
			row.func_74768_a("Index", routeIndex.getOrDefault(id, 0));
			vans.func_74742_a(row);
		}
		n.func_74782_a("Vehicles", vans);
		NBTTagList people = new NBTTagList();
		for (Map.Entry<UUID, UUID> e : manifest.entrySet()) {
			NBTTagCompound row = new NBTTagCompound();
			row.func_186854_a("Npc", e.getKey());
			row.func_186854_a("Vehicle", e.getValue());
			// A passenger with no seat entry is written with seat 1.
			row.func_74768_a("Seat", seats.getOrDefault(e.getKey(), 1));
			row.func_74757_a("Unloaded", unloaded.contains(e.getKey()));
			row.func_74757_a("Dead", dead.contains(e.getKey()));
			people.func_74742_a(row);
		}
		n.func_74782_a("Members", people);
		return n;
	}

	/**
	 * Rebuilds a trip while bounding what the tag can hold: at most MAX_VEHICLES trucks without
	 * duplicates, 17 route points each and 16 members. Members whose truck was not kept are
	 * dropped, and the seat and route index are clamped. hazard stays false and suspended stays
	 * true until the next tick.
	 */
	public static UnitTransport read(NBTTagCompound n) {
		UnitTransport t = new UnitTransport();
		t.active = n.func_74767_n("Active");
		t.paused = n.func_74767_n("Paused");
		t.cancelling = n.func_74767_n("Cancelling");
		t.failed = n.func_74767_n("Failed");
		t.phase = GarrisonService.clean(n.func_74779_i("Phase"), 24);
		t.reason = GarrisonService.clean(n.func_74779_i("Reason"), 32);
		t.goal = BlockPos.func_177969_a(n.func_74763_f("Goal"));
		t.author = n.func_186855_b("Author") ? n.func_186857_a("Author") : null;
		NBTTagList vans = n.func_150295_c("Vehicles", 10);
		// Rows without a Vehicle id or repeating one are skipped, but still count toward the
		// four-row cap.
		for (int i = 0; i < Math.min(MAX_VEHICLES, vans.func_74745_c()); i++) {
			NBTTagCompound row = vans.func_150305_b(i);
			if (!row.func_186855_b("Vehicle"))
				continue;
			UUID id = row.func_186857_a("Vehicle");
			if (t.vehicles.contains(id))
				continue;
			t.vehicles.add(id);
			if (row.func_74767_n("Lost"))
				t.lostVehicles.add(id);
			if (row.func_186855_b("Driver")) {
				UUID driver = row.func_186857_a("Driver");
				t.drivers.put(id, driver);
				if (row.func_74767_n("DriverDead"))
					t.dead.add(driver);
			}
			List<BlockPos> path = new ArrayList<>();
			NBTTagList points = row.func_150295_c("Route", 10);
			// 17 matches the path length cap that start enforces.
			for (int j = 0; j < Math.min(17, points.func_74745_c()); j++)
				path.add(BlockPos.func_177969_a(points.func_150305_b(j).func_74763_f("Pos")));
			t.routes.put(id, path);
			// An empty path clamps to index 0, since the upper bound becomes max(0, -1).
			t.routeIndex.put(id, MathHelper.func_76125_a(row.func_74762_e("Index"), 0, Math.max(0, path.size() - 1)));
		}
		NBTTagList people = n.func_150295_c("Members", 10);
		// Members are checked against vehicles, so the truck rows must be read first.
		for (int i = 0; i < Math.min(16, people.func_74745_c()); i++) {
			NBTTagCompound row = people.func_150305_b(i);
			if (!row.func_186855_b("Npc") || !row.func_186855_b("Vehicle")
					|| !t.vehicles.contains(row.func_186857_a("Vehicle")))
				continue;
			UUID id = row.func_186857_a("Npc");
			t.manifest.put(id, row.func_186857_a("Vehicle"));
			t.seats.put(id, MathHelper.func_76125_a(row.func_74762_e("Seat"), 1, SEATS));
			if (row.func_74767_n("Unloaded"))
				t.unloaded.add(id);
			if (row.func_74767_n("Dead"))
				t.dead.add(id);
		}
		return t;
	}

	/**
	 * True if any active trip belongs to a unit related to root through d.under in either
	 * direction, which covers both subordinates and superiors.
	 */
	public static boolean busy(MilitaryOrganization d, MilitaryOrganization.Unit root) {
		for (MilitaryOrganization.Unit u : d.units.values())
			if (u.transport != null && u.transport.active
					&& (d.under(u, root) || d.under(root, u)))
				return true;
		return false;
	}

	/**
	 * Resolves a truck only if it is a living ground vehicle with health above zero; a null id, a
	 * wrong type or a destroyed truck all give null.
	 */
	private static EntityWarTechGroundVehicle vehicle(WorldServer w, UUID id) {
		Entity e = id == null ? null : w.func_175733_a(id);
		return e instanceof EntityWarTechGroundVehicle && !e.field_70128_L
				&& ((EntityWarTechGroundVehicle) e).getHealthValue() > 0.0F
						? (EntityWarTechGroundVehicle) e : null;
	}

	/**
	 * Unlike vehicle, this also returns dead NPCs, so callers check liveness themselves.
	 */
	private static EntityGarrisonNpc npc(WorldServer w, UUID id) {
		Entity e = id == null ? null : w.func_175733_a(id);
		return e instanceof EntityGarrisonNpc ? (EntityGarrisonNpc) e : null;
	}

	/**
	 * Seat 0 is the driver position. Passengers sit in two columns: odd seats at x -0.60 and even
	 * seats at +0.60, one row of 0.75 back per pair. Seat 1 gives (-0.60, -0.60), seat 3 gives
	 * (-0.60, -1.35) and seat 6 gives (0.60, -2.10).
	 */
	public static Vec3d seat(EntityWarTechGroundVehicle v, int seat) {
		VehicleChassisProfile p = VehicleChassisProfile.of(v);
		return seat <= 0 ? p.offset(-0.25, 0.31, 0.75, v.field_70177_z, v.field_70125_A)
				: p.offset(seat % 2 == 1 ? -0.60 : 0.60, 0.40, -0.60 - ((seat - 1) / 2) * 0.75, v.field_70177_z,
						v.field_70125_A);
	}

	/**
	 * Decides whether an NPC may take its assigned place on this truck. The check uses the seat
	 * number the NPC already carries, which duty sets before the mount attempt.
	 */
	public static boolean mayBoard(EntityWarTechGroundVehicle v, EntityGarrisonNpc n) {
		UnitTransport t = owner(n);
		if (t == null || !t.vehicles.contains(v.func_110124_au()) || !GarrisonAccess.ownsInventory(n, v))
			return false;
		int slot = n.transportSeat();
		// The driver seat is only for the driver assigned to this truck.
		if (slot == 0)
			return n.func_110124_au().equals(t.drivers.get(v.func_110124_au()));
		// Passengers also need their own truck and seat, and a garrison NPC must already be in
		// control, so passengers can only board after the driver.
		if (!v.func_110124_au().equals(t.manifest.get(n.func_110124_au()))
				|| slot != t.seats.getOrDefault(n.func_110124_au(), -1) || !(v.func_184179_bs() instanceof EntityGarrisonNpc))
			return false;
		// Refuses the seat if another garrison passenger already holds the same number.
		for (Entity e : v.func_184188_bt())
			if (e instanceof EntityGarrisonNpc && ((EntityGarrisonNpc) e).transportSeat() == slot)
				return false;
		return slot >= 1 && slot <= SEATS;
	}

	/**
	 * Returns an empty string on success and a status key otherwise. Pause and cancel act on a
	 * running trip, while clear, bind and start are refused while the organization reports the
	 * unit busy.
	 */
	public static String handle(EntityPlayerMP p, MilitaryOrganization.Unit u, NBTTagCompound q) {
		WorldServer w = p.func_71121_q();
		MilitaryOrganization d = MilitaryOrganization.get(w);
		if (u.transport == null)
			u.transport = new UnitTransport();
		UnitTransport t = u.transport;
		String action = q.func_74779_i("Action");
		if (action.equals("military_transport_pause")) {
			if (!t.active)
				return "transport_idle";
			if (t.cancelling)
				return "transport_cancelling";
			// Toggling is a resume when paused becomes false; the resuming player becomes the
			// author, whose rights tick checks again.
			t.paused = !t.paused;
			if (!t.paused)
				t.author = p.func_110124_au();
			u.revision++;
			d.func_76185_a();
			return "";
		}
		if (action.equals("military_transport_cancel")) {
			if (!t.active)
				return "transport_idle";
			// Unload progress is reset only on the first cancel, so a repeated cancel keeps NPCs
			// already set down.
			if (!t.cancelling)
				t.unloaded.clear();
			t.cancelling = true;
			t.paused = false;
			t.author = p.func_110124_au();
			t.phase = "unload";
			t.reason = "cancelling";
			u.revision++;
			d.func_76185_a();
			return "";
		}
		if (d.busy(w, u))
			return "busy";
		// Unbinds every truck but leaves the rest of the trip state as it is.
		if (action.equals("military_transport_clear")) {
			t.vehicles.clear();
			u.revision++;
			d.func_76185_a();
			return "";
		}
		// Picks the nearest command truck of the unit's scope whose box, widened by 0.1, is hit by
		// the player's 32-block view ray.
		if (action.equals("military_transport_bind")) {
			EntityWarTechGroundVehicle chosen = null;
			Vec3d eye = p.func_174824_e(1.0F);
			Vec3d end = eye.func_178787_e(p.func_70040_Z().func_186678_a(32.0));
			if (!SupportWeapons.loadedRay(w, eye, end))
				return "look_vehicle";
			RayTraceResult wall = w.func_147447_a(eye, end, false, true, false);
			// Limiting best to the first block hit stops trucks behind walls from being chosen.
			double best = wall == null ? 32.0 : eye.func_72438_d(wall.field_72307_f);
			for (EntityWarTechGroundVehicle v : w.func_72872_a(EntityWarTechGroundVehicle.class,
					p.func_174813_aQ().func_186662_g(32.0)))
				if (v.getProfile() == WarTechEntityProfile.COMMAND_TRUCK && u.scope.equals(PlanningAccessPolicy.scope(v))) {
					RayTraceResult hit = v.func_174813_aQ().func_186662_g(0.1).func_72327_a(eye, end);
					if (hit != null && eye.func_72438_d(hit.field_72307_f) < best) {
						chosen = v;
						best = eye.func_72438_d(hit.field_72307_f);
					}
				}
			if (chosen == null)
				return "transport_vehicle";
			// Binding a truck that is already listed succeeds without using a new slot.
			if (!t.vehicles.contains(chosen.func_110124_au())) {
				if (t.vehicles.size() >= MAX_VEHICLES)
					return "limits";
				t.vehicles.add(chosen.func_110124_au());
			}
			u.revision++;
			d.func_76185_a();
			return "";
		}
		if (!action.equals("military_transport_start"))
			return "unsupported";
		// Starting requires a top-level unit no larger than a squad, with 1 to 16 members and a
		// commander. The goal must be loaded, inside the world border and within 256 blocks. The
		// first trucks in bind order then get a driver each, and the old state is only replaced
		// once every check passes.
		List<UUID> members = d.actors(u);
		if (FormationOrders.parent(d, u) || u.echelon.ordinal() > MilitaryOrganization.Echelon.SQUAD.ordinal()
				|| members.isEmpty() || members.size() > 16)
			return "squad_size";
		if (d.commander(w, u) == null)
			return "squad_commander";
		BlockPos destination = q.func_74764_b("Goal") ? BlockPos.func_177969_a(q.func_74763_f("Goal")) : null;
		if (destination == null || destination.func_177956_o() < 1 || destination.func_177956_o() > 254
				|| p.func_174831_c(destination) > 256.0 * 256.0 || !w.func_175667_e(destination)
				|| !w.func_175723_af().func_177746_a(destination))
			return "coordinates";
		// With 4 trucks of 6 seats, 24 places would hold more than the 16 members allowed.
		if (t.vehicles.size() * SEATS < members.size())
			return "transport_capacity";
		LinkedHashMap<UUID, UUID> drivers = new LinkedHashMap<>();
		Map<UUID, List<BlockPos>> paths = new LinkedHashMap<>();
		Set<UUID> selectedDrivers = new HashSet<>();
		// Ceiling division: 7 members give (7 + 5) / 6 = 2 trucks, 6 members give 1.
		int used = (members.size() + SEATS - 1) / SEATS;
		for (int i = 0; i < used; i++) {
			UUID id = t.vehicles.get(i);
			EntityWarTechGroundVehicle v = vehicle(w, id);
			if (v == null)
				return "unloaded";
			if (!u.scope.equals(PlanningAccessPolicy.scope(v))
					|| v.getProfile() != WarTechEntityProfile.COMMAND_TRUCK)
				return "access";
			if (v.isDeployed() || Math.abs(v.getDriveSpeed()) > 0.01 || v.getLegacyPower() < 1)
				return "transport_vehicle";
			// A truck taken by another unit's active trip cannot be reused.
			for (MilitaryOrganization.Unit other : d.units.values())
				if (other.transport != null && other.transport.active && other.transport.vehicles.contains(id))
					return "busy";
			EntityGarrisonNpc driver = null;
			// Scans every loaded entity for the first qualified, free driver whose service target
			// is this truck, within 256 blocks and either on foot or already on this truck.
			// selectedDrivers keeps one driver from being picked for two trucks.
			for (Entity e : w.field_72996_f) {
				if (!(e instanceof EntityGarrisonNpc))
					continue;
				EntityGarrisonNpc n = (EntityGarrisonNpc) e;
				if (n.role() != GarrisonRole.DRIVER || !n.career().qualified(GarrisonRole.DRIVER)
						|| !id.equals(n.serviceTarget) || !u.scope.equals(n.scope()) || !n.func_70089_S()
						|| n.func_175446_cd() || n.trainingRole != null || n.career().course != 0
						|| TrainingAcademy.active(n) || BaseConstruction.busy(n) || GarrisonPlanning.reserved(n)
						|| members.contains(n.func_110124_au()) || selectedDrivers.contains(n.func_110124_au())
						|| n.func_70068_e(v) > 256.0 * 256.0
						|| (n.func_184218_aH() && n.func_184187_bx() != v))
					continue;
				driver = n;
				break;
			}
			if (driver == null)
				return "transport_driver";
			// The truck must be empty or carry only the chosen driver, as its controlling rider.
			if (!v.func_184188_bt().isEmpty() && (v.func_184188_bt().size() != 1 || v.func_184179_bs() != driver))
				return "transport_occupied";
			drivers.put(id, driver.func_110124_au());
			selectedDrivers.add(driver.func_110124_au());
			// The route copies the driver's own waypoints, and the goal stop is appended as the
			// last point.
			List<BlockPos> path = new ArrayList<>(driver.route);
			// each further vehicle stops 9 blocks further along the player's facing
			BlockPos stop = destination.func_177982_a((int) Math.round(Math.cos(Math.toRadians(p.field_70177_z)) * i * 9.0), 0,
					(int) Math.round(Math.sin(Math.toRadians(p.field_70177_z)) * i * 9.0));
			// With yaw 0 the cosine is 1 and the sine 0, so truck 1 stops 9 blocks along +x and
			// truck 2 18 blocks; with yaw 90 the offsets go along +z.
			path.add(stop);
			// Driver waypoints plus the stop may total at most 17, the same cap that read applies.
			if (path.size() > 17)
				return "limits";
			// Every waypoint, not just the stop, must be loaded, inside the border and within 256
			// blocks of the truck.
			for (BlockPos at : path)
				if (!w.func_175667_e(at) || !w.func_175723_af().func_177746_a(at) || v.func_174831_c(at) > 256.0 * 256.0)
					return "coordinates";
			paths.put(id, path);
		}
		// Each member must be loaded and alive, orderable by the player, free of other duties,
		// above a quarter of its maximum health and within 256 blocks of the goal.
		for (UUID id : members) {
			EntityGarrisonNpc n = npc(w, id);
			if (n == null || !n.func_70089_S())
				return "unloaded";
			if (!GarrisonAccess.mayOrder(p, n) || !UnitCommandStatus.unavailable(n).isEmpty()
					|| GarrisonPlanning.busy(n) || UnitSustainment.busy(n) || n.func_110143_aJ() <= n.func_110138_aP() * 0.25)
				return "not_ready";
			if (n.func_174831_c(destination) > 256.0 * 256.0)
				return "range";
		}
		// A fresh state discards earlier trip data, and trucks bound beyond the used count are
		// dropped from the list.
		UnitTransport next = new UnitTransport();
		next.vehicles.addAll(t.vehicles.subList(0, used));
		next.drivers.putAll(drivers);
		next.routes.putAll(paths);
		next.author = p.func_110124_au();
		next.goal = destination;
		next.active = true;
		next.phase = "board";
		next.reason = "board";
		int index = 0;
		// Members fill trucks in order: index 7 goes to truck 7 / 6 = 1 in seat 7 % 6 + 1 = 2.
		for (UUID id : members) {
			UUID van = next.vehicles.get(index / SEATS);
			next.manifest.put(id, van);
			next.seats.put(id, (index % SEATS) + 1);
			index++;
		}
		u.transport = next;
		u.revision++;
		d.func_76185_a();
		return "";
	}

	/**
	 * Advances an active trip once per server tick. Cancelled trips go straight to release. The
	 * checks for access, deaths, scope and trucks can start a cancellation, and waiting reasons
	 * come in the order unloaded, paused, threat. Only after all of these is suspended cleared and
	 * the current phase run.
	 */
	public void tick(WorldServer world, MilitaryOrganization.Unit unit) {
		if (!active)
			return;
		MilitaryOrganization organization = MilitaryOrganization.get(world);
		// These are reset first so that duty and controls stop the trip on any tick that returns
		// early.
		hazard = false;
		suspended = true;
		if (cancelling) {
			finishCancellation(world, unit);
			return;
		}
		CommandCenterState center = PlanningWorldData.get(world).commandCenters.get(unit.scope);
		EntityPlayerMP issuer = author == null ? null :
				world.func_73046_m().func_184103_al().func_177451_a(author);
		// Pauses when no author is set, when the author is online but in another scope, or when
		// neither the command center nor the organization lets the author order this unit.
		if (author == null || issuer != null && !unit.scope.equals(PlanningAccessPolicy.scope(issuer))
				|| center != null && !center.mayOrder(author)
						&& !organization.canOrder(author, unit.scope, unit)) {
			paused = true;
			reason = "access";
		}
		boolean missing = false;
		for (UUID id : manifest.keySet()) {
			if (dead.contains(id))
				continue;
			EntityGarrisonNpc passenger = npc(world, id);
			if (passenger == null) {
				missing = true;
				continue;
			}
			// A dead passenger marks the trip failed but does not cancel it; the others ride on.
			if (!passenger.func_70089_S()) {
				dead.add(id);
				failed = true;
				organization.func_76185_a();
				continue;
			}
			// A passenger that changes scope cancels the whole trip.
			if (!unit.scope.equals(passenger.scope()))
				failTrip();
			EntityLivingBase target = passenger.func_70638_az();
			if (target != null && target.func_70089_S() && !GarrisonAccess.friendly(passenger, target)
					&& passenger.func_70685_l(target))
				hazard = true;
		}
		// A lost truck, a dead or out-of-scope driver, a truck in another scope, a missing driver
		// or an empty route cancels the trip. A truck or driver that is merely unloaded only makes
		// the trip wait.
		for (UUID id : vehicles) {
			EntityWarTechGroundVehicle truck = vehicle(world, id);
			UUID driverId = drivers.get(id);
			EntityGarrisonNpc driver = npc(world, driverId);
			if (lostVehicles.contains(id) || dead.contains(driverId)
					|| truck != null && !unit.scope.equals(PlanningAccessPolicy.scope(truck))
					|| driver != null && (!driver.func_70089_S() || !unit.scope.equals(driver.scope()))) {
				if (driver != null && !driver.func_70089_S())
					dead.add(driverId);
				failTrip();
			} else if (driverId == null || routes.getOrDefault(id, Collections.emptyList()).isEmpty()) {
				failTrip();
			} else if (truck == null || driver == null)
				missing = true;
		}
		// failTrip in the loops above sets cancelling, so release starts on this same tick.
		if (cancelling) {
			organization.func_76185_a();
			finishCancellation(world, unit);
			return;
		}
		if (missing) {
			reason = "unloaded";
			return;
		}
		if (paused) {
			if (!reason.equals("access"))
				reason = "paused";
			return;
		}
		if (hazard) {
			reason = "threat";
			return;
		}
		suspended = false;
		switch (phase) {
		// Leaves board only once every driver rides its own truck, each getting seat 0, and every
		// living passenger rides its assigned truck.
		case "board":
			for (UUID id : vehicles) {
				EntityGarrisonNpc driver = npc(world, drivers.get(id));
				if (driver.func_184187_bx() != vehicle(world, id))
					return;
				driver.transportSeat(0);
			}
			for (UUID id : manifest.keySet())
				if (!dead.contains(id) && npc(world, id).func_184187_bx() != vehicle(world, manifest.get(id)))
					return;
			reason = "travel";
			phase = "travel";
			break;
		// Moves on only when every truck has reached its last route index, is at the stop and is
		// braked; until then the data is marked for saving so route progress from controls
		// persists.
		case "travel":
			for (UUID id : vehicles) {
				EntityWarTechGroundVehicle truck = vehicle(world, id);
				List<BlockPos> path = routes.get(id);
				BlockPos stop = path.get(path.size() - 1);
				if (routeIndex.getOrDefault(id, 0) != path.size() - 1 || !atStop(truck, stop) || !braked(truck)) {
					organization.func_76185_a();
					return;
				}
			}
			reason = "unload";
			phase = "unload";
			break;
		// Passengers are set down one at a time as their exits allow; those blocked are retried on
		// later ticks.
		case "unload":
			reason = "unload";
			boolean ready = true;
			for (UUID id : manifest.keySet()) {
				if (dead.contains(id) || unloaded.contains(id))
					continue;
				if (releaseActor(npc(world, id)))
					unloaded.add(id);
				else
					ready = false;
			}
			if (ready) {
				reason = "assemble";
				phase = "assemble";
			} else
				reason = "exit_blocked";
			break;
		// Assigns each survivor a post around the goal and waits until all are within 2 blocks
		// (squared distance 4). The drivers are then released and the trip ends, failed if anyone
		// died on the way.
		case "assemble":
			List<UUID> survivors = new ArrayList<>(unloaded);
			survivors.removeAll(dead);
			Map<EntityGarrisonNpc, BlockPos> positions = MilitaryUnitAsset.positions(world, survivors, goal);
			// A smaller map means not every survivor got a position, so the trip waits.
			if (positions.size() != survivors.size()) {
				reason = "positions";
				return;
			}
			boolean assembled = true;
			for (Map.Entry<EntityGarrisonNpc, BlockPos> entry : positions.entrySet()) {
				EntityGarrisonNpc passenger = entry.getKey();
				passenger.post = entry.getValue();
				if (passenger.func_174831_c(passenger.post) > 4.0)
					assembled = false;
			}
			if (!assembled) {
				reason = "assemble";
				break;
			}
			for (UUID id : drivers.values())
				if (!releaseActor(npc(world, id))) {
					reason = "exit_blocked";
					return;
				}
			end(world, unit, failed ? "failed" : "complete");
			return;
		// An unknown phase, for example from a damaged save, fails and releases the trip.
		default:
			failTrip();
			finishCancellation(world, unit);
			return;
		}
		organization.func_76185_a();
	}

	/**
	 * Turns any running trip into a failed cancellation. Unload progress is kept if a cancellation
	 * is already running.
	 */
	private void failTrip() {
		if (!cancelling)
			unloaded.clear();
		failed = true;
		cancelling = true;
		paused = false;
		phase = "unload";
	}

	/**
	 * Releases every living, loaded passenger not yet set down, then every living driver.
	 * Passengers that are not loaded are skipped and do not block. If anyone cannot get out, the
	 * trip stays active in the unload phase and is retried next tick.
	 */
	private void finishCancellation(WorldServer world, MilitaryOrganization.Unit unit) {
		boolean blocked = false;
		for (UUID id : manifest.keySet()) {
			EntityGarrisonNpc passenger = npc(world, id);
			if (unloaded.contains(id) || dead.contains(id) || passenger == null)
				continue;
			if (releaseActor(passenger))
				unloaded.add(id);
			else
				blocked = true;
		}
		for (UUID id : drivers.values()) {
			EntityGarrisonNpc driver = npc(world, id);
			if (driver != null && !dead.contains(id) && !releaseActor(driver))
				blocked = true;
		}
		if (blocked) {
			phase = "unload";
			reason = "exit_blocked";
			MilitaryOrganization.get(world).func_76185_a();
		} else
			end(world, unit, failed ? "failed" : "cancelled");
	}

	/**
	 * The outcome is stored as both phase and reason, so NPCs and the user interface see complete,
	 * cancelled or failed.
	 */
	private void end(WorldServer world, MilitaryOrganization.Unit unit, String outcome) {
		active = false;
		paused = false;
		cancelling = false;
		reason = outcome;
		phase = outcome;
		unit.revision++;
		MilitaryOrganization.get(world).func_76185_a();
	}

	/**
	 * Returns true when the NPC is free: null or dead counts as done. A rider of a ground vehicle
	 * gets off only when the vehicle is braked and a landing spot exists. The NPC is then told to
	 * hold at its new position.
	 */
	private static boolean releaseActor(EntityGarrisonNpc n) {
		if (n == null || !n.func_70089_S())
			return true;
		Entity mount = n.func_184187_bx();
		if (mount instanceof EntityWarTechGroundVehicle) {
			if (!braked((EntityWarTechGroundVehicle) mount))
				return false;
			BlockPos landing = exit(n, mount);
			if (landing == null)
				return false;
			n.func_184210_p();
			// Places the NPC at the center of the landing block.
			n.func_70107_b(landing.func_177958_n() + 0.5, landing.func_177956_o(), landing.func_177952_p() + 0.5);
		}
		n.transportSeat(-1);
		n.order = GarrisonOrder.HOLD;
		n.post = n.func_180425_c();
		n.militaryStop();
		n.changed();
		return true;
	}

	/**
	 * The threshold 0.008 is tighter than the 0.01 that start accepts for a standing truck.
	 */
	private static boolean braked(EntityWarTechGroundVehicle truck) {
		return Math.abs(truck.getDriveSpeed()) < 0.008;
	}

	/**
	 * At the stop means less than 4 blocks horizontally from the block center and at most 1.25
	 * blocks of height difference.
	 */
	private static boolean atStop(EntityWarTechGroundVehicle truck, BlockPos stop) {
		return horizontal(truck, stop) < 4.0 && Math.abs(truck.field_70163_u - stop.func_177956_o()) <= 1.25;
	}

	/**
	 * Tries 16 directions 22.5 degrees apart at radius 4, then 5, then 6, so the first try is 4
	 * blocks along +x. A spot counts only if SquadTactics.freeFoot returns one and a clear ray
	 * runs from 1 block above the vehicle to 1 block above the spot's center.
	 */
	private static BlockPos exit(EntityGarrisonNpc n, Entity vehicle) {
		if (vehicle == null)
			return n.func_180425_c();
		for (int r : new int[] { 4, 5, 6 })
			for (int i = 0; i < 16; i++) {
				double a = i * Math.PI / 8.0;
				BlockPos p = SquadTactics.freeFoot(n, new BlockPos(vehicle.field_70165_t + Math.cos(a) * r, vehicle.field_70163_u,
						vehicle.field_70161_v + Math.sin(a) * r));
				if (p != null && SupportWeapons.clearRay(n.field_70170_p, vehicle.func_174791_d()
						.func_72441_c(0.0, 1.0, 0.0), new Vec3d(p).func_72441_c(0.5, 1.0, 0.5)))
					return p;
			}
		return null;
	}

	/**
	 * Returns true while the transport controls this NPC, so its other behaviour should not run.
	 * It moves passengers toward their seat or post and drivers toward their truck, using the
	 * flags from the latest tick.
	 */
	public static boolean duty(EntityGarrisonNpc n) {
		UnitTransport t = owner(n);
		// An NPC with no trip but still holding a seat number is released, for example after the
		// trip ended.
		if (t == null) {
			if (n.transportSeat() < 0)
				return false;
			if (!releaseActor(n))
				n.militaryStatus("transport_exit_blocked");
			return true;
		}
		WorldServer w = (WorldServer) n.field_70170_p;
		// Riding passengers just stay still; assembling passengers walk to their post.
		if (t.manifest.containsKey(n.func_110124_au())) {
			if (n.func_184218_aH()) {
				n.militaryStop();
				n.militaryStatus("transport_" + t.reason);
				return true;
			}
			if (t.phase.equals("assemble")) {
				if (n.func_174831_c(n.post) > 4.0)
					n.militaryNavigate(n.post, 0.85, 4.0, false);
				else
					n.militaryStop();
			} else if (t.phase.equals("board") && !t.paused && !t.hazard && !t.suspended) {
				EntityWarTechGroundVehicle v = vehicle(w, t.manifest.get(n.func_110124_au()));
				if (v != null) {
					int seat = t.seats.get(n.func_110124_au());
					VehicleChassisProfile profile = VehicleChassisProfile.of(v);
					// The waiting spot is 2.3 blocks to the side and 1.4 blocks back plus one
					// block per seat pair, using integer division: seat 1 gives (-2.3, -1.4), seat
					// 3 gives (-2.3, -2.4) and seat 6 gives (2.3, -3.4).
					Vec3d offset = profile.offset(seat % 2 == 1 ? -2.3 : 2.3, 0.0, -1.4 - (seat - 1) / 2, v.field_70177_z, 0.0F);
					BlockPos at = new BlockPos(v.field_70165_t + offset.field_72450_a, v.field_70163_u,
							v.field_70161_v + offset.field_72449_c);
					// Boards only within 1.5 blocks (squared 2.25), with the truck still, a rider
					// in control and a clear view to the truck.
					if (n.func_174831_c(at) > 2.25)
						n.militaryNavigate(at, 0.85, 2.25, false);
					else if (Math.abs(v.getDriveSpeed()) < 0.008 && v.func_184179_bs() != null
							&& SupportWeapons.clearRay(w, n.func_174824_e(1.0F),
									v.func_174791_d().func_72441_c(0.0, 1.0, 0.0))) {
						n.militaryStop();
						// The seat number is set before the mount attempt and reset to -1 if
						// mounting fails.
						n.transportSeat(seat);
						if (!n.func_184205_a(v, false))
							n.transportSeat(-1);
					}
				}
			} else
				n.militaryStop();
		} else if (t.phase.equals("board") && !t.paused && !t.hazard && !t.suspended && !n.func_184218_aH()) {
			// Reverse lookup of the driver's truck; a driver with no truck gets a null id, and
			// vehicle then returns null.
			UUID id = null;
			for (Map.Entry<UUID, UUID> e : t.drivers.entrySet())
				if (n.func_110124_au().equals(e.getValue()))
					id = e.getKey();
			EntityWarTechGroundVehicle v = vehicle(w, id);
			if (v != null) {
				// Drivers farther than 5 blocks (squared 25) walk to a point 3 blocks off the
				// truck's position, and mount only an empty, still truck.
				if (n.func_70068_e(v) > 25.0)
					n.militaryNavigate(v.func_180425_c().func_177965_g(3), 0.85, 3.0, false);
				else if (v.func_184188_bt().isEmpty() && Math.abs(v.getDriveSpeed()) < 0.008) {
					n.militaryStop();
					n.transportSeat(0);
					if (!n.func_184205_a(v, false))
						n.transportSeat(-1);
				}
			}
		}
		n.militaryStatus("transport_" + t.reason);
		return true;
	}

	/**
	 * Drives one truck for its assigned driver, returning throttle, steering and brake. An NPC
	 * with no trip but still holding a seat gets full brake, and one with no seat gets null. Each
	 * failed check brakes and leaves a reason for the status shown to NPCs.
	 */
	public static float[] controls(EntityGarrisonNpc n, EntityWarTechGroundVehicle v) {
		UnitTransport t = owner(n);
		// throttle, steering, brake
		float[] stop = new float[] { 0.0F, 0.0F, 1.0F };
		if (t == null)
			return n.transportSeat() >= 0 ? stop : null;
		if (!n.func_110124_au().equals(t.drivers.get(v.func_110124_au())) || t.paused || t.hazard || t.suspended
				|| !t.phase.equals("travel")
				|| !n.func_70089_S() || !GarrisonAccess.ownsInventory(n, v) || v.isDeployed())
			return stop;
		List<BlockPos> route = t.routes.get(v.func_110124_au());
		if (route == null || route.isEmpty())
			return stop;
		// The index is clamped here as well, so the last point is used if the index runs past it.
		int index = t.routeIndex.getOrDefault(v.func_110124_au(), 0);
		BlockPos point = route.get(Math.min(index, route.size() - 1));
		if (!n.field_70170_p.func_175667_e(point) || !n.field_70170_p.func_175723_af().func_177746_a(point)) {
			t.reason = "unloaded";
			return stop;
		}
		double distance = horizontal(v, point);
		// Reaching a point moves the index to the next one; at the last point the index stays,
		// which is what travel waits for.
		if (atStop(v, point)) {
			if (index + 1 < route.size())
				t.routeIndex.put(v.func_110124_au(), index + 1);
			t.reason = "travel";
			return stop;
		}
		// Closer than 1.2 blocks but not at the stop means the height differs by more than 1.25.
		if (distance < 1.2) {
			t.reason = "stop_height";
			return stop;
		}
		if (v.getLegacyPower() < 1) {
			t.reason = "power";
			return stop;
		}
		if (v.field_70123_F) {
			t.reason = "blocked";
			return stop;
		}
		// Heading adds the chassis front yaw; forward uses the usual yaw direction, where yaw 0
		// points along +z.
		float heading = v.field_70177_z + VehicleChassisProfile.of(v).frontYaw;
		Vec3d start = v.func_174791_d().func_72441_c(0.0, 1.0, 0.0);
		Vec3d forward = new Vec3d(-Math.sin(Math.toRadians(heading)), 0.0, Math.cos(Math.toRadians(heading)));
		// Needs a clear ray over 6 blocks ahead, starting 1 block above the truck.
		if (!SupportWeapons.clearRay(n.field_70170_p, start, start.func_178787_e(forward.func_186678_a(6.0)))) {
			t.reason = "blocked";
			return stop;
		}
		// Any living entity within 2 blocks of the truck's box, other than the driver and the
		// truck's own riders, stops the truck.
		for (EntityLivingBase person : n.field_70170_p.func_72872_a(EntityLivingBase.class,
				v.func_174813_aQ().func_186662_g(2.0)))
			if (person != n && person.func_70089_S() && person.func_184187_bx() != v) {
				t.reason = "road_busy";
				return stop;
			}
		double dx = point.func_177958_n() + 0.5 - v.field_70165_t;
		double dz = point.func_177952_p() + 0.5 - v.field_70161_v;
		// Angle to the waypoint center, wrapped to -180..180 degrees relative to the heading.
		float angle = MathHelper.func_76142_g((float) Math.toDegrees(Math.atan2(-dx, dz)) - heading);
		t.reason = "travel";
		// Power drops by one every 20 ticks of the driver's age while the truck drives.
		if (n.field_70173_aa % 20 == 0)
			v.setLegacyPower(v.getLegacyPower() - 1);
		// Throttle is 0.15 for turns sharper than 45 degrees, 0.18 within 10 blocks and 0.30
		// otherwise. Steering is -angle / 30 clamped to -1..1, so a 15 degree angle steers -0.5.
		return new float[] {
				Math.abs(angle) > 45.0F ? 0.15F : distance < 10.0 ? 0.18F : 0.30F,
				MathHelper.func_76131_a(-angle / 30.0F, -1.0F, 1.0F), 0.0F
		};
	}

	/**
	 * Horizontal distance from the entity to the block center, ignoring height.
	 */
	private static double horizontal(Entity e, BlockPos p) {
		return Math.hypot(e.field_70165_t - p.func_177958_n() - 0.5, e.field_70161_v - p.func_177952_p() - 0.5);
	}

	/**
	 * Fails every active trip that uses the truck and records it as lost, so a reload still fails.
	 */
	public static void vehicleLost(EntityWarTechGroundVehicle v) {
		for (MilitaryOrganization.Unit u : MilitaryOrganization.get(v.field_70170_p).units.values())
			if (u.transport != null && u.transport.active && u.transport.vehicles.contains(v.func_110124_au())) {
				u.transport.lostVehicles.add(v.func_110124_au());
				u.transport.failTrip();
				MilitaryOrganization.get(v.field_70170_p).func_76185_a();
			}
	}

	/**
	 * A passenger's death only marks the trip failed, and the trip continues; a driver's death
	 * also cancels it.
	 */
	public static void death(EntityGarrisonNpc n) {
		UnitTransport t = owner(n);
		if (t == null)
			return;
		UUID id = n.func_110124_au();
		t.dead.add(id);
		t.failed = true;
		if (t.drivers.containsValue(id))
			t.failTrip();
		MilitaryOrganization.get(n.field_70170_p).func_76185_a();
	}
}

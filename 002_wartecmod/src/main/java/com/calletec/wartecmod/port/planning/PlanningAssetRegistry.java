/*
 * Builds and keeps the per-world inventory of commandable assets stored in PlanningWorldData:
 * war-tech vehicles, garrison NPCs, organization units and block machines. Each asset has a string
 * key with a prefix ("u:" unit, "e:" entity, "b:" block) that resolve turns back into a live
 * object, or null when it is gone or cannot be reached. refresh first marks every known asset
 * unloaded and evicts block assets that no longer resolve. It then re-describes every live
 * candidate and stores it through put. The describe methods fill a PlanningAsset snapshot with
 * position, ammo, state, actions, range, launch power, readiness and a per-slot record of stored
 * items built by stores.
 */
package com.calletec.wartecmod.port.planning;

import com.calletec.wartecmod.port.entity.WarTechEntityType;
import com.calletec.wartecmod.port.gameplay.TileEntityCruiseLauncher;
import com.calletec.wartecmod.port.gameplay.TileEntityMissileSilo;
import com.calletec.wartecmod.port.gameplay.TileEntityPlanningTerminal;
import com.calletec.wartecmod.port.gameplay.TileEntityWarTechMachine;
import com.calletec.wartecmod.port.garrison.CrewRequirement;
import com.calletec.wartecmod.port.garrison.EntityGarrisonNpc;
import com.calletec.wartecmod.port.garrison.GarrisonPlanning;
import com.calletec.wartecmod.port.garrison.MilitaryOrganization;
import com.calletec.wartecmod.port.garrison.MilitaryUnitAsset;
import com.calletec.wartecmod.port.integration.WeaponBalance;
import com.calletec.wartecmod.port.network.MissileTrackingService;

import java.util.ArrayList;
import java.util.Iterator;

import net.minecraft.entity.Entity;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.WorldServer;

/** Identifies, enumerates and describes every commandable asset in a scope. */
public final class PlanningAssetRegistry {
    private PlanningAssetRegistry() {}

    /**
     * Entity key: "e:" followed by the entity's identity value; resolve parses everything after
     * the prefix with UUID.fromString, so it must be in UUID form.
     */
    public static String key(Entity entity) { return "e:" + entity.func_110124_au(); }
    /**
     * Block key: "b:", the packed position long, then the tile's planning instance, for example
     * "b:123:abc". resolve checks the tile's PlanningInstance tag against the last part, so a
     * different tile at the same position does not match an old key.
     */
    public static String key(TileEntity tile) {
        return "b:" + tile.func_174877_v().func_177986_g() + ":" + PlanningAccessPolicy.instance(tile);
    }

    /**
     * Returns a MilitaryUnitAsset, an entity, a tile or null. A malformed UUID or position number
     * raises IllegalArgumentException (NumberFormatException is a subclass), which yields null
     * instead of propagating.
     */
    public static Object resolve(WorldServer world, String key) {
        try {
            if (key.startsWith("u:")) {
                // A unit key builds a new MilitaryUnitAsset wrapper on each call; an id that is
                // not in the organization gives null.
                MilitaryOrganization.Unit unit = MilitaryOrganization.get(world)
                    .units.get(java.util.UUID.fromString(key.substring(2)));
                return unit == null ? null : new MilitaryUnitAsset(world, unit);
            }
            if (key.startsWith("e:"))
                return world.func_175733_a(java.util.UUID.fromString(key.substring(2)));
            if (!key.startsWith("b:")) return null;
            // The limit of 3 keeps any colons inside the instance part: "b:123:x:y" splits into
            // "b", "123" and "x:y".
            String[] parts = key.split(":", 3);
            BlockPos pos = BlockPos.func_177969_a(Long.parseLong(parts[1]));
            // If no chunk is found at the position's chunk coordinates (x and z shifted right by
            // 4), null is returned without reading the tile; refresh repeats this test to tell
            // unreachable blocks from removed ones.
            if (world.func_72863_F().func_186026_b(pos.func_177958_n() >> 4, pos.func_177952_p() >> 4) == null)
                return null;
            TileEntity tile = world.func_175625_s(pos);
            // The tile counts only if it carries a PlanningInstance tag whose string form equals
            // the key's third part.
            return tile == null || !tile.getTileData().func_186855_b("PlanningInstance")
                || !tile.getTileData().func_186857_a("PlanningInstance").toString().equals(parts[2]) ? null : tile;
        } catch (IllegalArgumentException ex) { return null; }
    }

    /**
     * The first matching type decides the scope, and garrison NPCs are tested before the general
     * war-tech entity branch. Any other object gives "", which put treats as unscoped and drops.
     */
    public static String scope(Object object) {
        return object instanceof MilitaryUnitAsset ? ((MilitaryUnitAsset) object).unit.scope
            : object instanceof EntityGarrisonNpc ? ((EntityGarrisonNpc) object).scope()
            : object instanceof com.calletec.wartecmod.port.entity.EntityWarTechBase
                ? PlanningAccessPolicy.scope((com.calletec.wartecmod.port.entity.EntityWarTechBase) object)
            : object instanceof TileEntity ? PlanningAccessPolicy.scope((TileEntity) object) : "";
    }

    /** Rebuilds the world's asset inventory; evicts block assets whose tile is gone from a loaded chunk. */
    public static void refresh(WorldServer world) {
        PlanningWorldData data = PlanningWorldData.get(world);
        Iterator<PlanningAsset> known = data.assets.values().iterator();
        while (known.hasNext()) {
            PlanningAsset previous = known.next();
            // Every known entry is first marked unloaded. Entries that put replaces below with a
            // fresh description take that description's flag, and the rest stay stored but
            // unloaded.
            previous.loaded = false;
            // Only block assets can be evicted in this loop; entity and unit entries are kept even
            // when their object is gone.
            if (!previous.key.startsWith("b:")) continue;
            try {
                String[] parts = previous.key.split(":", 3);
                BlockPos pos = BlockPos.func_177969_a(Long.parseLong(parts[1]));
                // Eviction needs the chunk to be present and the key to fail to resolve. resolve
                // also returns null for an absent chunk, so without the first test every block
                // asset in unloaded terrain would be dropped.
                if (world.func_72863_F().func_186026_b(pos.func_177958_n() >> 4, pos.func_177952_p() >> 4)
                        != null && resolve(world, previous.key) == null) {
                    CommandCenterState center = data.commandCenters.get(previous.scope);
                    if (center != null) {
                        // The alert id "asset:" + key passed to notify is the same id read back on
                        // the next line to attach the asset's name, so the two strings must stay
                        // equal.
                        center.notify("asset:" + previous.key, "destroyed", previous.key, world.func_82737_E());
                        center.alerts.get("asset:" + previous.key).func_74778_a("Name", previous.name);
                        center.removeFleet(previous.key);
                    }
                    // Removal goes through the iterator because the map is being iterated.
                    known.remove();
                }
            } catch (IllegalArgumentException ex) {}
        }
        // Copies of the world's entity and tile lists are iterated, so the loops work on a
        // snapshot taken before any describe call.
        for (Entity entity : new ArrayList<>(world.field_72996_f))
            if (entity instanceof com.calletec.wartecmod.port.entity.EntityWarTechBase
                    && !entity.field_70128_L) {
                PlanningAsset asset = describe(
                    (com.calletec.wartecmod.port.entity.EntityWarTechBase) entity);
                if (asset != null) put(data, asset);
            }
        for (Entity entity : new ArrayList<>(world.field_72996_f))
            if (entity instanceof EntityGarrisonNpc && entity.func_70089_S())
                put(data, GarrisonPlanning.describe((EntityGarrisonNpc) entity));
        for (TileEntity tileEntity : new ArrayList<>(world.field_147482_g)) {
            if (tileEntity.func_145837_r()) continue;
            PlanningAsset asset = describe(tileEntity);
            if (asset != null) put(data, asset);
        }
        // Every unit in the organization is described on each pass, whatever the state of its
        // members.
        for (MilitaryOrganization.Unit unit : MilitaryOrganization.get(world).units.values()) {
            put(data, new MilitaryUnitAsset(world, unit).describe());
        }
        data.func_76185_a();
    }

    /**
     * Assets with an empty scope are never stored. Once 2048 entries exist, updates to existing
     * keys still go through but new keys are ignored until something is evicted.
     */
    private static void put(PlanningWorldData data, PlanningAsset asset) {
        if (asset.scope.isEmpty()) return;
        if (data.assets.containsKey(asset.key) || data.assets.size() < 2048)
            data.assets.put(asset.key, asset);
    }

    /**
     * Only ground vehicles, aircraft and UAVs are described; any other entity type gives null.
     * Common fields are filled first, then the first matching subtype branch overrides name, kind,
     * state, range and ammo, with the UAV test placed before the aircraft test.
     */
    public static PlanningAsset describe(
        com.calletec.wartecmod.port.entity.EntityWarTechBase entity) {
        if (entity.getEntityType() != WarTechEntityType.GROUND_VEHICLE
                && !(entity instanceof com.calletec.wartecmod.port.entity.EntityWarTechAircraft)
                && !(entity instanceof com.calletec.wartecmod.port.entity.EntityCustomUav))
            return null;
        PlanningAsset asset = new PlanningAsset();
        asset.key = key(entity); asset.scope = PlanningAccessPolicy.scope(entity);
        asset.name = entity.getProfile().name().toLowerCase(java.util.Locale.ROOT); asset.kind = "vehicle";
        asset.x = entity.field_70165_t; asset.y = entity.field_70163_u; asset.z = entity.field_70161_v;
        asset.seen = entity.field_70170_p.func_82737_E(); asset.dimension = entity.field_71093_bK;
        asset.loaded = true; asset.power = entity.getLegacyPower();
        asset.health = entity.getHealthValue(); asset.capacity = entity.getHealthCapacity();
        asset.state = entity.isDeployed() ? "deployed" : "stowed";
        asset.range = entity.getMissionRange();
        if (entity instanceof com.calletec.wartecmod.port.entity.EntityTubeArtillery) {
            com.calletec.wartecmod.port.entity.EntityTubeArtillery tube =
                (com.calletec.wartecmod.port.entity.EntityTubeArtillery) entity;
            asset.name = "calletec.tube." + tube.tubeProfile().model; asset.kind = "artillery";
            asset.attack = true; asset.actions = "PREPARE,LAUNCH"; asset.ammo = tube.ammunitionCount();
            asset.range = tube.tubeProfile().range; asset.state = tube.readiness();
            // Tube artillery gets a fixed launch power of 500, and the later pvo and mlrs settings
            // do not touch it because its kind is "artillery".
            asset.launchPowerMinimum = 500; asset.launchPowerCost = 500;
        } else if (entity instanceof com.calletec.wartecmod.port.entity.EntityModernVehicle) {
            com.calletec.wartecmod.port.entity.EntityModernVehicle vehicle =
                (com.calletec.wartecmod.port.entity.EntityModernVehicle) entity;
            com.calletec.wartecmod.port.entity.ModernVehicleProfile profile = vehicle.modernProfile();
            asset.name = profile.model; asset.kind =
                profile.isMlrs() ? "mlrs" : (profile.isRadar() ? "radar" : "pvo");
            asset.defense = !profile.isMlrs(); asset.attack = profile.isMlrs();
            asset.ammo = vehicle.loadedCount(); asset.tier = profile.tier;
            asset.actions = profile.isMlrs() ? "PREPARE,LAUNCH" : "PREPARE";
            // States are tested in order: stowed, preparing, firing, reload, then empty or ready.
            // A deployed vehicle at deployment 1.0 with no queued shots, no reload and 0 ammo is
            // "ready" if it is a radar and "empty" otherwise.
            asset.state = !vehicle.isDeployed() ? "stowed"
                : (vehicle.getDeployment() < 1f ? "preparing" : vehicle.getQueuedShots() > 0 ? "firing"
                : (vehicle.getReloadTicks() > 0 ? "reload" : (asset.ammo == 0 && !profile.isRadar()
                ? "empty" : "ready")));
            // MLRS range depends on the profile: GRAD 1800, URAGAN 2800, SMERCH 4000, any other
            // MLRS 5000. Non-MLRS radars get 850, and other air defense uses its engagement range.
            if (profile.isMlrs()) asset.range = profile ==
                com.calletec.wartecmod.port.entity.ModernVehicleProfile.GRAD ? 1800
                : profile == com.calletec.wartecmod.port.entity.ModernVehicleProfile.URAGAN ? 2800
                : profile == com.calletec.wartecmod.port.entity.ModernVehicleProfile.SMERCH ? 4000 : 5000;
            else asset.range = profile.isRadar() ? 850 : vehicle.getDefenseEngagementRange();
        } else if (entity instanceof com.calletec.wartecmod.port.entity.EntityStrategicTel) {
            com.calletec.wartecmod.port.entity.EntityStrategicTel missile =
                (com.calletec.wartecmod.port.entity.EntityStrategicTel) entity;
            asset.kind = "tel"; asset.attack = true; asset.actions = "PREPARE,LAUNCH";
            asset.range = (int) missile.getStrategicSystem().getMaximumRange();
            for (int slot = 0; slot < missile.getTargetCount(); slot++)
                if (!missile.func_70301_a(slot).func_190926_b()) asset.ammo++;
            // Launch ticks give "firing" even when the TEL is not deployed; a deployed TEL below
            // 100 erection progress is "preparing".
            asset.state = missile.getLaunchTicks() > 0 ? "firing" : (!missile.isDeployed() ? "stowed"
                : (missile.getErectionProgress() < 100 ? "preparing" : (asset.ammo == 0 ? "empty" : "ready")));
        } else if (entity instanceof com.calletec.wartecmod.port.entity.EntityCustomUav) {
            com.calletec.wartecmod.port.entity.EntityCustomUav drone =
                (com.calletec.wartecmod.port.entity.EntityCustomUav) entity;
            asset.name = drone.func_70005_c_(); asset.kind = "uav"; asset.attack = true;
            asset.airborne = drone.needsFlightChunkTicket();
            asset.state = drone.getFleetStateName().toLowerCase(java.util.Locale.ROOT)
                .replace(' ', '_');
            // The action list grows with equipment. A drone with a sensor, no hardpoints and a
            // strike warhead gets "TAKEOFF,TRANSIT,HOLD,RETURN,OBSERVE,RELEASE".
            asset.actions = "TAKEOFF,TRANSIT,HOLD,RETURN"
                + (drone.getBuild().get(com.calletec.wartecmod.port.uav.UavSlot.SENSOR) == null
                ? "" : ",OBSERVE")
                + (drone.getHardpointCount() <= 0 && !drone.hasStrikeWarhead() ? "" : ",RELEASE");
            asset.oneWay = drone.hasStrikeWarhead();
            // A strike warhead counts as one round, and a value from each hardpoint stack is added
            // on top of it.
            asset.ammo = drone.hasStrikeWarhead() ? 1 : 0;
            for (int i = 0; i < drone.getHardpointCount(); i++)
                asset.ammo += drone.func_70301_a(i).func_190916_E();
        } else if (entity instanceof com.calletec.wartecmod.port.entity.EntityWarTechAircraft) {
            com.calletec.wartecmod.port.entity.EntityWarTechAircraft aircraft =
                (com.calletec.wartecmod.port.entity.EntityWarTechAircraft) entity;
            asset.name = aircraft.getAircraftName(); asset.kind = "aircraft";
            asset.attack = true; asset.defense = aircraft.isInterceptorMode();
            asset.airborne = aircraft.isFlying();
            asset.state = aircraft.getLegacyStateName().toLowerCase(java.util.Locale.ROOT)
                .replace(' ', '_');
            asset.actions = "TAKEOFF,HOLD,RELEASE,RETURN";
            for (int i = 0; i < aircraft.getHardpointCount(); i++)
                asset.ammo += aircraft.func_70301_a(i).func_190916_E();
        } else {
            com.calletec.wartecmod.port.entity.WarTechEntityProfile profile = entity.getProfile();
            // Profiles not listed here keep kind "vehicle", and this branch sets no actions for
            // them.
            asset.defense = profile == com.calletec.wartecmod.port.entity.WarTechEntityProfile.RADAR_TRUCK
                || profile == com.calletec.wartecmod.port.entity.WarTechEntityProfile.S400_RADAR
                || profile == com.calletec.wartecmod.port.entity.WarTechEntityProfile.MOBILE_AIR_DEFENSE
                || profile == com.calletec.wartecmod.port.entity.WarTechEntityProfile.COMMAND_TRUCK;
            if (profile == com.calletec.wartecmod.port.entity.WarTechEntityProfile.MOBILE_AIR_DEFENSE) {
                asset.name = entity.isTor() ? "tor" : "pantsir"; asset.kind = "pvo";
                asset.range = entity.getDefenseEngagementRange();
                asset.tier = entity.getRequiredInterceptorTier();
                // Only slots below getBatterySlot whose stack passes isRequiredInterceptor add to
                // ammo.
                for (int slot = 0; slot < entity.getBatterySlot(); slot++)
                    if (entity.isRequiredInterceptor(entity.func_70301_a(slot)))
                        asset.ammo += entity.func_70301_a(slot).func_190916_E();
            }
            if (profile == com.calletec.wartecmod.port.entity.WarTechEntityProfile.RADAR_TRUCK
                    || profile == com.calletec.wartecmod.port.entity.WarTechEntityProfile.S400_RADAR) {
                asset.kind = "radar";
                // An S400 radar reaches 1200 and any other radar truck 600.
                asset.range = profile ==
                    com.calletec.wartecmod.port.entity.WarTechEntityProfile.S400_RADAR ? 1200 : 600;
            }
            if (profile == com.calletec.wartecmod.port.entity.WarTechEntityProfile.COMMAND_TRUCK)
                asset.kind = "command";
            if (asset.defense) asset.actions = "PREPARE";
        }
        // A defense asset counts as networked when MissileTrackingService finds at least one
        // linked radar for its owner team at its position.
        if (asset.defense) asset.network = MissileTrackingService.linkedRadarCount(
            entity.field_70170_p, entity.field_70165_t, entity.field_70163_u, entity.field_70161_v,
            entity.getOwnerTeam()) > 0;
        // Launch power follows the final kind. "pvo" gets 50,000 and "mlrs" 2,500 for both minimum
        // and cost, while a radar-kind vehicle gets neither.
        if ("pvo".equals(asset.kind)) { asset.launchPowerCost = 50_000; asset.launchPowerMinimum = 50_000; }
        else if ("mlrs".equals(asset.kind)) { asset.launchPowerCost = 2_500; asset.launchPowerMinimum = 2_500; }
        // The battery slot index is passed so that slot is left out of the stored-item records.
        stores(asset, entity, entity.getBatterySlot());
        asset.readyReason = CommandReadiness.reason(asset, entity);
        // The crew check runs last, so a missing crew overrides both the readiness reason and the
        // state computed above.
        if (!CrewRequirement.available(entity)) { asset.readyReason = "crew_missing"; asset.state = "crew_missing"; }
        return asset;
    }

    /**
     * Describes missile silos (starter blocks only), planning terminals, war-tech machines and
     * cruise launchers; any other tile gives null.
     */
    public static PlanningAsset describe(TileEntity tile) {
        if (tile instanceof TileEntityMissileSilo) {
            TileEntityMissileSilo silo = (TileEntityMissileSilo) tile;
            if (!silo.isStarter()) return null;
            PlanningAsset asset = new PlanningAsset(); asset.key = key(tile);
            asset.scope = PlanningAccessPolicy.scope(tile);
            asset.dimension = tile.func_145831_w().field_73011_w.getDimension();
            asset.name = "tile.SiloStart.name";
            asset.kind = "silo"; asset.attack = true; asset.loaded = true;
            asset.x = tile.func_174877_v().func_177958_n() + 0.5;
            // Height comes from the silo's anchor when one is set, otherwise from the tile; x and
            // z are block centres (+0.5).
            asset.y = silo.anchor == null ? tile.func_174877_v().func_177956_o() : silo.anchor.func_177956_o();
            asset.z = tile.func_174877_v().func_177952_p() + 0.5;
            asset.power = silo.getPower(); asset.range = (int) silo.system().getMaximumRange();
            asset.ammo = silo.func_70301_a(0).func_190926_b() ? 0 : 1;
            // A locked silo is "preparing" whatever it holds. Otherwise an empty silo is "empty",
            // and a loaded one is "launch_ready" or "loaded".
            asset.state = silo.locked() ? "preparing" : (asset.ammo == 0 ? "empty" : (silo.isLaunchReady() ? "launch_ready" : "loaded"));
            // Defense mode turns the silo into a tier 4 "pvo" battery with range 1600. Its state
            // becomes "guard" or "off", it has only the PREPARE action, and it is no longer an
            // attack asset.
            if (silo.isDefenseMode()) {
                asset.name = "silo.abm.battery"; asset.kind = "pvo"; asset.attack = false;
                asset.defense = true; asset.tier = 4; asset.range = 1600;
                asset.state = silo.locked() ? "preparing"
                    : (asset.ammo == 0 ? "empty" : (silo.isDefenseEnabled() ? "guard" : "off"));
                asset.network = MissileTrackingService.linkedRadarCount(tile.func_145831_w(), asset.x,
                    asset.y, asset.z, silo.getOwnerTeam()) > 0;
                asset.actions = "PREPARE";
            } else {
                asset.actions = "PREPARE,LAUNCH";
            }
            asset.seen = tile.func_145831_w().func_82737_E();
            // Silos return here, before the crew check at the end of the method, and their slot 2
            // is left out of the stored records.
            asset.readyReason = CommandReadiness.reason(asset, silo); stores(asset, silo, 2); return asset;
        }
        // A terminal is always ready and networked, and it gets no readiness reason and no
        // stored-item records.
        if (tile instanceof TileEntityPlanningTerminal) {
            PlanningAsset asset = new PlanningAsset(); asset.key = key(tile);
            asset.scope = PlanningAccessPolicy.scope(tile);
            asset.dimension = tile.func_145831_w().field_73011_w.getDimension(); asset.name = "planningterminal"; asset.kind = "terminal";
            asset.defense = true; asset.loaded = true; asset.network = true; asset.state = "ready";
            asset.x = tile.func_174877_v().func_177958_n() + 0.5;
            asset.y = tile.func_174877_v().func_177956_o();
            asset.z = tile.func_174877_v().func_177952_p() + 0.5;
            asset.seen = tile.func_145831_w().func_82737_E(); return asset;
        }
        if (!(tile instanceof TileEntityWarTechMachine) && !(tile instanceof TileEntityCruiseLauncher)) return null;
        PlanningAsset asset = new PlanningAsset(); asset.key = key(tile);
        asset.scope = PlanningAccessPolicy.scope(tile); asset.dimension = tile.func_145831_w().field_73011_w.getDimension(); asset.x = tile.func_174877_v().func_177958_n() + 0.5;
        asset.y = tile.func_174877_v().func_177956_o(); asset.z = tile.func_174877_v().func_177952_p() + 0.5;
        asset.loaded = true; asset.seen = tile.func_145831_w().func_82737_E(); asset.kind = "platform"; asset.state = "ready";
        if (tile instanceof TileEntityWarTechMachine) {
            TileEntityWarTechMachine machine = (TileEntityWarTechMachine) tile;
            asset.name = machine.getLegacyMachineName(); asset.power = machine.getPower();
            asset.defense = machine.isAnimatedSam() || machine.isStrategicRadar() || machine.isAirRaidRelay() || machine.isCommunicationRelay();
            asset.attack = machine.isBallisticLauncher() || machine.isGeranLauncher() || machine.isLaunchTube();
            // Kind follows a fixed precedence: SAM, then strategic radar, then air-raid relay
            // ("siren"), then communication relay, else "platform".
            asset.kind = machine.isAnimatedSam() ? "pvo" : machine.isStrategicRadar() ? "radar" : machine.isAirRaidRelay() ? "siren" : machine.isCommunicationRelay() ? "relay" : "platform";
            if (machine.isAnimatedSam()) { asset.ammo = machine.getSamAmmoCount();
                asset.tier = machine.getCommandDefenseTier();
                // A tier below 1 is raised to 1 before looking up the interceptor range.
                asset.range = (int) WeaponBalance.interceptorRange(Math.max(1, asset.tier));
                asset.network = machine.getSamNetworkRadars() > 0;
                // The radar test comes before the ammo test: an enabled, fully deployed SAM with
                // no radars and 0 ammo reports "no_radar", not "empty".
                asset.state = !machine.isSamEnabled() ? "stowed" : (machine.getSamDeployment(1f) < 1f ? "preparing" : (!asset.network ? "no_radar" : (asset.ammo == 0 ? "empty" : "ready"))); }
            else if (asset.attack) { asset.ammo = machine.func_70301_a(0).func_190916_E(); asset.state = asset.ammo == 0 ? "empty" : "ready"; }
            else asset.state = machine.isAirRaidRelay() ? (machine.isAlarmActive() ? "alarm" : (machine.isRelayOnline() ? "ready" : "offline")) : (machine.isRadarOperational() ? "ready" : "offline");
            if (asset.attack || machine.isAnimatedSam()) {
                // getCommandLaunchPower(false) supplies the minimum and
                // getCommandLaunchPower(true) the cost.
                asset.launchPowerMinimum = machine.getCommandLaunchPower(false);
                asset.launchPowerCost = machine.getCommandLaunchPower(true);
            }
            // A strategic radar's range is set here, after the SAM branch, from the machine's own
            // radar range.
            if (machine.isStrategicRadar())
                asset.range = machine.getCommandRadarRange();
            asset.actions = asset.attack ? "LAUNCH" : ""; stores(asset, machine, 2);
        } else { TileEntityCruiseLauncher launcher = (TileEntityCruiseLauncher) tile; asset.name = launcher.isRail() ? "cruise_rail" : "cruise_launcher"; asset.attack = true; asset.actions = "LAUNCH"; asset.ammo = launcher.func_191420_l() ? 0 : 1; asset.state = asset.ammo == 0 ? "empty" : "ready"; stores(asset, launcher, -1); }
        asset.readyReason = CommandReadiness.reason(asset, tile);
        if (!CrewRequirement.available(tile)) { asset.readyReason = "crew_missing"; asset.state = "crew_missing"; }
        return asset;
    }

    /**
     * Appends one record to asset.stores for each occupied slot except the battery slot. Each
     * record holds the slot, item registry name ("" when there is none), display name, meta, count
     * and a Launchable flag.
     */
    private static void stores(PlanningAsset asset, net.minecraft.inventory.IInventory inv, int battery) {
        for (int slot = 0; slot < inv.func_70302_i_(); slot++) {
            ItemStack stack = inv.func_70301_a(slot);
            if (stack.func_190926_b() || slot == battery) continue;
            // Launchable requires an attack asset and a slot inside the type's launch range: tube
            // artillery slots 0-3, a modern vehicle below its profile's slot count, a TEL below
            // its target count, aircraft and UAVs below their hardpoint count, and slot 0 for
            // anything else. For example, a profile with 4 slots marks slots 0-3.
            boolean launchable = asset.attack && (inv instanceof com.calletec.wartecmod.port.entity.EntityTubeArtillery
                ? slot < 4 : inv instanceof com.calletec.wartecmod.port.entity.EntityModernVehicle
                ? slot < ((com.calletec.wartecmod.port.entity.EntityModernVehicle) inv).modernProfile().slots
                : inv instanceof com.calletec.wartecmod.port.entity.EntityStrategicTel
                ? slot < ((com.calletec.wartecmod.port.entity.EntityStrategicTel) inv).getTargetCount()
                : inv instanceof com.calletec.wartecmod.port.entity.EntityWarTechAircraft
                ? slot < ((com.calletec.wartecmod.port.entity.EntityWarTechAircraft) inv).getHardpointCount()
                : inv instanceof com.calletec.wartecmod.port.entity.EntityCustomUav
                ? slot < ((com.calletec.wartecmod.port.entity.EntityCustomUav) inv).getHardpointCount()
                : slot == 0);
            NBTTagCompound stored = new NBTTagCompound(); stored.func_74768_a("Slot", slot);
            stored.func_74778_a("Item", stack.func_77973_b().getRegistryName() == null ? "" : stack.func_77973_b().getRegistryName().toString());
            stored.func_74778_a("Name", stack.func_77977_a()); stored.func_74768_a("Meta", stack.func_77960_j()); stored.func_74768_a("Count", stack.func_190916_E()); stored.func_74757_a("Launchable", launchable);
            // A launchable slot also keeps a serialized copy of its stack, changed through the
            // copy so the inventory stack is untouched. If the stack has data, it also gets a
            // Signature: a name-based UUID of the UTF-8 string form of that data, so identical
            // data always gives the same signature.
            if (launchable) { ItemStack copy = stack.func_77946_l(); copy.func_190920_e(1);
                stored.func_74782_a("Stack", copy.serializeNBT());
                if (stack.func_77942_o()) stored.func_74778_a("Signature",
                    java.util.UUID.nameUUIDFromBytes(stack.func_77978_p().toString()
                    .getBytes(java.nio.charset.StandardCharsets.UTF_8)).toString()); }
            asset.stores.func_74742_a(stored);
        }
    }
}

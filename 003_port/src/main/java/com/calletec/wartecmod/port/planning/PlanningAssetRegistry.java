/*
 * Builds and keeps the per-world catalogue of assets that can be planned with: vehicles, aircraft,
 * UAVs, silos, terminals and launch machines. Each asset has a string key, either "e:" plus an
 * entity identifier or "b:" plus a packed block position and the tile's planning instance, and
 * resolve turns that key back into a live object. refresh marks every stored asset unloaded and
 * drops block assets whose chunk is loaded but whose keyed tile no longer resolves. It then
 * rescans the world's loaded entities and tiles through the describe overloads and stores the
 * results via put. describe fills a PlanningAsset snapshot with kind, state, range, ammunition,
 * power thresholds, stores and a readiness reason.
 */
package com.calletec.wartecmod.port.planning;

import com.calletec.wartecmod.port.entity.EntityCustomUav;
import com.calletec.wartecmod.port.entity.EntityModernVehicle;
import com.calletec.wartecmod.port.entity.EntityStrategicTel;
import com.calletec.wartecmod.port.entity.EntityTubeArtillery;
import com.calletec.wartecmod.port.entity.EntityWarTechAircraft;
import com.calletec.wartecmod.port.entity.EntityWarTechBase;
import com.calletec.wartecmod.port.entity.ModernVehicleProfile;
import com.calletec.wartecmod.port.entity.WarTechEntityProfile;
import com.calletec.wartecmod.port.entity.WarTechEntityType;
import com.calletec.wartecmod.port.gameplay.TileEntityCruiseLauncher;
import com.calletec.wartecmod.port.gameplay.TileEntityMissileSilo;
import com.calletec.wartecmod.port.gameplay.TileEntityPlanningTerminal;
import com.calletec.wartecmod.port.gameplay.TileEntityWarTechMachine;
import com.calletec.wartecmod.port.integration.WeaponBalance;
import com.calletec.wartecmod.port.network.MissileTrackingService;
import com.calletec.wartecmod.port.uav.UavSlot;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.WorldServer;

public final class PlanningAssetRegistry {
    private PlanningAssetRegistry() {
    }

    public static String key(Entity entity) {
        return "e:" + entity.func_110124_au();
    }

    public static String key(TileEntity tile) {
        // The third part is the tile's planning instance; resolve accepts a tile only when its
        // persisted PlanningInstance value prints as the same text, so a tile at the same position
        // with a different instance does not match the key.
        return "b:" + tile.func_174877_v().func_177986_g() + ":" + PlanningAccessPolicy.instance(tile);
    }

    /**
     * Returns the entity or tile for a key, or null for an unknown prefix, an unloaded chunk, a
     * missing tile or an instance mismatch. Parse errors from UUID.fromString and Long.parseLong
     * also give null, since NumberFormatException is an IllegalArgumentException.
     */
    public static Object resolve(WorldServer world, String key) {
        try {
            if (key.startsWith("e:")) {
                return world.func_175733_a(UUID.fromString(key.substring(2)));
            }
            if (!key.startsWith("b:")) return null;
            String[] parts = key.split(":", 3);
            BlockPos pos = BlockPos.func_177969_a(Long.parseLong(parts[1]));
            // Chunk coordinates are the block coordinates shifted right by four, so x = 35 gives
            // chunk 2 and x = -1 gives chunk -1. When no chunk is returned, the tile is never
            // looked up.
            if (world.func_72863_F().func_186026_b(pos.func_177958_n() >> 4, pos.func_177952_p() >> 4) == null) return null;
            TileEntity tile = world.func_175625_s(pos);
            return tile != null && tile.getTileData().func_186855_b("PlanningInstance")
                    && tile.getTileData().func_186857_a("PlanningInstance").toString().equals(parts[2]) ? tile : null;
        } catch (IllegalArgumentException cause) {
            return null;
        }
    }

    /**
     * Any other object, including null, gets an empty scope.
     */
    public static String scope(Object object) {
        return object instanceof EntityWarTechBase
                ? PlanningAccessPolicy.scope((EntityWarTechBase) object)
                : object instanceof TileEntity ? PlanningAccessPolicy.scope((TileEntity) object) : "";
    }

    /**
     * Block-keyed assets are the only ones removed here. An entity asset that is not found again
     * keeps loaded = false, while every asset that is described again is replaced by a fresh
     * snapshot with loaded = true.
     */
    public static void refresh(WorldServer world) {
        PlanningWorldData data = PlanningWorldData.get(world);
        Iterator<PlanningAsset> known = data.assets.values().iterator();
        while (known.hasNext()) {
            PlanningAsset asset = known.next();
            // This reset comes before the rescan so that only assets found in this pass end up
            // marked loaded.
            asset.loaded = false;
            if (asset.key.startsWith("b:")) {
                try {
                    String[] parts = asset.key.split(":", 3);
                    BlockPos pos = BlockPos.func_177969_a(Long.parseLong(parts[1]));
                    // A loaded chunk without the keyed tile means the asset is gone or was replaced.
                    if (world.func_72863_F().func_186026_b(pos.func_177958_n() >> 4, pos.func_177952_p() >> 4) != null && resolve(world, asset.key) == null) {
                        // Before removal, the owning command center gets a "destroyed" alert keyed
                        // "asset:<key>". That alert is labelled with the asset's last known name,
                        // and the asset leaves the center's fleet.
                        CommandCenterState state = data.commandCenters.get(asset.scope);
                        if (state != null) {
                            state.notify("asset:" + asset.key, "destroyed", asset.key, world.func_82737_E());
                            state.alerts.get("asset:" + asset.key).func_74778_a("Name", asset.name);
                            state.removeFleet(asset.key);
                        }
                        // The entry is removed through the iterator, which lets the map change
                        // while its values are being walked.
                        known.remove();
                    }
                } catch (IllegalArgumentException ignored) {
                    // An invalid persisted block key is ignored rather than treated as loss.
                }
            }
        }
        // The loop walks a copy of the loaded entity list, so changes to the world list made
        // during describe do not disturb it; dead entities are skipped.
        for (Entity entity : new ArrayList<Entity>(world.field_72996_f)) {
            if (entity instanceof EntityWarTechBase && !entity.field_70128_L) {
                PlanningAsset asset = describe((EntityWarTechBase) entity);
                if (asset != null) put(data, asset);
            }
        }
        // Tiles are also walked from a copy of the list, and tiles for which func_145837_r is true
        // are skipped.
        for (TileEntity tile : new ArrayList<TileEntity>(world.field_147482_g)) {
            if (!tile.func_145837_r()) {
                PlanningAsset asset = describe(tile);
                if (asset != null) put(data, asset);
            }
        }
        data.func_76185_a();
    }

    private static void put(PlanningWorldData data, PlanningAsset asset) {
        // Assets with an empty scope are never stored. A known key is always overwritten, but a
        // new key is accepted only while fewer than 2048 are stored. At 2048 entries an update
        // still lands, while a newly seen vehicle is dropped.
        if (asset.scope.isEmpty()) return;
        if (data.assets.containsKey(asset.key) || data.assets.size() < 2048) {
            data.assets.put(asset.key, asset);
        }
    }

    /**
     * Only ground vehicles, aircraft and custom UAVs are described; other entities return null.
     * Base values are set first, then the first matching branch below overrides name, kind,
     * actions, ammo, range and state, so the order of the instanceof tests decides which branch an
     * entity takes.
     */
    public static PlanningAsset describe(EntityWarTechBase entity) {
        if (entity.getEntityType() != WarTechEntityType.GROUND_VEHICLE
                && !(entity instanceof EntityWarTechAircraft)
                && !(entity instanceof com.calletec.wartecmod.port.entity.EntityCustomUav)) return null;
        PlanningAsset asset = new PlanningAsset();
        asset.key = key(entity);
        asset.scope = PlanningAccessPolicy.scope(entity);
        asset.name = entity.getProfile().name().toLowerCase(Locale.ROOT);
        asset.kind = "vehicle";
        asset.x = entity.field_70165_t; asset.y = entity.field_70163_u; asset.z = entity.field_70161_v;
        asset.seen = entity.field_70170_p.func_82737_E();
        asset.dimension = entity.field_71093_bK;
        asset.loaded = true;
        asset.power = entity.getLegacyPower();
        asset.health = entity.getHealthValue();
        asset.capacity = entity.getHealthCapacity();
        asset.state = entity.isDeployed() ? "deployed" : "stowed";
        asset.range = entity.getMissionRange();
        if (entity instanceof EntityTubeArtillery) {
            EntityTubeArtillery tube = (EntityTubeArtillery) entity;
            asset.name = "calletec.tube." + tube.tubeProfile().model;
            asset.kind = "artillery"; asset.attack = true; asset.actions = "PREPARE,LAUNCH"; asset.ammo = tube.ammunitionCount(); asset.range = tube.tubeProfile().range; asset.state = tube.readiness(); asset.launchPowerMinimum = 500L; asset.launchPowerCost = 500L;
        } else if (entity instanceof EntityModernVehicle) {
            EntityModernVehicle vehicle = (EntityModernVehicle) entity;
            ModernVehicleProfile profile = vehicle.modernProfile();
            // A modern vehicle is an MLRS (attack), a radar or otherwise pvo; both non-MLRS kinds
            // count as defense.
            asset.name = profile.model; asset.kind = profile.isMlrs() ? "mlrs" : profile.isRadar() ? "radar" : "pvo";
            asset.defense = !profile.isMlrs(); asset.attack = profile.isMlrs(); asset.ammo = vehicle.loadedCount(); asset.tier = profile.tier; asset.actions = profile.isMlrs() ? "PREPARE,LAUNCH" : "PREPARE";
            // The first matching condition wins. For example, a deployed vehicle with deployment
            // 1.0, no queued shots, no reload ticks and zero ammo reads "empty", while a radar in
            // the same condition reads "ready".
            asset.state = !vehicle.isDeployed() ? "stowed" : vehicle.getDeployment() < 1F ? "preparing" : vehicle.getQueuedShots() > 0 ? "firing" : vehicle.getReloadTicks() > 0 ? "reload" : asset.ammo == 0 && !profile.isRadar() ? "empty" : "ready";
            // MLRS range depends only on the profile: GRAD 1800, URAGAN 2800, SMERCH 4000 and any
            // other 5000. Radars are fixed at 850.
            if (profile.isMlrs()) asset.range = profile == ModernVehicleProfile.GRAD ? 1800 : profile == ModernVehicleProfile.URAGAN ? 2800 : profile == ModernVehicleProfile.SMERCH ? 4000 : 5000;
            else asset.range = profile.isRadar() ? 850 : vehicle.getDefenseEngagementRange();
        } else if (entity instanceof EntityStrategicTel) {
            EntityStrategicTel vehicle = (EntityStrategicTel) entity;
            asset.kind = "tel"; asset.attack = true; asset.actions = "PREPARE,LAUNCH"; asset.range = (int) vehicle.getStrategicSystem().getMaximumRange();
            // Ammo counts the non-empty slots among the first getTargetCount slots, not the items
            // in them.
            for (int i = 0; i < vehicle.getTargetCount(); ++i) if (!vehicle.func_70301_a(i).func_190926_b()) ++asset.ammo;
            asset.state = vehicle.getLaunchTicks() > 0 ? "firing" : !vehicle.isDeployed() ? "stowed" : vehicle.getErectionProgress() < 100 ? "preparing" : asset.ammo == 0 ? "empty" : "ready";
        } else if (entity instanceof EntityCustomUav) {
            EntityCustomUav uav = (EntityCustomUav) entity;
            asset.name = uav.func_70005_c_(); asset.kind = "uav"; asset.attack = true; asset.airborne = uav.needsFlightChunkTicket();
            asset.state = uav.getFleetStateName().toLowerCase(Locale.ROOT).replace(' ', '_');
            // The action list grows with equipment. A UAV with a sensor and at least one hardpoint
            // offers TAKEOFF,TRANSIT,HOLD,RETURN,OBSERVE,RELEASE, and one with no sensor, no
            // hardpoints and no warhead gets no RELEASE.
            asset.actions = "TAKEOFF,TRANSIT,HOLD,RETURN" + (uav.getBuild().get(UavSlot.SENSOR) != null ? ",OBSERVE" : "") + (uav.getHardpointCount() > 0 || uav.hasStrikeWarhead() ? ",RELEASE" : "");
            // A strike warhead makes the UAV one-way and counts as one round, which is added to
            // the summed stack sizes of its hardpoint slots.
            asset.oneWay = uav.hasStrikeWarhead(); asset.ammo = uav.hasStrikeWarhead() ? 1 : 0;
            for (int i = 0; i < uav.getHardpointCount(); ++i) asset.ammo += uav.func_70301_a(i).func_190916_E();
        } else if (entity instanceof EntityWarTechAircraft) {
            EntityWarTechAircraft aircraft = (EntityWarTechAircraft) entity;
            asset.name = aircraft.getAircraftName(); asset.kind = "aircraft"; asset.attack = true; asset.defense = aircraft.isInterceptorMode(); asset.airborne = aircraft.isFlying();
            asset.state = aircraft.getLegacyStateName().toLowerCase(Locale.ROOT).replace(' ', '_'); asset.actions = "TAKEOFF,HOLD,RELEASE,RETURN";
            for (int i = 0; i < aircraft.getHardpointCount(); ++i) asset.ammo += aircraft.func_70301_a(i).func_190916_E();
        } else {
            WarTechEntityProfile profile = entity.getProfile();
            // Base profiles become defense assets only for radar trucks, S400 radars, mobile air
            // defense and command trucks, and only these get the PREPARE action.
            asset.defense = profile == WarTechEntityProfile.RADAR_TRUCK || profile == WarTechEntityProfile.S400_RADAR
                    || profile == WarTechEntityProfile.MOBILE_AIR_DEFENSE || profile == WarTechEntityProfile.COMMAND_TRUCK;
            if (profile == WarTechEntityProfile.MOBILE_AIR_DEFENSE) {
                asset.name = entity.isTor() ? "tor" : "pantsir"; asset.kind = "pvo";
                asset.range = entity.getDefenseEngagementRange(); asset.tier = entity.getRequiredInterceptorTier();
                // Only stacks accepted by isRequiredInterceptor in slots below the battery slot
                // are counted, so other interceptors add nothing.
                for (int i = 0; i < entity.getBatterySlot(); ++i) if (entity.isRequiredInterceptor(entity.func_70301_a(i))) asset.ammo += entity.func_70301_a(i).func_190916_E();
            }
            if (profile == WarTechEntityProfile.RADAR_TRUCK || profile == WarTechEntityProfile.S400_RADAR) { asset.kind = "radar"; asset.range = profile == WarTechEntityProfile.S400_RADAR ? 1200 : 600; }
            if (profile == WarTechEntityProfile.COMMAND_TRUCK) asset.kind = "command";
            if (asset.defense) asset.actions = "PREPARE";
        }
        // A defense asset is networked when at least one radar is linked at its position for its
        // owner team.
        if (asset.defense) asset.network = MissileTrackingService.linkedRadarCount(entity.field_70170_p, entity.field_70165_t, entity.field_70163_u, entity.field_70161_v, entity.getOwnerTeam()) > 0;
        // These thresholds replace any set earlier for pvo and mlrs kinds. Artillery keeps its 500
        // and other kinds keep whatever was set before.
        if ("pvo".equals(asset.kind)) {
            asset.launchPowerCost = 50000L;
            asset.launchPowerMinimum = 50000L;
        } else if ("mlrs".equals(asset.kind)) {
            asset.launchPowerCost = 2500L;
            asset.launchPowerMinimum = 2500L;
        }
        // The battery slot is left out of the stores list.
        stores(asset, entity, entity.getBatterySlot());
        // Readiness is computed last, after state, ammo, power and stores are filled.
        asset.readyReason = CommandReadiness.reason(asset, entity);
        return asset;
    }

    /**
     * Describes silo starters, planning terminals, war tech machines and cruise launchers. Any
     * other tile, and any silo part that is not a starter, returns null.
     */
    public static PlanningAsset describe(TileEntity tile) {
        if (tile instanceof TileEntityMissileSilo) {
            TileEntityMissileSilo silo = (TileEntityMissileSilo) tile;
            if (!silo.isStarter()) return null;
            PlanningAsset asset = new PlanningAsset();
            asset.key = key(tile); asset.scope = PlanningAccessPolicy.scope(tile); asset.dimension = tile.func_145831_w().field_73011_w.getDimension(); asset.name = "tile.SiloStart.name"; asset.kind = "silo"; asset.attack = true; asset.loaded = true;
            // Height comes from the silo anchor when there is one, otherwise from the tile. x and
            // z sit at the block centre (+0.5).
            asset.x = tile.func_174877_v().func_177958_n() + .5D; asset.y = silo.anchor == null ? tile.func_174877_v().func_177956_o() : silo.anchor.func_177956_o(); asset.z = tile.func_174877_v().func_177952_p() + .5D;
            asset.power = silo.getPower(); asset.range = (int) silo.system().getMaximumRange(); asset.ammo = silo.func_70301_a(0).func_190926_b() ? 0 : 1;
            // A locked silo reads preparing whatever its ammo. Otherwise an empty slot 0 gives
            // empty, and launch readiness chooses between launch_ready and loaded.
            asset.state = silo.locked() ? "preparing" : asset.ammo == 0 ? "empty" : silo.isLaunchReady() ? "launch_ready" : "loaded";
            // Defense mode turns the silo into an ABM battery with fixed tier 4 and range 1600 and
            // no attack role. Its state is guard or off by its enable flag, and it is networked
            // only when a radar is linked.
            if (silo.isDefenseMode()) {
                asset.name = "silo.abm.battery"; asset.kind = "pvo"; asset.attack = false; asset.defense = true; asset.tier = 4; asset.range = 1600;
                asset.state = silo.locked() ? "preparing" : asset.ammo == 0 ? "empty" : silo.isDefenseEnabled() ? "guard" : "off";
                asset.network = MissileTrackingService.linkedRadarCount(tile.func_145831_w(), asset.x, asset.y, asset.z, silo.getOwnerTeam()) > 0;
                asset.actions = "PREPARE";
            } else asset.actions = "PREPARE,LAUNCH";
            asset.seen = tile.func_145831_w().func_82737_E();
            asset.readyReason = CommandReadiness.reason(asset, silo);
            // Slot 2 is treated as the battery and left out of stores.
            stores(asset, silo, 2); return asset;
        }
        if (tile instanceof TileEntityPlanningTerminal) {
            // Terminals are always reported as networked, ready and defensive, with no actions,
            // ammo or stores.
            PlanningAsset asset = new PlanningAsset(); asset.key = key(tile); asset.scope = PlanningAccessPolicy.scope(tile); asset.dimension = tile.func_145831_w().field_73011_w.getDimension(); asset.name = "planningterminal"; asset.kind = "terminal"; asset.defense = true;
            asset.loaded = true; asset.network = true; asset.state = "ready";
            asset.x = tile.func_174877_v().func_177958_n() + .5D; asset.y = tile.func_174877_v().func_177956_o(); asset.z = tile.func_174877_v().func_177952_p() + .5D; asset.seen = tile.func_145831_w().func_82737_E(); return asset;
        }
        // Machines and cruise launchers share a block-centre position, the platform kind and the
        // ready state. A cruise launcher holds one round when func_191420_l is false and passes
        // battery -1, so none of its slots is skipped in stores.
        if (tile instanceof TileEntityWarTechMachine || tile instanceof TileEntityCruiseLauncher) {
            PlanningAsset asset = new PlanningAsset(); asset.key = key(tile); asset.scope = PlanningAccessPolicy.scope(tile); asset.dimension = tile.func_145831_w().field_73011_w.getDimension();
            asset.x = tile.func_174877_v().func_177958_n() + .5D; asset.y = tile.func_174877_v().func_177956_o(); asset.z = tile.func_174877_v().func_177952_p() + .5D; asset.loaded = true; asset.seen = tile.func_145831_w().func_82737_E();
            asset.kind = "platform"; asset.state = "ready";
            if (tile instanceof TileEntityWarTechMachine) {
                TileEntityWarTechMachine machine = (TileEntityWarTechMachine) tile;
                // Kind follows the first true flag: SAM gives pvo, then strategic radar gives
                // radar, air raid relay gives siren, communication relay gives relay, and anything
                // else stays platform.
                asset.name = machine.getLegacyMachineName(); asset.power = machine.getPower(); asset.defense = machine.isAnimatedSam() || machine.isStrategicRadar() || machine.isAirRaidRelay() || machine.isCommunicationRelay(); asset.attack = machine.isBallisticLauncher() || machine.isGeranLauncher() || machine.isLaunchTube(); asset.kind = machine.isAnimatedSam() ? "pvo" : machine.isStrategicRadar() ? "radar" : machine.isAirRaidRelay() ? "siren" : machine.isCommunicationRelay() ? "relay" : "platform";
                // SAM range uses at least tier 1, so a tier 0 SAM gets the tier 1 interceptor
                // range. The state checks run in order: disabled gives stowed, partial deployment
                // gives preparing, no linked radar gives no_radar and zero ammo gives empty.
                if (machine.isAnimatedSam()) { asset.ammo = machine.getSamAmmoCount(); asset.tier = machine.getCommandDefenseTier(); asset.range = (int) WeaponBalance.interceptorRange(Math.max(1, asset.tier)); asset.network = machine.getSamNetworkRadars() > 0; asset.state = !machine.isSamEnabled() ? "stowed" : machine.getSamDeployment(1F) < 1F ? "preparing" : !asset.network ? "no_radar" : asset.ammo == 0 ? "empty" : "ready"; }
                else if (asset.attack) { asset.ammo = machine.func_70301_a(0).func_190916_E(); asset.state = asset.ammo == 0 ? "empty" : "ready"; }
                else asset.state = machine.isAirRaidRelay() ? (machine.isAlarmActive() ? "alarm" : machine.isRelayOnline() ? "ready" : "offline") : machine.isRadarOperational() ? "ready" : "offline";
                // The launch power minimum and cost both come from getCommandLaunchPower, with
                // false for the minimum and true for the cost.
                if (asset.attack || machine.isAnimatedSam()) { asset.launchPowerMinimum = machine.getCommandLaunchPower(false); asset.launchPowerCost = machine.getCommandLaunchPower(true); }
                // Only the range depends on isStrategicRadar. The actions assignment runs for
                // every machine, giving LAUNCH to attack machines and an empty list to all others.
                if (machine.isStrategicRadar()) asset.range = machine.getCommandRadarRange(); asset.actions = asset.attack ? "LAUNCH" : ""; stores(asset, machine, 2);
            } else { TileEntityCruiseLauncher launcher = (TileEntityCruiseLauncher) tile; asset.name = launcher.isRail() ? "cruise_rail" : "cruise_launcher"; asset.attack = true; asset.actions = "LAUNCH"; asset.ammo = launcher.func_191420_l() ? 0 : 1; asset.state = asset.ammo == 0 ? "empty" : "ready"; stores(asset, launcher, -1); }
            asset.readyReason = CommandReadiness.reason(asset, tile); return asset;
        }
        return null;
    }

    /**
     * Appends one NBT entry for each non-empty slot except the battery slot, recording slot,
     * registry name (empty when there is none), display name, meta and count. A slot is launchable
     * only for attack assets and only inside the type's weapon slots: the first four for
     * artillery, the profile's slots for modern vehicles, the target count for TELs, the hardpoint
     * count for aircraft and UAVs, and slot 0 for anything else.
     */
    private static void stores(PlanningAsset asset, IInventory inventory, int battery) {
        for (int i = 0; i < inventory.func_70302_i_(); ++i) {
            ItemStack stack = inventory.func_70301_a(i);
            if (stack.func_190926_b() || i == battery) continue;
            boolean launchable = asset.attack && (inventory instanceof EntityTubeArtillery ? i < 4 : inventory instanceof EntityModernVehicle ? i < ((EntityModernVehicle) inventory).modernProfile().slots : inventory instanceof EntityStrategicTel ? i < ((EntityStrategicTel) inventory).getTargetCount() : inventory instanceof EntityWarTechAircraft ? i < ((EntityWarTechAircraft) inventory).getHardpointCount() : inventory instanceof com.calletec.wartecmod.port.entity.EntityCustomUav ? i < ((com.calletec.wartecmod.port.entity.EntityCustomUav) inventory).getHardpointCount() : i == 0);
            NBTTagCompound entry = new NBTTagCompound(); entry.func_74768_a("Slot", i); entry.func_74778_a("Item", stack.func_77973_b().getRegistryName() == null ? "" : stack.func_77973_b().getRegistryName().toString()); entry.func_74778_a("Name", stack.func_77977_a()); entry.func_74768_a("Meta", stack.func_77960_j()); entry.func_74768_a("Count", stack.func_190916_E()); entry.func_74757_a("Launchable", launchable);
            if (launchable) {
                // Launchable entries store the stack serialized with its count set to one.
                ItemStack selected = stack.func_77946_l();
                selected.func_190920_e(1);
                entry.func_74782_a("Stack", selected.serializeNBT());
                // The signature is a name-based UUID built from the UTF-8 text of the stack's tag,
                // so stacks whose tags print the same share a signature. Stacks without a tag get
                // no signature.
                if (stack.func_77942_o()) entry.func_74778_a("Signature", UUID.nameUUIDFromBytes(stack.func_77978_p().toString().getBytes(StandardCharsets.UTF_8)).toString());
            }
            asset.stores.func_74742_a(entry);
        }
    }
}

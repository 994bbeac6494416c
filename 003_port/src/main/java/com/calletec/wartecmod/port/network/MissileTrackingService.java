package com.calletec.wartecmod.port.network;

import com.calletec.wartecmod.port.entity.EntityWarTechBase;
import com.calletec.wartecmod.port.entity.WarTechEntityType;
import com.calletec.wartecmod.port.integration.AirDefenseVisibility;
import com.calletec.wartecmod.port.integration.NetworkTeamHelper;
import com.calletec.wartecmod.port.integration.OwnerTeamNbt;
import com.calletec.wartecmod.port.planning.DefenseDoctrine;
import com.calletec.wartecmod.port.planning.DefenseRelations;
import com.calletec.wartecmod.port.planning.PlanningHooks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.entity.Entity;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

/**
 * The air picture each world keeps: radar nodes and what they see, which launcher has reserved
 * which target (so two launchers never fire at one), and the planning hubs. A threat is a
 * guided missile flying at a ground target (tier by speed: 1 slow, 2 rockets, 3 ballistic) or
 * an airborne aircraft (tier 1).
 */
public final class MissileTrackingService {
    /** Ticks an unconfirmed reservation or a radar sweep stays valid without renewal. */
    private static final int HOLD_TICKS = 40;
    /** Radars within this distance link into one network. */
    private static final double LINK_RANGE = 1000.0D;
    private static final Map<World, State> STATES = new WeakHashMap<>();

    private MissileTrackingService() {}

    private static final class Reservation {
        long key;
        int missileId = -1;
        long expires;
    }

    private static final class Radar {
        String team;
        double x, y, z, range;
        int kind;
        long time;
        final List<Integer> contacts = new ArrayList<>();
    }

    private static final class State {
        final Map<Integer, Reservation> reservations = new HashMap<>();
        final Map<Integer, long[]> deferred = new HashMap<>();
        final Map<Integer, Long> released = new HashMap<>();
        final Map<Integer, Radar> radars = new LinkedHashMap<>();
        final Set<String> hubs = new HashSet<>();
    }

    public static final class FactionSnapshot {
        public final String team;
        public final int dimension;
        public final double centerX, centerZ;
        public final long generatedAt;
        public final Sector[] sectors;
        public final FactionNode[] nodes;
        public final FactionContact[] contacts;

        FactionSnapshot(String team, int dimension, double centerX, double centerZ, long generatedAt, Sector[] sectors,
                        FactionNode[] nodes, FactionContact[] contacts) {
            this.team = team; this.dimension = dimension; this.centerX = centerX; this.centerZ = centerZ;
            this.generatedAt = generatedAt; this.sectors = sectors; this.nodes = nodes; this.contacts = contacts;
        }
    }

    /** A 512-block map cell holding at least one of the team's nodes. */
    public static final class Sector {
        public final int x, z;

        Sector(int x, int z) { this.x = x; this.z = z; }
    }

    /** A sensor (type 0..2, value = range) or air-defence launcher (type 3, value = tier). */
    public static final class FactionNode {
        public final int type, id, value, band;
        public final double x, y, z;

        FactionNode(int type, int id, double x, double y, double z, int value, int band) {
            this.type = type; this.id = id; this.x = x; this.y = y; this.z = z; this.value = value; this.band = band;
        }
    }

    /** One tracked entity as the team's sensors see it; type 0 aircraft, 1 missile, 2 ballistic. */
    public static final class FactionContact {
        public final int entityId, type, tier, sourceCount;
        public final double x, y, z, velocityX, velocityZ;
        public final float quality;
        public final boolean assigned, friendly;

        FactionContact(int entityId, int type, int tier, double x, double y, double z, double velocityX, double velocityZ,
                       float quality, int sourceCount, boolean assigned, boolean friendly) {
            this.entityId = entityId; this.type = type; this.tier = tier; this.x = x; this.y = y; this.z = z;
            this.velocityX = velocityX; this.velocityZ = velocityZ; this.quality = quality; this.sourceCount = sourceCount;
            this.assigned = assigned; this.friendly = friendly;
        }
    }

    /** The team's own side and the teams it has declared allies (DefenseRelations) are not engaged. */
    private static boolean friendly(World world, String team, Entity entity) {
        return DefenseRelations.get(world).friendly(team, NetworkTeamHelper.getEntityTeam(entity));
    }

    private static State state(World world) {
        return STATES.computeIfAbsent(world, w -> new State());
    }

    // ---- reservations ----

    /** The live reservation on a target; an expired one, or one whose missile is gone, is dropped. */
    private static Reservation reservation(World world, int targetId) {
        State s = state(world);
        Reservation r = s.reservations.get(targetId);
        if (r == null) return null;
        Entity missile = r.missileId < 0 ? null : world.func_73045_a(r.missileId);
        if (r.missileId >= 0 ? missile == null || missile.field_70128_L : world.func_82737_E() > r.expires) {
            s.reservations.remove(targetId);
            return null;
        }
        return r;
    }

    /**
     * Reserves the target for the key: true when it was free or already the key's. A key that
     * just gave up a deferred target cannot take it back until the deferral runs out.
     */
    public static boolean tryReserve(World world, int targetId, long key) {
        State s = state(world);
        long[] deferral = s.deferred.get(targetId);
        if (deferral != null && deferral[0] == key && world.func_82737_E() < deferral[1]) return false;
        Reservation r = reservation(world, targetId);
        if (r != null && r.key != key) return false;
        if (r == null) {
            r = new Reservation();
            r.key = key;
            s.reservations.put(targetId, r);
        }
        r.expires = world.func_82737_E() + HOLD_TICKS;
        return true;
    }

    /** Renews the key's reservation; false when the key does not hold the target. */
    public static boolean holdReservation(World world, int targetId, long key) {
        Reservation r = reservation(world, targetId);
        if (r == null || r.key != key) return false;
        r.expires = world.func_82737_E() + HOLD_TICKS;
        return true;
    }

    /** Binds the reservation to the missile flying at the target; it then lasts as long as the missile. */
    public static void confirmReservation(World world, int targetId, long key, int missileId) {
        if (tryReserve(world, targetId, key)) state(world).reservations.get(targetId).missileId = missileId;
    }

    /** Frees the target when the value is the holding key or the id of the missile bound to it. */
    public static void releaseReservation(World world, int targetId, long keyOrMissileId) {
        Reservation r = reservation(world, targetId);
        if (r != null && (r.key == keyOrMissileId || (r.missileId >= 0 && r.missileId == keyOrMissileId))) {
            state(world).reservations.remove(targetId);
            state(world).released.put(targetId, r.key);
        }
    }

    /** Leaves the target to other launchers for a while: the key that last released it may not reserve it again. */
    public static void deferTarget(World world, int targetId) {
        Long key = state(world).released.get(targetId);
        if (key != null) state(world).deferred.put(targetId, new long[] {key, world.func_82737_E() + HOLD_TICKS});
    }

    public static NBTTagCompound reservationInfo(WorldServer world, int targetId) {
        Reservation r = reservation(world, targetId);
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74757_a("Assigned", r != null);
        if (r != null) tag.func_74772_a("Owner", r.key);
        return tag;
    }

    // ---- threats ----

    /** 0 for anything that is not an air threat. */
    public static int getThreatTier(Entity entity) {
        if (!(entity instanceof EntityWarTechBase) || entity.field_70128_L) return 0;
        EntityWarTechBase machine = (EntityWarTechBase) entity;
        if (machine.getEntityType() == WarTechEntityType.AIRCRAFT) return entity.field_70122_E ? 0 : 1;
        if (machine.getEntityType() != WarTechEntityType.MISSILE || !machine.hasGuidanceTarget()) return 0;
        double speed = Math.sqrt(entity.field_70159_w * entity.field_70159_w + entity.field_70181_x * entity.field_70181_x
                + entity.field_70179_y * entity.field_70179_y);
        return speed >= 5.0D ? 3 : speed >= 2.0D ? 2 : 1;
    }

    public static boolean isBallisticTarget(Entity entity) {
        return getThreatTier(entity) >= 3;
    }

    /** A threat of at most the interceptor's tier, within its range. */
    public static boolean canInterceptorEngage(Entity entity, int tier, int range) {
        int threat = getThreatTier(entity);
        return threat > 0 && threat <= tier && entity.field_70163_u < 320.0D + range;
    }

    /** Whether the target's course brings it within range of the battery. */
    public static boolean threatensBattery(WorldServer world, int targetId, Vec3d origin, int range) {
        Entity e = world.func_73045_a(targetId);
        if (e == null) return false;
        if (e instanceof EntityWarTechBase && ((EntityWarTechBase) e).hasGuidanceTarget())
            return Math.hypot(((EntityWarTechBase) e).getTargetX() - origin.field_72450_a,
                    ((EntityWarTechBase) e).getTargetZ() - origin.field_72449_c) <= range;
        // Unguided: the closest approach of its straight horizontal course.
        double dx = origin.field_72450_a - e.field_70165_t, dz = origin.field_72449_c - e.field_70161_v;
        double v2 = e.field_70159_w * e.field_70159_w + e.field_70179_y * e.field_70179_y;
        double t = v2 < 1.0E-6D ? 0.0D : Math.max(0.0D, (dx * e.field_70159_w + dz * e.field_70179_y) / v2);
        return Math.hypot(dx - e.field_70159_w * t, dz - e.field_70179_y * t) <= range;
    }

    /**
     * Whether the team's sensors hold the entity: a fresh friendly radar that lists it and is
     * linked to the origin (or, for a circle defence, covers the origin itself).
     */
    public static boolean hasDefenseContact(World world, Entity entity, Vec3d origin, String team, boolean circle) {
        for (Radar radar : state(world).radars.values())
            if (world.func_82737_E() - radar.time <= HOLD_TICKS && NetworkTeamHelper.areFriendly(team, radar.team)
                    && radar.contacts.contains(entity.func_145782_y())
                    && Math.hypot(radar.x - origin.field_72450_a, radar.z - origin.field_72449_c) <= (circle ? radar.range : LINK_RANGE))
                return true;
        return false;
    }

    /**
     * The first hostile threat the team's sensors hold within range, for aiming: the nearest, with
     * the distance scaled by the launcher's doctrine priority; one its doctrine withholds is left.
     */
    public static Entity findTrackingThreat(World world, Vec3d origin, int tier, int range, long key, String team,
                                            int excludedId, boolean ballisticOnly) {
        Entity best = null;
        double score = 0.0D;
        for (Entity e : world.field_72996_f)
            if (e.func_145782_y() != excludedId && (!ballisticOnly || isBallisticTarget(e)) && canInterceptorEngage(e, tier, range)
                    && !friendly(world, team, e) && e.func_174791_d().func_72438_d(origin) <= range
                    && hasDefenseContact(world, e, origin, team, false) && DefenseDoctrine.allowed(world, key, origin, team, e)) {
                double distance = e.func_174791_d().func_72438_d(origin) * DefenseDoctrine.priority(world, key, origin, team, e);
                if (best == null || distance < score) {
                    best = e;
                    score = distance;
                }
            }
        return best;
    }

    /**
     * The first hostile entity the launcher may fire at (the nearest, with the distance scaled by
     * the launcher's doctrine priority): within range, of at most its tier, held by the team's
     * sensors, accepted by the caller's test and by the doctrine's reserve and district, not
     * reserved by another key nor already met by a missile in flight, and not deferred away from
     * this one.
     */
    public static Entity findLaunchThreat(World world, Vec3d origin, int tier, double range, long key, String team,
                                          boolean circle, int delay, Predicate<Entity> accept) {
        Entity best = null;
        double score = 0.0D;
        State s = state(world);
        for (Entity e : new ArrayList<>(world.field_72996_f)) {
            if (e.field_70128_L || getThreatTier(e) > tier || friendly(world, team, e)
                    || e.func_174791_d().func_72438_d(origin) > range || !accept.test(e)) continue;
            Reservation r = reservation(world, e.func_145782_y());
            long[] deferral = s.deferred.get(e.func_145782_y());
            if ((r != null && (r.key != key || r.missileId >= 0)) || (deferral != null && deferral[0] == key && world.func_82737_E() < deferral[1])) continue;
            if (getThreatTier(e) > 0 && !hasDefenseContact(world, e, origin, team, circle)
                    || !DefenseDoctrine.allowed(world, key, origin, team, e)) continue;
            double distance = e.func_174791_d().func_72438_d(origin) * DefenseDoctrine.priority(world, key, origin, team, e);
            if (best == null || distance < score) {
                best = e;
                score = distance;
            }
        }
        return best;
    }

    // ---- radars ----

    /**
     * One sweep of a radar: every threat within range and below the ceiling that the radar can
     * see, nearest first, up to maxContacts. Each hostile one is reported to the team's planning
     * alerts; returns how many there are.
     */
    public static int updateRadarSweep(World world, int radarId, double x, double y, double z, double range, double ceiling,
                                       int maxContacts, String team, int kind) {
        Radar radar = state(world).radars.computeIfAbsent(radarId, id -> new Radar());
        radar.team = OwnerTeamNbt.normalize(team);
        radar.x = x; radar.y = y; radar.z = z; radar.range = range; radar.kind = kind;
        radar.time = world.func_82737_E();
        radar.contacts.clear();
        Vec3d sensor = new Vec3d(x, y, z);
        List<Entity> seen = new ArrayList<>();
        for (Entity e : world.field_72996_f)
            if (getThreatTier(e) > 0 && Math.hypot(e.field_70165_t - x, e.field_70161_v - z) <= range
                    && e.field_70163_u - y <= ceiling && AirDefenseVisibility.visible(world, sensor, e))
                seen.add(e);
        seen.sort((a, b) -> Double.compare(a.func_174791_d().func_72438_d(sensor), b.func_174791_d().func_72438_d(sensor)));
        int hostile = 0;
        for (Entity e : seen.subList(0, Math.min(maxContacts, seen.size()))) {
            radar.contacts.add(e.func_145782_y());
            if (!friendly(world, team, e)) {
                PlanningHooks.detected(world, team, e);
                hostile++;
            }
        }
        return hostile;
    }

    public static void removeRadar(World world, int radarId) {
        state(world).radars.remove(radarId);
    }

    /** The radar's hostile contacts as blips: X offset in the upper 16 bits, Z offset in the lower. */
    public static int[] getRadarBlips(World world, int radarId, double x, double z, int max) {
        Radar radar = state(world).radars.get(radarId);
        List<Integer> blips = new ArrayList<>();
        if (radar != null)
            for (int id : radar.contacts) {
                Entity e = world.func_73045_a(id);
                if (e == null || friendly(world, radar.team, e) || blips.size() >= max) continue;
                blips.add(((int) Math.round(e.field_70165_t - x) & 0xFFFF) << 16 | (int) Math.round(e.field_70161_v - z) & 0xFFFF);
            }
        return blips.stream().mapToInt(Integer::intValue).toArray();
    }

    /** Fresh radars of the team close enough to link with a launcher at the point. */
    public static int linkedRadarCount(World world, double x, double y, double z, String team) {
        int count = 0;
        for (Radar radar : state(world).radars.values())
            if (world.func_82737_E() - radar.time <= HOLD_TICKS && NetworkTeamHelper.areFriendly(team, radar.team)
                    && Math.hypot(radar.x - x, radar.z - z) <= LINK_RANGE) count++;
        return count;
    }

    // ---- planning and the faction map ----

    public static void updatePlanningHubs(WorldServer world, Set<String> hubs) {
        state(world).hubs.clear();
        state(world).hubs.addAll(hubs);
    }

    public static boolean hasPlanningHub(WorldServer world, String scope) {
        return state(world).hubs.contains(scope);
    }

    /** The contacts of the scope's team ("team:NAME"; any other scope has no team). */
    public static List<FactionContact> getPlanningContacts(WorldServer world, String scope, double x, double z) {
        return contacts(world, scope != null && scope.startsWith("team:") ? scope.substring(5) : "");
    }

    private static List<FactionContact> contacts(World world, String team) {
        Map<Integer, int[]> sources = new LinkedHashMap<>();
        Map<Integer, Float> quality = new HashMap<>();
        for (Radar radar : state(world).radars.values()) {
            if (world.func_82737_E() - radar.time > HOLD_TICKS || !radar.team.equals(OwnerTeamNbt.normalize(team))) continue;
            for (int id : radar.contacts) {
                Entity e = world.func_73045_a(id);
                if (e == null) continue;
                sources.computeIfAbsent(id, k -> new int[1])[0]++;
                float q = (float) Math.max(0.0D, 1.0D - Math.hypot(e.field_70165_t - radar.x, e.field_70161_v - radar.z) / radar.range);
                quality.merge(id, q, Math::max);
            }
        }
        List<FactionContact> list = new ArrayList<>();
        for (Map.Entry<Integer, int[]> entry : sources.entrySet()) {
            Entity e = world.func_73045_a(entry.getKey());
            int tier = getThreatTier(e);
            list.add(new FactionContact(entry.getKey(), tier >= 3 ? 2 : ((EntityWarTechBase) e).getEntityType() == WarTechEntityType.MISSILE ? 1 : 0,
                    tier, e.field_70165_t, e.field_70163_u, e.field_70161_v, e.field_70159_w, e.field_70179_y, quality.get(entry.getKey()),
                    entry.getValue()[0], reservation(world, entry.getKey()) != null, friendly(world, team, e)));
        }
        return list;
    }

    /** The team's radars and air-defence launchers, the cells they hold, and their contacts. */
    public static FactionSnapshot getFactionSnapshot(WorldServer world, String team, double x, double z) {
        List<FactionNode> nodes = new ArrayList<>();
        Set<Long> cells = new HashSet<>();
        for (Map.Entry<Integer, Radar> entry : state(world).radars.entrySet()) {
            Radar r = entry.getValue();
            if (world.func_82737_E() - r.time > HOLD_TICKS || !NetworkTeamHelper.areFriendly(team, r.team)) continue;
            nodes.add(new FactionNode(Math.max(0, Math.min(2, r.kind)), entry.getKey(), r.x, r.y, r.z, (int) r.range, 0));
        }
        for (Entity e : world.field_72996_f)
            if (e instanceof EntityWarTechBase && !e.field_70128_L && ((EntityWarTechBase) e).isDefenseVehicle()
                    && ((EntityWarTechBase) e).getRequiredInterceptorTier() > 0 && NetworkTeamHelper.areFriendly(team, ((EntityWarTechBase) e).getOwnerTeam()))
                nodes.add(new FactionNode(3, e.func_145782_y(), e.field_70165_t, e.field_70163_u, e.field_70161_v,
                        ((EntityWarTechBase) e).getRequiredInterceptorTier(), 0));
        List<Sector> sectors = new ArrayList<>();
        for (FactionNode n : nodes) {
            int cx = (int) Math.floor(n.x / 512.0D), cz = (int) Math.floor(n.z / 512.0D);
            if (cells.add(((long) cx << 32) | (cz & 0xFFFFFFFFL))) sectors.add(new Sector(cx, cz));
        }
        List<FactionContact> contacts = contacts(world, team);
        return new FactionSnapshot(OwnerTeamNbt.normalize(team), world.field_73011_w.getDimension(), x, z, world.func_82737_E(),
                sectors.toArray(new Sector[0]), nodes.toArray(new FactionNode[0]), contacts.toArray(new FactionContact[0]));
    }
}

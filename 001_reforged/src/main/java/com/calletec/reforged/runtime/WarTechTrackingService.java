/*
 * Keeps per-level air-defence state: radar nodes with their latest contact lists, and
 * electronic-warfare emitters refreshed by vehicles. Sweeps write a node keyed by source id.
 * Jamming from hostile jammer emitters shrinks sweep range, and the passive queries search the
 * emitter map. Every read and sweep prunes stale entries, so nodes and emitters disappear unless
 * refreshed. factionPicture merges contacts from friendly nodes, and nearestDirectThreat scans the
 * world directly.
 */
package com.calletec.reforged.runtime;

import com.calletec.reforged.entity.WarMissileEntity;
import com.calletec.reforged.entity.WarVehicleEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Per-level radar contacts, faction picture, jamming and passive emitter detection. */
public final class WarTechTrackingService {
    /**
     * Only same-team nodes within this distance of the querying origin contribute to
     * factionPicture.
     */
    public static final double COMMUNICATION_RELAY_RANGE = 2400.0;
    public static final double JAMMER_RANGE = 350.0;
    public static final double ESM_RANGE = 900.0;
    public static final double ANTI_RADIATION_RANGE = 1200.0;
    /**
     * Weak keys let a level's State go with the level.
     */
    private static final Map<ServerLevel, State> STATES = new WeakHashMap<>();

    private WarTechTrackingService() {
    }

    /**
     * Each call replaces this source's whole contact list, so a target missed by the random check
     * disappears from this node until a later sweep sees it.
     */
    public static int radarSweep(ServerLevel level, Entity source, double range, String team, int tier) {
        State state = state(level);
        long now = level.m_46467_();
        double jam = hostileJamming(level, source.m_20182_(), team);
        // Jam 0.5 gives a factor of 1 - 0.29 = 0.71, so range 100 becomes 71; jam is capped at 1,
        // so the factor never drops below 0.42.
        double effectiveRange = range * Math.max(0.28, 1.0 - jam * 0.58);
        AABB bounds = source.m_20191_().m_82400_(effectiveRange);
        List<Entity> targets = new ArrayList<>();
        targets.addAll(level.m_6443_(WarMissileEntity.class, bounds, missile -> hostile(team, missile.getOwnerTeam())));
        targets.addAll(level.m_6443_(WarVehicleEntity.class, bounds, vehicle -> vehicle.definition().isAircraft()
                && hostile(team, vehicle.getOwnerTeam())));
        Map<Integer, Contact> contacts = new LinkedHashMap<>();
        for (Entity target : targets) {
            double distance = source.m_20270_(target);
            // Quality falls linearly with distance and has a floor of 0.05; for example distance
            // 50 of 100 gives 0.5, and tier 2 scales it by 0.88 to 0.44.
            double quality = Math.max(0.05, 1.0 - distance / Math.max(1.0, effectiveRange));
            quality *= 0.62 + tier * 0.13;
            // A random draw above min(0.99, quality + 0.18) drops the target; quality 0.44 leaves
            // a 0.62 chance of detection, and even close targets miss at least 1% of the time.
            if (level.f_46441_.m_188500_() > Math.min(0.99, quality + 0.18)) continue;
            // Contact type codes: missiles of tier 4 or higher are 4, other missiles 1, drone
            // vehicles 5, other aircraft 2.
            int type = target instanceof WarMissileEntity missile
                    ? missile.definition().tier() >= 4 ? 4 : missile.definition().isInterceptor() ? 1 : 1
                    : target instanceof WarVehicleEntity vehicle && vehicle.definition().kind().equals("drone") ? 5 : 2;
            String owner = target instanceof WarMissileEntity missile
                    ? missile.getOwnerTeam() : ((WarVehicleEntity) target).getOwnerTeam();
            contacts.put(target.m_19879_(), new Contact(target.m_19879_(), type, owner,
                    target.m_20182_(), target.m_20184_(), now, quality));
        }
        state.nodes.put(source.m_19879_(), new Node(source.m_19879_(), source.m_20182_(), team,
                effectiveRange, tier, now, contacts));
        prune(state, now);
        return contacts.size();
    }

    /** Radar sweep from a fixed position, recorded under the given node id. */
    public static int radarSweep(ServerLevel level, int nodeId, Vec3 position, double range, String team, int tier) {
        // Unlike the entity sweep, this one has no random drop and no tier scaling; quality is 1 -
        // distance/range, so half range gives 0.5. It shares the node map with entity sweeps, so a
        // nodeId equal to an entity id replaces that entity's node.
        State state = state(level);
        long now = level.m_46467_();
        double jam = hostileJamming(level, position, team);
        double effectiveRange = range * Math.max(0.28, 1.0 - jam * 0.58);
        AABB bounds = new AABB(position, position).m_82400_(effectiveRange);
        Map<Integer, Contact> contacts = new LinkedHashMap<>();
        level.m_6443_(WarMissileEntity.class, bounds, missile -> hostile(team, missile.getOwnerTeam()))
                .forEach(missile -> contacts.put(missile.m_19879_(), new Contact(missile.m_19879_(),
                        missile.definition().tier() >= 4 ? 4 : 1, missile.getOwnerTeam(), missile.m_20182_(),
                        missile.m_20184_(), now, 1 - (position.m_82554_(missile.m_20182_()) / effectiveRange))));
        level.m_6443_(WarVehicleEntity.class, bounds,
                vehicle -> vehicle.definition().isAircraft() && hostile(team, vehicle.getOwnerTeam()))
                .forEach(vehicle -> contacts.put(vehicle.m_19879_(), new Contact(vehicle.m_19879_(),
                        vehicle.definition().kind().equals("drone") ? 5 : 2, vehicle.getOwnerTeam(),
                        vehicle.m_20182_(), vehicle.m_20184_(), now,
                        1 - (position.m_82554_(vehicle.m_20182_()) / effectiveRange))));
        state.nodes.put(nodeId, new Node(nodeId, position, team, effectiveRange, tier, now, contacts));
        prune(state, now);
        return contacts.size();
    }

    /**
     * Must be called repeatedly while the vehicle is active, because emitters are pruned 60 time
     * units after their last refresh; inactive vehicles or other kinds are removed at once.
     */
    public static void updateElectronicWarfare(ServerLevel level, WarVehicleEntity vehicle) {
        State state = state(level);
        String kind = vehicle.definition().kind();
        if (!vehicle.isActive() || (!kind.equals("jammer") && !kind.equals("esm") && !kind.equals("decoy"))) {
            state.emitters.remove(vehicle.m_19879_());
            return;
        }
        // Jammers are type 1 with power 1, decoys type 2 with power 0.78, and ESM vehicles type 0
        // with power 0.35.
        int emitterType = kind.equals("jammer") ? 1 : kind.equals("decoy") ? 2 : 0;
        state.emitters.put(vehicle.m_19879_(), new Emitter(vehicle.m_19879_(), vehicle.m_20182_(),
                vehicle.getOwnerTeam(), emitterType, kind.equals("jammer") ? 1 : kind.equals("decoy") ? 0.78 : 0.35, level.m_46467_()));
    }

    /**
     * Only hostile type-1 emitters count, each falling off linearly to zero at JAMMER_RANGE; a
     * power-1 jammer at 175 adds 0.5. Two such jammers reach the cap of 1.
     */
    public static double hostileJamming(ServerLevel level, Vec3 position, String team) {
        State state = state(level);
        long now = level.m_46467_();
        prune(state, now);
        double total = 0;
        for (Emitter emitter : state.emitters.values()) {
            if (emitter.type != 1 || !hostile(team, emitter.team)) continue;
            double distance = position.m_82554_(emitter.position);
            if (distance < JAMMER_RANGE) total += emitter.power * (1 - distance / JAMMER_RANGE);
        }
        return Math.min(1, total);
    }

    public static int passiveSweep(ServerLevel level, Vec3 position, String team, double range) {
        State state = state(level);
        prune(state, level.m_46467_());
        // Counts hostile emitters of every type, including ESM and decoys, within range.
        return (int) state.emitters.values().stream()
                .filter(value -> hostile(team, value.team) && position.m_82554_(value.position) <= range)
                .count();
    }

    @Nullable
    public static EmitterTarget bestHostileEmitter(ServerLevel level, Vec3 position, String team, double range) {
        State state = state(level);
        prune(state, level.m_46467_());
        // Scores are power divided by distance, with distance at least 1. A jammer at 200 scores
        // 0.005 and a decoy at 100 scores 0.0078, so the decoy is chosen. The result is null when
        // no hostile emitter is within range.
        return state.emitters.values().stream()
                .filter(value -> hostile(team, value.team) && position.m_82554_(value.position) <= range)
                .max(Comparator.comparingDouble(value -> value.power / Math.max(1, position.m_82554_(value.position))))
                .map(value -> new EmitterTarget(value.entityId, value.position, value.type, value.team))
                .orElse(null);
    }

    /** Contacts merged from same-team radar nodes within relay range, nearest first. */
    public static List<Contact> factionPicture(ServerLevel level, String team, Vec3 origin) {
        // A blank team matches no node, so it gets an empty picture.
        State state = state(level);
        prune(state, level.m_46467_());
        Map<Integer, Contact> merged = new HashMap<>();
        for (Node node : state.nodes.values()) {
            if (!sameTeam(team, node.team) || origin.m_82554_(node.position) > COMMUNICATION_RELAY_RANGE) continue;
            // When several nodes hold the same entity id, the contact with the later lastSeen
            // wins; on a tie the one already merged stays.
            node.contacts.forEach((id, contact) -> merged.merge(id, contact,
                    (left, right) -> left.lastSeen >= right.lastSeen ? left : right));
        }
        return merged.values().stream()
                .sorted(Comparator.comparingDouble(contact -> origin.m_82557_(contact.position)))
                .toList();
    }

    @Nullable
    public static Entity nearestFactionThreat(ServerLevel level, String team, Vec3 origin, double range) {
        // Contact positions are the snapshot from the last sweep, so the range test uses where the
        // target was seen. Entities that can no longer be looked up or fail m_6084_ are skipped in
        // favour of the next nearest.
        for (Contact contact : factionPicture(level, team, origin)) {
            if (origin.m_82554_(contact.position) > range) continue;
            Entity entity = level.m_6815_(contact.entityId);
            if (entity != null && entity.m_6084_()) return entity;
        }
        return null;
    }

    /** Nearest hostile missile or aircraft around the source, found without radar contacts. */
    @Nullable
    public static Entity nearestDirectThreat(ServerLevel level, String team, Entity source, double range) {
        AABB bounds = source.m_20191_().m_82400_(range);
        List<Entity> threats = new ArrayList<>();
        threats.addAll(level.m_6443_(WarMissileEntity.class, bounds,
                missile -> hostile(team, missile.getOwnerTeam())));
        threats.addAll(level.m_6443_(WarVehicleEntity.class, bounds, vehicle ->
                vehicle != source && vehicle.definition().isAircraft() && !vehicle.isWreck()
                        && hostile(team, vehicle.getOwnerTeam())));
        // Uses no jamming, random detection or contact data, only the current entity positions.
        return threats.stream()
                .min(Comparator.comparingDouble(source::m_20280_))
                .orElse(null);
    }

    /**
     * type uses the codes set in the sweeps; quality is the detection quality computed when the
     * contact was recorded.
     */
    public record Contact(int entityId, int type, String team, Vec3 position, Vec3 velocity, long lastSeen, double quality) {
    }

    public record EmitterTarget(int entityId, Vec3 position, int type, String team) {
    }

    private record Node(int entityId, Vec3 position, String team, double range, int tier, long lastSeen,
                        Map<Integer, Contact> contacts) {
    }

    private record Emitter(int entityId, Vec3 position, String team, int type, double power, long lastSeen) {
    }

    /**
     * The maps are plain HashMaps; only the lookup in state() is synchronized.
     */
    private static final class State {
        private final Map<Integer, Node> nodes = new HashMap<>();
        private final Map<Integer, Emitter> emitters = new HashMap<>();
    }

    private static synchronized State state(ServerLevel level) {
        return STATES.computeIfAbsent(level, ignored -> new State());
    }

    /**
     * Emitters expire when more than 60 time units old and nodes when more than 120, measured
     * against the level time passed in.
     */
    private static void prune(State state, long now) {
        state.emitters.values().removeIf(value -> now - value.lastSeen > 60);
        state.nodes.values().removeIf(value -> now - value.lastSeen > 120);
    }

    private static boolean hostile(String first, String second) {
        return !sameTeam(first, second);
    }

    private static boolean sameTeam(String first, String second) {
        return WarTechFactions.same(first, second);
    }
}

/*
 * Chooses where garrison NPCs stand: a wedge or column slot behind their leader, a nearby cover
 * spot when under pressure, or a sideways shift when the firing lane is blocked. Each candidate
 * spot is tested by foot, which tries the target level, one up and one down for a clear 0.6-wide
 * body box with something to stand on. A chosen spot is then claimed through reserve, which
 * records a per-world lease keyed by block position so two actors do not pick the same spot.
 * Leases live in the shared static slots map and lapse 50 after being taken, and unload drops a
 * world's leases. Formation heading, formation mode, cover memory and throttle times persist in
 * the actor's entity NBT between calls.
 */
package com.calletec.wartecmod.port.garrison;

import com.calletec.wartecmod.port.infantry.NpcFireControl;
import com.calletec.wartecmod.port.infantry.SupportWeapons;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

/** Formation, cover selection, shot-block shifts, and shared temporary infantry reservations. */
public final class SquadTactics {
    private SquadTactics() {}

    /**
     * Per-world map of claimed block positions, shared by every actor in that world so reserve and
     * available see each other's claims; weak keys let an unreferenced World drop out, and unload
     * removes it explicitly.
     */
    private static final Map<World, Map<BlockPos, Lease>> slots = new WeakHashMap<World, Map<BlockPos, Lease>>();

    /**
     * Claim on one position: the holder's UUID and the last clock value at which it still counts;
     * a lease whose until is below now is treated as free.
     */
    private static final class Lease {
        UUID actor;
        long until;

        Lease(UUID a, long u) {
            this.actor = a;
            this.until = u;
        }
    }

    /** Reserve a destination for 50 ticks; expired or same-actor leases can be refreshed. */
    public static boolean reserve(EntityGarrisonNpc actor, BlockPos position) {
        // Creates the world's map lazily on first reservation; available never creates one.
        Map<BlockPos, Lease> map = slots.computeIfAbsent(actor.field_70170_p, ignored -> new HashMap<BlockPos, Lease>());
        long now = actor.field_70170_p.func_82737_E();
        // Purges expired leases on every call so the 512 cap below counts only live ones; a lease
        // whose until equals now survives the purge.
        map.values().removeIf(lease -> lease.until < now);
        Lease existing = map.get(position);
        // Another actor's live lease blocks the claim; the same actor's lease falls through and is
        // renewed.
        if (existing != null && !existing.actor.equals(actor.func_110124_au())) return false;
        // Caps each world at 512 live leases, but renewing an existing lease is still allowed when
        // full because it does not grow the map.
        if (map.size() >= 512 && existing == null) return false;
        // Example: taken at now=1000, the lease holds until 1050 and is purged by the first call
        // at 1051.
        map.put(position, new Lease(actor.func_110124_au(), now + 50L));
        return true;
    }

    /**
     * Read-only check with reserve's rules but no pruning or inserting: free when there is no
     * lease, the lease is expired, or this actor holds it. A true result does not guarantee
     * reserve succeeds, since reserve also enforces the 512 cap.
     */
    public static boolean available(EntityGarrisonNpc actor, BlockPos position) {
        Lease lease = slots.getOrDefault(actor.field_70170_p, Collections.emptyMap()).get(position);
        return lease == null || lease.until < actor.field_70170_p.func_82737_E() || lease.actor.equals(actor.func_110124_au());
    }

    /** Safe stance: level, one-block step up, or one-block step down. */
    public static BlockPos foot(EntityGarrisonNpc actor, BlockPos target) {
        // Tries the target level first, then one up, then one down, and returns the first that
        // passes, so a level spot wins over a step.
        for (int dy : new int[]{0, 1, -1}) {
            BlockPos pos = target.func_177982_a(0, dy, 0);
            // Any failing precondition skips only this level; the search continues with the next
            // dy.
            if (!actor.field_70170_p.func_175667_e(pos)
                || !actor.field_70170_p.func_175667_e(pos.func_177977_b())
                || !actor.field_70170_p.func_175667_e(pos.func_177984_a())
                || !actor.field_70170_p.func_175723_af().func_177746_a(pos)) continue;
            // Body box is 0.6 wide centred in the block and spans 0.02 to 1.80 above the floor.
            AxisAlignedBB body = new AxisAlignedBB(
                pos.func_177958_n() + 0.20, pos.func_177956_o() + 0.02, pos.func_177952_p() + 0.20,
                pos.func_177958_n() + 0.80, pos.func_177956_o() + 1.80, pos.func_177952_p() + 0.80);
            // Rejects the level if any collision box overlaps the body space or the block at pos
            // fails the material test.
            if (!actor.field_70170_p.func_184144_a(actor, body).isEmpty()
                || actor.field_70170_p.func_180495_p(pos).func_185904_a().func_76224_d()) continue;
            // Support box reaches from 0.60 below the floor to 0.01 above it, to find something to
            // stand on.
            AxisAlignedBB support = new AxisAlignedBB(
                pos.func_177958_n() + 0.20, pos.func_177956_o() - 0.60, pos.func_177952_p() + 0.20,
                pos.func_177958_n() + 0.80, pos.func_177956_o() + 0.01, pos.func_177952_p() + 0.80);
            boolean grounded = false;
            // A box counts as support when its compared bound lies between y-0.60 and y+0.01; at
            // y=64 a value of 63.5 passes and 63.2 fails.
            for (AxisAlignedBB box : actor.field_70170_p.func_184144_a(actor, support))
                if (box.field_72337_e <= pos.func_177956_o() + 0.01 && box.field_72337_e >= pos.func_177956_o() - 0.60) grounded = true;
            if (grounded) return pos;
        }
        // Null when none of the three levels fits; every caller treats null as no usable spot.
        return null;
    }

    /** Authoritative unit leader, then explicit escort leader as fallback. */
    public static Entity leader(EntityGarrisonNpc actor) {
        MilitaryOrganization.Unit unit = MilitaryOrganization.get(actor.field_70170_p).member(actor.func_110124_au());
        Entity commander = unit == null ? null
            : MilitaryOrganization.get(actor.field_70170_p).commander((WorldServer) actor.field_70170_p, unit);
        // A unit commander that is the actor itself is ignored, so a unit leader falls through to
        // the explicit leader instead of following itself.
        if (commander != null && commander != actor) return commander;

        // The cast requires the actor's world to be a WorldServer; a null leader UUID, or an
        // explicit leader that fails the final check, yields null.
        Entity explicit = actor.leader == null ? null : ((WorldServer) actor.field_70170_p).func_175733_a(actor.leader);
        return explicit != null && explicit.func_70089_S() ? explicit : null;
    }

    /** Place followers in a wedge behind the leader; compact files replace impossible wedges. */
    public static BlockPos followPosition(EntityGarrisonNpc actor, Entity commander) {
        MilitaryOrganization organisation = MilitaryOrganization.get(actor.field_70170_p);
        MilitaryOrganization.Unit unit = organisation.member(actor.func_110124_au());
        // Formation slot index: position in the unit's actor list, or for unitless actors a stable
        // 0 to 5 from the UUID hash, with floorMod keeping negative hashes in range. An actor
        // missing from the list (indexOf -1) clamps to 0.
        int index = unit == null ? Math.floorMod(actor.func_110124_au().hashCode(), 6)
            : Math.max(0, organisation.actors(unit).indexOf(actor.func_110124_au()));
        NBTTagCompound data = actor.getEntityData();
        // Heading persists in FollowHeading so the formation does not snap around with every turn;
        // the first call seeds it from the commander's rotation fields.
        double heading = data.func_74764_b("FollowHeading") ? data.func_74769_h("FollowHeading")
            : commander instanceof EntityLivingBase ? ((EntityLivingBase) commander).field_70761_aq : commander.field_70177_z;
        double movement = Math.toDegrees(Math.atan2(-commander.field_70159_w, commander.field_70179_y));
        // When the commander's horizontal speed squared exceeds 0.001, the heading turns toward
        // the movement direction by at most 35 degrees per call; heading 0 with movement 90
        // becomes 35.
        if (commander.field_70159_w * commander.field_70159_w + commander.field_70179_y * commander.field_70179_y > 0.001)
            heading += MathHelper.func_151237_a(MathHelper.func_76138_g(movement - heading), -35.0, 35.0);
        data.func_74780_a("FollowHeading", heading);

        int quality = TacticalMovement.quality(organisation.commandSkill(commander),
            actor.career().skill(SoldierProfile.Skill.TACTICS, actor.role()),
            actor.career().skill(SoldierProfile.Skill.COMPOSURE, actor.role()),
            actor.career().fatigue, actor.career().stress);
        // Unthreatened spacing is 2.0 plus quality/180, so 2.0 to 2.5 over quality 0 to 90.
        double spacing = TacticalMovement.spacing(
            quality,
            false);
        // Even indices go to one side and odd to the other, and each further group of six widens
        // by 0.7. With spacing 2.25, index 3 gives side 2.25 and back 2.8+1*2.25=5.05.
        double side = (index % 2 == 0 ? -1 : 1) * (spacing + (index / 6) * 0.7);
        double back = 2.8 + (index / 2) * spacing;
        double yaw = Math.toRadians(heading);
        // Side and back offsets are rotated by the heading into world x/z: side along (cos, sin),
        // back along (sin, -cos).
        BlockPos wedge = new BlockPos(
            commander.field_70165_t + Math.cos(yaw) * side + Math.sin(yaw) * back,
            commander.field_70163_u,
            commander.field_70161_v + Math.sin(yaw) * side - Math.cos(yaw) * back);
        BlockPos spread = freeFoot(actor, wedge);
        Vec3d eye = commander.func_174791_d().func_72441_c(0.0, 1.0, 0.0);
        Vec3d chest = spread == null ? eye : new Vec3d(spread).func_72441_c(0.5, 1.0, 0.5);
        // The spread slot is accepted only when the SupportWeapons ray check passes and the world
        // trace from commander eye height (+1.0) to the slot's chest returns null; with no spread
        // spot, chest equals eye.
        boolean spreadSafe = spread != null && SupportWeapons.loadedRay(actor.field_70170_p, eye, chest)
            && actor.field_70170_p.func_147447_a(eye, chest, false, true, false) == null;
        // The reservation is taken only after the checks, so rejected candidates hold no lease.
        if (spreadSafe && reserve(actor, spread)) {
            data.func_74778_a("Formation", "spread");
            return spread;
        }
        // Fallback column runs straight behind along the heading, starting at 2.4+1.6*index and
        // stepping back 1.6 per try for six tries; index 2 tries 5.6, 7.2 up to 13.6.
        for (int queue = 0; queue < 6; queue++) {
            double distance = 2.4 + index * 1.6 + queue * 1.6;
            BlockPos column = new BlockPos(
                commander.field_70165_t + Math.sin(yaw) * distance,
                commander.field_70163_u,
                commander.field_70161_v - Math.cos(yaw) * distance);
            BlockPos stance = freeFoot(actor, column);
            if (stance != null && reserve(actor, stance)) {
                data.func_74778_a("Formation", "column");
                return stance;
            }
        }
        // With no slot found the actor stays at its own position, recorded as waiting, and no
        // lease is taken.
        data.func_74778_a("Formation", "waiting");
        return actor.func_180425_c();
    }

    /**
     * Like foot, but also rejects spots leased by another actor and spots whose slightly wider
     * 0.64 box holds any other EntityLivingBase passing func_70089_S.
     */
    public static BlockPos freeFoot(EntityGarrisonNpc actor, BlockPos near) {
        BlockPos spot = foot(actor, near);
        if (spot == null || !available(actor, spot)) return null;
        AxisAlignedBB occupied = new AxisAlignedBB(
            spot.func_177958_n() + 0.18, spot.func_177956_o() + 0.02, spot.func_177952_p() + 0.18,
            spot.func_177958_n() + 0.82, spot.func_177956_o() + 1.80, spot.func_177952_p() + 0.82);
        for (EntityLivingBase entity : actor.field_70170_p.func_72872_a(EntityLivingBase.class, occupied)) {
            if (entity != actor && entity.func_70089_S()) return null;
        }
        return spot;
    }

    /** Maintain a friendly covering lane; returns true while cover/shift logic owns movement. */
    public static boolean combat(EntityGarrisonNpc actor, EntityLivingBase target) {
        long now = actor.field_70170_p.func_82737_E();
        NBTTagCompound data = actor.getEntityData();
        // Remembered cover takes priority while MilitaryCoverUntil is ahead of now and the spot
        // still passes foot: the actor moves toward it until the distance value drops to 3.0 or
        // less, then stops.
        if (data.func_74763_f("MilitaryCoverUntil") > now && data.func_74764_b("MilitaryCover")) {
            BlockPos remembered = BlockPos.func_177969_a(data.func_74763_f("MilitaryCover"));
            if (foot(actor, remembered) != null) {
                if (actor.func_174831_c(remembered) > 3.0) actor.militaryMove(remembered, 0.80);
                else actor.militaryStop();
                actor.militaryStatus("taking_cover");
                return true;
            }
        }
        // When the target check fails, movement is handed back to the caller.
        if (!actor.func_70685_l(target)) return false;

        // Pressured when the first value is below 35% of the second, suppressedUntil is ahead of
        // now, or stress exceeds 55.
        boolean pressured = actor.func_110143_aJ() < actor.func_110138_aP() * 0.35F
            || actor.suppressedUntil > now || actor.career().stress > 55;
        // Cover reassessment draws on the shared garrison budget.
        if (pressured && now >= data.func_74763_f("MilitaryDecisionAt") && GarrisonBudget.take(actor.field_70170_p, true)) {
            // Next reassessment waits 55 minus tactics/3, so tactics 30 gives now+45; it is set
            // before the search so a failed search is not repeated on every call.
            data.func_74772_a("MilitaryDecisionAt", now + 55L - actor.career().skill(SoldierProfile.Skill.TACTICS, actor.role()) / 3);
            BlockPos cover = null;
            double best = Double.MAX_VALUE;
            // Samples 24 spots: 8 bearings 45 degrees apart on rings of radius 2, 4 and 6 around
            // the actor.
            for (int radius : new int[]{2, 4, 6}) {
                for (int bearing = 0; bearing < 8; bearing++) {
                    double angle = bearing * Math.PI / 4;
                    BlockPos candidate = foot(actor, new BlockPos(
                        actor.field_70165_t + Math.cos(angle) * radius,
                        actor.field_70163_u,
                        actor.field_70161_v + Math.sin(angle) * radius));
                    if (candidate == null) continue;
                    Vec3d eye = new Vec3d(candidate).func_72441_c(0.5, 1.5, 0.5);
                    // The trace runs from the target to the candidate's eye height; candidates
                    // whose trace returns null are skipped, so only those with a non-null result
                    // can serve as cover.
                    if (actor.field_70170_p.func_147447_a(target.func_174824_e(1.0F), eye, false, true, false) == null) continue;
                    double score = actor.func_174831_c(candidate);
                    // The nearest qualifying candidate wins; availability is checked per
                    // candidate, but only the winner is leased.
                    if (score < best && available(actor, candidate)) { best = score; cover = candidate; }
                }
            }
            if (cover != null && reserve(actor, cover)) {
                // Cover is stored as a packed long with an expiry 40 ahead, which the first branch
                // replays on later calls.
                data.func_74772_a("MilitaryCover", cover.func_177986_g());
                data.func_74772_a("MilitaryCoverUntil", now + 40L);
                actor.militaryMove(cover, 0.80);
                actor.militaryStatus("taking_cover");
                return true;
            }
        }

        if (now < data.func_74763_f("MilitaryShiftAt")) return false;
        // A shift is needed when the fire lane to the aim point is not clear or when a friendly
        // garrison NPC stands within 0.65 of the actor's box.
        boolean blocked = !NpcFireControl.clearLane(
            actor, target, NpcFireControl.aimPoint(target));
        if (!blocked) {
            for (EntityGarrisonNpc ally : actor.field_70170_p.func_72872_a(EntityGarrisonNpc.class,
                actor.func_174813_aQ().func_186662_g(0.65))) {
                if (ally != actor && GarrisonAccess.friendly(actor, ally)) { blocked = true; break; }
            }
        }
        if (!blocked) return false;
        // The throttle is set as soon as a shift is needed, even if no shift spot is then found.
        data.func_74772_a("MilitaryShiftAt", now + 30L);
        Vec3d toTarget = target.func_174791_d().func_178788_d(actor.func_174791_d()).func_72432_b();
        // The sideways step is perpendicular to the horizontal target direction, (z, -x) scaled by
        // 2.0; UUID hash parity picks the preferred side, and the other side is tried second.
        int side = (actor.func_110124_au().hashCode() & 1) == 0 ? 1 : -1;
        for (int choice : new int[]{side, -side}) {
            BlockPos shift = foot(actor, new BlockPos(
                actor.field_70165_t + toTarget.field_72449_c * choice * 2.0,
                actor.field_70163_u,
                actor.field_70161_v - toTarget.field_72450_a * choice * 2.0));
            // The lease is taken before the occupancy test, so an occupied shift spot still holds
            // a lease until it expires.
            if (shift == null || !reserve(actor, shift)) continue;
            boolean occupied = false;
            for (EntityLivingBase blocker : actor.field_70170_p.func_72872_a(EntityLivingBase.class,
                new AxisAlignedBB(shift).func_186662_g(0.35))) {
                if (blocker != actor && blocker.func_70089_S()) { occupied = true; break; }
            }
            if (!occupied) {
                actor.militaryMove(shift, 0.65);
                actor.militaryStatus("contact");
                return true;
            }
        }
        // False when neither side works, leaving movement to the caller.
        return false;
    }

    /**
     * Drops every lease for the world when it unloads, so stale claims are not kept.
     */
    public static void unload(World world) { slots.remove(world); }
}

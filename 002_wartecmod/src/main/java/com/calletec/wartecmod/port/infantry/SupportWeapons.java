/*
 * Decides how shoulder-fired launchers classify, pick, lock onto and fire at targets, and how they
 * reload, for both players and garrison NPCs. Per-weapon state lives in the stack's NBT
 * (LockTarget, LockTicks, GroundTarget and the reload fields), written through
 * InfantryWeapons.state and read through InfantryWeapons.view. Target checks chain together: air
 * or ground classifies a candidate, friendly filters allies, visible and clearRay test range, view
 * cone and line of sight, and loadedRay keeps every ray test inside loaded chunks. lockTick builds
 * an IGLA lock that launch requires before spawning a rocket, reload reserves a magazine that
 * reloadStep later chambers, and npcTick drives an NPC through search, aim, lock, reload and
 * friendly-fire checks before firing.
 */
package com.calletec.wartecmod.port.infantry;

import com.calletec.wartecmod.port.content.MissileProfile;
import com.calletec.wartecmod.port.entity.EntityCustomUav;
import com.calletec.wartecmod.port.entity.EntityWarTechAircraft;
import com.calletec.wartecmod.port.entity.EntityWarTechBase;
import com.calletec.wartecmod.port.entity.EntityWarTechMissile;
import com.calletec.wartecmod.port.entity.WarTechEntityProfile;
import com.calletec.wartecmod.port.entity.WarTechEntityType;
import com.calletec.wartecmod.port.garrison.EntityGarrisonNpc;
import com.calletec.wartecmod.port.garrison.GarrisonAccess;
import com.calletec.wartecmod.port.garrison.GarrisonBudget;
import com.calletec.wartecmod.port.integration.NetworkTeamHelper;
import com.calletec.wartecmod.port.planning.PlanningAccessPolicy;
import com.calletec.wartecmod.port.uav.UavAirframe;

import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.world.World;

/** Rocket launcher and IGLA targeting, locking and reloading rules. */
public final class SupportWeapons {
    /**
     * Only static helpers live here, so construction is blocked.
     */
    private SupportWeapons() {}

    /**
     * The UAV check comes first, so a UAV never reaches the aircraft branch: a STRIKE airframe
     * gets 80, RECON 96, and any other airframe, including null, 48; an MQ-9 profile aircraft gets
     * 80 and every other entity 32.
     */
    public static float iglaDirectDamage(Entity entity) {
        if (entity instanceof EntityCustomUav) {
            UavAirframe f = ((EntityCustomUav) entity).getAirframeType();
            return f == UavAirframe.STRIKE ? 80.0F : f == UavAirframe.RECON ? 96.0F : 48.0F;
        }
        if (entity instanceof EntityWarTechAircraft
                && ((EntityWarTechAircraft) entity).getProfile() == WarTechEntityProfile.MQ_9_REAPER) {
            return 80.0F;
        }
        return 32.0F;
    }
    /**
     * True only for a player holding an IGLA whose ManualIff flag is set and whose stored
     * IffOperator UUID equals the holder's, so NPC holders always keep IFF on and one player's
     * override does not apply to another holder.
     */
    public static boolean iffDisabled(EntityLivingBase holder, ItemStack weapon) {
        NBTTagCompound nbt = InfantryWeapons.view(weapon);

        return holder instanceof EntityPlayer
                && weapon.func_77973_b() == InfantryContent.IGLA
                && nbt.func_74767_n("ManualIff")
                && nbt.func_186855_b("IffOperator")
                && holder.func_110124_au().equals(nbt.func_186857_a("IffOperator"));
    }
    /**
     * Refuses non-IGLA weapons and weapons mid-action. The flip is relative to the current holder:
     * if another player had switched IFF off, iffDisabled is false for this player, so the toggle
     * sets ManualIff true again and rewrites IffOperator to this player.
     */
    public static boolean toggleIff(EntityPlayerMP player, ItemStack weapon) {
        if (weapon.func_77973_b() != InfantryContent.IGLA || InfantryWeapons.busy(weapon)) {
            return false;
        }
        boolean enabled = !iffDisabled(player, weapon);
        NBTTagCompound nbt = InfantryWeapons.state(weapon);
        nbt.func_74757_a("ManualIff", enabled);
        nbt.func_186854_a("IffOperator", player.func_110124_au());
        // Any IFF change drops the lock, so a lock gained under the old mode cannot carry over
        // into the new one.
        nbt.func_74768_a("LockTicks", 0);
        nbt.func_74768_a("LockTarget", -1);
        // Marks the inventory dirty and pushes container changes so the client receives the
        // altered stack NBT.
        player.field_71071_by.func_70296_d();
        player.field_71069_bz.func_75142_b();
        // The "off" key is shown when manual mode was just enabled, since enabled means IFF checks
        // are now bypassed; the true flag sends it to the action bar.
        player.func_146105_b(new TextComponentTranslation(
                enabled ? "infantry.iff.off" : "infantry.iff.on"), true);
        return true;
    }
    /**
     * Checks run in order: self or same scoreboard team, then per-holder rules; an NPC holder
     * treats war-tech bases in its planning scope as friendly and defers the rest to
     * GarrisonAccess, while a player also accepts garrison NPCs of the same scope and network
     * teammates. Any other holder type counts only itself and teammates as friendly.
     */
    public static boolean friendly(EntityLivingBase holder, Entity target) {
        if (holder == target || holder.func_184191_r(target)) return true;
        if (holder instanceof EntityGarrisonNpc) {
            EntityGarrisonNpc npc = (EntityGarrisonNpc) holder;
            if (target instanceof EntityWarTechBase && PlanningAccessPolicy.same(npc.scope(),
                    PlanningAccessPolicy.scope((EntityWarTechBase) target))) return true;
            return GarrisonAccess.friendly(npc, target);
        }
        if (holder instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) holder;
            if (target instanceof EntityWarTechBase && PlanningAccessPolicy.same(PlanningAccessPolicy.scope(player),
                    PlanningAccessPolicy.scope((EntityWarTechBase) target))) return true;
            if (target instanceof EntityGarrisonNpc
                    && ((EntityGarrisonNpc) target).scope().equals(PlanningAccessPolicy.scope(player)))
                return true;
            return NetworkTeamHelper.isFriendly(NetworkTeamHelper.getPlayerTeam(player), target);
        }
        return false;
    }
    /**
     * Only war-tech entities typed GROUND_VEHICLE qualify; any other entity, and null, fails the
     * instanceof test.
     */
    public static boolean ground(Entity entity) {
        return entity instanceof EntityWarTechBase && ((EntityWarTechBase) entity).getEntityType() == WarTechEntityType.GROUND_VEHICLE;
    }
    public static boolean air(Entity target) {
        // Null, dead and on-ground entities are rejected before any type check, so a landed
        // aircraft is never an air target.
        if (target == null || !target.func_70089_S() || target.field_70122_E) return false;
        if (target instanceof EntityCustomUav) {
            EntityCustomUav u = (EntityCustomUav) target;
            // UAVs need health above zero and a legacy state other than 0 and 6.
            return u.getHealthValue() > 0.0F && u.getLegacyState() != 0 && u.getLegacyState() != 6;
        }
        if (target instanceof EntityWarTechAircraft) {
            return ((EntityWarTechAircraft) target).getHealthValue() > 0.0F;
        }
        if (target instanceof EntityWarTechMissile) {
            EntityWarTechMissile m = (EntityWarTechMissile) target;
            MissileProfile p = m.getMissileProfile();
            // Missiles qualify only while armed, with health left, and only for the three listed
            // profiles; every other entity type, including vanilla flyers, is not an air target.
            return m.isArmed() && m.getHealthValue() > 0.0F
                    && (p == MissileProfile.GERAN_2 || p == MissileProfile.GERAN_5
                        || p == MissileProfile.FP5);
        }
        return false;
    }
    /**
     * Aims at the bounding-box midpoint rather than the feet position, so cone and ray tests hit
     * the body of tall or airborne targets.
     */
    public static Vec3d center(Entity e) {
        AxisAlignedBB b = e.func_174813_aQ();
        return new Vec3d((b.field_72340_a + b.field_72336_d) * 0.5,
                (b.field_72338_b + b.field_72337_e) * 0.5,
                (b.field_72339_c + b.field_72334_f) * 0.5);
    }
    /**
     * Walks the chunk columns crossed by a sight ray and succeeds only if each
     * of them, together with its neighbouring chunks, is loaded.
     */
    public static boolean loadedRay(World world, Vec3d start, Vec3d end) {
        // Rays longer than 256 blocks are refused outright; within that length the column walk
        // crosses at most about 25 chunk columns, well inside the 64-step loop.
        if (start.func_72436_e(end) > 256.0D * 256.0D) return false;
        // Floor division keeps negative coordinates right: x = -1 maps to chunk -1, not 0.
        int x = MathHelper.func_76128_c(start.field_72450_a / 16.0D);
        int z = MathHelper.func_76128_c(start.field_72449_c / 16.0D);
        // Each visited column is checked together with its 3x3 neighbourhood.
        final int GUARD_CHUNK_RADIUS = 1;
        int endX = MathHelper.func_76128_c(end.field_72450_a / 16.0D);
        int endZ = MathHelper.func_76128_c(end.field_72449_c / 16.0D);
        double dx = end.field_72450_a - start.field_72450_a;
        double dz = end.field_72449_c - start.field_72449_c;
        int stepX = dx > 0.0D ? 1 : dx < 0.0D ? -1 : 0;
        int stepZ = dz > 0.0D ? 1 : dz < 0.0D ? -1 : 0;
        // nextX is the ray parameter t (0 at start, 1 at end) where the next x chunk boundary is
        // crossed. Example: start x = 10, dx = 40 gives t = (16 - 10) / 40 = 0.15.
        double nextX = stepX == 0 ? Double.POSITIVE_INFINITY
                : ((x + (stepX > 0 ? 1 : 0)) * 16.0D - start.field_72450_a) / dx;
        double nextZ = stepZ == 0 ? Double.POSITIVE_INFINITY
                : ((z + (stepZ > 0 ? 1 : 0)) * 16.0D - start.field_72449_c) / dz;
        // deltaX is the t spent crossing one full chunk; for dx = 40 that is 16 / 40 = 0.4, so the
        // following boundary sits at 0.55. A zero step uses infinity so that axis never advances.
        double deltaX = stepX == 0 ? Double.POSITIVE_INFINITY : 16.0D / Math.abs(dx);
        double deltaZ = stepZ == 0 ? Double.POSITIVE_INFINITY : 16.0D / Math.abs(dz);
        /* Bounded walk; the ray length is capped above. */
        for (int step = 0; step < 64; step++) {
            for (int ox = -GUARD_CHUNK_RADIUS; ox <= GUARD_CHUNK_RADIUS; ox++) {
                for (int oz = -GUARD_CHUNK_RADIUS; oz <= GUARD_CHUNK_RADIUS; oz++) {
                    // Only the chunk matters for the loaded test, so y is fixed at 64.
                    if (!world.func_175667_e(new BlockPos((x + ox) * 16, 64, (z + oz) * 16))) {
                        return false;
                    }
                }
            }
            // Success requires that the end column and its neighbours were checked.
            if (x == endX && z == endZ) return true;
            // When both boundaries fall at the same t the ray passes a corner, so both axes
            // advance together; the 3x3 guard still covers the two columns touched only at that
            // corner.
            if (Math.abs(nextX - nextZ) < 1.0e-10D) {
                x += stepX; z += stepZ; nextX += deltaX; nextZ += deltaZ;
            } else if (nextX < nextZ) {
                x += stepX; nextX += deltaX;
            } else {
                z += stepZ; nextZ += deltaZ;
            }
        }
        // A walk that has not reached the end column within 64 steps fails closed.
        return false;
    }
    public static boolean clearRay(World world, Vec3d start, Vec3d end) {
        // The loaded check runs first so the block trace never reads unloaded chunks; a null
        // result means no collidable block lies between the points.
        return loadedRay(world, start, end) && world.func_147447_a(start, end, false, true, false) == null;
    }

    /**
     * The public overload always applies IFF filtering.
     */
    public static boolean visible(EntityLivingBase holder, Entity target, double range, double minimumDot) {
        return visible(holder, target, range, minimumDot, false);
    }

    private static boolean visible(EntityLivingBase holder, Entity target, double range, double minimumDot,
                                   boolean ignoreIff) {
        // Cheap rejections come first: identity, liveness, friendliness, squared range, and
        // whether the target's chunk is loaded.
        if (target == null || target == holder || !target.func_70089_S()
                || (!ignoreIff && friendly(holder, target))
                || holder.func_70068_e(target) > range * range
                || !holder.field_70170_p.func_175667_e(target.func_180425_c())) return false;
        Vec3d eye = holder.func_174824_e(1.0F);
        Vec3d to = center(target).func_178788_d(eye);
        // Rejects targets within 4 blocks (16 squared) and targets outside the view cone;
        // minimumDot is the cosine of the cone half-angle, and 0.9903 is about 8 degrees.
        if (to.func_189985_c() <= 16.0D
                || holder.func_70040_Z().func_72430_b(to.func_72432_b()) < minimumDot) return false;
        return clearRay(holder.field_70170_p, eye, center(target));
    }

    public static Entity target(EntityLivingBase holder, ItemStack weapon) {
        NBTTagCompound n = InfantryWeapons.view(weapon);
        // An id with no loaded entity, including the stored -1, yields null.
        return holder.field_70170_p.func_73045_a(n.func_74762_e("LockTarget"));
    }

    public static void lockTick(EntityLivingBase holder, ItemStack weapon, boolean ads) {
        NBTTagCompound nbt = InfantryWeapons.state(weapon);
        Entity target = target(holder, weapon);
        // A lock builds only while aiming down sights, not mid-action, and with ammunition loaded;
        // otherwise both lock fields are cleared.
        boolean active = ads && !InfantryWeapons.busy(weapon) && InfantryWeapons.ammunition(weapon) > 0;
        if (!active) {
            nbt.func_74768_a("LockTicks", 0);
            nbt.func_74768_a("LockTarget", -1);
            return;
        }
        boolean ignoreIff = iffDisabled(holder, weapon);
        // The held target survives only while it is still an air target inside 192 blocks and the
        // 8-degree cone with a clear ray.
        if (!air(target) || !visible(holder, target, 192.0D, 0.9903D, ignoreIff)) {
            target = null;
            nbt.func_74768_a("LockTicks", 0);
            nbt.func_74768_a("LockTarget", -1);
        }
        // Searches run every fifth tick, staggered by entity id so holders do not all scan at
        // once; id 7 scans at tick 3 because 10 % 5 == 0.
        if (target == null && (holder.field_70173_aa + holder.func_145782_y()) % 5 == 0) {
            // best starts at the cone threshold and is passed as minimumDot, so each accepted
            // candidate must sit closer to the crosshair than the last; the winner is the most
            // centred target, not the nearest.
            double best = 0.9903D;
            for (Entity candidate : holder.field_70170_p.func_72839_b(holder,
                    holder.func_174813_aQ().func_186662_g(192.0D))) {
                if (air(candidate) && visible(holder, candidate, 192.0D, best, ignoreIff)) {
                    Vec3d toCandidate = center(candidate).func_178788_d(holder.func_174824_e(1.0F));
                    double dot = holder.func_70040_Z().func_72430_b(toCandidate.func_72432_b());
                    if (dot > best) { best = dot; target = candidate; }
                }
            }
            if (target != null) nbt.func_74768_a("LockTarget", target.func_145782_y());
        }
        // LockTicks rises by one per tick and saturates at 40, the value launch requires, so a
        // lock takes 40 ticks, two seconds at 20 ticks per second, held on target.
        if (target != null) nbt.func_74768_a("LockTicks", Math.min(40, nbt.func_74762_e("LockTicks") + 1));
    }

    public static boolean launch(EntityLivingBase holder, ItemStack weapon, Vec3d lineOfSight, boolean ads) {
        NBTTagCompound nbt = InfantryWeapons.state(weapon);
        boolean igla = weapon.func_77973_b() == InfantryContent.IGLA;
        Entity igTarget = igla ? target(holder, weapon) : null;
        // IGLA shots need sights, a full lock and a target that still passes the air and
        // visibility rules; other launchers carry no target and fire along lineOfSight.
        if (igla && (!ads || nbt.func_74762_e("LockTicks") < 40 || !air(igTarget)
                || !visible(holder, igTarget, 192.0D, 0.9903D, iffDisabled(holder, weapon)))) return false;
        /* Cap the number of rockets in the surrounding area. */
        if (holder.field_70170_p.func_72872_a(EntityInfantryRocket.class,
                holder.func_174813_aQ().func_186662_g(256.0D)).size() >= 64) return false;
        EntityInfantryRocket rocket = new EntityInfantryRocket(holder.field_70170_p);
        rocket.configure(holder, igTarget, lineOfSight, igla);
        // Manual targeting is enabled only for an IGLA whose holder has switched IFF off.
        rocket.allowManualTarget(igla && iffDisabled(holder, weapon));
        // Returns the world's spawn result, so callers learn whether a rocket actually entered the
        // world.
        return holder.field_70170_p.func_72838_d(rocket);
    }

    public static boolean reload(EntityLivingBase holder, IInventory inventory, ItemStack weapon) {
        // Reloading starts only on an idle, empty weapon.
        if (InfantryWeapons.busy(weapon) || InfantryWeapons.ammunition(weapon) > 0) return false;
        int found = -1;
        // Garrison NPC inventories are searched over their first 17 slots only; other inventories
        // over their full size.
        for (int i = 0; i < (inventory instanceof EntityGarrisonNpc ? 17 : inventory.func_70302_i_()); i++) {
            // In a player inventory, slots 0 to 35 and the offhand slot 40 are searched; 36 to 39
            // are skipped.
            if (inventory instanceof InventoryPlayer && !(i < 36 || i == 40)) continue; /* skip player armour slots */
            if (inventory.func_70301_a(i).func_77973_b() == InfantryContent.magazineFor(weapon)) { found = i; break; }
        }
        if (found < 0) return false;
        NBTTagCompound nbt = InfantryWeapons.state(weapon);
        // One magazine is taken from the slot and stored on the weapon as Reserved, so it leaves
        // the inventory at once and is chambered later by reloadStep.
        nbt.func_74782_a("Reserved", inventory.func_70298_a(found, 1).func_77955_b(new NBTTagCompound()));
        nbt.func_74778_a("Action", "reload");
        nbt.func_74757_a("EmptyReload", true);
        nbt.func_74768_a("Elapsed", 0);
        nbt.func_74768_a("Phase", 0);
        // The whole action lasts 108 ticks for the IGLA and 80 for other launchers; Phase 0 marks
        // the magazine as not yet chambered.
        nbt.func_74768_a("Duration", weapon.func_77973_b() == InfantryContent.IGLA ? 108 : 80);
        nbt.func_74772_a("ActionStart", holder.field_70170_p.func_82737_E());
        inventory.func_70296_d();
        return true;
    }

    /**
     * Called with the ticks elapsed in the reload; at tick 25 for the IGLA or 53 for others, and
     * only while Phase is 0, the reserved magazine becomes one chambered round and Phase moves to
     * 1 so this runs once.
     */
    public static void reloadStep(EntityLivingBase holder, IInventory inventory, ItemStack weapon, int elapsed) {
        NBTTagCompound nbt = InfantryWeapons.state(weapon);
        int duration = weapon.func_77973_b() == InfantryContent.IGLA ? 25 : 53;
        if (elapsed < duration || nbt.func_74762_e("Phase") != 0) return;
        ItemStack reserved = new ItemStack(nbt.func_74775_l("Reserved"));
        nbt.func_82580_o("Reserved");
        // A missing or empty reserved stack loads no round, yet the phase still advances.
        if (!reserved.func_190926_b()) nbt.func_74768_a("Chamber", 1);
        nbt.func_74768_a("Phase", 1);
        inventory.func_70296_d();
        InfantryEvents.broadcast(holder, 6, nbt.func_74762_e("Shots"));
    }

    public static Entity specialtyTarget(EntityGarrisonNpc npc, ItemStack weapon) {
        // Picks a target for an NPC's launcher: the IGLA seeks air targets within 192 blocks,
        // other launchers ground vehicles within 128.
        if (!Arsenal.launcher(weapon) || !npc.infantryReady()) return null;
        boolean air = weapon.func_77973_b() == InfantryContent.IGLA;
        double range = air ? 192.0D : 128.0D;
        NBTTagCompound data = npc.getEntityData();
        Entity remembered = npc.field_70170_p.func_73045_a(data.func_74762_e(air ? "AirContact" : "ArmorContact"));
        // The remembered contact in the NPC's entity data is reused while it still qualifies;
        // policy 2 accepts targets with no network team, any other policy only targets that have
        // one.
        if (remembered != null && (air ? air(remembered) : ground(remembered))
                && remembered.func_70089_S() && !friendly(npc, remembered)
                && npc.func_70068_e(remembered) < range * range
                && (npc.policy == 2 || !NetworkTeamHelper.getEntityTeam(remembered).isEmpty())
                && clearRay(npc.field_70170_p, npc.func_174824_e(1.0F), center(remembered))
        ) return remembered;
        String due = air ? "AirSearchAt" : "ArmorSearchAt";
        long now = npc.field_70170_p.func_82737_E();
        // The due key holds the next world time a scan may run, and a scan also needs a slice of
        // the GarrisonBudget.
        if (now < data.func_74763_f(due) || !GarrisonBudget.take(npc.field_70170_p, false)) return null;
        // The next scan is booked before scanning, so even a fruitless search waits 10 ticks.
        data.func_74772_a(due, now + 10L);
        Entity best = null;
        // nearest starts at the squared range with a strict comparison, so a target exactly at
        // range is excluded and the closest candidate wins.
        double nearest = range * range;
        for (Entity candidate : npc.field_70170_p.func_72839_b(npc,
                npc.func_174813_aQ().func_186662_g(range))) {
            if ((air ? air(candidate) : ground(candidate)) && candidate.func_70089_S()
                    && !friendly(npc, candidate)
                    && (npc.policy == 2 || !NetworkTeamHelper.getEntityTeam(candidate).isEmpty())
                    && npc.func_70068_e(candidate) < nearest
                    && clearRay(npc.field_70170_p, npc.func_174824_e(1.0F), center(candidate))) {
                nearest = npc.func_70068_e(candidate);
                best = candidate;
            }
        }
        // Storing -1 when nothing qualifies clears the remembered contact.
        data.func_74768_a(air ? "AirContact" : "ArmorContact", best == null ? -1 : best.func_145782_y());
        return best;
    }

    public static void npcTick(EntityGarrisonNpc npc, ItemStack weapon) {
        if (!npc.infantryReady()) {
            npc.setWeaponAim(false);
            // With ads false, lockTick clears any IGLA lock while the NPC is not ready.
            if (weapon.func_77973_b() == InfantryContent.IGLA) lockTick(npc, weapon, false);
            return;
        }
        Entity target = null;
        if (weapon.func_77973_b() == InfantryContent.IGLA) {
            // The stored lock target is reused here without a range or ray check; the range gate
            // below and lockTick apply those.
            target = target(npc, weapon);
            if (!air(target) || friendly(npc, target)) target = null;
            // Searches run every tenth tick, staggered by entity id, and pick the nearest
            // qualifying air target.
            if (target == null && (npc.field_70173_aa + npc.func_145782_y()) % 10 == 0) {
                double nearest = 192.0D * 192.0D;
                for (Entity candidate : npc.field_70170_p.func_72839_b(npc,
                        npc.func_174813_aQ().func_186662_g(192.0D))) {
                    if (air(candidate) && !friendly(npc, candidate) && (npc.policy == 2
                            || !NetworkTeamHelper.getEntityTeam(candidate).isEmpty())
                            && npc.func_70068_e(candidate) < nearest
                            && clearRay(npc.field_70170_p, npc.func_174824_e(1.0F), center(candidate))) {
                        nearest = npc.func_70068_e(candidate); target = candidate;
                    }
                }
            }
        } else {
            NBTTagCompound n = InfantryWeapons.state(weapon);
            target = npc.field_70170_p.func_73045_a(n.func_74762_e("GroundTarget"));
            // The remembered ground target is kept only while it is alive, hostile, within 128
            // blocks and in clear sight.
            if (!ground(target) || !target.func_70089_S() || friendly(npc, target)
                    || npc.func_70068_e(target) >= 128.0D * 128.0D
                    || !clearRay(npc.field_70170_p, npc.func_174824_e(1.0F),
                        center(target))) target = null;
            if (target == null && (npc.field_70173_aa + npc.func_145782_y()) % 10 == 0) {
                double nearest = 128.0D * 128.0D;
                for (EntityWarTechBase candidate : npc.field_70170_p.func_72872_a(
                        EntityWarTechBase.class, npc.func_174813_aQ().func_186662_g(128.0D))) {
                    if (ground(candidate) && candidate.func_70089_S() && !friendly(npc, candidate)
                            && (npc.policy == 2
                            || !NetworkTeamHelper.getEntityTeam(candidate).isEmpty())
                            && npc.func_70068_e(candidate) < nearest
                            && clearRay(npc.field_70170_p, npc.func_174824_e(1.0F),
                                center(candidate))) {
                        nearest = npc.func_70068_e(candidate); target = candidate;
                    }
                }
            }
            // The chosen id, or -1, is written back so the next tick can reuse it.
            n.func_74768_a("GroundTarget", target == null ? -1 : target.func_145782_y());
            // With no vehicle target, the NPC's attack target is used; it skips the ground check
            // but still passes the gate below.
            if (target == null) target = npc.func_70638_az();
        }
        // Final gate: the target must be alive, hostile and within the weapon's own range from
        // Arsenal.
        if (target == null || !target.func_70089_S() || friendly(npc, target)
                || npc.func_70068_e(target) > Arsenal.range(weapon) * Arsenal.range(weapon)) {
            npc.setWeaponAim(false);
            if (weapon.func_77973_b() == InfantryContent.IGLA) lockTick(npc, weapon, false);
            return;
        }
        npc.militaryStatus("contact");
        Vec3d direction = center(target).func_178788_d(npc.func_174824_e(1.0F));
        // RPG shots lead the target using its motion; a null aim means no firing solution, so the
        // NPC lowers the weapon.
        if (weapon.func_77973_b() == InfantryContent.RPG) {
            direction = RpgBallistics.aim(direction,
                    new Vec3d(target.field_70159_w, target.field_70181_x, target.field_70179_y));
            if (direction == null) { npc.setWeaponAim(false); return; }
        }
        // Yaw follows the game's convention of 0 facing +z; pitch is negative upward. Direction
        // (0, 1, 1) gives yaw 0 and pitch -45.
        float yaw = (float) Math.toDegrees(Math.atan2(-direction.field_72450_a, direction.field_72449_c));
        float pitch = (float) -Math.toDegrees(Math.atan2(direction.field_72448_b,
                Math.sqrt(direction.field_72450_a * direction.field_72450_a
                        + direction.field_72449_c * direction.field_72449_c)));
        npc.turnWeaponToward(yaw, pitch);
        // Lined up means head yaw and pitch are both within 3 degrees; the wrap makes 359 versus 1
        // a 2-degree gap.
        boolean lined = Math.abs(MathHelper.func_76142_g(yaw - npc.field_70759_as)) < 3.0F
                && Math.abs(pitch - npc.field_70125_A) < 3.0F;
        if (weapon.func_77973_b() == InfantryContent.IGLA) {
            NBTTagCompound n = InfantryWeapons.state(weapon);
            // Switching target restarts the lock count. lockTick runs only while lined up, so the
            // lock builds only while on target; off target the count restarts but the target is kept.
            if (n.func_74762_e("LockTarget") != target.func_145782_y()) {
                n.func_74768_a("LockTicks", 0); n.func_74768_a("LockTarget", target.func_145782_y());
            }
            if (lined) lockTick(npc, weapon, true); else n.func_74768_a("LockTicks", 0);
        }
        // An empty weapon starts a reload from the NPC's own inventory and skips firing this tick.
        if (InfantryWeapons.ammunition(weapon) == 0) { reload(npc, npc, weapon); return; }
        if (lined && clearRay(npc.field_70170_p, npc.func_174824_e(1.0F), center(target))) {
            /* Hold fire when the target is closer than the minimum firing distance. */
            if (npc.func_70068_e(target) < 10.0D * 10.0D) return;
            // Holds fire while any live, collidable friendly stands within 6 blocks of the
            // target's box.
            for (Entity friend : npc.field_70170_p.func_72839_b(npc,
                    target.func_174813_aQ().func_186662_g(6.0D))) {
                if (!friend.field_70128_L && friend.func_70067_L() && friendly(npc, friend)) return;
            }
            Vec3d start = npc.func_174824_e(1.0F), end = center(target);
            // The query box spans the firing segment grown by 0.35 as a broad pass; a friendly
            // blocks the shot only if its box, grown by 0.25, actually meets the segment.
            for (Entity friend : npc.field_70170_p.func_72839_b(npc,
                    new AxisAlignedBB(start.field_72450_a, start.field_72448_b, start.field_72449_c,
                    end.field_72450_a, end.field_72448_b, end.field_72449_c).func_186662_g(0.35D))) {
                if (friend != target && !friend.field_70128_L && friend.func_70067_L()
                        && friendly(npc, friend)
                        && friend.func_174813_aQ().func_186662_g(0.25D).func_72327_a(start, end) != null) return;
            }
            InfantryWeapons.fire(npc, weapon, direction, true);
        }
    }

}

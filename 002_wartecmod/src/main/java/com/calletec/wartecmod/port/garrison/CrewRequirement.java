/*
 * Decides whether a war-tech entity or block machine may operate because a garrison NPC of the
 * right role is crewing it. role maps a target to the GarrisonRole it needs, or to null when it
 * needs no crew. On the server, available checks the world option and the target's health and
 * owner scope, then looks for an on-duty NPC near the target; clients only read the synced
 * crew-blocked flag. Aircraft are served only by a pilot riding them, and other targets by an NPC
 * within 12 blocks with line of sight that is either assigned to that target or free and has it as
 * its nearest usable target.
 */
package com.calletec.wartecmod.port.garrison;

import com.calletec.wartecmod.port.entity.EntityCustomUav;
import com.calletec.wartecmod.port.entity.EntityModernVehicle;
import com.calletec.wartecmod.port.entity.EntityStrategicTel;
import com.calletec.wartecmod.port.entity.EntityTubeArtillery;
import com.calletec.wartecmod.port.entity.EntityWarTechAircraft;
import com.calletec.wartecmod.port.entity.EntityWarTechBase;
import com.calletec.wartecmod.port.entity.WarTechEntityProfile;
import com.calletec.wartecmod.port.gameplay.TileEntityMissileSilo;
import com.calletec.wartecmod.port.gameplay.TileEntityWarTechMachine;
import com.calletec.wartecmod.port.planning.PlanningAccessPolicy;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.world.World;

public final class CrewRequirement
{
    private CrewRequirement() {
        /* Utility type with no instances. */
    }

    /**
     * The first matching test wins, and the UAV and TEL types are tested before all others, so
     * they never need crew. A null result is treated by available as always available. For block
     * machines a legacy name containing "radar" needs a signalman even when the machine is also an
     * animated SAM, because that test comes first.
     */
    public static GarrisonRole role(
        Object target
    ) {
        if (
            target instanceof EntityCustomUav
            || target instanceof EntityStrategicTel
        ) {
            return null;
        }
        if (target instanceof EntityWarTechAircraft) {
            return ((EntityWarTechAircraft) target).getProfile()
                == WarTechEntityProfile.MQ_9_REAPER
                ? null : GarrisonRole.PILOT;
        }
        if (target instanceof EntityTubeArtillery) {
            return GarrisonRole.ARTILLERIST;
        }
        if (target instanceof EntityModernVehicle) {
            EntityModernVehicle vehicle =
                (EntityModernVehicle) target;
            return vehicle.modernProfile().isRadar()
                ? GarrisonRole.SIGNALMAN
                : GarrisonRole.ROCKET_TROOPER;
        }
        if (target instanceof EntityWarTechBase) {
            switch (((EntityWarTechBase) target).getProfile()) {
            case MOBILE_ARTILLERY:
                return GarrisonRole.ARTILLERIST;
            case MOBILE_AIR_DEFENSE:
                return GarrisonRole.ROCKET_TROOPER;
            case RADAR_TRUCK:
            case S400_RADAR:
            case COMMAND_TRUCK:
            case ELECTRONIC_WARFARE:
                return GarrisonRole.SIGNALMAN;
            default:
                return null;
            }
        }
        if (target instanceof TileEntityMissileSilo) {
            return ((TileEntityMissileSilo) target).isDefenseMode()
                ? GarrisonRole.ROCKET_TROOPER : null;
        }
        if (target instanceof TileEntityWarTechMachine) {
            TileEntityWarTechMachine machine =
                (TileEntityWarTechMachine) target;
            String name = machine.getLegacyMachineName();
            return name.contains("radar")
                ? GarrisonRole.SIGNALMAN
                : machine.isAnimatedSam()
                    || name.contains("vlsexhaust")
                    ? GarrisonRole.ROCKET_TROOPER : null;
        }
        return null;
    }

    /**
     * Objects that are neither entities nor tile entities give null, which makes available report
     * them as available.
     */
    private static World world(
        Object target
    ) {
        return target instanceof Entity
            ? ((Entity) target).field_70170_p
            : target instanceof TileEntity
                ? ((TileEntity) target).func_145831_w()
                : null;
    }

    /**
     * Anything that is not an entity is treated as a tile entity and placed at the horizontal
     * centre of its block's bottom face, e.g. block (10, 64, -3) gives (10.5, 64, -2.5).
     */
    private static Vec3d position(
        Object target
    ) {
        return target instanceof Entity
            ? ((Entity) target).func_174791_d()
            : new Vec3d(((TileEntity) target).func_174877_v())
                .func_72441_c(.5D, 0.0D, .5D);
    }

    private static String scope(
        Object target
    ) {
        return target instanceof EntityWarTechBase
            ? PlanningAccessPolicy.scope(
                (EntityWarTechBase) target)
            : PlanningAccessPolicy.scope(
                (TileEntity) target);
    }

    /**
     * Among entities, only an EntityWarTechBase can count as alive, and only when it is not dead
     * and has health above zero. A tile entity is alive while it is not invalidated, and any other
     * object is reported as not alive.
     */
    private static boolean alive(
        Object target
    ) {
        return target instanceof EntityWarTechBase
            ? !((Entity) target).field_70128_L
                && ((EntityWarTechBase) target).getHealthValue() > 0.0F
            : target instanceof TileEntity
                && !((TileEntity) target).func_145837_r();
    }

    /**
     * An entity target matches by its UUID against serviceTarget, and a block target matches by
     * position against serviceBlock.
     */
    private static boolean explicit(
        EntityGarrisonNpc npc,
        Object target
    ) {
        return target instanceof Entity
            ? npc.serviceTarget != null
                && npc.serviceTarget.equals(
                    ((Entity) target).func_110124_au())
            : npc.serviceBlock != null
                && npc.serviceBlock.equals(
                    ((TileEntity) target).func_174877_v());
    }

    private static boolean free(
        EntityGarrisonNpc npc
    ) {
        return npc.serviceTarget == null
            && npc.serviceBlock == null;
    }

    /**
     * Every condition must hold for an NPC to count as crew. Health must exceed 35% of maximum, so
     * with 20 max health it needs more than 7. With shifts on and rest set, NPCs alternate in
     * 6000-tick blocks by the lowest UUID bit: at world time 12500 the block is 2, so bit 0 gives
     * 2 and the NPC is on duty, while bit 1 gives 3 and it rests.
     */
    private static boolean duty(
        EntityGarrisonNpc npc,
        GarrisonRole role,
        String scope
    ) {
        long now = npc.field_70170_p.func_82737_E();
        return npc.func_70089_S()
            && !npc.func_175446_cd()
            && npc.role() == role
            && npc.order == GarrisonOrder.SERVICE
            && npc.trainingRole == null
            && npc.career().course == 0
            && npc.func_110143_aJ()
                > npc.func_110138_aP() * .35F
            && npc.func_70638_az() == null
            && !GarrisonPlanning.busy(npc)
            && npc.career().fatigue < 95
            && npc.career().stress < 90
            && npc.scope().equals(scope)
            && (
                !npc.shifts || npc.rest == null
                    || (now / 6000L
                        + (npc.func_110124_au()
                            .getLeastSignificantBits() & 1L)
                    & 1L) != 1L);
    }

    /**
     * Traces blocks from the NPC's eyes to one block above the target point. A clear ray passes,
     * and for tile entities a hit also passes when GarrisonSpecialists.surface accepts the hit
     * block for the target's position.
     */
    private static boolean visible(
        EntityGarrisonNpc npc,
        Object target
    ) {
        Vec3d point = position(target);
        RayTraceResult hit =
            npc.field_70170_p.func_147447_a(
                npc.func_174824_e(1.0F),
                point.func_72441_c(0.0D, 1.0D, 0.0D),
                false, true, false);
        return hit == null
            || (
                target instanceof TileEntity
                    && GarrisonSpecialists.surface(
                        npc.field_70170_p,
                        ((TileEntity) target).func_174877_v(),
                        hit.func_178782_a()));
    }

    /**
     * 144.0 is a squared distance, so the target must lie within 12 blocks; its role and scope
     * must both equal the NPC's.
     */
    private static boolean usable(
        EntityGarrisonNpc npc,
        Object target
    ) {
        return npc.func_174791_d().func_72436_e(
                position(target)) <= 144.0D
            && alive(target)
            && role(target) == npc.role()
            && npc.scope().equals(scope(target))
            && visible(npc, target);
    }

    /**
     * "e:" plus the UUID for entities, "b:" plus the packed block position for tile entities;
     * nearest uses it to break distance ties.
     */
    private static String key(
        Object target
    ) {
        return target instanceof Entity
            ? "e:" + ((Entity) target).func_110124_au()
            : "b:" + ((TileEntity) target).func_174877_v()
                .func_177986_g();
    }

    /**
     * The requested target starts as best without being tested. The scan covers EntityWarTechBase
     * entities in a box grown 12 by 8 by 12 around the NPC plus every loaded tile entity. A usable
     * candidate wins when more than 1e-6 closer, or equally close with a smaller key, so the
     * choice is repeatable. Example: a free NPC 3 blocks from usable B and 5 from requested A
     * returns B and does not crew A.
     */
    private static Object nearest(
        EntityGarrisonNpc npc,
        Object requested
    ) {
        Object best = requested;
        double distance = npc.func_174791_d().func_72436_e(
            position(best));
        String bestKey = key(best);
        List<Object> objects = new ArrayList<Object>();
        objects.addAll(npc.field_70170_p.func_72872_a(
            EntityWarTechBase.class,
            npc.func_174813_aQ().func_72314_b(12.0D, 8.0D, 12.0D)));
        objects.addAll(npc.field_70170_p.field_147482_g);
        for (Object candidate : objects) {
            if (candidate == requested || !usable(npc, candidate)) {
                continue;
            }
            double candidateDistance =
                npc.func_174791_d().func_72436_e(
                    position(candidate));
            String candidateKey = key(candidate);
            if (
                candidateDistance < distance - 1.0e-6D
                    || (
                        Math.abs(candidateDistance - distance)
                            < 1.0e-6D
                            && candidateKey.compareTo(bestKey) < 0
                    )
            ) {
                best = candidate;
                distance = candidateDistance;
                bestKey = candidateKey;
            }
        }
        return best;
    }

    /**
     * Any passenger that is a garrison NPC on pilot duty for the aircraft's scope is enough; an
     * empty scope never passes.
     */
    public static boolean seatedPilot(
        EntityWarTechAircraft plane
    ) {
        String owner = scope(plane);
        if (owner.isEmpty()) {
            return false;
        }
        for (net.minecraft.entity.Entity entity
            : plane.func_184188_bt()
        ) {
            if (entity instanceof EntityGarrisonNpc
                && duty(
                    (EntityGarrisonNpc) entity,
                    GarrisonRole.PILOT, owner))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * On the server, a crewed target is available when an on-duty crew member
     * of the required role can serve it: either one explicitly assigned to it,
     * or a free one for whom it is the nearest usable target. Clients rely on
     * the synced crew-blocked flag.
     */
    public static boolean available(
        Object target
    ) {
        World world = world(target);
        GarrisonRole required = role(target);
        if (required == null || world == null) {
            return true;
        }
        // Client side answers from synced flags only; targets that are neither bases nor war-tech
        // machines count as available there.
        if (world.field_72995_K) {
            return target instanceof EntityWarTechBase
                ? !((EntityWarTechBase) target).isCrewBlocked()
                : !(target instanceof TileEntityWarTechMachine)
                    || !((TileEntityWarTechMachine) target)
                        .isCrewBlocked();
        }
        if (!WarTechOptions.get(world).crewRequired()) {
            return true;
        }
        if (!alive(target)) {
            return false;
        }
        String owner = scope(target);
        if (owner.isEmpty()) {
            return false;
        }
        // role returns PILOT only for EntityWarTechAircraft, so this cast holds.
        if (required == GarrisonRole.PILOT) {
            return seatedPilot(
                (EntityWarTechAircraft) target);
        }
        // The box spans 12 blocks horizontally and 8 vertically around the target, the same extent
        // nearest scans around each NPC.
        Vec3d point = position(target);
        AxisAlignedBB area = new AxisAlignedBB(
            point.field_72450_a - 12.0D,
            point.field_72448_b - 8.0D,
            point.field_72449_c - 12.0D,
            point.field_72450_a + 12.0D,
            point.field_72448_b + 8.0D,
            point.field_72449_c + 12.0D);
        for (EntityGarrisonNpc npc
            : world.func_72872_a(
                EntityGarrisonNpc.class, area)
        ) {
            // NPCs riding anything are skipped, so a seated pilot never counts as ground crew.
            if (!duty(npc, required, owner)
                || npc.func_184218_aH()
                || !usable(npc, target)
            ) {
                continue;
            }
            // An assigned NPC always serves its target, but a free NPC serves only the target it
            // finds nearest, so one free NPC cannot make several nearby targets available.
            if (
                explicit(npc, target)
                    || (
                        free(npc)
                            && nearest(npc, target) == target
                    )
            ) {
                return true;
            }
        }
        return false;
    }

    /**
     * available returns true whenever role is null, so role(target) is non-null when the message
     * is built.
     */
    public static boolean require(
        Object target,
        EntityPlayer player
    ) {
        boolean ok = available(target);
        if (!ok && player != null) {
            player.func_145747_a(
                new TextComponentTranslation(
                        "calletec.menu.crew_needed",
                        new TextComponentTranslation(
                                "garrison.role."
                                    + role(target).name())));
        }
        return ok;
    }
}

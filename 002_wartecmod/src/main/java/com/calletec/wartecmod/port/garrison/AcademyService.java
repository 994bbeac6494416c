/*
 * Dispatches one manage request from a garrison container by its Action string and returns a
 * status code, where an empty string means success and any other string names why it was refused.
 * Every request first needs management access to the container's scope. Actions starting with
 * staff_ reshape a selected unit and its leaf units, guarded by scope, the unit's revision and its
 * busy state. All other actions work on the training academy of the base behind the container's
 * terminal, guarded by the academy revision. Point, instructor and pause fall through to a shared
 * revision bump, while cancel, cohort enrolment and enqueue return their own result early.
 */
package com.calletec.wartecmod.port.garrison;

import java.util.Arrays;
import java.util.UUID;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Items;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;

/** Server-side handling of academy and unit staffing requests. */
public final class AcademyService {
    private AcademyService() {}

    public static String handle(EntityPlayerMP player, GarrisonContainer container, NBTTagCompound message) {
        if (!GarrisonAccess.manage(player, container.scope)) return "access";
        MilitaryOrganization org = MilitaryOrganization.get(player.field_70170_p);
        // The unit is looked up once and reused by the staff_ branches and by academy_unit; it is
        // null when the Unit check on the message fails or the id is not a key of org.units.
        MilitaryOrganization.Unit target = message.func_186855_b("Unit")
                ? org.units.get(message.func_186857_a("Unit")) : null;
        String action = message.func_74779_i("Action");
        // Every staff_ action requires the same three checks: the unit must be in the container's
        // scope, the client's UnitRevision must match so edits from a stale view get "revision",
        // and a busy unit is refused.
        if (action.startsWith("staff_")) {
            if (target == null || !target.scope.equals(container.scope))
                return "select_unit";
            if (target.revision != message.func_74762_e("UnitRevision"))
                return "revision";
            if (org.busy(player.field_70170_p, target))
                return "busy";
            // staff_expand turns an empty platoon into three RIFLE squads named "<platoon name> /
            // 1" to "/ 3", each copying the platoon's bases and uniform.
            if (action.equals("staff_expand")) {
                // A unit that already has any child unit is refused, so expansion can succeed only
                // once per platoon.
                for (MilitaryOrganization.Unit unit : org.units.values())
                    if (target.id.equals(unit.parent))
                        return "academy_structure";
                java.util.List<MilitaryOrganization.Unit> permanentLeaves =
                        UnitEstablishment.leaves(org, target);
                // Also requires a PLATOON with no direct members, a leaves list of exactly one
                // entry, and room for three more units under the cap of 128; e.g. with 126 units,
                // 126 + 3 = 129 > 128 fails.
                if (target.echelon != MilitaryOrganization.Echelon.PLATOON
                        || !target.members.isEmpty() || permanentLeaves.size() != 1
                        || org.units.size() + 3 > 128)
                    return "academy_structure";
                for (int lane = 1; lane <= 3; lane++) {
                    MilitaryOrganization.Unit squad = org.create(
                            container.scope, target.name + " / " + lane,
                            MilitaryOrganization.Echelon.SQUAD);
                    squad.parent = target.id;
                    squad.establishment = UnitEstablishment.RIFLE.name();
                    squad.bases.addAll(target.bases);
                    squad.uniform = target.uniform;
                }
                // Bumping the revision makes clients still showing the platoon without squads get
                // "revision" on their next edit.
                target.revision++;
                org.func_76185_a();
                return "";
            }
            // staff_template applies a named establishment to every leaf and switches their auto
            // refill off; an unknown Template name is caught and reported as "invalid".
            if (action.equals("staff_template")) {
                UnitEstablishment template;
                try {
                    template = UnitEstablishment.valueOf(message.func_74779_i("Template"));
                } catch (Exception ex) {
                    return "invalid";
                }
                // All members of every leaf are checked before any leaf changes, so one member in
                // active academy training blocks the whole change rather than leaving it half
                // applied.
                for (MilitaryOrganization.Unit leaf : UnitEstablishment.leaves(org, target))
                    for (UUID id : leaf.members) {
                        net.minecraft.entity.Entity member = player.func_71121_q().func_175733_a(id);
                        if (member instanceof EntityGarrisonNpc && TrainingAcademy.active(
                                (EntityGarrisonNpc) member))
                            return "busy";
                    }
                for (MilitaryOrganization.Unit leaf : UnitEstablishment.leaves(org, target)) {
                    leaf.establishment = template.name();
                    leaf.autoRefill = false;
                    leaf.revision++;
                }
                target.revision++;
                org.func_76185_a();
                return "";
            }
            // staff_refill sets auto refill for every leaf and records the requesting player as
            // refillAuthor. Enabling needs at least one base and no leaf on CUSTOM, while
            // disabling skips both checks.
            if (action.equals("staff_refill")) {
                boolean enabled = message.func_74767_n("Enabled");
                if (enabled && target.bases.isEmpty()) return "academy_base";
                for (MilitaryOrganization.Unit leaf : UnitEstablishment.leaves(org, target))
                    if (enabled && UnitEstablishment.read(leaf.establishment)
                            == UnitEstablishment.CUSTOM)
                        return "academy_template";
                for (MilitaryOrganization.Unit leaf : UnitEstablishment.leaves(org, target)) {
                    leaf.autoRefill = enabled;
                    leaf.refillAuthor = player.func_110124_au();
                    leaf.revision++;
                }
                target.revision++;
                org.func_76185_a();
                return "";
            }
            return "unsupported";
        }
        // Academy actions need a terminal that is a GarrisonStationTile and that GarrisonContent
        // accepts as a base.
        if (!(container.terminal instanceof GarrisonStationTile)
                || !GarrisonContent.isBase(container.terminal))
            return "recruit_place";
        GarrisonStationTile base = (GarrisonStationTile) container.terminal;
        TrainingAcademy academy = base.academy;
        // This check runs before every academy action, including cancel and enqueue.
        if (academy.revision != message.func_74762_e("AcademyRevision")) return "revision";
        // academy_point places Classroom, Drill or Target at the message's PointPos or, without
        // one, at the player's position.
        if (action.equals("academy_point")) {
            String point = message.func_74779_i("Point");
            BlockPos pos = message.func_74764_b("PointPos")
                    ? BlockPos.func_177969_a(message.func_74763_f("PointPos"))
                    : player.func_180425_c();
            // The position must be within 64 * 64 = 4096 of the base by func_177951_i and have a
            // height from 1 to 253. It must also pass the world and player checks that follow. An
            // unknown point name fails here too.
            if (!Arrays.asList("Classroom", "Drill", "Target").contains(point)
                    || pos.func_177951_i(base.func_174877_v()) > 64 * 64 || pos.func_177956_o() < 1
                    || pos.func_177956_o() > 253 || !player.field_70170_p.func_175667_e(pos)
                    || !player.field_70170_p.func_175723_af().func_177746_a(pos)
                    || !player.func_175151_a(pos, EnumFacing.UP,
                            player.func_184614_ca()))
                return "coordinates";
            // Target needs TrainingAcademy.backstop to pass, while Classroom and Drill need a
            // walkable spot.
            if (point.equals("Target")) {
                if (!TrainingAcademy.backstop(player.field_70170_p, pos))
                    return "academy_backstop";
                academy.target = pos;
            } else {
                if (!TrainingAcademy.walkable(player.field_70170_p, pos))
                    return "positions";
                if (point.equals("Classroom")) academy.classroom = pos;
                else academy.drill = pos;
            }
        } else if (action.equals("academy_instructor")) {
            // With Player set the requester becomes instructor. Otherwise the NPC named by Npc
            // must share the scope, be within the container, have education of at least 1, and be
            // neither in training nor reserved by planning.
            if (message.func_74767_n("Player")) {
                academy.instructor = player.func_110124_au();
                academy.playerInstructor = true;
            } else {
                net.minecraft.entity.Entity candidate = message.func_186855_b("Npc")
                        ? player.func_71121_q().func_175733_a(message.func_186857_a("Npc")) : null;
                if (!(candidate instanceof EntityGarrisonNpc)
                        || !container.scope.equals(((EntityGarrisonNpc) candidate).scope())
                        || !container.within(candidate)
                        || ((EntityGarrisonNpc) candidate).career().education < 1
                        || TrainingAcademy.active((EntityGarrisonNpc) candidate)
                        || GarrisonPlanning.reserved((EntityGarrisonNpc) candidate))
                    return "academy_instructor";
                academy.instructor = candidate.func_110124_au();
                academy.playerInstructor = false;
            }
        } else if (action.equals("academy_pause")) {
            // Each request flips the flag, so two pause requests restore the earlier state.
            academy.paused = !academy.paused;
        } else if (action.equals("academy_cancel")) {
            if (!message.func_186855_b("Job")) return "select";
            return academy.cancel(base, message.func_186857_a("Job"));
        } else if (action.equals("academy_unit")) {
            if (target == null || !target.scope.equals(container.scope))
                return "select_unit";
            if (target.revision != message.func_74762_e("UnitRevision"))
                return "revision";
            if (org.busy(player.field_70170_p, target))
                return "busy";
            java.util.List<EntityGarrisonNpc> cohort = new java.util.ArrayList<>();
            for (UUID id : org.actors(target)) {
                // The current instructor is skipped rather than enrolled with the unit.
                if (id.equals(academy.instructor)) continue;
                net.minecraft.entity.Entity candidate =
                        player.func_71121_q().func_175733_a(id);
                // Any actor id that does not resolve to a garrison NPC passing func_70089_S stops
                // the request with "unloaded".
                if (!(candidate instanceof EntityGarrisonNpc)
                        || !candidate.func_70089_S())
                    return "unloaded";
                EntityGarrisonNpc student = (EntityGarrisonNpc) candidate;
                // A student must share the scope and stay within the 4096.0 bound of func_174831_c
                // to the base. It must not be in training, hold a training role, have a nonzero
                // course or be reserved, and it must pass the last two entity checks.
                if (!container.scope.equals(student.scope())
                        || student.func_174831_c(base.func_174877_v()) > 4096.0
                        || TrainingAcademy.active(student)
                        || student.trainingRole != null
                        || student.career().course != 0
                        || GarrisonPlanning.reserved(student)
                        || student.func_184218_aH() || student.func_70638_az() != null)
                    return "not_ready";
                cohort.add(student);
            }
            if (cohort.isEmpty()) return "empty_unit";
            // A nonempty configuration() string becomes the status "academy_" followed by that
            // string.
            if (!academy.configuration().isEmpty())
                return "academy_" + academy.configuration();
            // New students plus queued jobs may not exceed 32; e.g. 5 students with 28 jobs gives
            // 33 and is refused.
            if (cohort.size() + academy.jobs.size()
                    > 32)
                return "limits";
            net.minecraft.inventory.IInventory stock = TrainingAcademy.stock(base);
            // Both item kinds are checked against the cohort size before anyone is enrolled.
            if (!TrainingAcademy.supplies(stock, Items.field_151121_aF, cohort.size(), false)
                    || !TrainingAcademy.supplies(stock, Items.field_151025_P, cohort.size(), false))
                return "academy_supply";
            // Every student was validated earlier in this same call, so a refusal from enroll is
            // treated as a broken invariant and thrown rather than returned; students enrolled
            // earlier in this loop stay enrolled.
            for (EntityGarrisonNpc student : cohort) {
                String reason = academy.enroll(base, student, student.role());
                if (!reason.isEmpty()) throw new IllegalStateException(
                        "Validated academy cohort changed on world thread: " + reason);
            }
            return "";
        } else if (action.equals("academy_enqueue")) {
            GarrisonRole role;
            try {
                role = GarrisonRole.valueOf(message.func_74779_i("Role"));
            } catch (Exception ex) {
                return "invalid";
            }
            if (message.func_74767_n("Recruit"))
                return academy.recruit(base, player.func_110124_au(), role, null);
            net.minecraft.entity.Entity candidate = message.func_186855_b("Npc")
                    ? player.func_71121_q().func_175733_a(message.func_186857_a("Npc")) : null;
            if (!(candidate instanceof EntityGarrisonNpc) || !container.within(candidate))
                return "select";
            return academy.enroll(base, (EntityGarrisonNpc) candidate, role);
        } else {
            return "unsupported";
        }
        // Reached only by point, instructor and pause; the bump makes clients holding the old
        // AcademyRevision get "revision" on their next request.
        academy.revision++;
        base.func_70296_d();
        return "";
    }
}

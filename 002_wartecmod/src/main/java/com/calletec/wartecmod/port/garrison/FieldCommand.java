/*
 * Serves field-tablet requests from a server player as a small session protocol over NBT. A
 * "select" request picks a unit, either by UUID or by the NPC the player looks at, checks command
 * authority and size, and opens a Session with a fresh token. Every later request must echo that
 * token and a rising sequence number, stay in the same dimension and scope, and respect a
 * per-session tick throttle. Mutating actions become order compounds passed to UnitSustainment or
 * MilitaryService, and replies within a valid session end with snapshot, which adds unit state and
 * member positions.
 */
package com.calletec.wartecmod.port.garrison;

import com.calletec.wartecmod.port.infantry.SupportWeapons;
import com.calletec.wartecmod.port.planning.PlanningAccessPolicy;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;

/**
 * Handles unit commands issued through a field tablet held in the main hand.
 */
public final class FieldCommand
{
    private FieldCommand() {
        /* Utility type with no instances. */
    }

    /**
     * One open selection per player; the token is random per selection, so requests carrying an
     * older selection's token are refused.
     */
    private static final class Session
    {
        final UUID token = UUID.randomUUID();
        final UUID unit;
        final String scope;

        final int dimension;

        /**
         * Highest Sequence accepted so far; each request must send a larger value.
         */
        long sequence;

        /**
         * World time of the last select or fetch; starting at -100 lets the first request past the
         * 10-tick throttle.
         */
        long last = -100L;

        /**
         * World time of the last non-fetch action, throttled separately at 8 ticks.
         */
        long lastMutation = -100L;

        Session(
            EntityPlayerMP player,
            MilitaryOrganization.Unit unit
        ) {
            this.unit = unit.id;
            this.scope = unit.scope;
            this.dimension = player.field_71093_bK;
        }
    }

    /**
     * Weakly keyed by player object; handle also removes entries when the tablet check or
     * authority fails.
     */
    private static final Map<EntityPlayerMP, Session> sessions =
        new WeakHashMap<EntityPlayerMP, Session>();

    /**
     * Requires a live, non-spectator player holding the tablet in the main hand, with no container
     * open other than the player's own inventory.
     */
    public static boolean tablet(
        EntityPlayerMP player
    ) {
        return !player.field_70128_L
            && !player.func_175149_v()
            && player.func_184614_ca().func_77973_b()
                == GarrisonContent.TABLET
            && player.field_71070_bA
                == player.field_71069_bz;
    }

    /**
     * Casts up to 64 blocks, only as far as loadedEnd allows, and returns the space next to the
     * hit face, e.g. hitting the top of block (5, 70, 5) yields (5, 71, 5). It gives null when
     * nothing is hit, when y is 0 or below or 254 and up, or when the space is unloaded or outside
     * the world border.
     */
    public static BlockPos lookingAt(
        EntityPlayer player
    ) {
        Vec3d eye = player.func_174824_e(1.0F);
        Vec3d end = loadedEnd(player, 64);
        RayTraceResult hit = player.field_70170_p
            .func_147447_a(eye, end, false, true, false);
        if (
            hit == null
                || hit.field_72313_a
                    != RayTraceResult.Type.BLOCK
        ) {
            return null;
        }
        BlockPos at = hit.func_178782_a()
            .func_177972_a(hit.field_178784_b);
        return at.func_177956_o() <= 0
            || at.func_177956_o() >= 254
            || !player.field_70170_p.func_175667_e(at)
            || !player.field_70170_p.func_175723_af()
                .func_177746_a(at)
            ? null : at;
    }

    /**
     * Walks the look direction one block at a time and stops before the first step
     * SupportWeapons.loadedRay rejects, returning the last accepted point; if the first step fails
     * the eye itself is returned, so later ray casts have zero length.
     */
    private static Vec3d loadedEnd(
        EntityPlayer player,
        int range) {
        Vec3d eye =
            player.func_174824_e(1);
        Vec3d loaded = eye;
        for (int i = 1; i <= range; ++i) {
            Vec3d next = eye.func_178787_e(
                player.func_70040_Z()
                    .func_186678_a(i));
            if (!SupportWeapons.loadedRay(
                player.field_70170_p,
                loaded, next)) {
                break;
            }
            loaded = next;
        }
        return loaded;
    }

    /**
     * A null unit never has authority. The unit must share the player's planning scope, and then
     * either scope-wide order rights or the organization's own check for that unit suffices.
     */
    private static boolean authority(
        EntityPlayerMP player,
        MilitaryOrganization.Unit unit
    ) {
        return unit != null
            && unit.scope.equals(PlanningAccessPolicy.scope(player))
            && (
                GarrisonAccess.mayOrder(player, unit.scope)
                    || MilitaryOrganization.get(player.field_70170_p)
                        .canOrder(player, unit)
            );
    }

    public static NBTTagCompound handle(
        EntityPlayerMP player,
        NBTTagCompound request
    ) {
        // Every reply carries Field and an Error string, and an empty Error means no failure.
        NBTTagCompound out = new NBTTagCompound();
        out.func_74757_a("Field", true);
        out.func_74778_a("Error", "");
        if (!tablet(player)) {
            sessions.remove(player);
            out.func_74778_a("Error", "field_tablet");
            return out;
        }
        MilitaryOrganization organization =
            MilitaryOrganization.get(player.field_70170_p);
        Session session = sessions.get(player);
        String action =
            request.func_74779_i("Action");
        long now =
            player.field_70170_p.func_82737_E();
        if (action.equals("select")) {
            // Selecting again within 10 ticks of the last select or fetch is refused without
            // touching the session.
            if (session != null
                && now - session.last < 10L) {
                out.func_74778_a("Error", "wait");
                return out;
            }
            MilitaryOrganization.Unit unit =
                request.func_186855_b("Unit")
                    ? organization.units.get(request.func_186857_a("Unit"))
                    : pick(player, organization);
            if (!authority(player, unit)) {
                sessions.remove(player);
                out.func_74778_a("Error", "field_select");
                return out;
            }
            // When FormationOrders.parent holds, selection needs an empty
            // FormationOrders.structure; otherwise the unit must be at squad echelon or lower with
            // at most 16 actors.
            if (
                FormationOrders.parent(organization, unit)
                    ? !FormationOrders.structure(organization, unit).isEmpty()
                    : unit.echelon.ordinal()
                        > MilitaryOrganization.Echelon.SQUAD.ordinal()
                            || organization.actors(unit).size() > 16
            ) {
                out.func_74778_a("Error", "squad_size");
                return out;
            }
            // A new Session replaces any previous one, so the token changes and the sequence
            // restarts at 0.
            session = new Session(player, unit);
            session.last = now;
            sessions.put(player, session);
            return snapshot(player, unit,
                session, out);
        }
        // Requests other than select need a session with the same dimension and scope as at
        // selection, and the token it issued.
        if (
            session == null
                || session.dimension != player.field_71093_bK
                || !session.scope.equals(PlanningAccessPolicy.scope(player))
                || !request.func_186855_b("Token")
                || !session.token.equals(request.func_186857_a("Token"))
        ) {
            out.func_74778_a("Error", "field_session");
            return out;
        }
        MilitaryOrganization.Unit unit =
            organization.units.get(session.unit);
        // Authority is checked again on every request, so a unit removed or out of the player's
        // reach after selection drops the session.
        if (!authority(player, unit)) {
            sessions.remove(player);
            out.func_74778_a("Error", "access");
            return out;
        }
        long sequence =
            request.func_74763_f("Sequence");
        // Stale or repeated sequence numbers get a revision error with a fresh snapshot so the
        // client can resync.
        if (sequence <= session.sequence) {
            out.func_74778_a("Error", "revision");
            return snapshot(player, unit,
                session, out);
        }
        // The sequence is stored before throttling, so a throttled request still uses up its
        // number. Example: lastMutation 100 and now 106 give 6, under 8, so a mutation waits; a
        // fetch compares against last with a limit of 10.
        session.sequence = sequence;
        long lastEvent = action.equals("fetch")
            ? session.last
            : session.lastMutation;
        if (now - lastEvent < (action.equals("fetch") ? 10 : 8)) {
            out.func_74778_a("Error", "wait");
            return snapshot(player, unit,
                session, out);
        }
        if (action.equals("fetch")) {
            session.last = now;
        }
        else {
            session.lastMutation = now;
        }
        if (!action.equals("fetch")) {
            // Orders apply only when the client saw the current unit revision; otherwise the
            // revision error is set and the reply still ends in a snapshot.
            if (request.func_74762_e("UnitRevision")
                != unit.revision) {
                out.func_74778_a("Error", "revision");
            }
            else {
                NBTTagCompound order =
                    new NBTTagCompound();
                order.func_186854_a("Unit",
                    unit.id);
                order.func_74768_a("UnitRevision",
                    unit.revision);
                if (
                    action.equals("pause")
                        || action.equals("cancel")
                ) {
                    // pause and cancel go to sustainment when the unit has an active sustainment,
                    // and to military service otherwise.
                    order.func_74778_a("Action",
                        (
                            unit.sustainment != null
                                && unit.sustainment.active
                                    ? "sustain_" : "military_"
                        ) + action);
                }
                else if (action.equals("prepare")) {
                    order.func_74778_a("Action", "sustain_start");
                }
                else if (action.equals("hold")) {
                    order.func_74778_a("Action", "military_order");
                    order.func_74778_a("Quick", "hold");
                }
                else if (
                    Arrays.asList(
                        "ADVANCE",
                        "DEFEND", "COVER",
                        "WITHDRAW", "ESCORT" )
                        .contains(action)
                ) {
                    // ESCORT targets the player's own block; the other tactics target the ground
                    // the player looks at and fail with field_ground when lookingAt gives null.
                    BlockPos goal = action.equals("ESCORT")
                        ? player.func_180425_c()
                        : lookingAt(player);
                    if (goal == null) {
                        out.func_74778_a(
                            "Error", "field_ground");
                        return snapshot(player, unit,
                            session, out);
                    }
                    order.func_74778_a("Action", "military_tactic");
                    order.func_74778_a("Task", action);
                    order.func_74772_a("Goal",
                        goal.func_177986_g());
                    order.func_74768_a("Seconds", 60);
                    order.func_74768_a("Radius", 8);
                    order.func_74768_a("LossLimit", 40);
                }
                else {
                    out.func_74778_a(
                        "Error",
                        "unsupported");
                    return snapshot(player, unit,
                        session, out);
                }
                // The order handlers take a GarrisonContainer, so one is built from the player and
                // the selected hotbar slot.
                GarrisonContainer endpoint =
                    new GarrisonContainer(player,
                        player.field_71071_by.field_70461_c,
                        -2, 0);
                // The Action prefix picks the handler; an empty returned error means accepted, and
                // Targeted and Goal then tell the client where a tactic points.
                String error = order.func_74779_i(
                    "Action")
                    .startsWith("sustain_")
                    ? UnitSustainment.handle(player, endpoint, order)
                    : MilitaryService.handle(player, endpoint, order);
                out.func_74778_a("Error", error);
                if (error.isEmpty()) {
                    out.func_74778_a("Accepted", action);
                    out.func_74757_a(
                        "Targeted",
                        order.func_74764_b("Goal"));
                    if (order.func_74764_b("Goal")) {
                        out.func_74772_a("Goal",
                            order.func_74763_f("Goal"));
                    }
                }
            }
        }
        return snapshot(player, unit, session, out);
    }

    /**
     * Casts up to 32 loaded blocks, and the first block hit limits the range, so NPCs behind a
     * wall are skipped. Among live NPCs within 32 blocks whose box grown by 0.18 meets the ray,
     * the closest one whose unit the player may command wins; null when none qualifies.
     */
    private static MilitaryOrganization.Unit pick(
        EntityPlayerMP player,
        MilitaryOrganization organization
    ) {
        Vec3d eye = player.func_174824_e(1.0F);
        Vec3d end = loadedEnd(player, 32);
        RayTraceResult wall = player.field_70170_p
            .func_147447_a(eye, end, false, true, false);
        double nearest = wall == null
            ? eye.func_72438_d(end)
            : eye.func_72438_d(wall.field_72307_f);
        MilitaryOrganization.Unit result = null;
        for (EntityGarrisonNpc npc
            : player.field_70170_p.func_72872_a(
                EntityGarrisonNpc.class,
                player.func_174813_aQ().func_186662_g(32.0))
        ) {
            if (!npc.func_70089_S()) {
                continue;
            }
            RayTraceResult hit = npc.func_174813_aQ()
                .func_186662_g(.18).func_72327_a(eye, end);
            MilitaryOrganization.Unit unit =
                organization.member(npc.func_110124_au());
            if (
                hit != null
                    && eye.func_72438_d(hit.field_72307_f)
                        < nearest
                    && authority(player, unit)
            ) {
                nearest = eye.func_72438_d(hit.field_72307_f);
                result = unit;
            }
        }
        return result;
    }

    /**
     * Writes the session fields and a Unit compound into out and returns it. Positions lists only
     * actors that are live garrison NPCs of the unit's scope within 256 blocks of the player,
     * since 65536 is 256 squared. A row gets a Position only when the member's own unit has an
     * incomplete mission and MilitaryService.active reports one for this unit.
     */
    private static NBTTagCompound snapshot(
        EntityPlayerMP player,
        MilitaryOrganization.Unit unit,
        Session session,
        NBTTagCompound out
    ) {
        out.func_186854_a("Token", session.token);
        out.func_74772_a("Sequence", session.sequence);
        out.func_74778_a("Scope", session.scope);
        out.func_74768_a("Dimension", session.dimension);
        NBTTagCompound unitTag =
            new NBTTagCompound();
        unitTag.func_186854_a("Id", unit.id);
        unitTag.func_74778_a("Name", unit.name);
        unitTag.func_74768_a("Revision", unit.revision);
        unitTag.func_74757_a(
            "PlayerCommander",
            MilitaryOrganization.get(player.field_70170_p)
                .commander(
                    player.func_71121_q(), unit)
                    instanceof EntityPlayer
        );
        unitTag.func_74782_a(
            "Command",
            UnitCommandStatus.snapshot(
                player.func_71121_q(), unit));
        unitTag.func_74782_a(
            "FormationView",
            FormationOrders.snapshot(
                player.func_71121_q(), unit));
        if (unit.transport != null) {
            unitTag.func_74782_a(
                "Transport", unit.transport.write());
        }
        NBTTagList people =
            new NBTTagList();
        for (UUID id
            : MilitaryOrganization.get(player.field_70170_p)
                .actors(unit)
        ) {
            Entity entity =
                player.func_71121_q()
                    .func_175733_a(id);
            if (
                !(entity instanceof
                    EntityGarrisonNpc)
                    || !entity.func_70089_S()
                    || !unit.scope.equals(
                        ((EntityGarrisonNpc)
                            entity).scope())
                    || player.func_70068_e(
                        entity)
                        > 65536.0
            ) {
                continue;
            }
            NBTTagCompound row =
                new NBTTagCompound();
            row.func_186854_a("Npc", id);
            row.func_74768_a(
                "Entity",
                entity.func_145782_y());
            row.func_74780_a("X", entity.field_70165_t);
            row.func_74780_a(
                "Y", entity.field_70163_u);
            row.func_74780_a("Z", entity.field_70161_v);
            MilitaryOrganization.Unit leaf =
                MilitaryOrganization.get(
                    player.field_70170_p)
                    .member(id);
            SquadMission mission =
                leaf == null
                    ? null : leaf.mission;
            BlockPos position =
                mission == null
                    || mission.complete
                    || MilitaryService.active(
                        player, unit) == null
                    ? null
                    : mission.positions.get(id);
            if (position != null) {
                row.func_74772_a(
                    "Position",
                    position.func_177986_g());
            }
            people.func_74742_a(row);
        }
        unitTag.func_74782_a("Positions", people);
        // When both exist, the mission's Facing overwrites the formation's because it is written
        // later.
        if (unit.formation != null) {
            unitTag.func_74776_a(
                "Facing",
                unit.formation.facing);
        }
        if (unit.mission != null) {
            unitTag.func_74776_a(
                "Facing", unit.mission.facing);
            // Tag type 10 selects the compound entries of the mission's Reports list.
            unitTag.func_74782_a(
                "Reports",
                unit.mission.write()
                    .func_150295_c(
                        "Reports", 10));
        }
        out.func_74782_a("Unit", unitTag);
        return out;
    }
}

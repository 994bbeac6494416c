/*
 * Answers one planning-terminal request from a player: it checks the open window, optionally
 * applies one mutating action, then builds a full snapshot packet for the client. Throttling state
 * lives on the ContainerPlanningTerminal (lastRequest, lastMutation, importSerial,
 * importedTarget), so it is per open terminal. Any mutation failure becomes a short Error string
 * inside the snapshot rather than stopping the response. Operations move from DRAFT to RUNNING and
 * between RUNNING and PAUSED, and every accepted change increments the operation's revision, which
 * later requests must echo back.
 */
package com.calletec.wartecmod.port.planning;

import com.calletec.wartecmod.port.gui.ContainerPlanningTerminal;
import com.calletec.wartecmod.port.integration.DesignatorCompat;
import com.calletec.wartecmod.port.network.MissileTrackingService;
import com.calletec.wartecmod.port.network.MissileTrackingService.FactionContact;
import com.calletec.wartecmod.port.planning.AttackOperation.Phase;
import com.calletec.wartecmod.port.planning.AttackOperation.State;
import com.calletec.wartecmod.port.planning.AttackOperation.Step;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.world.WorldServer;

public final class PlanningService
{
    private PlanningService() {}

    /**
     * Returns null, meaning no reply, when the window id does not match, when the container fails
     * func_75145_c (the screen is also closed via func_71053_j), or when a fetch is throttled.
     */
    public static NBTTagCompound handle(EntityPlayerMP p, int window, NBTTagCompound request)
    {
        if (!(p.field_71070_bA instanceof ContainerPlanningTerminal) || p.field_71070_bA.field_75152_c != window)
        {
            return null;
        }

        ContainerPlanningTerminal c = (ContainerPlanningTerminal) p.field_71070_bA;

        if (!c.func_75145_c(p))
        {
            p.func_71053_j();
            return null;
        }

        WorldServer world = p.func_71121_q();
        long now = world.func_82737_E();
        String action = request.func_74779_i("Action");

        // Plain fetches are limited to one per 4 ticks: with lastRequest 100, a fetch at 103 is
        // dropped and one at 104 is served.
        if ((action.isEmpty() || "fetch".equals(action)) && now - c.lastRequest < 4)
        {
            return null;
        }

        // Set for every served request, mutations included, so a fetch within 4 ticks of a
        // mutation is dropped.
        c.lastRequest = now;
        PlanningWorldData data = PlanningWorldData.get(world);
        CommandCenterState bridge = CommandCenterService.ensure(p, c);
        String error = "";

        if (!action.isEmpty() && !"fetch".equals(action))
        {
            // Checks run in order access, busy, then dispatch; lastMutation is updated after any
            // attempt, failed ones included, so each attempt restarts the 4-tick busy window.
            if (p.func_175149_v() || !CommandCenterService.mayMutate(bridge, p.func_110124_au(), action))
            {
                error = "access";
            }
            else if (now - c.lastMutation < 4)
            {
                error = "busy";
            }
            else if (action.startsWith("cc_"))
            {
                error = CommandCenterService.mutate(p, c, request, bridge);
            }
            else if ("import_target".equals(action))
            {
                // Bumping the serial makes the supplier below false for any earlier import, and
                // importedTarget is blanked until a result is written.
                long serial = ++c.importSerial;
                c.importedTarget = new NBTTagCompound();
                ItemStack original = c.designator.func_70301_a(0).func_77946_l();
                UUID step = request.func_186855_b("StepId") ? request.func_186857_a("StepId") : null;

                // The supplier holds only while the same terminal is still open and usable, the
                // serial is unchanged and the designator slot still equals the snapshotted stack;
                // a false return from resolveSavedTarget reports "designator".
                if (!DesignatorCompat.resolveSavedTarget(world, original.func_77946_l(), Double.NaN, () ->
                        p.field_71070_bA == c && c.func_75145_c(p) && c.importSerial == serial
                        && ItemStack.func_77989_b(original, c.designator.func_70301_a(0)), target ->
                {
                    NBTTagCompound r = new NBTTagCompound();
                    r.func_74772_a("Serial", serial);
                    // Coordinates are floored to block integers, e.g. -3.2 becomes -4.
                    r.func_74768_a("X", (int) Math.floor(target.field_72450_a));
                    r.func_74768_a("Y", (int) Math.floor(target.field_72448_b));
                    r.func_74768_a("Z", (int) Math.floor(target.field_72449_c));

                    if (step != null)
                    {
                        r.func_186854_a("Step", step);
                    }

                    c.importedTarget = r;
                }))
                {
                    error = "designator";
                }
            }
            else if ("ally_add".equals(action) || "ally_remove".equals(action))
            {
                // Only scopes of the form "team:<name>" can change allies; the prefix is stripped
                // before calling DefenseRelations, and any other scope gets "team".
                error = c.scope.startsWith("team:") ? DefenseRelations.get(world).change(c.scope.substring(5), request.func_74779_i("Team"),
                        "ally_add".equals(action)) : "team";
            }
            else if ("save".equals(action))
            {
                AttackOperation operation = AttackOperation.read(request.func_74775_l("Operation"));
                // The terminal's position always replaces the client-sent origin.
                operation.originX = c.x();
                operation.originY = c.y();
                operation.originZ = c.z();
                error = data.saveDraft(operation, c.scope, p.func_110124_au(), request.func_74762_e("Revision"));
            }
            else if (request.func_186855_b("OperationId"))
            {
                AttackOperation operation = data.operations.get(request.func_186857_a("OperationId"));

                // Every remaining action needs an operation in the same scope whose revision
                // matches the client's, which rejects edits based on an outdated view.
                if (operation == null || !PlanningAccessPolicy.same(c.scope, operation.scope))
                {
                    error = "access";
                }
                else if (operation.revision != request.func_74762_e("Revision"))
                {
                    error = "revision";
                }
                else if ("validate".equals(action))
                {
                    PlanningAssetRegistry.refresh(world);
                    error = OperationScheduler.validate(world, operation);
                }
                else if ("start".equals(action) && operation.state == State.DRAFT)
                {
                    PlanningAssetRegistry.refresh(world);
                    error = OperationScheduler.validate(world, operation);
                    // Validation runs first; the operation can start only if it passes and fewer
                    // than 8 operations in this scope and 32 overall are running or paused.
                    int active = 0;
                    int teamActive = 0;

                    for (AttackOperation other : data.operations.values())
                    {
                        if (other.state == State.RUNNING || other.state == State.PAUSED)
                        {
                            ++active;
                        }
                    }

                    for (AttackOperation other : data.operations(c.scope))
                    {
                        if (other.state == State.RUNNING || other.state == State.PAUSED)
                        {
                            ++teamActive;
                        }
                    }

                    if (error.isEmpty() && (teamActive >= 8 || active >= 32))
                    {
                        error = "operations_full";
                    }

                    if (error.isEmpty())
                    {
                        operation.state = State.RUNNING;
                        operation.started = now;
                        operation.author = p.func_110124_au();
                        ++operation.revision;
                        data.func_76185_a();
                    }
                }
                else if ("pause".equals(action) && operation.state == State.RUNNING)
                {
                    operation.state = State.PAUSED;
                    operation.pausedAt = now;
                    operation.reason = "paused";
                    ++operation.revision;
                    data.func_76185_a();
                }
                else if ("resume".equals(action) && operation.state == State.PAUSED)
                {
                    // Resume is refused while any step is UNCERTAIN; resolve_step is the action
                    // that turns such steps into SKIPPED.
                    if (operation.steps.stream().anyMatch(item -> item.phase == Phase.UNCERTAIN))
                    {
                        error = "uncertain";
                    }
                    else
                    {
                        operation.author = p.func_110124_au();
                        operation.resumeClock(now);
                        operation.state = State.RUNNING;
                        operation.reason = "";
                        ++operation.revision;
                        data.func_76185_a();
                    }
                }
                else if ("cancel".equals(action) || "return_carriers".equals(action))
                {
                    PlanningControl.revoke(world, operation, "return_carriers".equals(action));
                }
                else if ("resolve_step".equals(action) && operation.state == State.PAUSED && request.func_186855_b("StepId"))
                {
                    Step step = operation.step(request.func_186857_a("StepId"));

                    if (step != null && step.phase == Phase.UNCERTAIN)
                    {
                        step.phase = Phase.SKIPPED;
                        step.reason = "manual_skip";
                        step.completed = now;
                        ++operation.revision;
                        data.func_76185_a();
                    }
                    else
                    {
                        error = "not_ready";
                    }
                }
                else if ("copy".equals(action))
                {
                    // The copy is stored as a new draft with revision 0, and on success its id is
                    // written into the request's Selected so the snapshot below returns the copy.
                    AttackOperation copy = operation.template();
                    copy.author = p.func_110124_au();
                    error = data.saveDraft(copy, c.scope, p.func_110124_au(), 0);

                    if (error.isEmpty())
                    {
                        request.func_186854_a("Selected", copy.id);
                    }
                }
                else if ("delete".equals(action) && operation.state != State.RUNNING && operation.state != State.PAUSED)
                {
                    data.operations.remove(operation.id);
                    data.func_76185_a();
                }
                else
                {
                    error = "not_ready";
                }
            }
            else
            {
                // Any other action without an OperationId is rejected.
                error = "operation";
            }

            c.lastMutation = now;
        }

        double x = request.func_74769_h("X");
        double z = request.func_74769_h("Z");
        int radius = request.func_74762_e("Radius");

        // A missing, non-finite or out-of-world centre falls back to the terminal's position.
        if (!Double.isFinite(x) || !Double.isFinite(z) || Math.abs(x) > 29999984 || Math.abs(z) > 29999984)
        {
            x = c.x();
            z = c.z();
        }

        // Radius is clamped to 64..16384, e.g. 10 becomes 64.
        radius = Math.max(64, Math.min(16384, radius));
        int tab = Math.max(0, Math.min(2, request.func_74762_e("Tab")));
        // Pages hold 256 assets and are clamped to 0..7, so at most 2048 sorted assets can be
        // paged through.
        int assetPage = Math.max(0, Math.min(7, request.func_74762_e("Page")));
        NBTTagCompound packet = new NBTTagCompound();
        packet.func_74768_a("Window", window);
        packet.func_74778_a("Scope", c.scope);
        packet.func_74772_a("Tick", now);
        packet.func_74768_a("Dimension", p.field_71093_bK);
        packet.func_74768_a("Tab", tab);
        packet.func_74778_a("Error", error);
        packet.func_74780_a("TerminalX", c.x());
        packet.func_74780_a("TerminalY", c.y());
        packet.func_74780_a("TerminalZ", c.z());
        packet.func_74782_a("ImportedTarget", c.importedTarget.func_74737_b());
        packet.func_74782_a("Allies", DefenseRelations.get(world).list(c.scope.startsWith("team:") ? c.scope.substring(5) : ""));
        packet.func_74768_a("Serial", request.func_74762_e("Serial"));
        packet.func_74778_a("ResponseAction", action);
        packet.func_74780_a("X", x);
        packet.func_74780_a("Z", z);
        packet.func_74768_a("Radius", radius);
        NBTTagList assetRows = new NBTTagList();
        List<PlanningAsset> scoped = new ArrayList<PlanningAsset>();

        for (PlanningAsset asset : data.assets.values())
        {
            // Tab 0 lists defence assets, tab 1 attack assets, and tab 2 none, so its Total is 0.
            if (PlanningAccessPolicy.same(c.scope, asset.scope) && (tab == 0 ? asset.defense : tab == 1 && asset.attack))
            {
                scoped.add(asset);
            }
        }

        // Sorting by kind, name and key gives a fixed order so pages do not shift between
        // requests.
        scoped.sort(Comparator.comparing((PlanningAsset asset) -> asset.kind).thenComparing(asset -> asset.name).thenComparing(asset -> asset.key));
        packet.func_74768_a("Total", scoped.size());

        for (int i = assetPage * 256; i < Math.min(scoped.size(), (assetPage + 1) * 256); ++i)
        {
            NBTTagCompound asset = scoped.get(i).write();
            CommandCenterService.decorate(asset, bridge);
            DefenseBattleLog defenseLog = data.defense.get(c.scope);

            if (tab == 0 && defenseLog != null)
            {
                asset.func_74782_a("Stats", defenseLog.summary(scoped.get(i).key));
            }

            assetRows.func_74742_a(asset);
        }

        packet.func_74782_a("Assets", assetRows);

        if (tab == 2)
        {
            TeamIntelData team = data.intel.get(c.scope);

            if (team != null)
            {
                // The team's intel and its Terrain array are sent only when the scope has intel;
                // other tabs get terrain from TacticalTerrain instead.
                NBTTagCompound intel = team.viewport(x, z, radius);
                packet.func_74782_a("Intel", intel);
                packet.func_74783_a("Terrain", intel.func_74759_k("Terrain"));
            }
        }
        else
        {
            double aspect = request.func_74769_h("Aspect");

            if (!Double.isFinite(aspect) || aspect < 0.2 || aspect > 2.0)
            {
                // An aspect outside 0.2..2.0 or non-finite falls back to 9:16.
                aspect = 9.0 / 16.0;
            }

            TacticalTerrain.fill(world, packet, x, z, radius, aspect);
        }

        NBTTagList sectors = new NBTTagList();

        // Command and terminal assets in scope are always sent as sectors, independent of tab and
        // page.
        for (PlanningAsset operational : data.assets.values())
        {
            if (PlanningAccessPolicy.same(c.scope, operational.scope)
                    && ("command".equals(operational.kind) || "terminal".equals(operational.kind)))
            {
                sectors.func_74742_a(operational.write());
            }
        }

        packet.func_74782_a("Sectors", sectors);
        DefenseBattleLog defenseLog = data.defense.get(c.scope);

        if (tab == 0 && defenseLog != null)
        {
            packet.func_74782_a("Stats", defenseLog.summary(""));
            NBTTagList events = new NBTTagList();
            List<NBTTagCompound> battleEvents = defenseLog.events();
            // Log pages run newest first, 16 per page; with 40 events, page 0 holds indices
            // 39..24, page 2 holds 7..0, and page 3, the clamp limit, is empty.
            int page = Math.max(0, Math.min(battleEvents.size() / 16 + 1, request.func_74762_e("LogPage")));

            for (int i = battleEvents.size() - 1 - page * 16; i >= Math.max(0, battleEvents.size() - (page + 1) * 16) && i >= 0; --i)
            {
                events.func_74742_a(battleEvents.get(i).func_74737_b());
            }

            packet.func_74782_a("Events", events);
            packet.func_74768_a("EventCount", battleEvents.size());
        }

        if (tab == 0)
        {
            NBTTagList liveContacts = new NBTTagList();

            // Live radar contacts are included only on the defence tab.
            for (FactionContact contact : MissileTrackingService.getPlanningContacts(world, c.scope, x, z))
            {
                NBTTagCompound row = new NBTTagCompound();
                row.func_74768_a("Id", contact.entityId);
                row.func_74780_a("X", contact.x);
                row.func_74780_a("Y", contact.y);
                row.func_74780_a("Z", contact.z);
                row.func_74780_a("VX", contact.velocityX);
                row.func_74780_a("VZ", contact.velocityZ);
                row.func_74768_a("Tier", contact.tier);
                row.func_74757_a("Friendly", contact.friendly);
                row.func_74757_a("Assigned", contact.assigned);
                row.func_74776_a("Quality", contact.quality);
                liveContacts.func_74742_a(row);
            }

            packet.func_74782_a("RadarContacts", liveContacts);
        }

        NBTTagList operationRows = new NBTTagList();

        for (AttackOperation operation : data.operations(c.scope))
        {
            NBTTagCompound row = new NBTTagCompound();
            row.func_186854_a("Id", operation.id);
            row.func_74778_a("Title", operation.title);
            row.func_74778_a("State", operation.state.name());
            row.func_74768_a("Revision", operation.revision);
            row.func_74768_a("Steps", operation.steps.size());
            operationRows.func_74742_a(row);
        }

        packet.func_74782_a("Operations", operationRows);

        // The full operation is sent only when the selected id exists in the same scope.
        if (request.func_186855_b("Selected"))
        {
            AttackOperation selected = data.operations.get(request.func_186857_a("Selected"));

            if (selected != null && PlanningAccessPolicy.same(c.scope, selected.scope))
            {
                packet.func_74782_a("Operation", selected.write());
            }
        }

        // Built last so that it reflects any mutation applied earlier in this request.
        packet.func_74782_a("Command", CommandCenterService.snapshot(p, c, request, bridge));
        return packet;
    }
}

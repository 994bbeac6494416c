/*
 * Drives the academy tactical-task wizard and the monitor pages for a running task. The wizard has
 * four tabs: 26 picks a task and goal, 39 edits parameters, 40 is a map picker and 41 reviews and
 * starts; tabs 27 and 28 are the monitor. Fields hold a draft of task, goal, seconds, radius and
 * loss limit, and draft() resets it when no goal exists or another unit is selected; build and
 * draw both call it first. action edits the draft or switches tabs, and button 452 sends the draft
 * once as a "military_tactic" request, setting submitted until response clears it. build samples
 * terrain into cached arrays for tab 40; draw paints them, and click turns a picked cell into the
 * goal.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.garrison.InfantryCommandGuide;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

/** Academy tactical task wizard and field monitoring pages. */
final class TacticalWorkspace
{
    private final GuiGarrison host;
    /**
     * Index into TASKS; 3 is ESCORT, whose goal is the player's position at send time rather than
     * the drafted goal.
     */
    private int task;
    /**
     * Id of the unit the draft belongs to; selecting a different unit discards the draft.
     */
    private UUID owner;
    /**
     * center is the map origin, captured each time tab 40 is built; click and draw both measure
     * cells from it.
     */
    private BlockPos goal, center;
    private int seconds = 60, radius = 8, loss = 40;
    /**
     * Set when start is sent and cleared by response; while set, start is disabled and a second
     * send is ignored.
     */
    private boolean submitted;
    /**
     * One entry per map cell, 16 by 16, row-major; a height of -1 marks a cell that is unloaded or
     * outside heights 1 to 254.
     */
    private int[] heights = new int[256];
    private int[] colors = new int[256];
    /**
     * mapCell is the pixel size of one cell. mapLeft and mapTop are set when tab 40 is built and
     * are shared by draw and click.
     */
    private int mapLeft, mapTop, mapCell = 9;
    private static final String[] TASKS = {"DEFEND", "ADVANCE", "COVER", "ESCORT", "WITHDRAW"};

    TacticalWorkspace(GuiGarrison h) { host = h; }

    boolean owns(int tab) { return (tab >= 26 && tab <= 28) || (tab >= 39 && tab <= 41); }

    private String tr(String k, Object... args) { return GuiGarrison.tr("tactical." + k, args); }

    private void text(String value, int x, int y, int w) { host.academyText(value, x, y, w, 0xE3ECEF); }

    private void button(int id, int x, int y, int w, String k, boolean enabled, String hint)
    {
        host.academyButton(id, x, y, w, tr(k), enabled);
        host.controlHint(id, tr(hint));
    }

    // Resets the draft task whenever no goal exists yet or another unit is selected.
    private void draft()
    {
        NBTTagCompound u = host.academyUnit();
        UUID current = u.func_186855_b("Id") ? u.func_186857_a("Id") : null;
        // The draft survives only while goal is non-null and owner equals the current unit id;
        // Objects.equals treats two null ids as equal.
        if (goal == null || !Objects.equals(owner, current))
        {
            owner = current;
            goal = host.mcPosition();
            task = 0;
            seconds = 60;
            radius = 8;
            loss = 40;
            submitted = false;
        }
    }

    void build(int tab, int x, int w)
    {
        draft();
        boolean edit = host.academyUnit().func_74767_n("MayOrder");
        int half = (w - 4) / 2;

        if (tab == 26)
        {
            for (int i = 0; i < 5; i++)
            {
                // Lays the five task buttons out in two columns: i % 2 picks the column and i / 2
                // the row, so i = 4 sits left in the third row at y = 100. Escort (3) is enabled
                // only when the unit has a player commander.
                host.academyButton(640 + i, x + (i % 2) * (half + 4), 54 + (i / 2) * 23, half,
                    (task == i ? "> " : "") + tr("task." + TASKS[i]), edit && (i != 3 ||
                    host.academyUnit().func_74767_n("PlayerCommander")));
                host.controlHint(640 + i, tr(i == 3 &&
                    !host.academyUnit().func_74767_n("PlayerCommander") ? "escort_requires_player" : "intent." + TASKS[i]));
            }
            // The here and map choices are disabled for escort because its goal is taken from the
            // player at send time.
            button(645, x, 157, half, "here", edit && task != 3, "here_hint");
            button(646, x + half + 4, 157, half, "choose_map", edit && task != 3, "map_hint");
            button(647, x, 209, half, "parameters", true, "parameters_hint");
            // Review also requires "CanTask" in the unit's Command compound.
            button(648, x + half + 4, 209, half, "review", edit && (task != 3 ||
                host.academyUnit().func_74767_n("PlayerCommander")) && host.academyUnit().func_74775_l("Command").func_74767_n("CanTask"), "review_hint");
        }
        else if (tab == 39)
        {
            host.academyField("TacticalGoal", x, 77, w, coordinates(goal), 40);
            host.academyField("TacticalSeconds", x, 124, half, String.valueOf(seconds), 3);
            host.academyField("TacticalRadius", x + half + 4, 124, half, String.valueOf(radius), 2);
            host.academyField("TacticalLoss", x, 172, w, String.valueOf(loss), 3);
            button(649, x, 209, w, "apply_parameters", true, "parameters_hint");
        }
        else if (tab == 40)
        {
            center = host.mcPosition();
            // Centres the 16 * 9 = 144-pixel grid in the width; for example w = 200 gives mapLeft
            // = x + 28.
            mapLeft = x + (w - 16 * mapCell) / 2;
            mapTop = 65;
            // Resampling on each build keeps the map centred on the player's current position.
            cacheMap();
            button(650, x, 230, w, "map_back", true, "map_hint");
        }
        else if (tab == 41)
            button(452, x, 211, w, "start", edit && !submitted && (task != 3 ||
                host.academyUnit().func_74767_n("PlayerCommander")) && host.academyUnit().func_74775_l("Command").func_74767_n("CanTask"), "start_hint");
        else
        {
            button(454, x, 211, half, host.academyUnit().func_74775_l("Command").func_74767_n("Paused") ? "resume" : "pause",
                edit, "pause_hint");
            button(455, x + half + 4, 211, half, "cancel", edit, "cancel_hint");
            button(459, x, 187, w, tab == 28 ? "reports" : "positions", true, "positions_hint");
        }
        // The map page has its own back button (650). Back (453) returns to the task page from
        // parameters or review, and to tab 32 from anywhere else.
        if (tab != 40) button(453, x, 238, w, tab == 39 || tab == 41 ? "edit_back" : "back", true, "back_hint");
    }

    private static String coordinates(BlockPos p)
    { return p.func_177958_n() + " " + p.func_177956_o() + " " + p.func_177952_p(); }

    boolean action(int id)
    {
        if (id == 449) { host.academyTab(26); return true; }
        if (id == 456) { host.academyTab(27); return true; }
        if (id == 459) { host.academyTab(host.academyCurrentTab() == 28 ? 27 : 28); return true; }
        if (id >= 640 && id <= 650)
        {
            // Ids 640 to 644 select task indexes 0 to 4 and return to the task page.
            if (id <= 644) { task = id - 640; host.academyTab(26); }
            else if (id == 645) { goal = host.mcPosition(); host.academyTab(26); }
            else if (id == 646) host.academyTab(40);
            else if (id == 647) host.academyTab(39);
            else if (id == 648) host.academyTab(41);
            else if (id == 650) host.academyTab(26);
            else if (id == 649)
            {
                try
                {
                    // The goal field accepts three integers separated by spaces or commas; "100,
                    // 64 -20" splits into three parts.
                    String[] p = host.academyFieldValue("TacticalGoal").trim().split("[ ,]+");
                    if (p.length != 3) throw new IllegalArgumentException();
                    BlockPos next = new BlockPos(Integer.parseInt(p[0]), Integer.parseInt(p[1]),
                        Integer.parseInt(p[2]));
                    int s = Integer.parseInt(host.academyFieldValue("TacticalSeconds"));
                    int r = Integer.parseInt(host.academyFieldValue("TacticalRadius"));
                    int l = Integer.parseInt(host.academyFieldValue("TacticalLoss"));
                    // Accepts y from 1 to 254 and |x|, |z| up to 29,999,900; the long cast keeps
                    // Math.abs from overflowing on Integer.MIN_VALUE. Any failure, including a
                    // NumberFormatException, leaves the draft unchanged and shows the error.
                    if (!InfantryCommandGuide.validTask(s, r, l) || next.func_177956_o() < 1 || next.func_177956_o() > 254 ||
                        Math.abs((long) next.func_177958_n()) > 29999900 || Math.abs((long) next.func_177952_p()) > 29999900)
                        throw new IllegalArgumentException();
                    goal = next; seconds = s; radius = r; loss = l; host.academyTab(26);
                }
                catch (IllegalArgumentException bad) { host.academyError("task_parameters"); }
            }
            return true;
        }
        if (id >= 450 && id <= 455)
        {
            if (id == 453) { host.academyTab(host.academyCurrentTab() == 39 || host.academyCurrentTab() == 41 ? 26 : 32); return true; }
            // Cycles the task, wrapping from 4 back to 0.
            if (id == 450) { task = (task + 1) % 5; host.academyTab(26); return true; }
            if (id == 451) return true;
            // Only ids 452, 454 and 455 reach this point, since 450, 451 and 453 have returned
            // above.
            NBTTagCompound q = host.academyRequest(id == 454 ? "military_pause" : id == 455 ? "military_cancel" : "military_tactic");
            if (id == 452)
            {
                if (submitted) return true;
                // Escort sends the player's current position packed as a long; the other tasks
                // send the drafted goal.
                q.func_74772_a("Goal", (task == 3 ? host.mcPosition() : goal).func_177986_g());
                q.func_74778_a("Task", TASKS[task]);
                q.func_74768_a("Seconds", seconds);
                q.func_74768_a("Radius", radius);
                q.func_74768_a("LossLimit", loss);
                submitted = true;
            }
            host.academySend(q);
            // The review page is shown again so that it displays the waiting text.
            if (id == 452) host.academyTab(41);
            return true;
        }
        return false;
    }

    void response(NBTTagCompound reply)
    {
        // Replies are ignored unless a start is pending.
        if (!submitted) return;
        String error = reply.func_74779_i("Error");
        // A "military_tactic" reply or any error clears the pending flag. Success opens monitor
        // tab 27; an error stays on review tab 41, where start becomes enabled again.
        if (reply.func_74779_i("Response").equals("military_tactic") || !error.isEmpty())
        {
            submitted = false;
            host.academyTab(error.isEmpty() ? 27 : 41);
        }
    }

    // Samples a 16x16 grid, one column every 8 blocks around the centre, for the map picker.
    private void cacheMap()
    {
        World world = Minecraft.func_71410_x().field_71441_e;
        for (int i = 0; i < 256; i++)
        {
            // Cell i samples column i % 16 and row i / 16, shifted by 8 so the centre falls in
            // cell (8, 8). For example i = 0 samples centre - 64 on both axes, and i = 255 samples
            // centre + 56.
            int x = center.func_177958_n() + (i % 16 - 8) * 8, z = center.func_177952_p() + (i / 16 - 8) * 8;
            BlockPos p = new BlockPos(x, 64, z);
            heights[i] = -1;
            colors[i] = 0xFF14232B;
            // Only loaded positions are sampled; the rest keep the dark default colour and height
            // -1.
            if (world != null && world.func_175667_e(p))
            {
                // Takes the height-map top and colours the cell from the block below it, forcing
                // full alpha.
                BlockPos top = world.func_175645_m(p);
                if (top.func_177956_o() >= 1 && top.func_177956_o() <= 254)
                {
                    heights[i] = top.func_177956_o();
                    int color = world.func_180495_p(top.func_177977_b()).func_185909_g(world, top.func_177977_b()).field_76291_p;
                    colors[i] = 0xFF000000 | color;
                }
            }
        }
    }

    boolean click(int x, int y, int button)
    {
        // Accepts only left clicks inside the 16 by 16 grid, and only while tab 40 is current.
        if (host.academyCurrentTab() != 40 || button != 0 || x < mapLeft || y < mapTop ||
            x >= mapLeft + 16 * mapCell || y >= mapTop + 16 * mapCell) return false;
        int column = (x - mapLeft) / mapCell, row = (y - mapTop) / mapCell, index = row * 16 + column;
        // An unloaded cell rejects the pick but still consumes the click.
        if (heights[index] < 1) { host.academyError("map_unloaded"); return true; }
        // Inverts the sampling so the goal lands on the sampled column at its recorded height:
        // column 10, row 8 gives x = centre + 16 and z = centre.
        goal = new BlockPos(center.func_177958_n() + (column - 8) * 8, heights[index], center.func_177952_p() + (row - 8) * 8);
        host.academyTab(26);
        return true;
    }

    void draw(int tab, int x, int w)
    {
        draft();
        if (tab == 26)
        {
            host.controlWrap(tr("intent." + TASKS[task]), x, 128, w, 0xA5B8C0);
            text(task == 3 ? tr("escort_target", host.academyUnit().func_74779_i("CommanderName")) :
                tr("destination", goal.func_177958_n(), goal.func_177956_o(), goal.func_177952_p()), x, 184, w);
            text(tr("defaults", seconds, radius, loss), x, 197, w);
        }
        else if (tab == 39)
        {
            text(tr("goal"), x, 62, w);
            text(tr("seconds_range"), x, 109, (w - 4) / 2);
            text(tr("radius_range"), x + (w + 4) / 2, 109, (w - 4) / 2);
            text(tr("loss_range"), x, 157, w);
        }
        else if (tab == 40)
        {
            text(tr("map_title"), x, 50, w);
            for (int i = 0; i < 256; i++)
            {
                int a = mapLeft + (i % 16) * mapCell, b = mapTop + (i / 16) * mapCell;
                host.academyRect(a, b, a + mapCell - 1, b + mapCell - 1, colors[i]);
            }
            // The player marker sits at cell (8, 8), which holds the sampled centre.
            int px = mapLeft + 8 * mapCell, py = mapTop + 8 * mapCell;
            host.academyRect(px - 1, py - 1, px + 4, py + 4, 0xFF69D7C7);
            // The goal cell is floorDiv(offset + 64, 8). With an offset of -65, floorDiv gives -1,
            // which falls outside the grid and is not drawn; truncating division would give 0 and
            // wrongly mark the first column.
            int gx = mapLeft + Math.floorDiv(goal.func_177958_n() - center.func_177958_n() + 64, 8) * mapCell;
            int gy = mapTop + Math.floorDiv(goal.func_177952_p() - center.func_177952_p() + 64, 8) * mapCell;
            if (gx >= mapLeft && gx < mapLeft + 16 * mapCell && gy >= mapTop && gy < mapTop + 16 * mapCell)
                host.academyRect(gx, gy, gx + 5, gy + 5, 0xFFEAC078);
            text(tr("map_legend"), x, 211, w);
        }
        else if (tab == 41)
        {
            text(tr("review_title"), x, 55, w);
            text(host.academyUnit().func_74779_i("Name"), x, 73, w);
            text(tr("task." + TASKS[task]), x, 91, w);
            text(task == 3 ? tr("escort_target", host.academyUnit().func_74779_i("CommanderName")) : tr("destination", goal.func_177958_n(), goal.func_177956_o(), goal.func_177952_p()), x, 109, w);
            text(tr("defaults", seconds, radius, loss), x, 127, w);
            NBTTagCompound c = host.academyUnit().func_74775_l("Command");
            // Warns when fewer members are ready than the total.
            host.controlWrap(tr(c.func_74762_e("Ready") < c.func_74762_e("Total") ? "review_warning" : "review_ready"), x, 149, w, 0xEAC078);
            text(tr(submitted ? "waiting" : "not_sent"), x, 193, w);
        }
        else
        {
            NBTTagCompound m = host.academyUnit().func_74775_l("Tactical");
            if (m.func_82582_d()) { text(tr("no_task"), x, 65, w); return; }
            if (tab == 28) { positions(m, x, w); return; }
            text(tr("task." + m.func_74779_i("Task")), x, 56, w);
            text(tr("report." + m.func_74779_i("Reason")), x, 72, w);
            BlockPos p = BlockPos.func_177969_a(m.func_74763_f("Goal"));
            text(tr("destination", p.func_177958_n(), p.func_177956_o(), p.func_177952_p()), x, 88, w);
            NBTTagList rows = m.func_150295_c("Reports", 10);
            // Shows only the last five reports, with line counting screen rows from 0; 8 reports
            // show indices 3 to 7.
            for (int i = Math.max(0, rows.func_74745_c() - 5), line = 0; i < rows.func_74745_c(); i++, line++)
                text(tr("report." + rows.func_150305_b(i).func_74779_i("Reason")), x, 110 + line * 14, w);
        }
    }

    private void positions(NBTTagCompound m, int x, int w)
    {
        // The panel is a 116-pixel square centred horizontally, with its centre pixel at left +
        // 58.
        int left = x + (w - 116) / 2, top = 60;
        host.academyRect(left, top, left + 116, top + 116, 0xFF20343A);
        BlockPos center = BlockPos.func_177969_a(m.func_74763_f("Bound"));
        double range = 16;
        NBTTagList slots = m.func_150295_c("Positions", 10);
        for (int i = 0; i < slots.func_74745_c(); i++)
        {
            BlockPos p = BlockPos.func_177969_a(slots.func_150305_b(i).func_74763_f("Pos"));
            // range grows to the farthest slot's larger axis distance plus 2, and is never below
            // 16. scale then fits that range into 52 pixels: a farthest slot 30 blocks away gives
            // range 32 and scale 1.625.
            range = Math.max(range, Math.max(Math.abs(p.func_177958_n() - center.func_177958_n()), Math.abs(p.func_177952_p() - center.func_177952_p())) + 2);
        }
        double scale = 52.0 / range;
        for (int i = 0; i < slots.func_74745_c(); i++)
        {
            NBTTagCompound row = slots.func_150305_b(i);
            BlockPos p = BlockPos.func_177969_a(row.func_74763_f("Pos"));
            int px = left + 58 + (int) ((p.func_177958_n() - center.func_177958_n()) * scale);
            int py = top + 58 + (int) ((p.func_177952_p() - center.func_177952_p()) * scale);
            host.academyRect(px - 2, py, px + 3, py + 1, 0xFF8DD8DC);
            host.academyRect(px, py - 2, px + 1, py + 3, 0xFF8DD8DC);
            // Looks up each slot's NPC in the roster by the "Npc" id and draws loaded members at
            // their X and Z. These are clipped to the square because roster positions do not count
            // toward range.
            NBTTagList roster = host.academySnapshot().func_150295_c("Roster", 10);
            for (int k = 0; k < roster.func_74745_c(); k++)
            {
                NBTTagCompound n = roster.func_150305_b(k);
                if (n.func_186855_b("Id") && n.func_186857_a("Id").equals(row.func_186857_a("Npc")) && n.func_74767_n("Loaded"))
                {
                    int ax = left + 58 + (int) ((n.func_74762_e("X") - center.func_177958_n()) * scale);
                    int ay = top + 58 + (int) ((n.func_74762_e("Z") - center.func_177952_p()) * scale);
                    if (ax >= left && ax <= left + 115 && ay >= top && ay <= top + 115)
                        host.academyRect(ax - 1, ay - 1, ax + 2, ay + 2, 0xFFE9D189);
                }
            }
        }
        text(tr("map_positions"), x, 178, w);
    }
}

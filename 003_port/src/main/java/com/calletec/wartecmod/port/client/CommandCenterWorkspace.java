/*
 * Draws and drives the command-center pages of the planning terminal: alerts, contacts with
 * diagnostics, the attack timeline and preflight list, districts, intel, supplies, battle replay,
 * fleet metadata and player roles. The host terminal owns the snapshot; accept() copies its
 * "Command" compound into data after each refresh, and draw() re-reads it every frame before
 * drawing. layout() and controls() rebuild the buttons and text fields for the current page, and
 * action(), click(), drag(), release(), key() and wheel() mutate local view state or send "cc_"
 * requests through the host. extend() then decorates each outgoing payload with the tab, paging
 * and revision values the server needs to answer.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.planning.AttackOperation;
import com.calletec.wartecmod.port.planning.CommandCenterState;
import com.calletec.wartecmod.port.planning.OperationTimeline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiTextField;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.client.resources.I18n;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagString;

/**
 * Command-center pages drawn inside the planning terminal.
 */
final class CommandCenterWorkspace extends Gui {
    /**
     * Terminal that supplies snapshots, the current operation, names, tooltips and the send,
     * fetch, reveal and close calls.
     */
    private final GuiPlanningTerminal host;
    /**
     * Font and button list are handed over by layout(); controls() does nothing until the list is
     * set.
     */
    private FontRenderer font;
    private List<GuiButton> buttons;
    /**
     * x, y, w and h are the screen rectangle; page is the tab (0 to 8); scroll pages the left list
     * and detailScroll the right-hand detail; unitPage pages server unit lists in blocks of 64;
     * formPage flips the two halves of the fleet form; left, top and bottom bound the content area
     * below the tabs and above the navigation row.
     */
    private int x, y, w, h, page, scroll, unitPage, formPage, selectedRow = -1, diagnosticTarget = -1,
            left, top, bottom, detailScroll, diagnosticPage;
    /**
     * Identity of the selected row, kept across refreshes so a selection follows its row when the
     * list order changes; selectedRow is only its current index.
     */
    private String selectedId = "";
    /**
     * Lines built by drawSupplies() and reused by tooltip(), so the supply tooltip indexes exactly
     * what was last drawn.
     */
    private final List<String> detailLines = new ArrayList<String>();
    /**
     * Configuration revision captured when the fleet form was loaded; extend() sends it with
     * cc_fleet instead of the current revision.
     */
    private long editRevision = -1L;
    /**
     * Configuration revision captured when the district page was built or a district row was
     * picked; sent with cc_district and cc_district_delete.
     */
    private long districtRevision = -1L;
    /**
     * selectedKey is the unit or surveyor being edited, intelKey the intel contact requested from
     * the server, notice the status line, district the assigned district id as text ("" means all
     * districts), supportGroup the last entered supply group.
     */
    private String selectedKey = "", intelKey = "", notice = "", district = "", supportGroup = "";
    /**
     * replayTarget is the battle being replayed; linkFrom is the first step chosen by a right
     * click when linking timeline dependencies.
     */
    private UUID replayTarget, linkFrom;
    /**
     * Unit keys ticked on the fleet page, in insertion order; the save sends them all, and
     * additions stop at 64 when filling a page.
     */
    private final Set<String> multi = new LinkedHashSet<String>();
    /**
     * Text fields of the current page keyed by a small local id; ids can repeat across pages
     * because the map is cleared on every rebuild.
     */
    private final Map<Integer, GuiTextField> fields = new LinkedHashMap<Integer, GuiTextField>();
    /**
     * priority cycles 0 to 2, reserveTier starts at 3, and lastControlPage remembers which page
     * the current fields belong to so typed fleet values can be saved before a rebuild.
     */
    private int priority, reserveTier = 3, lastControlPage = -1;
    /**
     * Fleet form text by field id, surviving field rebuilds so typed but unsaved values are not
     * lost.
     */
    private final Map<Integer, String> fleetEdit = new HashMap<Integer, String>();
    /**
     * loadFleet requests that the fleet form be refilled from server data on the next rebuild;
     * playing advances the replay each tick; stretch makes a drag change the step count instead of
     * its offset; preflightView swaps the timeline for the preflight list.
     */
    private boolean loadFleet = true, playing, stretch, preflightView;
    /**
     * Visible timeline width in ticks; fixed by zooming, otherwise refitted on every draw.
     */
    private double timelineSpan = 2400D;
    /**
     * Set once the user zooms or drags so the automatic fit stops overriding the span; reset when
     * a different operation is shown.
     */
    private boolean timelineZoomed;
    private UUID timelineOperation;
    /**
     * dragStep is the index of the chosen step; dragX is the mouse x where a drag began, with 0
     * meaning no drag is in progress.
     */
    private int dragStep = -1, dragX;
    /**
     * dragOffset is the step offset at drag start; replayTick is the tick currently shown on the
     * replay map.
     */
    private long dragOffset, replayTick;
    /**
     * Step count at drag start, used as the base when stretching.
     */
    private int dragCount;
    /**
     * The "Command" compound of the latest snapshot; starts empty so reads before the first
     * refresh return defaults.
     */
    private NBTTagCompound data = new NBTTagCompound();
    /**
     * Index 0 to 3 into the task kinds ammo, power, repair and return.
     */
    private int taskKind;
    /**
     * On the supplies page, true lists existing tasks and false lists units that may need supply.
     */
    private boolean supplyTasks;

    CommandCenterWorkspace(GuiPlanningTerminal host) {
        super();
        this.host = host;
    }

    /**
     * All keys of this workspace live under the "command." prefix, so tr("back") looks up
     * "command.back".
     */
    private static String tr(String key, Object... values) {
        return I18n.func_135052_a("command." + key, values);
    }

    /**
     * Formats with one decimal under Locale.ROOT, so the separator is a dot in any client
     * language; 12.345 becomes "12.3".
     */
    private static String number(double value) {
        return String.format(Locale.ROOT, "%.1f", Double.valueOf(value));
    }

    /**
     * Stores the rectangle and rebuilds the controls. The list panel is a third of the width
     * clamped to 130..230 px, so a 400 px wide area gives left = 133 and a 900 px one gives 230;
     * content starts 83 px down, below the two tab rows.
     */
    void layout(FontRenderer renderer, int baseX, int baseY, int width, int height, List<GuiButton> items) {
        font = renderer;
        x = baseX;
        y = baseY;
        w = width;
        h = height;
        buttons = items;
        left = Math.min(230, Math.max(130, width / 3));
        top = baseY + 83;
        bottom = baseY + height - 70;
        controls();
    }

    /**
     * Adds a button at coordinates relative to the workspace corner, at least 20 px wide and 18 px
     * tall.
     */
    private void button(int id, int localX, int localY, int width, String text) {
        buttons.add(new PlanningButton(id, x + localX, y + localY, Math.max(20, width), 18, text));
    }

    /**
     * Rebuilds every button and field for the current page. Any change of page, form half or fleet
     * selection has to pass through here, because the button ids double as the commands handled in
     * action().
     */
    private void controls() {
        if (buttons == null) {
            return;
        }
        // Fields are about to be cleared, so text typed on the fleet page is copied into fleetEdit
        // first; this is skipped when a reload is pending because the server values overwrite it
        // anyway.
        if (lastControlPage == 7 && !loadFleet) {
            for (Map.Entry<Integer, GuiTextField> entry : fields.entrySet()) {
                fleetEdit.put(entry.getKey(), entry.getValue().func_146179_b());
            }
        }
        lastControlPage = page;
        // The timeline page keeps 92 px at the bottom because it adds a second row of buttons at h
        // - 71.
        bottom = y + h - (page == 2 ? 92 : 70);
        buttons.clear();
        fields.clear();
        // Nine tabs in rows of five: with w = 400, tabW = 72, tabs 0 to 4 sit at y + 32 and tabs 5
        // to 8 at y + 53, each column one pixel apart.
        int tabW = (w - 36) / 5;
        for (int i = 0; i < 9; i++) {
            button(200 + i, 16 + i % 5 * (tabW + 1), 32 + i / 5 * 21, tabW, tr("page." + i));
        }
        button(209, 16, h - 25, w - 32, tr("back"));
        // Shared navigation row 48 px above the bottom; action buttons start at local x 85, after
        // the two 30 px arrows.
        int nav = h - 48, actionW = Math.min(160, w - 105);
        button(210, 16, nav, 30, "<");
        button(211, 49, nav, 30, ">");
        if (page == 0) {
            button(220, 85, nav, actionW, tr("ack"));
            button(221, w - 140, nav, 124, tr("show_map"));
        }
        if (page == 1) {
            button(250, 85, nav, 72, tr("batteries_prev"));
            button(251, 160, nav, 72, tr("batteries_next"));
        }
        if (page == 2) {
            button(222, 85, nav, 38, "+");
            button(223, 126, nav, 38, "−");
            button(224, 168, nav, Math.min(100, w - 300), tr("edit_step"));
            button(239, w - 126, nav, 110, tr("save_operation"));
            button(240, w - 146, 79, 130, tr("start"));
            button(255, 16, h - 71, 88, tr("preflight"));
            button(252, 108, h - 71, (w - 132) / 2, tr("revoke"));
            button(253, 112 + (w - 132) / 2, h - 71, (w - 132) / 2, tr("return_carriers"));
        }
        if (page == 3) {
            // Captures the revision the district form is based on, so a save or delete can be
            // matched against it.
            districtRevision = configRevision();
            field(0, 16, 87, w - 32, "");
            // X, Z and radius fields share the width minus gaps in thirds, defaulting to 0, 0 and
            // 256.
            field(1, 16, 122, (w - 40) / 3, "0");
            field(2, 20 + (w - 40) / 3, 122, (w - 40) / 3, "0");
            field(3, 24 + 2 * (w - 40) / 3, 122, (w - 40) / 3, "256");
            button(225, 85, nav, Math.min(170, (w - 110) / 2), tr("save_district"));
            button(226, w - Math.min(160, (w - 40) / 2) - 16, nav, Math.min(160, (w - 40) / 2), tr("delete_district"));
        }
        if (page == 4) {
            button(227, 85, nav, Math.min(160, (w - 105) / 2), tr("surveyor"));
            button(228, w - Math.min(175, (w - 105) / 2) - 16, nav, Math.min(175, (w - 105) / 2), tr("resurvey"));
        }
        if (page == 5) {
            button(241, 16, 85, left - 4, tr(supplyTasks ? "supply_tasks" : "supply_needs"));
            // Support group field takes two thirds of the right column and quantity one third; the
            // row sits 105 px above the bottom but never above local y 87.
            field(8, left + 30, Math.max(87, h - 105), (w - left - 54) * 2 / 3, supportGroup);
            field(9, left + 36 + (w - left - 54) * 2 / 3, Math.max(87, h - 105), (w - left - 54) / 3, "0");
            button(229, 85, nav, Math.min(120, (w - 110) / 3), tr("task_create"));
            button(230, 90 + Math.min(120, (w - 110) / 3), nav, Math.min(105, (w - 110) / 3), tr("task_kind.ammo"));
            button(231, w - Math.min(135, (w - 110) / 3) - 16, nav, Math.min(135, (w - 110) / 3), tr("task_close"));
        }
        if (page == 6) {
            button(232, 85, nav, Math.min(100, (w - 110) / 2), tr(playing ? "pause" : "play"));
        }
        if (page == 7) {
            // Falls back to the asset the host reports as selected when nothing on this page has
            // chosen a unit yet.
            if (selectedKey.isEmpty()) {
                selectedKey = host.ccSelectedAsset();
            }
            // unit() returns an empty compound when the key is unknown, so the form then loads
            // empty text, zero reserve and tier 3.
            NBTTagCompound unit = unit(selectedKey), meta = unit.func_74775_l("CommandMeta");
            // Loads the form from the unit's CommandMeta only when asked, then clears the flag so
            // later rebuilds keep what the user typed; the revision is captured at the same moment
            // so the save reports the state it was based on.
            if (loadFleet) {
                editRevision = configRevision();
                fleetEdit.clear();
                fleetEdit.put(0, meta.func_74779_i("Title"));
                fleetEdit.put(1, meta.func_74779_i("Group"));
                fleetEdit.put(2, "" + meta.func_74762_e("Reserve"));
                // A missing ReserveTier defaults to 3 rather than the integer default of 0.
                fleetEdit.put(3, "" + (meta.func_74764_b("ReserveTier") ? meta.func_74762_e("ReserveTier") : 3));
                district = meta.func_74779_i("District");
                priority = meta.func_74762_e("Priority");
                loadFleet = false;
            }
            field(0, left + 30, 112, w - left - 46, fleetEdit.getOrDefault(0, ""));
            field(1, left + 30, 150, w - left - 46, fleetEdit.getOrDefault(1, ""));
            // Reserve and tier fields share the title field's row; visibility below decides which
            // pair is shown, so only one half of the form is active at a time.
            field(2, left + 30, 112, (w - left - 50) / 2, fleetEdit.getOrDefault(2, "0"));
            field(3, left + 34 + (w - left - 50) / 2, 112, (w - left - 50) / 2, fleetEdit.getOrDefault(3, "3"));
            // Hidden fields neither draw, take keys nor get labels, because drawFields(), key(),
            // click() and labels() all check visibility.
            fields.get(0).func_146189_e(formPage == 0);
            fields.get(1).func_146189_e(formPage == 0);
            fields.get(2).func_146189_e(formPage == 1);
            fields.get(3).func_146189_e(formPage == 1);
            if (formPage == 1) {
                button(234, left + 30, 139, w - left - 46, tr("district_assignment"));
                button(235, left + 30, 161, w - left - 46, tr("priority." + priority));
            }
            button(233, 85, nav, Math.min(100, (w - 110) / 3), tr("form_next"));
            button(236, 90 + Math.min(100, (w - 110) / 3), nav, Math.min(110, (w - 110) / 3), tr("save_fleet"));
            button(237, w - Math.min(115, (w - 110) / 3) - 16, nav, Math.min(115, (w - 110) / 3), tr("select_page"));
            button(254, w - 90, 79, 74, tr("reload_fields"));
        }
        if (page == 8) {
            button(238, 85, nav, Math.min(210, w - 105), tr("change_role"));
        }
    }

    /**
     * Field ids are offset by 300 for the widget; the title field (id 0) allows 64 characters and
     * the others 40, and width is at least 30 px.
     */
    private void field(int id, int localX, int localY, int width, String text) {
        GuiTextField field = new GuiTextField(300 + id, font, x + localX, y + localY,
                Math.max(30, width), 17);
        field.func_146203_f(id == 0 ? 64 : 40);
        field.func_146180_a(text);
        fields.put(id, field);
    }

    /**
     * Reads the "Command" compound from the host snapshot on every call, so it reflects the newest
     * response even before accept() runs.
     */
    private NBTTagCompound command() {
        return host.ccSnapshot().func_74775_l("Command");
    }

    /**
     * Prefers ConfigRevision and falls back to the general Revision when the server sent no
     * separate configuration counter.
     */
    private long configRevision() {
        NBTTagCompound command = command();
        return command.func_74764_b("ConfigRevision")
                ? command.func_74763_f("ConfigRevision") : command.func_74763_f("Revision");
    }

    /**
     * Builds a stable key for a row: the player UUID on the roles page, "contact:" plus the
     * integer id on the contacts page, otherwise the row UUID, otherwise its Key string. accept()
     * and selected() compare these strings to find a row again after the list changed.
     */
    private String identity(NBTTagCompound row) {
        if (page == 8) {
            return row.func_186855_b("Player") ? row.func_186857_a("Player").toString() : "";
        }
        if (page == 1) {
            return "contact:" + row.func_74762_e("Id");
        }
        if (row.func_186855_b("Id")) {
            return row.func_186857_a("Id").toString();
        }
        return row.func_74779_i("Key");
    }

    /**
     * Called after a snapshot arrives. It copies the command data, restores the diagnostic page,
     * re-finds the selected row, turns the response into a notice, and reloads the fleet form
     * after a successful fleet save.
     */
    void accept() {
        // Pins the selection to an identity while the old data is still in place, before data is
        // replaced.
        if (selectedId.isEmpty() && selectedRow >= 0) {
            selected();
        }
        data = command();
        if (data.func_74764_b("DiagnosticPage")) {
            diagnosticPage = data.func_74762_e("DiagnosticPage");
        }
        if (!selectedId.isEmpty()) {
            selectedRow = -1;
            // The last matching row wins; if none matches, selectedRow stays -1 and the user is
            // told the selection vanished.
            List<NBTTagCompound> rows = rows();
            for (int index = 0; index < rows.size(); index++) {
                if (selectedId.equals(identity(rows.get(index)))) {
                    selectedRow = index;
                }
            }
            if (selectedRow < 0) {
                notice = tr("selection_missing");
            }
        }
        NBTTagCompound snapshot = host.ccSnapshot();
        if (!snapshot.func_74779_i("Error").isEmpty()) {
            // A "revision" error on a cc_ action means the edit was based on stale data and shows
            // the edit-conflict notice; any other error shows the matching planning.error text.
            notice = "revision".equals(snapshot.func_74779_i("Error"))
                    && snapshot.func_74779_i("ResponseAction").startsWith("cc_")
                    ? tr("edit_conflict") : I18n.func_135052_a("planning.error."
                            + snapshot.func_74779_i("Error"));
        } else if (snapshot.func_74779_i("ResponseAction").startsWith("cc_")
                || "save".equals(snapshot.func_74779_i("ResponseAction"))) {
            notice = tr("saved");
        }
        if (snapshot.func_74779_i("Error").isEmpty()
                && "cc_fleet".equals(snapshot.func_74779_i("ResponseAction"))) {
            // After a successful fleet save the form is refilled from the stored values so it
            // shows what the server kept.
            loadFleet = true;
            controls();
        }
        // On the first response after choosing a battle without a tick, the replay starts at the
        // target's tick; a nonzero replayTick set by click() is kept.
        if (replayTarget != null && replayTick == 0L) {
            NBTTagCompound target = data.func_74775_l("Replay").func_74775_l("Target");
            replayTick = target.func_74763_f("Tick");
        }
    }

    /**
     * Opens the timeline page straight on the preflight list and drops any selection and notice
     * from the previous page.
     */
    void showPreflight() {
        page = 2;
        preflightView = true;
        detailScroll = 0;
        selectedRow = -1;
        selectedId = "";
        notice = "";
    }

    /**
     * Adds workspace state to every outgoing request; when inactive it still sends the revisions
     * but nothing about tabs or selections.
     */
    void extend(NBTTagCompound payload, boolean active) {
        payload.func_74757_a("Workspace", active);
        payload.func_74772_a("CommandRevision", command().func_74763_f("Revision"));
        String action = payload.func_74779_i("Action");
        // The configuration revision depends on the action: the value captured at form load for
        // fleet and district edits, the live value for role changes.
        if (action.equals("cc_fleet")) {
            payload.func_74772_a("ConfigRevision", editRevision);
        } else if (action.equals("cc_district") || action.equals("cc_district_delete")) {
            payload.func_74772_a("ConfigRevision", districtRevision);
        } else if (action.equals("cc_role")) {
            payload.func_74772_a("ConfigRevision", configRevision());
        }
        if (!active) {
            return;
        }
        payload.func_74768_a("WorkspaceTab", page);
        payload.func_74768_a("WorkspacePage", unitPage);
        payload.func_74768_a("DiagnosticPage", diagnosticPage);
        // A negative target means no contact is picked, so the key is left out.
        if (diagnosticTarget >= 0) {
            payload.func_74768_a("DiagnosticTarget", diagnosticTarget);
        }
        payload.func_74778_a("IntelKey", intelKey);
        if (replayTarget != null) {
            payload.func_186854_a("ReplayTarget", replayTarget);
        }
        // Timeline and supplies pages need the server to evaluate the current operation, so it
        // travels with the request.
        if (page == 5 || page == 2) {
            payload.func_74782_a("Operation", host.ccOperation().write());
        }
    }

    /**
     * Called once per screen tick; text fields need it for their cursor blink.
     */
    void tick() {
        for (GuiTextField field : fields.values()) {
            field.func_146178_a();
        }
        // Replay advances one game tick per screen tick and stops at the last event; with the
        // target at 1000 and events up to 1400 it plays 400 ticks and then pauses.
        if (playing) {
            replayTick += 1L;
            long end = replayEnd();
            if (replayTick > end) {
                replayTick = end;
                playing = false;
            }
        }
    }

    /**
     * Copies the compounds of an NBT list into a Java list so callers can filter, reverse and
     * index it.
     */
    private List<NBTTagCompound> list(NBTTagList source) {
        List<NBTTagCompound> result = new ArrayList<NBTTagCompound>();
        for (int index = 0; index < source.func_74745_c(); index++) {
            result.add(source.func_150305_b(index));
        }
        return result;
    }

    /**
     * Chooses the list behind the current page; the timeline and fleet pages fall through to
     * Units.
     */
    private List<NBTTagCompound> rows() {
        List<NBTTagCompound> result = page == 0 ? list(data.func_150295_c("Alerts", 10))
                : page == 1 ? list(data.func_150295_c("Contacts", 10))
                : page == 3 ? list(data.func_150295_c("Districts", 10))
                : page == 4 ? list(data.func_74775_l("Intel").func_150295_c("Contacts", 10))
                : page == 5 ? list(data.func_150295_c(supplyTasks ? "Tasks" : "Units", 10))
                : page == 6 ? list(data.func_150295_c("Battles", 10))
                : page == 8 ? list(data.func_150295_c("Players", 10))
                : list(data.func_150295_c("Units", 10));
        // Supply candidates are units that attack, are of kind "pvo", or are below 95% of
        // capacity; with capacity 100, health 94 is kept and health 96 dropped, while a capacity
        // of 0 never qualifies by damage.
        if (page == 5 && !supplyTasks) {
            result.removeIf(row -> !row.func_74767_n("Attack")
                    && !"pvo".equals(row.func_74779_i("Kind"))
                    && !(row.func_74760_g("Capacity") > 0F
                            && row.func_74760_g("Health")
                                    < row.func_74760_g("Capacity") * 0.95D));
        }
        // Alerts and battles are reversed so the newest entries come first.
        if (page == 0 || page == 6) {
            Collections.reverse(result);
        }
        if (page == 1) {
            // The contacts page lists hostile contacts only.
            result.removeIf(row -> row.func_74767_n("Friendly"));
        }
        return result;
    }

    /**
     * Returns the selected row by identity, deriving the identity from the row index first when
     * only an index is known; returns an empty compound when nothing matches.
     */
    private NBTTagCompound selected() {
        List<NBTTagCompound> rows = rows();
        if (selectedId.isEmpty() && selectedRow >= 0 && selectedRow < rows.size()) {
            selectedId = identity(rows.get(selectedRow));
        }
        for (NBTTagCompound row : rows) {
            if (selectedId.equals(identity(row))) {
                return row;
            }
        }
        return new NBTTagCompound();
    }

    /**
     * Searches the command unit list first, then the snapshot's asset list, so units outside the
     * current unit page can still be named; an empty compound means not found.
     */
    private NBTTagCompound unit(String key) {
        for (NBTTagCompound row : list(data.func_150295_c("Units", 10))) {
            if (key.equals(row.func_74779_i("Key"))) {
                return row;
            }
        }
        for (NBTTagCompound row : list(host.ccSnapshot().func_150295_c("Assets", 10))) {
            if (key.equals(row.func_74779_i("Key"))) {
                return row;
            }
        }
        return new NBTTagCompound();
    }

    private String name(NBTTagCompound unit) {
        return host.ccName(unit);
    }

    /**
     * An unknown key shows the "unknown unit" text instead of an empty name.
     */
    private String unitName(String key) {
        NBTTagCompound unit = unit(key);
        return unit.func_82582_d() ? tr("unknown_unit") : name(unit);
    }

    /**
     * Only COMMANDER and OPERATOR roles may change anything; other roles get read-only controls.
     */
    private boolean operator() {
        String role = data.func_74779_i("Role");
        return "COMMANDER".equals(role) || "OPERATOR".equals(role);
    }

    /**
     * The notice switches to "waiting" until accept() replaces it with the result.
     */
    private void send(String action, NBTTagCompound payload) {
        host.ccSend(action, payload);
        notice = tr("waiting");
    }

    /**
     * Dispatches a button id. Navigation, paging, zoom, view toggles and reveal are handled first
     * so read-only roles can still browse; everything from the operator check down edits state or
     * sends a request.
     */
    void action(int id) {
        // Ids 200 to 208 switch tabs; all scroll and selection state is reset because row indices
        // mean nothing on another page, and new data is fetched.
        if (id >= 200 && id < 209) {
            page = id - 200;
            detailScroll = 0;
            scroll = 0;
            selectedRow = -1;
            selectedId = "";
            notice = "";
            controls();
            host.ccFetch();
            return;
        }
        if (id == 255) {
            preflightView = !preflightView;
            detailScroll = 0;
            return;
        }
        if (id == 250 || id == 251) {
            // Diagnostic pages never go below 0; the upper limit is left to the server response.
            diagnosticPage = Math.max(0, diagnosticPage + (id == 250 ? -1 : 1));
            detailScroll = 0;
            host.ccFetch();
            return;
        }
        if (id == 254) {
            loadFleet = true;
            controls();
            notice = tr("fields_reloaded");
            return;
        }
        if (id == 209) {
            host.ccClose();
            return;
        }
        if (id == 210 || id == 211) {
            // In preflight view the arrows move by a screen of 34 px entries; with 240 px between
            // top and bottom that is (240 - 10) / 34 = 6 entries per press.
            if (page == 2 && preflightView) {
                detailScroll = Math.max(0,
                        detailScroll + (id == 210 ? -1 : 1) * Math.max(1, (bottom - top - 10) / 34));
            } else if (page == 7 || page == 5) {
                // Unit lists arrive in pages of 64; with UnitTotal 130 the last page is (130 - 1)
                // / 64 = 2, so unitPage stays within 0..2, and a total of 0 keeps it at 0.
                unitPage = Math.max(0, Math.min(Math.max(0,
                        (data.func_74762_e("UnitTotal") - 1) / 64), unitPage + (id == 210 ? -1 : 1)));
                scroll = 0;
                host.ccFetch();
            } else {
                // Other lists scroll by a full screen; drawTable() trims the value later if it
                // passes the end.
                scroll = Math.max(0, scroll + (id == 210 ? -visible() : visible()));
            }
            return;
        }
        if (id == 222 || id == 223) {
            // Zooming halves or doubles the span within 200..1728000 ticks, so 2400 becomes 1200
            // on "+", and marks it zoomed so the automatic fit stops.
            timelineZoomed = true;
            timelineSpan = Math.max(200D, Math.min(1728000D,
                    timelineSpan * (id == 222 ? 0.5D : 2D)));
            return;
        }
        // Editing needs a step chosen on the timeline or in the preflight list first.
        if (id == 224 && dragStep >= 0) {
            host.ccEdit(dragStep);
            return;
        }
        if (id == 241) {
            // Toggling between tasks and needs changes the list and the button label, so the
            // selection is cleared and the controls rebuilt.
            supplyTasks = !supplyTasks;
            selectedRow = -1;
            scroll = 0;
            controls();
            return;
        }
        if (id == 232) {
            playing = !playing;
            return;
        }
        if (id == 233) {
            formPage = 1 - formPage;
            controls();
            return;
        }
        if (id == 237) {
            // Ticks every unit on the current unit page until 64 keys are held; keys already
            // ticked are kept.
            for (NBTTagCompound row : list(data.func_150295_c("Units", 10))) {
                if (multi.size() < 64) {
                    multi.add(row.func_74779_i("Key"));
                }
            }
            return;
        }
        if (id == 221) {
            // A row carrying its own position is revealed directly; otherwise its Asset unit is
            // revealed if it can be found.
            NBTTagCompound row = selected(),
                    unit = unit(row.func_74779_i("Asset"));
            if (row.func_74767_n("Position")) {
                host.ccRevealPosition(row);
            } else if (!unit.func_82582_d()) {
                host.ccReveal(unit);
            }
            return;
        }
        if (!operator()) {
            notice = tr("read_only");
            return;
        }
        if (id == 252 || id == 253) {
            host.ccControl(id == 252 ? "cancel" : "return_carriers");
            return;
        }
        if (id == 239) {
            host.ccControl("save");
            return;
        }
        if (id == 240) {
            // The one button starts a draft, pauses a running operation or resumes a paused one.
            host.ccControl(host.ccOperation().state == AttackOperation.State.RUNNING ? "pause"
                    : host.ccOperation().state == AttackOperation.State.PAUSED ? "resume" : "start");
            return;
        }
        NBTTagCompound row = selected(), payload = new NBTTagCompound();
        if (id == 220) {
            payload.func_74778_a("AlertKey", row.func_74779_i("Key"));
            send("cc_ack", payload);
        }
        if (id == 221) {
            NBTTagCompound unit = unit(row.func_74779_i("Asset"));
            if (!unit.func_82582_d()) {
                host.ccReveal(unit);
            }
        }
        if (id == 225) {
            try {
                NBTTagCompound district = new NBTTagCompound();
                // A selected district keeps its id so the server updates it; without one the
                // payload describes a new district.
                if (row.func_186855_b("Id")) {
                    district.func_186854_a("Id", row.func_186857_a("Id"));
                }
                district.func_74778_a("Title", fields.get(0).func_146179_b());
                // Any coordinate or radius that does not parse aborts the whole save with the
                // "numbers" notice, so no partial district is sent.
                district.func_74780_a("X", finite(fields.get(1).func_146179_b()));
                district.func_74780_a("Z", finite(fields.get(2).func_146179_b()));
                district.func_74768_a("Radius",
                        Integer.parseInt(fields.get(3).func_146179_b()));
                payload.func_74782_a("District", district);
                send("cc_district", payload);
            } catch (NumberFormatException ignored) {
                notice = tr("numbers");
            }
        }
        if (id == 226 && row.func_186855_b("Id")) {
            payload.func_186854_a("DistrictId", row.func_186857_a("Id"));
            send("cc_district_delete", payload);
        }
        if (id == 234) {
            // Cycles the assignment through the districts in list order and then back to "" for
            // all districts; from "" (index -1) the first district is chosen, and with no
            // districts it stays "".
            List<NBTTagCompound> districts = list(data.func_150295_c("Districts", 10));
            int index = -1;
            for (int item = 0; item < districts.size(); item++) {
                if (districts.get(item).func_186857_a("Id").toString().equals(district)) {
                    index = item;
                }
            }
            district = index + 1 >= districts.size() ? ""
                    : districts.get(index + 1).func_186857_a("Id").toString();
        }
        if (id == 235) {
            // Priority cycles 0, 1, 2, 0.
            priority = (priority + 1) % 3;
        }
        if (id == 236) {
            // When nothing is ticked the save applies to the unit being edited.
            if (multi.isEmpty() && !selectedKey.isEmpty()) {
                multi.add(selectedKey);
            }
            try {
                NBTTagList keys = new NBTTagList();
                for (String key : multi) {
                    keys.func_74742_a(new NBTTagString(key));
                }
                NBTTagCompound meta = new NBTTagCompound();
                meta.func_74778_a("Title", fields.get(0).func_146179_b());
                meta.func_74778_a("Group", fields.get(1).func_146179_b());
                meta.func_74768_a("Reserve", Integer.parseInt(fields.get(2).func_146179_b()));
                meta.func_74768_a("ReserveTier", Integer.parseInt(fields.get(3).func_146179_b()));
                meta.func_74768_a("Priority", priority);
                meta.func_74778_a("District", district);
                payload.func_74782_a("Fleet", meta);
                payload.func_74782_a("FleetKeys", keys);
                // Renaming is requested only when a single unit is saved, so a group save does not
                // give every unit the same title.
                payload.func_74757_a("Rename", multi.size() == 1);
                send("cc_fleet", payload);
            } catch (NumberFormatException ignored) {
                notice = tr("numbers");
            }
        }
        if (id == 227) {
            // Steps to the next surveyor after the current one, wrapping to the first; an unknown
            // current key (index -1) also lands on the first.
            List<NBTTagCompound> surveyors = list(data.func_150295_c("Surveyors", 10));
            int index = -1;
            for (int item = 0; item < surveyors.size(); item++) {
                if (selectedKey.equals(surveyors.get(item).func_74779_i("Key"))) {
                    index = item;
                }
            }
            if (!surveyors.isEmpty()) {
                selectedKey = surveyors.get((index + 1) % surveyors.size()).func_74779_i("Key");
            }
        }
        if (id == 228) {
            NBTTagCompound contact = data.func_74775_l("IntelDetail");
            NBTTagCompound uav = new NBTTagCompound();
            // The drone is looked up by the surveyor key and the contact is the intel detail the
            // server returned; either missing stops with the choose-surveyor notice.
            for (NBTTagCompound row2 : list(data.func_150295_c("Surveyors", 10))) {
                if (selectedKey.equals(row2.func_74779_i("Key"))) {
                    uav = row2;
                }
            }
            if (contact.func_82582_d() || uav.func_82582_d()) {
                notice = tr("choose_surveyor");
                return;
            }
            host.ccRecon(contact, uav);
        }
        if (id == 230) {
            taskKind = (taskKind + 1) % 4;
        }
        if (id == 229) {
            // In task view the selected row is a task and its Asset is the target; in needs view
            // the row is a unit and its Key is used.
            String target = selected().func_74779_i(supplyTasks ? "Asset" : "Key");
            if (target.isEmpty()) {
                notice = tr("select_unit");
                return;
            }
            payload.func_74778_a("Asset", target);
            // taskKind indexes the same four kinds the button label shows, so the label and the
            // sent kind agree.
            payload.func_74778_a("Kind", new String[] {"ammo", "power", "repair", "return"}[taskKind]);
            supportGroup = fields.get(8).func_146179_b();
            payload.func_74778_a("SupportGroup", supportGroup);
            try {
                // Quantity must parse as a whole number; otherwise nothing is sent.
                payload.func_74772_a("Quantity",
                        Long.parseLong(fields.get(9).func_146179_b()));
            } catch (NumberFormatException ignored) {
                notice = tr("numbers");
                return;
            }
            send("cc_task", payload);
        }
        if (id == 231 && row.func_186855_b("Id")) {
            payload.func_186854_a("TaskId", row.func_186857_a("Id"));
            send("cc_task_done", payload);
        }
        if (id == 238 && row.func_186855_b("Player")) {
            // Role changes need the COMMANDER role even though operators pass the general check.
            if (!"COMMANDER".equals(data.func_74779_i("Role"))) {
                notice = tr("read_only");
                return;
            }
            // The next role is the following one of the first three constants in declaration
            // order, wrapping back to the first.
            CommandCenterState.Role role = CommandCenterState.Role
                    .valueOf(row.func_74779_i("Role"));
            payload.func_186854_a("Player", row.func_186857_a("Player"));
            payload.func_74778_a("Role", CommandCenterState.Role
                    .values()[(role.ordinal() + 1) % 3].name());
            send("cc_role", payload);
        }
    }

    /**
     * Accepts a comma as the decimal separator, so "12,5" gives 12.5, and rejects the NaN and
     * infinity values that parseDouble would otherwise accept, reporting them as a number format
     * error.
     */
    private double finite(String text) {
        double value = Double.parseDouble(text.replace(',', '.'));
        if (!Double.isFinite(value)) {
            throw new NumberFormatException();
        }
        return value;
    }

    private void text(String value, int localX, int localY, int width, int color) {
        GuiTheme.text(font, value, localX, localY, Math.max(1, width), color);
    }

    private void line(String value, int localX, int localY, int width, int color) {
        GuiTheme.wrapped(font, value, localX, localY, Math.max(1, width), color);
    }

    /**
     * Per-frame entry point: refreshes data from the given snapshot, updates button labels and
     * enabled states from it, then draws the page.
     */
    void draw(NBTTagCompound command, AttackOperation operation) {
        data = command.func_74775_l("Command");
        text(tr("page." + page) + " · " + tr("role." + data.func_74779_i("Role")), x + 16,
                y + 21, w - 32, 0x69D7C7);
        for (GuiButton item : buttons) {
            // Labels that depend on state changed by clicks (task kind, priority, district,
            // surveyor, start state) are rewritten every frame instead of rebuilding the buttons.
            if (item.field_146127_k == 230) {
                item.field_146126_j = tr("task_kind." + new String[] {"ammo", "power", "repair", "return"}[taskKind]);
            }
            if (item.field_146127_k == 235) {
                item.field_146126_j = tr("priority." + priority);
            }
            if (item.field_146127_k == 234) {
                item.field_146126_j = tr("district_assignment") + ": " + districtTitle();
            }
            if (item.field_146127_k == 227) {
                List<NBTTagCompound> surveyors = list(data.func_150295_c("Surveyors", 10));
                boolean found = false;
                for (NBTTagCompound row : surveyors) {
                    if (selectedKey.equals(row.func_74779_i("Key"))) {
                        found = true;
                    }
                }
                // If the chosen surveyor is no longer listed, the first one is selected so the
                // label and the resurvey action agree.
                if (!found && !surveyors.isEmpty()) {
                    selectedKey = surveyors.get(0).func_74779_i("Key");
                }
                item.field_146126_j = tr("surveyor") + ": " + unitName(selectedKey);
            }
            if (item.field_146127_k == 240) {
                item.field_146126_j = tr(operation.state == AttackOperation.State.RUNNING ? "pause"
                        : operation.state == AttackOperation.State.PAUSED ? "resume" : "start");
            }
            // Editing buttons are disabled for read-only roles; the checks below narrow some of
            // them further by what is selected.
            if (Arrays.asList(220, 225, 226, 228, 229, 231, 234, 235, 236, 239, 240, 252, 253)
                    .contains(item.field_146127_k)) {
                item.field_146124_l = operator();
            }
            if (item.field_146127_k == 238) {
                item.field_146124_l = "COMMANDER".equals(data.func_74779_i("Role"))
                        && selected().func_186855_b("Player");
            }
            if (item.field_146127_k == 220) {
                item.field_146124_l = operator() && selected().func_74764_b("Key");
            }
            if (item.field_146127_k == 226 || item.field_146127_k == 231) {
                item.field_146124_l = operator() && selected().func_186855_b("Id");
            }
            if (item.field_146127_k == 221) {
                item.field_146124_l = selected().func_74767_n("Position")
                        || !unit(selected().func_74779_i("Asset")).func_82582_d();
            }
        }
        if (page == 2) {
            drawTimeline(operation);
            return;
        }
        if (page == 3) {
            drawDistricts();
            text(notice, x + 16, y + h - 64, w - 32, 0xEAC078);
            return;
        }
        if (page == 0) {
            drawOverview();
            return;
        }
        // Every other page draws the shared left-hand list first and its own detail panel to the
        // right.
        drawTable();
        if (page == 1) {
            drawDiagnostics();
        }
        if (page == 4) {
            drawIntel();
        }
        if (page == 5) {
            drawSupplies();
        }
        if (page == 6) {
            drawReplay();
        }
        if (page == 7) {
            drawFleet();
        }
        if (page == 8) {
            drawRoles();
        }
        text(notice, x + 16, y + h - 64, w - 32, 0xEAC078);
    }

    /**
     * Resolves the assigned district id to its title, or "all districts" when the id is "" or no
     * longer listed.
     */
    private String districtTitle() {
        for (NBTTagCompound row : list(data.func_150295_c("Districts", 10))) {
            if (row.func_186857_a("Id").toString().equals(district)) {
                return row.func_74779_i("Title");
            }
        }
        return tr("all_districts");
    }

    /**
     * The supplies page starts its rows 26 px lower to leave room for the tasks/needs toggle
     * button.
     */
    private int rowTop() {
        return top + (page == 5 ? 26 : 0);
    }

    /**
     * Rows per screen for each page layout: 22 px alert rows below the summary cards, 22 px
     * district rows below the form, 27 px for the timeline and for list rows; at least one.
     */
    private int visible() {
        return Math.max(1, page == 0 ? (bottom - top - 76) / 22
                : page == 3 ? (bottom - y - 155) / 22
                : page == 2 ? (bottom - top - 56) / 27 : (bottom - rowTop() - 10) / 27);
    }

    private void drawTable() {
        GuiTheme.panel(x + 12, top - 4, left, bottom - top + 4);
        List<NBTTagCompound> rows = rows();
        // Clamps scroll so the last screen is full; with 10 rows and 6 visible the highest start
        // row is 4.
        scroll = Math.min(scroll, Math.max(0, rows.size() - visible()));
        for (int index = scroll; index < rows.size() && index < scroll + visible(); index++) {
            NBTTagCompound row = rows.get(index);
            int localY = rowTop() + (index - scroll) * 27;
            if (index == selectedRow) {
                func_73734_a(x + 16, localY - 2, x + left + 8, localY + 23, 0xFF29434A);
            }
            String title = page == 1 ? name(row) + " · T" + row.func_74762_e("Tier")
                    : page == 5 && supplyTasks
                            ? tr("task_kind." + row.func_74779_i("Kind"))
                            : page == 8 ? row.func_74779_i("Name")
                            : page == 6 ? name(row) : name(row);
            if (page == 7) {
                // Fleet rows show a ticked or empty box for membership in the multi-selection.
                title = (multi.contains(row.func_74779_i("Key")) ? "☑ " : "□ ") + title;
            }
            text(title, x + 20, localY, left - 16, 0xE3ECEF);
            String detail = page == 1 ? "X " + (int) row.func_74769_h("X") + " Z "
                    + (int) row.func_74769_h("Z")
                    : page == 4 ? tr("age", number((host.ccSnapshot().func_74763_f("Tick")
                            - row.func_74763_f("Seen")) / 20D))
                    : page == 5 ? supplyTasks
                            ? (row.func_74767_n("Done") ? "✓ " : "→ ")
                                    + unitName(row.func_74779_i("Asset")) + " · "
                                    + row.func_74763_f("Goal")
                            : tr("stock", Integer.valueOf(row.func_74762_e("Ammo")),
                                    Long.valueOf(row.func_74763_f("Power")))
                            : page == 8 ? tr("role." + row.func_74779_i("Role"))
                            : page == 6 ? tr("episode_count",
                                    Integer.valueOf(row.func_74762_e("Count")),
                                    Integer.valueOf(row.func_74762_e("Intercepted")))
                            : row.func_74775_l("CommandMeta").func_74779_i("Group");
            text(detail, x + 20, localY + 11, left - 16, 0xA5B8C0);
        }
        if (rows.isEmpty()) {
            line(tr("empty"), x + 20, top + 10, left - 16, 0xA5B8C0);
        }
    }

    /**
     * Name fallback chain for an alert: its own name, then the named asset, then its title, then
     * the localised alert kind.
     */
    private String alertName(NBTTagCompound row) {
        if (row.func_74764_b("Name")) {
            return name(row);
        }
        String asset = row.func_74779_i("Asset");
        if (!asset.isEmpty()) {
            return unitName(asset);
        }
        return row.func_74779_i("Title").isEmpty()
                ? tr("alert." + row.func_74779_i("Kind")) : row.func_74779_i("Title");
    }

    /**
     * Eight summary cards in two rows of four, each 35 px apart vertically, followed by the alert
     * list starting at top + 76.
     */
    private void drawOverview() {
        NBTTagCompound summary = data.func_74775_l("Summary");
        String[] names = {"Ready", "Threats", "Assigned", "Empty", "Offline", "Repair",
                "StaleIntel", "Alerts"};
        int cardW = (w - 40) / 4;
        for (int i = 0; i < names.length; i++) {
            int localX = x + 16 + i % 4 * (cardW + 2);
            int localY = top + i / 4 * 35;
            GuiTheme.panel(localX, localY, cardW, 31);
            text(tr("summary." + names[i]), localX + 6, localY + 4, cardW - 12, 0xA5B8C0);
            text("" + summary.func_74762_e(names[i]), localX + 6, localY + 17,
                    cardW - 12, i == 0 ? 0x88DB9D : 0xEAC078);
        }
        List<NBTTagCompound> alerts = rows();
        int localY = top + 76;
        // Alerts stop when the next 22 px row would reach the bottom edge instead of using
        // visible().
        for (int index = scroll; index < alerts.size() && localY + 22 < bottom; index++, localY += 22) {
            NBTTagCompound alert = alerts.get(index);
            if (index == selectedRow) {
                func_73734_a(x + 16, localY - 2, x + w - 16, localY + 20, 0xFF29434A);
            }
            text((alert.func_74767_n("Acknowledged") ? "✓ " : "! ")
                    + tr("alert." + alert.func_74779_i("Kind")) + " · " + alertName(alert),
                    x + 22, localY, w - 44, 0xE3ECEF);
            if (!alert.func_74779_i("Reason").isEmpty()) {
                text(alert.func_74779_i("Title") + " · "
                        + I18n.func_135052_a("planning.error." + alert.func_74779_i("Reason")),
                        x + 22, localY + 10, w - 44, 0xA5B8C0);
            }
        }
        text(notice, x + 16, y + h - 64, w - 32, 0xEAC078);
    }

    /**
     * Right-hand diagnostics list with 36 px entries of three lines each: name, diagnostic state
     * and stage with ammo and power.
     */
    private void drawDiagnostics() {
        int localX = x + left + 28, localY = top, width = w - left - 44;
        NBTTagList diagnostics = data.func_150295_c("Diagnostics", 10);
        if (diagnostics.func_74745_c() == 0) {
            line(tr("diagnostic_hint"), localX, localY, width, 0xA5B8C0);
            return;
        }
        // Clamps detailScroll so the last screen stays filled; the wheel and arrows can push it
        // past the end.
        detailScroll = Math.min(detailScroll, Math.max(0,
                diagnostics.func_74745_c() - Math.max(1, (bottom - localY) / 36)));
        for (int index = detailScroll; index < diagnostics.func_74745_c()
                && localY + 35 < bottom; index++, localY += 36) {
            NBTTagCompound row = diagnostics.func_150305_b(index);
            text(name(row), localX, localY, width, 0xE3ECEF);
            text(tr("diagnostic." + row.func_74779_i("Diagnostic")), localX, localY + 11,
                    width, "ready".equals(row.func_74779_i("Diagnostic")) ? 0x88DB9D : 0xEAC078);
            text(tr("stage." + row.func_74775_l("Telemetry").func_74779_i("Stage")) + " · "
                    + tr("stock", Integer.valueOf(row.func_74762_e("Ammo")),
                    Long.valueOf(row.func_74763_f("Power"))), localX, localY + 22,
                    width, 0xA5B8C0);
        }
    }

    /**
     * District rows are listed below the edit fields starting at y + 155, 22 px each.
     */
    private void drawDistricts() {
        labels(new int[] {0, 1, 2, 3}, new String[] {"district_name", "x", "z", "radius"});
        List<NBTTagCompound> rows = rows();
        int localY = y + 155;
        for (int index = scroll; index < rows.size() && localY + 22 < bottom; index++, localY += 22) {
            NBTTagCompound row = rows.get(index);
            if (index == selectedRow) {
                func_73734_a(x + 16, localY - 2, x + w - 16, localY + 20, 0xFF29434A);
            }
            text(row.func_74779_i("Title") + " · X " + (int) row.func_74769_h("X") + " / Z "
                    + (int) row.func_74769_h("Z") + " · " + row.func_74762_e("Radius"),
                    x + 20, localY, w - 40, 0xE3ECEF);
        }
    }

    /**
     * Fleet page detail: ticked count, labels for the visible half of the form, and a hint when
     * there is room.
     */
    private void drawFleet() {
        text(tr("selection", Integer.valueOf(multi.size())), x + left + 30,
                top, w - left - 128, 0x69D7C7);
        labels(formPage == 0 ? new int[] {0, 1} : new int[] {2, 3},
                formPage == 0 ? new String[] {"unit_title", "unit_group"}
                        : new String[] {"reserve", "reserve_tier"});
        int localY = formPage == 0 ? y + 181 : y + 185;
        if (localY + 20 < bottom) {
            line(tr(formPage == 0 ? "fleet_hint" : "doctrine_hint"), x + left + 30,
                    localY, w - left - 46, 0xA5B8C0);
        }
    }

    /**
     * Intel detail for the contact the server returned: name, age, sensor with quality as a
     * percentage, confirmation, optional colour preview, then position history.
     */
    private void drawIntel() {
        NBTTagCompound contact = data.func_74775_l("IntelDetail");
        int localX = x + left + 28, localY = top, width = w - left - 44;
        if (contact.func_82582_d()) {
            line(tr("intel_hint"), localX, localY, width, 0xA5B8C0);
            return;
        }
        text(name(contact), localX, localY, width, 0xE3ECEF);
        localY += 14;
        text(tr("age", number((host.ccSnapshot().func_74763_f("Tick")
                - contact.func_74763_f("Seen")) / 20D)), localX, localY, width, 0xEAC078);
        localY += 14;
        line(tr("intel_source", I18n.func_135052_a("planning.sensor."
                + contact.func_74779_i("Sensor")), (int) (contact.func_74760_g("Quality") * 100F)),
                localX, localY, width, 0xA5B8C0);
        localY += 26;
        text(tr(contact.func_74767_n("Confirmed") ? "confirmed" : "unconfirmed"), localX, localY,
                width, 0x69D7C7);
        localY += 17;
        int[] patch = contact.func_74759_k("Patch");
        // The preview is a third of the column width clamped to 32..72 px and split into four
        // cells per side.
        int size = Math.min(72, Math.max(32, width / 3));
        // 4x4 colour preview stored with the contact; 0 means no colour
        if (patch.length == 16 && localY + size + 14 < bottom) {
            for (int pixel = 0; pixel < 16; pixel++) {
                int color = patch[pixel];
                func_73734_a(localX + pixel % 4 * size / 4, localY + pixel / 4 * size / 4,
                        localX + (pixel % 4 + 1) * size / 4,
                        localY + (pixel / 4 + 1) * size / 4,
                        color == 0 ? 0xFF26373D : 0xFF000000 | color);
            }
            text(tr("saved_view"), localX + size + 8, localY, width - size - 8, 0xA5B8C0);
            localY += size + 10;
        }
        NBTTagList history = contact.func_150295_c("History", 10);
        // History is drawn newest first; detailScroll skips that many of the newest points.
        for (int index = history.func_74745_c() - 1 - detailScroll;
             index >= 0 && localY + 12 < bottom; index--, localY += 12) {
            NBTTagCompound point = history.func_150305_b(index);
            text(number(point.func_74763_f("Seen") / 20D) + "s · X " + (int) point.func_74769_h("X")
                    + " Z " + (int) point.func_74769_h("Z"), localX, localY, width, 0xA5B8C0);
        }
    }

    /**
     * Builds readable lines of ammo, power and per-slot store needs for every supply entry, then
     * shows the part selected by detailScroll.
     */
    private void drawSupplies() {
        int localX = x + left + 28, localY = top, width = w - left - 44;
        NBTTagList supplies = data.func_150295_c("Supplies", 10);
        text(tr("supply_operation", host.ccOperation().title), localX, localY, width, 0x69D7C7);
        localY += 16;
        List<String> linesList = detailLines;
        linesList.clear();
        for (int index = 0; index < supplies.func_74745_c(); index++) {
            NBTTagCompound supply = supplies.func_150305_b(index);
            linesList.add(name(supply) + " · " + tr("ammo_need",
                    Integer.valueOf(supply.func_74762_e("RequiredAmmo")),
                    Integer.valueOf(supply.func_74762_e("MissingAmmo"))));
            linesList.add(supply.func_74767_n("UnknownCarrierPower")
                    ? tr("supply_unknown") : tr("power_need",
                            Long.valueOf(supply.func_74763_f("RequiredPower")),
                            Long.valueOf(supply.func_74763_f("MissingPower"))));
            NBTTagList stores = supply.func_150295_c("RequiredStores", 10);
            for (int storeIndex = 0; storeIndex < stores.func_74745_c(); storeIndex++) {
                NBTTagCompound store = stores.func_150305_b(storeIndex);
                String key = store.func_74779_i("Name");
                key = key.isEmpty() ? tr("unknown_unit") : I18n.func_135052_a(key + ".name");
                // Slot numbers are shown counting from 1.
                linesList.add(tr("store_need", Integer.valueOf(store.func_74762_e("Slot") + 1), key,
                        Integer.valueOf(store.func_74762_e("Required")),
                        Integer.valueOf(store.func_74762_e("Missing"))));
            }
        }
        // Lines are 13 px tall and end 120 px above the bottom of the workspace, leaving room for
        // the support group fields.
        int shown = Math.max(1, (y + h - 120 - localY) / 13);
        detailScroll = Math.min(detailScroll, Math.max(0, linesList.size() - shown));
        for (int index = detailScroll; index < linesList.size()
                && index < detailScroll + shown; index++, localY += 13) {
            text(linesList.get(index), localX, localY, width, 0xE3ECEF);
        }
        labels(new int[] {8, 9}, new String[] {"support_group", "task_quantity"});
    }

    private void drawRoles() {
        int localX = x + left + 28, localY = top, width = w - left - 44;
        line(tr("roles_hint"), localX, localY, width, 0xA5B8C0);
    }

    /**
     * Draws each label 12 px above its field, and only for fields that exist and are visible.
     */
    private void labels(int[] ids, String[] keys) {
        for (int index = 0; index < ids.length; index++) {
            GuiTextField field = fields.get(ids[index]);
            if (field != null && field.func_146176_q()) {
                line(tr(keys[index]), field.field_146209_f, field.field_146210_g - 12,
                        field.field_146218_h, 0xA5B8C0);
            }
        }
    }

    void drawFields() {
        for (GuiTextField field : fields.values()) {
            if (field.func_146176_q()) {
                field.func_146194_f();
            }
        }
    }

    /**
     * Offers the key to visible fields in order and reports whether one consumed it, so the caller
     * can skip its own key handling.
     */
    boolean key(char character, int code) {
        for (GuiTextField field : fields.values()) {
            if (field.func_146176_q() && field.func_146201_a(character, code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Positive direction scrolls up. The wheel moves the detail panel when the pointer is right of
     * the list on the contacts, intel or supplies page, or in preflight view, and otherwise the
     * list.
     */
    void wheel(int direction, int mouseX, int mouseY) {
        if (direction == 0) {
            return;
        }
        if ((page == 1 || page == 4 || page == 5) && mouseX > x + left + 16
                || page == 2 && preflightView) {
            detailScroll = Math.max(0, detailScroll + (direction > 0 ? -1 : 1));
        } else {
            scroll = Math.max(0, scroll + (direction > 0 ? -1 : 1));
        }
    }

    /**
     * Without a pointer position the call is routed as if over the list.
     */
    void wheel(int direction) {
        wheel(direction, x, top);
    }

    void click(int mouseX, int mouseY, int mouseButton) {
        for (GuiTextField field : fields.values()) {
            if (field.func_146176_q()) {
                field.func_146192_a(mouseX, mouseY, mouseButton);
            }
        }
        // On the timeline page a click either picks a preflight entry, by its step UUID within the
        // current operation, or goes to the timeline bars.
        if (page == 2) {
            if (preflightView && mouseY >= top + 10 && mouseY < bottom) {
                NBTTagList preflight = data.func_150295_c("Preflight", 10);
                int index = detailScroll + (mouseY - top - 10) / 34;
                if (index >= 0 && index < preflight.func_74745_c()) {
                    UUID id = preflight.func_150305_b(index).func_186857_a("Step");
                    for (int step = 0; step < host.ccOperation().steps.size(); step++) {
                        if (id.equals(host.ccOperation().steps.get(step).id)) {
                            dragStep = step;
                        }
                    }
                }
            } else {
                timelineClick(mouseX, mouseY, mouseButton);
            }
            return;
        }
        // A click on the bar under the replay map seeks to that point.
        if (page == 6 && mouseX > x + left + 28 && mouseY > bottom - 14 && mouseY < bottom) {
            seek(mouseX);
            return;
        }
        // Converts the click position to a row index with the same geometry the page draws: 22 px
        // rows from top + 76 for alerts, 22 px from y + 155 for districts, and 27 px from rowTop()
        // for the other lists.
        int row = -1;
        if (page == 0 && mouseX > x + 16 && mouseX < x + w - 16 && mouseY >= top + 76
                && mouseY < bottom) {
            row = scroll + (mouseY - top - 76) / 22;
        } else if (page == 3 && mouseX > x + 16 && mouseX < x + w - 16 && mouseY >= y + 155
                && mouseY < bottom) {
            row = scroll + (mouseY - y - 155) / 22;
        } else if (mouseX > x + 12 && mouseX < x + left + 12 && mouseY >= rowTop()
                && mouseY < bottom) {
            row = scroll + (mouseY - rowTop()) / 27;
        }
        List<NBTTagCompound> rows = rows();
        if (row >= 0 && row < rows.size()) {
            selectedRow = row;
            detailScroll = 0;
            NBTTagCompound clicked = rows.get(row);
            selectedId = identity(clicked);
            if (page == 1) {
                // Selecting a contact asks the server for its diagnostics.
                diagnosticTarget = clicked.func_74762_e("Id");
                host.ccFetch();
            }
            if (page == 3) {
                // Picking a district loads it into the form and records the revision the edit is
                // based on.
                districtRevision = configRevision();
                fields.get(0).func_146180_a(clicked.func_74779_i("Title"));
                fields.get(1).func_146180_a("" + (int) clicked.func_74769_h("X"));
                fields.get(2).func_146180_a("" + (int) clicked.func_74769_h("Z"));
                fields.get(3).func_146180_a("" + clicked.func_74762_e("Radius"));
            }
            if (page == 4) {
                intelKey = clicked.func_74779_i("Key");
                host.ccFetch();
            }
            if (page == 5) {
                selectedKey = clicked.func_74779_i(supplyTasks ? "Asset" : "Key");
            }
            if (page == 6) {
                // Choosing a battle resets playback to the battle's own tick and fetches its
                // replay.
                replayTarget = clicked.func_186857_a("Id");
                replayTick = clicked.func_74763_f("Tick");
                playing = false;
                host.ccFetch();
            }
            if (page == 7) {
                // Without Ctrl the click replaces the ticked set with this unit; with Ctrl it adds
                // the unit, or removes it when it was already ticked.
                loadFleet = true;
                selectedKey = clicked.func_74779_i("Key");
                if (!GuiScreen.func_146271_m()) {
                    multi.clear();
                }
                if (!multi.add(selectedKey) && GuiScreen.func_146271_m()) {
                    multi.remove(selectedKey);
                }
                controls();
            }
        }
    }

    private void drawTimeline(AttackOperation operation) {
        drawTimelineGraph(operation);
    }

    private void drawReplay() {
        drawReplayMap();
    }

    /**
     * Screen rectangles of the drawn timeline bars as step index, left, top, right and bottom;
     * rebuilt on each draw and used by timelineClick() and tooltip() for hit tests.
     */
    private final List<int[]> bars = new ArrayList<int[]>();
    /**
     * Step durations and flight estimates by step id, filled from the server timeline and passed
     * to OperationTimeline.
     */
    private final Map<UUID, Long> durations = new HashMap<UUID, Long>();
    private final Map<UUID, Long> estimates = new HashMap<UUID, Long>();
    /**
     * Graph origin and width from the last draw, needed to turn a mouse drag back into ticks.
     */
    private int timelineLeft, timelineTop, timelineWidth;

    private void drawTimelineGraph(AttackOperation operation) {
        if (preflightView) {
            bars.clear();
            // Preflight view lists the server's check results in 34 px entries; bars are cleared
            // so stale bars cannot be hit.
            NBTTagList result = data.func_150295_c("Preflight", 10);
            int shown = Math.max(1, (bottom - top - 10) / 34);
            detailScroll = Math.min(detailScroll, Math.max(0, result.func_74745_c() - shown));
            for (int index = detailScroll; index < result.func_74745_c()
                    && index < detailScroll + shown; index++) {
                NBTTagCompound row = result.func_150305_b(index);
                int localY = top + 10 + (index - detailScroll) * 34;
                String error = row.func_74779_i("Error"), waiting = row.func_74779_i("Waiting");
                text(row.func_74762_e("Number") + " · " + unitName(row.func_74779_i("Asset")),
                        x + 20, localY, w - 40, 0xE3ECEF);
                text(error.isEmpty() ? waiting.isEmpty() ? tr("preflight_ok") : tr("preflight_wait",
                        I18n.func_135052_a("planning.error." + waiting))
                        : I18n.func_135052_a("planning.error." + error), x + 20, localY + 12, w - 40,
                        error.isEmpty() ? 0x88DB9D : 0xEAC078);
            }
            return;
        }
        bars.clear();
        durations.clear();
        estimates.clear();
        NBTTagList timeline = data.func_150295_c("Timeline", 10);
        for (int index = 0; index < timeline.func_74745_c(); index++) {
            NBTTagCompound row = timeline.func_150305_b(index);
            if (row.func_186855_b("Id")) {
                // Server values take priority; steps the server did not report get a locally
                // computed duration below.
                durations.put(row.func_186857_a("Id"), row.func_74763_f("Duration"));
                estimates.put(row.func_186857_a("Id"), row.func_74763_f("Flight"));
            }
        }
        for (AttackOperation.Step step : operation.steps) {
            durations.putIfAbsent(step.id, OperationTimeline.duration(step));
        }
        // A newly shown operation gets the automatic fit again.
        if (!operation.id.equals(timelineOperation)) {
            timelineOperation = operation.id;
            timelineZoomed = false;
        }
        if (!timelineZoomed) {
            // Fits the span to the latest step end plus 20%, rounded up to 200 ticks and kept
            // within 200..1728000; a last end of 1000 ticks gives ceil(1200 / 200) * 200 = 1200.
            long span = 200L;
            for (AttackOperation.Step step : operation.steps) {
                span = Math.max(span, OperationTimeline.start(operation, step, durations, estimates)
                        + durations.get(step.id).longValue());
            }
            timelineSpan = Math.max(200D, Math.min(1728000D,
                    Math.ceil(span * 1.2D / 200D) * 200D));
        }
        timelineLeft = x + Math.min(170, w / 3);
        timelineTop = top + 46;
        timelineWidth = x + w - 16 - timelineLeft;
        int graphHeight = bottom - timelineTop - 22;
        GuiTheme.panel(x + 16, timelineTop - 19, w - 32, graphHeight + 22);
        text(operation.title, x + 20, top, w - 175, 0x69D7C7);
        // Six gridlines at fifths of the span; the label is span * tick / 5 / 20 seconds, so a
        // 1200 tick span reads 0, 12, 24, 36, 48 and 60 s.
        for (int tick = 0; tick <= 5; tick++) {
            int tickX = timelineLeft + (int) (timelineWidth * tick / 5.0D);
            func_73734_a(tickX, timelineTop, tickX + 1, timelineTop + graphHeight, 0x5548666B);
            text(number(timelineSpan * tick / 100D) + "s", tickX - 10, timelineTop - 13, 70, 0xA5B8C0);
        }
        // One lane per distinct asset in the order its first step appears.
        List<String> assets = new ArrayList<String>();
        for (AttackOperation.Step step : operation.steps) {
            if (!assets.contains(step.asset)) {
                assets.add(step.asset);
            }
        }
        // Lanes are 27 px tall; scroll is clamped so the last lane stays in view.
        int lanes = Math.max(1, graphHeight / 27);
        scroll = Math.min(scroll, Math.max(0, assets.size() - lanes));
        for (int lane = scroll; lane < assets.size() && lane < scroll + lanes; lane++) {
            int localY = timelineTop + (lane - scroll) * 27;
            text(unitName(assets.get(lane)), x + 20, localY + 5, timelineLeft - x - 26, 0xE3ECEF);
            func_73734_a(timelineLeft, localY + 24, x + w - 16, localY + 25, 0x4448666B);
        }
        Set<UUID> conflicts = OperationTimeline.conflicts(operation, durations, estimates);
        for (int index = 0; index < operation.steps.size(); index++) {
            AttackOperation.Step step = operation.steps.get(index);
            int lane = assets.indexOf(step.asset);
            if (lane < scroll || lane >= scroll + lanes) {
                continue;
            }
            long start = OperationTimeline.start(operation, step, durations, estimates);
            // Tick positions map linearly onto the graph width: with a 400 px graph and a 2400
            // tick span, a step starting at 600 sits 100 px in.
            int startX = timelineLeft + (int) (start * timelineWidth / timelineSpan);
            int localY = timelineTop + (lane - scroll) * 27;
            int endX = timelineLeft + (int) ((start + durations.get(step.id).longValue())
                    * timelineWidth / timelineSpan);
            // Short steps get at least 9 px so they can still be seen and clicked.
            endX = Math.max(startX + 9, endX);
            if (startX >= x + w - 16 || endX < timelineLeft) {
                continue;
            }
            startX = Math.max(timelineLeft, startX);
            endX = Math.min(x + w - 16, endX);
            // Done steps are green, failed or conflicting steps red, steps with a condition
            // purple, and the rest blue.
            int barColor = step.phase == AttackOperation.Phase.DONE ? 0xFF467E62
                    : step.phase == AttackOperation.Phase.FAILED || conflicts.contains(step.id)
                            ? 0xFFA95848 : step.condition != AttackOperation.Condition.NONE
                                    ? 0xFF785B8F : 0xFF376B7F;
            func_73734_a(startX, localY + 2, endX, localY + 21, barColor);
            text(index + 1 + " " + I18n.func_135052_a("planning.action." + step.action.name()),
                    startX + 3, localY + 7, Math.max(1, endX - startX - 5), 0xE3ECEF);
            func_73734_a(endX - 3, localY + 2, endX, localY + 21, 0xFFB8D9DF);
            // Only bars actually drawn are recorded, so dependency lines and hit tests ignore
            // steps outside the visible lanes or span.
            bars.add(new int[] {index, startX, localY + 2, endX, localY + 21});
            // A marker shows when the step really happened, relative to the operation start.
            if (step.actual >= 0L && operation.started >= 0L) {
                int actualX = timelineLeft + (int) ((step.actual - operation.started)
                        * timelineWidth / timelineSpan);
                if (actualX >= timelineLeft && actualX < x + w - 16) {
                    func_73734_a(actualX, localY, actualX + 2, localY + 23, 0xFFFFD083);
                }
            }
        }
        // Draws a line from the parent bar's right end to the child bar's left edge for each
        // visible dependency, clipped to the graph.
        for (int[] child : bars) {
            AttackOperation.Step childStep = operation.steps.get(child[0]);
            if (childStep.after == null) {
                continue;
            }
            for (int[] parent : bars) {
                if (operation.steps.get(parent[0]).id.equals(childStep.after)) {
                    segment(parent[3], parent[2] + 9, child[1], child[2] + 9,
                            0xFFDDC58A, timelineLeft, timelineTop, x + w - 16, bottom);
                    break;
                }
            }
        }
        if (operation.started >= 0L) {
            // While paused the "now" line stays at the pause tick instead of following the clock.
            long nowTick = operation.state == AttackOperation.State.PAUSED ? operation.pausedAt
                    : host.ccSnapshot().func_74763_f("Tick");
            int nowX = timelineLeft + (int) ((nowTick - operation.started)
                    * timelineWidth / timelineSpan);
            if (nowX >= timelineLeft && nowX < x + w - 16) {
                func_73734_a(nowX, timelineTop, nowX + 1, timelineTop + graphHeight, 0xFFEC9C75);
            }
        }
        NBTTagList preflight = data.func_150295_c("Preflight", 10);
        int problems = 0;
        String first = "";
        // Counts preflight errors and keeps the first one for the headline; waiting entries do not
        // count.
        for (int index = 0; index < preflight.func_74745_c(); index++) {
            NBTTagCompound item = preflight.func_150305_b(index);
            if (!item.func_74779_i("Error").isEmpty()) {
                problems++;
                if (first.isEmpty()) {
                    first = tr("preflight_issue", item.func_74762_e("Number"),
                            I18n.func_135052_a("planning.error." + item.func_74779_i("Error")));
                }
            }
        }
        text(problems == 0 ? tr("preflight_ok") : first, x + 20, top + 12, w - 175,
                problems == 0 ? 0x88DB9D : 0xEAC078);
        text(tr("timeline_hint"), x + 20, bottom - 14, w - 40, 0xA5B8C0);
        text(notice, x + 16, y + h - 64, w - 32, 0xEAC078);
    }

    /**
     * Timeline editing is allowed only for draft operations and operator roles.
     */
    private void timelineClick(int mouseX, int mouseY, int mouseButton) {
        if (host.ccOperation().state != AttackOperation.State.DRAFT || !operator()) {
            return;
        }
        for (int[] bar : bars) {
            if (mouseX >= bar[1] && mouseX <= bar[3] && mouseY >= bar[2] && mouseY <= bar[4]) {
                dragStep = bar[0];
                AttackOperation.Step step = host.ccOperation().steps.get(dragStep);
                // Right click manages dependencies: Shift clears the step's dependency, the first
                // click picks the parent, and a click on another step links them.
                if (mouseButton == 1) {
                    if (GuiScreen.func_146272_n()) {
                        step.after = null;
                        host.ccDirty();
                        linkFrom = null;
                    } else if (linkFrom == null) {
                        linkFrom = step.id;
                        notice = tr("choose_dependency");
                    } else if (!linkFrom.equals(step.id)) {
                        UUID oldAfter = step.after;
                        step.after = linkFrom;
                        // The link is kept only if the operation validates; otherwise the old
                        // dependency is restored and a cycle notice shown.
                        if (host.ccOperation().validate().isEmpty()) {
                            step.event = AttackOperation.Event.ACTUAL;
                            host.ccDirty();
                            notice = tr("linked");
                        } else {
                            step.after = oldAfter;
                            notice = tr("cycle");
                        }
                        linkFrom = null;
                    }
                    return;
                }
                // Left click starts a drag; pressing within 4 px of the bar's right end, or with
                // Shift, stretches the step instead of moving it.
                timelineZoomed = true;
                dragX = mouseX;
                dragOffset = step.offset;
                dragCount = step.count;
                stretch = GuiScreen.func_146272_n() || mouseX >= bar[3] - 4;
                return;
            }
        }
    }

    /**
     * Applies a left-button drag to the chosen step while on the timeline page.
     */
    void drag(int mouseX, int mouseY, int mouseButton) {
        if (page != 2 || dragX == 0 || dragStep < 0 || mouseButton != 0) {
            return;
        }
        AttackOperation.Step step = host.ccOperation().steps.get(dragStep);
        // Pixel movement turns into ticks through the span: 50 px on a 400 px graph at 2400 ticks
        // is 300 ticks.
        long tickDelta = Math.round((mouseX - dragX) * timelineSpan
                / Math.max(1, timelineWidth));
        if (stretch) {
            NBTTagCompound unit = unit(step.asset);
            // Only mlrs, aircraft and uav units may repeat a step, up to 40 times; others stay at
            // 1.
            int maximum = unit.func_74779_i("Kind").equals("mlrs")
                    || unit.func_74779_i("Kind").equals("aircraft")
                    || unit.func_74779_i("Kind").equals("uav") ? 40 : 1;
            // Each interval of drag adds one repetition; an interval of 0 is treated as 1.
            step.count = Math.max(1, Math.min(maximum, dragCount
                    + (int) (tickDelta / Math.max(1, step.interval))));
        } else {
            // Offsets stay within 0..1728000 ticks, the same upper bound as the zoom span.
            step.offset = Math.max(0L, Math.min(1728000L, dragOffset + tickDelta));
        }
    }

    /**
     * Ending a drag marks the operation changed and refetches so the server recomputes the
     * timeline.
     */
    void release(int mouseX, int mouseY) {
        if (dragX != 0) {
            host.ccDirty();
            host.ccFetch();
        }
        dragX = 0;
    }

    /**
     * The replay ends at the latest event tick, or at the target tick when no event is later.
     */
    private long replayEnd() {
        NBTTagCompound replay = data.func_74775_l("Replay");
        NBTTagList events = replay.func_150295_c("Events", 10);
        long end = replay.func_74775_l("Target").func_74763_f("Tick");
        for (int index = 0; index < events.func_74745_c(); index++) {
            end = Math.max(end, events.func_150305_b(index).func_74763_f("Tick"));
        }
        return end;
    }

    /**
     * Maps the pointer across the map width onto the replay range: with start 1000, end 1400 and
     * the pointer halfway, the replay jumps to 1200 and stops.
     */
    private void seek(int mouseX) {
        NBTTagCompound target = data.func_74775_l("Replay").func_74775_l("Target");
        long start = target.func_74763_f("Tick"), end = replayEnd();
        replayTick = start + (long) (Math.max(0D, Math.min(1D,
                (mouseX - (x + left + 28)) / (double) Math.max(1, w - left - 44)))
                * (end - start));
        playing = false;
    }

    /**
     * Draws the replay as a scaled map of hostile tracks and own flights up to replayTick, with
     * the outcome of the latest event and a progress bar.
     */
    private void drawReplayMap() {
        NBTTagCompound replay = data.func_74775_l("Replay");
        NBTTagCompound target = replay.func_74775_l("Target");
        int localX = x + left + 28, localY = top + 5, width = w - left - 44;
        int height = Math.max(35, bottom - localY - 53);
        if (target.func_82582_d()) {
            line(tr("replay_hint"), localX, localY, width, 0xA5B8C0);
            return;
        }
        // Hostile tracks come first, falling back to the single target, so an index below
        // hostileTracks selects the hostile colour.
        List<NBTTagCompound> tracks = new ArrayList<NBTTagCompound>(
                list(replay.func_150295_c("Targets", 10)));
        if (tracks.isEmpty()) {
            tracks.add(target);
        }
        int hostileTracks = tracks.size();
        tracks.addAll(list(replay.func_150295_c("Flights", 10)));
        double minimumX = Double.POSITIVE_INFINITY, minimumZ = minimumX,
                maximumX = Double.NEGATIVE_INFINITY, maximumZ = maximumX;
        for (NBTTagCompound track : tracks) {
            for (NBTTagCompound point : list(track.func_150295_c("Trace", 10))) {
                minimumX = Math.min(minimumX, point.func_74769_h("X"));
                maximumX = Math.max(maximumX, point.func_74769_h("X"));
                minimumZ = Math.min(minimumZ, point.func_74769_h("Z"));
                maximumZ = Math.max(maximumZ, point.func_74769_h("Z"));
            }
        }
        // With no trace points at all, a 100 by 100 block area centred on the target is shown.
        if (!Double.isFinite(minimumX)) {
            minimumX = target.func_74769_h("X") - 50D;
            maximumX = minimumX + 100D;
            minimumZ = target.func_74769_h("Z") - 50D;
            maximumZ = minimumZ + 100D;
        }
        // One scale serves both axes so the map is not distorted; the wider of the X extent and
        // the Z extent stretched to the box shape sets it, at least 100 blocks plus an 80 block
        // margin. X 200 and Z 100 in a 300 by 150 box give 200 + 80 = 280 blocks across.
        double span = Math.max(100D, Math.max(maximumX - minimumX,
                (maximumZ - minimumZ) * width / (double) height)) + 80D;
        double centreX = (minimumX + maximumX) * 0.5D, centreZ = (minimumZ + maximumZ) * 0.5D;
        GuiTheme.panel(localX, localY, width, height);
        for (int line = 1; line < 6; line++) {
            func_73734_a(localX + width * line / 6, localY, localX + width * line / 6 + 1,
                    localY + height, 0x44416D70);
            func_73734_a(localX, localY + height * line / 6, localX + width,
                    localY + height * line / 6 + 1, 0x44416D70);
        }
        for (int trackIndex = 0; trackIndex < tracks.size(); trackIndex++) {
            NBTTagList trace = tracks.get(trackIndex).func_150295_c("Trace", 10);
            int previousX = Integer.MIN_VALUE, previousY = 0;
            for (int index = 0; index < trace.func_74745_c(); index++) {
                NBTTagCompound point = trace.func_150305_b(index);
                // Points later than the replay position end the track there.
                if (point.func_74763_f("Tick") > replayTick) {
                    break;
                }
                int pointX = localX + width / 2
                        + (int) ((point.func_74769_h("X") - centreX) * width / span);
                int pointY = localY + height / 2
                        + (int) ((point.func_74769_h("Z") - centreZ) * width / span);
                if (previousX != Integer.MIN_VALUE) {
                    segment(previousX, previousY, pointX, pointY,
                            trackIndex < hostileTracks ? 0xFFEE9B7C : 0xFF9ADCA5, localX,
                            localY, localX + width, localY + height);
                }
                func_73734_a(pointX - 2, pointY - 2, pointX + 3,
                        pointY + 3, trackIndex < hostileTracks ? 0xFFEE9B7C : 0xFF9ADCA5);
                previousX = pointX;
                previousY = pointY;
            }
        }
        NBTTagList events = replay.func_150295_c("Events", 10);
        NBTTagCompound active = new NBTTagCompound();
        // The outcome shown is that of the last event at or before the replay position; before any
        // event the outcome key is empty.
        for (int index = 0; index < events.func_74745_c(); index++) {
            if (events.func_150305_b(index).func_74763_f("Tick") <= replayTick) {
                active = events.func_150305_b(index);
            }
        }
        text(tr("replay_time", number((replayTick - target.func_74763_f("Tick")) / 20D)) + " · "
                + tr("outcome." + active.func_74779_i("Outcome")), localX, localY + height + 7,
                width, 0x69D7C7);
        func_73734_a(localX, bottom - 12, localX + width, bottom - 8, 0xFF4A6970);
        long end = replayEnd(), start = target.func_74763_f("Tick");
        // Cursor position is the replay progress clamped to 0..1; an equal start and end divides
        // by 1 instead of 0.
        int cursorX = localX + (int) (Math.max(0D, Math.min(1D,
                (replayTick - start) / (double) Math.max(1L, end - start))) * width);
        func_73734_a(cursorX - 2, bottom - 15, cursorX + 3, bottom - 5, 0xFFFFD083);
    }

    /**
     * Shows a tooltip for whatever lies under the pointer, using the same row geometry as the
     * drawing code for each page.
     */
    void tooltip(int mouseX, int mouseY) {
        if (page == 1 && mouseX > x + left + 16 && mouseY >= top && mouseY < bottom) {
            NBTTagList diagnostics = data.func_150295_c("Diagnostics", 10);
            int index = detailScroll + (mouseY - top) / 36;
            if (index >= 0 && index < diagnostics.func_74745_c()) {
                NBTTagCompound row = diagnostics.func_150305_b(index);
                host.ccTooltip(Arrays.asList(name(row), tr("diagnostic."
                        + row.func_74779_i("Diagnostic")), tr("stock", Integer.valueOf(row.func_74762_e("Ammo")),
                        Long.valueOf(row.func_74763_f("Power")))), mouseX, mouseY);
            }
        }
        if (page == 5 && mouseX > x + left + 16 && mouseY >= top + 16
                && mouseY < y + h - 120) {
            // Indexes the supply lines from the last draw, which start 16 px below top and are 13
            // px tall.
            int index = detailScroll + (mouseY - top - 16) / 13;
            if (index >= 0 && index < detailLines.size()) {
                host.ccTooltip(Collections.singletonList(detailLines.get(index)),
                        mouseX, mouseY);
            }
        }
        if (page == 2 && preflightView && mouseY >= top + 10 && mouseY < bottom) {
            NBTTagList preflight = data.func_150295_c("Preflight", 10);
            int index = detailScroll + (mouseY - top - 10) / 34;
            if (index >= 0 && index < preflight.func_74745_c()) {
                NBTTagCompound row = preflight.func_150305_b(index);
                String error = row.func_74779_i("Error").isEmpty()
                        ? row.func_74779_i("Waiting") : row.func_74779_i("Error");
                host.ccTooltip(Arrays.asList(unitName(row.func_74779_i("Asset")),
                        error.isEmpty() ? tr("preflight_ok")
                                : I18n.func_135052_a("planning.error." + error)), mouseX, mouseY);
            }
        }
        // List rows use the overview alert geometry on page 0 and the left list geometry
        // elsewhere, excluding the timeline and district pages, which lay rows out differently.
        if (page == 0 ? mouseX > x + 16 && mouseX < x + w - 16 && mouseY >= top + 76
                && mouseY < bottom
                : mouseX > x + 12 && mouseX < x + left + 12 && mouseY >= rowTop()
                && mouseY < bottom && page != 2 && page != 3) {
            int index = page == 0 ? scroll + (mouseY - top - 76) / 22
                    : scroll + (mouseY - rowTop()) / 27;
            List<NBTTagCompound> rows = rows();
            if (index >= 0 && index < rows.size()) {
                NBTTagCompound row = rows.get(index);
                List<String> linesList = new ArrayList<String>();
                linesList.add(page == 8 ? row.func_74779_i("Name")
                        : page == 0 ? alertName(row) : name(row));
                if (row.func_74764_b("Asset")) {
                    linesList.add(unitName(row.func_74779_i("Asset")));
                }
                if (row.func_74764_b("Goal")) {
                    linesList.add(tr("task_progress", Long.valueOf(row.func_74763_f("Baseline")),
                            Long.valueOf(row.func_74763_f("Goal"))));
                }
                if (!row.func_74779_i("Reason").isEmpty()) {
                    linesList.add(I18n.func_135052_a("planning.error." + row.func_74779_i("Reason")));
                }
                if (row.func_74764_b("ReadyReason") && !row.func_74779_i("ReadyReason").isEmpty()) {
                    linesList.add(I18n.func_135052_a("planning.error." + row.func_74779_i("ReadyReason")));
                }
                host.ccTooltip(linesList, mouseX, mouseY);
            }
        }
        if (page != 2) {
            return;
        }
        // Timeline bars show the asset, the action with its count, the target coordinates and any
        // stored reason.
        for (int[] bar : bars) {
            if (mouseX >= bar[1] && mouseX <= bar[3] && mouseY >= bar[2] && mouseY <= bar[4]) {
                AttackOperation.Step step = host.ccOperation().steps.get(bar[0]);
                List<String> linesList = new ArrayList<String>();
                linesList.add(unitName(step.asset));
                linesList.add(I18n.func_135052_a("planning.action." + step.action.name()) + " · " + step.count);
                linesList.add("X " + step.x + " Y " + step.y + " Z " + step.z);
                if (!step.reason.isEmpty()) {
                    linesList.add(I18n.func_135052_a("planning.error." + step.reason));
                }
                host.ccTooltip(linesList, mouseX, mouseY);
            }
        }
    }

    // Clips the line to the given rectangle before drawing it.
    private void segment(int firstX, int firstY, int secondX, int secondY, int color,
                         int clipLeft, int clipTop, int clipRight, int clipBottom) {
        // Liang-Barsky clipping: the line is first(t) = first + t * (dx, dy) for t in 0..1, and
        // each edge narrows the [start, end] range; an empty range means nothing is visible.
        double dx = secondX - firstX, dy = secondY - firstY;
        double start = 0D, end = 1D;
        double[] p = {-dx, dx, -dy, dy},
                q = {firstX - clipLeft, clipRight - firstX, firstY - clipTop, clipBottom - firstY};
        for (int index = 0; index < 4; index++) {
            // A line parallel to an edge is dropped if it lies outside that edge and otherwise
            // ignored for it.
            if (Math.abs(p[index]) < 0.00001D) {
                if (q[index] < 0D) {
                    return;
                }
                continue;
            }
            double edge = q[index] / p[index];
            if (p[index] < 0D) {
                start = Math.max(start, edge);
            } else {
                end = Math.min(end, edge);
            }
            if (start > end) {
                return;
            }
        }
        // Texturing is switched off and blending on so the line is drawn from coloured vertices;
        // both are restored afterwards and the colour is reset to opaque white.
        GlStateManager.func_179147_l();
        GlStateManager.func_179090_x();
        GlStateManager.func_179120_a(770, 771, 1, 0);
        BufferBuilder buffer = Tessellator.func_178181_a().func_178180_c();
        buffer.func_181668_a(1, DefaultVertexFormats.field_181706_f);
        // Colour channels are unpacked from ARGB; alpha uses an unsigned shift so colours such as
        // 0xFF... keep a positive value.
        int red = color >> 16 & 255, green = color >> 8 & 255, blue = color & 255,
                alpha = color >>> 24 & 255;
        buffer.func_181662_b(firstX + dx * start, firstY + dy * start, 0D)
                .func_181669_b(red, green, blue, alpha).func_181675_d();
        buffer.func_181662_b(firstX + dx * end, firstY + dy * end, 0D)
                .func_181669_b(red, green, blue, alpha).func_181675_d();
        Tessellator.func_178181_a().func_78381_a();
        GlStateManager.func_179098_w();
        GlStateManager.func_179084_k();
        GlStateManager.func_179131_c(1F, 1F, 1F, 1F);
    }
}

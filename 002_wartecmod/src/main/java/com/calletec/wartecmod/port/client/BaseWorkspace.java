/*
 * Builds and handles the garrison screen's camp pages, tabs 19 to 25, over a "MilitaryBase"
 * compound read fresh from the host's snapshot on each call. build places buttons and fields for a
 * tab, draw adds its text, and action maps a pressed button id either to local state changes
 * followed by a tab rebuild through host.academyTab, or to a request sent through the host.
 * Choices made on one tab (module, job, parent base, supply filter, reserve, building kind, pages)
 * live in fields here and are read back when a later tab is built or a request is made.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.garrison.GarrisonBuildings;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.resources.I18n;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.math.BlockPos;

final class BaseWorkspace {
    private final GuiGarrison host;
    /**
     * Page indexes of five rows each; button handlers only keep them at zero or above, and build
     * lowers them to the last page whenever the list has shrunk.
     */
    private int modulePage, jobPage;
    /**
     * kindIndex indexes GarrisonBuildings.Kind.values() and wraps on each press of button 423;
     * costPage pages the selected job's Costs list the same way the lists are paged.
     */
    private int kindIndex, costPage;
    /**
     * row resolves these ids against the current snapshot, so an id that has disappeared yields an
     * empty compound, and the module and job tabs then show blanks with their actions disabled.
     */
    private UUID module, job, parent;
    /**
     * Set by the first press of button 435 and cleared by the second, by back and by picking a
     * module, so forgetting a module needs two consecutive presses.
     */
    private boolean confirmForget;
    /**
     * reserveChoice indexes this array; it starts at 1 (8) and wraps back to 0 after 128.
     */
    private static final int[] SUPPLY_RESERVES = {0, 8, 16, 32, 64, 128};
    private int reserveChoice = 1;
    /**
     * Kept across snapshots; if its key is no longer listed in SupplyItems, build shows the
     * missing-filter label and disables routing.
     */
    private String supplyItem = "";

    BaseWorkspace(GuiGarrison host) { this.host = host; }
    private static String tr(String key, Object... args) { return I18n.func_135052_a("garrison.camp." + key, args); }
    /**
     * Every helper reads through this, so each read sees whatever snapshot the host holds at that
     * moment; an absent tag reads as an empty compound, which build and draw treat as having no
     * headquarters.
     */
    private NBTTagCompound base() { return host.academySnapshot().func_74775_l("MilitaryBase"); }
    /**
     * Linear search of the list under key for the entry whose Id equals id; a null id or no match
     * returns a new empty compound, never null, so callers read fields without checks.
     */
    private NBTTagCompound row(String key, UUID id) {
        NBTTagList list = base().func_150295_c(key, 10);
        for (int i = 0; i < list.func_74745_c(); i++)
            if (id != null && id.equals(list.func_150305_b(i).func_186857_a("Id")))
                return list.func_150305_b(i);
        return new NBTTagCompound();
    }
    private void button(int id, int x, int y, int w, String key, boolean enabled, Object... args) {
        host.academyButton(id, x, y, w, tr(key, args), enabled);
    }
    private void text(String value, int x, int y, int w, int color) { host.academyText(value, x, y, w, color); }
    /**
     * Turns a position stored as a packed long into text such as "12 64 -30", or a dash when the
     * key is absent.
     */
    private static String pos(NBTTagCompound n, String key) {
        if (!n.func_74764_b(key)) return "—";
        BlockPos p = BlockPos.func_177969_a(n.func_74763_f(key));
        return p.func_177958_n() + " " + p.func_177956_o() + " " + p.func_177952_p();
    }

    /**
     * Every tab except 19 ends with back button 400; with no base, 400 is instead a disabled
     * need_hq button and nothing else is built.
     */
    void build(int tab, int x, int w) {
        boolean admin = host.academySnapshot().func_74767_n("MayManage"); NBTTagCompound b = base();
        // Width of each button in a two-column row with a 4-pixel gap: w=200 gives two 98-wide
        // buttons at x and x+102.
        int half = (w - 4) / 2;
        if (b.func_82582_d()) { button(400, x, 234, w, "need_hq", false); return; }
        if (tab == 19) {
            host.academyField("CampName", x, 56, w, b.func_74779_i("Name"), 48);
            button(401, x, 78, half, "rename", admin); button(402, x + half + 4, 78, half, "stock", admin);
            button(403, x, 106, half, "modules", true); button(404, x + half + 4, 106, half, "jobs", true);
            button(405, x, 134, half, "project", admin); button(406, x + half + 4, 134, half, "manual", admin);
            button(407, x, 162, w, "builder", admin && host.academySelected() != null);
            button(408, x, 234, w, "network", true);
            return;
        } else if (tab == 20 || tab == 21) {
            String key = tab == 20 ? "Modules" : "Jobs";
            NBTTagList list = b.func_150295_c(key, 10);
            // Clamps the stored page to the last page with entries and writes it back: 12 entries
            // give a last page of (12-1)/5 = 2, and an empty list gives 0.
            int page = tab == 20 ? modulePage : jobPage; page = Math.min(page, Math.max(0, (list.func_74745_c() - 1) / 5));
            if (tab == 20) modulePage = page; else jobPage = page;
            // Row i shows list index page*5+i, the same formula action uses for ids 410 to 414.
            for (int i = 0; i < 5 && page * 5 + i < list.func_74745_c(); i++) {
                NBTTagCompound r = list.func_150305_b(page * 5 + i);
                String name = tab == 20
                    ? GuiGarrison.tr("building." + r.func_74779_i("Kind")) + " L" + r.func_74762_e("Level")
                    : tr("type." + r.func_74779_i("Type")) + " " + r.func_74762_e("Done") + "/" + r.func_74762_e("Total");
                // Cancelled wins over Paused; only when neither is set is the stored Status used
                // for the label.
                host.academyButton(410 + i, x, 65 + i * 28, w, name + " · " + tr("state." + (r.func_74767_n("Cancelled") ? "cancelled" : r.func_74767_n("Paused") ? "paused" : r.func_74779_i("Status"))), true);
            }
            // Next stays enabled while entries remain past this page, e.g. page 1 with 11 entries:
            // (1+1)*5 = 10 < 11.
            button(415, x, 212, half, "previous", page > 0); button(416, x + half + 4, 212, half, "next", (page + 1) * 5 < list.func_74745_c());
        } else if (tab == 22) {
            NBTTagCompound m = row("Modules", module); if (!m.func_82582_d()) {
                // Repair and upgrade are disabled for manually registered modules, and upgrade
                // also stops once Level reaches 3.
                button(420, x, 153, w, "connect", admin); button(421, x, 180, half, "repair", admin && !m.func_74767_n("Manual"));
                button(422, x + half + 4, 180, half, "upgrade", admin && !m.func_74767_n("Manual") && m.func_74762_e("Level") < 3);
                // The label becomes the confirmation text because the first press rebuilds this
                // tab with confirmForget set.
                button(435, x, 206, w, confirmForget ? "forget_confirm" : "forget", admin);
            }
        } else if (tab == 23) {
            host.academyButton(423, x, 57, w, GuiGarrison.tr("building." + GarrisonBuildings.Kind.values()[kindIndex].name()), admin);
            // Both corner fields are refilled with the player's position each time this tab is
            // built, which is why action saves and restores their text around the rebuild when the
            // kind is cycled.
            BlockPos p = host.mcPosition(); String here = p.func_177958_n() + " " + p.func_177956_o() + " " + p.func_177952_p();
            host.academyField("CampFirst", x, 102, w, here, 40); host.academyField("CampLast", x, 140, w, here, 40);
            button(424, x, 166, w, "register", admin);
        } else if (tab == 24) {
            // Button 425 cycles the candidate through null and every other base, skipping this
            // base's own Id: with [null, A, B] and B chosen, (2+1)%3 wraps to null, and an
            // unlisted id gives indexOf -1, also landing on null.
            NBTTagCompound candidate = row("Bases", parent);
            host.academyButton(425, x, 69, w, candidate.func_82582_d() ? tr("no_parent") : candidate.func_74779_i("Name"), admin);
            button(426, x, 93, w, "link", admin);
            // Filter, reserve and route stay disabled until the snapshot shows this base with a
            // Parent.
            boolean linked = b.func_186855_b("Parent");
            NBTTagList choices = b.func_150295_c("SupplyItems", 10);
            // available is true for the empty filter, and otherwise only if the key is still found
            // in SupplyItems, in which case the label shows that item's display name.
            String selection = supplyItem.isEmpty() ? tr("filter_all") : tr("filter_missing"); boolean available = supplyItem.isEmpty();
            for (int i = 0; i < choices.func_74745_c(); i++) { NBTTagCompound choice = choices.func_150305_b(i);
                if (supplyItem.equals(choice.func_74779_i("Key"))) { selection = new ItemStack(choice.func_74775_l("Item")).func_82833_r(); available = true; break; } }
            // The filter takes the width left beside a quarter-width reserve button: with w=200,
            // half/2=49, so the filter is 147 wide and reserve starts at x+151.
            button(436, x, 117, w - half / 2 - 4, "filter", admin && linked, selection);
            button(437, x + w - half / 2, 117, half / 2, "reserve", admin && linked, SUPPLY_RESERVES[reserveChoice]);
            button(427, x, 144, w, "route", admin && linked && available && host.academySelected() != null);
            button(428, x, 170, w, "anchors", admin);
        } else if (tab == 25) {
            // A job is active only when found and neither Complete nor Cancelled; pause, cancel
            // and priority all depend on it.
            NBTTagCompound j = row("Jobs", job); boolean active = !j.func_82582_d() && !j.func_74767_n("Complete") && !j.func_74767_n("Cancelled");
            button(430, x, 83, half, j.func_74767_n("Paused") ? "resume" : "pause", admin && active);
            button(431, x + half + 4, 83, half, "cancel", admin && active);
            button(432, x, 107, w, "priority", admin && active, j.func_74762_e("Priority"));
            // Same last-page clamp as the list tabs, applied to the job's cost lines.
            NBTTagList costs = j.func_150295_c("Costs", 10); costPage = Math.min(costPage, Math.max(0, (costs.func_74745_c() - 1) / 5));
            button(433, x, 213, half, "previous", costPage > 0); button(434, x + half + 4, 213, half, "next", (costPage + 1) * 5 < costs.func_74745_c());
        }
        button(400, x, 238, w, "back", true);
    }

    /**
     * Attaches the base Revision and, when selected, the module id and the job id with that job's
     * Revision, all as last seen in the snapshot.
     */
    private NBTTagCompound request(String action) { NBTTagCompound q = host.academyRequest(action);
        q.func_74768_a("BaseRevision", base().func_74762_e("Revision")); if (module != null) q.func_186854_a("Module", module);
        if (job != null) { q.func_186854_a("Job", job); q.func_74768_a("JobRevision", row("Jobs", job).func_74762_e("Revision")); }
        return q; }

    /**
     * Returns true when the id belongs to this workspace even if nothing is sent; ids outside 400
     * to 437, or in range with no mapping, return false.
     */
    boolean action(int id) {
        // Back also drops a pending forget confirmation.
        if (id == 400) { confirmForget = false; host.academyTab(19); return true; }
        if (id < 401 || id > 437) return false;
        // The first press only arms the confirmation; the second sends camp_forget and returns to
        // the module list.
        if (id == 435) { if (!confirmForget) { confirmForget = true; host.academyTab(22); } else { host.academySend(request("camp_forget")); confirmForget = false; host.academyTab(20); } return true; }
        if (id == 403 || id == 404) { host.academyTab(id == 403 ? 20 : 21); return true; }
        // a null entry stands for "no parent base"
        if (id == 425) { List<UUID> ids = new ArrayList<>(); ids.add(null); NBTTagList bases = base().func_150295_c("Bases", 10); for (int i = 0; i < bases.func_74745_c(); i++) if (!bases.func_150305_b(i).func_186857_a("Id").equals(base().func_186857_a("Id"))) ids.add(bases.func_150305_b(i).func_186857_a("Id")); parent = ids.get((ids.indexOf(parent) + 1) % ids.size()); host.academyTab(24); return true; }
        // Project and anchors open tabs 5 and 7, which this class neither builds nor draws.
        if (id == 405) { host.academyTab(5); return true; }
        if (id == 406) { host.academyTab(23); return true; }
        // Opening the network tab preloads the candidate from the base's current Parent, clears
        // the filter and resets the reserve to 8.
        if (id == 428) { host.academyTab(7); return true; } if (id == 408) { parent = base().func_186855_b("Parent") ? base().func_186857_a("Parent") : null; supplyItem = ""; reserveChoice = 1; host.academyTab(24); return true; }
        // The current tab decides whether the row was a job or a module; index = page*5 + id-410,
        // so id 413 on page 2 picks entry 13, and an index past the end does nothing.
        if (id >= 410 && id <= 414) { boolean jobs = host.academyCurrentTab() == 21; NBTTagList list = base().func_150295_c(jobs ? "Jobs" : "Modules", 10); int i = (jobs ? jobPage : modulePage) * 5 + id - 410; if (i < list.func_74745_c()) { if (jobs) { job = list.func_150305_b(i).func_186857_a("Id"); costPage = 0; } else module = list.func_150305_b(i).func_186857_a("Id"); confirmForget = false; host.academyTab(jobs ? 25 : 22); } return true; }
        // Only the lower bound is kept here; build pulls a page past the end back to the last one.
        if (id == 415 || id == 416) { boolean jobs = host.academyCurrentTab() == 21; if (jobs) jobPage = Math.max(0, jobPage + (id == 415 ? -1 : 1)); else modulePage = Math.max(0, modulePage + (id == 415 ? -1 : 1)); host.academyTab(jobs ? 21 : 20); return true; }
        // an empty key stands for "all supplies"
        if (id == 423) { String firstText = host.academyFieldValue("CampFirst"); String lastText = host.academyFieldValue("CampLast"); kindIndex = (kindIndex + 1) % GarrisonBuildings.Kind.values().length; host.academyTab(23); host.academySetField("CampFirst", firstText); host.academySetField("CampLast", lastText); return true; } if (id == 436) { List<String> keys = new ArrayList<>(); keys.add(""); NBTTagList items = base().func_150295_c("SupplyItems", 10); for (int i = 0; i < items.func_74745_c(); i++) keys.add(items.func_150305_b(i).func_74779_i("Key")); supplyItem = keys.get((keys.indexOf(supplyItem) + 1) % keys.size()); host.academyTab(24); return true; } if (id == 437) { reserveChoice = (reserveChoice + 1) % SUPPLY_RESERVES.length; host.academyTab(24); return true; } if (id == 433 || id == 434) { costPage = Math.max(0, costPage + (id == 433 ? -1 : 1)); host.academyTab(25); return true; }
        // Ids reaching here send a request named "camp_" plus this suffix; an empty suffix means
        // the id is not a server action.
        String action = id == 401 ? "name" : id == 402 ? "stock" : id == 407 ? "builder" : id == 420 ? "connect" : id == 421 ? "repair" : id == 422 ? "upgrade" : id == 424 ? "manual" : id == 426 ? "link" : id == 427 ? "route" : id == 430 ? "job_pause" : id == 431 ? "job_cancel" : id == 432 ? "job_priority" : "";
        // Rename sends the field text, link omits ParentBase when no candidate is chosen, and
        // route sends the filter key, possibly empty, with the reserve amount. Manual registration
        // sends both corners as packed longs; any parse failure reports a coordinates error and
        // sends nothing.
        if (action.isEmpty()) return false; NBTTagCompound q = request("camp_" + action); if (id == 401) q.func_74778_a("Name", host.academyFieldValue("CampName")); if (id == 426 && parent != null) q.func_186854_a("ParentBase", parent); if (id == 427) { q.func_74778_a("SupplyItem", supplyItem); q.func_74768_a("SupplyReserve", SUPPLY_RESERVES[reserveChoice]); } if (id == 424) { q.func_74778_a("Kind", GarrisonBuildings.Kind.values()[kindIndex].name()); try { q.func_74772_a("First", parse(host.academyFieldValue("CampFirst")).func_177986_g()); q.func_74772_a("Last", parse(host.academyFieldValue("CampLast")).func_177986_g()); } catch (Exception e) { host.academyError("coordinates"); return true; } } host.academySend(q); return true;
    }
    // accepts "x y z" or "x,y,z" within the world border and build height
    private BlockPos parse(String text) { String[] xyz = text.trim().split("[ ,]+"); if (xyz.length != 3) throw new IllegalArgumentException(); int x=Integer.parseInt(xyz[0]), y=Integer.parseInt(xyz[1]), z=Integer.parseInt(xyz[2]); if (Math.abs((long)x)>29_999_900L || Math.abs((long)z)>29_999_900L || y<1 || y>254) throw new IllegalArgumentException(); return new BlockPos(x,y,z); }

    /**
     * Lays out each tab's text beneath build's widgets; on tab 25 each cost line of the current
     * page shows Have / Need and switches colour while Have is below Need.
     */
    void draw(int tab, int x, int w) {
        NBTTagCompound b = base(); if (b.func_82582_d()) { text(tr("need_hq"), x, 65, w, 0xEAC078); return; }
        if (tab == 19) { text(tr("stage." + b.func_74762_e("Stage")), x, 190, w, 0x69D7C7); text(tr("summary", b.func_150295_c("Modules", 10).func_74745_c(), b.func_74762_e("Workers")), x, 204, w, 0xE3ECEF); text(tr("stock_at", pos(b,"Stock")), x, 218, w, 0xA5B8C0); }
        else if (tab == 20 || tab == 21) text(tr(tab == 20 ? "module_help" : "jobs_help"), x, 51, w, 0xA5B8C0);
        else if (tab == 22) { NBTTagCompound m = row("Modules", module); text(GuiGarrison.tr("building." + m.func_74779_i("Kind")) + " · L" + m.func_74762_e("Level"), x, 56, w, 0x69D7C7); text(tr("state." + m.func_74779_i("Status")) + " · " + m.func_74762_e("Integrity") + "%", x, 73, w, 0xE3ECEF); text(tr("module_equipment", m.func_74762_e("Beds"), m.func_74762_e("Stores")), x, 91, w, 0xE3ECEF); text(tr("module_staff", m.func_74762_e("Workbenches"), m.func_74762_e("Personnel")), x, 107, w, 0xE3ECEF); text(tr("origin", pos(m,"Origin")), x, 123, w, 0xA5B8C0); text(tr(m.func_74767_n("Manual") ? "manual_repair" : "upgrade_help"), x, 136, w, 0xA5B8C0); }
        else if (tab == 23) { text(tr("first"), x, 87, w, 0xA5B8C0); text(tr("last"), x, 125, w, 0xA5B8C0); text(tr("manual_help"), x, 195, w, 0xE3ECEF); text(tr("manual_limits"), x, 211, w, 0xA5B8C0); }
        else if (tab == 24) { text(tr("parent"), x, 56, w, 0x69D7C7); text(tr("route_help"), x, 197, w, 0xE3ECEF); text(tr("route_limits"), x, 211, w, 0xA5B8C0); }
        else if (tab == 25) { NBTTagCompound j = row("Jobs", job); text(tr("type." + j.func_74779_i("Type")) + " · " + j.func_74762_e("Done") + " / " + j.func_74762_e("Total"), x, 55, w, 0x69D7C7); text(tr("state." + (j.func_74767_n("Cancelled") ? "cancelled" : j.func_74767_n("Paused") ? "paused" : j.func_74779_i("Status"))), x, 69, w, 0xE3ECEF); NBTTagList costs = j.func_150295_c("Costs", 10); text(tr("costs"), x, 133, w, 0xA5B8C0); for (int i = 0; i < 5 && costPage * 5 + i < costs.func_74745_c(); i++) { NBTTagCompound c = costs.func_150305_b(costPage * 5 + i); text(c.func_74762_e("Have") + " / " + c.func_74762_e("Need") + " " + new ItemStack(c.func_74775_l("Stack")).func_82833_r(), x, 146 + i * 12, w, c.func_74762_e("Have") >= c.func_74762_e("Need") ? 0xE3ECEF : 0xEAC078); } }
    }
}

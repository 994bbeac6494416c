/*
 * Builds the buttons and text for the garrison academy tabs from an NBT snapshot held by the
 * GuiGarrison host, and turns button clicks into request packets. The host calls build to lay out
 * a tab's buttons, draw to paint its text, and action with a clicked button id. All three read the
 * same snapshot, whose Academy compound carries the job list, the saved points and a revision. The
 * index fields are local view state: action cycles or pages them and re-selects a tab, while build
 * and draw read them for labels and clamp the pages to the current list sizes. Each packet is made
 * through request, which stamps the snapshot revision.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.garrison.GarrisonRole;
import com.calletec.wartecmod.port.garrison.TrainingAcademy;
import com.calletec.wartecmod.port.garrison.UnitEstablishment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.I18n;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.math.BlockPos;

/** Garrison's tabs 15-18: school staffing, live job queue, training points, and unit manning. */
final class AcademyWorkspace {

    /**
     * Training point names, used as suffixes of label and help keys and as the NBT keys under
     * which each point's packed position is stored; pointIndex selects one.
     */
    private static final String[] POINTS = { "Classroom", "Drill", "Target" };

    private final GuiGarrison host;
    /**
     * Index into GarrisonRole.values() for the role sent by buttons 301 and 302; button 300
     * advances it with wrap-around.
     */
    private int roleIndex;
    private int pointIndex;
    /**
     * Zero-based page of four jobs; action may raise it past the end, and build pulls it back.
     */
    private int queuePage;
    /**
     * Zero-based page of four role lines on tab 17; only draw clamps it, which is why build leaves
     * its next button enabled.
     */
    private int rolePage;
    /**
     * Index into UnitEstablishment.values(), seeded from the unit's Establishment when tab 17 is
     * opened with id 248.
     */
    private int templateIndex;

    AcademyWorkspace(GuiGarrison host) {
        this.host = host;
    }

    private static String tr(String key, Object... args) {
        return I18n.func_135052_a("garrison.academy." + key, args);
    }

    /**
     * When the snapshot has no Academy key the vanilla getter returns an empty compound, so reads
     * from it yield zero, false or empty defaults.
     */
    private NBTTagCompound academy() {
        return host.academySnapshot().func_74775_l("Academy");
    }

    private void button(int id, int x, int y, int w, String key, boolean enabled, Object... args) {
        host.academyButton(id, x, y, w, tr(key, args), enabled);
    }

    /**
     * Columns split as half = (w-4)/2 with a 4-pixel gap, so w=200 gives two 98-wide buttons at x
     * and x+102. Management buttons are enabled only when the snapshot's MayManage flag is set;
     * navigation buttons stay enabled.
     */
    void build(int tab, int x, int w) {
        boolean admin = host.academySnapshot().func_74767_n("MayManage");
        int half = (w - 4) / 2;
        NBTTagCompound display = academy();
        if (tab == 15) {
            // Without an Academy compound only a disabled button is shown and the rest of the tab
            // is skipped.
            if (!host.academySnapshot().func_74764_b("Academy")) {
                button(28, x, 234, w, "open_base", false);
                return;
            }
            host.academyButton(300, x, 56, w, GuiGarrison.tr("role." + GarrisonRole.values()[roleIndex].name()), true);
            // Enrolling and naming an NPC instructor both need an entry selected in the host;
            // recruiting and a player instructor don't.
            button(301, x, 80, half, "enroll", admin && host.academySelected() != null);
            button(302, x + half + 4, 80, half, "recruit", admin);
            button(303, x, 106, half, "teacher_npc", admin && host.academySelected() != null);
            button(304, x + half + 4, 106, half, "teacher_player", admin);
            button(305, x, 132, half, "points", admin);
            button(306, x + half + 4, 132, half, "queue", true);
            button(307, x, 158, half, display.func_74767_n("Paused") ? "resume" : "pause", admin);
            button(309, x + half + 4, 158, half, "enroll_unit", admin && !host.academyUnit().func_82582_d());
        } else if (tab == 16) {
            NBTTagList jobs = display.func_150295_c("Jobs", 10);
            // Clamps the page to the last one holding jobs: 9 jobs give (9-1)/4 = 2, and 0 jobs
            // give 0 because -1/4 truncates to 0 in Java.
            queuePage = Math.min(queuePage, Math.max(0, (jobs.func_74745_c() - 1) / 4));
            // One cancel button per job on this page, ids 310-313 by row, 35 pixels apart to line
            // up with the rows that draw paints.
            for (int i = 0; i < 4 && queuePage * 4 + i < jobs.func_74745_c(); i++) {
                button(310 + i, x + w - 55, 70 + i * 35, 55, "cancel", admin);
            }
            button(314, x, 214, 40, "previous", queuePage > 0);
            // Next is enabled only if a job lies beyond this page, e.g. page 1 with 9 jobs since 8
            // < 9.
            button(315, x + 44, 214, 40, "next", (queuePage + 1) * 4 < jobs.func_74745_c());
            button(308, x, 238, w, "back", true);
        } else if (tab == 18) {
            host.academyButton(320, x, 59, w, tr("point." + POINTS[pointIndex]), true);
            // The field shows the saved point, unpacked from the long stored under the point's
            // name, or the player's position if that point was never saved.
            BlockPos point = display.func_74764_b(POINTS[pointIndex])
                ? BlockPos.func_177969_a(display.func_74763_f(POINTS[pointIndex])) : host.mcPosition();
            host.academyField("SchoolPoint", x, 101, w,
                point.func_177958_n() + " " + point.func_177956_o() + " " + point.func_177952_p(), 40);
            button(321, x, 128, half, "here", admin);
            button(322, x + half + 4, 128, half, "save_point", admin);
            button(308, x, 238, w, "back", true);
        } else if (tab == 17) {
            NBTTagCompound unit = host.academyUnit();
            if (unit.func_82582_d()) return;
            host.academyButton(330, x, 171, w,
                tr("template." + UnitEstablishment.values()[templateIndex].name()), admin);
            button(331, x, 193, half, "apply", admin);
            button(332, x + half + 4, 193, half, unit.func_74767_n("AutoRefill") ? "refill_off" : "refill_on", admin);
            // Expanding is offered only for a platoon whose Count is zero.
            button(333, x, 215, w, "expand", admin
                && unit.func_74779_i("Echelon").equals("PLATOON") && unit.func_74762_e("Count") == 0);
            button(334, x, 238, 32, "previous", rolePage > 0);
            button(335, x + 36, 238, 32, "next", true);
            button(239, x + 72, 238, w - 72, "back", true);
        }
    }

    /**
     * Gets a new request compound of the given kind from the host and adds the Revision of the
     * Academy snapshot, so each packet carries the state it was built from.
     */
    private NBTTagCompound request(String kind) {
        NBTTagCompound data = host.academyRequest(kind);
        data.func_74768_a("AcademyRevision", academy().func_74762_e("Revision"));
        return data;
    }

    /**
     * Returns true when the click is consumed; ids below 300 or above 335, other than 29, 248 and
     * 308, return false so the host can handle them. View-only ids update an index and re-select a
     * tab, while the rest build one request packet and send it through the host.
     */
    boolean action(int id) {
        if (id == 29 || id == 308) host.academyTab(15);
        else if (id == 248) {
            // Seeds the template selector from the unit's current establishment before opening tab
            // 17.
            templateIndex = UnitEstablishment.read(host.academyUnit().func_74779_i("Establishment")).ordinal();
            host.academyTab(17);
        }
        else if (id < 300 || id > 335) return false;
        else if (id == 300) { roleIndex = (roleIndex + 1) % GarrisonRole.values().length; host.academyTab(15); }
        else if (id == 305) host.academyTab(18);
        else if (id == 306) host.academyTab(16);
        else if (id == 314 || id == 315) { queuePage = Math.max(0, queuePage + (id == 314 ? -1 : 1)); host.academyTab(16); }
        else if (id == 320) { pointIndex = (pointIndex + 1) % POINTS.length; host.academyTab(18); }
        else if (id == 321) {
            // Only fills the coordinate field with the player's position; nothing is sent until
            // save_point.
            BlockPos position = host.mcPosition();
            host.academySetField("SchoolPoint", position.func_177958_n()
                + " " + position.func_177956_o() + " " + position.func_177952_p());
        } else if (id == 330) {
            templateIndex = (templateIndex + 1) % UnitEstablishment.values().length;
            host.academyTab(17);
        } else if (id == 334 || id == 335) {
            rolePage = Math.max(0, rolePage + (id == 334 ? -1 : 1));
            host.academyTab(17);
        } else {
            NBTTagCompound packet;
            if (id == 301 || id == 302) {
                packet = request("academy_enqueue");
                packet.func_74778_a("Role", GarrisonRole.values()[roleIndex].name());
                packet.func_74757_a("Recruit", id == 302);
            } else if (id == 303 || id == 304) {
                packet = request("academy_instructor");
                packet.func_74757_a("Player", id == 304);
            } else if (id == 307) packet = request("academy_pause");
            else if (id == 309) packet = request("academy_unit");
            else if (id >= 310 && id <= 313) {
                NBTTagList jobs = academy().func_150295_c("Jobs", 10);
                // Maps the row to a list index: on page 1, button 312 cancels job 1*4+2 = 6.
                int job = queuePage * 4 + id - 310;
                // If the list has shrunk since the buttons were built, the click is consumed
                // without sending anything.
                if (job >= jobs.func_74745_c()) return true;
                packet = request("academy_cancel");
                packet.func_186854_a("Job", jobs.func_150305_b(job).func_186857_a("Id"));
            } else if (id == 322) {
                packet = request("academy_point");
                packet.func_74778_a("Point", POINTS[pointIndex]);
                try {
                    // Expects exactly three whitespace-separated integers such as "10 64 -3"; a
                    // wrong count or an unparsable number shows the coordinates error and sends
                    // nothing.
                    String[] parts = host.academyFieldValue("SchoolPoint").trim().split("\\s+");
                    if (parts.length != 3) throw new IllegalArgumentException();
                    packet.func_74772_a("PointPos", new BlockPos(Integer.parseInt(parts[0]),
                        Integer.parseInt(parts[1]), Integer.parseInt(parts[2])).func_177986_g());
                } catch (Exception ignored) { host.academyError("coordinates"); return true; }
            } else if (id == 331) {
                packet = request("staff_template");
                packet.func_74778_a("Template", UnitEstablishment.values()[templateIndex].name());
            } else if (id == 332) {
                packet = request("staff_refill");
                // Sends the opposite of the unit's current AutoRefill flag.
                packet.func_74757_a("Enabled", !host.academyUnit().func_74767_n("AutoRefill"));
            } else if (id == 333) packet = request("staff_expand");
            else return false;
            host.academySend(packet);
        }
        return true;
    }

    private void text(String value, int x, int y, int w, int color) {
        host.academyText(value, x, y, w, color);
    }

    /**
     * Paints text for the tab from the same snapshot that build used.
     */
    void draw(int tab, int x, int w) {
        NBTTagCompound display = academy();
        if (tab == 15) {
            if (!host.academySnapshot().func_74764_b("Academy")) {
                text(tr("need_base"), x, 60, w, 0xeac078); return;
            }
            // Shows player or NPC followed by the first 8 characters of the instructor UUID, or
            // none when no Instructor UUID is stored.
            String teacher = display.func_186855_b("Instructor")
                ? (display.func_74767_n("PlayerInstructor") ? tr("player") : tr("npc")) + " "
                    + display.func_186857_a("Instructor").toString().substring(0, 8) : tr("none");
            text(tr("instructor", teacher), x, 184, w, 0xe3ecef);
            text(tr("queue_count", display.func_150295_c("Jobs", 10).func_74745_c(), 32), x, 197, w, 0x69d7c7);
            text(tr("help"), x, 214, w, 0xa5b8c0);
        } else if (tab == 16) {
            NBTTagList jobs = display.func_150295_c("Jobs", 10);
            text(tr("queue_count", jobs.func_74745_c(), 32), x, 52, w, 0x69d7c7);
            for (int row = 0; row < 4 && queuePage * 4 + row < jobs.func_74745_c(); row++) {
                NBTTagCompound job = jobs.func_150305_b(queuePage * 4 + row);
                // Starts as the UUID prefix and is replaced by the roster Name when a roster
                // entry's Id matches the job's Npc.
                String name = job.func_186857_a("Npc").toString().substring(0, 8);
                NBTTagList roster = host.academySnapshot().func_150295_c("Roster", 10);
                for (int i = 0; i < roster.func_74745_c(); i++) if (job.func_186857_a("Npc").equals(roster.func_150305_b(i).func_186857_a("Id"))) name = roster.func_150305_b(i).func_74779_i("Name");
                text(name + " · " + GuiGarrison.tr("role." + job.func_74779_i("Role")),
                    x, 64 + row * 35, w - 59, 0xe3ecef);
                // Progress percent uses integer division: progress 30 in a phase whose duration is
                // 120 shows 25%.
                text(tr("phase." + job.func_74762_e("Phase")) + " "
                    + job.func_74762_e("Progress") * 100 / TrainingAcademy.duration(job.func_74762_e("Phase"))
                    + "% · " + tr("state." + job.func_74779_i("Reason")), x, 77 + row * 35, w - 59, 0xa5b8c0);
            }
        } else if (tab == 18) {
            text(tr("coordinates"), x, 84, w, 0xa5b8c0);
            text(tr("point_help." + POINTS[pointIndex]), x, 161, w, 0xe3ecef);
        } else if (tab == 17) {
            NBTTagCompound unit = host.academyUnit();
            NBTTagCompound readiness = unit.func_74775_l("Readiness");
            text(tr("strength", readiness.func_74762_e("Actual"), readiness.func_74762_e("Wanted"),
                readiness.func_74762_e("Ready")), x, 54, w, 0xe3ecef);
            text(tr("readiness", readiness.func_74762_e("Percent"),
                tr("state." + readiness.func_74779_i("Reason"))), x, 68, w, 0x69d7c7);
            text(tr("counts", readiness.func_74762_e("Qualified"), readiness.func_74762_e("Training"), readiness.func_74762_e("Unloaded")),
                x, 82, w, 0xa5b8c0);
            text(tr("vehicles", readiness.func_74762_e("VehiclesReady"), readiness.func_74762_e("VehiclesNeeded")), x, 94, w, 0xa5b8c0);
            // Sums Have and Need per role name, so repeated entries for one role merge into one
            // line; the linked map keeps roles in the order they first appear.
            Map<String, int[]> totals = new LinkedHashMap<>();
            NBTTagList roles = readiness.func_150295_c("Roles", 10);
            for (int i = 0; i < roles.func_74745_c(); i++) {
                NBTTagCompound entry = roles.func_150305_b(i);
                int[] count = totals.computeIfAbsent(entry.func_74779_i("Role"), ignored -> new int[2]);
                count[0] += entry.func_74762_e("Have");
                count[1] += entry.func_74762_e("Need");
            }
            List<String> lines = new ArrayList<>();
            for (Map.Entry<String, int[]> row : totals.entrySet())
                lines.add(GuiGarrison.tr("role." + row.getKey()) + ": " + row.getValue()[0] + " / " + row.getValue()[1]);
            // Same clamp as on the queue tab, with four lines per page at 11-pixel spacing.
            rolePage = Math.min(rolePage, Math.max(0, (lines.size() - 1) / 4));
            for (int i = 0; i < 4 && rolePage * 4 + i < lines.size(); i++)
                text(lines.get(rolePage * 4 + i), x, 108 + i * 11, w, 0xe3ecef);
            text(tr("refill", tr("state." + unit.func_74779_i("RefillStatus"))), x, 157, w, 0xeac078);
        }
    }
}

/*
 * Lays out, handles and draws four control tabs (ids 35 to 38) of the host GuiGarrison screen,
 * keeping no state of its own apart from the host reference. build places buttons whose enabled
 * flags come from the host's snapshot, person and unit compounds, and draw writes the matching
 * text. action maps clicked ids 600 to 615 either to a tab switch or to a request sent through the
 * host. Every label and hint key is looked up under the "control." prefix, except the quick-order
 * buttons and the personal settings button.
 */
package com.calletec.wartecmod.port.client;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.NBTTagCompound;

final class InfantryControlWorkspace {
    private final GuiGarrison host;

    InfantryControlWorkspace(GuiGarrison host) {
        this.host = host;
    }

    /**
     * Prefixes every key with "control.", so "welcome" is looked up as "control.welcome".
     */
    private String tr(String key, Object... args) {
        return GuiGarrison.tr("control." + key, args);
    }

    private void text(String value, int x, int y, int w, int color) {
        host.academyText(value, x, y, w, color);
    }

    /**
     * Places a button and registers its hint under the same id, so both keys resolve through tr.
     */
    private void button(int id, int x, int y, int w, String key, boolean enabled, String hint) {
        host.academyButton(id, x, y, w, tr(key), enabled);
        host.controlHint(id, tr(hint));
    }

    /**
     * Tabs 35 to 38 inclusive; build and draw send any tab other than 35, 36 or 37 to their last
     * branch.
     */
    boolean owns(int tab) {
        return tab >= 35 && tab <= 38;
    }

    void build(int tab, int x, int w) {
        // Two columns with a 4-pixel gap: for w = 200, half is 98 and the right column starts at x
        // + 102.
        int half = (w - 4) / 2;
        // The "school" button is enabled only when a MilitaryBase entry exists, and so is the
        // "base" button that opens tab 19.
        boolean base = host.academySnapshot().func_74764_b("MilitaryBase");
        boolean admin = host.academySnapshot().func_74767_n("MayManage");
        if (tab == 35) {
            button(604, x, 104, half, "soldiers", true, "soldiers_hint");
            button(605, x + half + 4, 104, half, "units", true, "units_hint");
            button(606, x, 132, half, "base", base, "base_hint");
            button(607, x + half + 4, 132, half, "school", base, "school_hint");
            button(608, x, 160, half, "recruit", true, "recruit_hint");
            button(609, x + half + 4, 160, half, "help", true, "help_hint");
            button(610, x, 210, w, "passes", true, "passes_hint");
        } else if (tab == 36) {
            button(600, x, 238, w, "home", true, "home_hint");
        } else if (tab == 37) {
            // Eight quick-order buttons get ids 84 to 91 in a two-column grid: i % 2 picks the
            // column and i / 2 the row 26 pixels apart, so i = 5 lands at x + half + 4, y = 132.
            String[] labels = {"patrol", "rest", "point", "clear_route", "stock", "vehicle", "rest_here", "assign"};
            for (int i = 0; i < labels.length; i++) {
                host.academyButton(84 + i, x + i % 2 * (half + 4), 80 + i / 2 * 26, half,
                        GuiGarrison.tr("quick." + labels[i]), host.controlPerson().func_74767_n("MayOrder"));
            }
            host.academyButton(26, x, 194, w, GuiGarrison.tr("personal_settings"),
                    host.academySnapshot().func_74767_n("MayGlobalOrder"));
            button(611, x, 220, half, "coordinates", host.academySnapshot().func_74767_n("MayGlobalOrder"), "coordinates_hint");
            button(601, x + half + 4, 220, half, "soldiers", true, "soldiers_hint");
        } else {
            NBTTagCompound unit = host.academyUnit();
            NBTTagCompound command = unit.func_74775_l("Command");
            boolean idle = !command.func_74767_n("Busy");
            boolean selected = host.academySelected() != null;
            String name = host.controlPerson().func_74779_i("Name");
            // An empty person name falls back to the "select_person" text inside the label.
            host.academyButton(612, x, 87, w, tr("add_person", name.isEmpty() ? tr("select_person") : name),
                    admin && idle && selected && !host.controlMember());
            // When the person is already a member, the hint is replaced with the "already_member"
            // text.
            host.controlHint(612, tr(host.controlMember() ? "already_member" : "add_hint"));
            button(613, x, 136, w, "command_me", admin && idle, "command_me_hint");
            button(614, x, 185, w, "bind_base", unit.func_74767_n("MayOrder") && idle && base, "bind_hint");
            button(615, x, 238, w, "to_unit", true, "to_unit_hint");
        }
    }

    boolean action(int id) {
        // Ids outside 600 to 615 return false so the caller can still handle them, for example the
        // quick-order ids 84 to 91 and id 26.
        if (id < 600 || id > 615) {
            return false;
        }
        if (id == 600) {
            host.academyTab(35);
            return true;
        }
        // Pairs of ids open the same tab, so 601 and 604 both lead to tab 0.
        if (id == 601 || id == 604) {
            host.academyTab(0);
            return true;
        }
        if (id == 602 || id == 605) {
            host.academyTab(10);
            return true;
        }
        if (id == 603 || id == 606) {
            host.academyTab(19);
            return true;
        }
        if (id == 607) {
            host.academyTab(15);
            return true;
        }
        if (id == 608) {
            host.academyTab(4);
            return true;
        }
        if (id == 609) {
            host.academyTab(36);
            return true;
        }
        if (id == 610) {
            host.academyTab(2);
            return true;
        }
        if (id == 611) {
            host.academyTab(1);
            return true;
        }
        if (id == 615) {
            host.academyTab(32);
            return true;
        }
        // Only 612, 613 and 614 reach this point: 612 asks for "military_assign", 613 for
        // "military_commander" and 614 for "sustain_base".
        NBTTagCompound request = host.academyRequest(id == 612 ? "military_assign"
                : id == 613 ? "military_commander" : "sustain_base");
        // Copies the person's Revision into the request.
        request.func_74768_a("Revision", host.controlPerson().func_74762_e("Revision"));
        // For 613 the local player becomes the commander, named by the player entity's own name.
        if (id == 613) {
            request.func_74778_a("CommanderKind", "player");
            request.func_74778_a("Holder", Minecraft.func_71410_x().field_71439_g.func_70005_c_());
        }
        host.academySend(request);
        return true;
    }

    void draw(int tab, int x, int w) {
        if (tab == 35) {
            text(tr("welcome"), x, 55, w, 14937327);
            text(tr("cycle"), x, 74, w, 6936519);
            // Counts the compound entries (NBT type 10) in the Roster and MilitaryUnits lists.
            text(tr("counts", host.academySnapshot().func_150295_c("Roster", 10).func_74745_c(),
                    host.academySnapshot().func_150295_c("MilitaryUnits", 10).func_74745_c()), x, 89, w, 10860736);
            host.controlWrap(tr("start_hint"), x, 187, w, 10860736);
        } else if (tab == 36) {
            for (int i = 0; i < 6; i++) {
                host.controlWrap(tr("help." + i), x, 55 + i * 29, w, i == 0 ? 6936519 : 14937327);
            }
        } else if (tab == 37) {
            text(tr("more_person"), x, 55, w, 14937327);
            text(tr("immediate"), x, 68, w, 10860736);
        } else {
            NBTTagCompound unit = host.academyUnit();
            NBTTagCompound command = unit.func_74775_l("Command");
            text(tr("setup_title"), x, 55, w, 6936519);
            text(tr("setup_people", command.func_74762_e("Total")), x, 72, w, 14937327);
            // An empty CommanderName shows the "not_set" text instead.
            text(tr("setup_commander",
                    unit.func_74779_i("CommanderName").isEmpty() ? tr("not_set") : unit.func_74779_i("CommanderName")), x, 120, w,
                    14937327);
            text(tr(command.func_74767_n("BaseBound") ? "base_ok" : "setup_base"), x, 169, w, 14937327);
            host.controlWrap(tr("setup_note"), x, 210, w, 10860736);
        }
    }
}

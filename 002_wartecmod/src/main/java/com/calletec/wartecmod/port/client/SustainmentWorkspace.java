/*
 * Builds, draws and handles the three academy sustainment pages on the GuiGarrison host: tab 29 is
 * an overview with order buttons, tab 30 holds the four supply-norm fields, and tab 31 lists
 * people three to a page. build places the buttons and fields for a tab, draw renders text from
 * the selected unit's "Sustainment" compound, and action maps button ids 500 to 511 to tab
 * switches or "sustain_" server requests. The only mutable state is the people page, which action
 * moves and draw clamps to the list length.
 */
package com.calletec.wartecmod.port.client;

import net.minecraft.client.resources.I18n;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.math.BlockPos;

/** Academy sustainment screens: overview, supply norms and per-person status. */
final class SustainmentWorkspace
{
    private final GuiGarrison host;
    /**
     * Index of the three-person page shown on tab 31. Next can push it past the end, and draw
     * pulls it back: with 7 people the highest page is (7 - 1) / 3 = 2.
     */
    private int page;

    SustainmentWorkspace(GuiGarrison host)
    {
        this.host = host;
    }

    private String tr(String key, Object... args)
    {
        return I18n.func_135052_a("garrison.supply." + key, args);
    }

    private NBTTagCompound data()
    {
        return host.academyUnit().func_74775_l("Sustainment");
    }

    private void button(int id, int x, int y, int width, String key, boolean enabled)
    {
        host.academyButton(id, x, y, width, tr(key), enabled);
    }

    private void text(String text, int x, int y, int width)
    {
        host.academyText(text, x, y, width, 0xE3ECEF);
    }

    void build(int tab, int x, int w)
    {
        NBTTagCompound d = data();
        boolean edit = host.academyUnit().func_74767_n("MayOrder");
        boolean active = d.func_74767_n("Active");
        // Two buttons share one row with a 4-pixel gap; for example w = 200 gives half = 98, and
        // the second button starts at x + 102.
        int half = (w - 4) / 2;

        // Overview card.
        if (tab == 29)
        {
            // Binding a base needs order rights, no running sustainment and a "Facility" entry in
            // the academy snapshot.
            button(501, x, 88, w, "bind", edit && !active && host.academySnapshot().func_74764_b("Facility"));
            button(502, x, 113, half, "loadout", !active);
            button(503, x + half + 4, 113, half, "people", true);
            button(504, x, 139, w, "prepare", edit && !active);
            button(505, x, 164, w, d.func_74767_n("Automatic") ? "auto_on" : "auto_off", edit && !active);
            button(506, x, 190, half, d.func_74767_n("Paused") ? "resume" : "pause", edit && active);
            button(507, x + half + 4, 190, half, "cancel", edit && active);
        }
        if (tab == 30)
        {
            String[] keys = {"Magazines", "Food", "Medical", "Repair"};
            // Values shown in the fields when the stored compound has no entry for that category.
            int[] defaults = {3, 4, 4, 4};

            for (int i = 0; i < keys.length; i++)
            {
                host.academyField("Supply" + keys[i], x + w - 64, 67 + i * 32, 64,
                    String.valueOf(d.func_74764_b(keys[i]) ? d.func_74762_e(keys[i]) : defaults[i]), 2);
            }
            button(508, x, 211, w, "save", edit && !active);
        }
        if (tab == 31)
        {
            button(509, x, 213, half, "previous", page > 0);
            // Next stays enabled while another page of three exists: with 7 people, page 1 gives
            // (1 + 1) * 3 = 6 < 7, so it is enabled, and page 2 gives 9, so it is not.
            button(510, x + half + 4, 213, half, "next", (page + 1) * 3 < d.func_150295_c("People", 10).func_74745_c());
        }
        button(511, x, 238, w, "back", true);
    }

    boolean action(int id)
    {
        if (id == 500)
        {
            // Button 500 opens the overview and restarts the people list at its first page.
            page = 0;
            host.academyTab(29);
            return true;
        }
        // Returning false for ids outside 501 to 511 lets the caller offer them to other handlers.
        if (id < 501 || id > 511) return false;
        if (id == 511)
        {
            // From the overview go back to tab 32, from any sub-page back to the overview.
            host.academyTab(host.academyCurrentTab() == 29 ? 32 : 29);
            return true;
        }
        if (id == 502 || id == 503)
        {
            host.academyTab(id == 502 ? 30 : 31);
            return true;
        }
        if (id == 509 || id == 510)
        {
            // Previous stops at page 0 here, but next is not capped here; draw clamps it instead.
            page = Math.max(0, page + (id == 509 ? -1 : 1));
            host.academyTab(31);
            return true;
        }

        String action = id == 501 ? "base" : id == 504 ? "start" : id == 505 ? "auto" :
            id == 506 ? "pause" : id == 507 ? "cancel" : id == 508 ? "config" : "";
        if (action.isEmpty()) return true;
        NBTTagCompound q = host.academyRequest("sustain_" + action);

        if (id == 508)
        {
            try
            {
                // All four norms are parsed before the request is sent. NumberFormatException is
                // an IllegalArgumentException, so any non-integer field shows the "limits" error
                // and nothing is sent.
                for (String key : new String[]{"Magazines", "Food", "Medical", "Repair"})
                    q.func_74768_a(key, Integer.parseInt(host.academyFieldValue("Supply" + key)));
            }
            catch (IllegalArgumentException bad)
            {
                host.academyError("limits");
                return true;
            }
        }

        host.academySend(q);
        return true;
    }

    void draw(int tab, int x, int w)
    {
        NBTTagCompound d = data();

        if (tab == 29)
        {
            text(tr("title"), x, 55, w);
            // The base is stored as a packed long, and an absent key shows the no-base text.
            BlockPos p = d.func_74764_b("Base") ? BlockPos.func_177969_a(d.func_74763_f("Base")) : null;
            text(p == null ? tr("no_base") : tr("base_at", p.func_177958_n(), p.func_177956_o(), p.func_177952_p()), x, 70, w);
            text(tr("state." + d.func_74779_i("Reason")), x, 218, w);
        }
        else if (tab == 30)
        {
            String[] keys = {"magazines", "food", "medical", "repair"};
            for (int i = 0; i < keys.length; i++)
                text(tr("norm." + keys[i]), x, 72 + i * 32, w - 68);
            text(tr("norm_help"), x, 193, w);
        }
        else
        {
            NBTTagList rows = d.func_150295_c("People", 10);
            // Clamps a stale page: page 5 with 4 people becomes (4 - 1) / 3 = 1. With no people,
            // -1 / 3 truncates to 0, so the page is 0.
            page = Math.min(page, Math.max(0, (rows.func_74745_c() - 1) / 3));
            // Each person takes a 48-pixel block of four lines, starting at list index page * 3.
            for (int i = 0; i < 3 && page * 3 + i < rows.func_74745_c(); i++)
            {
                NBTTagCompound n = rows.func_150305_b(page * 3 + i);
                int y = 54 + i * 48;
                text(n.func_74779_i("Name") + " \u00b7 " + GuiGarrison.tr("role." + n.func_74779_i("Role")), x, y, w);
                text(tr("health", (int) n.func_74760_g("Health"), (int) n.func_74760_g("MaxHealth"),
                    tr("state." + n.func_74779_i("Condition"))), x, y + 12, w);
                text(tr("ammo", n.func_74762_e("Ammo"), n.func_74762_e("AmmoNeed")) + " \u00b7 " +
                    tr("state." + n.func_74779_i("Reason")), x, y + 24, w);
                text(tr("deficits", n.func_74762_e("FoodMissing"),
                    n.func_74762_e("KitsMissing"), n.func_74762_e("StockAmmo")), x, y + 36, w);
            }
            if (rows.func_74745_c() == 0) text(tr("empty"), x, 70, w);
        }
    }
}

/*
 * A four-page client-side wizard that turns the planning terminal's snapshot into attack steps.
 * Page 0 picks an attacking asset, page 1 a weapon carried for it, page 2 target coordinates, and
 * page 3 the title, quantity, timing and return option. The host screen calls layout to place
 * controls, forwards clicks, keys and ticks to the text fields, passes button ids to action and
 * calls draw each frame. Controls are rebuilt from the wizard's state on every change, so typed
 * text is copied back through read before navigation or a rebuild. On the last page the collected
 * values go to AttackPlanBuilder.build and the resulting steps to the host.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.planning.AttackOperation;
import com.calletec.wartecmod.port.planning.AttackPlanBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiTextField;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.resources.I18n;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.ResourceLocation;

final class AttackPlanWizard {
    private final GuiPlanningTerminal host;
    private FontRenderer font;
    /**
     * page is the wizard page from 0 to 3, and listPage is the zero-based page of list rows shown
     * on pages 0 and 1.
     */
    private int left, top, width, height, page, listPage;
    /**
     * Field ids: 0 is the search text on page 0 and the title on page 3, 1 to 3 are X, height and
     * Z, 4 to 6 are quantity, delay and interval; insertion order decides which field gets keys
     * first.
     */
    private final Map<Integer, GuiTextField> fields = new LinkedHashMap<>();
    private List<GuiButton> buttons;
    private String assetKey = "", weaponKey = "", message = "", title = "", query = "";
    /**
     * interval is in ticks (20 = one second); y starts at 64 because the height field shows y even
     * before a target is set.
     */
    private int x, y = 64, z, quantity = 1, interval = 20;
    private long delay;
    private boolean targetSet, returnHome = true;
    /**
     * Replaced with a fresh random id each time a new wizard session starts in open.
     */
    UUID importId = UUID.randomUUID();
    /**
     * mapPicking is set when the user leaves to pick a point on the map, so that the next open
     * call takes those coordinates and resumes on page 2.
     */
    boolean active, mapPicking;

    AttackPlanWizard(GuiPlanningTerminal host) { this.host = host; }

    private static String tr(String key, Object... args) { return I18n.func_135052_a("planning.wizard." + key, args); }

    /**
     * State is reset only when the wizard is not already active, so reopening during a session
     * keeps earlier choices.
     */
    void open(String selected, int tx, int ty, int tz, boolean hasTarget) {
        if (!active) {
            active = true; importId = UUID.randomUUID(); page = 0; listPage = 0; assetKey = selected; weaponKey = "";
            title = host.ccOperation().title; x = tx; y = ty; z = tz; targetSet = hasTarget; quantity = 1; delay = 0; interval = 20;
            returnHome = true; message = ""; query = "";
        }
        if (mapPicking) { x = tx; y = ty; z = tz; targetSet = hasTarget; page = 2; mapPicking = false; }
    }

    /**
     * Takes integer X, Y and Z from the given tag, marks the target as set and shows page 2 with a
     * confirmation message.
     */
    void imported(NBTTagCompound target) {
        x = target.func_74762_e("X"); y = target.func_74762_e("Y"); z = target.func_74762_e("Z"); targetSet = true;
        page = 2; message = tr("imported");
    }

    /**
     * Returns an empty compound when assetKey matches no snapshot row; canAdvance treats that as
     * "no unit selected".
     */
    private NBTTagCompound asset() {
        NBTTagList rows = host.ccSnapshot().func_150295_c("Assets", 10);
        for (int i = 0; i < rows.func_74745_c(); i++) if (assetKey.equals(rows.func_150305_b(i).func_74779_i("Key"))) return rows.func_150305_b(i);
        return new NBTTagCompound();
    }

    private List<NBTTagCompound> assets() {
        List<NBTTagCompound> result = new ArrayList<>();
        NBTTagList rows = host.ccSnapshot().func_150295_c("Assets", 10);
        for (int i = 0; i < rows.func_74745_c(); i++) {
            NBTTagCompound n = rows.func_150305_b(i);
            // Wrapping the list in commas makes the check match whole entries: "MOVE,RELEASE"
            // becomes ",MOVE,RELEASE," and contains ",RELEASE,".
            String actions = "," + n.func_74779_i("Actions") + ",";
            // Only rows flagged Attack are offered, and the search matches names
            // case-insensitively with Locale.ROOT.
            if (n.func_74767_n("Attack") && (actions.contains(",LAUNCH,") || actions.contains(",RELEASE,"))
                    && (query.isEmpty() || host.ccName(n).toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT)))) result.add(n);
        }
        return result;
    }

    private List<NBTTagCompound> weapons() { return AttackPlanBuilder.weapons(asset(), host.ccOperation()); }

    /**
     * Returns an empty compound when weaponKey is not among the current asset's weapons, for
     * example right after a new asset cleared it.
     */
    private NBTTagCompound weapon() {
        for (NBTTagCompound n : weapons()) if (weaponKey.equals(n.func_74779_i("WeaponKey"))) return n;
        return new NBTTagCompound();
    }

    /**
     * Prefers a full serialized "Stack" compound (tag type 10); otherwise it looks up the "Item"
     * id with "Meta", and an unknown id yields the empty stack.
     */
    private ItemStack stack(NBTTagCompound n) {
        if (n.func_150297_b("Stack", 10)) return new ItemStack(n.func_74775_l("Stack"));
        Item item = Item.field_150901_e.func_82594_a(new ResourceLocation(n.func_74779_i("Item")));
        return item == null ? ItemStack.field_190927_a : new ItemStack(item, 1, n.func_74762_e("Meta"));
    }

    /**
     * Name fallback order: the item stack's display name, then the translation of Name, then of
     * Name + ".name", then Name as written.
     */
    private String weaponName(NBTTagCompound n) {
        if (!n.func_74779_i("Item").isEmpty()) {
            ItemStack stack = stack(n);
            if (!stack.func_190926_b()) return stack.func_82833_r();
        }
        String name = n.func_74779_i("Name");
        return I18n.func_188566_a(name) ? I18n.func_135052_a(name) : I18n.func_188566_a(name + ".name") ? I18n.func_135052_a(name + ".name") : name;
    }

    private void button(int id, int x, int y, int w, int h, String label) { buttons.add(new PlanningButton(id, left + x, top + y, w, h, label)); }

    private void field(int id, int x, int y, int w, String value) {
        GuiTextField f = new GuiTextField(id, font, left + x, top + y, w, 18);
        // The search or title field (id 0) allows 64 characters and the others 32.
        f.func_146203_f(id == 0 ? 64 : 32);
        f.func_146180_a(value);
        fields.put(id, f);
    }

    void layout(FontRenderer font, int left, int top, int width, int height, List<GuiButton> buttons) {
        this.font = font; this.left = left; this.top = top; this.width = width; this.height = height; this.buttons = buttons;
        controls();
    }

    /**
     * Each list row takes 30 px after 174 px are reserved. For example, height 300 gives 126 / 30
     * = 4 rows, and the minimum of 1 keeps the paging divisions from dividing by zero.
     */
    private int visibleRows() { return Math.max(1, (height - 174) / 30); }

    private void controls() {
        buttons.clear(); fields.clear();
        int half = (width - 40) / 2;
        for (int i = 0; i < 4; i++) {
            button(330 + i, 12 + i * (width - 24) / 4, 43, (width - 24) / 4 - 3, 20, (i == page ? "> " : "") + (i + 1) + ". " + tr("page." + i));
            // Tabs are enabled up to one page past the current one, so on page 1 tabs 1 to 3 can
            // be pressed and tab 4 cannot.
            buttons.get(buttons.size() - 1).field_146124_l = i <= page + 1;
        }
        if (page < 2) {
            List<NBTTagCompound> rows = page == 0 ? assets() : weapons();
            // Clamps listPage to the last page that has rows. With 9 rows and 4 visible, (9 - 1) /
            // 4 = 2; an empty list gives -1 / 4 = 0.
            int visible = visibleRows(); listPage = Math.max(0, Math.min(Math.max(0, (rows.size() - 1) / visible), listPage));
            if (page == 0) field(0, 12, 80, width - 24, query);
            for (int i = 0; i < visible && i + listPage * visible < rows.size(); i++) {
                NBTTagCompound n = rows.get(i + listPage * visible);
                boolean selected = page == 0 ? assetKey.equals(n.func_74779_i("Key")) : weaponKey.equals(n.func_74779_i("WeaponKey"));
                String label = page == 0 ? host.ccName(n) + " · " + I18n.func_135052_a("planning.ammo", n.func_74762_e("Ammo")) : weaponName(n) + " · " + tr("available", n.func_74762_e("Available"));
                button(350 + i, 36, 104 + i * 30, width - 48, 26, (selected ? "> " : "") + label);
            }
            button(320, 12, height - 63, 26, 18, "<"); button(321, 42, height - 63, 26, 18, ">");
            if (page == 0) { button(322, 75, height - 63, half - 70, 18, tr("search")); button(323, half + 20, height - 63, half, 18, tr("asset_page")); }
        } else if (page == 2) {
            int col = (width - 48) / 3;
            // X and Z start blank until a target is set, while the height field always shows y.
            for (int i = 0; i < 3; i++) field(i + 1, 12 + i * (col + 12), 105, col, targetSet || i == 1 ? "" + (i == 0 ? x : i == 1 ? y : z) : "");
            button(310, 12, 135, half, 22, tr("designator")); button(311, half + 28, 135, half, 22, tr("map"));
            button(312, 12, 163, width - 24, 22, tr("paste"));
        } else {
            // Short screens move page 3 up by 14 px; draw applies the same shift to the labels, so
            // both must change together.
            int shift = height < 285 ? 14 : 0;
            field(0, 12, 94 - shift, width - 24, title); field(4, 12, 137 - shift, half, "" + quantity);
            // Delay and interval are shown in seconds with one decimal, for example 30 ticks as
            // "1.5".
            field(5, half + 28, 137 - shift, half, String.format(Locale.ROOT, "%.1f", delay / 20.0));
            field(6, 12, 178 - shift, half, String.format(Locale.ROOT, "%.1f", interval / 20.0));
            if (asset().func_74779_i("Actions").contains("RELEASE") && !asset().func_74767_n("OneWay"))
                button(313, half + 28, 178 - shift, half, 18, tr(returnHome ? "return_on" : "return_off"));
        }
        button(300, 12, height - 27, half, 20, tr(page == 0 ? "close" : "back"));
        button(301, half + 28, height - 27, half, 20, tr(page == 3 ? "add" : "next"));
    }

    /**
     * Copies the current page's text fields into state and returns false with an error message
     * when a number fails to parse. Values parsed before the failing one have already been stored.
     */
    private boolean read() {
        try {
            if (page == 0 && fields.containsKey(0)) query = fields.get(0).func_146179_b();
            if (page == 2) { 
                x = Integer.parseInt(fields.get(1).func_146179_b().trim()); 
                y = Integer.parseInt(fields.get(2).func_146179_b().trim()); 
                z = Integer.parseInt(fields.get(3).func_146179_b().trim()); 
                targetSet = true; 
            }
            if (page == 3) { 
                title = fields.get(0).func_146179_b().trim(); 
                quantity = Integer.parseInt(fields.get(4).func_146179_b().trim()); 
                delay = ticks(fields.get(5).func_146179_b()); 
                interval = (int) ticks(fields.get(6).func_146179_b());
            }
            return true;
        } catch (NumberFormatException e) { message = I18n.func_135052_a("planning.error.numbers"); return false; }
    }

    /**
     * Accepts a comma as the decimal separator and 0 to 86400 seconds; "1,5" becomes 1.5 and
     * rounds to 30 ticks. Out-of-range or non-finite input throws NumberFormatException, so read
     * reports it like bad text.
     */
    private long ticks(String text) { double v = Double.parseDouble(text.trim().replace(',', '.')); if (!Double.isFinite(v) || v < 0 || v > 86400) throw new NumberFormatException(); return Math.round(v * 20); }

    /**
     * Checks that the current page may be left forward; on failure it stores the reason in
     * message. Coordinates are widened to long so that the absolute value of Integer.MIN_VALUE is
     * positive and gets rejected.
     */
    private boolean canAdvance() {
        if (page == 0 && asset().func_82582_d()) message = tr("select_unit");
        else if (page == 1 && weapon().func_82582_d()) message = tr("select_weapon");
        else if (page == 2 && (!targetSet || Math.abs((long) x) > 29999984 || Math.abs((long) z) > 29999984 || y < 0 || y > 255)) message = I18n.func_135052_a("planning.error.coordinates");
        else return true;
        return false;
    }

    // Button ids: 300-301 navigation, 310-313 target and options, 320-323 list paging and search, 330-333 page tabs, 350+ list rows.
    void action(int id) {
        // Going back saves what was typed but ignores parse failures, so leaving a page with bad
        // input is never blocked.
        if (id == 300) { 
            if (page == 0) { 
                active = false; host.ccClose(); 
            } else { 
                read(); 
                page--; 
                listPage = 0; 
                controls(); 
            } 
            return;
        }
        if (id == 310) { read(); host.wizardDesignator(); return; }
        // Closing with mapPicking set makes the next open call return here on page 2 with the
        // picked point.
        if (id == 311) { read(); message = ""; mapPicking = true; host.ccClose(); return; }
        if (id == 312) { 
            try { 
                // Clipboard coordinates may be separated by spaces, commas or semicolons, so "100,
                // 64; -20" parses to three integers.
                String[] xyz = GuiScreen.func_146277_j().trim().split("[\\s,;]+"); 
                if (xyz.length != 3) throw new NumberFormatException(); 
                x = Integer.parseInt(xyz[0]); 
                y = Integer.parseInt(xyz[1]); 
                z = Integer.parseInt(xyz[2]); 
                targetSet = true; 
                message = tr("imported"); 
                controls(); 
            } catch (NumberFormatException e) { 
                message = tr("paste_error"); 
            } 
            return; 
        }
        // The query as it was before read is kept so that a row click resolves against the list
        // currently on screen, not against newly typed search text.
        String shown = query;
        // Any later action is blocked while a field holds an unparsable number.
        if (!read()) return;
        if (id == 313) { 
            returnHome = !returnHome; 
            controls(); 
            return; 
        }
        // read has already stored the search text; the list restarts at its first page.
        if (id == 322) { 
            listPage = 0; 
            controls(); 
            return; 
        }
        if (id == 323) { host.wizardAssetPage(); return; }
        // Only the lower bound is enforced here; controls clamps the upper bound against the row
        // count.
        if (id == 320 || id == 321) { listPage = Math.max(0, listPage + (id == 320 ? -1 : 1)); controls(); return; }
        if (id >= 350) {
            String typed = query; query = shown;
            List<NBTTagCompound> rows = page == 0 ? assets() : weapons();
            query = typed;
            // Maps a row button to its list index. Button 352 on listPage 1 with 4 visible rows
            // gives 2 + 4 = 6.
            int index = (id - 350) + listPage * visibleRows();
            if (index < rows.size()) {
                if (page == 0) { 
                    assetKey = rows.get(index).func_74779_i("Key"); 
                    weaponKey = ""; 
                    // Choosing another asset clears the weapon and resets quantity, because the
                    // weapon list depends on the asset.
                    quantity = 1; 
                } else {
                    weaponKey = rows.get(index).func_74779_i("WeaponKey");
                }
                message = ""; controls();
            }
            return;
        }
        if (id >= 330 && id <= 333) {
            int next = id - 330;
            // Tabs move back freely, but forward only by one page and only when the current page
            // validates.
            if (next <= page) { page = next; controls(); }
            else if (next == page + 1 && canAdvance()) { page = next; listPage = 0; controls(); }
            return;
        }
        if (id != 301 || !canAdvance()) return;
        if (page < 3) { page++; listPage = 0; message = ""; controls(); return; }
        try {
            // build may throw IllegalArgumentException whose message is a key suffix under
            // "planning.". Build errors are shown before the title check, and the title is written
            // to the operation only when steps are applied.
            List<AttackOperation.Step> steps = AttackPlanBuilder.build(host.ccOperation(), asset(), weaponKey, quantity, x, y, z, delay, interval, returnHome);
            if (title.isEmpty()) message = tr("name_required"); else { host.ccOperation().title = title; host.wizardApply(steps); active = false; }
        } catch (IllegalArgumentException e) { message = I18n.func_135052_a("planning." + e.getMessage()); }
    }

    void draw() {
        GuiTheme.text(font, tr("title"), left + 12, top + 29, width - 24, 0x69d7c7);
        if (page == 0) label(tr("find"), 12, 68, width - 24);
        if (page == 1) label(tr("ammo_hint"), 12, 76, width - 24);
        if (page < 2) {
            List<NBTTagCompound> rows = page == 0 ? assets() : weapons();
            if (rows.isEmpty()) GuiTheme.wrapped(font, tr(page == 0 ? "no_units" : "no_ammo"), left + 12, top + 107, width - 24, 0xeac078);
            else for (int i = 0; i < visibleRows() && i + listPage * visibleRows() < rows.size(); i++) {
                NBTTagCompound row = rows.get(i + listPage * visibleRows());
                if (page == 1 && !row.func_74779_i("Item").isEmpty()) host.wizardIcon(stack(row), left + 14, top + 109 + i * 30);
            }
            if (page == 1) GuiTheme.text(font, host.ccName(asset()), left + 80, top + height - 59, width - 92, 0xa5b8c0);
        } else if (page == 2) {
            int col = (width - 48) / 3;
            for (int i = 0; i < 3; i++) label(i == 0 ? "X" : i == 1 ? tr("height") : "Z", 12 + i * (col + 12), 90, col);
            if (height > 285) GuiTheme.wrapped(font, tr("target_hint"), left + 12, top + 196, width - 24, 0xa5b8c0);
        } else {
            int half = (width - 40) / 2;
            int shift = height < 285 ? 14 : 0;
            label(tr("name"), 12, 78 - shift, width - 24);
            label(tr("quantity", weapon().func_74762_e("Available")), 12, 121 - shift, half);
            // The delay label changes when the operation already has a step for the selected
            // asset.
            label(tr(previous() ? "delay_previous" : "delay"), half + 28, 121 - shift, half);
            label(tr("interval"), 12, 162 - shift, half);
            if (height > 340) {
                // Quantity is taken from the field text rather than from state, so the summary
                // shows what is typed before it is parsed.
                String sequence = host.ccName(asset()) + " → " + weaponName(weapon()) + " ×" + fields.get(4).func_146179_b() + " → X " + x + " Y " + y + " Z " + z;
                GuiTheme.wrapped(font, sequence, left + 12, top + 210, width - 24, 0x69d7c7);
                GuiTheme.wrapped(font, tr("automatic"), left + 12, top + 246, width - 24, 0xa5b8c0);
            }
        }
        // A pending message replaces the page's default hint.
        label(message.isEmpty() ? tr("hint." + page) : message, 12, height - 43, width - 24);
    }

    private boolean previous() {
        for (AttackOperation.Step s : host.ccOperation().steps) if (s.asset.equals(assetKey)) return true;
        return false;
    }

    /**
     * Scales the text down to fit width w but never enlarges it; text 200 px wide in w = 100 is
     * drawn at 0.5. The Math.max guards empty text.
     */
    private void label(String text, int x, int y, int w) {
        float scale = Math.min(1.0F, w / (float) Math.max(1, font.func_78256_a(text)));
        GlStateManager.func_179094_E();
        GlStateManager.func_179109_b(left + x, top + y, 0);
        GlStateManager.func_179152_a(scale, scale, 1);
        font.func_78276_b(text, 0, 0, 0xa5b8c0);
        GlStateManager.func_179121_F();
    }

    /**
     * Passes the host's per-frame call on to every current text field.
     */
    void fields() { for (GuiTextField field : fields.values()) field.func_146194_f(); }

    void click(int x, int y, int button) { for (GuiTextField field : fields.values()) field.func_146192_a(x, y, button); }

    /**
     * A key event stops at the first field that consumes it.
     */
    boolean key(char character, int key) { for (GuiTextField field : fields.values()) if (field.func_146201_a(character, key)) return true; return false; }

    void tick() { for (GuiTextField field : fields.values()) field.func_146178_a(); }

    void discard() { active = false; mapPicking = false; }

    /**
     * Rebuilds only the list pages, keeping the typed search; rebuilding pages 2 and 3 would
     * refill their fields from stored state. font is null before the first layout.
     */
    void refresh() { if (page < 2 && font != null) { if (page == 0 && fields.containsKey(0)) query = fields.get(0).func_146179_b(); controls(); } }

    /**
     * Hit-tests the row buttons (id 350 and up). A hovered row gets three lines: name, state or
     * availability, and readiness or the ammo hint.
     */
    void tooltip(int mx, int my) {
        if (page >= 2) return;
        for (GuiButton button : buttons) if (button.field_146127_k >= 350 && mx >= button.field_146128_h && mx < button.field_146128_h + button.field_146120_f && my >= button.field_146129_i && my < button.field_146129_i + button.field_146121_g) {
            List<NBTTagCompound> rows = page == 0 ? assets() : weapons();
            int at = button.field_146127_k - 350 + listPage * visibleRows();
            if (at < rows.size()) {
                NBTTagCompound n = rows.get(at);
                host.ccTooltip(Arrays.asList(
                        page == 0 ? host.ccName(n) : weaponName(n),
                        page == 0 ? I18n.func_135052_a("planning.state." + n.func_74779_i("State")) : tr("available", n.func_74762_e("Available")),
                        page == 0 ? I18n.func_135052_a(n.func_74779_i("ReadyReason").isEmpty() ? "planning.state.ready" : "planning.error." + n.func_74779_i("ReadyReason")) : tr("ammo_hint")), mx, my);
            }
        }
    }
}

package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.garrison.GarrisonBuildings;
import com.calletec.wartecmod.port.garrison.GarrisonContainer;
import com.calletec.wartecmod.port.garrison.GarrisonMessage;
import com.calletec.wartecmod.port.garrison.GarrisonOrder;
import com.calletec.wartecmod.port.garrison.MilitaryOrganization;
import com.calletec.wartecmod.port.garrison.SoldierProfile;
import com.calletec.wartecmod.port.network.WarTechNetwork;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiTextField;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

import org.lwjgl.input.Keyboard;

public final class GuiGarrison extends GuiContainer {
    /**
     * The container handed to the superclass, cast back so the screen can read its opened NPC,
     * scope string, terminal position and client order flag.
     */
    private final GarrisonContainer session;
    /**
     * Each workspace gets this screen and calls back through the package-private methods below;
     * rebuild, the draw dispatch and the click dispatch consult them in a fixed order, and that
     * order decides which workspace owns a tab.
     */
    private final AcademyWorkspace academyUi = new AcademyWorkspace(this);
    private final BaseWorkspace baseUi = new BaseWorkspace(this);
    private final TacticalWorkspace tacticalUi = new TacticalWorkspace(this);
    private final SustainmentWorkspace supplyUi = new SustainmentWorkspace(this);
    private final UnitMissionsWorkspace missionsUi = new UnitMissionsWorkspace(this);
    private final UnitCommandWorkspace commandUi = new UnitCommandWorkspace(this);
    private final InfantryControlWorkspace controlUi = new InfantryControlWorkspace(this);

    // 屏幕高度不足 298 时整个界面按此比例缩小绘制
    private float controlScale = 1F;

    /**
     * Last server reply accepted by accept(); it starts empty, so every lookup returns its default
     * (false, 0, empty list) until the first fetch answer arrives.
     */
    private NBTTagCompound snapshot = new NBTTagCompound();
    /**
     * Detached copy of the selected roster row that buttons 30–36 and capture() modify; request()
     * sends it whole, and an empty compound means no person is being edited, which hides the edit
     * pages.
     */
    private NBTTagCompound edit = new NBTTagCompound();
    /**
     * The "Roster" list of the current snapshot, shown seven rows per page in the left column.
     */
    private NBTTagList roster = new NBTTagList();
    /**
     * Text fields by key; each field's id is the map size when it was created, and rebuild()
     * clears the map, so ids restart at 0 on every rebuild.
     */
    private final Map<String, GuiTextField> fields = new LinkedHashMap<>();
    /**
     * Tooltip text by button id, filled while buttons are created and shown on hover in
     * drawScreen; cleared on every rebuild.
     */
    private final Map<Integer, String> buttonHints = new HashMap<>();
    /**
     * Row whose career profile is cached in shownProfile; the profile is re-read only when
     * selectedRow() returns a different compound object, which happens after each new snapshot.
     */
    private NBTTagCompound profileRow;
    private SoldierProfile shownProfile;
    /**
     * UUID of the chosen person; selectedUnit and parentDraft hold the chosen unit and the parent
     * picked for a structure change, where null means no parent.
     */
    private UUID selected;
    private UUID selectedUnit;
    private UUID parentDraft;
    /**
     * Page of the unit list, six units per page; clamped to the last page during rebuild.
     */
    private int unitPage;
    /**
     * Index into the echelon values for a new unit, advanced by button 210 and wrapping to 0 after
     * the last.
     */
    private int echelonDraft = 1;
    private int page;
    /**
     * Tab picks the page; ticks counts screen updates for the fetch timer, vehicleIndex is the
     * vehicle cycle position where 0 means none, and buildingPage pages the building list six at a
     * time.
     */
    private int tab, ticks, vehicleIndex, buildingPage;
    /**
     * Index into the building kinds; buildingRotation holds quarter turns from 0 to 3.
     */
    private int buildingIndex;
    private int buildingRotation;
    /**
     * Page of the preview's cost list, eight costs per page.
     */
    private int costPage;
    /**
     * Preview from the server, accepted only when it matches the current kind and rotation;
     * cleared whenever either changes or a build completes.
     */
    private NBTTagCompound buildingPreview = new NBTTagCompound();
    /**
     * Status is the one-line message drawn at the bottom; holder keeps the permit holder text
     * across rebuilds, which recreate its field.
     */
    private String status = "", holder = "";

    /**
     * Returns the live snapshot, not a copy, so any change a workspace makes to it is seen by this
     * screen too.
     */
    NBTTagCompound academySnapshot() {
        return snapshot;
    }

    /**
     * Empty compound when no unit is selected or the selected unit is absent from the snapshot.
     */
    NBTTagCompound academyUnit() {
        return unitRow();
    }

    UUID academySelected() {
        return selected;
    }

    NBTTagCompound controlPerson() {
        return selectedRow();
    }

    /**
     * True only when a person is selected and that person's UUID string appears in the selected
     * unit's "Members" string list; false with no unit, since the empty row has an empty list.
     */
    boolean controlMember() {
        NBTTagList m = unitRow().func_150295_c("Members", net.minecraftforge.common.util.Constants.NBT.TAG_STRING);
        for (int i = 0; i < m.func_74745_c(); i++)
            if (selected != null && selected.toString().equals(m.func_150307_f(i))) return true;
        return false;
    }

    /**
     * Lets workspaces add tooltips; they must do so after creating the button, since rebuild
     * clears the hint map first.
     */
    void controlHint(int id, String text) {
        buttonHints.put(id, text);
    }

    void controlWrap(String text, int x, int y, int w, int color) {
        GuiTheme.wrapped(field_146289_q, text, x, y, w, color);
    }

    /**
     * Changes only the selection; the caller has to trigger a rebuild for the layout to follow.
     */
    void controlSelectUnit(UUID id) {
        selectedUnit = id;
    }

    /**
     * Left and top edges of the panel; workspaces pass widget coordinates relative to them.
     */
    int controlLeft() {
        return field_147003_i;
    }

    int controlTop() {
        return field_147009_r;
    }

    int controlSplit() {
        return split();
    }

    int controlWidth() {
        return field_146999_f;
    }

    /**
     * Falls back to the world origin when no player exists yet.
     */
    net.minecraft.util.math.BlockPos mcPosition() {
        return field_146297_k.field_71439_g == null ? net.minecraft.util.math.BlockPos.field_177992_a : field_146297_k.field_71439_g.func_180425_c();
    }

    // 供各工作区组件调用的回调
    void academyTab(int value) {
        // Switching tab rebuilds at once, so text typed into the current fields is dropped unless
        // the caller saved it first.
        tab = value;
        rebuild();
    }

    int academyCurrentTab() {
        return tab;
    }

    /**
     * Coordinates are panel-relative; the field is reachable afterwards by key until the next
     * rebuild.
     */
    void academyField(String key, int x, int y, int w, String value, int max) {
        field(key, x, y, w, value, max);
    }

    /**
     * The key must have been created by the current rebuild; fields.get returns null for any other
     * key.
     */
    String academyFieldValue(String key) {
        return fields.get(key).func_146179_b();
    }

    void academySetField(String key, String value) {
        fields.get(key).func_146180_a(value);
    }

    /**
     * Looks up "garrison.error." plus the key through tr().
     */
    void academyError(String key) {
        status = tr("error." + key);
    }

    void academyRect(int x, int y, int right, int bottom, int color) {
        func_73734_a(x, y, right, bottom, color);
    }

    /**
     * Cuts the text to the given pixel width, at least 1, so it never spills out of its column.
     */
    void academyText(String value, int x, int y, int w, int color) {
        field_146289_q.func_78276_b(field_146289_q.func_78269_a(value, Math.max(1, w)), x, y, color);
    }

    /**
     * Whatever the id-based permission rules in button() decided is overwritten here: every button
     * with this id ends up enabled exactly when allowed is true.
     */
    void academyButton(int id, int x, int y, int w, String text, boolean allowed) {
        button(id, x, y, w, text);
        for (GuiButton b : field_146292_n) if (b.field_146127_k == id) b.field_146124_l = allowed;
    }

    /**
     * Carries the selected person and, when a unit is selected, its id and the revision last seen
     * in the snapshot.
     */
    NBTTagCompound academyRequest(String action) {
        NBTTagCompound q = base(action);
        if (selected != null) q.func_186854_a("Npc", selected);
        NBTTagCompound u = unitRow();
        if (!u.func_82582_d()) {
            q.func_186854_a("Unit", u.func_186857_a("Id"));
            q.func_74768_a("UnitRevision", u.func_74762_e("Revision"));
        }
        return q;
    }

    /**
     * The reply arrives later through accept(), which replaces the "sent" status.
     */
    void academySend(NBTTagCompound q) {
        WarTechNetwork.CHANNEL.sendToServer(new GarrisonMessage(q));
        status = tr("sent");
    }

    /**
     * The superclass needs the container, so it is built first and then read back from the
     * inherited slot container field.
     */
    public GuiGarrison(EntityPlayer player, int x, int y, int z) {
        super(new GarrisonContainer(player, x, y, z));
        this.session = (GarrisonContainer) field_147002_h;
        // Opening on an NPC selects it and starts on the person page (tab 0); otherwise the screen
        // starts on tab 35, which the dispatch order in rebuild gives to the command workspace
        // unless an earlier workspace claims it.
        if (session.npc != null) {
            selected = session.npc.func_110124_au();
            tab = 0;
        } else tab = 35;
    }

    /**
     * Every key is looked up under the "garrison." prefix with the given format arguments.
     */
    public static String tr(String key, Object... args) {
        return net.minecraft.client.resources.I18n.func_135052_a("garrison." + key, args);
    }

    /**
     * Example: a 427×240 screen gives scale 240/298 ≈ 0.805, so the logical size becomes 530×298
     * and the panel width min(500, 518) = 500; drawScreen shrinks everything back by the same
     * factor.
     */
    @Override
    public void func_73866_w_() {
        // 屏幕高度不足 298 时放大逻辑宽高，绘制时再按 controlScale 缩回
        controlScale = Math.min(1F, field_146295_m / 298F);
        if (controlScale < 1F) {
            field_146294_l = Math.round(field_146294_l / controlScale);
            field_146295_m = Math.round(field_146295_m / controlScale);
        }
        // Panel width is capped at 500 and kept 12 pixels under the logical screen width; the
        // height is fixed at 286.
        field_146999_f = Math.min(500, field_146294_l - 12);
        field_147000_g = 286;
        // The superclass centres the panel using the enlarged width and height, so the sizes must
        // be set before this call.
        super.func_73866_w_();
        // Lets held keys repeat in the text fields; onGuiClosed turns it off again.
        Keyboard.enableRepeatEvents(true);
        // The first layout runs on the empty snapshot, and the fetch reply then triggers a rebuild
        // with real data.
        rebuild();
        // Dropped silently if the connection is not ready; the tick timer retries at ticks 2 and
        // 8.
        request("fetch");
    }

    /**
     * Text wider than width − 8 is trimmed to width − 16 and given an ellipsis, and the full text
     * becomes the tooltip.
     */
    private void button(int id, int x, int y, int width, String text) {
        String shown = field_146289_q.func_78256_a(text) > width - 8
                ? field_146289_q.func_78269_a(text, Math.max(0, width - 16)) + "…"
                : text;
        GuiButton b = new GuiButton(id, field_147003_i + x, field_147009_r + y, width, 18, shown);
        // 按下令权限与全局下令权限禁用对应按钮
        if ((id >= 30 && id <= 41 || id == 50 || id == 51 || id >= 60 && id <= 99)
                && !snapshot.func_74767_n("MayOrder")) b.field_146124_l = false;
        // Rules by id: 37–39 and 92–99 need only MayOrder; 30–36, 40, 41 and 50–79 need MayOrder
        // and MayGlobalOrder; 80–91 need the snapshot's MayOrder and the selected row's MayOrder.
        // For example, button 35 stays disabled unless both snapshot flags are set.
        if ((id == 40 || id == 41 || id >= 30 && id <= 36 || id >= 50 && id <= 79) && !snapshot.func_74767_n("MayGlobalOrder")) b.field_146124_l = false;
        if (id >= 80 && id <= 91 && !selectedRow().func_74767_n("MayOrder")) b.field_146124_l = false;
        field_146292_n.add(b);
        // For ids 80–91 the quick-order tip set next replaces this truncation hint.
        if (!shown.equals(text)) buttonHints.put(id, text);
        // The tip table has twelve entries for ids 80 to 91, indexed by id − 80.
        if (id >= 80 && id <= 91) {
            String[] quickTips = {"guard", "follow", "hold", "work", "patrol", "rest", "point", "clear_route", "stock", "vehicle", "rest_here", "assign"};
            buttonHints.put(id, tr("quick_tip." + quickTips[id - 80]));
        }
    }
    /**
     * Width of the left roster column: a third of the panel, at most 158 (500 / 3 = 166 → 158; 300
     * / 3 = 100).
     */
    private int split() {
        return Math.min(158, field_146999_f / 3);
    }
    /**
     * The max length is set before the text, so initial text longer than max is cut to max
     * characters.
     */
    private void field(String key, int x, int y, int width, String text, int max) {
        GuiTextField f = new GuiTextField(fields.size(), field_146289_q, field_147003_i + x, field_147009_r + y, width, 16);
        f.func_146203_f(max);
        f.func_146180_a(text);
        fields.put(key, f);
    }
    /**
     * Returns the roster compound itself, or a new empty compound when nothing is selected or the
     * UUID is no longer in the roster; callers test for emptiness.
     */
    private NBTTagCompound selectedRow() {
        for (int i = 0; i < roster.func_74745_c(); i++)
            if (selected != null && selected.equals(roster.func_150305_b(i).func_186857_a("Id"))) return roster.func_150305_b(i);
        return new NBTTagCompound();
    }
    /**
     * Unpacks a position stored as a packed long into "x y z"; an absent key gives an empty
     * string, the form parsePosition treats as unset for optional anchors.
     */
    private static String pos(NBTTagCompound n, String key) {
        if (!n.func_74764_b(key)) return "";
        net.minecraft.util.math.BlockPos p = net.minecraft.util.math.BlockPos.func_177969_a(n.func_74763_f(key));
        return p.func_177958_n() + " " + p.func_177956_o() + " " + p.func_177952_p();
    }

    /**
     * Every widget is cleared and re-created, so button state, hints and text field contents all
     * come from the snapshot, edit and draft fields at this moment.
     */
    private void rebuild() {
        field_146292_n.clear();
        buttonHints.clear();
        fields.clear();
        // Content column: with a 500-wide panel, split is 158, x is 168 and w is 322.
        int x = split() + 10, w = field_146999_f - x - 10;
        // Roster buttons 100–106 show one page of seven; a row at index page × 7 + i exists only
        // while that index is below the roster size.
        for (int i = 0; i < 7 && page * 7 + i < roster.func_74745_c(); i++) {
            NBTTagCompound row = roster.func_150305_b(page * 7 + i);
            int id = 100 + i;
            // A "> " prefix marks the selected person; the name is trimmed 30 pixels short of the
            // column to leave room for it.
            button(id, 8, 47 + i * 22, split() - 10, (selected != null && selected.equals(row.func_186857_a("Id")) ? "> " : "")
                    + field_146289_q.func_78269_a(row.func_74779_i("Name"), split() - 30));
            buttonHints.put(id, row.func_74779_i("Name") + "\n" + tr("role." + row.func_74779_i("Role")) + "\n"
                    + tr("order." + row.func_74779_i("Order")) + " · " + (int) row.func_74760_g("Health") + " HP");
        }
        // Roster paging uses ids 10 and 11; actionPerformed clamps the page.
        button(10, 8, 205, 28, "<");
        button(11, 40, 205, 28, ">");
        // Picks the highlighted nav button: tabs 35 and 36 give 0, tabs 15–25 give 3, tabs 10–14
        // and 26 and above give 2, tabs 0–9 give 1.
        int section = tab == 35 || tab == 36 ? 0 : tab >= 19 && tab <= 25 || tab >= 15 && tab <= 18 ? 3 : tab >= 10 ? 2 : 1;
        // Nav buttons 600–603 split the content width into four; the "§b" prefix colours the
        // active one.
        for (int i = 0; i < 4; i++) button(600 + i, x + i * (w / 4), 6, w / 4 - 2, (i == section ? "§b" : "") + tr("control.nav." + i));
        // The base nav button works only when the snapshot reports a military base; button()
        // applies no rule to ids in the 600s.
        for (GuiButton nav : field_146292_n) if (nav.field_146127_k == 603) nav.field_146124_l = snapshot.func_74764_b("MilitaryBase");
        buttonHints.put(603, tr("control.base_hint"));
        // Button 23 exists only with a selection; for tab 0 it is created again below with a fixed
        // enabled state.
        if (selected != null) button(23, 76, 205, Math.max(50, split() - 78), tr("equipment"));
        // Control and tactical workspaces are asked first through owns(), so they can claim tabs
        // that the range checks below would hand elsewhere.
        if (controlUi.owns(tab)) {
            controlUi.build(tab, x, w);
            positionSlots();
            return;
        }
        if (tacticalUi.owns(tab)) {
            tacticalUi.build(tab, x, w);
            positionSlots();
            return;
        }
        // Sub-tab strip for the local person and base pages: ids 20, 21, 22, 24, 25 with labels
        // tab.0, 1, 2, 4, 5; id 23 is left out because the equipment button plays that role.
        if (tab == 1 || tab == 2 || tab == 4 || tab == 5 || tab == 6 || tab == 7 || tab == 8) {
            for (int i = 0; i < 5; i++) button(i < 3 ? 20 + i : i == 3 ? 24 : 25, x + i * (w / 5), 28, w / 5 - 2, tr("tab." + (i < 3 ? i : i == 3 ? 4 : 5)));
        }
        // Missions must be checked before the "tab >= 32" branch, since 42 and 43 would otherwise
        // go to the command workspace.
        if (tab == 42 || tab == 43) {
            missionsUi.build(tab, x, w);
            positionSlots();
            return;
        }
        // The thresholds fall in order, so each workspace gets tabs from its threshold up to the
        // previous branch's: command 32+, supply 29–31, tactical 26–28, base 19–25, academy 15–18,
        // military 9–14.
        if (tab >= 32) {
            commandUi.build(tab, x, w);
            positionSlots();
            return;
        }
        if (tab >= 29) {
            supplyUi.build(tab, x, w);
            positionSlots();
            return;
        }
        if (tab >= 26) {
            tacticalUi.build(tab, x, w);
            positionSlots();
            return;
        }
        if (tab >= 19) {
            baseUi.build(tab, x, w);
            positionSlots();
            return;
        }
        if (tab >= 15) {
            academyUi.build(tab, x, w);
            positionSlots();
            return;
        }
        if (tab >= 9) {
            militaryBuild(x, w);
            positionSlots();
            return;
        }
        // Building page: buttons appear only when the snapshot has a facility, and the preview
        // cost list is drawn elsewhere.
        if (tab == 5) {
            if (snapshot.func_74764_b("Facility")) {
                // Button 70 cycles the kind and 71 the rotation, both clearing the preview; 73
                // starts the in-world projection.
                button(70, x, 55, w, tr("building." + GarrisonBuildings.Kind.values()[buildingIndex].name()));
                button(71, x, 77, (w - 4) / 2, tr("rotate", buildingRotation * 90));
                button(73, x + (w + 4) / 2, 77, (w - 4) / 2, tr("place_world"));
                NBTTagCompound f = snapshot.func_74775_l("Facility");
                NBTTagList list = f.func_150295_c("Buildings", net.minecraftforge.common.util.Constants.NBT.TAG_COMPOUND);
                button(95, x, 106, w, list.func_74745_c() == 0 ? tr("manual_base") : tr("active_building", f.func_74762_e("Active") + 1, list.func_74745_c(), tr("building." + f.func_74779_i("Kind"))));
                // Keeps whatever button() decided and also disables the building list link when
                // the facility has no buildings.
                for (GuiButton b : field_146292_n) if (b.field_146127_k == 95) b.field_146124_l = b.field_146124_l && list.func_74745_c() > 0;
                button(74, x, 234, w, tr("manual_base"));
            }
            positionSlots();
            return;
        }
        // Building list: six per page, ids 120–125; buildingPage is clamped to the last page, e.g.
        // 13 buildings give (13 − 1) / 6 = 2.
        if (tab == 8) {
            NBTTagList list = snapshot.func_74775_l("Facility").func_150295_c("Buildings", net.minecraftforge.common.util.Constants.NBT.TAG_COMPOUND);
            buildingPage = Math.min(buildingPage, Math.max(0, (list.func_74745_c() - 1) / 6));
            for (int i = 0; i < 6 && buildingPage * 6 + i < list.func_74745_c(); i++) {
                NBTTagCompound f = list.func_150305_b(buildingPage * 6 + i);
                button(120 + i, x, 70 + i * 22, w, tr("building." + f.func_74779_i("Kind")) + " · " + pos(f, "Origin"));
            }
            button(68, x, 209, 40, "<");
            button(69, x + 44, 209, 40, ">");
            button(25, x, 234, w, tr("back_buildings"));
            positionSlots();
            return;
        }
        // Anchor page: buttons 75–78 send base_stock, base_destination, base_rest and base_post
        // for the active building.
        if (tab == 7) {
            int half = (w - 4) / 2;
            button(75, x, 78, half, tr("base_stock"));
            button(76, x + half + 4, 78, half, tr("base_destination"));
            button(77, x, 103, half, tr("base_rest"));
            button(78, x + half + 4, 103, half, tr("base_post"));
            if (selected != null) button(79, x, 130, w, tr("quick.assign"));
            button(25, x, 234, w, tr("back_buildings"));
            positionSlots();
            return;
        }
        // The recruit button appears only where the snapshot allows recruiting here; its label
        // shows the contract count.
        if (tab == 4) {
            if (snapshot.func_74767_n("RecruitHere")) button(51, x, 229, w, tr("recruit_button", snapshot.func_74762_e("Contracts")));
            positionSlots();
            return;
        }
        // When the screen was opened on an NPC, the equipment tab shows only the positioned slots.
        if (tab == 3 && session.npc != null) {
            positionSlots();
            return;
        }
        // Permit page: the holder field keeps its text through the holder field, which capture()
        // refreshes before each button action.
        if (tab == 2) {
            field("Holder", x, 76, w, holder, 16);
            button(50, x, 101, w, tr("issue"));
            // At most four revoke buttons (ids 60–63), each labelled with the first eight
            // characters of the holder's UUID.
            NBTTagList permits = snapshot.func_150295_c("Passes", net.minecraftforge.common.util.Constants.NBT.TAG_COMPOUND);
            for (int i = 0; i < Math.min(4, permits.func_74745_c()); i++)
                button(60 + i, x, 139 + i * 22, w, tr("revoke") + " " + permits.func_150305_b(i).func_186857_a("Holder").toString().substring(0, 8));
            positionSlots();
            return;
        }
        // Every page below this point edits the selected person, so without an edit copy only
        // slots are laid out.
        if (edit.func_82582_d()) {
            positionSlots();
            return;
        }
        // Person summary: quick buttons go through academyButton, so their enabled state is
        // exactly the row's MayOrder and the snapshot-wide rules in button() no longer apply.
        if (tab == 0) {
            NBTTagCompound person = selectedRow();
            boolean allowed = person.func_74767_n("MayOrder");
            boolean combat = com.calletec.wartecmod.port.garrison.GarrisonRole.read(person.func_74779_i("Role")).combat();
            int half = (w - 4) / 2;
            // Combat roles get rest (id 85) in the fourth place; other roles get work (id 83).
            String[] labels = {"follow", "hold", "guard", combat ? "rest" : "work"};
            int[] ids = {81, 82, 80, combat ? 85 : 83};
            for (int i = 0; i < 4; i++) academyButton(ids[i], x + (i % 2) * (half + 4), 110 + (i / 2) * 26, half, tr("quick." + labels[i]), allowed);
            // Rest is disabled, with an explaining hint, when a combat person has no rest anchor.
            if (combat && !person.func_74764_b("Rest"))
                for (GuiButton b : field_146292_n) if (b.field_146127_k == 85) b.field_146124_l = false;
            if (combat && !person.func_74764_b("Rest")) buttonHints.put(85, tr("control.rest_missing_hint"));
            // Id 616 is handled first in actionPerformed and opens tab 37.
            academyButton(616, x, 168, half, tr("control.more_person"), true);
            academyButton(23, x + half + 4, 168, half, tr("equipment"), true);
            academyButton(27, x, 195, half, tr("control.file"), true);
            // The academy button works only when a military base exists.
            academyButton(29, x + half + 4, 195, half, tr("academy.title"), snapshot.func_74764_b("MilitaryBase"));
            buttonHints.put(29, tr("control.school_hint"));
            academyButton(26, x, 224, w, tr("personal_settings"), snapshot.func_74767_n("MayGlobalOrder"));
            positionSlots();
            return;
        }
        // Tab 6 edits name, group, role, order, policy and shifts; any other tab that reaches
        // here, tab 1 among them, shows the anchor editor in the else branch.
        if (tab == 6) {
            field("Name", x, 69, w, edit.func_74779_i("Name"), 32);
            field("Group", x, 104, w, edit.func_74779_i("Group"), 32);
            button(30, x, 127, w, tr("role." + edit.func_74779_i("Role")));
            button(31, x, 149, w, tr("order." + edit.func_74779_i("Order")));
            button(32, x, 171, w, tr("policy." + edit.func_74762_e("Policy")));
            button(33, x, 193, w, tr(edit.func_74767_n("Shifts") ? "shifts_on" : "shifts_off"));
        } else {
            // Stock and rest are optional in capture() (empty removes them), post is required.
            field("Post", x, 65, w, pos(edit, "Post"), 40);
            field("Stock", x, 98, w, pos(edit, "Stock"), 40);
            field("Rest", x, 131, w, pos(edit, "Rest"), 40);
            // Route points are joined with ';', the separator capture() splits on; the field
            // allows 640 characters.
            StringBuilder route = new StringBuilder();
            NBTTagList points = edit.func_150295_c("Route", net.minecraftforge.common.util.Constants.NBT.TAG_COMPOUND);
            for (int i = 0; i < points.func_74745_c(); i++) {
                if (i > 0) route.append(';');
                route.append(pos(points.func_150305_b(i), "Pos"));
            }
            field("Route", x, 164, w, route.toString(), 640);
            // Button 34 cycles through "none" and each vehicle in the snapshot.
            button(34, x, 187, w, vehicleLabel());
            int half = (w - 4) / 2;
            button(35, x, 209, half, tr("here"));
            button(36, x + half + 4, 209, half, tr("radius") + ": " + edit.func_74762_e("Radius"));
        }
        // Save (40, "edit") and group order (41, "group") appear under both the tab 6 and anchor
        // layouts.
        int bw = (w - 4) / 2;
        button(40, x, 234, bw, tr("save"));
        button(41, x + bw + 4, 234, bw, tr("group_order"));
        positionSlots();
    }

    /**
     * Tag type 10 selects compound entries; no match gives a new empty compound.
     */
    private NBTTagCompound unitRow() {
        NBTTagList list = snapshot.func_150295_c("MilitaryUnits", 10);
        for (int i = 0; i < list.func_74745_c(); i++) if (selectedUnit != null && selectedUnit.equals(list.func_150305_b(i).func_186857_a("Id"))) return list.func_150305_b(i);
        return new NBTTagCompound();
    }

    /**
     * Labels come from "military." plus the label key, and the enabled flag is forced to allowed,
     * overriding button()'s rules.
     */
    private void militaryButton(int id, int x, int y, int w, String label, boolean allowed) {
        button(id, x, y, w, tr("military." + label));
        for (GuiButton b : field_146292_n) if (b.field_146127_k == id) b.field_146124_l = allowed;
    }

    /**
     * Military pages 9–14; admin means the snapshot's MayManage flag.
     */
    private void militaryBuild(int x, int w) {
        boolean admin = snapshot.func_74767_n("MayManage");
        NBTTagCompound u = unitRow();
        int half = (w - 4) / 2;
        // Career page: button 240 reads cancel when the person is already in a course, and
        // militaryAction sends the matching Cancel flag.
        if (tab == 9) {
            militaryButton(240, x, 234, half, selectedRow().func_74775_l("Career").func_74762_e("Course") > 0 ? "cancel_course" : "course", selected != null && selectedRow().func_74767_n("MayOrder"));
            militaryButton(241, x + half + 4, 234, half, "promote", selected != null && admin);
            return;
        }
        // Unit list: six per page, ids 200–205; unitPage is clamped to the last page, e.g. 7 units
        // give (7 − 1) / 6 = 1.
        if (tab == 10) {
            NBTTagList units = snapshot.func_150295_c("MilitaryUnits", 10);
            unitPage = Math.min(unitPage, Math.max(0, (units.func_74745_c() - 1) / 6));
            for (int i = 0; i < 6 && unitPage * 6 + i < units.func_74745_c(); i++) {
                NBTTagCompound unit = units.func_150305_b(unitPage * 6 + i);
                button(200 + i, x, 60 + i * 23, w, tr("military.echelon." + unit.func_74779_i("Echelon")) + " / " + unit.func_74779_i("Name") + " (" + unit.func_74762_e("Count") + ")");
            }
            button(206, x, 205, 40, "<");
            button(207, x + 44, 205, 40, ">");
            militaryButton(208, x, 234, w, "create", admin);
            return;
        }
        // New-unit page: the name field starts empty on every rebuild, so button 210 saves and
        // restores its text around its own rebuild.
        if (tab == 12) {
            field("UnitName", x, 79, w, "", 32);
            button(210, x, 108, w, tr("military.echelon." + MilitaryOrganization.Echelon.values()[echelonDraft].name()));
            militaryButton(211, x, 140, w, "create", admin);
            militaryButton(212, x, 234, w, "back", true);
            return;
        }
        // The remaining pages need a selected unit; without one only the back button shows.
        if (u.func_82582_d()) {
            militaryButton(212, x, 234, w, "back", true);
            return;
        }
        boolean order = u.func_74767_n("MayOrder");
        // Plan page: the goal defaults to the player's position and the duration to 10 seconds,
        // limited to three digits.
        if (tab == 14) {
            field("Goal", x, 91, w, field_146297_k.field_71439_g.func_180425_c().func_177958_n() + " " + field_146297_k.field_71439_g.func_180425_c().func_177956_o() + " " + field_146297_k.field_71439_g.func_180425_c().func_177952_p(), 40);
            field("Seconds", x, 136, w, "10", 3);
            militaryButton(242, x, 179, w, "launch_plan", order);
            militaryButton(239, x, 234, w, "back", true);
            return;
        }
        // Unit page: ids 230–233 send a quick order to the whole unit in the order guard, follow,
        // hold, rest.
        if (tab == 11) {
            String[] actions = {"guard", "follow", "hold", "rest"};
            for (int i = 0; i < 4; i++) militaryButton(230 + i, x + (i % 2) * (half + 4), 89 + (i / 2) * 23, half, actions[i], order);
            militaryButton(234, x, 138, half, "plan", order);
            academyButton(456, x + half + 4, 138, half, tr("tactical.reports"), true);
            academyButton(500, x, 211, half, tr("supply.title"), true);
            militaryButton(235, x, 162, half, "pause", order);
            militaryButton(236, x + half + 4, 162, half, "cancel_plan", order);
            militaryButton(228, x, 187, half, "structure", admin);
            academyButton(248, x + half + 4, 187, half, tr("academy.readiness_title"), true);
            academyButton(449, x + half + 4, 210, half, tr("tactical.title"), order);
            academyButton(520, x, 234, w, tr("command.to_command"), true);
            return;
        }
        // Structure page (tab 13 and any other tab that reaches here): appointments, parent,
        // uniform, base and membership, most needing admin and some a selected person.
        militaryButton(221, x, 83, half, "npc_commander", admin && selected != null);
        militaryButton(222, x + half + 4, 83, half, "deputy", admin && selected != null);
        field("Officer", x, 111, half, field_146297_k.field_71439_g == null ? "" : field_146297_k.field_71439_g.func_70005_c_(), 16);
        militaryButton(223, x + half + 4, 110, half, "player_commander", admin);
        // Shows the draft parent's name, or "no parent" when the draft is null or no longer among
        // the units.
        String parent = tr("military.no_parent");
        NBTTagList units = snapshot.func_150295_c("MilitaryUnits", 10);
        for (int i = 0; i < units.func_74745_c(); i++) if (parentDraft != null && parentDraft.equals(units.func_150305_b(i).func_186857_a("Id"))) parent = units.func_150305_b(i).func_74779_i("Name");
        button(224, x, 137, half, field_146289_q.func_78269_a(parent, half - 12));
        militaryButton(225, x + half + 4, 137, half, "set_parent", admin);
        militaryButton(226, x, 164, half, "uniform", admin);
        militaryButton(227, x + half + 4, 164, half, "base", admin && snapshot.func_74764_b("Facility"));
        militaryButton(229, x, 191, half, "unassign", admin && selected != null);
        militaryButton(220, x + half + 4, 191, half, "assign", admin && selected != null);
        militaryButton(239, x, 234, w, "back", true);
    }

    /**
     * Local navigation ids change tab and rebuild; the rest are turned into a "military_" request
     * further down.
     */
    private void militaryAction(int id) {
        if (id == 27) {
            tab = 9;
            rebuild();
            return;
        }
        // Back from the new-unit page (212) and the entry button 28 both open the unit list.
        if (id == 28 || id == 212) {
            tab = 10;
            rebuild();
            return;
        }
        // Index is unitPage × 6 + offset, e.g. page 1, id 203 gives unit 9; a button past the list
        // end only rebuilds.
        if (id >= 200 && id <= 205) {
            NBTTagList list = snapshot.func_150295_c("MilitaryUnits", 10);
            int at = unitPage * 6 + id - 200;
            if (at < list.func_74745_c()) {
                selectedUnit = list.func_150305_b(at).func_186857_a("Id");
                tab = 32;
            }
            rebuild();
            return;
        }
        // Only the lower bound is kept here; the next rebuild clamps the upper bound.
        if (id == 206 || id == 207) {
            unitPage = Math.max(0, unitPage + (id == 206 ? -1 : 1));
            rebuild();
            return;
        }
        if (id == 208) {
            tab = 12;
            rebuild();
            return;
        }
        // Read the name first, then rebuild (which recreates the field empty), then put the name
        // back.
        if (id == 210) {
            String name = fields.get("UnitName").func_146179_b();
            echelonDraft = (echelonDraft + 1) % MilitaryOrganization.Echelon.values().length;
            rebuild();
            fields.get("UnitName").func_146180_a(name);
            return;
        }
        // Seeds the parent draft from the unit's current parent before opening the structure page.
        if (id == 228) {
            NBTTagCompound u = unitRow();
            parentDraft = u.func_186855_b("Parent") ? u.func_186857_a("Parent") : null;
            tab = 13;
            rebuild();
            return;
        }
        if (id == 239) {
            tab = 32;
            rebuild();
            return;
        }
        if (id == 234) {
            tab = 14;
            rebuild();
            return;
        }
        // Cycles the draft through null followed by each unit with a strictly higher echelon
        // ordinal, in snapshot order.
        if (id == 224) {
            NBTTagList list = snapshot.func_150295_c("MilitaryUnits", 10);
            List<UUID> parents = new ArrayList<>();
            parents.add(null);
            int level = MilitaryOrganization.Echelon.valueOf(unitRow().func_74779_i("Echelon")).ordinal();
            for (int i = 0; i < list.func_74745_c(); i++) {
                NBTTagCompound row = list.func_150305_b(i);
                if (MilitaryOrganization.Echelon.valueOf(row.func_74779_i("Echelon")).ordinal() > level)
                    parents.add(row.func_186857_a("Id"));
            }
            // Example: candidates [null, A, B] move A → B and B → null; a draft not in the list
            // gives indexOf −1, so it restarts at null.
            parentDraft = parents.get((parents.indexOf(parentDraft) + 1) % parents.size());
            rebuild();
            return;
        }
        // Maps ids to actions; 221 and 223 share "commander" and are told apart by CommanderKind
        // below.
        String action = id == 211 ? "create" : id == 220 ? "assign" : id == 221 || id == 223 ? "commander" : id == 222 ? "deputy"
                : id == 225 ? "parent" : id == 226 ? "uniform" : id == 227 ? "base" : id == 229 ? "unassign"
                : id >= 230 && id <= 233 ? "order" : id == 242 ? "plan" : id == 235 ? "pause" : id == 236 ? "cancel"
                : id == 240 ? "course" : id == 241 ? "promote" : "";
        // Ids with no mapping, including any unclaimed id of 200 or more, end here without
        // sending.
        if (action.isEmpty()) return;
        NBTTagCompound q = base("military_" + action);
        if (selected != null) q.func_186854_a("Npc", selected);
        // Revision comes from the selected row, or 0 with nothing selected.
        q.func_74768_a("Revision", selectedRow().func_74762_e("Revision"));
        NBTTagCompound u = unitRow();
        if (!u.func_82582_d()) {
            q.func_186854_a("Unit", u.func_186857_a("Id"));
            q.func_74768_a("UnitRevision", u.func_74762_e("Revision"));
        }
        // Name and echelon come from the new-unit field and the echelon draft.
        if (id == 211) {
            q.func_74778_a("Name", fields.get("UnitName").func_146179_b());
            q.func_74778_a("Echelon", MilitaryOrganization.Echelon.values()[echelonDraft].name());
        }
        if (id == 221 || id == 223) {
            q.func_74778_a("CommanderKind", id == 221 ? "npc" : "player");
            if (id == 223) q.func_74778_a("Holder", fields.get("Officer").func_146179_b());
        }
        // The parent draft is attached to every military request while it is set, not only to
        // "parent".
        if (parentDraft != null) q.func_186854_a("Parent", parentDraft);
        if (id >= 230 && id <= 233) q.func_74778_a("Quick", new String[] {"guard", "follow", "hold", "rest"}[id - 230]);
        // Any parse or range failure, including a NumberFormatException from a non-numeric value,
        // sets the coordinates error and sends nothing.
        if (id == 242) {
            try {
                parsePosition(q, "Goal", fields.get("Goal").func_146179_b(), false);
                int seconds = Integer.parseInt(fields.get("Seconds").func_146179_b());
                // Accepts 1 to 300 seconds.
                if (seconds < 1 || seconds > 300) throw new IllegalArgumentException();
                q.func_74768_a("Seconds", seconds);
            } catch (IllegalArgumentException bad) {
                status = tr("error.coordinates");
                return;
            }
        }
        // Cancel is true when the person already has a course, the same test that labels button
        // 240.
        if (id == 240) q.func_74757_a("Cancel", selectedRow().func_74775_l("Career").func_74762_e("Course") > 0);
        WarTechNetwork.CHANNEL.sendToServer(new GarrisonMessage(q));
        status = tr("sent");
    }

    /**
     * Draws text for the military pages; the career page reads a cached profile built from the
     * row's career, id and experience.
     */
    private void militaryDraw(int x, int w, NBTTagCompound row) {
        if (tab == 9) {
            if (row.func_82582_d()) {
                field_146289_q.func_78279_b(tr("military.select_person"), x, 60, w, 0xC5D7CC);
                return;
            }
            // Reference comparison: the cache is reused only while the same row object is passed.
            if (profileRow != row) {
                shownProfile = SoldierProfile.read(row.func_74775_l("Career"), row.func_186857_a("Id"), row.func_74762_e("Experience"));
                profileRow = row;
            }
            SoldierProfile profile = shownProfile;
            field_146289_q.func_78276_b(field_146289_q.func_78269_a(row.func_74779_i("Name") + " / " + tr("military.rank." + profile.rank.name()), w - 40), x, 54, 0xE1DDBD);
            // 头像：按兵种、外观和制服选取皮肤
            GlStateManager.func_179131_c(1F, 1F, 1F, 1F);
            // The skin index combines appearance and uniform as appearance + 12 × uniform.
            field_146297_k.func_110434_K().func_110577_a(NpcAppearance.skin(com.calletec.wartecmod.port.garrison.GarrisonRole.read(row.func_74779_i("Role")), profile.appearance + 12 * profile.uniform));
            // Copies the 8×8 region at (8, 8) of the 64×64 skin and draws it at 24×24 near the
            // right edge.
            func_152125_a(x + w - 29, 52, 8F, 8F, 8, 8, 24, 24, 64F, 64F);
            field_146289_q.func_78276_b(tr("role." + row.func_74779_i("Role")), x, 67, 0xB7D3C1);
            field_146289_q.func_78276_b(tr("military.merits", profile.combat, profile.service, profile.command), x, 84, 0x9AB4BD);
            int yy = 103;
            for (SoldierProfile.Skill skill : SoldierProfile.Skill.values()) {
                int value = profile.skill(skill, com.calletec.wartecmod.port.garrison.GarrisonRole.read(row.func_74779_i("Role")));
                field_146289_q.func_78276_b(tr("military.skill." + skill.name()), x, yy, 0xC5D7CC);
                func_73734_a(x + w - 98, yy, x + w - 25, yy + 7, 0xFF263B43);
                // The bar is 73 pixels wide at 100; a value of 50 fills 50 × 73 / 100 = 36 pixels.
                func_73734_a(x + w - 98, yy, x + w - 98 + value * 73 / 100, yy + 7, 0xFF82AB8E);
                field_146289_q.func_78276_b(String.valueOf(value), x + w - 21, yy, 0xE3EAD6);
                yy += 13;
            }
            field_146289_q.func_78276_b(tr("military.education", profile.education, profile.courseProgress), x, 214, 0xB7D3C1);
            return;
        }
        if (tab == 14) {
            field_146289_q.func_78276_b(tr("military.goal"), x, 76, 0x9AB4BD);
            field_146289_q.func_78276_b(tr("military.seconds"), x, 121, 0x9AB4BD);
            field_146289_q.func_78279_b(tr("military.plan_help"), x, 202, w, 0xC5D7CC);
            return;
        }
        if (tab == 10) {
            field_146289_q.func_78276_b(tr("military.units_help"), x, 49, 0x9AB4BD);
            return;
        }
        if (tab == 12) {
            field_146289_q.func_78276_b(tr("military.unit_name"), x, 64, 0x9AB4BD);
            return;
        }
        // Unit pages show a header with name, echelon and member count, and the commander or
        // "unappointed".
        NBTTagCompound u = unitRow();
        if (u.func_82582_d()) return;
        field_146289_q.func_78276_b(field_146289_q.func_78269_a(u.func_74779_i("Name") + " / " + tr("military.echelon." + u.func_74779_i("Echelon")) + " / " + u.func_74762_e("Count"), w), x, 54, 0xE1DDBD);
        String commander = u.func_74779_i("CommanderName");
        field_146289_q.func_78276_b(field_146289_q.func_78269_a(tr("military.commander", commander.isEmpty() ? tr("military.unappointed") : commander), w), x, 68, 0x9AB4BD);
    }

    /**
     * Three outcomes: no vehicle in the edit copy, a vehicle found in the snapshot (its trimmed
     * name), or one whose id is absent from the snapshot ("unloaded").
     */
    private String vehicleLabel() {
        NBTTagList vehicles = snapshot.func_150295_c("Vehicles", 10);
        if (!edit.func_186855_b("Vehicle")) return tr("vehicle_none");
        for (int i = 0; i < vehicles.func_74745_c(); i++) if (edit.func_186857_a("Vehicle").equals(vehicles.func_150305_b(i).func_186857_a("Id")))
            return tr("vehicle") + ": " + field_146289_q.func_78269_a(vehicles.func_150305_b(i).func_74779_i("Name"), field_146999_f - split() - 85);
        return tr("vehicle_unloaded");
    }

    /**
     * Off tab 3 every slot goes to −1000, which the background skips because it draws only slots
     * with x above 0.
     */
    private void positionSlots() {
        for (int i = 0; i < field_147002_h.field_75151_b.size(); i++) {
            net.minecraft.inventory.Slot s = field_147002_h.field_75151_b.get(i);
            if (tab != 3) {
                s.field_75223_e = -1000;
                s.field_75221_f = -1000;
            }
            else if (i == 0 || i == 17) {
                s.field_75223_e = split() + 14 + (i == 17 ? 108 : 0);
                s.field_75221_f = 65;
            }
            else if (i < 18) {
                s.field_75223_e = split() + 14 + ((i - 1) % 8) * 18;
                s.field_75221_f = 104 + ((i - 1) / 8) * 18;
            } else if (i < 45) {
                s.field_75223_e = split() + 14 + ((i - 18) % 9) * 18;
                s.field_75221_f = 166 + ((i - 18) / 9) * 18;
            }
            else {
                // Remaining slots lie in a single row at y 224.
                s.field_75223_e = split() + 14 + (i - 45) * 18;
                s.field_75221_f = 224;
            }
        }
    }

    /**
     * Handles one server reply; it may change tab and selection, replaces the snapshot and roster,
     * and rebuilds only when needed.
     */
    public void accept(NBTTagCompound value) {
        // Replies for a different window id or scope are ignored.
        if (value.func_74762_e("Window") != field_147002_h.field_75152_c || !session.scope.equals(value.func_74779_i("Scope"))) return;
        NBTTagCompound previousPerson = selectedRow();
        // On tabs 39 and 43 a fetch reply may rebuild and recreate the fields; the old field
        // objects are kept so their text, cursor and focus can be copied back afterwards.
        Map<String, GuiTextField> localTaskFields = new HashMap<>();
        if (tab == 39 || tab == 43) {
            if (value.func_74779_i("Response").equals("fetch")) {
                localTaskFields.putAll(fields);
            }
        }

        // Only a preview matching the current kind and rotation is kept, so a late reply for an
        // earlier choice is dropped.
        if (value.func_74764_b("BuildingPreview")) {
            NBTTagCompound preview = value.func_74775_l("BuildingPreview");
            if (preview.func_74779_i("Kind").equals(GarrisonBuildings.Kind.values()[buildingIndex].name()) && preview.func_74762_e("Rotation") == buildingRotation) {
                buildingPreview = preview;
                costPage = 0;
            }
        }
        // A building selection reply opens the anchor page, and a newly created unit is selected
        // and shown on tab 38.
        if ("select_building".equals(value.func_74779_i("Response"))) tab = 7;
        if (value.func_186855_b("CreatedUnit")) {
            selectedUnit = value.func_186857_a("CreatedUnit");
            tab = 38;
        }
        // The tactical workspace sees the reply while the old snapshot is still in place.
        tacticalUi.response(value);
        // This compares against the old snapshot, so it must run before `snapshot` is replaced at
        // the next line. A change in base presence, roster size or any of the permissions alters
        // which buttons exist or are enabled.
        boolean layoutChanged = snapshot.func_74764_b("MilitaryBase") != value.func_74764_b("MilitaryBase")
                || snapshot.func_150295_c("Roster", 10).func_74745_c() != value.func_150295_c("Roster", 10).func_74745_c()
                || snapshot.func_74767_n("MayManage") != value.func_74767_n("MayManage")
                || snapshot.func_74767_n("MayOrder") != value.func_74767_n("MayOrder")
                || snapshot.func_74767_n("MayGlobalOrder") != value.func_74767_n("MayGlobalOrder");
        // Roster size and base presence in the comparison above come from this old snapshot and
        // the new value.
        snapshot = value;
        roster = value.func_150295_c("Roster", 10);
        // The container's order flag follows the snapshot, or, when opened on an NPC, that NPC's
        // row (false if the row is missing).
        session.clientMayOrder = value.func_74767_n("MayOrder");
        if (session.npc != null) {
            // 直接打开某个 NPC 时，以该人员行的下令权限为准
            session.clientMayOrder = false;
            for (int i = 0; i < roster.func_74745_c(); i++) {
                NBTTagCompound r = roster.func_150305_b(i);
                if (session.npc.func_110124_au().equals(r.func_186857_a("Id"))) session.clientMayOrder = r.func_74767_n("MayOrder");
            }
        }
        // Person fields that change which buttons exist or are enabled also force a rebuild on tab
        // 0.
        if (tab == 0) {
            // 人员页只在影响按钮的字段变化时重建；血量等数值由前景层实时绘制
            NBTTagCompound person = selectedRow();
            layoutChanged |= previousPerson.func_74767_n("MayOrder") != person.func_74767_n("MayOrder")
                    || !previousPerson.func_74779_i("Role").equals(person.func_74779_i("Role"))
                    || previousPerson.func_74764_b("Rest") != person.func_74764_b("Rest");
        }
        // With nothing selected, the first roster entry is chosen; with an empty roster and no
        // selection, tab 0 falls back to the help tab 4.
        if (selected == null && roster.func_74745_c() > 0) selected = roster.func_150305_b(0).func_186857_a("Id");
        if (roster.func_74745_c() == 0 && selected == null && tab == 0) tab = 4;
        // Besides layout changes, some tabs rebuild on every reply, as do tabs below 15 with no
        // edit copy and the listed responses.
        if (layoutChanged || tab == 26 || tab == 32 || tab == 33 || tab == 38 || tab == 42 || tab == 43 || (edit.func_82582_d() && tab < 15) || "edit".equals(value.func_74779_i("Response"))
                || "group".equals(value.func_74779_i("Response")) || "recruit".equals(value.func_74779_i("Response"))
                || "quick".equals(value.func_74779_i("Response")) || "build".equals(value.func_74779_i("Response"))
                || "preview_build".equals(value.func_74779_i("Response")) || "select_building".equals(value.func_74779_i("Response"))
                || value.func_74779_i("Response").startsWith("base_")
                || value.func_74779_i("Response").startsWith("military_")
                || value.func_74779_i("Response").startsWith("academy_")
                || value.func_74779_i("Response").startsWith("staff_")
                || value.func_74779_i("Response").startsWith("camp_")
                || value.func_74779_i("Response").startsWith("sustain_")) {
            // Each rebuild here replaces the edit copy with a fresh copy of the selected row, so
            // unsaved local edits are dropped.
            edit = selectedRow().func_74737_b();
            rebuild();
        }
        // Copies back only into fields that were really recreated; a field that survived unchanged
        // is the same object and is skipped.
        for (java.util.Map.Entry<String, GuiTextField> input : localTaskFields.entrySet()) {
            if (fields.containsKey(input.getKey()) && fields.get(input.getKey()) != input.getValue()) {
                GuiTextField restored = fields.get(input.getKey());
                GuiTextField previous = input.getValue();
                restored.func_146180_a(previous.func_146179_b());
                restored.func_146190_e(previous.func_146198_h());
                restored.func_146195_b(previous.func_146206_l());
            }
        }
        // An error wins over the success messages; each response family has its own message.
        if (!value.func_74779_i("Error").isEmpty()) status = tr("error." + value.func_74779_i("Error"));
        else if ("edit".equals(value.func_74779_i("Response")) || "group".equals(value.func_74779_i("Response"))) status = tr("saved");
        else if ("recruit".equals(value.func_74779_i("Response"))) status = tr("recruit_done");
        else if ("build".equals(value.func_74779_i("Response"))) {
            // Creative players get "build_done"; others get the queued message, and the preview is
            // cleared in both cases.
            status = tr(field_146297_k.field_71439_g != null && field_146297_k.field_71439_g.field_71075_bZ.field_75098_d ? "build_done" : "camp.queued");
            buildingPreview = new NBTTagCompound();
        } else if (value.func_74779_i("Response").startsWith("military_") || value.func_74779_i("Response").startsWith("academy_")
                || value.func_74779_i("Response").startsWith("staff_") || value.func_74779_i("Response").startsWith("camp_")
                || value.func_74779_i("Response").startsWith("sustain_") || "quick".equals(value.func_74779_i("Response")) || "select_building".equals(value.func_74779_i("Response")) || value.func_74779_i("Response").startsWith("base_")) {
            status = tr("quick_done");
        }
    }
    /**
     * Copies text fields into edit in order; a bad value throws IllegalArgumentException, and
     * fields handled before it stay written.
     */
    private void capture() {
        // Name and group are copied as typed; only keys present in the current layout are touched.
        for (String key : new String[] {"Name", "Group"}) if (fields.containsKey(key)) edit.func_74778_a(key, fields.get(key).func_146179_b());
        for (String key : new String[] {"Post", "Stock", "Rest"})
            if (fields.containsKey(key)) parsePosition(edit, key, fields.get(key).func_146179_b(), !"Post".equals(key));
        // An empty route stores an empty list; each ';' part must parse as a position.
        if (fields.containsKey("Route")) {
            NBTTagList points = new NBTTagList();
            String route = fields.get("Route").func_146179_b().trim();
            if (!route.isEmpty()) for (String text : route.split(";")) {
                // A seventeenth point throws, so a route holds at most 16 points.
                if (points.func_74745_c() >= 16) throw new IllegalArgumentException();
                NBTTagCompound p = new NBTTagCompound();
                parsePosition(p, "Pos", text, false);
                points.func_74742_a(p);
            }
            edit.func_74782_a("Route", points);
        }
        // Keeps the permit holder text for the next rebuild and the next request.
        if (fields.containsKey("Holder")) holder = fields.get("Holder").func_146179_b();
    }

    /**
     * Parses "x y z" into a packed long under key; optional keys are removed when the text is
     * blank.
     */
    private static void parsePosition(NBTTagCompound n, String key, String text, boolean optional) {
        if (optional && text.trim().isEmpty()) {
            n.func_82580_o(key);
            return;
        }
        // Spaces and commas in any run act as one separator, e.g. "100, 64 -20" gives three parts;
        // trimming first avoids an empty leading part.
        String[] xyz = text.trim().split("[ ,]+");
        if (xyz.length != 3) throw new IllegalArgumentException();
        int x = Integer.parseInt(xyz[0]), y = Integer.parseInt(xyz[1]), z = Integer.parseInt(xyz[2]);
        // X and Z must lie within ±29,999,900 and Y within 1–254; the long cast keeps Math.abs
        // correct for Integer.MIN_VALUE.
        if (Math.abs((long) x) > 29999900L || y < 1 || y > 254 || Math.abs((long) z) > 29999900L) throw new IllegalArgumentException();
        // Stored as BlockPos's packed long, the form pos() unpacks.
        n.func_74772_a(key, new net.minecraft.util.math.BlockPos(x, y, z).func_177986_g());
    }

    /**
     * Click routing: id 616, then each workspace in turn until one claims the id, then the
     * military ids, then the local pages.
     */
    @Override
    protected void func_146284_a(GuiButton b) throws IOException {
        if (b.field_146127_k == 616) {
            tab = 37;
            rebuild();
            return;
        }
        // Workspaces are asked in this order, and the first that returns true ends the dispatch.
        if (controlUi.action(b.field_146127_k)) return;
        if (missionsUi.action(b.field_146127_k)) return;
        if (commandUi.action(b.field_146127_k)) return;
        if (supplyUi.action(b.field_146127_k)) return;
        if (tacticalUi.action(b.field_146127_k)) return;
        if (baseUi.action(b.field_146127_k)) return;
        if (academyUi.action(b.field_146127_k)) return;
        // Any id of 200 or more that no workspace claimed goes to militaryAction.
        if (b.field_146127_k == 27 || b.field_146127_k == 28 || b.field_146127_k >= 200) {
            militaryAction(b.field_146127_k);
            return;
        }
        // Sends the building index on the current page; the "select_building" reply opens tab 7.
        if (b.field_146127_k >= 120 && b.field_146127_k <= 125) {
            NBTTagCompound n = base("select_building");
            n.func_74768_a("Index", buildingPage * 6 + b.field_146127_k - 120);
            WarTechNetwork.CHANNEL.sendToServer(new GarrisonMessage(n));
            return;
        }
        // Only the lower bound is kept here; the next rebuild clamps buildingPage to the last
        // page.
        if (b.field_146127_k == 68 || b.field_146127_k == 69) {
            buildingPage = Math.max(0, buildingPage + (b.field_146127_k == 68 ? -1 : 1));
            rebuild();
            return;
        }
        // Roster row click: ids 100–106 map to index page × 7 + offset.
        if (b.field_146127_k >= 100) {
            selected = roster.func_150305_b(page * 7 + b.field_146127_k - 100).func_186857_a("Id");
            edit = selectedRow().func_74737_b();
            // Tab mapping: 15 and above stay, 13 stays, 10–14 become 11, 9 stays, everything else
            // becomes 0; e.g. tab 12 becomes 11 and tab 5 becomes 0.
            tab = tab >= 15 ? tab : tab == 13 ? 13 : tab >= 10 ? 11 : tab == 9 ? 9 : 0;
            status = "";
            rebuild();
            return;
        }
        // Ids 24, 25, 26 and 74 open tabs 4, 5, 6 and 7.
        if (b.field_146127_k == 24 || b.field_146127_k == 25 || b.field_146127_k == 26 || b.field_146127_k == 74) {
            tab = b.field_146127_k == 24 ? 4 : b.field_146127_k == 25 ? 5 : b.field_146127_k == 26 ? 6 : 7;
            rebuild();
            return;
        }
        // The active-building button opens the building list.
        if (b.field_146127_k == 95) {
            tab = 8;
            rebuild();
            return;
        }
        // Changing kind or rotation clears the preview so a stale preview cannot be used.
        if (b.field_146127_k >= 70 && b.field_146127_k <= 73) {
            if (b.field_146127_k == 70) {
                buildingIndex = (buildingIndex + 1) % GarrisonBuildings.Kind.values().length;
                buildingPreview = new NBTTagCompound();
            }
            if (b.field_146127_k == 71) {
                buildingRotation = (buildingRotation + 1) % 4;
                buildingPreview = new NBTTagCompound();
            }
            if (b.field_146127_k == 73) {
                // Projection starts at the terminal's position and returns without rebuilding.
                GarrisonProjection.begin(session.terminal.func_174877_v(), GarrisonBuildings.Kind.values()[buildingIndex], buildingRotation);
                return;
            }
            if (b.field_146127_k == 72) request("preview_build");
            rebuild();
            return;
        }
        // Cost paging clamp: 17 costs give a last page of (17 − 1) / 8 = 2.
        if (b.field_146127_k == 97 || b.field_146127_k == 98) {
            // An empty cost list keeps the page at 0.
            costPage = Math.max(0, Math.min(Math.max(0, (buildingPreview.func_150295_c("Costs", 10).func_74745_c() - 1) / 8), costPage + (b.field_146127_k == 97 ? -1 : 1)));
            rebuild();
            return;
        }
        // Anchor buttons map directly to base_ requests and need no capture.
        if (b.field_146127_k >= 75 && b.field_146127_k <= 78) {
            request(new String[] {"base_stock", "base_destination", "base_rest", "base_post"}[b.field_146127_k - 75]);
            return;
        }
        // Id 79 and ids 80–91 send a quick order for the selected person, with the edit copy's
        // revision.
        if (b.field_146127_k == 79 || b.field_146127_k >= 80 && b.field_146127_k <= 91) {
            String q = b.field_146127_k == 79 ? "assign" : new String[] {"guard", "follow", "hold", "work", "patrol", "rest", "point", "clear_route", "stock", "vehicle", "rest_here", "assign"}[b.field_146127_k - 80];
            NBTTagCompound n = base("quick");
            if (selected != null) n.func_186854_a("Npc", selected);
            n.func_74768_a("Revision", edit.func_74762_e("Revision"));
            n.func_74778_a("Quick", q);
            WarTechNetwork.CHANNEL.sendToServer(new GarrisonMessage(n));
            status = tr("sent");
            return;
        }
        // Without an NPC the equipment button sends a request instead of opening the slot tab.
        if (b.field_146127_k == 23 && session.npc == null) {
            request("equipment");
            status = tr("sent");
            return;
        }
        // Fields are captured before the remaining actions; on a coordinate error only ids 20 and
        // 23 continue, so the user can still change tab but cannot save or page.
        try { capture(); } catch (IllegalArgumentException e) { status = tr("error.coordinates"); if (b.field_146127_k != 20 && b.field_146127_k != 23) return; }
        if (b.field_146127_k == 10 || b.field_146127_k == 11) {
            // Page clamp: 15 rows give a last page of (15 − 1) / 7 = 2, and an empty roster stays
            // at page 0.
            page = Math.max(0, Math.min((Math.max(1, roster.func_74745_c()) - 1) / 7, page + (b.field_146127_k == 10 ? -1 : 1)));
            rebuild();
            return;
        }
        if (b.field_146127_k >= 20 && b.field_146127_k <= 23) {
            // Ids 20–23 open tabs 0–3; with an NPC the equipment tab reselects that NPC and
            // refreshes the edit copy.
            if (b.field_146127_k == 23 && session.npc != null) { selected = session.npc.func_110124_au(); edit = selectedRow().func_74737_b(); }
            tab = b.field_146127_k - 20;
            rebuild();
            return;
        }
        // Buttons 30–33 only change the edit copy; nothing reaches the server until save or group
        // order.
        if (b.field_146127_k == 30) edit.func_74778_a("Role", com.calletec.wartecmod.port.garrison.GarrisonRole.values()[(com.calletec.wartecmod.port.garrison.GarrisonRole.read(edit.func_74779_i("Role")).ordinal() + 1) % com.calletec.wartecmod.port.garrison.GarrisonRole.values().length].name());
        if (b.field_146127_k == 31) edit.func_74778_a("Order", GarrisonOrder.values()[(GarrisonOrder.read(edit.func_74779_i("Order")).ordinal() + 1) % GarrisonOrder.values().length].name());
        // Policy cycles 0, 1, 2, then back to 0.
        if (b.field_146127_k == 32) edit.func_74768_a("Policy", (edit.func_74762_e("Policy") + 1) % 3);
        if (b.field_146127_k == 33) edit.func_74757_a("Shifts", !edit.func_74767_n("Shifts"));
        // vehicleIndex 0 means none and 1..n map to vehicle n − 1 in the snapshot.
        if (b.field_146127_k == 34) {
            NBTTagList vehicles = snapshot.func_150295_c("Vehicles", 10);
            if (++vehicleIndex > vehicles.func_74745_c()) vehicleIndex = 0;
            if (vehicleIndex == 0) {
                // Clearing the Vehicle UUID means removing the "Most" and "Least" keys that
                // setUniqueId writes.
                edit.func_82580_o("VehicleMost");
                edit.func_82580_o("VehicleLeast");
            }
            else edit.func_186854_a("Vehicle", vehicles.func_150305_b(vehicleIndex - 1).func_186857_a("Id"));
        }
        // Sets the post to the player's block position and facing.
        if (b.field_146127_k == 35) {
            edit.func_74772_a("Post", field_146297_k.field_71439_g.func_180425_c().func_177986_g());
            edit.func_74776_a("Yaw", field_146297_k.field_71439_g.field_70177_z);
        }
        // Radius steps by 4 and wraps to 4 once it reaches 32: 4 → 8 → … → 32 → 4.
        if (b.field_146127_k == 36) edit.func_74768_a("Radius", edit.func_74762_e("Radius") >= 32 ? 4 : edit.func_74762_e("Radius") + 4);
        if (b.field_146127_k == 40 || b.field_146127_k == 41) {
            request(b.field_146127_k == 40 ? "edit" : "group");
            status = tr("sent");
        }
        // The permit request carries the holder text captured just above.
        if (b.field_146127_k == 50) request("permit");
        if (b.field_146127_k == 51) {
            request("recruit");
            status = tr("sent");
        }
        // Ids 60–63 revoke the permit at that index of the snapshot's "Passes" list.
        if (b.field_146127_k >= 60 && b.field_146127_k < 64) {
            NBTTagCompound n = base("revoke");
            n.func_186854_a("Permit", snapshot.func_150295_c("Passes", 10).func_150305_b(b.field_146127_k - 60).func_186857_a("Id"));
            WarTechNetwork.CHANNEL.sendToServer(new GarrisonMessage(n));
        }
        rebuild();
    }
    /**
     * Every outgoing request carries the window id that accept() compares replies against.
     */
    private NBTTagCompound base(String action) {
        NBTTagCompound n = new NBTTagCompound();
        n.func_74768_a("Window", field_147002_h.field_75152_c);
        n.func_74778_a("Action", action);
        return n;
    }
    /**
     * Does nothing without a player or an open connection.
     */
    private void request(String action) {
        if (field_146297_k == null || field_146297_k.field_71439_g == null
                || field_146297_k.func_147114_u() == null
                || !field_146297_k.func_147114_u().func_147298_b().func_150724_d()) return;
        // Every action, fetch included, carries the building choice, preview id, edit copy,
        // revision and holder text.
        NBTTagCompound n = base(action);
        if (selected != null) n.func_186854_a("Npc", selected);
        n.func_74778_a("Building", GarrisonBuildings.Kind.values()[buildingIndex].name());
        n.func_74768_a("Rotation", buildingRotation);
        n.func_74778_a("Preview", buildingPreview.func_74779_i("Preview"));
        n.func_74768_a("Revision", edit.func_74762_e("Revision"));
        n.func_74782_a("Edit", edit.func_74737_b());
        n.func_74778_a("Holder", holder);
        WarTechNetwork.CHANNEL.sendToServer(new GarrisonMessage(n));
    }
    /**
     * The tick counter drives the fetch schedule and the text field cursor blink.
     */
    @Override
    public void func_73876_c() {
        super.func_73876_c();
        ticks++;
        fields.values().forEach(GuiTextField::func_146178_a);
        // Fetches at ticks 2 and 8, then every 40 ticks (two seconds at 20 ticks per second).
        if (ticks == 2 || ticks == 8 || ticks % 40 == 0) request("fetch");
    }
    /**
     * The tactical workspace gets panel-relative coordinates first and can consume the click
     * before buttons and slots see it.
     */
    @Override
    protected void func_73864_a(int x, int y, int button) throws IOException {
        if (tacticalUi.click(x - field_147003_i, y - field_147009_r, button)) return;
        super.func_73864_a(x, y, button);
        fields.values().forEach(f -> f.func_146192_a(x, y, button));
    }
    @Override
    protected void func_73869_a(char ch, int key) throws IOException {
        // A focused field that accepts the key stops handling, so typing does not trigger the
        // superclass's key actions.
        for (GuiTextField f : fields.values()) if (f.func_146206_l() && f.func_146201_a(ch, key)) return;
        super.func_73869_a(ch, key);
    }
    /**
     * Undoes the key repeat enabled in init.
     */
    @Override
    public void func_146281_b() {
        super.func_146281_b();
        Keyboard.enableRepeatEvents(false);
    }
    /**
     * Draws the panel, the column divider and a frame for each visible slot.
     */
    protected void func_146976_a(float partial, int mouseX, int mouseY) {
        func_73734_a(field_147003_i, field_147009_r, field_147003_i + field_146999_f, field_147009_r + field_147000_g, 0xFF101C23);
        func_73734_a(field_147003_i + split(), field_147009_r + 25, field_147003_i + split() + 1, field_147009_r + field_147000_g - 20, 0xFF415660);
        for (net.minecraft.inventory.Slot slot : field_147002_h.field_75151_b) {
            // Slots moved to −1000 by positionSlots are skipped.
            if (slot.field_75223_e <= 0) continue;
            int sx = field_147003_i + slot.field_75223_e, sy = field_147009_r + slot.field_75221_f;
            func_73734_a(sx - 1, sy - 1, sx + 17, sy + 17, 0xFF151E24);
            func_73734_a(sx - 1, sy - 1, sx + 16, sy + 16, 0xFF071118);
            func_73734_a(sx, sy, sx + 17, sy + 17, 0xFF91A3AC);
            func_73734_a(sx, sy, sx + 16, sy + 16, 0xFF526570);
            // Empty weapon (0) and cargo (17) slots show a placeholder icon.
            if (!slot.func_75216_d() && (slot.field_75222_d == 0 || slot.field_75222_d == 17)) {
                GlStateManager.func_179131_c(1, 1, 1, 1);
                field_146297_k.func_110434_K().func_110577_a(new net.minecraft.util.ResourceLocation("wartecmod:textures/gui/garrison/" + (slot.field_75222_d == 0 ? "weapon" : "cargo") + ".png"));
                func_146110_a(sx, sy, 0F, 0F, 16, 16, 16F, 16F);
            }
        }
    }

    /**
     * Mouse coordinates are divided by the scale to match the enlarged logical size; at 0.805 a
     * mouse x of 200 becomes 248.
     */
    @Override
    public void func_73863_a(int mouseX, int mouseY, float partial) {
        // Text fields, buttons and tooltips all compare against these logical coordinates.
        mouseX = Math.round(mouseX / controlScale);
        mouseY = Math.round(mouseY / controlScale);
        // 按 controlScale 缩放整个界面
        net.minecraft.client.renderer.GlStateManager.func_179094_E();
        net.minecraft.client.renderer.GlStateManager.func_179152_a(controlScale, controlScale, 1F);
        // The matrix pushed above is popped in finally, so it is restored even if drawing throws.
        try {
            func_146276_q_();
            super.func_73863_a(mouseX, mouseY, partial);
            fields.values().forEach(GuiTextField::func_146194_f);
            func_191948_b(mouseX, mouseY);
            // Hints are wrapped to 220 pixels before drawing.
            for (GuiButton b : field_146292_n) if (b.func_146115_a() && buttonHints.containsKey(b.field_146127_k))
                func_146283_a(field_146289_q.func_78271_c(buttonHints.get(b.field_146127_k), 220), mouseX, mouseY);
            // On tab 3, empty weapon, supply and cargo slots among the first 18 show a tooltip
            // describing what they hold.
            if (tab == 3) for (int i = 0; i < Math.min(18, field_147002_h.field_75151_b.size()); i++) {
                net.minecraft.inventory.Slot s = field_147002_h.field_75151_b.get(i);
                if (mouseX >= field_147003_i + s.field_75223_e && mouseX < field_147003_i + s.field_75223_e + 16
                        && mouseY >= field_147009_r + s.field_75221_f && mouseY < field_147009_r + s.field_75221_f + 16 && !s.func_75216_d())
                    func_146283_a(java.util.Arrays.asList(tr(i == 0 ? "slot.weapon" : i == 17 ? "slot.cargo" : "slot.supplies"), tr(i == 0 ? "slot.weapon_hint" : i == 17 ? "slot.cargo_hint" : "slot.supplies_hint")), mouseX, mouseY);
            }
        } finally {
            net.minecraft.client.renderer.GlStateManager.func_179121_F();
        }
    }

    /**
     * Without a facility only the hint is drawn; otherwise it shows the chosen kind's size and the
     * active origin.
     */
    private void drawBuildings(int x, int w) {
        if (!snapshot.func_74764_b("Facility")) { field_146289_q.func_78279_b(tr("base_open_hint"), x, 60, w, 0xC5D7CC); return; }
        NBTTagCompound f = snapshot.func_74775_l("Facility");
        GarrisonBuildings.Kind k = GarrisonBuildings.Kind.values()[buildingIndex];
        // The size is shown with depth + 1.
        field_146289_q.func_78276_b(tr("building_size", k.width, k.depth + 1, k.height), x, 132, 0xB7D3C1);
        field_146289_q.func_78279_b(tr("projection_gui_help"), x, 149, w, 0xC5D7CC);
        field_146289_q.func_78276_b(field_146289_q.func_78269_a(tr("active_origin", pos(f, "Origin")), w), x, 206, 0x9AB4BD);
    }
    /**
     * Foreground text uses panel-relative coordinates and follows the same tab dispatch as
     * rebuild.
     */
    protected void func_146979_b(int mouseX, int mouseY) {
        field_146289_q.func_78276_b(tr("title"), 8, 8, 0xE9F4ED);
        field_146289_q.func_78276_b(tr("roster") + " " + roster.func_74745_c() + "/64", 8, 31, 0x9AB4BD);
        NBTTagCompound row = selectedRow();
        int x = split() + 10, w = field_146999_f - x - 10;

        // The same order as rebuild, so each tab's text is drawn by the workspace that built its
        // widgets.
        if (controlUi.owns(tab)) controlUi.draw(tab, x, w);
        else if (tacticalUi.owns(tab)) tacticalUi.draw(tab, x, w);
        else if (tab == 42 || tab == 43) missionsUi.draw(tab, x, w);
        else if (tab >= 32) commandUi.draw(tab, x, w);
        else if (tab >= 29) supplyUi.draw(tab, x, w);
        else if (tab >= 26) tacticalUi.draw(tab, x, w);
        else if (tab >= 19) baseUi.draw(tab, x, w);
        else if (tab >= 15) academyUi.draw(tab, x, w);
        else if (tab >= 9) militaryDraw(x, w, row);
        else if (tab == 3) {
            field_146289_q.func_78276_b(tr("slot.weapon"), x, 52, 0xD8DFC3);
            field_146289_q.func_78276_b(tr("slot.cargo"), x + 108, 52, 0xD8DFC3);
            field_146289_q.func_78276_b(tr("slot.supplies"), x, 91, 0xD8DFC3);
            field_146289_q.func_78276_b(tr("inventory"), x, 152, 0x9AB4BD);
        } else if (tab == 5) drawBuildings(x, w);
        else if (tab == 7) {
            field_146289_q.func_78279_b(tr("manual_help"), x, 52, w, 0xC5D7CC);
            NBTTagCompound f = snapshot.func_74775_l("Facility");
            int yy = 158;
            for (String key : new String[] {"Stock", "Destination", "Rest", "Post"}) {
                field_146289_q.func_78276_b(tr("anchor." + key) + ": " + (f.func_74764_b(key) ? pos(f, key) : tr("not_set")), x, yy, 0xB7D3C1);
                yy += 16;
            }
        }
        else if (tab == 0 && !edit.func_82582_d()) {
            // Person summary, drawn only with an edit copy.
            academyText(row.func_74779_i("Name") + " · " + tr("role." + row.func_74779_i("Role")), x, 55, w, 0xE3ECEF);
            academyText(tr("order." + row.func_74779_i("Order")), x, 72, w, 0x69D7C7);
            academyText(tr("status." + row.func_74779_i("Status")) + " · " + (int) row.func_74760_g("Health") + "/" + (int) row.func_74760_g("MaxHealth") + " HP", x, 88, w, 0xA5B8C0);
        }
        else if (tab == 4) {
            int yy = 58;
            for (int i = 0; i < 4; i++) {
                String text = tr("help." + i);
                field_146289_q.func_78279_b(text, x, yy, w, 0xC5D7CC);
                // Paragraphs stack by their wrapped line count: three lines give 3 × 9 + 9 = 36
                // pixels at the default font height.
                yy += field_146289_q.func_78271_c(text, w).size() * field_146289_q.field_78288_b + 9;
            }
            // Without recruiting here, a notice takes the place of the recruit button.
            if (!snapshot.func_74767_n("RecruitHere")) field_146289_q.func_78279_b(tr("help.station"), x, 229, w, 0xE7CC88);
        }
        else if (tab == 2) field_146289_q.func_78276_b(tr("holder"), x, 58, 0x9AB4BD);
        else if (!edit.func_82582_d()) {
            if (tab == 6) {
                field_146289_q.func_78276_b(tr("name"), x, 57, 0x9AB4BD);
                field_146289_q.func_78276_b(tr("group"), x, 92, 0x9AB4BD);
            }
            else if (tab == 1) for (int i = 0; i < 4; i++) field_146289_q.func_78276_b(tr(new String[] {"post", "stock", "rest", "route"}[i]), x, 53 + i * 33, 0x9AB4BD);
        } else if (tab != 2 && tab != 3) field_146289_q.func_78279_b(tr("getting_started"), x, 65, w, 0xB7D3C1);
        // The left column footer shows the selected person's role, status or "unloaded", health
        // and rank.
        if (!row.func_82582_d()) {
            field_146289_q.func_78279_b(tr("role." + row.func_74779_i("Role")), 8, 224, split() - 15, 0xE0DFB6);
            String info = row.func_74767_n("Loaded") ? tr("status." + row.func_74779_i("Status")) : tr("unloaded");
            field_146289_q.func_78279_b(info + " | HP " + (int) row.func_74760_g("Health") + " | " + tr("military.rank." + row.func_74775_l("Career").func_74779_i("Rank")), 8, 234, split() - 15, 0xB7D3C1);
        }
        // The status is trimmed to the panel width minus 16.
        if (!status.isEmpty()) field_146289_q.func_78276_b(field_146289_q.func_78269_a(status, field_146999_f - 16), 8, field_147000_g - 14, 0xF0CD8A);
    }
}

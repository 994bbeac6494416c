/*
 * Client screen for a planning terminal: it shows a snapshot sent by the server and edits an
 * attack operation locally until it is saved back. The snapshot holds a terrain map, lists of
 * assets and intel contacts, defence statistics and an event log. Every user action, plus a timer
 * that fires every 20 ticks, becomes an NBT request built by createRequest and sent through
 * PlanningRequestMessage. Replies arrive in accept, which checks window id, scope and serial
 * before it replaces the snapshot, and replaces the operation only when there are no unsaved local
 * edits. The screen switches between a main view with three tabs, a step editor (active while
 * edited is non-null) and numbered side panels. Panels 4 and 5 are handed to
 * CommandCenterWorkspace and AttackPlanWizard, which read and change this screen's state through
 * the package-private cc and wizard methods at the end of the class.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.entity.EntityWarTechBase;
import com.calletec.wartecmod.port.gameplay.TileEntityPlanningTerminal;
import com.calletec.wartecmod.port.gui.ContainerPlanningTerminal;
import com.calletec.wartecmod.port.network.PlanningRequestMessage;
import com.calletec.wartecmod.port.planning.AttackOperation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiTextField;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.client.resources.I18n;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public final class GuiPlanningTerminal extends GuiContainer {
    /**
     * Same object as the container passed to super, cast once so that scope, position and the
     * command vehicle can be read directly.
     */
    private final ContainerPlanningTerminal terminal;
    /**
     * Both helpers receive this screen and share its snapshot, operation and request path through
     * the package-private hooks near the end of the class.
     */
    private final CommandCenterWorkspace workspace = new CommandCenterWorkspace(this);
    private final AttackPlanWizard wizard = new AttackPlanWizard(this);
    /**
     * Latest accepted server reply. It starts empty, so every read from it returns zero, an empty
     * string or an empty list until the first reply arrives, and it is reset to empty when the
     * screen closes.
     */
    private NBTTagCompound snapshot = new NBTTagCompound();
    /**
     * Local working copy of the operation. It is sent only by a save request and is replaced in
     * accept only while there are no unsaved edits.
     */
    private AttackOperation operation = new AttackOperation();
    /**
     * Step open in the editor. It is always a separate copy, never the list entry itself, so Back
     * discards changes. While it is non-null and panel is 0, rebuild, drawing, clicks and keys all
     * switch to editor mode.
     */
    private AttackOperation.Step edited;
    private final List<GuiTextField> fields = new ArrayList<GuiTextField>();
    private GuiTextField search;
    /**
     * requestSerial numbers outgoing requests. acceptedSerial is the highest reply serial applied,
     * so replies that arrive late with a lower serial are dropped. assetPage pages the server
     * asset list in blocks of 256.
     */
    private int tab, ticks, listScroll, stepScroll, selectedStep = -1, assetPage, logPage, requestSerial, acceptedSerial;
    /**
     * pendingTicks counts down after a save is acknowledged; at zero, pendingAction is sent. The
     * layout values are recomputed in func_73866_w_ from the current window size.
     */
    private int pendingTicks, leftWidth, rightWidth, mapX, mapY, mapW, mapH, bottomY;
    /**
     * pendingAction holds a start or validate request that is deferred until a save of unsaved
     * edits has been confirmed.
     */
    private String selectedAsset = "", selectedIntel = "", status = "", pendingAction = "";
    /**
     * dirty marks unsaved local edits. awaitingSave is set by every save request and cleared by
     * its response or by an error. awaitingSelection blocks main-view actions after another
     * operation is loaded until the matching fetch reply arrives.
     */
    private boolean dirty, awaitingSave, dragging, awaitingSelection;
    /**
     * panel values used here: 0 main view, 1 operation list, 2 allies, 3 designator import with
     * inventory slots, 4 workspace, 5 wizard.
     */
    private int panel, operationPage, editorPage, allyPage;
    private int selectionSerial;
    private GuiTextField panelName;
    /**
     * Serial of the last ImportedTarget applied, so the same import in repeated snapshots changes
     * the step or wizard only once.
     */
    private long importedSerial = -1L;
    private boolean coverage = true;
    private String allyTeam = "";
    /**
     * viewX and viewZ are the world point at the map centre. The drag fields remember the mouse
     * position and view at the start of a drag.
     */
    private double viewX, viewZ, dragViewX, dragViewZ;
    /**
     * radius is half the visible map width in blocks, kept between 64 and 16384 by zoom. targetY
     * defaults to 64 until a target is picked.
     */
    private int radius = 512, dragX, dragY, targetX, targetY = 64, targetZ;
    private boolean targetSet;
    private static final int BG = -15721696, LINE = -13350060;
    private int cardScroll;

    /**
     * The map starts centred on the terminal, and a fresh operation is owned by the opening player
     * and bound to the terminal's scope. Nothing is sent until the first save.
     */
    public GuiPlanningTerminal(EntityPlayer player, TileEntityPlanningTerminal tile, EntityWarTechBase command) {
        super(new ContainerPlanningTerminal(player, tile, command)); terminal = (ContainerPlanningTerminal) field_147002_h;
        viewX = terminal.x(); viewZ = terminal.z(); operation.title = tr("new_operation");
        operation.scope = terminal.scope; operation.author = player.func_110124_au();
    }

    /**
     * Every key is looked up under the "planning." prefix, so callers pass only the suffix.
     */
    private static String tr(String key, Object... args) { return I18n.func_135052_a("planning." + key, args); }
    /**
     * Uses Locale.ROOT so the decimal separator is always a dot; for example 30 ticks / 20.0
     * prints "1.5".
     */
    private static String number(double n) { return String.format(Locale.ROOT, "%.1f", n); }

    @Override
    public void func_73866_w_() {
        // Both sizes are capped (1100 and 650) and kept 12 pixels smaller than the screen values.
        // They are set before the super call so the base class sees the capped values.
        field_146999_f = Math.min(1100, field_146294_l - 12);
        field_147000_g = Math.min(650, field_146295_m - 12);
        super.func_73866_w_();
        // Side column widths step with the window width. At 1100 they are 166 and 215; at 600 they
        // are 122 and 170; at 400 they are 100 (400/4) and 133 (400/3).
        leftWidth = field_146999_f < 440 ? Math.max(72, field_146999_f / 4)
            : field_146999_f < 750 ? 122 : 166;
        rightWidth = field_146999_f < 440 ? Math.max(104, field_146999_f / 3)
            : field_146999_f < 750 ? 170 : 215;
        // The map takes what is left between the columns. At width 1100: 1100 - 166 - 215 - 38 =
        // 681 pixels.
        mapX = leftWidth + 16; mapY = 59; mapW = field_146999_f - leftWidth - rightWidth - 38;
        // The bottom strip is a third of the height, clamped to 112..170. At height 650: 650/3 =
        // 216, clamped to 170, so bottomY = 480 and mapH = 480 - 59 - 27 = 394.
        bottomY = field_147000_g - Math.min(170, Math.max(112, field_147000_g / 3)); mapH = bottomY - mapY - 27;
        search = new GuiTextField(0, field_146289_q, field_147003_i + 10, field_147009_r + 62, leftWidth - 8, 17);
        // The search text is limited to 64 characters. Key repeat is enabled here and disabled
        // again in func_146281_b.
        search.func_146203_f(64); rebuild(); Keyboard.enableRepeatEvents(true);
    }

    /**
     * Maps a layout y designed for a larger window onto the current height. Below 380, y 68
     * becomes 56 and others are scaled; at height 300, 200 becomes 78 + round(88*170/248) = 138.
     * Otherwise, at height 650 the factor is capped at 1, so 200 becomes 188.
     */
    private int editorY(int original) {
        if (field_147000_g < 380) return original == 68 ? 56 : 78 + (int) Math.round((original - 112) * (field_147000_g - 130) / 248.0);
        return original == 68 ? 68 : 56 + (int) Math.round((original - 68) * Math.min(1.0, (field_147000_g - 118) / 320.0));
    }
    /**
     * Every button position is relative to field_147003_i and field_147009_r. Editor buttons
     * 50..56 shrink to height 14 when the height is under 250 so the two-row editor layout still
     * fits.
     */
    private void button(int id, int x, int y, int w, String label) {
        field_146292_n.add(new PlanningButton(id, field_147003_i + x, field_147009_r + y, w,
            edited != null && field_147000_g < 250 && id >= 50 && id <= 56 ? 14 : 18, label));
    }

    /**
     * Rebuilds the buttons of the current mode from scratch. Side panels and the editor use their
     * own builders, and only the main view continues below.
     */
    private void rebuild() {
        field_146292_n.clear(); fields.clear();
        if (panel != 0) { panelControls(); return; }
        if (edited != null) { editorControls(); return; }
        // Tab width is capped at 155; at width 1100, (1100-144)/4 = 239, so 155 is used. Tabs 0..2
        // get ids 0..2, and the workspace tab is id 46.
        int tw = Math.min(155, (field_146999_f - 144) / 4);
        for (int i = 0; i < 3; i++) button(i, 10 + i * (tw + 4), 29, tw, tr("tab." + i));
        button(46, 10 + 3 * (tw + 4), 29, tw, tr("workspace"));
        button(10, mapX, bottomY - 22, 24, "+"); button(11, mapX + 28, bottomY - 22, 24, "-");
        button(12, mapX + 56, bottomY - 22, Math.min(100, mapW - 56), tr("center"));
        button(13, field_146999_f - rightWidth - 10, bottomY - 22, rightWidth, tr("copy_target"));
        button(14, 10, bottomY - 22, 26, "<"); button(15, 40, bottomY - 22, 26, ">");
        if (tab == 1) {
            String[] labels = {"new", "save", "validate", "start", "pause", "resume", "cancel", "copy", "delete_operation"};
            // Indices into labels: a DRAFT operation gets new, save, validate, start, copy and
            // delete; any other state gets pause, resume, cancel, copy and delete. Button id is 30
            // plus the index, which is what func_146284_a decodes.
            int[] controls = operation.state == AttackOperation.State.DRAFT
                ? new int[]{0, 1, 2, 3, 7, 8} : new int[]{4, 5, 6, 7, 8};
            // The bottom row is split evenly with 2-pixel gaps. Six controls at width 1100 give
            // (1100 - 20 - 10) / 6 = 178 pixels each.
            int bw = (field_146999_f - 20 - 2 * (controls.length - 1)) / controls.length, y = field_147000_g - 25;
            for (int i = 0; i < controls.length; i++) button(30 + controls[i], 10 + i * (bw + 2), y, bw, tr(labels[controls[i]]));
            int titleWidth = Math.min(205, (field_146999_f - 96) / 2);
            int stepWidth = Math.min(62, (field_146999_f - titleWidth - 84) / 4);
            button(20, 10, bottomY + 4, titleWidth, tr("operations"));
            String[] steps = {"add", "edit", "duplicate", "delete_step"};
            for (int i = 0; i < 4; i++) button(21 + i, titleWidth + 16 + i * (stepWidth + 2), bottomY + 4,
                stepWidth, tr(steps[i]));
            // The resolve button appears only when the selected step exists and its phase is
            // UNCERTAIN. It shares its slot with the ally and wizard buttons, which appear on
            // other tabs.
            if (selectedStep >= 0 && selectedStep < operation.steps.size()
                && operation.steps.get(selectedStep).phase == AttackOperation.Phase.UNCERTAIN) {
                button(43, field_146999_f - rightWidth - 10, bottomY - 43, rightWidth, tr("resolve_step"));
            }
            // Buttons 25 and 26 move the selected step up and down in the list.
            button(25, field_146999_f - 62, bottomY + 4, 22, "\u2191");
            button(26, field_146999_f - 36, bottomY + 4, 22, "\u2193");
        } else if (tab == 0) {
            button(44, field_146999_f - rightWidth - 10, bottomY - 43, rightWidth, tr("allies"));
            button(40, field_146999_f - 69, field_147000_g - 25, 25, "<"); button(41, field_146999_f - 39, field_147000_g - 25, 25, ">");
        } else {
            button(42, 10, field_147000_g - 25, Math.min(260, field_146999_f - 20), tr("use_intel"));
        }
        // The coverage label shows the current toggle state; pressing it flips coverage and
        // rebuilds.
        button(45, field_146999_f - 112, 29, 102, tr(coverage ? "coverage_on" : "coverage_off"));
        // Drive and deploy/stow appear only when the terminal has a command vehicle. The deploy
        // label follows its current deployed state, and VehiclePanelControls.update keeps these
        // buttons current on each tick.
        if (terminal.command != null) {
            button(90, field_146999_f - rightWidth - 10, bottomY - 85, rightWidth, tr("drive"));
            button(91, field_146999_f - rightWidth - 10, bottomY - 64, rightWidth,
                tr(terminal.command.isDeployed() ? "stow" : "deploy"));
        }
        // The wizard button label changes while the wizard is in map-picking mode.
        if (tab == 1) {
            button(27, field_146999_f - rightWidth - 10, bottomY - 43, rightWidth,
                tr(wizard.mapPicking ? "wizard.continue" : "wizard.open"));
        }
    }

    /** Applies a server snapshot addressed to this window and scope. */
    public void accept(NBTTagCompound tag) {
        // Ignores replies for another window id or scope, so a reply meant for a previous screen
        // instance or another scope cannot overwrite this view.
        if (tag.func_74762_e("Window") != field_147002_h.field_75152_c || !terminal.scope.equals(tag.func_74779_i("Scope"))) return;
        // Replies whose serial is lower than the last one applied are dropped; an equal serial is
        // applied again.
        int serial = tag.func_74762_e("Serial"); if (serial < acceptedSerial) return;
        // The snapshot is replaced before workspace.accept, so the workspace reads the new data.
        acceptedSerial = serial; snapshot = tag; workspace.accept();
        String error = tag.func_74779_i("Error");
        if (panel == 5) wizard.refresh();
        // A target imported for the wizard is applied when the wizard is active, the step id
        // matches its importId and the import serial is newer. It then reopens the wizard panel.
        NBTTagCompound wizardTarget = tag.func_74775_l("ImportedTarget");
        if (wizard.active && wizardTarget.func_186855_b("Step") && wizard.importId.equals(wizardTarget.func_186857_a("Step"))
            && wizardTarget.func_74763_f("Serial") > importedSerial) {
            importedSerial = wizardTarget.func_74763_f("Serial");
            wizard.imported(wizardTarget); panel = 5; panelControls();
        }
        // Same ImportedTarget, applied to the step open in the editor when its id matches. The
        // coordinates are copied in and the editor returns to its first page. Because
        // importedSerial was raised by the wizard branch above, an import already used there is
        // not applied again here.
        NBTTagCompound imported = tag.func_74775_l("ImportedTarget");
        if (edited != null && imported.func_186855_b("Step") && edited.id.equals(imported.func_186857_a("Step"))
            && imported.func_74763_f("Serial") > importedSerial) {
            importedSerial = imported.func_74763_f("Serial"); edited.x = imported.func_74762_e("X");
            edited.y = imported.func_74762_e("Y"); edited.z = imported.func_74762_e("Z");
            panel = 0; editorPage = 0; status = tr("target_imported"); editorControls();
        }
        // Any error cancels a pending save and any deferred start or validate. A save response
        // with no error clears dirty and arms pendingTicks, so a deferred action goes out 5 ticks
        // later.
        if (!error.isEmpty()) { status = tr("error." + error); awaitingSave = false; pendingAction = ""; }
        else if (awaitingSave && "save".equals(tag.func_74779_i("ResponseAction"))) {
            awaitingSave = false; dirty = false; status = tr("saved"); pendingTicks = 5;
        }
        // The server copy replaces the local operation only when nothing local would be lost: no
        // editor, no active wizard, no unsaved edits and no save in flight. It must also carry the
        // same Id, unless it is the answer to a copy request, which brings a new operation.
        if (edited == null && !wizard.active && !dirty && !awaitingSave && tag.func_150297_b("Operation", 10)
            && (operation.id.equals(tag.func_74775_l("Operation").func_186857_a("Id"))
            || "copy".equals(tag.func_74779_i("ResponseAction")))) {
            operation = AttackOperation.read(tag.func_74775_l("Operation")); awaitingSelection = false;
            // Keeps the selection inside the new step list; an empty list gives -1.
            selectedStep = Math.min(selectedStep, operation.steps.size() - 1);
        }
        // A load from the operation list waits until a reply at least as new as its own fetch has
        // arrived.
        if (awaitingSelection && serial >= selectionSerial) awaitingSelection = false;
        if (error.isEmpty() && "validate".equals(tag.func_74779_i("ResponseAction"))) status = tr("validated");
        if (error.isEmpty() && "start".equals(tag.func_74779_i("ResponseAction"))) status = tr("started");
        if (error.isEmpty() && ("ally_add".equals(tag.func_74779_i("ResponseAction"))
            || "ally_remove".equals(tag.func_74779_i("ResponseAction")))) status = tr("allies_saved");
        // After a successful delete, the screen starts over with a fresh, unsaved operation, just
        // like the constructor.
        if ("delete".equals(tag.func_74779_i("ResponseAction")) && error.isEmpty()) {
            operation = new AttackOperation(); operation.scope = terminal.scope;
            operation.author = field_146297_k.field_71439_g.func_110124_au(); operation.title = tr("new_operation");
            selectedStep = -1; dirty = false;
        }
        // Buttons are rebuilt only in the main view, so labels that depend on state (coverage,
        // deploy, the operation-state controls) follow the new data. Panels and the editor keep
        // their own controls.
        if (edited == null && panel == 0) rebuild();
    }

    /**
     * Builds the request shared by all actions: view centre, radius, map aspect, tab and pages,
     * the selected operation, and the coverage flag.
     */
    private NBTTagCompound createRequest(String action) {
        // Pre-increment, so the first request carries serial 1 and each later one a higher number.
        NBTTagCompound n = new NBTTagCompound(); n.func_74778_a("Action", action); n.func_74768_a("Serial", ++requestSerial);
        n.func_74780_a("X", viewX); n.func_74780_a("Z", viewZ); n.func_74768_a("Radius", radius);
        // The server gets the map's height-to-width ratio so it can size the terrain grid. Before
        // the first layout (mapW 0) it falls back to 9/16.
        n.func_74780_a("Aspect", mapW > 0 ? (double) mapH / mapW : 9.0 / 16.0);
        n.func_74768_a("Tab", tab); n.func_74768_a("Page", assetPage); n.func_74768_a("LogPage", logPage);
        n.func_186854_a("Selected", operation.id);
        if ("ally_add".equals(action) || "ally_remove".equals(action)) n.func_74778_a("Team", allyTeam);
        // Import requests name the step to receive the target: the wizard's step while the wizard
        // is active, otherwise the step in the editor.
        if ("import_target".equals(action)) {
            if (wizard.active) n.func_186854_a("StepId", wizard.importId);
            else if (edited != null) n.func_186854_a("StepId", edited.id);
        }
        // Every action except fetch carries the local revision and operation id. Save also carries
        // the whole operation and sets awaitingSave, which blocks the periodic fetch and most
        // buttons until the response arrives.
        if (!"fetch".equals(action)) {
            n.func_74768_a("Revision", operation.revision); n.func_186854_a("OperationId", operation.id);
            if ("resolve_step".equals(action) && selectedStep >= 0) n.func_186854_a("StepId", operation.steps.get(selectedStep).id);
            if ("save".equals(action)) { n.func_74782_a("Operation", operation.write()); awaitingSave = true; }
        }
        // Coverage is requested only on the defence tab in the main view with an asset selected.
        n.func_74757_a("Coverage", coverage && tab == 0 && panel == 0 && !selectedAsset.isEmpty()); n.func_74778_a("CoverageAsset", selectedAsset);
        // The workspace may add its own fields; the flag is true only while panel 4 is shown.
        workspace.extend(n, panel == 4);
        return n;
    }

    private void request(String action) {
        // If the message is not sent, a pending save or deferred action is cancelled so the screen
        // does not wait for a reply that will never come.
        if (!PlanningRequestMessage.send(field_147002_h.field_75152_c, createRequest(action))) {
            awaitingSave = false; pendingAction = ""; status = I18n.func_135052_a("planning.error.limits");
        }
        // Any request restarts the 20-tick countdown of the periodic fetch in func_73876_c.
        ticks = 0;
    }

    @Override
    public void func_73876_c() {
        super.func_73876_c();
        if (search != null) search.func_146178_a();
        if (panelName != null) panelName.func_146178_a();
        for (GuiTextField f : fields) f.func_146178_a();
        workspace.tick(); wizard.tick();
        // Keeps the drive and deploy buttons in step with the vehicle on each tick.
        if (terminal.command != null) VehiclePanelControls.update(field_146292_n, terminal.command);
        // The deferred action is cleared before request is called, so it fires at most once per
        // acknowledged save.
        if (pendingTicks > 0 && --pendingTicks == 0 && !pendingAction.isEmpty()) { String action = pendingAction; pendingAction = ""; request(action); }
        // Refreshes about once a second (20 ticks). The refresh is skipped while a save is in
        // flight, because request resets ticks and the save response is awaited instead.
        if (++ticks >= 20 && !awaitingSave) request("fetch");
    }

    /** Returns search-filtered visible rows. */
    private List<NBTTagCompound> rows() {
        // Intel tab rows come from Intel.Contacts; the other tabs use Assets.
        NBTTagList list = tab == 2 ? snapshot.func_74775_l("Intel").func_150295_c("Contacts", 10) : snapshot.func_150295_c("Assets", 10);
        List<NBTTagCompound> result = new ArrayList<NBTTagCompound>(); String query = search == null ? "" : search.func_146179_b().toLowerCase(Locale.ROOT);
        for (int i = 0; i < list.func_74745_c(); i++) { NBTTagCompound n = list.func_150305_b(i);
            // Matches the lowercased query against group, display name or kind. Kind is compared
            // as stored, without lowercasing.
            if (query.isEmpty() || n.func_74775_l("CommandMeta").func_74779_i("Group").toLowerCase(Locale.ROOT).contains(query)
                || name(n).toLowerCase(Locale.ROOT).contains(query) || n.func_74779_i("Kind").contains(query)) result.add(n); }
        return result;
    }

    /**
     * Replaces the two angle-quote characters with plain double quotes in names shown on screen.
     */
    private static String readable(String text) { return text.replace('\u00ab', '"').replace('\u00bb', '"'); }
    /**
     * Display name in priority order: a command title if one is set, then Name as a translation
     * key, then a "planning.unit." key built from it, then the raw name with underscores turned
     * into spaces.
     */
    private String name(NBTTagCompound n) {
        if (!n.func_74775_l("CommandMeta").func_74779_i("Title").isEmpty()) return readable(n.func_74775_l("CommandMeta").func_74779_i("Title"));
        String raw = n.func_74779_i("Name");
        if (I18n.func_188566_a(raw)) return readable(I18n.func_135052_a(raw));
        String key = "planning.unit." + raw;
        return readable(I18n.func_188566_a(key) ? I18n.func_135052_a(key) : raw.replace('_', ' '));
    }
    /**
     * Looks the selection up among the search-filtered rows. A selected entry hidden by the
     * current search therefore returns an empty compound, which callers treat as "nothing
     * selected".
     */
    private NBTTagCompound selected() {
        String key = tab == 2 ? selectedIntel : selectedAsset;
        for (NBTTagCompound n : rows()) if (key.equals(n.func_74779_i("Key"))) return n;
        return new NBTTagCompound();
    }

    @Override
    protected void func_146284_a(GuiButton button) throws IOException {
        if (panel != 0) { panelAction(button.field_146127_k); return; }
        if (button.field_146127_k == 90 || button.field_146127_k == 91) {
            // Drive and deploy are not planning requests; the window id and button id are passed
            // to func_78756_a of field_146297_k.field_71442_b.
            field_146297_k.field_71442_b.func_78756_a(field_147002_h.field_75152_c, button.field_146127_k);
            return;
        }
        if (button.field_146127_k == 46) { panel = 4; panelControls(); request("fetch"); return; }
        if (button.field_146127_k == 45) { coverage = !coverage; rebuild(); return; }
        if (button.field_146127_k == 44) { panel = 2; panelControls(); return; }
        if (edited != null) { editorAction(button.field_146127_k); return; }
        if (awaitingSelection || awaitingSave) { status = tr("waiting_server"); return; }
        // Switching tabs resets list scroll and status and fetches at once, because the server
        // reply depends on Tab.
        if (button.field_146127_k < 3) { tab = button.field_146127_k; listScroll = 0; status = ""; rebuild(); request("fetch"); return; }
        // Zoom halves or doubles radius within 64..16384; centre returns the view to the terminal.
        // All three fetch a fresh map.
        if (button.field_146127_k == 10) radius = Math.max(64, radius / 2);
        if (button.field_146127_k == 11) radius = Math.min(16384, radius * 2);
        if (button.field_146127_k == 12) { viewX = terminal.x(); viewZ = terminal.z(); }
        if (button.field_146127_k >= 10 && button.field_146127_k <= 12) { request("fetch"); return; }
        // Puts the target as "x y z" through GuiScreen.func_146275_d; nothing happens until a
        // target has been set.
        if (button.field_146127_k == 13 && targetSet) { GuiScreen.func_146275_d(targetX + " " + targetY + " " + targetZ); status = tr("copied"); }
        // Clamps the asset page to the server's Total in pages of 256. With Total 600 the last
        // page is (600-1)/256 = 2; with Total 0 it stays 0.
        if (button.field_146127_k == 14 || button.field_146127_k == 15) { assetPage = Math.max(0, Math.min(Math.max(0, (snapshot.func_74762_e("Total") - 1) / 256), assetPage + (button.field_146127_k == 14 ? -1 : 1))); listScroll = 0; request("fetch"); }
        if (button.field_146127_k == 20) {
            panel = 1; operationPage = 0; panelControls(); return;
        }
        // The wizard opens only for a DRAFT operation and is seeded with the selected asset and
        // the current target, if any.
        if (button.field_146127_k == 27) {
            if (operation.state != AttackOperation.State.DRAFT) { status = tr("draft_only"); return; }
            wizard.open(selectedAsset, targetX, targetY, targetZ, targetSet); panel = 5; panelControls(); return;
        }
        // A new step defaults to the selected asset's first listed action, if that name parses as
        // an Action. It aims at the target, or at the view centre at y 64 when no target is set.
        if (button.field_146127_k == 21) {
            if (operation.state != AttackOperation.State.DRAFT) { status = tr("draft_only"); return; }
            NBTTagCompound asset = selected();
            if (asset.func_74779_i("Key").isEmpty()) { status = tr("select_asset"); return; }
            edited = new AttackOperation.Step(); edited.asset = asset.func_74779_i("Key");
            edited.x = targetSet ? targetX : (int) viewX; edited.y = targetSet ? targetY : 64;
            edited.z = targetSet ? targetZ : (int) viewZ;
            String[] actions = asset.func_74779_i("Actions").split(",");
            if (actions.length > 0) try { edited.action = AttackOperation.Action.valueOf(actions[0]); } catch (IllegalArgumentException ignored) {}
            // Chains the new step to complete after the latest existing step for the same asset,
            // so repeated adds for one unit run in order.
            for (int i = operation.steps.size() - 1; i >= 0; i--) if (edited.asset.equals(operation.steps.get(i).asset)) {
                edited.after = operation.steps.get(i).id; edited.event = AttackOperation.Event.COMPLETE; break;
            }
            // selectedStep equal to the list size marks the edited step as new; Apply in
            // editorAction appends it instead of replacing an entry.
            selectedStep = operation.steps.size(); status = ""; editorPage = 0; editorControls(); return;
        }
        if (button.field_146127_k == 22 && selectedStep >= 0 && selectedStep < operation.steps.size() && operation.state == AttackOperation.State.DRAFT) {
            // The write/read round trip gives the editor an independent copy, so changes reach the
            // list only through Apply.
            edited = AttackOperation.Step.read(operation.steps.get(selectedStep).write()); status = ""; editorPage = 0; editorControls(); return;
        }
        if (button.field_146127_k == 23 && selectedStep >= 0 && selectedStep < operation.steps.size() && operation.state == AttackOperation.State.DRAFT) {
            // A duplicate gets a new id and is scheduled 20 ticks (1 s) after the completion of
            // its source. It is inserted just after the source and selected. Nothing happens once
            // the list holds 256 steps.
            AttackOperation.Step copy = AttackOperation.Step.read(operation.steps.get(selectedStep).write());
            copy.id = UUID.randomUUID(); copy.after = operation.steps.get(selectedStep).id; copy.offset = 20L;
            if (operation.steps.size() < 256) { operation.steps.add(selectedStep + 1, copy); selectedStep++; dirty = true; } return;
        }
        if (button.field_146127_k == 24 && selectedStep >= 0 && selectedStep < operation.steps.size() && operation.state == AttackOperation.State.DRAFT) {
            // After a step is removed, any step that waited on it loses its after link and becomes
            // relative to T0 again.
            UUID removed = operation.steps.remove(selectedStep).id;
            for (AttackOperation.Step step : operation.steps) if (removed.equals(step.after)) step.after = null;
            selectedStep = Math.min(selectedStep, operation.steps.size() - 1); dirty = true; return;
        }
        // Swaps the selected step with its neighbour and keeps it selected; moves past either end
        // are ignored.
        if ((button.field_146127_k == 25 || button.field_146127_k == 26) && selectedStep >= 0 && selectedStep < operation.steps.size() && operation.state == AttackOperation.State.DRAFT) {
            int next = selectedStep + (button.field_146127_k == 25 ? -1 : 1); if (next >= 0 && next < operation.steps.size()) {
                Collections.swap(operation.steps, selectedStep, next); selectedStep = next; dirty = true;
            } return;
        }
        // Refuses to drop unsaved edits. The new operation is marked dirty so that it has to be
        // saved before start or validate can be sent without a save.
        if (button.field_146127_k == 30) {
            if (dirty) { status = tr("save_first"); return; } wizard.discard();
            operation = new AttackOperation(); operation.title = tr("new_operation");
            operation.scope = terminal.scope; operation.author = field_146297_k.field_71439_g.func_110124_au();
            selectedStep = -1; dirty = true; rebuild();
            return;
        }
        if (button.field_146127_k >= 31 && button.field_146127_k <= 38) {
            // Maps ids 31..38 to server actions in the same order as the labels in rebuild (save
            // through delete).
            String action = new String[]{"save", "validate", "start", "pause", "resume", "cancel", "copy", "delete"}[button.field_146127_k - 31];
            // Validate also opens the workspace preflight view while the request goes out.
            if (button.field_146127_k == 32) { panel = 4; workspace.showPreflight(); panelControls(); }
            // Start and validate with unsaved edits send a save first. The action waits in
            // pendingAction until accept sees the save acknowledged and the 5-tick delay has
            // passed.
            if (("start".equals(action) || "validate".equals(action)) && dirty) {
                pendingAction = action; request("save");
            } else request(action);
            return;
        }
        // Pages the event log 16 events at a time. With EventCount 40 the pages run 0..2.
        if (button.field_146127_k == 40 || button.field_146127_k == 41) { logPage = Math.max(0, Math.min(snapshot.func_74762_e("EventCount") / 16, logPage + (button.field_146127_k == 40 ? -1 : 1))); request("fetch"); }
        if (button.field_146127_k == 43) { request("resolve_step"); return; }
        if (button.field_146127_k == 42) {
            NBTTagCompound n = selected();
            // Using an intel contact copies its floored coordinates as the target and switches to
            // the planning tab, ready for a new step or the wizard.
            if (!n.func_82582_d()) { targetX = (int) Math.floor(n.func_74769_h("X")); targetY = (int) Math.floor(n.func_74769_h("Y")); targetZ = (int) Math.floor(n.func_74769_h("Z")); targetSet = true; tab = 1; status = tr("intel_copied"); rebuild(); request("fetch"); }
        }
    }

    @Override
    protected void func_146976_a(float partial, int mouseX, int mouseY) {
        GuiTheme.frame(field_147003_i, field_147009_r, field_146999_f, field_147000_g);
        func_73731_b(field_146289_q, tr("title"), field_147003_i + 12, field_147009_r + 9, 14937327);
        // A scope that starts with "team:" shows the team name after that prefix; any other scope
        // is labelled private.
        GuiTheme.text(field_146289_q, terminal.scope.startsWith("team:") ? tr("team", terminal.scope.substring(5)) : tr("private_terminal"), field_147003_i + field_146999_f - 215, field_147009_r + 9, 200, 10860736);
        if (panel != 0) { drawPanel(); return; }
        if (edited != null) { drawEditor(); return; }
        // The command summary line is drawn only when the snapshot carries a Command compound.
        if (snapshot.func_150297_b("Command", 10)) { NBTTagCompound sum = snapshot.func_74775_l("Command").func_74775_l("Summary");
            GuiTheme.text(field_146289_q, tr("workspace_summary", sum.func_74762_e("Ready"), sum.func_74762_e("Threats"), sum.func_74762_e("Empty"), sum.func_74762_e("Alerts")), field_147003_i + 12, field_147009_r + 48, field_146999_f - 24, 6936519); }
        GuiTheme.panel(field_147003_i + 8, field_147009_r + 56, leftWidth, Math.max(45, bottomY - 82)); GuiTheme.panel(field_147003_i + mapX, field_147009_r + mapY, mapW, mapH);
        GuiTheme.panel(field_147003_i + field_146999_f - rightWidth - 10, field_147009_r + 56, rightWidth, Math.max(45, bottomY - 82));
        drawMap(); drawRows(); drawCard(); func_73731_b(field_146289_q, tr("north"), field_147003_i + mapX + mapW / 2 - 12, field_147009_r + mapY + 6, 14937327);
        GuiTheme.text(field_146289_q, (int) viewX + " / " + (int) viewZ + "  \u00b1" + radius + "  " + tr("blocks"), field_147003_i + mapX + 6, field_147009_r + mapY + mapH - 12, mapW - 12, 10860736);
        GuiTheme.panel(field_147003_i + 8, field_147009_r + bottomY, field_146999_f - 16, field_147000_g - bottomY - 31);
        // The bottom strip shows the timeline on tab 1, defence statistics on tab 0 and an intel
        // hint on tab 2.
        if (tab == 1) drawTimeline(); else if (tab == 0) drawDefense(); else drawIntelSummary();
        GuiTheme.wrapped(field_146289_q, status, field_147003_i + 12, field_147009_r + field_147000_g - 48, field_146999_f - 24, 15384696);
    }
    private void drawRows() {
        // Rows are 28 pixels high; with bottomY 480, (480 - 108) / 28 = 13 rows fit.
        List<NBTTagCompound> rows = rows(); int visible = Math.max(1, (bottomY - 108) / 28);
        // Clamps scroll so that the last page is full; changes made by the wheel are corrected
        // here on the next frame.
        listScroll = Math.max(0, Math.min(Math.max(0, rows.size() - visible), listScroll));
        for (int i = 0; i < visible && i + listScroll < rows.size(); i++) {
            NBTTagCompound n = rows.get(i + listScroll); int y = field_147009_r + 88 + i * 28;
            boolean chosen = n.func_74779_i("Key").equals(tab == 2 ? selectedIntel : selectedAsset);
            if (chosen) func_73734_a(field_147003_i + 10, y - 3, field_147003_i + leftWidth + 6, y + 23, -14073014);
            GuiTheme.text(field_146289_q, symbol(n.func_74779_i("Kind")) + " " + name(n), field_147003_i + 13, y, leftWidth - 13, color(n.func_74779_i("Kind")));
            // Intel age is the server tick minus Seen, converted to seconds and never negative;
            // assets show ammo and state instead.
            String detail = tab == 2 ? tr("age", number(Math.max(0L, snapshot.func_74763_f("Tick") - n.func_74763_f("Seen")) / 20.0))
                : tr("ammo", n.func_74762_e("Ammo")) + " \u00b7 " + tr("state." + n.func_74779_i("State"));
            GuiTheme.text(field_146289_q, detail, field_147003_i + 13, y + 11, leftWidth - 13, 10860736);
        }
        if (rows.isEmpty()) GuiTheme.text(field_146289_q, tr(tab == 2 ? "no_intel" : "no_assets"), field_147003_i + 13, field_147009_r + 90, leftWidth - 14, 10860736);
    }
    private List<String> cardLines() {
        // Builds the lines for the detail card, which are also used as the tooltip over the card.
        // Without a selection there is a single hint line.
        List<String> result = new ArrayList<String>(); NBTTagCompound n = selected();
        if (n.func_82582_d()) { result.add(tr("select_hint")); return result; }
        result.add(name(n)); result.add(tr("kind." + n.func_74779_i("Kind")));
        result.add("X " + (int) n.func_74769_h("X") + " \u00b7 Y " + (int) n.func_74769_h("Y") + " \u00b7 Z " + (int) n.func_74769_h("Z"));
        if (tab == 2) {
            result.add(tr("age", number(Math.max(0L, snapshot.func_74763_f("Tick") - n.func_74763_f("Seen")) / 20.0)));
            result.add(tr("quality", (int) (100.0F * n.func_74760_g("Quality"))));
            result.add(tr("sensor." + n.func_74779_i("Sensor")));
            result.add(tr(n.func_74767_n("Confirmed") ? "observed_only" : "unconfirmed"));
        } else {
            // Unloaded assets show "unloaded" instead of their state.
            result.add(n.func_74767_n("Loaded") ? tr("state." + n.func_74779_i("State")) : tr("unloaded"));
            result.add(tr("ammo", n.func_74762_e("Ammo"))); result.add(tr("power", n.func_74763_f("Power")));
            if (n.func_74762_e("Tier") > 0) result.add(tr("tier", n.func_74762_e("Tier")));
            if (n.func_74762_e("Range") > 0) result.add(tr("range", n.func_74762_e("Range")));
            if (tab == 0) {
                result.add(tr(n.func_74767_n("Network") ? "network_online" : "network_offline"));
                // The coverage altitude is shown only when the server's coverage result belongs to
                // the asset selected here.
                if (coverage && selectedAsset.equals(snapshot.func_74775_l("Command").func_74775_l("Coverage").func_74779_i("Asset")))
                    result.add(tr("coverage_hint", (int) snapshot.func_74775_l("Command").func_74775_l("Coverage").func_74769_h("Altitude")));
            }
            NBTTagList stores = n.func_150295_c("Stores", 10);
            for (int i = 0; i < stores.func_74745_c(); i++) {
                NBTTagCompound store = stores.func_150305_b(i);
                // Store slots are numbered from 1 for display, and item names are resolved as
                // "<Name>.name" keys.
                result.add("[" + (store.func_74762_e("Slot") + 1) + "] " + I18n.func_135052_a(store.func_74779_i("Name") + ".name")
                    + " \u00d7" + store.func_74762_e("Count"));
            }
            if (n.func_150297_b("Stats", 10)) { NBTTagCompound stats = n.func_74775_l("Stats");
                result.add(tr("shots", stats.func_74762_e("Launched"))); result.add(tr("kills", stats.func_74762_e("Intercepted"))); }
        }
        return result;
    }

    /**
     * While true, rect adds to the shared buffer instead of drawing each rectangle on its own.
     */
    private boolean mapBatch;

    /**
     * Sets up blending and disables textures, then starts one buffer with four vertices per
     * rectangle in position-and-colour format. Every rect up to endMapBatch goes into this one
     * draw.
     */
    private void beginMapBatch() {
        GlStateManager.func_179147_l(); GlStateManager.func_179090_x();
        GlStateManager.func_179120_a(770, 771, 1, 0); GlStateManager.func_179131_c(1, 1, 1, 1);
        Tessellator.func_178181_a().func_178180_c().func_181668_a(7, DefaultVertexFormats.field_181706_f); mapBatch = true;
    }

    /**
     * Flag first, then draw the buffer and restore texture and blend state, so that text and
     * rectangles drawn afterwards render normally.
     */
    private void endMapBatch() {
        mapBatch = false; Tessellator.func_178181_a().func_78381_a(); GlStateManager.func_179098_w();
        GlStateManager.func_179084_k(); GlStateManager.func_179131_c(1, 1, 1, 1);
    }

    private void drawCard() {
        // Lines are wrapped to the card width and scrolled by cardScroll; the first line, the
        // name, gets the highlight colour.
        int x = field_147003_i + field_146999_f - rightWidth - 2, y = field_147009_r + 64, w = rightWidth - 16;
        func_73731_b(field_146289_q, tr("details_short"), x, y, 6936519); y += 17;
        List<String> lines = new ArrayList<String>(); for (String detail : cardLines()) lines.addAll(GuiTheme.wrap(field_146289_q, detail, w));
        // The card stops above the buttons in the right column: 90 pixels with vehicle controls,
        // 46 on tabs that have one button there, 27 otherwise.
        int end = field_147009_r + bottomY - (terminal.command != null ? 90 : tab == 1 || tab == 0 ? 46 : 27);
        int visible = Math.max(1, (end - y) / 10);
        cardScroll = Math.max(0, Math.min(Math.max(0, lines.size() - visible), cardScroll));
        for (int i = cardScroll; i < lines.size() && y + 9 < end; i++, y += 10)
            func_73731_b(field_146289_q, lines.get(i), x, y, i == 0 ? 14937327 : 10860736);
    }

    /**
     * Draws the map in two stages: rectangles and lines go through one batched buffer, then icons
     * and text are drawn directly once the batch has ended.
     */
    private void drawMap() {
        beginMapBatch();
        // If the snapshot lacks grid size, centre or radius, the values default to a 48x27 grid
        // and the current view, so an empty snapshot draws nothing but the grid lines.
        int[] colors = snapshot.func_74759_k("Terrain"), heights = snapshot.func_74759_k("Heights");
        int cols = snapshot.func_74764_b("TerrainWidth") ? snapshot.func_74762_e("TerrainWidth") : 48;
        int rows = snapshot.func_74764_b("TerrainHeight") ? snapshot.func_74762_e("TerrainHeight") : 27;
        double sourceX = snapshot.func_74764_b("X") ? snapshot.func_74769_h("X") : viewX;
        double sourceZ = snapshot.func_74764_b("Z") ? snapshot.func_74769_h("Z") : viewZ;
        int sourceRadius = snapshot.func_74764_b("Radius") ? snapshot.func_74762_e("Radius") : radius;
        double aspect = snapshot.func_74764_b("TerrainAspect") ? snapshot.func_74769_h("TerrainAspect") : 9.0 / 16.0;
        // Terrain is drawn only if the colour array is exactly cols*rows long; cells with colour 0
        // are left empty.
        if (cols > 0 && rows > 0 && colors.length == cols * rows) for (int row = 0; row < rows; row++) for (int col = 0; col < cols; col++) {
            int at = row * cols + col; if (colors[at] == 0) continue;
            // Each cell's world corner comes from the snapshot's own centre and radius, so the
            // terrain stays in place while the view is dragged before the next reply. With radius
            // 512 and 48 columns, column 24 starts exactly at sourceX.
            double x = sourceX + ((double) col / cols - 0.5) * 2 * sourceRadius, z = sourceZ + ((double) row / rows - 0.5) * 2 * sourceRadius * aspect;
            // Hill shading compares each cell with the one above it. If that cell is 4 blocks
            // higher, light = 0.72 + 4*0.035 = 0.86, clamped to 0.5..0.95. The first row keeps
            // 0.72.
            int rgb = colors[at]; double light = 0.72; if (heights.length == colors.length && row > 0) light = Math.max(0.5, Math.min(0.95, 0.72 + (heights[at - cols] - heights[at]) * 0.035));
            // Each RGB channel is scaled separately and the result is drawn fully opaque.
            int shaded = (int) ((rgb >> 16 & 255) * light) << 16 | (int) ((rgb >> 8 & 255) * light) << 8 | (int) ((rgb & 255) * light);
            // Each cell is drawn one pixel wider and taller than its size so that rounding leaves
            // no gaps between neighbours.
            rect(px(x), py(z), px(x + 2.0 * sourceRadius / cols) + 1, py(z + 2.0 * sourceRadius * aspect / rows) + 1, 0xFF000000 | shaded);
        }
        if (coverage && tab == 0) {
            NBTTagCompound grid = snapshot.func_74775_l("Command").func_74775_l("Coverage"); int[] mask = grid.func_74759_k("Mask");
            // The coverage mask is a fixed 16x9 grid (144 entries) with its own centre, radius and
            // aspect. Codes 0 and 3 are skipped, code 1 gets one colour and any other code
            // another.
            if (mask.length == 144) { double gx = grid.func_74769_h("X"), gz = grid.func_74769_h("Z"), gr = grid.func_74762_e("Radius"), aspectGrid = grid.func_74769_h("Aspect");
                for (int row = 0; row < 9; row++) for (int col = 0; col < 16; col++) { int code = mask[row * 16 + col]; if (code == 0 || code == 3) continue;
                    double xx = gx + (col / 16.0 - .5) * 2 * gr, zz = gz + (row / 9.0 - .5) * 2 * gr * aspectGrid;
                    rect(px(xx), py(zz), px(xx + 2 * gr / 16.0) + 1, py(zz + 2 * gr * aspectGrid / 9.0) + 1, code == 1 ? 894221187 : 898461265); } }
            NBTTagList districts = snapshot.func_74775_l("Command").func_150295_c("Districts", 10);
            for (int i = 0; i < districts.func_74745_c(); i++) { NBTTagCompound zone = districts.func_150305_b(i);
                // District radii are converted from blocks to pixels at mapW/(2*radius) per block,
                // the same scale px uses.
                circle(px(zone.func_74769_h("X")), py(zone.func_74769_h("Z")), zone.func_74762_e("Radius") * mapW / (2.0 * radius), -1594835857); } }
        // Range rings for loaded radar and pvo assets with a range. They use the same scale,
        // capped at 1600 pixels.
        if (coverage && tab == 0) for (NBTTagCompound node : rows()) if (node.func_74767_n("Loaded") && node.func_74762_e("Range") > 0
            && ("radar".equals(node.func_74779_i("Kind")) || "pvo".equals(node.func_74779_i("Kind"))))
            circle(px(node.func_74769_h("X")), py(node.func_74769_h("Z")), Math.min(1600.0, node.func_74762_e("Range") * mapW / (2.0 * radius)), "radar".equals(node.func_74779_i("Kind")) ? 1617352937 : 1621745020);
        // Links the terminal to each loaded, deployed command unit with at least 120 power.
        if (tab == 0) { NBTTagList sectors = snapshot.func_150295_c("Sectors", 10);
            for (int i = 0; i < sectors.func_74745_c(); i++) { NBTTagCompound n = sectors.func_150305_b(i);
                if (!n.func_74767_n("Loaded") || !"command".equals(n.func_74779_i("Kind")) || !"deployed".equals(n.func_74779_i("State"))
                    || n.func_74763_f("Power") < 120L) continue;
                mapLine(px(terminal.x()), py(terminal.z()), px(n.func_74769_h("X")), py(n.func_74769_h("Z")), 1720509362); } }
        // On the planning tab, every step of the selected asset draws a line from the asset to the
        // step target.
        if (tab == 1) for (AttackOperation.Step step : operation.steps) if (step.asset.equals(selectedAsset)) {
            NBTTagCompound unit = selected(); if (!unit.func_82582_d()) mapLine(px(unit.func_74769_h("X")), py(unit.func_74769_h("Z")), px(step.x), py(step.z), -1998080140);
            // The route is walked from the target back through the points in reverse order, so the
            // line runs target to last point, then on to the first point.
            int rx = step.x, rz = step.z; for (int i = step.route.func_74745_c() - 1; i >= 0; i--) { NBTTagCompound point = step.route.func_150305_b(i); mapLine(px(rx), py(rz), px(point.func_74762_e("X")), py(point.func_74762_e("Z")), -1998080140); rx = point.func_74762_e("X"); rz = point.func_74762_e("Z"); } }
        // Intel cells are 16 blocks on a side. The mask and shift halve each colour channel,
        // giving a darker version of the reported colour.
        if (tab == 2) { NBTTagList cells = snapshot.func_74775_l("Intel").func_150295_c("Cells", 10); for (int i = 0; i < cells.func_74745_c(); i++) { NBTTagCompound c = cells.func_150305_b(i); int x = c.func_74762_e("X") * 16, z = c.func_74762_e("Z") * 16; rect(px(x), py(z), px(x + 16) + 1, py(z + 16) + 1, 0xFF000000 | (c.func_74762_e("Color") & 0xFEFEFE) >>> 1); } }
        // Grid spacing is a quarter of the radius but at least 32 blocks; radius 512 gives lines
        // every 128 blocks. The z range uses radius*mapH/mapW, the vertical half-extent at the
        // shared scale.
        int grid = Math.max(32, radius / 4); for (double x = Math.floor((viewX - radius) / grid) * grid; x <= viewX + radius; x += grid) rect(px(x), field_147009_r + mapY, px(x) + 1, field_147009_r + mapY + mapH, 1077902460);
        double zr = radius * (double) mapH / mapW; for (double z = Math.floor((viewZ - zr) / grid) * grid; z <= viewZ + zr; z += grid) rect(field_147003_i + mapX, py(z), field_147003_i + mapX + mapW, py(z) + 1, 1077902460);
        // The batch must end before the direct drawing below; text drawn during an open batch
        // would interleave with the pending buffer.
        endMapBatch();
        // Boxes already taken on screen. The "here" label area and every visible marker are
        // reserved first, so that name labels avoid them.
        List<int[]> labels = new ArrayList<int[]>(); if (tab != 2) { int tx = px(terminal.x()), ty = py(terminal.z()); labels.add(new int[]{Math.max(field_147003_i + mapX + 3, tx - 30), Math.max(field_147009_r + mapY + 18, ty - 18), Math.min(field_147003_i + mapX + mapW - 3, tx + 62), ty - 7}); }
        for (NBTTagCompound node : rows()) { int nx = px(node.func_74769_h("X")), ny = py(node.func_74769_h("Z")); if (inside(nx, ny)) labels.add(new int[]{nx - 6, ny - 6, nx + 7, ny + 7}); }
        // Markers falling in the same 14-pixel screen cell are grouped: the first draws its icon
        // and label, later ones draw only "+1", "+2" and so on.
        Map<String, Integer> clusters = new HashMap<String, Integer>();
        for (NBTTagCompound n : rows()) { int x = px(n.func_74769_h("X")), y = py(n.func_74769_h("Z")); if (!inside(x, y)) continue;
            String cell = x / 14 + ":" + y / 14; int count = clusters.getOrDefault(cell, 0) + 1; clusters.put(cell, count);
            if (count > 1) { func_73731_b(field_146289_q, "+" + (count - 1), x + 7, y - 7, 15384696); continue; }
            String kind = n.func_74779_i("Kind"); func_73734_a(x - 4, y - 4, x + 5, y + 5, 0xFF000000 | color(kind));
            func_73731_b(field_146289_q, symbol(kind), x - 3, y - 4, 1122856);
            if (n.func_74779_i("Key").equals(tab == 2 ? selectedIntel : selectedAsset)) {
                func_73734_a(x - 6, y - 6, x + 7, y - 5, -1); func_73734_a(x - 6, y + 6, x + 7, y + 7, -1);
            }
            // Names are labelled only at radius 1024 or less. A label is up to 100 pixels wide,
            // limited to the space right of the marker, and skipped when less than 18 pixels fit.
            if (radius <= 1024) {
                int w = Math.min(100, Math.max(0, field_147003_i + mapX + mapW - x - 10)); if (w < 18) continue;
                // Tries the marker's own row, then 12, 24 and 36 pixels below and above. The first
                // slot inside the map that overlaps no reserved box is used, with a leader line
                // when offset.
                for (int offset : new int[]{0, 12, -12, 24, -24, 36, -36}) { int ly = y - 4 + offset; boolean free = ly >= field_147009_r + mapY + 24 && ly + 10 < field_147009_r + mapY + mapH - 16;
                    for (int[] box : labels) if (x + 8 < box[2] && x + 8 + w > box[0] && ly < box[3] && ly + 10 > box[1]) free = false;
                    if (free) { if (offset != 0) mapLine(x + 5, y, x + 8, ly + 4, -2141484659); func_73734_a(x + 7, ly - 1, x + 9 + w, ly + 10, -871160790);
                        GuiTheme.text(field_146289_q, name(n), x + 8, ly, w, color(kind)); labels.add(new int[]{x + 7, ly - 1, x + 9 + w, ly + 10}); break; } }
            }
        }
        // Radar contacts are drawn as diamonds. Friendly wins over Assigned for the colour, and
        // the third colour is used when neither is set.
        if (tab == 0) { NBTTagList contacts = snapshot.func_150295_c("RadarContacts", 10); for (int i = 0; i < contacts.func_74745_c(); i++) {
                NBTTagCompound contact = contacts.func_150305_b(i); int cx = px(contact.func_74769_h("X")), cy = py(contact.func_74769_h("Z"));
                int colour = contact.func_74767_n("Friendly") ? -6888530 : contact.func_74767_n("Assigned") ? -1392520 : -1673096;
                if (inside(cx, cy)) { mapLine(cx - 4, cy, cx, cy - 4, colour); mapLine(cx, cy - 4, cx + 4, cy, colour); mapLine(cx + 4, cy, cx, cy + 4, colour); mapLine(cx, cy + 4, cx - 4, cy, colour);
                    // A 12-pixel heading tick follows the velocity direction; contacts with a
                    // speed of 0.01 or less get none.
                    double speed = Math.hypot(contact.func_74769_h("VX"), contact.func_74769_h("VZ")); if (speed > .01) mapLine(cx, cy, cx + (int) (12 * contact.func_74769_h("VX") / speed), cy + (int) (12 * contact.func_74769_h("VZ") / speed), colour); } } }
        // The terminal crosshair and its "here" label are drawn last on every tab but intel, so
        // they stay on top.
        if (tab != 2 && inside(px(terminal.x()), py(terminal.z()))) { int tx = px(terminal.x()), tz = py(terminal.z()); rect(tx - 6, tz - 6, tx + 7, tz - 5, -1); rect(tx - 6, tz + 6, tx + 7, tz + 7, -1); rect(tx, tz - 5, tx + 1, tz + 6, -1); rect(tx - 5, tz, tx + 6, tz + 1, -1); GuiTheme.text(field_146289_q, tr("here"), Math.max(field_147003_i + mapX + 3, tx - 30), Math.max(field_147009_r + mapY + 18, tz - 18), 90, 14937327); }
        if (targetSet && inside(px(targetX), py(targetZ))) { int x = px(targetX), y = py(targetZ); func_73734_a(x - 7, y, x + 8, y + 1, -1392520); func_73734_a(x, y - 7, x + 1, y + 8, -1392520); }
    }

    /**
     * Draws a line as one-pixel rectangles, one per step along the longer axis, capped at 4096
     * steps. The long multiply keeps the interpolation from overflowing on distant points.
     */
    private void mapLine(int x, int y, int tx, int ty, int color) {
        int count = Math.min(4096, Math.max(Math.abs(tx - x), Math.abs(ty - y)));
        for (int i = 0; i <= count; i++) { int px = x + (int) ((long) (tx - x) * i / Math.max(1, count));
            int py = y + (int) ((long) (ty - y) * i / Math.max(1, count)); rect(px, py, px + 1, py + 1, color); }
    }

    /**
     * Approximates a circle with 120 straight segments of 3 degrees each, drawn through mapLine
     * and therefore clipped to the map.
     */
    private void circle(int x, int y, double radius, int color) {
        for (int i = 0; i < 120; i++) {
            double a = i * Math.PI / 60, b = (i + 1) * Math.PI / 60;
            mapLine(x + (int) (Math.cos(a) * radius), y + (int) (Math.sin(a) * radius),
                x + (int) (Math.cos(b) * radius), y + (int) (Math.sin(b) * radius), color);
        }
    }

    /**
     * Height under a chosen world point. On the intel tab it uses the 16-block intel cell
     * containing the point; otherwise it uses the terrain grid. Anything not covered falls back to
     * the current targetY.
     */
    private int surfaceHeight(int x, int z) {
        if (tab == 2) {
            NBTTagList cells = snapshot.func_74775_l("Intel").func_150295_c("Cells", 10);
            for (int i = 0; i < cells.func_74745_c(); i++) {
                NBTTagCompound cell = cells.func_150305_b(i);
                if (Math.floorDiv(x, 16) == cell.func_74762_e("X") && Math.floorDiv(z, 16) == cell.func_74762_e("Z"))
                    return cell.func_74762_e("Height");
            }
            return targetY;
        }
        int cols = snapshot.func_74762_e("TerrainWidth"), rows = snapshot.func_74762_e("TerrainHeight");
        int r = snapshot.func_74762_e("Radius"); int[] heights = snapshot.func_74759_k("Heights");
        int[] colors = snapshot.func_74759_k("Terrain");
        double aspect = snapshot.func_74769_h("TerrainAspect");
        if (cols < 1 || rows < 1 || r < 1 || aspect <= 0.0) return targetY;
        // Inverts the cell mapping used by drawMap. With radius 512 and 48 columns, a point 256
        // blocks east of the centre gives floor((256/1024 + 0.5) * 48) = column 36.
        int col = (int) Math.floor(((x - snapshot.func_74769_h("X")) / (2.0 * r) + 0.5) * cols);
        int row = (int) Math.floor(((z - snapshot.func_74769_h("Z")) / (2.0 * r * aspect) + 0.5) * rows);
        int at = row * cols + col;
        // Bounds are checked before the index is used, so an out-of-grid point never reads the
        // arrays.
        return col >= 0 && col < cols && row >= 0 && row < rows && heights.length == cols * rows
            && colors.length == heights.length && colors[at] != 0 ? heights[at] : targetY;
    }

    /**
     * World x to screen x. With mapW 400 and radius 512, a point 256 blocks east of viewX lands
     * 200 + 256*400/1024 = 300 pixels into the map.
     */
    private int px(double x) { return field_147003_i + mapX + (int) Math.round(mapW / 2.0 + (x - viewX) * mapW / (2.0 * radius)); }
    /**
     * Scales by mapW, not mapH, so a block has the same size on both axes. The vertical range
     * shown is therefore radius*mapH/mapW blocks, the value sent as Aspect.
     */
    private int py(double z) { return field_147009_r + mapY + (int) Math.round(mapH / 2.0 + (z - viewZ) * mapW / (2.0 * radius)); }
    /**
     * Strict test with a 2 to 3 pixel inner margin, used for markers, hover, clicks and the wheel.
     */
    private boolean inside(int x, int y) { return x > field_147003_i + mapX + 2 && x < field_147003_i + mapX + mapW - 3 && y > field_147009_r + mapY + 2 && y < field_147009_r + mapY + mapH - 3; }
    /**
     * Clips every rectangle to the map's inner area and drops ones that end up empty. Inside a
     * batch it adds four vertices, otherwise it draws at once.
     */
    private void rect(int x, int y, int x2, int y2, int color) {
        x = Math.max(x, field_147003_i + mapX + 1); y = Math.max(y, field_147009_r + mapY + 1);
        x2 = Math.min(x2, field_147003_i + mapX + mapW - 1); y2 = Math.min(y2, field_147009_r + mapY + mapH - 1); if (x2 <= x || y2 <= y) return;
        if (!mapBatch) { func_73734_a(x, y, x2, y2, color); return; }
        BufferBuilder buffer = Tessellator.func_178181_a().func_178180_c();
        // Colours are ARGB ints; alpha is read with an unsigned shift so that negative ints give
        // their top byte correctly.
        int r = color >> 16 & 255, g = color >> 8 & 255, b = color & 255, a = color >>> 24 & 255;
        buffer.func_181662_b(x, y2, 0).func_181669_b(r, g, b, a).func_181675_d(); buffer.func_181662_b(x2, y2, 0).func_181669_b(r, g, b, a).func_181675_d();
        buffer.func_181662_b(x2, y, 0).func_181669_b(r, g, b, a).func_181675_d(); buffer.func_181662_b(x, y, 0).func_181669_b(r, g, b, a).func_181675_d();
    }
    /**
     * Marker colour by kind. Kinds missing from this chain, such as mlrs and tel, get the last
     * colour.
     */
    private static int color(String k) { return "terminal".equals(k) ? 16777215 : "command".equals(k) ? 15780734 : "radar".equals(k) ? 6740201 : "pvo".equals(k) ? 11132284 : "siren".equals(k) ? 15255149 : "relay".equals(k) ? 12295400 : "aircraft".equals(k) ? 8305906 : "uav".equals(k) ? 9429971 : "missile".equals(k) ? 15235186 : 13687263; }
    /**
     * One-letter marker symbol by kind. Kinds missing from this chain, such as missile, fall back
     * to "P".
     */
    private static String symbol(String k) { return "terminal".equals(k) ? "H" : "command".equals(k) ? "C" : "radar".equals(k) ? "R" : "pvo".equals(k) ? "A" : "siren".equals(k) ? "!" : "relay".equals(k) ? "L" : "aircraft".equals(k) ? "F" : "uav".equals(k) ? "U" : "mlrs".equals(k) ? "M" : "tel".equals(k) ? "B" : "P"; }

    private void drawTimeline() {
        GuiTheme.text(field_146289_q, operation.title + " \u00b7 " + tr("state." + operation.state.name()) + " \u00b7 " + tr("step_count", operation.steps.size()), field_147003_i + 16, field_147009_r + bottomY + 25, field_146999_f - 32, 6936519);
        // Steps are 15-pixel rows; with height 650 and bottomY 480, (650 - 480 - 88) / 15 = 5 rows
        // fit.
        int rowY = field_147009_r + bottomY + 39; int visible = Math.max(1, (field_147000_g - bottomY - 88) / 15);
        stepScroll = Math.max(0, Math.min(Math.max(0, operation.steps.size() - visible), stepScroll));
        for (int i = 0; i < visible && i + stepScroll < operation.steps.size(); i++) {
            int index = i + stepScroll; AttackOperation.Step s = operation.steps.get(index); int y = rowY + i * 15;
            if (index == selectedStep) func_73734_a(field_147003_i + 10, y - 2, field_147003_i + field_146999_f - 10, y + 12, -14073014);
            // Steps without after show time from T0; chained steps show "#n +s", where n is the
            // position of the step they wait on. An after id not in the list shows "#0".
            String time = s.after == null ? "T+" + number(s.offset / 20.0) : "#" + (indexOf(s.after) + 1) + " +" + number(s.offset / 20.0);
            String text = (index + 1) + "  " + time + "s  " + tr("action." + s.action.name()) + "  " + assetName(s.asset) + "  \u00d7" + s.count + " \u2192 " + s.x + " / " + s.y + " / " + s.z;
            GuiTheme.text(field_146289_q, text, field_147003_i + 14, y, field_146999_f - 165, 14937327);
            // DONE and FAILED phases get their own colours; every other phase shares the third.
            GuiTheme.text(field_146289_q, tr("phase." + s.phase.name()), field_147003_i + field_146999_f - 145, y, 130, s.phase == AttackOperation.Phase.DONE ? 8969117 : s.phase == AttackOperation.Phase.FAILED ? 15235186 : 15384696);
        }
        if (operation.steps.isEmpty()) GuiTheme.wrapped(field_146289_q, tr("plan_hint"), field_147003_i + 16, rowY, field_146999_f - 32, 10860736);
    }
    private int indexOf(UUID id) { for (int i = 0; i < operation.steps.size(); i++) if (operation.steps.get(i).id.equals(id)) return i; return -1; }
    /**
     * Falls back to the raw key, cut to 18 characters, when the asset is not in the current
     * snapshot page.
     */
    private String assetName(String key) { NBTTagList list = snapshot.func_150295_c("Assets", 10); for (int i = 0; i < list.func_74745_c(); i++) if (key.equals(list.func_150305_b(i).func_74779_i("Key"))) return name(list.func_150305_b(i)); return key.length() > 18 ? key.substring(0, 18) : key; }

    private void drawDefense() {
        NBTTagCompound stats = snapshot.func_74775_l("Stats"); int x = field_147003_i + 16, y = field_147009_r + bottomY + 10;
        GuiTheme.text(field_146289_q, tr("defense_summary", stats.func_74762_e("Launched"), stats.func_74762_e("Intercepted"), stats.func_74762_e("Breakthrough"), stats.func_74762_e("Unknown")), x, y, field_146999_f - 32, 14937327);
        // Rate and efficiency show a dash when they are missing or negative, so an absent
        // statistic is not printed as 0%.
        y += 15; String rate = stats.func_74764_b("Rate") && !(stats.func_74769_h("Rate") < 0.0) ? number(stats.func_74769_h("Rate")) + "%" : "\u2014";
        String efficiency = stats.func_74764_b("Efficiency") && !(stats.func_74769_h("Efficiency") < 0.0) ? number(stats.func_74769_h("Efficiency")) + "%" : "\u2014";
        GuiTheme.text(field_146289_q, tr("defense_rates", rate, efficiency), x, y, field_146999_f - 32, 6936519); y += 12;
        GuiTheme.text(field_146289_q, tr("gun_summary", stats.func_74762_e("GunBursts"), stats.func_74762_e("GunRounds")), x, y, field_146999_f - 32, 10860736); y += 12;
        GuiTheme.text(field_146289_q, tr("identified_summary", stats.func_74762_e("Identified"), stats.func_74762_e("Failed"), stats.func_74762_e("Flying")), x, y, field_146999_f - 32, 10860736); y += 13;
        NBTTagList events = snapshot.func_150295_c("Events", 10);
        for (int i = 0; i < events.func_74745_c() && y < field_147009_r + field_147000_g - 48; i++, y += 12) { NBTTagCompound n = events.func_150305_b(i);
            GuiTheme.text(field_146289_q, number(n.func_74763_f("Tick") / 20.0) + "s  " + name(n) + " \u00b7 " + tr("outcome." + n.func_74779_i("Outcome")) + (n.func_74762_e("Tier") > 0 ? " \u00b7 T" + n.func_74762_e("Tier") : "") + (n.func_74779_i("TargetName").isEmpty() ? "" : " \u2192 " + n.func_74779_i("TargetName")), x, y, field_146999_f - 32, 10860736); }
    }
    private void drawIntelSummary() { GuiTheme.wrapped(field_146289_q, tr("intel_hint"), field_147003_i + 16, field_147009_r + bottomY + 12, field_146999_f - 32, 10860736); }

    @Override
    public void func_73863_a(int x, int y, float partial) {
        // Slots are moved before super draws them, so only panel 3 shows inventory slots.
        positionSlots();
        func_146276_q_(); super.func_73863_a(x, y, partial);
        // Only the text fields of the current mode are drawn, matching the mode rules used for
        // clicks and keys.
        if (panel == 5) { wizard.fields(); wizard.tooltip(x, y); }
        else if (panel == 4) { workspace.drawFields(); workspace.tooltip(x, y); }
        else if (panel == 1 || panel == 2) panelName.func_146194_f();
        else if (panel == 0 && edited == null) search.func_146194_f();
        else if (panel == 0) for (GuiTextField f : fields) f.func_146194_f();
        func_191948_b(x, y);
        // Hovering over the detail card shows all of its lines as a tooltip, including those cut
        // off by the card height.
        if (panel == 0 && edited == null && x >= field_147003_i + field_146999_f - rightWidth - 10 && x < field_147003_i + field_146999_f - 10
            && y >= field_147009_r + 60 && y < field_147009_r + bottomY - 90) func_146283_a(cardLines(), x, y);
        // Hovering within 8 pixels of a marker shows its name, kind and coordinates; only the
        // first match in list order is shown.
        if (panel == 0 && edited == null && inside(x, y)) for (NBTTagCompound n : rows()) if (Math.abs(x - px(n.func_74769_h("X"))) < 8
            && Math.abs(y - py(n.func_74769_h("Z"))) < 8) {
            func_146283_a(Arrays.asList(name(n), tr("kind." + n.func_74779_i("Kind")), "X " + (int) n.func_74769_h("X")
                + " Y " + (int) n.func_74769_h("Y") + " Z " + (int) n.func_74769_h("Z")), x, y); break;
        }
    }

    private void positionSlots() {
        // Every slot is parked at -1000 so that it cannot be seen or clicked outside panel 3.
        for (Slot slot : field_147002_h.field_75151_b) { slot.field_75223_e = -1000; slot.field_75221_f = -1000; }
        if (panel != 3) return;
        // In panel 3, slot 0 sits near the top left. Slots 1..36 form a 9-wide grid: 27 in three
        // rows, then a row 58 pixels below the grid top. For example, slot 31 (index 30) is placed
        // at left + 54, top + 58.
        field_147002_h.field_75151_b.get(0).field_75223_e = 20; field_147002_h.field_75151_b.get(0).field_75221_f = 70;
        int left = (field_146999_f - 162) / 2, top = field_147000_g - 110;
        for (int i = 1; i < 37; i++) { Slot slot = field_147002_h.field_75151_b.get(i);
            int index = i - 1; slot.field_75223_e = left + index % 9 * 18; slot.field_75221_f = top + (index < 27 ? index / 9 * 18 : 58); }
    }

    @Override
    protected void func_73864_a(int x, int y, int button) throws IOException {
        // Each mode forwards the click to its own controls and then to super, so buttons and slots
        // still get it.
        if (panel == 5) {
            wizard.click(x, y, button);
            super.func_73864_a(x, y, button); return;
        }
        if (panel == 4) { workspace.click(x, y, button); super.func_73864_a(x, y, button); return; }
        if (panel == 1 || panel == 2) { panelName.func_146192_a(x, y, button); super.func_73864_a(x, y, button); return; }
        if (panel == 3) { super.func_73864_a(x, y, button); return; }
        if (edited != null) { for (GuiTextField f : fields) f.func_146192_a(x, y, button); super.func_73864_a(x, y, button); return; }
        search.func_146192_a(x, y, button);
        // Selecting a list row also centres the map on it and fetches the new view.
        if (button == 0 && x >= field_147003_i + 10 && x < field_147003_i + leftWidth + 8 && y >= field_147009_r + 85 && y < field_147009_r + bottomY - 28) {
            int index = listScroll + (y - field_147009_r - 85) / 28; List<NBTTagCompound> rows = rows();
            if (index < rows.size()) { NBTTagCompound n = rows.get(index); if (tab == 2) selectedIntel = n.func_74779_i("Key"); else selectedAsset = n.func_74779_i("Key"); viewX = n.func_74769_h("X"); viewZ = n.func_74769_h("Z"); request("fetch"); }
        }
        if (inside(x, y)) {
            // Picks the marker nearest to the click within 9 pixels (81 squared).
            NBTTagCompound closest = null; double best = 81;
            for (NBTTagCompound n : rows()) { double d = Math.pow(x - px(n.func_74769_h("X")), 2) + Math.pow(y - py(n.func_74769_h("Z")), 2); if (d < best) { best = d; closest = n; } }
            if (button == 0 && closest != null) {
                if (tab == 2) selectedIntel = closest.func_74779_i("Key"); else selectedAsset = closest.func_74779_i("Key");
            } else if (button == 1) {
                targetX = (int) Math.floor(viewX + (x - field_147003_i - mapX - mapW / 2.0) * 2 * radius / mapW);
                targetZ = (int) Math.floor(viewZ + (y - field_147009_r - mapY - mapH / 2.0) * 2 * radius / mapW);
                targetY = surfaceHeight(targetX, targetZ); targetSet = true; status = tr("target_set", targetX, targetY, targetZ);
            } else if (button == 0) { dragging = true; dragX = x; dragY = y; dragViewX = viewX; dragViewZ = viewZ; }
        }
        // Clicking a timeline row selects that step and shows its accepted and actual times in
        // seconds; negative values show a dash.
        if (tab == 1 && button == 0 && y >= field_147009_r + bottomY + 37 && y < field_147009_r + field_147000_g - 46) {
            int index = stepScroll + (y - field_147009_r - bottomY - 37) / 15;
            if (index < operation.steps.size()) { selectedStep = index; AttackOperation.Step s = operation.steps.get(index);
                status = tr("step_details", s.accepted < 0 ? "\u2014" : number(s.accepted / 20.0), s.actual < 0 ? "\u2014" : number(s.actual / 20.0), s.reason.isEmpty() ? "" : tr("error." + s.reason)); }
        }
        super.func_73864_a(x, y, button);
    }

    @Override
    protected void func_146273_a(int x, int y, int button, long elapsed) {
        // Dragging the view moves it opposite to the mouse at the map scale, so the point under
        // the cursor stays under it; the map is fetched only on release.
        if (panel == 4) { workspace.drag(x, y, button); return; }
        if (dragging && button == 0) {
            viewX = dragViewX - (x - dragX) * 2.0 * radius / mapW;
            viewZ = dragViewZ - (y - dragY) * 2.0 * radius / mapW;
        } else super.func_146273_a(x, y, button, elapsed);
    }

    @Override
    protected void func_146286_b(int x, int y, int state) {
        if (panel == 4) workspace.release(x, y);
        // Releasing a drag fetches the map for the new centre.
        if (dragging) { dragging = false; request("fetch"); }
        super.func_146286_b(x, y, state);
    }

    @Override
    public void func_146274_d() throws IOException {
        super.func_146274_d(); int wheel = Mouse.getEventDWheel();
        if (panel == 4) {
            // Converts the event position into screen coordinates by the ratio of field_146294_l
            // to field_146297_k.field_71443_c, flipping y because the mouse reports it from the
            // bottom.
            int cx = Mouse.getEventX() * field_146294_l / field_146297_k.field_71443_c, cy = field_146295_m - Mouse.getEventY() * field_146295_m / field_146297_k.field_71440_d - 1;
            workspace.wheel(wheel, cx, cy); return;
        }
        if (wheel == 0 || edited != null || panel != 0) return;
        int x = Mouse.getEventX() * field_146294_l / field_146297_k.field_71443_c, y = field_146295_m - Mouse.getEventY() * field_146295_m / field_146297_k.field_71440_d - 1;
        // Over the map, wheel up halves and wheel down doubles the radius within 64..16384.
        // Elsewhere the wheel scrolls the timeline, the card or the list by one row, and the draw
        // methods clamp the upper end.
        if (inside(x, y)) { radius = Math.max(64, Math.min(16384, wheel > 0 ? radius / 2 : radius * 2)); request("fetch"); }
        else if (y >= field_147009_r + bottomY && tab == 1) stepScroll = Math.max(0, stepScroll + (wheel > 0 ? -1 : 1));
        else if (x >= field_147003_i + field_146999_f - rightWidth - 10 && y < field_147009_r + bottomY) cardScroll = Math.max(0, cardScroll + (wheel > 0 ? -1 : 1));
        else listScroll = Math.max(0, listScroll + (wheel > 0 ? -1 : 1));
    }

    @Override
    protected void func_73869_a(char character, int key) throws IOException {
        if (panel == 5) {
            // In the wizard, Escape goes to wizard.action(300) instead of closing; other keys go
            // to the wizard first.
            if (key == Keyboard.KEY_ESCAPE) { wizard.action(300); return; }
            if (wizard.key(character, key)) return;
        }
        if (panel == 4 && workspace.key(character, key)) return;
        // Escape in a side panel returns to the wizard if the designator panel was opened from it,
        // otherwise to the main view.
        if (panel != 0) { if (key == Keyboard.KEY_ESCAPE) { panel = panel == 3 && wizard.active ? 5 : 0; rebuild(); return; }
            if (panelName != null && panelName.func_146201_a(character, key)) return; }
        else if (edited != null) { for (GuiTextField f : fields) if (f.func_146201_a(character, key)) return;
            // In the editor, text fields take keys first; Escape leaves the editor without
            // applying changes.
            if (key == Keyboard.KEY_ESCAPE) { edited = null; rebuild(); return; } }
        else if (search.func_146201_a(character, key)) { listScroll = 0; return; }
        super.func_73869_a(character, key);
    }

    /**
     * Clears the snapshot and key repeat when the screen closes.
     */
    @Override
    public void func_146281_b() { Keyboard.enableRepeatEvents(false); snapshot = new NBTTagCompound(); super.func_146281_b(); }

    private void field(int id, int x, int y, int w, String value) {
        GuiTextField f = new GuiTextField(id, field_146289_q, field_147003_i + x, field_147009_r + y, w, 16);
        // The operation title field (id 0) holds 64 characters, all others 40.
        f.func_146203_f(id == 0 ? 64 : 40); f.func_146180_a(value); fields.add(f);
    }

    /**
     * Creates all 12 editor fields each time, parked off screen, then moves only the current
     * page's fields into place. Field ids match the order of the values array and of the labels in
     * drawEditor.
     */
    private void editorControls() {
        field_146292_n.clear(); fields.clear(); int col = (field_146999_f - 44) / 2, r = col + 28;
        // Row spacing is 31 below height 300, otherwise a third of (height - 130) clamped to
        // 31..44; height 650 gives 44.
        int row = field_147000_g < 300 ? 31 : Math.max(31, Math.min(44, (field_147000_g - 130) / 3));
        int top = 88;
        // Times are shown in seconds (ticks / 20) and the slot from 1, which readEditor undoes.
        String[] values = {operation.title, "" + edited.x, "" + edited.y, "" + edited.z, number(edited.offset / 20.0), number(edited.deadline / 20.0), "" + (edited.slot + 1), "" + edited.count, number(edited.interval / 20.0), edited.group, number(edited.intelAge / 20.0), edited.conditionGroup};
        for (int i = 0; i < 12; i++) field(i, -1000, -1000, col, values[i]);
        // Page layout by field id, -1 marking an empty cell: page 0 title, x, y, z; page 3 slot
        // and count; page 4 intel age and condition group; other pages offset, deadline, interval
        // and group.
        int[][] ids = editorPage == 0 ? new int[][]{{0, -1}, {1, 2}, {3, -1}} : editorPage == 3 ? new int[][]{{6, 7}} : editorPage == 4 ? new int[][]{{10, 11}} : new int[][]{{4, 5}, {8, 9}};
        for (int line = 0; line < ids.length; line++) for (int c = 0; c < 2; c++) { int id = ids[line][c]; if (id < 0) continue;
            GuiTextField field = fields.get(id); field.field_146209_f = field_147003_i + (c == 0 ? 16 : r);
            field.field_146210_g = field_147009_r + top + line * row; field.field_146218_h = col; }
        // A field is visible exactly when it was moved out of the parked position.
        for (GuiTextField field : fields) field.func_146189_e(field.field_146209_f >= field_147003_i);
        int tabWidth = (field_146999_f - 48) / 5;
        for (int i = 0; i < 5; i++) button(60 + i, 16 + i * (tabWidth + 4), 43, tabWidth, tr("editor_tab." + i));
        int y = editorPage == 0 ? top + 2 * row + 21 : top + 2 * row + 10;
        // Page 0 widens the title field to the full row and adds the designator import button next
        // to y.
        if (editorPage == 0) { fields.get(0).field_146218_h = field_146999_f - 32; button(59, r, top + 2 * row, col, tr("designator_import")); }
        else if (editorPage == 3) button(51, 16, top + row + 12, field_146999_f - 32, tr("action." + edited.action.name()));
        else if (editorPage == 4) button(65, 16, top + row + 12, field_146999_f - 32, tr("condition." + edited.condition.name()));
        else if (editorPage == 1) { button(50, 16, y, col, tr("failure." + edited.failure.name())); button(52, r, y, col, edited.after == null ? tr("relative_t0") : tr("after_step", indexOf(edited.after) + 1));
            button(53, 16, y + 24, col, tr("event." + edited.event.name())); button(54, r, y + 24, col, tr(edited.arrival ? "arrival_time" : "launch_time")); }
        else { for (GuiTextField field : fields) field.func_146189_e(false); for (int i = 1; i <= 3; i++) { GuiTextField field = fields.get(i); field.field_146209_f = field_147003_i + (i == 2 ? r : 16); field.field_146210_g = field_147009_r + top + (i == 3 ? row : 0); field.func_146189_e(true); } button(55, 16, top + 2 * row, col, tr("route_add") + " (" + edited.route.func_74745_c() + "/7)"); button(56, r, top + 2 * row, col, tr("route_clear")); }
        // Apply and Back share the bottom row on every page.
        button(57, 16, field_147000_g - 26, col, tr("apply")); button(58, r, field_147000_g - 26, col, tr("back"));
    }

    private void drawEditor() {
        GuiTheme.text(field_146289_q, tr("editor", selectedStep + 1) + " \u00b7 " + assetName(edited.asset), field_147003_i + 16, field_147009_r + 29, field_146999_f - 32, 6936519);
        String[] labels = {"operation_name", "x", "y", "z", "offset", "deadline", "slot", "count", "interval", "group", "intel_age", "condition_group"}; for (int i = 0; i < fields.size(); i++) { GuiTextField field = fields.get(i); if (!field.func_146176_q()) continue;
            // Each visible field gets its label wrapped to the field width and drawn just above
            // it.
            List<String> lines = GuiTheme.wrap(field_146289_q, tr(labels[i]), field.field_146218_h); int yy = field.field_146210_g - lines.size() * 10 - 2;
            for (String label : lines) { func_73731_b(field_146289_q, label, field.field_146209_f, yy, 10860736); yy += 10; } }
        // On the route page, points are listed under the route count until they would reach the
        // status line.
        if (editorPage == 2) { int y = field_147009_r + 88 + 2 * Math.max(31, Math.min(44, (field_147000_g - 130) / 3)) + 28;
            GuiTheme.text(field_146289_q, tr("route_count", edited.route.func_74745_c()), field_147003_i + 16, y, field_146999_f - 32, 10860736);
            for (int i = 0; i < edited.route.func_74745_c() && y + 24 < field_147009_r + field_147000_g - 50; i++) { NBTTagCompound point = edited.route.func_150305_b(i);
                y += 12; func_73731_b(field_146289_q, (i + 1) + ". X " + point.func_74762_e("X") + " \u00b7 Y " + point.func_74762_e("Y") + " \u00b7 Z " + point.func_74762_e("Z"), field_147003_i + 16, y, 14937327); } }
        GuiTheme.wrapped(field_146289_q, status, field_147003_i + 16, field_147009_r + field_147000_g - 46, field_146999_f - 32, 15384696);
    }

    /**
     * Adds a ready-made chain for the selected asset at the target: PREPARE and TAKEOFF when
     * listed, then the first of LAUNCH, RELEASE or OBSERVE that is listed. Each step completes
     * before the next starts, with a deadline of 6000 ticks (300 s).
     */
    private void quickAttack() {
        if (operation.state != AttackOperation.State.DRAFT) { status = tr("draft_only"); return; }
        NBTTagCompound unit = selected(); if (unit.func_82582_d()) { status = tr("select_asset"); return; }
        if (!targetSet) { status = tr("choose_target"); return; }
        String actions = unit.func_74779_i("Actions"); List<AttackOperation.Action> orders = new ArrayList<AttackOperation.Action>();
        if (actions.contains("PREPARE")) orders.add(AttackOperation.Action.PREPARE);
        if (actions.contains("TAKEOFF")) orders.add(AttackOperation.Action.TAKEOFF);
        if (actions.contains("LAUNCH")) orders.add(AttackOperation.Action.LAUNCH); else if (actions.contains("RELEASE")) orders.add(AttackOperation.Action.RELEASE); else if (actions.contains("OBSERVE")) orders.add(AttackOperation.Action.OBSERVE);
        // Nothing is added if no matching action exists or if the list would pass 256 steps.
        if (orders.isEmpty() || operation.steps.size() + orders.size() > 256) { status = tr("error.unsupported"); return; }
        AttackOperation.Step previous = null;
        for (AttackOperation.Action action : orders) { AttackOperation.Step step = new AttackOperation.Step();
            step.asset = unit.func_74779_i("Key"); step.action = action; step.x = targetX; step.y = targetY; step.z = targetZ; step.deadline = 6000L;
            if (previous != null) { step.after = previous.id; step.event = AttackOperation.Event.COMPLETE; }
            operation.steps.add(step); previous = step; }
        selectedStep = operation.steps.size() - 1; dirty = true; status = tr("quick_added");
    }

    private void panelControls() {
        // Wizard and workspace lay out their own buttons on the shared list; local text fields and
        // panelName are dropped so they are neither drawn nor fed keys.
        if (panel == 5) { fields.clear(); panelName = null; wizard.layout(field_146289_q, field_147003_i, field_147009_r, field_146999_f, field_147000_g, field_146292_n); return; }
        if (panel == 4) { panelName = null; fields.clear(); workspace.layout(field_146289_q, field_147003_i, field_147009_r, field_146999_f, field_147000_g, field_146292_n); return; }
        field_146292_n.clear(); int col = (field_146999_f - 44) / 2; panelName = null;
        // The operation and ally panels reuse one name field, filled with the operation title or
        // the last ally team.
        if (panel == 1 || panel == 2) { panelName = new GuiTextField(70, field_146289_q, field_147003_i + 16, field_147009_r + 64, field_146999_f - 32, 18); panelName.func_146203_f(64); panelName.func_146180_a(panel == 1 ? operation.title : allyTeam); }
        // Operations are paged by the rows that fit. With height 650, (650 - 165) / 24 = 20 per
        // page, so 45 operations give pages 0..2; the page is clamped each rebuild.
        if (panel == 1) { int visible = Math.max(1, (field_147000_g - 165) / 24); NBTTagList operations = snapshot.func_150295_c("Operations", 10); operationPage = Math.max(0, Math.min(Math.max(0, (operations.func_74745_c() - 1) / visible), operationPage));
            for (int i = 0; i < visible && i + operationPage * visible < operations.func_74745_c(); i++) { NBTTagCompound n = operations.func_150305_b(i + operationPage * visible);
                button(100 + i, 16, 113 + i * 24, field_146999_f - 32, n.func_74779_i("Title") + " \u00b7 " + tr("state." + n.func_74779_i("State")) + " \u00b7 " + tr("step_count", n.func_74762_e("Steps"))); }
            button(72, 16, 87, col, tr("rename")); button(73, col + 28, 87, col, tr("new_named")); button(74, 16, field_147000_g - 52, 50, "<"); button(75, 70, field_147000_g - 52, 50, ">"); }
        if (panel == 2) { button(76, 16, 88, col, tr("ally_add")); button(77, col + 28, 88, col, tr("ally_remove"));
            button(80, 16, field_147000_g - 66, 50, "<"); button(81, 70, field_147000_g - 66, 50, ">"); }
        // The back button (79) is added for panels 1, 2 and 3 alike; only the import button
        // depends on panel 3.
        if (panel == 3) button(78, 48, 68, field_146999_f - 64, tr("import_target")); button(79, 16, field_147000_g - 26, field_146999_f - 32, tr("back"));
    }

    private void panelAction(int id) {
        if (panel == 5) { wizard.action(id); return; }
        if (panel == 4) { workspace.action(id); return; }
        // Back returns to the wizard when the designator panel was opened from it, otherwise to
        // the main view.
        if (id == 79) { panel = panel == 3 && wizard.active ? 5 : 0; rebuild(); return; }
        if (panel == 1) { if (id == 74 || id == 75) { operationPage = Math.max(0, operationPage + (id == 74 ? -1 : 1)); panelControls(); return; }
            // Rename saves at once, and only for a DRAFT operation.
            if (id == 72) { if (operation.state != AttackOperation.State.DRAFT) { status = tr("draft_only"); return; } operation.title = panelName.func_146179_b(); dirty = true; request("save"); return; }
            // A new named operation is saved right away; a blank name falls back to the default
            // title.
            if (id == 73) { if (dirty) { status = tr("save_first"); return; } operation = new AttackOperation(); operation.scope = terminal.scope; operation.author = field_146297_k.field_71439_g.func_110124_au(); operation.title = panelName.func_146179_b().trim().isEmpty() ? tr("new_operation") : panelName.func_146179_b(); selectedStep = -1; dirty = true; request("save"); return; }
            // Loading refuses while local edits or a save are pending. The button id minus 100
            // plus the page offset gives the list index, using the same visible count as
            // panelControls.
            if (id >= 100) { if (dirty || awaitingSave) { status = tr("save_first"); return; } int visible = Math.max(1, (field_147000_g - 165) / 24); int index = id - 100 + operationPage * visible;
                NBTTagList operations = snapshot.func_150295_c("Operations", 10); if (index >= operations.func_74745_c()) return;
                // selectionSerial is taken after request, so it equals the serial of this fetch,
                // and accept clears awaitingSelection once a reply at least that new arrives.
                operation = AttackOperation.read(operations.func_150305_b(index)); operation.scope = terminal.scope; awaitingSelection = true; panel = 0; selectedStep = -1; rebuild(); request("fetch"); selectionSerial = requestSerial; return; } }
        if (panel == 2 && (id == 76 || id == 77)) { allyTeam = panelName.func_146179_b(); request(id == 76 ? "ally_add" : "ally_remove"); return; }
        if (panel == 2 && (id == 80 || id == 81)) { allyPage = Math.max(0, allyPage + (id == 80 ? -1 : 1)); return; }
        // Asks the server to import a target for the edited or wizard step; the result comes back
        // as ImportedTarget in accept.
        if (panel == 3 && id == 78) { request("import_target"); status = tr("waiting_target"); }
    }

    private void drawPanel() {
        if (panel == 5) { wizard.draw(); return; }
        if (panel == 4) { workspace.draw(snapshot, operation); return; }
        GuiTheme.text(field_146289_q, tr(panel == 1 ? "operations" : panel == 2 ? "allies" : "designator_import"), field_147003_i + 16, field_147009_r + 30, field_146999_f - 32, 6936519);
        if (panel == 1 || panel == 2) func_73731_b(field_146289_q, tr(panel == 1 ? "operation_name" : "ally_team"), field_147003_i + 16, field_147009_r + 52, 10860736);
        if (panel == 2) {
            // Allies are a string list paged by the rows that fit; with height 650, (650 - 194) /
            // 14 = 32 per page, so 40 allies give 2 pages. The page is clamped while drawing.
            NBTTagList allies = snapshot.func_150295_c("Allies", 8); int visible = Math.max(1, (field_147000_g - 194) / 14);
            int pages = Math.max(1, (allies.func_74745_c() + visible - 1) / visible); allyPage = Math.min(allyPage, pages - 1);
            int y = field_147009_r + 118;
            for (int i = allyPage * visible; i < allies.func_74745_c() && i < (allyPage + 1) * visible; i++, y += 14)
                GuiTheme.text(field_146289_q, "\u2713 " + allies.func_150307_f(i), field_147003_i + 20, y, field_146999_f / 2 - 32, 8969117);
            func_73731_b(field_146289_q, (allyPage + 1) + " / " + pages, field_147003_i + 126, field_147009_r + field_147000_g - 62, 10860736);
            GuiTheme.wrapped(field_146289_q, tr("allies_hint"), field_147003_i + field_146999_f / 2, field_147009_r + 120, field_146999_f / 2 - 24, 10860736);
        }
        if (panel == 3) {
            GuiTheme.wrapped(field_146289_q, tr("designator_hint"), field_147003_i + 16, field_147009_r + 102, field_146999_f - 32, 10860736);
            func_73731_b(field_146289_q, I18n.func_135052_a("container.inventory"), field_147003_i + (field_146999_f - 162) / 2, field_147009_r + field_147000_g - 123, 10860736);
            // Slot frames are drawn only for slots that positionSlots placed on screen.
            for (Slot slot : field_147002_h.field_75151_b) if (slot.field_75223_e >= 0) {
                func_73734_a(field_147003_i + slot.field_75223_e - 1, field_147009_r + slot.field_75221_f - 1, field_147003_i + slot.field_75223_e + 17, field_147009_r + slot.field_75221_f + 17, -11967637);
                func_73734_a(field_147003_i + slot.field_75223_e + 1, field_147009_r + slot.field_75221_f + 1, field_147003_i + slot.field_75223_e + 15, field_147009_r + slot.field_75221_f + 15, -15391445);
            }
        }
        GuiTheme.wrapped(field_146289_q, status, field_147003_i + 16, field_147009_r + field_147000_g - 46, field_146999_f - 32, 15384696);
    }

    /**
     * Copies every editor field into the operation and the step. Seconds become ticks at 20 per
     * second and commas count as decimal points, so "1,5" gives 30. Any number that does not parse
     * stops the copy with an error status.
     */
    private boolean readEditor() {
        try {
            operation.title = fields.get(0).func_146179_b(); edited.x = Integer.parseInt(fields.get(1).func_146179_b()); edited.y = Integer.parseInt(fields.get(2).func_146179_b());
            edited.z = Integer.parseInt(fields.get(3).func_146179_b()); edited.offset = Math.round(Double.parseDouble(fields.get(4).func_146179_b().replace(',', '.')) * 20);
            edited.deadline = Math.round(Double.parseDouble(fields.get(5).func_146179_b().replace(',', '.')) * 20); edited.slot = Integer.parseInt(fields.get(6).func_146179_b()) - 1;
            edited.count = Integer.parseInt(fields.get(7).func_146179_b()); edited.interval = (int) Math.round(Double.parseDouble(fields.get(8).func_146179_b().replace(',', '.')) * 20);
            edited.group = fields.get(9).func_146179_b(); edited.intelAge = Math.round(Double.parseDouble(fields.get(10).func_146179_b().replace(',', '.')) * 20);
            edited.conditionGroup = fields.get(11).func_146179_b();
            return true;
        } catch (NumberFormatException e) { status = tr("error.numbers"); return false; }
    }

    private void editorAction(int id) {
        // Back leaves without reading the fields; every other editor button reads them first, so
        // values typed on one page survive a page switch.
        if (id == 58) { edited = null; rebuild(); return; }
        if (!readEditor()) return;
        if (id >= 60 && id <= 64) { editorPage = id - 60; editorControls(); return; }
        // Enum buttons step to the next constant and wrap from the last back to the first.
        if (id == 65) edited.condition = AttackOperation.Condition.values()[(edited.condition.ordinal() + 1) % AttackOperation.Condition.values().length];
        if (id == 59) { panel = 3; panelControls(); return; }
        if (id == 50) edited.failure = AttackOperation.Failure.values()[(edited.failure.ordinal() + 1) % AttackOperation.Failure.values().length];
        // Actions cycle only through those the step's asset lists in the current snapshot. If the
        // asset is not on this page, the action stays unchanged.
        if (id == 51) { List<AttackOperation.Action> allowed = new ArrayList<AttackOperation.Action>(); NBTTagList list = snapshot.func_150295_c("Assets", 10);
            for (int i = 0; i < list.func_74745_c(); i++) if (edited.asset.equals(list.func_150305_b(i).func_74779_i("Key")))
                for (String s : list.func_150305_b(i).func_74779_i("Actions").split(",")) try { allowed.add(AttackOperation.Action.valueOf(s)); } catch (IllegalArgumentException ignored) {}
            if (!allowed.isEmpty()) edited.action = allowed.get((allowed.indexOf(edited.action) + 1) % allowed.size()); }
        // Cycles the predecessor through the steps in list order, skipping the edited step itself.
        // After the last step it becomes null (relative to T0), and from null it starts again at
        // the first step.
        if (id == 52) { int current = indexOf(edited.after), next = current + 1; while (next < operation.steps.size() && operation.steps.get(next).id.equals(edited.id)) next++;
            if (next >= operation.steps.size()) next = -1; edited.after = next < 0 ? null : operation.steps.get(next).id; }
        if (id == 53) edited.event = AttackOperation.Event.values()[(edited.event.ordinal() + 1) % AttackOperation.Event.values().length];
        if (id == 54) edited.arrival = !edited.arrival;
        // Appends the step's current x, y, z as a route point; at most 7 points.
        if (id == 55 && edited.route.func_74745_c() < 7) { NBTTagCompound p = new NBTTagCompound(); p.func_74768_a("X", edited.x); p.func_74768_a("Y", edited.y);
            p.func_74768_a("Z", edited.z); p.func_74774_a("Mode", (byte) 0); p.func_74768_a("Hold", 0); edited.route.func_74742_a(p); }
        if (id == 56) edited.route = new NBTTagList();
        // Apply appends a new step (selectedStep equal to the list size) or replaces the entry
        // being edited, then marks the operation dirty.
        if (id == 57) { if (selectedStep == operation.steps.size()) operation.steps.add(edited); else operation.steps.set(selectedStep, edited);
            dirty = true; edited = null; status = tr("edited"); rebuild(); return; }
        editorControls();
    }

    /**
     * Package-private hooks below give the workspace and wizard access to this screen's state and
     * request path.
     */
    NBTTagCompound ccSnapshot() { return snapshot; }
    void wizardDesignator() { panel = 3; panelControls(); status = tr("wizard.designator_hint"); }
    /**
     * Advances the asset page and wraps to 0 after the last page of 256; with Total 600 there are
     * 3 pages, so page 2 goes to 0.
     */
    void wizardAssetPage() { assetPage = (assetPage + 1) % Math.max(1, (snapshot.func_74762_e("Total") + 255) / 256);
        request("fetch"); status = tr("waiting_server"); }
    void wizardIcon(ItemStack stack, int x, int y) {
        // Draws the stack with field_146296_j between the two RenderHelper calls, which set up and
        // then restore lighting for item rendering.
        RenderHelper.func_74520_c(); field_146296_j.func_180450_b(stack, x, y);
        RenderHelper.func_74518_a(); }
    /**
     * Appends the wizard's steps, selects the last one and returns to the planning tab; the
     * changes stay local until saved.
     */
    void wizardApply(List<AttackOperation.Step> steps) { operation.steps.addAll(steps); selectedStep = operation.steps.size() - 1;
        dirty = true; panel = 0; tab = 1; status = tr("wizard.added", steps.size()); rebuild(); }
    AttackOperation ccOperation() { return operation; }
    String ccName(NBTTagCompound row) { return name(row); }
    String ccSelectedAsset() { return selectedAsset; }
    void ccDirty() { dirty = true; status = tr("edited"); }
    void ccClose() { panel = 0; rebuild(); }
    void ccSend(String action, NBTTagCompound payload) {
        // The payload's entries are applied on top of the standard request fields through
        // func_179237_a. Unlike request, a failed send does not cancel a pending save.
        NBTTagCompound request = createRequest(action); request.func_179237_a(payload);
        if (!PlanningRequestMessage.send(field_147002_h.field_75152_c, request)) status = I18n.func_135052_a("planning.error.limits"); ticks = 0;
    }
    void ccFetch() { request("fetch"); }
    /**
     * Same save-first rule as the start and validate buttons: with unsaved edits the action waits
     * until the save is acknowledged.
     */
    void ccControl(String action) {
        if (dirty && ("start".equals(action) || "validate".equals(action))) { pendingAction = action; request("save"); }
        else request(action);
    }
    void ccEdit(int index) {
        // Opens a copy of the step in the editor, only for a DRAFT operation and an index in
        // range.
        if (operation.state == AttackOperation.State.DRAFT && index >= 0 && index < operation.steps.size()) {
            selectedStep = index; edited = AttackOperation.Step.read(operation.steps.get(index).write());
            panel = 0; editorPage = 0; editorControls();
        }
    }
    void ccTooltip(List<String> text, int x, int y) {
        // Cleans each line with readable before showing the tooltip.
        List<String> display = new ArrayList<String>(); for (String line : text) display.add(readable(line)); func_146283_a(display, x, y);
    }
    void ccRevealPosition(NBTTagCompound row) {
        // Centres the map on the row and clears the asset selection, switching to the defence tab
        // in the main view.
        viewX = row.func_74769_h("X"); viewZ = row.func_74769_h("Z"); selectedAsset = ""; tab = 0; panel = 0; rebuild(); request("fetch");
    }
    void ccReveal(NBTTagCompound row) {
        // Selects the row and centres on it; rows flagged Attack open the planning tab, the rest
        // the defence tab.
        selectedAsset = row.func_74779_i("Key"); viewX = row.func_74769_h("X"); viewZ = row.func_74769_h("Z");
        tab = row.func_74767_n("Attack") ? 1 : 0; panel = 0; rebuild(); request("fetch");
    }
    /**
     * Replaces the operation with a survey plan for one intel contact, then saves it at once. The
     * plan is refused while edits or a save are pending, or if the UAV cannot observe.
     */
    void ccRecon(NBTTagCompound intel, NBTTagCompound uav) {
        if (dirty || awaitingSave) { status = tr("save_first"); return; }
        if (!uav.func_74779_i("Actions").contains("OBSERVE")) { status = tr("error.unsupported"); return; }
        operation = new AttackOperation(); operation.scope = terminal.scope; operation.author = field_146297_k.field_71439_g.func_110124_au();
        operation.title = AttackOperation.bounded(tr("survey_operation") + " " + name(intel), 64);
        AttackOperation.Step previous = null;
        // A UAV not airborne gets TAKEOFF before OBSERVE and RETURN. Each step waits for the
        // previous one to complete and has a deadline of 12000 ticks (600 s).
        for (AttackOperation.Action action : !uav.func_74767_n("Airborne")
            ? new AttackOperation.Action[]{AttackOperation.Action.TAKEOFF, AttackOperation.Action.OBSERVE, AttackOperation.Action.RETURN}
            : new AttackOperation.Action[]{AttackOperation.Action.OBSERVE, AttackOperation.Action.RETURN}) {
            AttackOperation.Step step = new AttackOperation.Step(); step.asset = uav.func_74779_i("Key"); step.action = action;
            // Aims 70 blocks above the contact, clamped to heights 1..255; a contact at y 200
            // gives 255.
            step.x = (int) Math.floor(intel.func_74769_h("X")); step.y = (int) Math.max(1, Math.min(255, intel.func_74769_h("Y") + 70));
            step.z = (int) Math.floor(intel.func_74769_h("Z")); step.deadline = 12000L; if (previous != null) { step.after = previous.id; step.event = AttackOperation.Event.COMPLETE; }
            operation.steps.add(step); previous = step;
        }
        dirty = true; selectedStep = 0; tab = 1; panel = 0; viewX = intel.func_74769_h("X"); viewZ = intel.func_74769_h("Z");
        rebuild(); request("save");
    }
}

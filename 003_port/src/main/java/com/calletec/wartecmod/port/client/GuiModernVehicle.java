/*
 * Client screen for a modern vehicle. It lets the player deploy or stow the vehicle and switch to
 * driving. For MLRS profiles it also lets the player edit target coordinates row by row, save or
 * import each target, and fire single, salvo or series launches. Other profiles get a radar scope
 * instead, and any profile that isn't radar also gets an automatic-fire toggle. Most clicks reach
 * the server container as a numeric id, while target rows go out as ModernTargetMessage packets.
 * Each tick the screen compares its snapshot of every target with the vehicle's current values,
 * reloads rows that changed and keeps the launch buttons locked while any saved target or radius
 * has unsaved edits.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.content.MissileItem;
import com.calletec.wartecmod.port.entity.EntityModernVehicle;
import com.calletec.wartecmod.port.entity.ModernMissileProfile;
import com.calletec.wartecmod.port.entity.ModernVehicleProfile;
import com.calletec.wartecmod.port.gui.ContainerModernVehicle;
import com.calletec.wartecmod.port.network.ModernTargetMessage;
import com.calletec.wartecmod.port.network.WarTechNetwork;

import java.io.IOException;
import java.util.Arrays;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiTextField;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.client.resources.I18n;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.Slot;
import net.minecraft.util.math.BlockPos;

import org.lwjgl.input.Keyboard;

public final class GuiModernVehicle extends GuiContainer
{
    private final EntityModernVehicle vehicle;
    /**
     * One row per vehicle target, holding X, Y and Z fields. It stays null for non-MLRS profiles,
     * and the other methods use that null to pick the non-MLRS layout.
     */
    private GuiTextField[][] fields;
    /**
     * Created only when the vehicle has exactly one target. When null, saves send a radius of 0.
     */
    private GuiTextField radius;
    private GuiTextField series;
    /**
     * Snapshot of the position, set flag and revision that load last copied into each row. The
     * tick update compares these against the vehicle to spot changes.
     */
    private BlockPos[] displayed;
    private boolean[] displayedSet;
    private int[] displayedRevision;

    /**
     * Sets the panel size to 480 by 346 pixels, and every offset below is laid out inside it.
     */
    public GuiModernVehicle(InventoryPlayer inventory, EntityModernVehicle vehicle)
    {
        super(new ContainerModernVehicle(inventory, vehicle));
        this.vehicle = vehicle;
        this.field_146999_f = 480;
        this.field_147000_g = 346;
    }

    /**
     * Prefixes the key with calletec.modern.ui. and formats it with the given arguments.
     */
    private static String tr(String key, Object... args)
    {
        return I18n.func_135052_a("calletec.modern.ui." + key, args);
    }

    /**
     * Builds buttons and fields from the vehicle profile. Key repeat is switched on here and
     * switched off again when the screen closes.
     */
    @Override
    public void func_73866_w_()
    {
        super.func_73866_w_();
        Keyboard.enableRepeatEvents(true);
        // Button ids drive all later logic: 1 is deploy/stow and 3 is drive. For MLRS, 2 is
        // single, 0 is salvo, 4 is cancel, 6 is series, 10 plus row is save and 20 plus row is
        // import. Id 5 is the automatic toggle, added only for profiles that are neither MLRS nor
        // radar.
        this.field_146292_n.add(new WarTechGuiButton(1, this.field_147003_i + 16, this.field_147009_r + 27, 104, 20, tr(vehicle.isDeployed() ? "stow" : "deploy")));
        this.field_146292_n.add(new WarTechGuiButton(3, this.field_147003_i + 126, this.field_147009_r + 27, 80, 20, tr("drive")));
        if (vehicle.modernProfile().isMlrs())
        {
            this.field_146292_n.add(new WarTechGuiButton(2, this.field_147003_i + 16, this.field_147009_r + 154, 88, 20, tr("single")));
            this.field_146292_n.add(new WarTechGuiButton(0, this.field_147003_i + 110, this.field_147009_r + 154, 88, 20, tr("salvo")));
            this.field_146292_n.add(new WarTechGuiButton(4, this.field_147003_i + 110, this.field_147009_r + 204, 88, 20, tr("cancel")));
            // Rows are stacked 22 pixels apart. Field ids run row*3+axis, so the Z field of row 1
            // gets id 5.
            int count = vehicle.targetCount();
            this.fields = new GuiTextField[count][3];
            this.displayed = new BlockPos[count];
            this.displayedSet = new boolean[count];
            this.displayedRevision = new int[count];
            for (int row = 0; row < count; row++)
            {
                for (int axis = 0; axis < 3; axis++)
                {
                    this.fields[row][axis] = new GuiTextField(row * 3 + axis, this.field_146289_q, this.field_147003_i + 236 + axis * 55, this.field_147009_r + 80 + row * 22, 50, 16);
                    this.fields[row][axis].func_146203_f(10);
                }
                this.field_146292_n.add(new WarTechGuiButton(10 + row, this.field_147003_i + 403, this.field_147009_r + 78 + row * 22, 28, 20, tr("save")));
                this.field_146292_n.add(new WarTechGuiButton(20 + row, this.field_147003_i + 436, this.field_147009_r + 78 + row * 22, 28, 20, "TGT"));
                // Filling the row right away populates the snapshot arrays before the first tick
                // compares against them.
                load(row);
            }
            // The radius field holds up to three characters and starts at the vehicle's current
            // area radius.
            if (count == 1)
            {
                this.radius = new GuiTextField(100, this.field_146289_q, this.field_147003_i + 236, this.field_147009_r + 124, 50, 16);
                this.radius.func_146203_f(3);
                this.radius.func_146180_a(Integer.toString(vehicle.getAreaRadius()));
            }
            this.series = new GuiTextField(101, this.field_146289_q, this.field_147003_i + 126, this.field_147009_r + 182, 32, 16);
            this.series.func_146203_f(2);
            // The series count starts at the slot count capped at 6, so 8 slots give 6 and 4 slots
            // give 4.
            this.series.func_146180_a(Integer.toString(Math.min(6, vehicle.modernProfile().slots)));
            this.field_146292_n.add(new WarTechGuiButton(6, this.field_147003_i + 16, this.field_147009_r + 204, 88, 20, tr("series")));
        }
        else if (!vehicle.modernProfile().isRadar())
        {
            this.field_146292_n.add(new WarTechGuiButton(5, this.field_147003_i + 236, this.field_147009_r + 154, 200, 20, tr("automatic")));
        }
    }

    /**
     * Copies the vehicle's target for one row into its fields and records the snapshot,
     * overwriting anything typed in that row. Rows without a target show 0, 64, 0 instead of the
     * stored position.
     */
    private void load(int row)
    {
        BlockPos target = vehicle.getTarget(row);
        this.displayed[row] = target;
        this.displayedSet[row] = vehicle.hasTarget(row);
        this.displayedRevision[row] = vehicle.getTargetRevision(row);
        this.fields[row][0].func_146180_a(Integer.toString(vehicle.hasTarget(row) ? target.func_177958_n() : 0));
        this.fields[row][1].func_146180_a(Integer.toString(vehicle.hasTarget(row) ? target.func_177956_o() : 64));
        this.fields[row][2].func_146180_a(Integer.toString(vehicle.hasTarget(row) ? target.func_177952_p() : 0));
        // Only row 0 refreshes the radius, because the radius field exists only when there is a
        // single row.
        if (row == 0 && this.radius != null) this.radius.func_146180_a(Integer.toString(vehicle.getAreaRadius()));
    }

    /**
     * Runs every client tick. It resyncs changed rows, locks inputs while shots are queued, then
     * recomputes button enabled states and labels.
     */
    @Override
    public void func_73876_c()
    {
        super.func_73876_c();
        boolean busy = vehicle.getQueuedShots() > 0;
        if (this.fields != null)
        {
            for (int row = 0; row < this.fields.length; row++)
            {
                // A row reloads when its position, set flag or revision differs from the snapshot,
                // so a target changed on the vehicle replaces unsaved edits in that row.
                if (!this.displayed[row].equals(vehicle.getTarget(row)) || this.displayedSet[row] != vehicle.hasTarget(row) || this.displayedRevision[row] != vehicle.getTargetRevision(row)) load(row);
                for (GuiTextField field : this.fields[row])
                {
                    field.func_146178_a();
                    // Coordinate and radius fields become read-only whenever any shot is queued.
                    // The series field is never disabled.
                    field.func_146184_c(!busy);
                }
            }
        }
        if (this.radius != null)
        {
            this.radius.func_146178_a();
            this.radius.func_146184_c(!busy);
        }
        if (this.series != null) this.series.func_146178_a();
        // Dirty means a row with a set target shows text that differs from the target, e.g. target
        // (100, 64, -20) with X typed as 101. Rows without a target never count. The radius counts
        // whenever its text differs from the vehicle's radius.
        boolean dirty = false;
        if (this.fields != null)
        {
            for (int row = 0; row < this.fields.length; row++)
            {
                BlockPos target = vehicle.getTarget(row);
                dirty |= vehicle.hasTarget(row) && (!this.fields[row][0].func_146179_b().equals(Integer.toString(target.func_177958_n())) || !this.fields[row][1].func_146179_b().equals(Integer.toString(target.func_177956_o())) || !this.fields[row][2].func_146179_b().equals(Integer.toString(target.func_177952_p())));
            }
        }
        if (this.radius != null) dirty |= !this.radius.func_146179_b().equals(Integer.toString(vehicle.getAreaRadius()));
        // Drive enables only while stowed at deployment 0. Single, salvo and series need all of
        // the following: an empty queue, no unsaved edits, full deployment, at least one loaded
        // round, zero reload and at least 2500 power. Save and import buttons only need an empty
        // queue. Id 4 is never touched here, and id 5 only gets its label.
        for (GuiButton button : this.field_146292_n)
        {
            if (button.field_146127_k == 1)
            {
                button.field_146126_j = tr(vehicle.isDeployed() ? "stow" : "deploy");
                // Deploy/stow is clickable only while nothing is queued and getCapSlot is
                // negative.
                button.field_146124_l = !busy && vehicle.getCapSlot() < 0;
            }
            else if (button.field_146127_k == 3)
                button.field_146124_l = !vehicle.isDeployed() && vehicle.getDeployment() == 0.0F;
            else if (button.field_146127_k == 0 || button.field_146127_k == 2 || button.field_146127_k == 6)
                button.field_146124_l = !busy && !dirty && vehicle.isDeployed() && vehicle.getDeployment() == 1.0F && vehicle.loadedCount() > 0 && vehicle.getReloadTicks() == 0 && vehicle.getLegacyPower() >= 2500;
            else if (button.field_146127_k >= 10)
                button.field_146124_l = !busy;
            else if (button.field_146127_k == 5)
                button.field_146126_j = tr(vehicle.getLegacyFireMode() == 0 ? "disabled" : "automatic");
        }
    }

    /**
     * Routes clicks: row buttons become target packets, series becomes a container click id, and
     * every other button sends its own id.
     */
    @Override
    protected void func_146284_a(GuiButton button) throws IOException
    {
        if (button.field_146127_k >= 10)
        {
            // Ids 20 and up are import buttons for row id-20, and ids 10 to 19 are save buttons
            // for row id-10.
            int row = button.field_146127_k >= 20 ? button.field_146127_k - 20 : button.field_146127_k - 10;
            if (button.field_146127_k >= 20)
            {
                // Import sends zero coordinates with the final flag set, along with the vehicle's
                // stored radius rather than the typed one.
                WarTechNetwork.CHANNEL.sendToServer(new ModernTargetMessage(vehicle.func_145782_y(), row, 0, 0, 0, vehicle.getAreaRadius(), true));
                return;
            }
            // Save parses all three fields and the radius. If any of them isn't an integer, the
            // exception is swallowed and nothing is sent. Ids on this path are below 20, so the
            // final flag is always false.
            try
            {
                WarTechNetwork.CHANNEL.sendToServer(new ModernTargetMessage(vehicle.func_145782_y(), row,
                        Integer.parseInt(this.fields[row][0].func_146179_b()), Integer.parseInt(this.fields[row][1].func_146179_b()),
                        Integer.parseInt(this.fields[row][2].func_146179_b()), this.radius == null ? 0 : Integer.parseInt(this.radius.func_146179_b()),
                        button.field_146127_k >= 20));
            }
            catch (NumberFormatException ignored)
            {
            }
        }
        else if (button.field_146127_k == 6)
        {
            try
            {
                // The series count goes out as click id count plus 29, e.g. 4 becomes 33. Counts
                // outside 1 to the slot count send nothing.
                int count = Integer.parseInt(this.series.func_146179_b());
                if (count >= 1 && count <= vehicle.modernProfile().slots) this.field_146297_k.field_71442_b.func_78756_a(this.field_147002_h.field_75152_c, count + 29);
            }
            catch (NumberFormatException ignored)
            {
            }
        }
        else
        {
            // Deploy, drive, single, salvo, cancel and automatic are forwarded to the server
            // container by their button id.
            this.field_146297_k.field_71442_b.func_78756_a(this.field_147002_h.field_75152_c, button.field_146127_k);
            // Drive also closes the screen after sending.
            if (button.field_146127_k == 3) this.field_146297_k.func_147108_a(null);
        }
    }

    /**
     * Draws flat panels, then the radar scope for non-MLRS profiles, then a frame one pixel
     * outside every slot.
     */
    @Override
    protected void func_146976_a(float partial, int mouseX, int mouseY)
    {
        func_73734_a(this.field_147003_i, this.field_147009_r, this.field_147003_i + this.field_146999_f, this.field_147009_r + this.field_147000_g, -15458273);
        func_73734_a(this.field_147003_i + 8, this.field_147009_r + 8, this.field_147003_i + this.field_146999_f - 8, this.field_147009_r + 22, -14073285);
        if (!vehicle.modernProfile().isMlrs())
        {
            func_73734_a(this.field_147003_i + 16, this.field_147009_r + 59, this.field_147003_i + 207, this.field_147009_r + 226, -16181485);
            // Scope range is 850 for radar, 220 for OSA and 250 for every other profile.
            GuiLegacyRadar.scope(this.field_147003_i + 111, this.field_147009_r + 142, 78, vehicle.getLegacyBlipCount(), vehicle::getLegacyBlip, vehicle.modernProfile().isRadar() ? 850 : vehicle.modernProfile() == ModernVehicleProfile.OSA ? 220 : 250, vehicle.isLegacyOperational());
        }
        for (Slot slot : this.field_147002_h.field_75151_b) GuiTheme.slot(this.field_147003_i + slot.field_75223_e - 1, this.field_147009_r + slot.field_75221_f - 1);
    }

    @Override
    protected void func_146979_b(int mouseX, int mouseY)
    {
        this.field_146289_q.func_78276_b(I18n.func_135052_a("wartecmod.vehicle." + vehicle.modernProfile().model), 16, 11, 15134438);
        this.field_146289_q.func_78276_b(tr("status", (int) (vehicle.getDeployment() * 100.0F), vehicle.loadedCount(), vehicle.modernProfile().slots, vehicle.getQueuedShots()), 236, 31, 11785922);
        // Reload ticks are shown as whole seconds rounded up: 21 ticks gives (21+19)/20 = 2.
        if (vehicle.getReloadTicks() > 0) this.field_146289_q.func_78276_b(tr("reload", (vehicle.getReloadTicks() + 19) / 20), 16, 52, 15316827);
        this.field_146289_q.func_78276_b(tr("power", vehicle.getLegacyPower(), vehicle.getEnergyCapacity()), 16, 267, 11388085);
        this.field_146289_q.func_78276_b(tr("health", Math.round(vehicle.getHealthValue()), Math.round(vehicle.getHealthCapacity())), 16, 279, 11388085);
        if (this.fields != null)
        {
            this.field_146289_q.func_78276_b("X", 236, 68, 13557711);
            this.field_146289_q.func_78276_b("Y", 291, 68, 13557711);
            this.field_146289_q.func_78276_b("Z", 346, 68, 13557711);
            if (this.radius != null) this.field_146289_q.func_78276_b(tr("radius"), 236, 110, 13557711);
            this.field_146289_q.func_78276_b(tr("ammo"), 16, 65, 13557711);
            this.field_146289_q.func_78276_b(tr("series_count"), 16, 185, 13557711);
            this.field_146289_q.func_78276_b(tr("battery"), 16, 229, 13557711);
            this.field_146289_q.func_78276_b(tr("designator"), 70, 229, 13557711);
            this.field_146289_q.func_78276_b(tr("readiness." + vehicle.readiness()), 236, 47, 15316827);
            // Reads range and accuracy by casting the profile's ammunition to MissileItem, so an
            // MLRS profile has to use a missile item as ammunition.
            ModernMissileProfile profile = ModernMissileProfile.of(((MissileItem) vehicle.modernProfile().ammunition()).getProfile());
            // The range and accuracy lines sit at y 154 when there is one target row and at 218
            // when there are more, below the stacked rows.
            int info = this.fields.length == 1 ? 154 : 218;
            this.field_146289_q.func_78276_b(tr("distance_band", (int) profile.minimumRange, (int) profile.commandRange), 236, info, 13557711);
            this.field_146289_q.func_78276_b(tr("accuracy", (int) profile.cep), 236, info + 12, 11388085);
            if (this.radius != null)
            {
                this.field_146289_q.func_78276_b(tr("radius_help"), 236, 142, 11388085);
            }
            this.field_146289_q.func_78276_b(tr("load_help"), 16, 322, 11388085);
            this.field_146289_q.func_78276_b(tr("target_help"), 16, 335, 11388085);
            this.field_146289_q.func_78276_b(tr("inventory"), 290, 238, 11388085);
        }
        else
        {
            // Non-MLRS profiles show contacts, a sensor or tier label, the engagement range (fixed
            // at 850 for radar) and the owner team trimmed to 172 pixels.
            this.field_146289_q.func_78276_b(tr("radar_north"), 108, 61, 11388085);
            this.field_146289_q.func_78276_b(tr("radar_scope"), 23, 216, 11388085);
            this.field_146289_q.func_78276_b(tr("contacts", vehicle.getLegacyContacts()), 236, 65, 13557711);
            this.field_146289_q.func_78276_b(vehicle.modernProfile().isRadar() ? tr("sensor") : tr("tier", vehicle.modernProfile().tier), 236, 83, 13557711);
            this.field_146289_q.func_78276_b(tr("range", vehicle.modernProfile().isRadar() ? 850 : vehicle.getDefenseEngagementRange()), 236, 101, 13557711);
            this.field_146289_q.func_78276_b("IFF: " + this.field_146289_q.func_78269_a(vehicle.getOwnerTeam(), 172), 236, 119, 13557711);
            this.field_146289_q.func_78276_b(tr("battery"), 16, 229, 13557711);
            this.field_146289_q.func_78279_b(tr("radar_help"), 236, 180, 222, 11388085);
            this.field_146289_q.func_78276_b(tr("inventory"), 290, 238, 11388085);
        }
    }

    /**
     * Text fields are drawn after the container so they appear on top of it. The item tooltip is
     * drawn before any button help.
     */
    @Override
    public void func_73863_a(int mouseX, int mouseY, float partial)
    {
        this.func_146276_q_();
        super.func_73863_a(mouseX, mouseY, partial);
        if (this.fields != null) for (GuiTextField[] row : this.fields) for (GuiTextField field : row) field.func_146194_f();
        if (this.radius != null) this.radius.func_146194_f();
        if (this.series != null) this.series.func_146194_f();
        this.func_191948_b(mouseX, mouseY);
        for (GuiButton button : this.field_146292_n) if (button.func_146115_a())
        {
            // Help keys by id: 20 and up is import, 10 to 19 is save, 0 is salvo, 6 is series, 3
            // is drive and 1 is deploy. Ids 2, 4 and 5 show no help.
            String key = button.field_146127_k >= 20 ? "import_help" : button.field_146127_k >= 10 ? "save_help" : button.field_146127_k == 0 ? "salvo_help" : button.field_146127_k == 6 ? "series_help" : button.field_146127_k == 3 ? "drive_help" : button.field_146127_k == 1 ? "deploy_help" : null;
            if (key != null) this.func_146283_a(Arrays.asList(tr(key)), mouseX, mouseY);
        }
    }

    /**
     * Every field receives the click so each one can gain or lose focus depending on whether it
     * was hit.
     */
    @Override
    protected void func_73864_a(int x, int y, int button) throws IOException
    {
        super.func_73864_a(x, y, button);
        if (this.fields != null) for (GuiTextField[] row : this.fields) for (GuiTextField field : row) field.func_146192_a(x, y, button);
        if (this.radius != null) this.radius.func_146192_a(x, y, button);
        if (this.series != null) this.series.func_146192_a(x, y, button);
    }

    /**
     * A key goes to the first field that consumes it and stops there. This keeps typing in a
     * focused field from reaching the container's own key handling, such as the inventory key
     * closing the screen.
     */
    @Override
    protected void func_73869_a(char c, int key) throws IOException
    {
        if (this.fields != null) for (GuiTextField[] row : this.fields) for (GuiTextField field : row) if (field.func_146201_a(c, key)) return;
        if (this.radius != null && this.radius.func_146201_a(c, key)) return;
        if (this.series != null && this.series.func_146201_a(c, key)) return;
        super.func_73869_a(c, key);
    }

    /**
     * Switches off the key repeat that was enabled when the screen was built.
     */
    @Override
    public void func_146281_b()
    {
        Keyboard.enableRepeatEvents(false);
        super.func_146281_b();
    }
}

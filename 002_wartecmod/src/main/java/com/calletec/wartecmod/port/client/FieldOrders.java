/*
 * Lets a player holding the tablet item give orders to one stationed unit through round trips with
 * the server. A hotkey press in tick sends a select or fetch request. The reply reaches accept,
 * which stores it as the shared static snapshot (token, sequence, unit data); choose starts a
 * selection from another screen. While the snapshot is fresh and the tablet is held, hud and
 * render draw the unit, and Panel turns the snapshot's command flags into order buttons that call
 * send. context runs first in each entry point, so a world change wipes everything before it is
 * read.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.garrison.FieldCommand;
import com.calletec.wartecmod.port.garrison.GarrisonContent;
import com.calletec.wartecmod.port.garrison.GarrisonMessage;
import com.calletec.wartecmod.port.network.WarTechNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.RenderGlobal;
import net.minecraft.client.resources.I18n;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.entity.Entity;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.fml.client.registry.ClientRegistry;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

/** Client side of the orders to stationed personnel: the hotkey, the overlays and the controller panel. */
@Mod.EventBusSubscriber(modid = "wartecmod", value = Side.CLIENT)
public final class FieldOrders
{
    /**
     * Default key is G; its queued presses are drained once per client tick in tick.
     */
    public static final KeyBinding KEY = new KeyBinding("garrison.field.key", Keyboard.KEY_G, "WarTech Reforged");
    /**
     * Last accepted field snapshot; an empty compound means no unit is selected, and the presence
     * of Token is the gate every other method checks.
     */
    private static NBTTagCompound state = new NBTTagCompound();
    /**
     * Held only for reference comparison in context, so a new or unloaded world is detected
     * without using any world members.
     */
    private static Object world;
    /**
     * World time of the last accepted snapshot; starting at -100 keeps visible false even at world
     * time 0, since 0 - (-100) = 100 is not below 100.
     */
    private static long received = -100L;
    /**
     * Starting at -100 makes the first periodic fetch due at once, because now - (-100) is at
     * least 40 for any non-negative world time.
     */
    private static long lastFetch = -100L;
    /**
     * Counter sent with each tokened request; accept never lets it fall below a sequence the
     * server has returned.
     */
    private static long sequence;
    /**
     * Set when a request should open the panel once its reply arrives; the next field reply clears
     * it.
     */
    private static boolean opening;

    private FieldOrders() {}

    public static void register() { ClientRegistry.registerKeyBinding(KEY); }
    static String tr(String key, Object... args) { return I18n.format("garrison.field." + key, args); }

    /**
     * True only when a player exists and holds the tablet in the main hand; the off hand does not
     * count.
     */
    private static boolean held()
    {
        Minecraft m = Minecraft.getMinecraft();
        return m.player != null && m.player.getHeldItemMainhand().getItem() == GarrisonContent.TABLET;
    }

    /**
     * Resets all client state when the world object changes, including to null on leaving, so a
     * token from one world is never sent in another.
     */
    private static void context()
    {
        Object current = Minecraft.getMinecraft().world;
        if (world != current)
        {
            world = current;
            state = new NBTTagCompound();
            sequence = 0L;
            lastFetch = received = -100L;
            opening = false;
        }
    }

    /** Closes the current screen and asks the server to select the given unit, without sending the old token. */
    public static void choose(NBTTagCompound unit)
    {
        Minecraft m = Minecraft.getMinecraft();
        if (!held()) return;
        m.player.closeScreen();
        // context runs before opening is set so that a reset here cannot clear the flag just
        // raised.
        context();
        opening = true;
        NBTTagCompound q = new NBTTagCompound();
        q.setBoolean("Field", true);
        q.setString("Action", "select");
        // Selection is by the unit's Id alone; no Token, Sequence or revision goes with it.
        q.setUniqueId("Unit", unit.getUniqueId("Id"));
        WarTechNetwork.CHANNEL.sendToServer(new GarrisonMessage(q));
    }

    /**
     * With no snapshot token the request carries only Field and Action; with one, it also carries
     * the token, a fresh sequence and the unit revision.
     */
    private static void send(String action)
    {
        NBTTagCompound q = new NBTTagCompound();
        q.setBoolean("Field", true);
        q.setString("Action", action);
        if (state.hasUniqueId("Token"))
        {
            q.setUniqueId("Token", state.getUniqueId("Token"));
            // Pre-increment gives each request a new number: after a reply with sequence 5 the
            // next request sends 6.
            q.setLong("Sequence", ++sequence);
            // A missing Unit or Revision tag reads as 0 here.
            q.setInteger("UnitRevision", state.getCompoundTag("Unit").getInteger("Revision"));
        }
        WarTechNetwork.CHANNEL.sendToServer(new GarrisonMessage(q));
    }

    public static void accept(NBTTagCompound value)
    {
        context();
        // Non-field messages are ignored, but context has already run, so a world change still
        // resets state.
        if (!value.getBoolean("Field")) return;
        Minecraft m = Minecraft.getMinecraft();
        if (m.world == null || m.player == null) return;
        // A reply without a token, or for another dimension than the player's, clears the
        // snapshot, which hides the HUD and lets an open Panel close itself on its next update.
        if (value.hasUniqueId("Token") && value.getInteger("Dimension") == m.player.dimension)
        {
            // A stale response must not replace a token/sequence the server has already advanced.
            if (state.hasUniqueId("Token") && state.getUniqueId("Token").equals(value.getUniqueId("Token"))
                && value.getLong("Sequence") < state.getLong("Sequence")) return;
            // Stored as a copy, so the snapshot does not share tags with the message.
            state = value.copy();
            // Taking the max keeps the counter from going back: local 7 and a reply of 3 under a
            // new token leave 7, so the next request sends 8.
            sequence = Math.max(sequence, value.getLong("Sequence"));
            // Stamps the snapshot's age for visible.
            received = m.world.getTotalWorldTime();
        }
        else state = new NBTTagCompound();
        String error = value.getString("Error");
        // The "wait" error is never shown on the status line; every other error shows its
        // translated key.
        if (!error.isEmpty() && !error.equals("wait"))
            m.player.sendStatusMessage(new TextComponentTranslation("garrison.error." + error), true);
        if (!value.getString("Accepted").isEmpty())
            m.player.sendStatusMessage(new TextComponentTranslation("garrison.field.accepted",
                tr("action." + value.getString("Accepted"))), true);
        // The flag is consumed by the first field reply whether or not a panel opens.
        if (opening)
        {
            opening = false;
            // A rejected selection carries no token, so no panel is opened for it.
            if (state.hasUniqueId("Token") && held()) m.displayGuiScreen(new Panel());
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e)
    {
        // Runs once per tick, at the end phase only.
        if (e.phase != TickEvent.Phase.END) return;
        context();
        Minecraft m = Minecraft.getMinecraft();
        boolean press = false;
        while (KEY.isPressed()) press = true;
        // Presses are drained before this check, so a press made without the tablet is discarded
        // rather than acted on later.
        if (m.world == null || !held()) return;
        long now = m.world.getTotalWorldTime();
        // A press only counts while no screen is open.
        if (press && m.currentScreen == null)
        {
            opening = true;
            // With a snapshot the press only refreshes it; without one it asks the server to
            // select a unit.
            send(state.hasUniqueId("Token") ? "fetch" : "select");
            lastFetch = now;
        }
        // Refresh the snapshot every 40 ticks while the HUD or the panel is shown.
        else if (state.hasUniqueId("Token") && now - lastFetch >= 40L && (m.currentScreen == null || m.currentScreen instanceof Panel))
        {
            send("fetch");
            lastFetch = now;
        }
    }

    /**
     * The overlays show only while the snapshot is under 100 ticks old: received at 1000 means
     * hidden from 1100 on, unless a fetch reply arrives first (fetches go every 40 ticks).
     */
    private static boolean visible()
    {
        Minecraft m = Minecraft.getMinecraft();
        return held() && state.hasUniqueId("Token") && m.world != null && m.world.getTotalWorldTime() - received < 100L;
    }

    @SubscribeEvent
    public static void hud(RenderGameOverlayEvent.Post e)
    {
        // Drawing at the ALL element's post event draws the box once per frame, over the rest of
        // the HUD.
        if (e.getType() != RenderGameOverlayEvent.ElementType.ALL || !visible()) return;
        Minecraft m = Minecraft.getMinecraft();
        if (m.currentScreen != null) return;
        NBTTagCompound u = state.getCompoundTag("Unit");
        NBTTagCompound c = u.getCompoundTag("Command");
        int x = 12;
        // The 46-pixel box sits 4 pixels above and left of the text origin, near the bottom-left
        // corner.
        int y = e.getResolution().getScaledHeight() - 71;
        int w = 230;
        GuiTheme.panel(x - 4, y - 4, w, 46);
        GuiTheme.text(m.fontRenderer, u.getString("Name"), x, y, w - 12, 6936519);
        GuiTheme.text(m.fontRenderer, GuiGarrison.tr("command.stage." + c.getString("Stage")), x, y + 12, w - 12, 14937327);
        GuiTheme.text(m.fontRenderer, tr("hud", KEY.getDisplayName()), x, y + 25, w - 12, 10860736);
    }

    @SubscribeEvent
    public static void render(RenderWorldLastEvent e)
    {
        if (!visible()) return;
        Minecraft m = Minecraft.getMinecraft();
        Entity camera = m.getRenderViewEntity();
        if (camera == null) return;
        float partial = e.getPartialTicks();
        // The camera position is interpolated with the partial tick; translating by its negative
        // lets the boxes below be drawn at world coordinates.
        double x = camera.lastTickPosX + (camera.posX - camera.lastTickPosX) * partial;
        double y = camera.lastTickPosY + (camera.posY - camera.lastTickPosY) * partial;
        double z = camera.lastTickPosZ + (camera.posZ - camera.lastTickPosZ) * partial;

        // restore is called in the finally block so it runs even if drawing throws.
        WeaponRenderState saved = new WeaponRenderState(false);
        GlStateManager.pushMatrix();
        try
        {
            GlStateManager.translate(-x, -y, -z);
            GlStateManager.disableTexture2D();
            GlStateManager.disableLighting();
            GlStateManager.enableDepth();
            // Depth is tested but not written, so the lines are hidden by terrain yet do not hide
            // each other; 770 and 771 are the standard source-alpha blend factors.
            GlStateManager.depthMask(false);
            GlStateManager.enableBlend();
            GlStateManager.blendFunc(770, 771);
            GL11.glLineWidth(1.5F);

            NBTTagCompound u = state.getCompoundTag("Unit");
            // Type 10 selects compound entries in the list.
            NBTTagList rows = u.getTagList("Positions", 10);
            for (int i = 0; i < rows.tagCount(); i++)
            {
                NBTTagCompound row = rows.getCompoundTagAt(i);
                Entity actor = m.world.getEntityByID(row.getInteger("Entity"));
                // An entity ID may point to another entity between snapshots; mark only the bound identity.
                if (actor == null || !actor.getUniqueID().equals(row.getUniqueId("Npc")) || !actor.isEntityAlive()) continue;
                // Each actor is interpolated like the camera so its ring does not lag between
                // ticks.
                double ax = actor.lastTickPosX + (actor.posX - actor.lastTickPosX) * partial;
                double ay = actor.lastTickPosY + (actor.posY - actor.lastTickPosY) * partial;
                double az = actor.lastTickPosZ + (actor.posZ - actor.lastTickPosZ) * partial;
                // A thin 0.56-wide ring just above the actor's feet.
                RenderGlobal.drawSelectionBoundingBox(new AxisAlignedBB(ax - 0.28, ay + 0.04, az - 0.28,
                    ax + 0.28, ay + 0.09, az + 0.28), 0.95F, 0.75F, 0.3F, 0.8F);
                // Position is a packed BlockPos long; rows without it mark only the actor.
                if (row.hasKey("Position"))
                {
                    BlockPos p = BlockPos.fromLong(row.getLong("Position"));
                    // Every position arrow uses the unit-level Facing, not a per-row value.
                    mark(p, 0.25F, 0.85F, 0.8F, u.getFloat("Facing"));
                }
            }
            // With the panel open the block under the crosshair is previewed, pointing along the
            // player's yaw.
            if (m.currentScreen instanceof Panel)
            {
                BlockPos at = FieldCommand.lookingAt(m.player);
                if (at != null)
                {
                    mark(at, 0.95F, 0.75F, 0.3F, m.player.rotationYaw);
                }
            }
        }
        finally
        {
            // Line width goes back to the default 1.0, since it is set outside GlStateManager.
            GL11.glLineWidth(1.0F);
            GlStateManager.popMatrix();
            saved.restore();
        }
    }

    /**
     * Draws a 0.76-wide flat box on top of the block plus a 1.1-block line from its centre along
     * yaw: yaw 0 gives sin 0 = 0 and cos 0 = 1, so the line points toward +z; yaw 90 points toward
     * -x.
     */
    private static void mark(BlockPos p, float r, float g, float b, float yaw)
    {
        double x = p.getX() + 0.5D;
        double y = p.getY() + 0.06D;
        double z = p.getZ() + 0.5D;
        RenderGlobal.drawSelectionBoundingBox(new AxisAlignedBB(x - 0.38D, y, z - 0.38D,
            x + 0.38D, y + 0.06D, z + 0.38D), r, g, b, 0.8F);
        double a = Math.toRadians(yaw);
        GL11.glBegin(GL11.GL_LINES);
        GL11.glColor4f(r, g, b, 0.8F);
        GL11.glVertex3d(x, y + 0.05D, z);
        GL11.glVertex3d(x - Math.sin(a) * 1.1D, y + 0.05D, z + Math.cos(a) * 1.1D);
        GL11.glEnd();
    }

    /** Order panel; buttons are enabled from the command flags of the last snapshot. */
    public static final class Panel extends GuiScreen
    {
        private int x;
        private int y;
        private int w;
        /**
         * World time of the last order sent from this panel instance; -100 lets the first order
         * through at once.
         */
        private long sent = -100L;

        @Override
        public boolean doesGuiPauseGame() { return false; }

        @Override
        public void initGui()
        {
            // Width is capped at 350 and leaves 8 pixels on each side; the 246-high frame is
            // centred vertically but never starts above y = 8.
            w = Math.min(350, this.width - 16);
            x = (this.width - w) / 2;
            y = Math.max(8, (this.height - 246) / 2);
            rebuild();
        }

        private void rebuild()
        {
            // Buttons are rebuilt from the current snapshot on every call, so enabled states
            // follow the latest fetch.
            this.buttonList.clear();
            NBTTagCompound c = FieldOrders.state.getCompoundTag("Unit").getCompoundTag("Command");
            // Button ids are indexes into this array, and actionPerformed uses the same list in
            // the same order to turn an id back into an action; the two must stay identical.
            String[] actions = {"ADVANCE", "DEFEND", "COVER", "WITHDRAW", "ESCORT", "hold", "prepare", "pause", "cancel"};
            // Two columns of width bw: column i % 2, row i / 2, rows 24 pixels apart, so the nine
            // buttons fill five rows ending at y + 208, above the bottom row at y + 218.
            int bw = (w - 24) / 2;
            for (int i = 0; i < actions.length; i++)
            {
                String action = actions[i];
                GuiButton b = new GuiButton(i, x + 10 + (i % 2) * (bw + 4), y + 92 + (i / 2) * 24, bw, 20,
                    FieldOrders.tr("action." + action));
                boolean busy = c.getBoolean("Busy");
                // pause and cancel are enabled only while Busy; prepare needs CanPrepare,
                // BaseBound and StockReady; hold needs not Busy; the four orders need CanTask.
                b.enabled = !(action.equals("pause") || action.equals("cancel")) ? (action.equals("prepare") ? c.getBoolean("CanPrepare") && c.getBoolean("BaseBound") && c.getBoolean("StockReady")
                    : action.equals("hold") ? !busy : c.getBoolean("CanTask")) : busy;
                // ESCORT also requires PlayerCommander, and Leaf when that flag is present; a
                // missing Leaf counts as true.
                if (action.equals("ESCORT"))
                    b.enabled &= FieldOrders.state.getCompoundTag("Unit").getBoolean("PlayerCommander") && (!c.hasKey("Leaf") || c.getBoolean("Leaf"));
                this.buttonList.add(b);
            }
            // Ids 20 and 21 lie outside the 0 to 8 action range used as array indexes.
            this.buttonList.add(new GuiButton(20, x + 10, y + 218, (w - 24) / 2, 20, FieldOrders.tr("close")));
            this.buttonList.add(new GuiButton(21, x + 14 + (w - 24) / 2, y + 218, (w - 24) / 2, 20, FieldOrders.tr("select")));
        }

        @Override
        protected void actionPerformed(GuiButton b)
        {
            if (b.id == 21)
            {
                // Clearing the snapshot first makes send omit the token, and opening makes the
                // reply open a fresh panel.
                FieldOrders.state = new NBTTagCompound();
                FieldOrders.opening = true;
                FieldOrders.send("select");
                this.mc.displayGuiScreen(null);
                this.mc.setIngameFocus();
                return;
            }
            if (b.id == 20)
            {
                this.mc.displayGuiScreen(null);
                this.mc.setIngameFocus();
                return;
            }
            // Orders less than 8 ticks apart are dropped, as are orders with no world; close and
            // reselect are handled above and are not throttled.
            if (mc.world == null || mc.world.getTotalWorldTime() - sent < 8L) return;
            sent = mc.world.getTotalWorldTime();
            String[] actions = {"ADVANCE", "DEFEND", "COVER", "WITHDRAW", "ESCORT", "hold", "prepare", "pause", "cancel"};
            // b.id is 0 to 8 here, indexing the same action list used to build the buttons.
            FieldOrders.send(actions[b.id]);
            this.mc.displayGuiScreen(null);
            this.mc.setIngameFocus();
        }

        @Override
        public void updateScreen()
        {
            // Closes once the tablet is put away or the snapshot is cleared, such as after a reply
            // without a token.
            if (!FieldOrders.held() || !FieldOrders.state.hasUniqueId("Token")) this.mc.displayGuiScreen(null);
            else rebuild();
        }

        @Override
        public void drawScreen(int mx, int my, float partial)
        {
            GuiTheme.frame(x, y, w, 246);
            NBTTagCompound u = FieldOrders.state.getCompoundTag("Unit");
            NBTTagCompound c = u.getCompoundTag("Command");
            GuiTheme.text(this.fontRenderer, FieldOrders.tr("title", u.getString("Name")), x + 10, y + 8, w - 20, 14937327);
            BlockPos at = mc.player == null ? null : FieldCommand.lookingAt(mc.player);
            GuiTheme.text(this.fontRenderer, at == null ? FieldOrders.tr("no_ground")
                    : FieldOrders.tr("target", at.getX(), at.getY(), at.getZ()), x + 10, y + 30, w - 20,
                at == null ? 15384696 : 6936519);
            String blocker = c.getString("Blocker");
            GuiTheme.text(this.fontRenderer, blocker.isEmpty() ? FieldOrders.tr("ready", c.getInteger("Ready"),
                    c.getInteger("Total")) : GuiGarrison.tr("command.reason." + blocker), x + 10, y + 44, w - 20, 10860736);
            GuiTheme.text(this.fontRenderer, FieldOrders.tr("defaults"), x + 10, y + 58, w - 20, 10860736);
            NBTTagList reports = u.getTagList("Reports", 10);
            // Shows the reason of the last report in the list, or the hint when none exist or the
            // reason is empty.
            String report = reports.tagCount() == 0 ? "" : reports.getCompoundTagAt(reports.tagCount() - 1).getString("Reason");
            GuiTheme.text(this.fontRenderer, report.isEmpty() ? FieldOrders.tr("hint")
                    : GuiGarrison.tr("tactical.report." + report), x + 10, y + 73, w - 20, 14937327);
            // Buttons are drawn last, over the frame and text.
            super.drawScreen(mx, my, partial);
        }
    }
}

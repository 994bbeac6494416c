/*
 * Runs a client-side placement preview for a garrison building, one session at a time, held in
 * static fields. begin() records the station, building kind and rotation, closes the current
 * screen and asks the server for a session token. Each tick follows the player's aim to choose a
 * ground origin and asks the server for a preview plan. Mouse and key input pin the spot, rotate,
 * build or cancel, and accept() takes server replies, dropping those with another token or an
 * older request id. The overlay and world render draw a status panel and a translucent ghost of
 * the blueprint, and stop() ends the session and tells the server.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.garrison.GarrisonBuildings;
import com.calletec.wartecmod.port.garrison.GarrisonPlacementMessage;
import com.calletec.wartecmod.port.network.WarTechNetwork;

import java.util.Map;

import net.minecraft.block.state.IBlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiIngameMenu;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.RenderGlobal;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.texture.TextureMap;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.entity.Entity;
import net.minecraft.init.Blocks;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumBlockRenderType;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.WorldType;
import net.minecraft.world.biome.Biome;
import net.minecraftforge.client.event.GuiOpenEvent;
import net.minecraftforge.client.event.MouseEvent;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.InputEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;

@Mod.EventBusSubscriber(modid = "wartecmod", value = Side.CLIENT)
public final class GarrisonProjection {
    /**
     * Gate checked first by every event handler; only begin() sets it and only stop() clears it.
     */
    public static boolean active;
    private static GarrisonBuildings.Kind kind;
    /**
     * base is the station, sent with every message and used for the range check; origin is the
     * cell above the aimed block and stays null until a ray hits a top face.
     */
    private static BlockPos base, origin;
    /**
     * previewSequence only grows; each preview request takes the next number so that accept() can
     * tell the latest reply from late ones.
     */
    private static int rotation, ticks, dimension, previewSequence;
    /**
     * pinned stops ray tracing from moving origin; pending is true while a build request waits for
     * its reply, and it blocks rotation, new clicks and right-click cancel.
     */
    private static boolean pinned, pending;
    /**
     * Empty until the server answers "begin"; previews from tick() wait for it, and replies
     * carrying another token are ignored.
     */
    private static String token = "";
    private static String notice = "";
    /**
     * Last server plan adopted for the current origin, rotation and kind; an empty compound means
     * none, and it is cleared whenever any of these change.
     */
    private static NBTTagCompound plan = new NBTTagCompound();
    private static GarrisonBuildings.Blueprint blueprint;
    private static final Minecraft MC = Minecraft.func_71410_x();

    private GarrisonProjection() {}

    /**
     * Resets every session field before sending, so the "begin" message goes out with an empty
     * token and no origin; the player must be present, since its dimension is read and its screen
     * closed here.
     */
    public static void begin(BlockPos station, GarrisonBuildings.Kind type, int rot) {
        base = station;
        kind = type;
        rotation = rot;
        origin = null;
        blueprint = null;
        dimension = MC.field_71439_g.field_71093_bK;
        ticks = 0;
        pinned = false;
        pending = false;
        plan = new NBTTagCompound();
        token = "";
        notice = "";
        active = true;
        MC.field_71439_g.func_71053_j();
        send("begin");
    }

    /**
     * Does nothing without a connection or player. The Preview field echoes the current plan's
     * string, which is empty once the plan is cleared, and only "preview" messages consume a new
     * request id.
     */
    private static void send(String action) {
        if (MC.func_147114_u() == null || MC.field_71439_g == null) return;
        NBTTagCompound n = new NBTTagCompound();
        n.func_74778_a("Action", action);
        n.func_74772_a("Base", base.func_177986_g());
        n.func_74778_a("Token", token);
        n.func_74778_a("Building", kind.name());
        n.func_74768_a("Rotation", rotation);
        if (origin != null) n.func_74772_a("Origin", origin.func_177986_g());
        n.func_74778_a("Preview", plan.func_74779_i("Preview"));
        if (action.equals("preview")) n.func_74768_a("RequestId", ++previewSequence);
        WarTechNetwork.CHANNEL.sendToServer(new GarrisonPlacementMessage(n));
    }

    /**
     * An Error other than "wait" clears the plan and shows it, and handling continues. A "begin"
     * reply without a Token ends the session. A plan is adopted only if its RequestId is the
     * latest and its Origin, Rotation and Kind match the current state: with request 5 in flight,
     * pressing R sends 6, so the reply to 5 is discarded.
     */
    public static void accept(NBTTagCompound n) {
        if (!active || n == null) return;
        String error = n.func_74779_i("Error");
        if (!error.isEmpty() && !"wait".equals(error)) {
            plan = new NBTTagCompound();
            notice = GuiGarrison.tr("error." + error);
            pending = false;
        }
        if ("begin".equals(n.func_74779_i("Action"))) {
            if (n.func_74764_b("Token")) {
                token = n.func_74779_i("Token");
                ticks = 0;
            } else {
                stop();
            }
            return;
        }
        if (!token.equals(n.func_74779_i("Token"))) return;
        if (n.func_74764_b("Plan") && n.func_74762_e("RequestId") == previewSequence) {
            NBTTagCompound v = n.func_74775_l("Plan");
            if (origin != null && v.func_74763_f("Origin") == origin.func_177986_g() &&
                    v.func_74762_e("Rotation") == rotation && kind.name().equals(v.func_74779_i("Kind"))) { plan = v; notice = ""; }
        }
        // Every build reply clears pending; on success the spot is unpinned and the plan cleared,
        // and the notice text depends on a player capabilities flag.
        if ("build".equals(n.func_74779_i("Action"))) {
            pending = false;
            if (n.func_74767_n("Built")) {
                pinned = false;
                plan = new NBTTagCompound();
                notice = GuiGarrison.tr(MC.field_71439_g.field_71075_bZ.field_75098_d ? "build_done" : "camp.queued");
            }
        }
    }

    /**
     * Sends "cancel" only while active, so repeated calls stay silent; token and notice stay until
     * the next begin().
     */
    public static void stop() {
        if (active) send("cancel");
        active = false;
        blueprint = null;
        origin = null;
        plan = new NBTTagCompound();
    }

    /**
     * Returning on the same cell keeps the blueprint and plan while the aim rests on one block; a
     * new cell rebuilds the blueprint and drops the stale plan.
     */
    private static void setOrigin(BlockPos p) {
        if (p.equals(origin)) return;
        origin = p;
        blueprint = GarrisonBuildings.blueprint(kind, origin, rotation);
        plan = new NBTTagCompound();
        notice = "";
    }

    /**
     * Ends the session when the player is gone, dead, in another dimension, or more than 96 blocks
     * from the station (9216 is 96 squared). While any screen is open it pauses, and ticks does
     * not advance.
     */
    @SubscribeEvent public static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END || !active) return;
        if (MC.field_71439_g == null || MC.field_71441_e == null || MC.field_71439_g.field_70128_L || MC.field_71439_g.field_71093_bK != dimension ||
                MC.field_71439_g.func_174831_c(base) > 9216) { stop(); return; }
        if (MC.field_71462_r != null) return; ticks++;
        if (!pinned) {
            Vec3d eye = MC.field_71439_g.func_174824_e(1);
            // Casts 32 blocks along the look vector; only a hit on a top face moves origin, to the
            // block above the hit.
            RayTraceResult hit = MC.field_71441_e.func_147447_a(eye, eye.func_178787_e(MC.field_71439_g.func_70040_Z().func_186678_a(32)), false, true, false);
            if (hit != null && hit.field_178784_b == EnumFacing.UP) setOrigin(hit.func_178782_a().func_177984_a());
        }
        // Asks for a preview every 10 ticks once a token exists and no build is pending; when
        // pinned it stops asking as soon as a plan is held.
        if (origin != null && !token.isEmpty() && !pending && (!pinned || plan.func_82582_d()) && ticks % 10 == 0) send("preview");
    }

    /**
     * Handles only presses with no screen open, and cancels both buttons so the world doesn't
     * react. Left click first pins and requests a fresh preview, then builds only with a plan that
     * has no Error; otherwise it shows why. Right click unpins, or cancels if not pinned, and does
     * nothing while a build is pending.
     */
    @SubscribeEvent public static void mouse(MouseEvent e) {
        if (!active || MC.field_71462_r != null || !e.isButtonstate()) return;
        if (e.getButton() == 0) {
            e.setCanceled(true);
            if (origin == null || pending) return;
            if (!pinned) { pinned = true; plan = new NBTTagCompound(); send("preview"); return; }
            if (plan.func_82582_d() || !plan.func_74779_i("Error").isEmpty()) {
                notice = plan.func_82582_d() ? GuiGarrison.tr("projection_wait") :
                        GuiGarrison.tr("error." + plan.func_74779_i("Error")); return;
            }
            pending = true; send("build");
        } else if (e.getButton() == 1) {
            e.setCanceled(true);
            if (pinned && !pending) { pinned = false; plan = new NBTTagCompound(); }
            else if (!pending) stop();
        }
    }

    @SubscribeEvent public static void key(InputEvent.KeyInputEvent e) {
        if (!active || !Keyboard.getEventKeyState()) return;
        // Rotation cycles 0 to 3 and wraps (3 becomes 0); the plan is dropped and the blueprint
        // rebuilt at the same origin.
        if (Keyboard.getEventKey() == Keyboard.KEY_R && !pending) {
            rotation = (rotation + 1) % 4; plan = new NBTTagCompound();
            if (origin != null) blueprint = GarrisonBuildings.blueprint(kind, origin, rotation); send("preview");
        }
        if (Keyboard.getEventKey() == Keyboard.KEY_ESCAPE) stop();
    }

    /**
     * Cancelling the pause menu makes Escape close the projection instead of pausing.
     */
    @SubscribeEvent public static void open(GuiOpenEvent e) { if (active && e.getGui() instanceof GuiIngameMenu) { e.setCanceled(true); stop(); } }

    /**
     * True only when the held plan belongs to the current origin and rotation; the overlay and
     * outline use it to tell a stale plan from a current one.
     */
    private static boolean matches() {
        return origin != null && !plan.func_82582_d() && plan.func_74763_f("Origin") == origin.func_177986_g() &&
                plan.func_74762_e("Rotation") == rotation;
    }

    /**
     * Draws only on the ALL element, once per HUD pass. The panel is at most 380 wide or the
     * screen width minus 24. A notice replaces the status line; otherwise the status is: no
     * origin, stale plan, clear, or the plan's error.
     */
    @SubscribeEvent public static void overlay(RenderGameOverlayEvent.Post e) {
        if (!active || e.getType() != RenderGameOverlayEvent.ElementType.ALL) return;
        ScaledResolution r = e.getResolution();
        int x = 12, y = 20, w = Math.min(380, r.func_78326_a() - 24);
        Gui.func_73734_a(x - 5, y - 5, x + w, y + 112, 0xCF101C23);
        MC.field_71466_p.func_78276_b(GuiGarrison.tr("projection_title", GuiGarrison.tr("building." + kind.name()),
                rotation * 90), x, y, 0xBBE8DF); y += 13;
        MC.field_71466_p.func_78279_b(GuiGarrison.tr(pinned ? "projection_pinned" : "projection_moving"), x, y, w - 5, 0xFFFFFF); y += 27;
        String status = origin == null ? GuiGarrison.tr("projection_ground") :
                !matches() ? GuiGarrison.tr("projection_wait") :
                plan.func_74779_i("Error").isEmpty() ? GuiGarrison.tr("preview_clear") :
                        GuiGarrison.tr("error." + plan.func_74779_i("Error"));
        MC.field_71466_p.func_78279_b(notice.isEmpty() ? status : notice, x, y, w - 5, 0xE8C796); y += 22;
        // Cost entries are compounds (tag type 10) with Have, Need and an item Stack.
        NBTTagList costs = plan.func_150295_c("Costs", 10);
        if (costs.func_74745_c() > 0) {
            MC.field_71466_p.func_78276_b(GuiGarrison.tr("materials_header"), x, y, 0x93BBB3); y += 10;
            // Cycle through the cost list three entries at a time
            int groups = (costs.func_74745_c() + 2) / 3;
            // With 7 costs, groups is 3, and start steps 0, 3, 6 every 100 ticks before wrapping;
            // the last page shows only entry 6.
            int start = (ticks / 100 % Math.max(1, groups)) * 3;
            for (int i = start; i < Math.min(costs.func_74745_c(), start + 3); i++) {
                NBTTagCompound c = costs.func_150305_b(i);
                String text = c.func_74762_e("Have") + "/" + c.func_74762_e("Need") + " " + new ItemStack(c.func_74775_l("Stack")).func_82833_r();
                // Text is trimmed to the panel width; the colour marks entries where Have is below
                // Need unless the player's capabilities flag is set.
                MC.field_71466_p.func_78276_b(MC.field_71466_p.func_78269_a(text, w - 5), x, y,
                        MC.field_71439_g.field_71075_bZ.field_75098_d || c.func_74762_e("Have") >= c.func_74762_e("Need") ? 0xB6D1C1 : 0xF0A184);
                y += 10;
            }
        }
    }

    /**
     * The blueprint is set only together with an origin, so origin is non-null here. The camera
     * position is interpolated by partial ticks so the ghost stays fixed while the camera moves.
     * Constant-alpha blending at 0.32 makes every quad equally translucent whatever its texture
     * alpha; depth writes, culling and lighting are off for the ghost.
     */
    @SubscribeEvent public static void render(RenderWorldLastEvent e) {
        if (!active || blueprint == null || MC.field_71441_e == null) return;
        Entity camera = MC.func_175606_aa();
        double cx = camera.field_70142_S + (camera.field_70165_t - camera.field_70142_S) * e.getPartialTicks();
        double cy = camera.field_70137_T + (camera.field_70163_u - camera.field_70137_T) * e.getPartialTicks();
        double cz = camera.field_70136_U + (camera.field_70161_v - camera.field_70136_U) * e.getPartialTicks();
        GlStateManager.func_179094_E();
        GlStateManager.func_179137_b(origin.func_177958_n() - cx, origin.func_177956_o() - cy, origin.func_177952_p() - cz);
        GlStateManager.func_179147_l();
        GL14.glBlendColor(1.0F, 1.0F, 1.0F, 0.32F);
        GlStateManager.func_179112_b(GL11.GL_CONSTANT_ALPHA, GL11.GL_ONE_MINUS_CONSTANT_ALPHA);
        GlStateManager.func_179132_a(false); GlStateManager.func_179129_p(); RenderHelper.func_74518_a();
        MC.func_110434_K().func_110577_a(TextureMap.field_110575_b);
        BufferBuilder buf = Tessellator.func_178181_a().func_178180_c();
        // The buffer offset cancels the origin translation, so block models can be emitted at
        // their world positions.
        buf.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_176600_a); buf.func_178969_c(-origin.func_177958_n(), -origin.func_177956_o(), -origin.func_177952_p());
        IBlockAccess view = new GhostView();
        // Only model-rendered blocks are drawn, each with its actual state from the ghost view; a
        // runtime exception skips that block so the rest of the frame still renders.
        for (Map.Entry<BlockPos, IBlockState> item : blueprint.cells.entrySet()) {
            IBlockState state = item.getValue();
            if (state.func_185901_i() != EnumBlockRenderType.MODEL) continue;
            try {
                state = state.func_185899_b(view, item.getKey());
                MC.func_175602_ab().func_175019_b().func_178267_a(view,
                        MC.func_175602_ab().func_184389_a(state), state, item.getKey(), buf, true);
            } catch (RuntimeException ignored) { }
        }
        // Flushes the quads and resets the offset before normal blending and culling return for
        // the outline.
        Tessellator.func_178181_a().func_78381_a(); buf.func_178969_c(0, 0, 0); GlStateManager.func_179089_o();
        GlStateManager.func_179112_b(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GlStateManager.func_179090_x();
        // The outline colour depends on whether a current, error-free plan is held. With width 5,
        // half is 2 and the box spans x from -2.02 to 3.02, from one block below origin up to the
        // height, and z from about 1 to depth plus 2.
        boolean ok = matches() && plan.func_74779_i("Error").isEmpty();
        int half = kind.width / 2;
        RenderGlobal.func_189697_a(new AxisAlignedBB(-half - 0.02, -1.02, .98,
                half + 1.02, kind.height + .02, kind.depth + 2.02), ok ? .25F : 1, ok ? .95F : .35F, ok ? .75F : .2F, .80F);
        // Restores texture, depth writes, blending and colour, and pops the matrix pushed above.
        GlStateManager.func_179098_w(); GlStateManager.func_179132_a(true); GlStateManager.func_179084_k();
        GlStateManager.func_179131_c(1, 1, 1, 1); GlStateManager.func_179121_F();
    }

    // World view in which the blueprint's blocks replace the real ones
    private static final class GhostView implements IBlockAccess {
        /**
         * Blueprint cells override the real blocks; any other position reads the client world.
         */
        @Override
        public IBlockState func_180495_p(BlockPos p) { return blueprint.cells.getOrDefault(p, MC.field_71441_e.func_180495_p(p)); }
        @Override
        public TileEntity func_175625_s(BlockPos p) { return null; }
        /**
         * Packs full sky and block light, so the ghost ignores the real lighting.
         */
        public int func_175626_b(BlockPos p, int light) { return 15 << 20 | 15 << 4; }
        public boolean func_175623_d(BlockPos p) { return func_180495_p(p).func_177230_c() == Blocks.field_150350_a; }
        public Biome func_180494_b(BlockPos p) { return MC.field_71441_e.func_180494_b(p); }
        public int func_175627_a(BlockPos p, EnumFacing side) { return 0; }
        public WorldType func_175624_G() { return MC.field_71441_e.func_175624_G(); }
        public boolean isSideSolid(BlockPos p, EnumFacing side, boolean unused) { return func_180495_p(p).isSideSolid(this, p, side); }
    }
}

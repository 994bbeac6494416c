/*
 * Renders the infantry items on the client and is wired in through Forge model events. At model
 * registration it binds inventory model locations and installs itself as the stack renderer for
 * render items. At bake it clears the mesh caches, wraps each baked model in InfantryItemModel,
 * then draws every gun once with no visible output. renderByItem picks a layout from the transform
 * type and calls renderGun or draws a single mesh part. firstPerson builds its own projection and
 * a hip-to-sight blend before drawing the gun with hands. effects draws tracers and ejected cases
 * in world space.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.infantry.Arsenal;
import com.calletec.wartecmod.port.infantry.InfantryAttachments;
import com.calletec.wartecmod.port.infantry.InfantryContent;
import com.calletec.wartecmod.port.infantry.InfantryWeapons;
import com.calletec.wartecmod.port.infantry.WeaponMotion;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.renderer.block.model.IBakedModel;
import net.minecraft.client.renderer.block.model.ItemCameraTransforms;
import net.minecraft.client.renderer.block.model.ModelResourceLocation;
import net.minecraft.client.renderer.tileentity.TileEntityItemStackRenderer;
import net.minecraft.entity.Entity;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.math.Vec3d;
import net.minecraftforge.client.event.ModelBakeEvent;
import net.minecraftforge.client.event.ModelRegistryEvent;
import net.minecraftforge.client.model.ModelLoader;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.EventPriority;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.glu.Project;

@Mod.EventBusSubscriber(modid = "wartecmod", value = Side.CLIENT)
public final class InfantryRenderer extends TileEntityItemStackRenderer {
    /**
     * One shared renderer; the constructor is private, so this is the only instance, and models()
     * attaches it to every render item.
     */
    public static final InfantryRenderer INSTANCE = new InfantryRenderer();
    private static final Minecraft MC = Minecraft.func_71410_x();
    /**
     * Cached host weapons used to preview magazine items. They are cleared on every bake and
     * rebuilt lazily by renderByItem: the 762 stack serves MAGAZINE762, and the 545 stack serves
     * the remaining generic magazines.
     */
    private static ItemStack preview545;
    private static ItemStack preview762;

    private InfantryRenderer() {
    }

    @SubscribeEvent
    public static void models(ModelRegistryEvent e) {
        // Attachments only get an inventory model location; unlike render items they are not given
        // this stack renderer.
        for (Item attachment : InfantryContent.attachments())
            ModelLoader.setCustomModelResourceLocation(attachment, 0, new ModelResourceLocation(attachment.getRegistryName(), "inventory"));
        for (Item i : InfantryContent.renderItems()) {
            i.setTileEntityItemStackRenderer(INSTANCE);
            ModelLoader.setCustomModelResourceLocation(i, 0, new ModelResourceLocation(i.getRegistryName(), "inventory"));
        }
    }

    /**
     * Lowest priority, so this runs after higher-priority bake listeners and wraps whatever model
     * they left under each key.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void bake(ModelBakeEvent e) {
        // Caches are emptied before wrapping and warming, so the meshes are rebuilt after each
        // bake.
        InfantryMesh.clear();
        SmallarmsModel.clear();
        for (Item i : InfantryContent.renderItems()) {
            ModelResourceLocation key = new ModelResourceLocation(i.getRegistryName(), "inventory");
            IBakedModel model = e.getModelRegistry().func_82594_a(key);
            // Items with no baked model under their inventory key are skipped and keep the
            // registry as it is.
            if (model != null)
                e.getModelRegistry().func_82595_a(key, new InfantryItemModel(model));
        }
        // Warming runs after the caches are cleared, so it fills them with fresh meshes.
        warmInventory();
    }

    private static void warmInventory() {
        // Drops the magazine preview hosts so they are recreated against the new meshes.
        preview762 = null;
        preview545 = null;
        WeaponRenderState saved = new WeaponRenderState(false);
        // Saves colour mask, viewport and depth state, which the loop changes; the pop in finally
        // puts them back even if a draw throws.
        GL11.glPushAttrib(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_VIEWPORT_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        GlStateManager.func_179094_E();
        try {
            // With colour writes and depth writes both off, the warm-up draws leave no visible
            // trace; they only fill the model caches.
            GL11.glColorMask(false, false, false, false);
            GlStateManager.func_179132_a(false);
            for (Item item : InfantryContent.guns()) {
                ItemStack gun = new ItemStack(item);
                // Each gun gets a magazine sized by capacity(gun), written into its state tag, so
                // the magazine part is part of the cached model.
                InfantryWeapons.state(gun).func_74782_a("Magazine", InfantryContent.magazineFor(gun, InfantryContent.capacity(gun)).func_77955_b(new NBTTagCompound()));
                // get(gun, true) builds the distant variant explicitly, while renderGun below
                // builds whichever variant SmallarmsModel.distant currently selects.
                SmallarmsModel.get(gun, true);
                renderGun(gun, 0.0F, false, false);
            }
        } finally {
            GlStateManager.func_179121_F();
            GL11.glPopAttrib();
            saved.restore();
        }
    }

    /**
     * Public entry that always animates. firstPerson calls it with hands set to true.
     */
    public static void gun(ItemStack gun, float partial, boolean hands) {
        renderGun(gun, partial, hands, true);
    }

    private static void renderGun(ItemStack gun, float partial, boolean hands, boolean animate) {
        // The distant model can only be used when no hands are drawn; with hands the model always
        // comes from first().
        boolean far = !hands && SmallarmsModel.distant;
        SmallarmsModel model = hands ? SmallarmsModel.first(gun) : SmallarmsModel.get(gun, far);
        // Animated frames follow the shot and motion state for this partial tick, while inventory
        // frames are static. Hand poses are then blended by WeaponPoseBlend.
        SmallarmsModel.Frame frame = animate ? model.frame(gun, partial, true, hands) : model.inventoryFrame(gun);
        if (hands)
            frame = WeaponPoseBlend.apply(gun, frame);
        // The push covers the gun body, its attachments and the muzzle flash. The hands are drawn
        // after the pop, in the caller's matrix.
        GlStateManager.func_179094_E();
        GlStateManager.func_179129_p();
        GlStateManager.func_179098_w();
        GlStateManager.func_179108_z();
        GlStateManager.func_179142_g();
        RenderHelper.func_74519_b();
        model.render(frame, hands, null);
        WeaponAttachmentsRenderer.render(gun, frame, hands);
        double age = InfantryClient.shotAge(gun, partial);
        // Muzzle flash only appears in animated passes, so GUI and warm-up draws never show it.
        if (animate)
            WeaponMuzzleFlash.render(gun, frame, age);
        GlStateManager.func_179121_F();
        if (hands)
            WeaponHands.render(frame);
        // Resets the state that the draw changed, including face culling, texturing and white
        // colour, so later item draws do not inherit it.
        GlStateManager.func_179133_A();
        GlStateManager.func_179089_o();
        GlStateManager.func_179098_w();
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
    }

    public static void firstPerson(ItemStack gun, float partial) {
        // With a scope-overlay attachment and aim above 0.96, the gun is not drawn at all. The
        // return comes before any state is saved or pushed.
        if (InfantryAttachments.scopeOverlay(gun) && InfantryClient.aim(partial) > 0.96F)
            return;

        WeaponRenderState saved = new WeaponRenderState();
        float ads = InfantryClient.aim(partial);
        WeaponMotion m = WeaponPresentation.motion;
        boolean rpk = gun.func_77973_b() == InfantryContent.RPK;
        // A separate projection uses the configured weaponFov, the display aspect ratio and
        // near/far planes of 0.035 and 32. Because of this the weapon's field of view does not
        // depend on the world's field of view. Both the projection and modelview matrices are
        // pushed and reset to identity here.
        GlStateManager.func_179128_n(GL11.GL_PROJECTION);
        GlStateManager.func_179094_E();
        GlStateManager.func_179096_D();
        Project.gluPerspective(InfantrySettings.weaponFov, (float) MC.field_71443_c / MC.field_71440_d, 0.035F, 32.0F);
        GlStateManager.func_179128_n(GL11.GL_MODELVIEW);
        GlStateManager.func_179094_E();
        GlStateManager.func_179096_D();

        GlStateManager.func_179126_j();
        GlStateManager.func_179132_a(true);
        // The packed brightness is split into low and high 16 bits for the two lightmap
        // coordinates. With no player, fixed full-bright coordinates are used.
        if (MC.field_71439_g != null) {
            int light = MC.field_71439_g.func_70070_b();
            OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, light & 0xffff, light >>> 16);
        } else {
            OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, 240.0F, 240.0F);
        }

        // The sight point comes from the non-animated rest frame, so aiming lines up on a fixed
        // point rather than one that moves with the animation.
        SmallarmsModel.Frame rest = SmallarmsModel.first(gun).frame(gun, partial, false);
        Vec3d sight = WeaponAttachmentsRenderer.sight(gun, rest);
        if (gun.func_77973_b() == InfantryContent.IGLA && InfantryAttachments.optic(gun) == 0)
            sight = sight.func_72441_c(-0.12, 0.025, 0.0);
        // Hip position; the RPK sits slightly further out and lower.
        double hipX = rpk ? 0.195 : 0.18;
        double hipY = rpk ? -0.195 : -0.18;
        double hipZ = rpk ? -0.565 : -0.530;
        // Blends linearly by ads. At 0 the gun sits at the hip; at 1 it is shifted by minus the
        // sight point, so the sight lands on the view axis. Depth then subtracts an eye-relief
        // constant. Modern guns add it to sight.z, while others use 0.30, 0.38 or 0.49 by optic
        // and ignore sight.z. Example: a non-modern, non-RPK gun with optic 0 at ads 0.5 gives z =
        // -0.53·0.5 - 0.49·0.5 = -0.51.
        GlStateManager.func_179137_b(hipX * (1.0F - ads) - sight.field_72450_a * ads,
                hipY * (1.0F - ads) - sight.field_72448_b * ads,
                hipZ * (1.0F - ads) - (Arsenal.modern(gun)
                ? sight.field_72449_c + (gun.func_77973_b() == InfantryContent.SVD ? 0.13 :
                gun.func_77973_b() == InfantryContent.RPG ? 0.18 : 0.42)
                : InfantryAttachments.optic(gun) == 2 ? 0.30
                : InfantryAttachments.optic(gun) == 1 ? 0.38 : 0.49) * ads);

        // sin(π·ads) is 0 at hip and at full aim and 1 at ads 0.5. The small dip and the extra 2°
        // roll therefore only appear mid-transition.
        double arc = Math.sin(Math.PI * ads);
        GlStateManager.func_179137_b(0.0, -0.018 * arc, 0.018 * arc);
        // The 9° yaw and -4° roll of the hip pose fade out linearly as ads reaches 1.
        GlStateManager.func_179114_b(9.0F * (1.0F - ads), 0.0F, 1.0F, 0.0F);
        GlStateManager.func_179114_b((float) (-4.0F * (1.0F - ads) + 2.0 * arc), 0.0F, 0.0F, 1.0F);

        // Sway damping: at full aim calm is 0.12, so 12% of the walk bob and inertia remain.
        double calm = 1.0 - ads * 0.88;
        double time = m.elapsed;
        // Walk bob follows sin(phase) sideways and |cos(phase)| vertically, so it only ever lifts,
        // scaled by move. A slow sine on elapsed time adds a breathing drift.
        GlStateManager.func_179137_b(Math.sin(m.phase) * 0.008 * m.move * calm, Math.abs(Math.cos(m.phase)) * 0.006 * m.move * calm + Math.sin(time * 1.6) * 0.0015 * calm, 0.0);
        GlStateManager.func_179114_b((float) (m.inertiaY.x * calm), 1.0F, 0.0F, 0.0F);
        // Horizontal inertia drives yaw and also 35% as much roll.
        GlStateManager.func_179114_b((float) (-m.inertiaX.x * calm), 0.0F, 1.0F, 0.0F);
        GlStateManager.func_179114_b((float) (-m.inertiaX.x * 0.35 * calm), 0.0F, 0.0F, 1.0F);
        // The run and obstruction poses are scaled only by their own weights, not damped by
        // aiming.
        GlStateManager.func_179137_b(0.035 * m.run.x, -0.12 * m.run.x, 0.06 * m.run.x);
        GlStateManager.func_179114_b((float) (-15.0 * m.run.x), 0.0F, 1.0F, 0.0F);
        GlStateManager.func_179114_b((float) (-25.0 * m.run.x), 0.0F, 0.0F, 1.0F);
        GlStateManager.func_179137_b(0.0, -0.035 * m.obstruction.x, 0.060 * m.obstruction.x);
        GlStateManager.func_179114_b((float) (-28.0 * m.obstruction.x), 1.0F, 0.0F, 0.0F);
        // visible is 0.44 at full aim, so less than half of the depth, pitch, yaw and roll motion
        // shows while aiming.
        double visible = 1.0 - ads * 0.56;
        GlStateManager.func_179137_b(0.0, 0.0, m.depth.x * visible);
        GlStateManager.func_179114_b((float) (m.pitch.x * visible), 1.0F, 0.0F, 0.0F);
        GlStateManager.func_179114_b((float) (m.yaw.x * visible), 0.0F, 1.0F, 0.0F);
        GlStateManager.func_179114_b((float) (m.roll.x * visible), 0.0F, 0.0F, 1.0F);
        try {
            gun(gun, partial, true);
        } finally {
            GlStateManager.func_179121_F();
            GlStateManager.func_179128_n(GL11.GL_PROJECTION);
            GlStateManager.func_179121_F();
            saved.restore();
        }
    }

    @Override
    public void func_192838_a(ItemStack stack, float partial) {
        // The transform type for this draw comes from LegacyItemRenderContext, since this callback
        // carries only the stack and the partial tick.
        ItemCameraTransforms.TransformType type = LegacyItemRenderContext.consume();
        WeaponRenderState saved = new WeaponRenderState(false);
        GlStateManager.func_179094_E();
        try {
            // Ammo in the GUI is drawn by ArsenalAmmoRenderer. The early return still passes
            // through finally, so the push above is popped.
            if (type == ItemCameraTransforms.TransformType.GUI && ArsenalAmmoRenderer.handles(stack)) {
                ArsenalAmmoRenderer.render(stack);
                return;
            }
            GlStateManager.func_179137_b(0.5, 0.5, 0.5);
            boolean gui = type == ItemCameraTransforms.TransformType.GUI;
            if (gui) {
                // GUI icons use full-bright lightmap coordinates, so they do not depend on world
                // light.
                OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, 240.0F, 240.0F);
                if (InfantryContent.weapon(stack)) {
                    GlStateManager.func_179114_b(-28.0F, 0.0F, 0.0F, 1.0F);
                    GlStateManager.func_179114_b(12.0F, 1.0F, 0.0F, 0.0F);
                    GlStateManager.func_179114_b(82.0F, 0.0F, 1.0F, 0.0F);
                    // Per-item icon scale. Among modern guns, PM is enlarged to 4.10 and IGLA
                    // shrunk to 0.48, with 1.08 as the default. Other guns use 0.88 for the RPK,
                    // 0.94 when suppressed and 1.08 otherwise.
                    double size = Arsenal.modern(stack)
                            ? stack.func_77973_b() == InfantryContent.PM ? 4.10 : stack.func_77973_b() == InfantryContent.IGLA ? 0.48 : stack.func_77973_b() == InfantryContent.RPG ? 0.62 : stack.func_77973_b() == InfantryContent.SVD ? 0.68 : stack.func_77973_b() == InfantryContent.PKM ? 0.71 : 1.08
                            : stack.func_77973_b() == InfantryContent.RPK ? 0.88 : InfantryAttachments.suppressed(stack) ? 0.94 : 1.08;
                    GlStateManager.func_179139_a(size, size, size);
                    GlStateManager.func_179137_b(0.0, 0.025, Arsenal.modern(stack)
                            ? stack.func_77973_b() == InfantryContent.IGLA ? -0.46 : stack.func_77973_b() == InfantryContent.RPG ? -0.25 : stack.func_77973_b() == InfantryContent.PM ? -0.08 : 0.03 : 0.13);
                } else {
                    GlStateManager.func_179114_b(10.0F, 1.0F, 0.0F, 0.0F);
                    GlStateManager.func_179114_b(70.0F, 0.0F, 1.0F, 0.0F);
                    GlStateManager.func_179139_a(0.78, 0.78, 0.78);
                }
            } else if (type == ItemCameraTransforms.TransformType.THIRD_PERSON_RIGHT_HAND || type == ItemCameraTransforms.TransformType.THIRD_PERSON_LEFT_HAND) {
                // side mirrors the small x offset, so the left hand shifts by +0.0625 and the
                // right by -0.0625.
                float side = type == ItemCameraTransforms.TransformType.THIRD_PERSON_LEFT_HAND ? -1.0F : 1.0F;
                GlStateManager.func_179137_b(-side * 0.0625, -0.125, 0.625);
                GlStateManager.func_179114_b(-180.0F, 0.0F, 1.0F, 0.0F);
                GlStateManager.func_179114_b(90.0F, 1.0F, 0.0F, 0.0F);
                GlStateManager.func_179137_b(0.0, 0.625, 0.0);
                GlStateManager.func_179114_b(90.0F, 1.0F, 0.0F, 0.0F);
                GlStateManager.func_179114_b(180.0F, 0.0F, 0.0F, 1.0F);
                GlStateManager.func_179139_a(0.85, 0.85, 0.85);
                GlStateManager.func_179137_b(0.0, 0.12, -0.115);
            }

            if (InfantryContent.weapon(stack)) {
                // The GUI uses partial 0 with no animation, giving a static inventory frame
                // without flash; held and world views animate.
                renderGun(stack, gui ? 0.0F : partial, false, !gui);
            } else if (stack.func_77973_b() == InfantryContent.GRENADE || stack.func_77973_b() == InfantryContent.IGLATUBE) {
                // Grenades and IGLA tubes are drawn as one part of a launcher mesh: LoadedRound
                // from the RPG, PreviewMissile from the IGLA.
                ItemStack preview = new ItemStack(stack.func_77973_b() == InfantryContent.GRENADE ? InfantryContent.RPG : InfantryContent.IGLA);
                SmallarmsModel mesh = SmallarmsModel.first(preview);
                SmallarmsModel.Frame frame = mesh.frame(preview, 0.0F, false);
                String part = stack.func_77973_b() == InfantryContent.GRENADE ? "LoadedRound" : "PreviewMissile";
                int id = frame.pose.find(part);
                // That part's s entry is set to unit values and solve() recomputes the pose, so
                // the part is drawn at full size whatever the rest frame held.
                frame.pose.s[id] = new double[]{1.0, 1.0, 1.0};
                frame.pose.solve();
                GlStateManager.func_179139_a(1.30, 1.30, 1.30);
                GlStateManager.func_179114_b(65.0F, 0.0F, 1.0F, 0.0F);
                GlStateManager.func_179129_p();
                mesh.render(frame, false, part);
            } else {
                GlStateManager.func_179129_p();
                GlStateManager.func_179098_w();
                GlStateManager.func_179091_B();
                RenderHelper.func_74519_b();
                InfantryMesh.highlights(true);
                if (InfantryContent.magazineItem(stack)) {
                    GlStateManager.func_179137_b(0.0, 0.2, 0.03);
                    GlStateManager.func_179139_a(1.9, 1.9, 1.9);
                    boolean rpk = stack.func_77973_b() == InfantryContent.MAGAZINE762;
                    // Host weapon for the magazine preview: MAGPM, MAGSVD and BELTPKM get a fresh
                    // PM, SVD or PKM stack. MAGAZINE762 uses the cached RPK preview, and any other
                    // magazine uses the cached AK74 preview.
                    ItemStack weapon = stack.func_77973_b() == InfantryContent.MAGPM ? new ItemStack(InfantryContent.PM)
                            : stack.func_77973_b() == InfantryContent.MAGSVD ? new ItemStack(InfantryContent.SVD)
                            : stack.func_77973_b() == InfantryContent.BELTPKM ? new ItemStack(InfantryContent.PKM)
                            : rpk ? preview762 : preview545;
                    if (weapon == null) {
                        weapon = new ItemStack(rpk ? InfantryContent.RPK : InfantryContent.AK74);
                        InfantryWeapons.state(weapon).func_74782_a("Magazine", stack.func_77955_b(new NBTTagCompound()));
                        if (rpk)
                            preview762 = weapon;
                        else
                            preview545 = weapon;
                    }
                    // The tag is rewritten on every draw because the cached host is shared by
                    // every magazine of its kind. Each icon must show this stack's own contents.
                    InfantryWeapons.state(weapon).func_74782_a("Magazine", stack.func_77955_b(new NBTTagCompound()));
                    SmallarmsModel mesh = SmallarmsModel.get(weapon, false);
                    // Only the named part is drawn: AmmoBox for the PKM belt, Magazine otherwise.
                    mesh.render(mesh.inventoryFrame(weapon), false, stack.func_77973_b() == InfantryContent.BELTPKM ? "AmmoBox" : "Magazine");
                } else {
                    // Remaining items show the cartridge mesh scaled by 12.
                    GlStateManager.func_179152_a(12.0F, 12.0F, 12.0F);
                    InfantryMesh.group("cartridge");
                }
                InfantryMesh.highlights(false);
                GlStateManager.func_179089_o();
                GlStateManager.func_179101_C();
            }
        } finally {
            GlStateManager.func_179121_F();
            saved.restore();
        }
    }

    public static void effects(float partial) {
        // Nothing is drawn without a world or view entity, or when there are neither tracers nor
        // cases.
        if (MC.field_71441_e == null || MC.func_175606_aa() == null || InfantryClient.tracers.isEmpty() && InfantryClient.cases.isEmpty())
            return;

        Entity e = MC.func_175606_aa();
        // Interpolates the view entity's position by partial; translating by its negative turns
        // the world coordinates below into camera-relative ones.
        double x = e.field_70142_S + (e.field_70165_t - e.field_70142_S) * partial;
        double y = e.field_70137_T + (e.field_70163_u - e.field_70137_T) * partial;
        double z = e.field_70136_U + (e.field_70161_v - e.field_70136_U) * partial;
        WeaponRenderState saved = new WeaponRenderState(false);
        GlStateManager.func_179094_E();
        try {
            GlStateManager.func_179137_b(-x, -y, -z);
            // Tracers are untextured, unlit, blended lines.
            GlStateManager.func_179090_x();
            GlStateManager.func_179140_f();
            GlStateManager.func_179147_l();
            GlStateManager.func_179112_b(770, 1);
            GL11.glLineWidth(1.5F);
            GL11.glBegin(GL11.GL_LINES);
            for (InfantryClient.Effect t : InfantryClient.tracers) {
                // The head a interpolates from last toward point by partial. The tail b lies 1.3
                // blocks behind it along the normalised velocity, and alpha fades from 0.65 at the
                // head to 0.05 at the tail.
                Vec3d a = t.last.func_178787_e(t.point.func_178788_d(t.last).func_186678_a(partial));
                Vec3d b = a.func_178788_d(t.velocity.func_72432_b().func_186678_a(1.3));
                GL11.glColor4f(1.0F, 0.80F, 0.35F, 0.65F);
                GL11.glVertex3d(a.field_72450_a, a.field_72448_b, a.field_72449_c);
                GL11.glColor4f(1.0F, 0.50F, 0.12F, 0.05F);
                GL11.glVertex3d(b.field_72450_a, b.field_72448_b, b.field_72449_c);
            }
            GL11.glEnd();
            GL11.glLineWidth(1.0F);
            // Switches the blend function and turns blending off, then enables item lighting so
            // cases are shaded as solid meshes.
            GlStateManager.func_179112_b(770, 771);
            GlStateManager.func_179084_k();
            RenderHelper.func_74519_b();
            for (InfantryClient.Effect c : InfantryClient.cases) {
                Vec3d p = c.last.func_178787_e(c.point.func_178788_d(c.last).func_186678_a(partial));
                GlStateManager.func_179094_E();
                GlStateManager.func_179137_b(p.field_72450_a, p.field_72448_b, p.field_72449_c);
                // Spin grows by 27° per tick of age around the (1,1,0) axis. For example, age 10
                // with partial 0.5 gives 283.5°.
                GlStateManager.func_179114_b((c.age + partial) * 27.0F, 1.0F, 1.0F, 0.0F);
                InfantryMesh.group("case");
                GlStateManager.func_179121_F();
            }
            // Restores texturing, white colour and disabled lighting before the matrix pop and
            // state restore in finally.
            GlStateManager.func_179098_w();
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
            RenderHelper.func_74518_a();
        } finally {
            GlStateManager.func_179121_F();
            saved.restore();
        }
    }
}

/*
 * Draws short-lived airburst flashes, rings and sparks in the client world from infantry event
 * messages. receive filters and records a burst and also passes it to CruiseEffects; the client
 * tick ages the bursts and drops old ones; the world-last render pass draws every live burst. All
 * three share the static burst list, which context clears whenever the client world changes, so
 * bursts never carry over between worlds.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.infantry.InfantryEventMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.entity.Entity;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;

import org.lwjgl.opengl.GL11;

@Mod.EventBusSubscriber(modid = "wartecmod", value = Side.CLIENT)
public final class AirburstEffects {
    /**
     * Live bursts, oldest first; receive removes the first when 32 are held.
     */
    private static final List<Burst> bursts = new ArrayList<>();
    /**
     * world is the world the list belongs to; tick is the last world time at which bursts were
     * aged, -1 after a reset.
     */
    private static World world; private static long tick = -1;

    private static void context() { World current = Minecraft.func_71410_x().field_71441_e;
        if (current != world) { world = current; bursts.clear(); tick = -1; } }

    /**
     * Accepts only event 8 with kind 0-3 and finite coordinates, within 224 blocks of the camera,
     * comparing squared distances.
     */
    public static void receive(InfantryEventMessage m) { context();
        if (world == null || m.event != 8 || m.kind > 3 || m.kind < 0
                || !Double.isFinite(m.x) || !Double.isFinite(m.y) || !Double.isFinite(m.z)) return;
        Entity camera = Minecraft.func_71410_x().func_175606_aa();
        Vec3d at = new Vec3d(m.x, m.y, m.z);
        if (camera == null || camera.func_174791_d().func_72436_e(at) > 224 * 224 * 1.0) return;
        // skip a burst that repeats a fresh one at nearly the same spot
        for (Burst old : bursts) if (old.age <= 2 && old.at.func_72436_e(at) < 1.5 * 1.5) return;
        if (bursts.size() >= 32) bursts.remove(0);
        bursts.add(new Burst(at, m.kind, m.shot));
        CruiseEffects.localAirburst(at, m.kind, m.shot);
    }

    @SubscribeEvent public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return; context();
        // Ages at most once per world time value, so a paused game or a second client tick at the
        // same world time doesn't age bursts twice. A burst is dropped on the increment that takes
        // its age to 23, so it lives for 22 ticks.
        if (world == null || Minecraft.func_71410_x().func_147113_T() || tick == world.func_82737_E()) return;
        tick = world.func_82737_E(); bursts.removeIf(b -> ++b.age > 22);
    }

    @SubscribeEvent public static void render(RenderWorldLastEvent event) { context();
        Entity camera = Minecraft.func_71410_x().func_175606_aa();
        if (world == null || camera == null) return; float partial = event.getPartialTicks();
        // The camera position is interpolated by the partial tick, so bursts stay fixed in the
        // world between ticks.
        double x = camera.field_70142_S + (camera.field_70165_t - camera.field_70142_S) * partial;
        double y = camera.field_70137_T + (camera.field_70163_u - camera.field_70137_T) * partial;
        double z = camera.field_70136_U + (camera.field_70161_v - camera.field_70136_U) * partial;
        // GL state and the matrix are restored in finally, so a failure while drawing doesn't
        // leave texturing, lighting, culling or depth writes off.
        WeaponRenderState saved = new WeaponRenderState(false); GlStateManager.func_179094_E();
        try { GlStateManager.func_179137_b(-x, -y, -z); GlStateManager.func_179090_x();
            GlStateManager.func_179140_f(); GlStateManager.func_179129_p(); GlStateManager.func_179147_l();
            // Additive blending (GL_SRC_ALPHA, GL_ONE) with depth writes off makes overlapping
            // bursts brighten instead of hiding each other.
            GlStateManager.func_179112_b(770, 1); GlStateManager.func_179132_a(false);
            for (Burst b : bursts) draw(b, partial);
        } finally { GlStateManager.func_179121_F(); saved.restore(); }
    }

    private static void draw(Burst b, float partial) {
        // Uses fractional age between ticks; size is 2.3 for kind 2, 1.7 for kind 3 and 1.15
        // otherwise.
        double age = b.age + partial, size = b.kind == 2 ? 2.3 : b.kind == 3 ? 1.7 : 1.15;
        GlStateManager.func_179094_E(); GlStateManager.func_179137_b(b.at.field_72450_a, b.at.field_72448_b, b.at.field_72449_c);
        // The flash lasts 7 ticks and grows as size*(0.18+0.28*age), so kind 2 at age 2 has radius
        // 2.3*0.74 = 1.70, while alpha falls as (1-age/7)^1.4. The two rotations undo view yaw and
        // pitch so the disc faces the camera.
        if (age < 7.0) { double radius = size * (.18 + age * .28), alpha = Math.pow(1.0 - age / 7.0, 1.4);
            GlStateManager.func_179094_E(); GlStateManager.func_179114_b(-Minecraft.func_71410_x().func_175598_ae().field_78735_i, 0, 1, 0);
            GlStateManager.func_179114_b(Minecraft.func_71410_x().func_175598_ae().field_78732_j, 1, 0, 0);
            GL11.glBegin(GL11.GL_TRIANGLE_FAN); GL11.glColor4d(1.0, .94, .70, alpha); GL11.glVertex3d(0, 0, 0);
            // 33 rim points from 0 to 2π close the fan.
            for (int i = 0; i <= 32; i++) { double t = i * Math.PI / 16.0; GL11.glColor4d(1.0, .28, .035, alpha * .10);
                GL11.glVertex3d(Math.cos(t) * radius, Math.sin(t) * radius, 0); } GL11.glEnd(); GlStateManager.func_179121_F(); }
        // A thin ring of 48 quads grows and fades out over 13 ticks.
        if (age < 13.0) { double radius = size * (.35 + age * .33), thickness = .06 + age * .008;
            GlStateManager.func_179094_E(); GlStateManager.func_179114_b(-Minecraft.func_71410_x().func_175598_ae().field_78735_i, 0, 1, 0);
            GlStateManager.func_179114_b(Minecraft.func_71410_x().func_175598_ae().field_78732_j, 1, 0, 0);
            GL11.glBegin(GL11.GL_QUADS); GL11.glColor4d(1.0, .68, .28, (1 - age / 13.0) * .28);
            for (int i = 0; i < 48; i++) { double a0 = i * Math.PI / 24.0, a1 = (i + 1) * Math.PI / 24.0;
                GL11.glVertex3d(Math.cos(a0) * (radius - thickness), Math.sin(a0) * (radius - thickness), 0);
                GL11.glVertex3d(Math.cos(a1) * (radius - thickness), Math.sin(a1) * (radius - thickness), 0);
                GL11.glVertex3d(Math.cos(a1) * radius, Math.sin(a1) * radius, 0);
                GL11.glVertex3d(Math.cos(a0) * radius, Math.sin(a0) * radius, 0); } GL11.glEnd(); GlStateManager.func_179121_F(); }
        GL11.glLineWidth(1.5f); GL11.glBegin(GL11.GL_LINES);
        // Each spark moves out along its direction and sinks by 0.004*age², e.g. 0.4 blocks at age
        // 10; its tail trails 0.18*size behind and carries the colour, while the head vertex has
        // zero alpha.
        for (Vec3d v : b.sparks) { Vec3d head = v.func_186678_a(age * .22 * size).func_72441_c(0, -age * age * .004, 0);
            Vec3d tail = head.func_178788_d(v.func_186678_a(.18 * size)); GL11.glColor4d(1.0, .73, .24, Math.max(0, 1 - age / 22.0));
            GL11.glVertex3d(tail.field_72450_a, tail.field_72448_b, tail.field_72449_c); GL11.glColor4d(1.0, .31, .04, 0);
            GL11.glVertex3d(head.field_72450_a, head.field_72448_b, head.field_72449_c); }
        GL11.glEnd(); GL11.glLineWidth(1); GlStateManager.func_179121_F(); }

    /**
     * One burst: position, kind, age in ticks, and 20 spark directions fixed at creation.
     */
    private static final class Burst { final Vec3d at; final int kind;
        final Vec3d[] sparks = new Vec3d[20]; int age;
        /**
         * A Random seeded with the shot value gives the same spark pattern for the same shot;
         * normalised Gaussian vectors spread evenly over all directions and are then scaled to
         * lengths from 0.6 to 1.2.
         */
        Burst(Vec3d p, int k, int seed) { at = p; kind = k; Random r = new Random(seed);
            for (int i = 0; i < sparks.length; i++) sparks[i] = new Vec3d(r.nextGaussian(), r.nextGaussian(), r.nextGaussian()).func_72432_b().func_186678_a(.6 + r.nextDouble() * .6); }
    }
}

package com.calletec.wartecmod.port;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calletec.wartecmod.port.client.VehicleCockpitCamera;
import com.calletec.wartecmod.port.client.VehicleHud;
import com.calletec.wartecmod.port.entity.AnimatedAssetScene;
import com.calletec.wartecmod.port.entity.EntityWarTechGroundVehicle;
import com.calletec.wartecmod.port.entity.ModernLaunchGeometry;
import com.calletec.wartecmod.port.entity.ModernMissileProfile;
import com.calletec.wartecmod.port.entity.ModernVehicleProfile;
import com.calletec.wartecmod.port.entity.StrategicSystemProfile;
import com.calletec.wartecmod.port.entity.TelLaunchGeometry;
import com.calletec.wartecmod.port.entity.TubeArtilleryProfile;
import com.calletec.wartecmod.port.entity.VehicleChassisProfile;
import com.calletec.wartecmod.port.entity.WarTechEntityProfile;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.entity.Entity;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.HostLauncher;
import net.minecraftforge.fml.common.gameevent.TickEvent;

import org.junit.jupiter.api.Test;

/** Job B69: what the client shows while its player drives a ground vehicle (the drawing itself is followed). */
class VehicleClientTest {
    static void frame(TickEvent.Phase phase) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(phase, 0.0F));
    }

    @Test
    void riderGetsCockpitCameraFreeLookAndNoCrosshair() throws Exception {
        HostLauncher host = HostLauncher.boot(true);
        // The screen an earlier test of the boot left open is closed, as its player would close it.
        Minecraft.func_71410_x().func_147108_a(null);
        host.join("Driver");
        Minecraft mc = Minecraft.func_71410_x();
        // A screen another test left open would hold the mouse.
        mc.func_147108_a(null);
        EntityPlayerSP self = mc.field_71439_g;
        EntityWarTechGroundVehicle truck = new EntityWarTechGroundVehicle(mc.field_71441_e, WarTechEntityProfile.COMMAND_TRUCK);
        truck.func_70107_b(8.5D, 64.0D, 8.5D);
        mc.field_71441_e.func_72838_d(truck);
        assertTrue(self.func_184205_a(truck, true));
        mc.field_71415_G = true;

        RenderGameOverlayEvent.Pre crosshair = new RenderGameOverlayEvent.Pre(0.0F, new ScaledResolution(mc), RenderGameOverlayEvent.ElementType.CROSSHAIRS);
        MinecraftForge.EVENT_BUS.post(crosshair);
        assertTrue(crosshair.isCanceled());
        MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Post(0.0F, new ScaledResolution(mc), RenderGameOverlayEvent.ElementType.ALL));

        // First person: the view is a camera at the driver's eye, looking where the hull faces.
        float playerYaw = self.field_70177_z;
        frame(TickEvent.Phase.START);
        Entity camera = mc.func_175606_aa();
        VehicleChassisProfile profile = VehicleChassisProfile.of(truck);
        Vec3d eye = truck.visualPosition(0.0F).func_178787_e(profile.eyes(truck.visualYaw(0.0F), truck.visualPitch(0.0F)));
        assertEquals(eye.field_72450_a, camera.field_70165_t, 1.0E-6D);
        assertEquals(eye.field_72448_b, camera.field_70163_u, 1.0E-6D);
        assertEquals(truck.field_70177_z + profile.frontYaw, camera.field_70177_z, 1.0E-4F);
        assertTrue(VehicleCockpitCamera.inside(truck));
        // The mouse turns the player 200 degrees during the frame: the look stops at 120 and the player keeps its own yaw.
        self.field_70177_z += 200.0F;
        frame(TickEvent.Phase.END);
        assertEquals(truck.field_70177_z + profile.frontYaw + 120.0F, camera.field_70177_z, 1.0E-4F);
        assertEquals(playerYaw, self.field_70177_z, 1.0E-4F);
        assertFalse(VehicleCockpitCamera.inside(truck));

        // Third person orbits the hull at least 5 blocks out.
        mc.field_71474_y.field_74320_O = 1;
        frame(TickEvent.Phase.START);
        assertTrue(mc.func_175606_aa().func_70092_e(truck.field_70165_t, truck.field_70163_u + truck.field_70131_O + 0.35D, truck.field_70161_v) >= 25.0D);
        frame(TickEvent.Phase.END);
        assertEquals(1, mc.field_71474_y.field_74320_O);
        mc.field_71474_y.field_74320_O = 0;

        // A wrecked vehicle gives the view back to the player.
        truck.func_70106_y();
        frame(TickEvent.Phase.START);
        assertSame(self, mc.func_175606_aa());
        frame(TickEvent.Phase.END);
    }

    /**
     * B70, B71: every scene the renderers ask for loads (its OBJ is not shipped: it is logged and draws nothing), and so
     * does the silo interceptor's model. The loaders read files only; drawing is followed through the code, up to the
     * node lookups it makes before its first GL call.
     */
    @Test
    void everyVehicleMissileAndShellSceneLoads() throws Exception {
        HostLauncher.boot(true);
        Class<?> modernModel = Class.forName("com.calletec.wartecmod.port.client.AnimatedModernModel");
        Class<?> strategicModel = Class.forName("com.calletec.wartecmod.port.client.AnimatedStrategicModel");
        Method modern = modernModel.getDeclaredMethod("get", String.class);
        Method strategic = strategicModel.getDeclaredMethod("get", String.class);
        Field modernScene = modernModel.getDeclaredField("scene");
        Field strategicScene = strategicModel.getDeclaredField("scene");
        for (AccessibleObject o : List.of(modern, strategic, modernScene, strategicScene)) o.setAccessible(true);
        List<String> scenes = new ArrayList<>(List.of("interceptor", "tor_m1_rig", "pantsir_s2_rig", "patriot_rig", "s400_rig"));
        for (ModernVehicleProfile v : ModernVehicleProfile.values()) {
            // ModernModelRenderer: the Grad and HIMARS draw LOD 0 only, the Buk and Osa LODs 0 and 1, the rest 0 to 2.
            int lods = v == ModernVehicleProfile.GRAD || v == ModernVehicleProfile.HIMARS ? 1
                    : v == ModernVehicleProfile.BUK_M3 || v == ModernVehicleProfile.OSA ? 2 : 3;
            for (int lod = 0; lod < lods; lod++) {
                scenes.add(v.model + "_lod" + lod);
                // renderVehicle hangs a rocket on the LaunchSocket_NN of each loaded cell of a rocket launcher.
                AnimatedAssetScene scene = (AnimatedAssetScene) modernScene.get(modern.invoke(null, v.model + "_lod" + lod));
                if (v.isMlrs()) for (int slot = 0; slot < v.slots; slot++)
                    ModernLaunchGeometry.find(scene, String.format(Locale.ROOT, "LaunchSocket_%02d", slot + 1));
            }
        }
        for (ModernMissileProfile m : ModernMissileProfile.values()) {
            for (int lod = 0; lod < 3; lod++) scenes.add(m.model + "_lod" + lod);
            // renderNativeExhaust puts an armed missile's flame at its LOD 1 EngineExhaustSocket.
            if (!m.isMlrs()) ModernLaunchGeometry.find((AnimatedAssetScene) modernScene.get(modern.invoke(null, m.model + "_lod1")), "EngineExhaustSocket");
        }
        for (TubeArtilleryProfile p : TubeArtilleryProfile.values()) scenes.addAll(List.of(p.model + "_animated", p.model + "_shell"));
        for (String scene : scenes) modern.invoke(null, scene);
        for (StrategicSystemProfile system : StrategicSystemProfile.values()) {
            AnimatedAssetScene scene = (AnimatedAssetScene) strategicScene.get(strategic.invoke(null, system.getId() + "_missile"));
            // A TEL launching from either rail, and the flying missile (renderDetached, rail 0), pose the missile node.
            for (int slot = 0; slot < 2; slot++) TelLaunchGeometry.pose(scene, system, 1.0F, system.getSeparationTick(), slot);
        }
        Class.forName("com.calletec.wartecmod.port.client.SiloInterceptorModel", true, getClass().getClassLoader());
    }

    /** The HUD names every kind of ground vehicle in plain text, not by its translation key. */
    @Test
    void hudNamesEveryVehicleKind() throws Exception {
        World world = HostLauncher.boot(true).overworld;
        EntityWarTechGroundVehicle pantsir = new EntityWarTechGroundVehicle(world, WarTechEntityProfile.MOBILE_AIR_DEFENSE);
        pantsir.setVisual("", 1);
        for (EntityWarTechGroundVehicle v : List.of(new EntityWarTechGroundVehicle(world, WarTechEntityProfile.COMMAND_TRUCK),
                new EntityWarTechGroundVehicle(world, WarTechEntityProfile.MOBILE_ARTILLERY),
                new EntityWarTechGroundVehicle(world, WarTechEntityProfile.MOBILE_AIR_DEFENSE), pantsir))
            assertFalse(VehicleHud.name(v).startsWith("wartecmod."), VehicleHud.name(v));
    }
}

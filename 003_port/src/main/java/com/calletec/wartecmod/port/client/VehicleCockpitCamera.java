/*
 * Puts a hidden camera entity in place of the player as the view entity while the local player
 * rides a drivable ground vehicle. At the start of each render tick, onRender places the camera at
 * the driver's eye or on an orbit around the hull, saves and zeroes the player's rotation, and
 * forces the view setting to 0. At the end of the tick, mouse movement goes into the look offsets
 * and rotation and view setting are put back. clear undoes all of this when the ride, the vehicle
 * or the world ends.
 */
package com.calletec.wartecmod.port.client;

import com.mojang.authlib.GameProfile;
import com.calletec.wartecmod.port.entity.EntityWarTechGroundVehicle;
import com.calletec.wartecmod.port.entity.VehicleChassisProfile;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityOtherPlayerMP;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraftforge.client.event.EntityViewRenderEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.fml.common.eventhandler.EventPriority;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

public final class VehicleCockpitCamera
{
    /**
     * Last constructed handler, read by the static queries; until one exists they report view 0
     * and not inside.
     */
    private static VehicleCockpitCamera instance;
    private EntityWarTechGroundVehicle vehicle;
    private Camera camera;
    private final RemoteLookInput mouse = new RemoteLookInput();
    private float lookYaw;
    private float lookPitch;
    /**
     * The player's own view setting, copied before it is forced to 0 for the frame and written
     * back afterwards; 0 is the inside view and 2 turns the camera around.
     */
    private int requestedView;
    /**
     * Set from the end of start-phase setup until the end phase; while it is set, the view setting
     * holds 0 rather than the player's choice.
     */
    private boolean renderActive;
    private EntityPlayerSP inputPlayer;
    /**
     * Player rotation saved before the pitch is zeroed for mouse capture, and restored so camera
     * looking never turns the player.
     */
    private float savedYaw, savedPitch, savedPreviousYaw, savedPreviousPitch;
    /**
     * Hull yaw and clamped pitch of the current frame without look offsets, so consumeMouse can
     * rebuild the camera rotation after the offsets change.
     */
    private float frameYaw, framePitch;

    public VehicleCockpitCamera()
    {
        instance = this;
    }

    /**
     * True only for the vehicle being driven, during an active frame, in view 0.
     */
    public static boolean inside(EntityWarTechGroundVehicle entity)
    {
        return instance != null && instance.vehicle == entity && instance.renderActive
            && instance.requestedView == 0;
    }

    public static int viewMode()
    {
        return instance == null ? 0 : instance.requestedView;
    }

    /**
     * Restores input first; the view setting is written back only when a frame was active, since
     * otherwise it still holds the player's value. requestedView is kept.
     */
    private void clear(Minecraft client)
    {
        restoreInput();
        if (renderActive)
        {
            client.field_71474_y.field_74320_O = requestedView;
        }
        if (camera != null && client.func_175606_aa() == camera)
        {
            client.func_175607_a(client.field_71439_g);
        }
        vehicle = null;
        camera = null;
        renderActive = false;
        mouse.reset();
        lookPitch = 0.0F;
        lookYaw = 0.0F;
    }

    @SubscribeEvent
    public void onWorldUnload(WorldEvent.Unload event)
    {
        // Acts only for an unloading world with field_72995_K set.
        if (event.getWorld().field_72995_K) clear(Minecraft.func_71410_x());
    }

    @SubscribeEvent
    public void onRender(TickEvent.RenderTickEvent event)
    {
        Minecraft client = Minecraft.func_71410_x();
        if (event.phase == TickEvent.Phase.END)
        {
            // The frame's mouse movement is applied before the saved rotation goes back, so it
            // lands in lookYaw and lookPitch.
            if (renderActive)
            {
                consumeMouse(client);
                restoreInput();
                client.field_71474_y.field_74320_O = requestedView;
                renderActive = false;
            }
            return;
        }
        // A second start phase without an end phase neither sets up twice nor saves the
        // already-zeroed rotation.
        if (renderActive) return;
        // Any failing condition drops the camera and hands the view back to the player.
        if (client.field_71441_e == null || client.field_71439_g == null || RemoteControlClient.isActive()
            || !client.field_71439_g.func_70089_S()
            || !(client.field_71439_g.func_184187_bx() instanceof EntityWarTechGroundVehicle))
        {
            clear(client);
            return;
        }
        EntityWarTechGroundVehicle riding = (EntityWarTechGroundVehicle) client.field_71439_g.func_184187_bx();
        if (riding.field_70128_L || !VehicleChassisProfile.isDrivable(riding.getProfile()))
        {
            clear(client);
            return;
        }
        // A new camera is made when the vehicle changes, when none exists, or when the camera
        // belongs to another world.
        if (vehicle != riding || camera == null || camera.field_70170_p != client.field_71441_e)
        {
            clear(client);
            vehicle = riding;
            camera = new Camera(client.field_71441_e);
        }
        // Consume every queued press of the centre key.
        while (VehicleInputController.CENTER.func_151468_f()) { lookPitch = 0.0F; lookYaw = 0.0F; }
        requestedView = client.field_71474_y.field_74320_O;
        Vec3d center = vehicle.visualPosition(event.renderTickTime);
        VehicleChassisProfile profile = VehicleChassisProfile.of(vehicle);
        float bodyYaw = vehicle.visualYaw(event.renderTickTime);
        // This clamped pitch also feeds framePitch and the eye offset.
        float bodyPitch = MathHelper.func_76131_a(vehicle.visualPitch(event.renderTickTime), -12.0F, 12.0F);
        frameYaw = bodyYaw + profile.frontYaw;
        framePitch = bodyPitch;
        Vec3d eye = profile.eyes(bodyYaw, bodyPitch);
        Vec3d firstPerson = center.func_178787_e(eye);
        Vec3d camEye = firstPerson;
        // With bodyYaw 90, frontYaw 0 and lookYaw 30, the inside camera faces 120.
        float camYaw = bodyYaw + profile.frontYaw + lookYaw;
        float camPitch = bodyPitch + lookPitch;
        if (requestedView != 0)
        {
            double radians = Math.toRadians(camYaw);
            // The orbit radius is 0.85 of the hull length but at least 5, so length 10 gives 8.5
            // out and 2.295 up from a pivot 0.35 above field_70131_O; view 2 flips the horizontal
            // offset to the other side.
            double distance = Math.max(5.0D, profile.length * 0.85D);
            // Orbit around the hull, pulled in front of any block in the way.
            double direction = requestedView == 2 ? -1.0D : 1.0D;
            Vec3d pivot = center.func_72441_c(0.0D, vehicle.field_70131_O + 0.35D, 0.0D);
            camEye = pivot.func_72441_c(Math.sin(radians) * distance * direction,
                distance * 0.27D, -Math.cos(radians) * distance * direction);
            // On a block hit the eye moves to the hit point, then 0.35 back toward the pivot along
            // the ray, keeping it off the block face.
            RayTraceResult terrain = client.field_71441_e.func_147447_a(pivot, camEye, false, true, false);
            if (terrain != null && terrain.field_72313_a == RayTraceResult.Type.BLOCK)
            {
                Vec3d normal = camEye.func_178788_d(pivot).func_72432_b();
                camEye = terrain.field_72307_f.func_178788_d(normal.func_186678_a(0.35D));
            }
            if (requestedView == 2) camYaw += 180.0F;
            // Outside views ignore the hull pitch and look down 17 degrees plus the pitch offset,
            // clamped to -45..65.
            camPitch = MathHelper.func_76131_a(17.0F + lookPitch, -45.0F, 65.0F);
        }
        camera.func_70107_b(camEye.field_72450_a, camEye.field_72448_b, camEye.field_72449_c);
        // All copies of each coordinate and angle get the same value, so whichever one the
        // renderer reads gives this frame's pose.
        camera.field_70169_q = camera.field_70142_S = camEye.field_72450_a;
        camera.field_70167_r = camera.field_70137_T = camEye.field_72448_b;
        camera.field_70166_s = camera.field_70136_U = camEye.field_72449_c;
        camera.field_70177_z = camera.field_70126_B = camera.field_70759_as = camYaw;
        camera.field_70125_A = camera.field_70127_C = camPitch;
        inputPlayer = client.field_71439_g;
        savedYaw = inputPlayer.field_70177_z;
        savedPitch = inputPlayer.field_70125_A;
        savedPreviousYaw = inputPlayer.field_70126_B;
        savedPreviousPitch = inputPlayer.field_70127_C;
        // The zeroed pitch gives mouse input a neutral start; restoreInput puts the saved values
        // back.
        inputPlayer.field_70127_C = inputPlayer.field_70125_A = 0.0F;
        // Capture begins only when no screen is open and field_71415_G is set.
        mouse.begin(inputPlayer, inputPlayer.field_70177_z, 0.0F,
            client.field_71462_r == null && client.field_71415_G);
        // The orbit is already built into camEye, so the view setting is 0 for this frame; the end
        // phase writes requestedView back.
        client.field_71474_y.field_74320_O = 0;
        renderActive = true;
        client.func_175607_a(camera);
    }

    /**
     * Called from both onCameraSetup and the end phase; returns unchanged if the player was
     * replaced or mouse.consume reports nothing. Offsets add up and clamp, so lookYaw 110 plus a
     * delta of 20 stays at 120.
     */
    private void consumeMouse(Minecraft client)
    {
        if (client.field_71439_g != inputPlayer || !mouse.consume(
            inputPlayer, inputPlayer.field_70177_z, inputPlayer.field_70125_A)) return;
        lookYaw = MathHelper.func_76131_a(lookYaw + mouse.yawDelta(), -120.0F, 120.0F);
        lookPitch = MathHelper.func_76131_a(lookPitch + mouse.pitchDelta(), -48.0F, 55.0F);
        camera.field_70126_B = camera.field_70177_z = frameYaw + lookYaw
            + (requestedView == 2 ? 180 : 0);
        camera.field_70127_C = camera.field_70125_A = requestedView == 0
            ? framePitch + lookPitch
            : MathHelper.func_76131_a(17.0F + lookPitch, -45.0F, 65.0F);
    }

    /**
     * Clearing inputPlayer means a second call only resets the mouse.
     */
    private void restoreInput()
    {
        if (inputPlayer != null)
        {
            inputPlayer.field_70177_z = savedYaw;
            inputPlayer.field_70125_A = savedPitch;
            inputPlayer.field_70126_B = savedPreviousYaw;
            inputPlayer.field_70127_C = savedPreviousPitch;
            inputPlayer = null;
        }
        mouse.reset();
    }

    /**
     * Lowest priority lets this run after other handlers, and the rotation includes any mouse
     * movement consumed just now.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onCameraSetup(EntityViewRenderEvent.CameraSetup event)
    {
        if (!renderActive || event.getEntity() != camera) return;
        consumeMouse(Minecraft.func_71410_x());
        event.setYaw(camera.field_70177_z + 180.0F);
        event.setPitch(camera.field_70125_A);
        event.setRoll(0.0F);
    }

    @SubscribeEvent
    public void onHand(RenderHandEvent event)
    {
        // Hands stay hidden in every view while a vehicle is held, not only in the inside view.
        if (vehicle != null) event.setCanceled(true);
    }

    // Hide the local player's body while viewing from inside the vehicle.
    @SubscribeEvent
    public void onPlayer(RenderPlayerEvent.Pre event)
    {
        if (inside(vehicle) && event.getEntityPlayer() == Minecraft.func_71410_x().field_71439_g)
            event.setCanceled(true);
    }

    /**
     * Camera entity with zero size, zero eye height and an empty update, so it stays exactly where
     * onRender places it.
     */
    private static final class Camera extends EntityOtherPlayerMP
    {
        Camera(World world)
        {
            // Fixed identity, so every camera is created with the same profile.
            super(world, new GameProfile(new UUID(24560144830776136L, 85L), "VehicleCamera"));
            func_70105_a(0.0F, 0.0F);
            field_70145_X = true;
            func_82142_c(true);
        }

        @Override public void func_70071_h_() {}
        @Override public float func_70047_e() { return 0.0F; }
    }
}

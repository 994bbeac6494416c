/*
 * Sends remote-flight input and moves the camera for a vehicle controlled from the client. A
 * static vehicle id of -1 means no link. setRemoteVehicle starts or ends a link, and the client
 * tick handler then follows the vehicle with the camera. It samples the movement bindings and
 * three mod keys, and sends them to the server as a remote-input packet. The HUD handler draws
 * status text while the linked vehicle is present. The camera type saved on attach is restored
 * when the link ends or the vehicle stays missing.
 */
package com.calletec.reforged.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.calletec.reforged.entity.WarVehicleEntity;
import com.calletec.reforged.network.WarTechNetwork;

import net.minecraft.ChatFormatting;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-side remote-flight key capture, camera handling and HUD. */
public final class ClientControlEvents {
    private static final String CATEGORY = "key.categories.wartecmod";
    /**
     * Default key codes; all three can be rebound under the mod's key category once registered.
     */
    private static final KeyMapping FIRE = key("key.wartecmod.fire", 82); // R
    private static final KeyMapping FLARE = key("key.wartecmod.flare", 71); // G
    private static final KeyMapping EXIT = key("key.wartecmod.exit_remote", 88); // X
    private static int remoteVehicleId = -1;
    /**
     * Counts consecutive ticks in which the linked vehicle is absent or dead, giving a grace
     * period before the link is dropped.
     */
    private static int missingVehicleTicks;
    private static int packetCooldown;
    private static boolean cameraAttached;
    /**
     * Null means no camera type is saved, so the next attach may record the current one.
     */
    private static CameraType previousCameraType;

    private ClientControlEvents() {
    }

    private static KeyMapping key(String name, int key) {
        return new KeyMapping(name, InputConstants.Type.KEYSYM, key, CATEGORY);
    }

    public static void setRemoteVehicle(int entityId) {
        // A negative id closes the link, so the player's camera is given back before the id is
        // cleared. Resetting cameraAttached makes the next tick reattach to a new vehicle.
        if (entityId < 0) restoreCamera();
        remoteVehicleId = entityId;
        missingVehicleTicks = 0;
        cameraAttached = false;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ != null) {
            minecraft.f_91074_.m_5661_(entityId >= 0
                    ? Component.m_237113_("WarTech remote link established - camera following aircraft; R fire, G countermeasures, X disconnect")
                            .m_130940_(ChatFormatting.GREEN)
                    : Component.m_237113_("WarTech remote link closed").m_130940_(ChatFormatting.YELLOW), false);
        }
    }

    private static void attachCamera(Minecraft minecraft, WarVehicleEntity vehicle) {
        if (!cameraAttached) {
            // The camera type is saved only if none is stored yet, so attaching again never
            // overwrites it with third person.
            if (previousCameraType == null) previousCameraType = minecraft.f_91066_.m_92176_();
            minecraft.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
            cameraAttached = true;
        }
        if (minecraft.m_91288_() != vehicle) minecraft.m_91118_(vehicle);
    }

    private static void restoreCamera() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ != null) minecraft.m_91118_(minecraft.f_91074_);
        // Clearing the saved type afterwards lets the next link record whatever camera type is
        // current then.
        if (previousCameraType != null) minecraft.f_91066_.m_92157_(previousCameraType);
        previousCameraType = null;
        cameraAttached = false;
    }

    @Mod.EventBusSubscriber(modid = "wartecmod", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ModEvents {
        private ModEvents() {
        }

        @SubscribeEvent
        public static void registerKeys(RegisterKeyMappingsEvent event) {
            event.register(FIRE);
            event.register(FLARE);
            event.register(EXIT);
        }
    }

    @Mod.EventBusSubscriber(modid = "wartecmod", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static final class ForgeEvents {
        private ForgeEvents() {
        }

        @SubscribeEvent
        public static void clientTick(TickEvent.ClientTickEvent event) {
            if (event.phase != TickEvent.Phase.END || remoteVehicleId < 0) return;
            Minecraft minecraft = Minecraft.m_91087_();
            // Without a player or level, as after leaving a world, the link is dropped at once.
            if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
                remoteVehicleId = -1;
                restoreCamera();
                return;
            }
            if (!(minecraft.f_91073_.m_6815_(remoteVehicleId) instanceof WarVehicleEntity vehicle)
                    || !vehicle.m_6084_()) {
                // A vehicle that is absent or dead is tolerated for up to 100 consecutive ticks.
                // The link is dropped on the 101st, and no input is sent in the meantime.
                if (++missingVehicleTicks > 100) {
                    remoteVehicleId = -1;
                    restoreCamera();
                }
                return;
            }
            missingVehicleTicks = 0;
            attachCamera(minecraft, vehicle);

            // Each axis is +1, -1 or 0 from a pair of opposing bindings. Holding both keys of a
            // pair cancels to 0.
            float forward = (minecraft.f_91066_.f_92085_.m_90857_() ? 1 : 0)
                    - (minecraft.f_91066_.f_92087_.m_90857_() ? 1 : 0);
            float strafe = (minecraft.f_91066_.f_92086_.m_90857_() ? 1 : 0)
                    - (minecraft.f_91066_.f_92088_.m_90857_() ? 1 : 0);
            float vertical = (minecraft.f_91066_.f_92089_.m_90857_() ? 1 : 0)
                    - (minecraft.f_91066_.f_92090_.m_90857_() ? 1 : 0);
            // Each call consumes one queued click, so one press of a mod key is sent once, not
            // every tick while held.
            boolean fire = FIRE.m_90859_();
            boolean flare = FLARE.m_90859_();
            boolean exit = EXIT.m_90859_();
            // With the post-decrement and reset to 1, idle input is sent every second tick. For
            // example, cooldown 1 fails the test and becomes 0, then 0 passes and sends. A fire,
            // flare or exit press sends at once. The vehicle's own rotation values go with the
            // packet.
            if (packetCooldown-- <= 0 || fire || flare || exit) {
                packetCooldown = 1;
                WarTechNetwork.sendRemoteInput(remoteVehicleId, forward, strafe, vertical, vehicle.m_146908_(),
                        vehicle.m_146909_(), fire, flare, exit);
            }
        }

        @SubscribeEvent
        public static void renderHud(RenderGuiOverlayEvent.Post event) {
            // Text is drawn only while the linked vehicle exists in the client level, even in the
            // grace period while it is dead. The three lines are centred at heights 8, 20 and 32.
            if (remoteVehicleId < 0) return;
            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft.f_91073_ == null
                    || !(minecraft.f_91073_.m_6815_(remoteVehicleId) instanceof WarVehicleEntity vehicle)) return;
            int centre = event.getWindow().m_85445_() / 2;
            event.getGuiGraphics().m_280137_(minecraft.f_91062_, "WARTECH REMOTE CONTROL", centre, 8, 0x62FF8E);
            event.getGuiGraphics().m_280137_(minecraft.f_91062_, vehicle.statusLine(), centre, 20, 0xE7FFF0);
            event.getGuiGraphics().m_280137_(minecraft.f_91062_,
                    "WASD steer  SPACE/SHIFT altitude  R fire  G flares  X exit", centre, 32, 0xB8C9BF);
        }
    }
}

/*
 * Client tick handler for players riding a ground vehicle. At the end of each tick, if a player is
 * riding such a vehicle and no screen is open, a PANEL press is sent as an interaction with the
 * vehicle and the tick's work stops there. Otherwise, only when the player is the controlling
 * passenger, it sends a VehicleInputMessage with the two movement values, the brake and park
 * flags, and a rising sequence number. register adds the three key bindings through Forge's
 * ClientRegistry.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.entity.EntityWarTechGroundVehicle;
import com.calletec.wartecmod.port.network.VehicleInputMessage;
import com.calletec.wartecmod.port.network.WarTechNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.util.EnumHand;
import net.minecraftforge.fml.client.registry.ClientRegistry;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;

/**
 * The driver's side of a ground vehicle: each client tick the driver's movement keys go to the server
 * as a {@link VehicleInputMessage} (jump brakes, PARK toggles the parking brake), PANEL opens the
 * vehicle's panel as a right click on it would, and CENTER recentres the cockpit view.
 */
@Mod.EventBusSubscriber(modid = "wartecmod", value = Side.CLIENT)
public final class VehicleInputController {
    public static final KeyBinding PANEL = new KeyBinding("wartecmod.vehicle.key.panel", 37, "WarTech Reforged");
    public static final KeyBinding PARK = new KeyBinding("wartecmod.vehicle.key.park", 48, "WarTech Reforged");
    public static final KeyBinding CENTER = new KeyBinding("wartecmod.vehicle.key.center", 44, "WarTech Reforged");
    /**
     * Incremented before each send, so the first message carries 1. It is only ever incremented,
     * so it keeps counting across vehicles and sessions for as long as the client runs.
     */
    private static int sequence;

    private VehicleInputController() { }

    public static void register() {
        ClientRegistry.registerKeyBinding(PANEL);
        ClientRegistry.registerKeyBinding(PARK);
        ClientRegistry.registerKeyBinding(CENTER);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        Minecraft mc = Minecraft.func_71410_x();
        // Only the END phase passes, so this work runs once per client tick.
        if (event.phase != TickEvent.Phase.END || mc.field_71439_g == null || mc.field_71462_r != null
                || !(mc.field_71439_g.func_184187_bx() instanceof EntityWarTechGroundVehicle)) return;
        EntityWarTechGroundVehicle vehicle = (EntityWarTechGroundVehicle) mc.field_71439_g.func_184187_bx();
        if (PANEL.func_151468_f()) {
            mc.field_71442_b.func_187097_a(mc.field_71439_g, vehicle, EnumHand.MAIN_HAND);
            // On a tick that opens the panel, no movement message is sent.
            return;
        }
        // A passenger who is not the controller can open the panel but never sends input.
        if (vehicle.func_184179_bs() != mc.field_71439_g) return;
        // Holding jump sets FLAG_BRAKE, and the flags combine by OR; for example, jump held
        // together with a PARK press sends FLAG_BRAKE | FLAG_PARK.
        int flags = (mc.field_71439_g.field_71158_b.field_78901_c ? EntityWarTechGroundVehicle.FLAG_BRAKE : 0)
                | (PARK.func_151468_f() ? EntityWarTechGroundVehicle.FLAG_PARK : 0);
        // The vehicle is identified by its entity id, and the two movement values are sent exactly
        // as the player's input holds them.
        WarTechNetwork.CHANNEL.sendToServer(new VehicleInputMessage(vehicle.func_145782_y(), mc.field_71439_g.field_71158_b.field_192832_b,
                mc.field_71439_g.field_71158_b.field_78902_a, flags, ++sequence));
    }
}

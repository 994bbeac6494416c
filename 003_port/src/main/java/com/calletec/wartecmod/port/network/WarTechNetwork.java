package com.calletec.wartecmod.port.network;

import com.calletec.wartecmod.port.garrison.GarrisonMessage;
import com.calletec.wartecmod.port.garrison.GarrisonPlacementMessage;
import com.calletec.wartecmod.port.garrison.GarrisonSnapshot;
import com.calletec.wartecmod.port.infantry.InfantryEventMessage;

import net.minecraftforge.fml.common.network.NetworkRegistry;
import net.minecraftforge.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import net.minecraftforge.fml.relauncher.Side;

/**
 * The mod's network channel. Each message keeps a fixed discriminator; a message that travels both
 * ways is registered once per side under the same one.
 */
public final class WarTechNetwork {
    public static final SimpleNetworkWrapper CHANNEL = NetworkRegistry.INSTANCE.newSimpleChannel("wartecmod");

    private WarTechNetwork() { }

    /**
     * Discriminators still free for their messages: 0 InfantryAction (server).
     */
    public static void register() {
        CHANNEL.registerMessage(InfantryEventMessage.Handler.class, InfantryEventMessage.class, 1, Side.CLIENT);
        CHANNEL.registerMessage(GarrisonMessage.Handler.class, GarrisonMessage.class, 2, Side.SERVER);
        CHANNEL.registerMessage(GarrisonSnapshot.Handler.class, GarrisonSnapshot.class, 3, Side.CLIENT);
        CHANNEL.registerMessage(GarrisonPlacementMessage.Server.class, GarrisonPlacementMessage.class, 4, Side.SERVER);
        CHANNEL.registerMessage(GarrisonPlacementMessage.Client.class, GarrisonPlacementMessage.class, 4, Side.CLIENT);
        CHANNEL.registerMessage(WarTechOptionsRequest.Handler.class, WarTechOptionsRequest.class, 5, Side.SERVER);
        CHANNEL.registerMessage(WarTechOptionsState.Handler.class, WarTechOptionsState.class, 6, Side.CLIENT);
        CHANNEL.registerMessage(ModernTargetMessage.Handler.class, ModernTargetMessage.class, 7, Side.SERVER);
        CHANNEL.registerMessage(VehicleInputMessage.Handler.class, VehicleInputMessage.class, 8, Side.SERVER);
        CHANNEL.registerMessage(TelTargetMessage.Handler.class, TelTargetMessage.class, 9, Side.SERVER);
        CHANNEL.registerMessage(SiloActionMessage.Handler.class, SiloActionMessage.class, 10, Side.SERVER);
        CHANNEL.registerMessage(FactionCommandRequestMessage.Handler.class, FactionCommandRequestMessage.class, 11, Side.SERVER);
        CHANNEL.registerMessage(FactionCommandSnapshotMessage.Handler.class, FactionCommandSnapshotMessage.class, 12, Side.CLIENT);
        CHANNEL.registerMessage(PlanningRequestMessage.Handler.class, PlanningRequestMessage.class, 13, Side.SERVER);
        CHANNEL.registerMessage(PlanningSnapshotMessage.Handler.class, PlanningSnapshotMessage.class, 14, Side.CLIENT);
        CHANNEL.registerMessage(UavMissionMessage.Handler.class, UavMissionMessage.class, 15, Side.SERVER);
        CHANNEL.registerMessage(IffSelectMessage.Handler.class, IffSelectMessage.class, 16, Side.SERVER);
    }
}

package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.entity.EntityWarTechBase;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.Entity;

/** Whether the client is flying or driving a machine by remote control, viewing through it. */
public final class RemoteControlClient {
    private RemoteControlClient() { }

    public static boolean isActive() {
        Entity view = Minecraft.func_71410_x().func_175606_aa();
        return view instanceof EntityWarTechBase && ((EntityWarTechBase) view).isRemoteControlled();
    }
}

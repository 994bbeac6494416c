/*
 * Registers a client-side block colour handler for the silo light block, tinting it from its MODE
 * property.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.content.SiloLightBlock;
import com.calletec.wartecmod.port.content.WarTechContent;

import net.minecraft.block.properties.IProperty;
import net.minecraftforge.client.event.ColorHandlerEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;

@Mod.EventBusSubscriber(modid = "wartecmod", value = Side.CLIENT)
public final class SiloClientDecor {
    @SubscribeEvent
    public static void colors(ColorHandlerEvent.Block event) {
        event.getBlockColors().func_186722_a(
                (state, world, pos, index) -> {
                    // Mode 1 gives an amber tint, mode 2 a dark orange, and any other mode white,
                    // which leaves the texture untinted; the tint index is ignored, so every
                    // tinted face gets the same colour.
                    int mode = (Integer) state.func_177229_b((IProperty) SiloLightBlock.MODE);
                    return mode == 1 ? 0xFFAA20 : mode == 2 ? 0xB84C08 : 0xFFFFFF;
                }, WarTechContent.SILO_LIGHT);
    }
}

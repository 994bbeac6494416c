/*
 * Registers a block colour handler that tints silo lights by their MODE property: mode 1 and mode
 * 2 each return a fixed orange tint, and any other mode returns white. The tint index is ignored,
 * so every tinted face of the block gets the same colour.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.content.SiloLightBlock;
import com.calletec.wartecmod.port.content.WarTechContent;

import net.minecraft.block.Block;
import net.minecraftforge.client.event.ColorHandlerEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;

@Mod.EventBusSubscriber(modid="wartecmod",value=Side.CLIENT)
public final class SiloClientDecor {
    @SubscribeEvent
    public static void colors(ColorHandlerEvent.Block event){
        event.getBlockColors().func_186722_a((state,world,pos,index)->{
            int mode=state.func_177229_b(SiloLightBlock.MODE);
            if(mode==1)return 0xFFAA20;
            if(mode==2)return 0xB84C08;
            return 0xFFFFFF;
        },new Block[]{WarTechContent.SILO_LIGHT});
    }
}

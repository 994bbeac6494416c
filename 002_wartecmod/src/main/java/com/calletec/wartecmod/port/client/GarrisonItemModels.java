/*
 * Registers inventory model locations for the stationed-personnel items and block items when
 * models are registered. Plain items and the three blocks' items use their registry names at
 * metadata 0. The spawn item gets one model per role, keyed by the role's ordinal as metadata,
 * plus two fixed rank models at metadata 100 and 101.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.garrison.GarrisonContent;
import com.calletec.wartecmod.port.garrison.GarrisonRole;

import java.util.Locale;

import net.minecraft.block.Block;
import net.minecraft.client.renderer.block.model.ModelResourceLocation;
import net.minecraft.item.Item;
import net.minecraftforge.client.event.ModelRegistryEvent;
import net.minecraftforge.client.model.ModelLoader;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;

/** Client-only MRL binding for the shared stationed-personnel items and block registry models. */
@Mod.EventBusSubscriber(modid = "wartecmod", value = Side.CLIENT)
public final class GarrisonItemModels
{
    @SubscribeEvent
    public static void models(ModelRegistryEvent e)
    {
        for (Item item : new Item[] {GarrisonContent.TABLET, GarrisonContent.GUIDE, GarrisonContent.CONTRACT,
            GarrisonContent.PASS, GarrisonContent.REPAIR, GarrisonContent.MEDICINE, GarrisonContent.ROUND,
            GarrisonContent.CARBINE})
        {
            ModelLoader.setCustomModelResourceLocation(item, 0,
                new ModelResourceLocation(item.getRegistryName(), "inventory"));
        }
        for (Block b : new Block[] {GarrisonContent.BARRACKS, GarrisonContent.CHECKPOINT, GarrisonContent.FIELD_HQ})
        {
            // Each block is bound through its item form, so its inventory model follows the
            // block's registry name.
            ModelLoader.setCustomModelResourceLocation(Item.getItemFromBlock(b), 0,
                new ModelResourceLocation(b.getRegistryName(), "inventory"));
        }
        // The metadata is the role's ordinal, so reordering the roles changes which model each
        // spawn stack shows; the model name is the role name in lower case.
        for (GarrisonRole r : GarrisonRole.values())
        {
            ModelLoader.setCustomModelResourceLocation(GarrisonContent.SPAWN, r.ordinal(),
                new ModelResourceLocation("wartecmod:garrison_spawn_" + r.name().toLowerCase(Locale.ROOT), "inventory"));
        }
        // The fixed metadata 100 and 101 sit apart from the ordinal entries above, which start at
        // 0.
        ModelLoader.setCustomModelResourceLocation(GarrisonContent.SPAWN, 100,
            new ModelResourceLocation("wartecmod:garrison_spawn_lieutenant", "inventory"));
        ModelLoader.setCustomModelResourceLocation(GarrisonContent.SPAWN, 101,
            new ModelResourceLocation("wartecmod:garrison_spawn_colonel", "inventory"));
    }

}

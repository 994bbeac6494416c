/*
 * Item renderer that moves to the centre of the unit item cube and chooses a model by the item's
 * class. Missile items draw by their modern missile type, and deploy items draw by vehicle profile
 * first and tube-artillery profile second. Every other item draws as a SAM rig with no tile. One
 * push/pop pair surrounds all branches, so any transform made in a branch ends with the item.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.content.DeployableItem;
import com.calletec.wartecmod.port.content.MissileItem;
import com.calletec.wartecmod.port.content.WarTechContent;
import com.calletec.wartecmod.port.entity.ModernMissileProfile;
import com.calletec.wartecmod.port.entity.ModernVehicleProfile;
import com.calletec.wartecmod.port.entity.TubeArtilleryProfile;
import com.calletec.wartecmod.port.entity.WarTechEntityProfile;

import net.minecraft.client.renderer.tileentity.TileEntityItemStackRenderer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

import org.lwjgl.opengl.GL11;

/**
 * Held and inventory look of the deploy items, rounds and SAM launchers: the same models as in
 * the world, posed at rest by their drivers' item paths.
 */
final class RenderWarTechItem extends TileEntityItemStackRenderer {
    @Override
    public void func_192838_a(ItemStack stack, float partialTicks) {
        Item item = stack.func_77973_b();
        GL11.glPushMatrix();
        GL11.glTranslatef(0.5F, 0.5F, 0.5F);
        if (item instanceof MissileItem) {
            ModernMissileProfile type = ModernMissileProfile.of(((MissileItem) item).getProfile());
            // A missile item whose profile has no modern type draws nothing.
            if (type != null) ModernModelRenderer.renderItem(type);
        } else if (item instanceof DeployableItem) {
            WarTechEntityProfile profile = ((DeployableItem) item).getProfile();
            // The vehicle profile is checked first, so a profile that matches both a vehicle and
            // tube artillery is drawn as a vehicle.
            if (ModernVehicleProfile.of(profile) != null) ModernModelRenderer.renderVehicleItem(ModernVehicleProfile.of(profile));
            else if (TubeArtilleryProfile.of(profile) != null) TubeArtilleryRenderer.item(TubeArtilleryProfile.of(profile));
        } else {
            // Every item not matched above draws as a rig at rest: the Patriot rig for the Patriot
            // launcher's item and the other rig for any other item, with a null tile and a partial
            // tick of 0.
            LegacySamRenderer.render(item == Item.func_150898_a(WarTechContent.PATRIOT_LAUNCHER), null, 0.0F);
        }
        GL11.glPopMatrix();
    }
}

/*
 * Draws the ammunition items accepted by handles at a shared inventory angle, scaled so each
 * item's extent spans 0.78 units. Loose rounds (ROUND9, ROUNDR) use the cartridge group of
 * InfantryMesh. Magazines, the belt, the grenade and the missile tube are drawn from a new stack
 * of the matching gun, rendering only one named group of that gun's SmallarmsModel. For magazines
 * and the belt, the ammo stack's NBT is placed under "Magazine" in the gun's state so the gun
 * model shows it. render relies on handles having returned true; any other item takes the IGLA
 * branch of each choice below.
 */
package com.calletec.wartecmod.port.client;

import com.google.gson.JsonArray;
import com.calletec.wartecmod.port.infantry.InfantryContent;
import com.calletec.wartecmod.port.infantry.InfantryWeapons;

import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

final class ArsenalAmmoRenderer {
    /**
     * True for the seven ammo items that render knows how to place.
     */
    static boolean handles(ItemStack stack) {
        Item item = stack.func_77973_b();
        return item == InfantryContent.MAGPM
                || item == InfantryContent.MAGSVD
                || item == InfantryContent.BELTPKM
                || item == InfantryContent.GRENADE
                || item == InfantryContent.IGLATUBE
                || item == InfantryContent.ROUND9
                || item == InfantryContent.ROUNDR;
    }

    static void render(ItemStack stack) {
        // Common placement and tilt shared by every handled item; the per-item scaling and
        // centring below are applied on top of it.
        GlStateManager.func_179137_b(0.5D, 0.5D, 0.5D);
        GlStateManager.func_179114_b(-25.0F, 0.0F, 0.0F, 1.0F);
        GlStateManager.func_179114_b(12.0F, 1.0F, 0.0F, 0.0F);
        GlStateManager.func_179114_b(65.0F, 0.0F, 1.0F, 0.0F);
        GlStateManager.func_179129_p();
        GlStateManager.func_179108_z();
        GlStateManager.func_179098_w();
        RenderHelper.func_74519_b();
        Item item = stack.func_77973_b();
        if (item == InfantryContent.ROUND9 || item == InfantryContent.ROUNDR) {
            // Extent of each cartridge mesh. The factor 0.78 / length makes that extent span 0.78:
            // ROUND9 gives about 34.3 and ROUNDR about 15.4.
            double length = item == InfantryContent.ROUND9 ? 0.022725000000000002D : 0.0505D;
            double normalize = 0.78D / length;
            GlStateManager.func_179139_a(normalize, normalize, normalize);
            // ROUND9 is also scaled by 0.45 on the third axis only, while ROUNDR keeps the mesh's
            // proportions.
            GlStateManager.func_179139_a(1.0D, 1.0D, item == InfantryContent.ROUND9 ? 0.45D : 1.0D);
            GlStateManager.func_179137_b(0.0D, 0.0D, 0.00675D);
            // Highlights are turned on only for the cartridge group and turned off again straight
            // after.
            InfantryMesh.highlights(true);
            InfantryMesh.group("cartridge");
            InfantryMesh.highlights(false);
            return;
        }
        boolean round = item == InfantryContent.GRENADE || item == InfantryContent.IGLATUBE;
        // Maps each ammo item to the gun whose model holds its mesh; an unmatched item ends on
        // IGLA.
        Item gunItem = item == InfantryContent.MAGPM ? InfantryContent.PM
                : item == InfantryContent.MAGSVD ? InfantryContent.SVD
                : item == InfantryContent.BELTPKM ? InfantryContent.PKM
                : item == InfantryContent.GRENADE ? InfantryContent.RPG : InfantryContent.IGLA;
        ItemStack gun = new ItemStack(gunItem);
        // Magazines and the belt put a compound built from the ammo stack under "Magazine" in the
        // fresh gun's state, so the gun model can draw that magazine's contents.
        if (!round) {
            NBTTagCompound root = InfantryWeapons.state(gun);
            NBTTagCompound child = stack.func_77955_b(new NBTTagCompound());
            root.func_74782_a("Magazine", child);
        }
        SmallarmsModel model = SmallarmsModel.first(gun);
        // Grenade and tube use the gun's normal frame at partial 0 without animation; the others
        // use the inventory frame.
        SmallarmsModel.Frame frame = round ? model.frame(gun, 0.0F, false) : model.inventoryFrame(gun);
        String group = item == InfantryContent.BELTPKM ? "AmmoBox"
                : item == InfantryContent.GRENADE ? "LoadedRound"
                : item == InfantryContent.IGLATUBE ? "PreviewMissile" : "Magazine";
        double length;
        double x;
        double y;
        double z;
        if (round) {
            int id = frame.pose.find(group);
            // The gun's frame can leave this group at zero scale, so it is forced back to 1 and
            // the pose is re-solved before drawing.
            frame.pose.s[id] = new double[]{1.0D, 1.0D, 1.0D};
            frame.pose.solve();
            // Centre is the midpoint of projectile_bounds and length is its largest axis extent.
            // For example, min (0,0,-1) and max (0.2,0.2,1) give centre (0.1,0.1,0) and length 2.
            JsonArray bounds = model.data.getAsJsonArray("projectile_bounds");
            JsonArray minimum = bounds.get(0).getAsJsonArray();
            JsonArray maximum = bounds.get(1).getAsJsonArray();
            x = (minimum.get(0).getAsDouble() + maximum.get(0).getAsDouble()) * 0.5D;
            y = (minimum.get(1).getAsDouble() + maximum.get(1).getAsDouble()) * 0.5D;
            z = (minimum.get(2).getAsDouble() + maximum.get(2).getAsDouble()) * 0.5D;
            length = 0.0D;
            for (int i = 0; i < 3; i++) {
                length = Math.max(length, maximum.get(i).getAsDouble() - minimum.get(i).getAsDouble());
            }
        } else if (item == InfantryContent.MAGPM) {
            x = 0.012D;
            y = -0.0720037392D;
            z = 0.1079295381D;
            length = 0.1015836271;
        } else if (item == InfantryContent.MAGSVD) {
            x = 0.012D;
            y = -0.0844248441D;
            z = -0.1143309256D;
            length = 0.1822496853;
        } else {
            x = 0.0323500294D;
            y = -0.126249994D;
            z = -0.0831500278D;
            length = 0.1957000381;
        }
        // The chosen centre is moved onto the earlier placement point after scaling. For example,
        // MAGPM's extent of 0.1016 gives a factor of about 7.68.
        double normalize = 0.78D / length;
        GlStateManager.func_179139_a(normalize, normalize, normalize);
        GlStateManager.func_179137_b(-x, -y, -z);
        model.render(frame, false, group);
    }
}

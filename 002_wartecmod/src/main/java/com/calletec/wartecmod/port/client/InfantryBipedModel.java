/*
 * Player model whose arms and sleeves are InfantryArmRig parts. pose, also used by the armor
 * layer, activates the rigs for entities holding an infantry weapon unless driving is true. It
 * then aims each hand at a weapon animation socket, mapped through an InfantryPose frame. After
 * posing, sleeves copy the arms' angles and rig fields so both layers match.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.entity.EntityWarTechGroundVehicle;
import com.calletec.wartecmod.port.entity.WarTechEntityProfile;
import com.calletec.wartecmod.port.garrison.EntityGarrisonNpc;
import com.calletec.wartecmod.port.infantry.InfantryContent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.model.ModelPlayer;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;

/** Player model whose arms reach for the grip points of the held infantry weapon. */
public final class InfantryBipedModel extends ModelPlayer {
    public InfantryBipedModel(boolean slim) {
        super(0.0F, slim);
        field_178723_h = new InfantryArmRig(this, false, false, slim, 0.0F, false);
        field_178724_i = new InfantryArmRig(this, true, false, slim, 0.0F, false);
        // Sleeves use the overlay texture offsets and a .25 inflation.
        field_178732_b = new InfantryArmRig(this, false, true, slim, 0.25F, false);
        field_178734_a = new InfantryArmRig(this, true, true, slim, 0.25F, false);
    }

    @Override public void func_78087_a(float limb, float amount, float age, float yaw, float pitch, float scale, Entity entity) {
        super.func_78087_a(limb, amount, age, yaw, pitch, scale, entity);
        if (!(entity instanceof EntityLivingBase)) return;
        pose(this, (EntityLivingBase) entity, yaw, pitch);
        // Copying angles does not carry the rig flag or target, so copyRig copies those as well;
        // otherwise sleeves would draw as straight boxes.
        func_178685_a(field_178723_h, field_178732_b); func_178685_a(field_178724_i, field_178734_a);
        copyRig(field_178723_h, field_178732_b); copyRig(field_178724_i, field_178734_a);
    }

    private static void copyRig(ModelRenderer from, ModelRenderer to) {
        if (from instanceof InfantryArmRig && to instanceof InfantryArmRig) {
            ((InfantryArmRig) to).active = ((InfantryArmRig) from).active;
            ((InfantryArmRig) to).target = ((InfantryArmRig) from).target;
        }
    }

    /**
     * True only for a garrison NPC riding a ground vehicle with the command truck profile and a
     * transport seat of 0 or less; these riders keep normal arms.
     */
    static boolean driving(EntityLivingBase entity) { return entity instanceof EntityGarrisonNpc && entity.func_184187_bx() instanceof EntityWarTechGroundVehicle && ((EntityWarTechGroundVehicle) entity.func_184187_bx()).getProfile() == WarTechEntityProfile.COMMAND_TRUCK && ((EntityGarrisonNpc) entity).transportSeat() <= 0; }

    static void pose(ModelBiped model, EntityLivingBase entity, float yaw, float pitch) {
        ItemStack gun = entity.func_184614_ca();
        boolean enabled = InfantryContent.weapon(gun) && !driving(entity);
        // Active is set on every call, so the arms return to normal once the weapon is gone, and
        // the old target is ignored.
        for (ModelRenderer arm : new ModelRenderer[] { model.field_178723_h, model.field_178724_i }) if (arm instanceof InfantryArmRig) ((InfantryArmRig) arm).active = enabled;
        if (!enabled) return;
        InfantryPose frame = new InfantryPose(entity, yaw, pitch);
        // Entities more than 12 blocks from the view entity (squared distance 144) are drawn with
        // the far animation model.
        boolean far = Minecraft.func_71410_x().func_175606_aa() != null && entity.func_70068_e(Minecraft.func_71410_x().func_175606_aa()) > 144;
        SmallarmsModel.Frame animation = SmallarmsModel.get(gun, far).frame(gun, Minecraft.func_71410_x().func_184121_ak(), true);
        ((InfantryArmRig) model.field_178723_h).target = frame.point(animation.socket("Grip_R"));
        ((InfantryArmRig) model.field_178724_i).target = frame.point(animation.socket("SupportHandTarget"));
    }
}

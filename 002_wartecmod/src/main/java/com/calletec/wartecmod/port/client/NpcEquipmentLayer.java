/*
 * Draws role-dependent gear over a garrison NPC's biped model as a render layer. The constructor
 * builds fixed box parts once on a private 64x64 model. Each frame the layer binds the equipment
 * texture picked from the NPC's appearance value. It attaches head gear to the biped head
 * transform and torso gear to the body transform, each inside its own matrix push, and the NPC's
 * role decides which parts are drawn. The appearance value also sets how many rank pips show, and
 * the colour is reset to white before returning.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.garrison.EntityGarrisonNpc;
import com.calletec.wartecmod.port.garrison.GarrisonRole;
import com.calletec.wartecmod.port.garrison.NpcLoadout;

import net.minecraft.client.model.ModelBase;
import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.entity.layers.LayerRenderer;

public final class NpcEquipmentLayer implements LayerRenderer<EntityGarrisonNpc> {
    private final RenderGarrisonNpc renderer;
    /**
     * Holder model that owns every part below; all parts use texture offset 0,0 on a 64 by 64
     * sheet, so the whole gear set maps from one corner of the equipment texture.
     */
    private final ModelBase model = new ModelBase() {};
    private final ModelRenderer helmet;
    private final ModelRenderer cap;
    private final ModelRenderer vest;
    private final ModelRenderer pouches;
    private final ModelRenderer pack;
    private final ModelRenderer antenna;
    private final ModelRenderer medical;
    private final ModelRenderer rank;

    public NpcEquipmentLayer(RenderGarrisonNpc renderer) {
        this.renderer = renderer;
        this.model.field_78090_t = 64;
        this.model.field_78089_u = 64;
        // Coordinates are relative to the head or body pivot the part is attached to at render
        // time, not to the entity origin.
        this.helmet = this.box(-4.5F, -8.5F, -4.5F, 9, 3, 9);
        this.cap = this.box(-4.2F, -8.2F, -4.2F, 8, 2, 8);
        // The second box on the cap forms a brim that reaches forward to z -5.5.
        this.cap.func_78789_a(-4.0F, -6.4F, -5.5F, 8, 1, 2);
        this.vest = this.box(-4.25F, 1.0F, -2.6F, 8, 9, 5);
        this.pouches = this.box(-3.8F, 5.0F, -3.8F, 3, 4, 2);
        this.pouches.func_78789_a(0.8F, 5.0F, -3.8F, 3, 4, 2);
        this.pack = this.box(-3.0F, 2.0F, 2.4F, 6, 7, 3);
        this.antenna = this.box(2.0F, 0.0F, 3.0F, 1, 5, 2);
        this.antenna.func_78789_a(2.2F, -5.0F, 3.5F, 1, 5, 1);
        // Zero-depth boxes make a flat cross just behind the pack's rear face, since the pack ends
        // at z 5.4.
        this.medical = this.box(-2.0F, 4.0F, 5.43F, 4, 1, 0);
        this.medical.func_78789_a(-0.5F, 2.5F, 5.43F, 1, 4, 0);
        this.rank = this.box(-2.8F, 2.0F, -2.95F, 1, 1, 0);
    }

    /**
     * Creates a part holding a single box; the constructor adds any further boxes to the returned
     * part.
     */
    private ModelRenderer box(float x, float y, float z, int width, int height, int depth) {
        ModelRenderer part = new ModelRenderer(this.model, 0, 0);
        part.func_78789_a(x, y, z, width, height, depth);
        return part;
    }

    public void func_177141_a(EntityGarrisonNpc npc, float limb, float amount, float partial, float age, float yaw, float pitch, float scale) {
        ModelBiped biped = (ModelBiped) this.renderer.func_177087_b();
        this.renderer.func_110776_a(NpcAppearance.equipment(npc.appearance()));
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        GlStateManager.func_179094_E();
        // Sneaking lowers the gear by 0.2 to follow the crouched body; the check is repeated for
        // the torso block because each block has its own matrix push.
        if (npc.func_70093_af()) {
            GlStateManager.func_179137_b(0.0D, 0.2D, 0.0D);
        }
        biped.field_78116_c.func_78794_c(scale);
        // Builders get a yellow helmet tint; colour is not part of the matrix stack, so it is
        // reset to white before the pop.
        if (npc.role() == GarrisonRole.BUILDER) {
            GlStateManager.func_179131_c(1.0F, 0.82F, 0.26F, 1.0F);
        }
        ((npc.role().combat() || npc.role() == GarrisonRole.BUILDER) ? this.helmet : this.cap).func_78785_a(scale);
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        GlStateManager.func_179121_F();
        GlStateManager.func_179094_E();
        if (npc.func_70093_af()) {
            GlStateManager.func_179137_b(0.0D, 0.2D, 0.0D);
        }
        biped.field_78115_e.func_78794_c(scale);
        this.vest.func_78785_a(scale);
        if (npc.role().combat() || npc.role() == GarrisonRole.LOADER
                || npc.role() == GarrisonRole.ARTILLERIST || npc.role() == GarrisonRole.ROCKET_TROOPER) {
            this.pouches.func_78785_a(scale);
        }
        if (npc.role() == GarrisonRole.MEDIC || npc.role() == GarrisonRole.SIGNALMAN
                || npc.role() == GarrisonRole.MECHANIC || npc.role() == GarrisonRole.OBSERVER
                || npc.role() == GarrisonRole.UAV_OPERATOR || NpcLoadout.specialist(npc.role())
                || npc.role() == GarrisonRole.AMMO_BEARER) {
            this.pack.func_78785_a(scale);
        }
        if (npc.role() == GarrisonRole.SIGNALMAN || npc.role() == GarrisonRole.OBSERVER
                || npc.role() == GarrisonRole.UAV_OPERATOR) {
            this.antenna.func_78785_a(scale);
        }
        // The cross is drawn untextured in a pale flat colour, and texturing is switched back on
        // at once so the rank pips after it are textured.
        if (npc.role() == GarrisonRole.MEDIC) {
            GlStateManager.func_179090_x();
            GlStateManager.func_179131_c(0.88F, 0.91F, 0.82F, 1.0F);
            this.medical.func_78785_a(scale);
            GlStateManager.func_179098_w();
        }
        // Every 36 appearance steps add one rank level, e.g. appearance 80 gives level 2 and two
        // pips; levels above 3 still show only three pips.
        int level = npc.appearance() / 36;
        if (level > 0) {
            GlStateManager.func_179131_c(0.76F, 0.73F, 0.45F, 1.0F);
            for (int i = 0; i < Math.min(3, level); i++) {
                // Each pip pushes and pops, so its offset is i*0.075 from the first pip rather
                // than accumulating.
                GlStateManager.func_179094_E();
                GlStateManager.func_179137_b(i * 0.075D, 0.0D, 0.0D);
                this.rank.func_78785_a(scale);
                GlStateManager.func_179121_F();
            }
        }
        GlStateManager.func_179121_F();
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Returns false to the texture-combine query, so this layer is left out of the renderer's
     * combined-texture pass.
     */
    public boolean func_177142_b() {
        return false;
    }
}

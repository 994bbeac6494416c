/*
 * Renders garrison NPCs with an infantry biped model and a 0.45 shadow, adding the equipment layer
 * before the held-item layer. The skin is picked from the NPC's role and appearance value.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.garrison.EntityGarrisonNpc;

import net.minecraft.client.renderer.entity.RenderLiving;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.util.ResourceLocation;

public final class RenderGarrisonNpc extends RenderLiving<EntityGarrisonNpc> {
    public RenderGarrisonNpc(RenderManager manager) {
        super(manager, new InfantryBipedModel(false), 0.45F);
        this.func_177094_a(new NpcEquipmentLayer(this));
        this.func_177094_a(new InfantryHeldLayer(this));
    }

    protected ResourceLocation func_110775_a(EntityGarrisonNpc npc) {
        return NpcAppearance.skin(npc.role(), npc.appearance());
    }
}

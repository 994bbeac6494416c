/*
 * Draws a war machine block entity from its catalog definition. The pose is centered on the block
 * and turned to the block's facing. A per-id routine then applies model-specific transforms and
 * texture-to-group mappings, and launchers also draw the missile held in slot 0. Machines without
 * a model draw nothing. Model and texture paths are resolved under the wartecmod namespace by the
 * two helpers at the end, and meshes come from the LegacyObjModel cache.
 */
package com.calletec.reforged.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.calletec.reforged.block.WarMachineBlock;
import com.calletec.reforged.block.entity.WarMachineBlockEntity;
import com.calletec.reforged.content.WarTechCatalog;
import com.calletec.reforged.item.MissileItem;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class WarMachineRenderer implements BlockEntityRenderer<WarMachineBlockEntity> {
    /**
     * The renderer context is not used; all state comes from the block entity on each frame.
     */
    public WarMachineRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(
            WarMachineBlockEntity machine,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffers,
            int packedLight,
            int packedOverlay
    ) {
        WarTechCatalog.BlockDef template = machine.definition();
        if (!template.hasModel()) {
            return;
        }
        LegacyObjModel machineModel = LegacyObjModel.get(model(template.model()));
        // Outer pose frame: it moves to the block's horizontal center and applies the facing
        // rotation, which the machine model and the loaded missile share.
        poseStack.m_85836_();
        poseStack.m_85837_(0.5D, 0.0D, 0.5D);
        // The rotation applies only when the block state has FACING, so blocks without that
        // property draw unrotated.
        if (machine.m_58900_().m_61138_(WarMachineBlock.FACING)) {
            Direction facing = machine.m_58900_().m_61143_(WarMachineBlock.FACING);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(-facing.m_122435_()));
        }
        // The inner frame holds the model-specific rotation, scale and offset. It is popped before
        // the missile draws, so those transforms do not reach the missile.
        poseStack.m_85836_();
        switch (template.id()) {
            case "patriot_launcher" -> renderPatriot(machineModel, poseStack, buffers, packedLight);
            case "s400_launcher" -> renderS400(machineModel, poseStack, buffers, packedLight);
            case "vls_launch_tube" -> renderVls(machineModel, false, poseStack, buffers, packedLight);
            case "vls_exhaust" -> renderVls(machineModel, true, poseStack, buffers, packedLight);
            default -> {
                // The radar always draws at scale 1; other ids use their catalog render scale when
                // it is positive, and 1 otherwise.
                float scale = switch (template.id()) {
                    case "strategic_early_warning_radar" -> 1.0F;
                    default -> template.renderScale() > 0.0D ? (float) template.renderScale() : 1.0F;
                };
                poseStack.m_85841_(scale, scale, scale);
                // Default models get the catalog texture name with .png appended and draw the
                // whole mesh with that one texture.
                machineModel.render(poseStack, buffers, texture(template.texture() + ".png"),
                        packedLight, OverlayTexture.f_118083_);
            }
        }
        poseStack.m_85849_();
        if (machine.isLauncher()) {
            renderLoadedMissile(machine, poseStack, buffers, packedLight);
        }
        poseStack.m_85849_();
    }

    @Override
    public boolean m_5932_(WarMachineBlockEntity machine) {
        // Only the strategic early warning radar definition answers true; all other machines
        // answer false.
        return machine.definition().id().equals("strategic_early_warning_radar");
    }

    private static void renderPatriot(
            LegacyObjModel model,
            PoseStack poseStack,
            MultiBufferSource buffers,
            int packedLight
    ) {
        // The translation comes after the scale, so it is in scaled units: 2.42275 model units
        // times 0.6 is about 1.45 blocks.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(90.0F));
        poseStack.m_85841_(0.6F, 0.6F, 0.6F);
        poseStack.m_252880_(2.42275F, 0.047F, 0.0F);
        // Only the three listed groups draw; renderMapped leaves any other group of the mesh
        // undrawn.
        Map<ResourceLocation, List<String>> materials = new LinkedHashMap<>();
        materials.put(texture("patriot/mim-104_d.png"), List.of("pac_3_laun"));
        materials.put(texture("patriot/mim-104_tractor_d.png"),
                List.of("window", "pac_3_lau0"));
        model.renderMapped(poseStack, buffers, materials, packedLight,
                OverlayTexture.f_118083_);
    }

    private static void renderS400(
            LegacyObjModel model,
            PoseStack poseStack,
            MultiBufferSource buffers,
            int packedLight
    ) {
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        // Scale 0.008 shrinks the large source mesh. The following offset of 116.85965 units works
        // out to about 0.93 blocks, and 1.9531822 units to about 0.016 blocks.
        poseStack.m_85841_(0.008F, 0.008F, 0.008F);
        poseStack.m_252880_(0.0F, 1.9531822F, 116.85965F);
        Map<ResourceLocation, List<String>> materials = new LinkedHashMap<>();
        materials.put(texture("s400/t_s400_rockets_01_01_a.png"), List.of(
                "SM_S400_VarA_01_01_Rockets_4_0",
                "SM_S400_VarA_01_01_Rockets_4_1"));
        materials.put(texture("s400/t_s400_truck_01_01_a.png"),
                List.of("SM_S400_VarA_01_01_Truck_1_0"));
        model.renderMapped(poseStack, buffers, materials, packedLight,
                OverlayTexture.f_118083_);
    }

    private static void renderVls(
            LegacyObjModel model,
            boolean exhaust,
            PoseStack poseStack,
            MultiBufferSource buffers,
            int packedLight
    ) {
        // Has no transform of its own, so the mesh draws at the centered, rotated pose. Only the
        // base texture depends on the exhaust flag; the cover group keeps the same texture in both
        // cases.
        Map<ResourceLocation, List<String>> materials = new LinkedHashMap<>();
        materials.put(texture(exhaust ? "blocks/vls_exhaust_tex.png" : "blocks/launcher_tex.png"),
                List.of("base"));
        materials.put(texture("blocks/launcher_cover_tex.png"), List.of("cover"));
        model.renderMapped(poseStack, buffers, materials, packedLight,
                OverlayTexture.f_118083_);
    }

    private static void renderLoadedMissile(
            WarMachineBlockEntity machine,
            PoseStack poseStack,
            MultiBufferSource buffers,
            int packedLight
    ) {
        // Slot 0 holds the loaded missile. Anything other than a missile item, including an empty
        // slot, draws nothing.
        ItemStack missileStack = machine.m_8020_(0);
        if (!(missileStack.m_41720_() instanceof MissileItem item)) {
            return;
        }
        WarTechCatalog.MissileDef missile = item.definition();
        poseStack.m_85836_();
        // Ballistic missile launchers lift the missile a full block and every other launcher a
        // quarter block. The SLBM is also scaled by 1.5, but only on the ballistic launcher.
        poseStack.m_252880_(0.0F,
                machine.definition().id().equals("ballistic_missile_launcher") ? 1.0F : 0.25F, 0.0F);
        float scale = machine.definition().id().equals("ballistic_missile_launcher")
                && missile.id().equals("slbm_missile") ? 1.5F : 1.0F;
        poseStack.m_85841_(scale, scale, scale);
        LegacyObjModel projectile = LegacyObjModel.get(model(missile.model()));
        // Missile texture names are used as given, without the .png suffix that machine textures
        // get.
        projectile.render(poseStack, buffers, texture(missile.texture()), packedLight,
                OverlayTexture.f_118083_);
        poseStack.m_85849_();
    }

    /**
     * Both helpers build wartecmod locations: models under models/, textures under
     * textures/models/.
     */
    private static ResourceLocation model(String file) {
        return new ResourceLocation("wartecmod", "models/" + file);
    }

    private static ResourceLocation texture(String file) {
        return new ResourceLocation("wartecmod", "textures/models/" + file);
    }
}

/*
 * Draws a missile or bomb entity on the client from a catalog profile chosen when the renderer is
 * built. The constructor resolves the profile's model and texture locations once. Each frame the
 * render method lifts the pose and rotates it by interpolated yaw and pitch. It then scales the
 * pose from a per-id table and shifts a few ids. Finally it either draws a multi-part assembly
 * chosen by id and the entity's flight stage or, when no assembly matches, the profile's single
 * model. All part models and extra sheets live in the wartecmod namespace, with models under
 * models/ and sheets under textures/models/.
 */
package com.calletec.reforged.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.calletec.reforged.content.WarTechCatalog;
import com.calletec.reforged.entity.WarMissileEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class WarMissileRenderer extends EntityRenderer<WarMissileEntity> {
    /**
     * Looked up once from the profile id; every per-id choice in this renderer switches on this
     * definition's id, not on anything read from the entity.
     */
    private final WarTechCatalog.MissileDef definition;
    private final ResourceLocation model;
    private final ResourceLocation texture;

    public WarMissileRenderer(EntityRendererProvider.Context context, String profileId) {
        super(context);
        this.definition = WarTechCatalog.missile(profileId);
        this.model = new ResourceLocation("wartecmod", "models/" + definition.model());
        this.texture = new ResourceLocation("wartecmod", "textures/models/" + definition.texture());
        // Bombs get 0.30 and every other profile 0.15 for this inherited renderer field.
        this.f_114477_ = definition.isBomb() ? 0.30F : 0.15F;
    }

    @Override
    public void m_7392_(
            WarMissileEntity entity,
            float entityYaw,
            float partialTicks,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight
    ) {
        // Fetched before any pose change, but drawn only when no multi-part assembly handles this
        // id.
        LegacyObjModel modelData = LegacyObjModel.get(model);
        poseStack.m_85836_();
        // Applied before the rotations, so this lift runs along the unrotated vertical: kh_555
        // sits 0.35 lower and every other profile 0.15 higher.
        poseStack.m_85837_(0.0D, definition.id().equals("kh_555") ? -0.35D : 0.15D, 0.0D);
        // Yaw is interpolated from the previous-tick value to the current one by partialTicks,
        // then negated and offset by 90 degrees. For example, previous 10, current 20 and
        // partialTicks 0.5 give 15, so the pose turns by 75 degrees.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-Mth.m_14189_(
                partialTicks,
                entity.f_19859_,
                entity.m_146908_()
        ) + 90.0F));
        // Pitch is interpolated the same way but not negated, and this rotation acts in the frame
        // already turned by yaw.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14179_(
                partialTicks,
                entity.f_19860_,
                entity.m_146909_()
        )));
        // Scaling comes after both rotations and before the model offset, so the offset is
        // measured in scaled model units.
        float scale = exactScale(modelData);
        poseStack.m_85841_(scale, scale, scale);
        applyModelOffset(poseStack);
        int overlay = OverlayTexture.f_118083_;
        // True means the id belongs to a multi-part family whose parts are already drawn, so the
        // single model is skipped rather than drawn on top of them.
        boolean foldedAssembly = renderLegacyAssembly(entity, poseStack, buffer, packedLight, overlay);
        if (!foldedAssembly) {
            modelData.render(poseStack, buffer, texture, packedLight, overlay);
        }
        // Closes the pose opened at the top so the transforms above do not carry into the
        // superclass call.
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(WarMissileEntity entity) {
        // Returns the profile sheet even for assemblies whose parts draw with their own sheets.
        return texture;
    }

    /**
     * Listed ids use fixed scales, for example kab_3000 gets 3.40. Any other id uses the profile's
     * renderScale when it is positive, and 1.0 when it is zero or negative.
     */
    private float exactScale(LegacyObjModel model) {
        return switch (definition.id()) {
            case "storm_shadow" -> 0.01F;
            case "hj_10" -> 1.30F;
            case "kh_29" -> 1.85F;
            case "kab_500l" -> 1.60F;
            case "kab_3000" -> 3.40F;
            case "fab_5000" -> 5.10F;
            case "geran_2" -> 0.008F;
            case "kh_555" -> 1.00F;
            case "wt_aam_skyguard" -> 1.45F;
            case "kinetic_rod" -> 1.15F;
            case "gbu_12_paveway" -> 1.45F;
            case "jdam" -> 1.55F;
            case "mk_82_bomb" -> 3.00F;
            case "agm_65_maverick" -> 1.55F;
            case "agm_114_hellfire" -> 1.20F;
            case "agm_88_harm" -> 1.55F;
            default -> definition.renderScale() > 0.0D ? (float) definition.renderScale() : 1.0F;
        };
    }

    /**
     * Extra shifts for two ids, applied after scaling so they shrink with it: at storm_shadow's
     * 0.01 scale its 2.8 becomes 0.028, and at geran_2's 0.008 scale its -25 on the third axis
     * becomes -0.2.
     */
    private void applyModelOffset(PoseStack poseStack) {
        if (definition.id().equals("storm_shadow")) poseStack.m_252880_(0.37F, 2.8F, 0.0F);
        if (definition.id().equals("geran_2")) {
            poseStack.m_252880_(0.0F, -0.8F, -25.0F);
        }
    }

    /**
     * Returns true after drawing a listed family from separate part models, false for any other
     * id. Flight stage 1 adds launch parts such as boosters; every other stage value takes the
     * branch with deployed wings or fins.
     */
    private boolean renderLegacyAssembly(WarMissileEntity entity, PoseStack pose, MultiBufferSource buffer,
            int light, int overlay) {
        String id = definition.id();
        int stage = entity.getFlightStage();

        // Covers every id with the cruise_missile_ prefix plus tomahawk_missile; all of its parts
        // share the profile sheet.
        if (id.startsWith("cruise_missile_") || id.equals("tomahawk_missile")) {
            render("entity_cruise_missile_base.obj", texture, pose, buffer, light, overlay);
            if (stage == 1) {
                render("entity_cruise_missile_booster.obj", texture, pose, buffer, light, overlay);
                render("entity_cruise_missile_sealing.obj", texture, pose, buffer, light, overlay);
            } else {
                render("entity_cruise_missile_turbofan.obj", texture, pose, buffer, light, overlay);
                render("entity_cruise_missile_wings.obj", texture, pose, buffer, light, overlay);
                render("entity_cruise_missile_fins.obj", texture, pose, buffer, light, overlay);
            }
            return true;
        }

        if (id.equals("kalibr_missile")) {
            render("entity_kalibr_missile_base.obj", texture, pose, buffer, light, overlay);
            if (stage == 1) {
                render("entity_kalibr_missile_booster.obj", texture, pose, buffer, light, overlay);
                render("entity_kalibr_missile_fins_folded.obj", texture, pose, buffer, light, overlay);
                render("entity_kalibr_missile_valves.obj", texture, pose, buffer, light, overlay);
            } else {
                render("entity_kalibr_missile_wings.obj", texture, pose, buffer, light, overlay);
                render("entity_kalibr_missile_fins.obj", texture, pose, buffer, light, overlay);
            }
            return true;
        }

        // The scramjet body is drawn at every stage; stage 1 adds booster and fins, and later
        // stages draw wings instead.
        if (id.startsWith("hypersonic_cruise_missile_")) {
            render("entity_hypersonic_cruise_missile_scramjet.obj", texture, pose, buffer, light, overlay);
            if (stage == 1) {
                render("entity_hypersonic_cruise_missile_booster.obj", texture, pose, buffer, light, overlay);
                render("entity_hypersonic_cruise_missile_fins.obj", texture, pose, buffer, light, overlay);
            } else {
                render("entity_hypersonic_cruise_missile_wings.obj", texture, pose, buffer, light, overlay);
            }
            return true;
        }

        // Only the fuselage uses the profile sheet; each other part loads its own sheet by file
        // name.
        if (id.startsWith("supersonic_cruise_missile_")) {
            render("entity_supersonic_cruise_missile_ramjet.obj",
                    texture("entity_supersonic_cruise_missile_ramjet_tex.png"), pose, buffer, light, overlay);
            render("entity_supersonic_cruise_missile_fuselage.obj", texture, pose, buffer, light, overlay);
            render("entity_supersonic_cruise_missile_engine.obj",
                    texture("entity_supersonic_cruise_missile_engine_tex.png"), pose, buffer, light, overlay);
            if (stage == 1) {
                render("entity_supersonic_cruise_missile_booster.obj",
                        texture("entity_supersonic_cruise_missile_booster_tex.png"), pose, buffer, light, overlay);
                render("entity_supersonic_cruise_missile_protection.obj",
                        texture("entity_supersonic_cruise_missile_protection_tex.png"), pose, buffer, light, overlay);
            } else {
                render("entity_supersonic_cruise_missile_wings_large.obj",
                        texture("entity_supersonic_cruise_missile_wings_large_tex.png"), pose, buffer, light, overlay);
                render("entity_supersonic_cruise_missile_wings_small.obj",
                        texture("entity_supersonic_cruise_missile_wings_small_tex.png"), pose, buffer, light, overlay);
            }
            return true;
        }

        // Every part shares one fixed sheet instead of the profile's, and after stage 1 only the
        // glider is drawn.
        if (id.equals("lrhw_missile")) {
            ResourceLocation lrhwTexture = texture("entity_lrhw_missile_tex.png");
            render("entity_lrhw_missile_glider.obj", lrhwTexture, pose, buffer, light, overlay);
            if (stage == 1) {
                render("entity_lrhw_missile_booster.obj", lrhwTexture, pose, buffer, light, overlay);
                render("entity_lrhw_missile_cone.obj", lrhwTexture, pose, buffer, light, overlay);
            }
            return true;
        }

        // Draws the cruise-missile flight parts without a base and ignores the flight stage.
        if (id.equals("anti_ballistic_nuclear")) {
            render("entity_cruise_missile_turbofan.obj", texture, pose, buffer, light, overlay);
            render("entity_cruise_missile_wings.obj", texture, pose, buffer, light, overlay);
            render("entity_cruise_missile_fins.obj", texture, pose, buffer, light, overlay);
            return true;
        }

        // Unlisted ids fall back to the single profile model in the caller.
        return false;
    }

    /**
     * Resolves the part under wartecmod:models/ on each call and draws it at the current pose with
     * the given sheet.
     */
    private static void render(String modelPath, ResourceLocation sheet, PoseStack pose, MultiBufferSource buffer,
            int light, int overlay) {
        LegacyObjModel.get(new ResourceLocation("wartecmod", "models/" + modelPath))
                .render(pose, buffer, sheet, light, overlay);
    }

    private static ResourceLocation texture(String file) {
        return new ResourceLocation("wartecmod", "textures/models/" + file);
    }
}

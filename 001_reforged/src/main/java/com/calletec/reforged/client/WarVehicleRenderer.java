/*
 * Draws a war vehicle entity in one of two ways, chosen by its vehicle id. Ids that
 * AnimatedVehicleModel supports get an animated model, posed by yaw, pitch and roll. That model
 * plays a list of animation layers, picked per vehicle from per-entity client state that records
 * when drive input, landing gear and weapon events last changed. Other ids use an OBJ mesh that
 * per-id tables offset, rotate, scale and re-centre. That mesh is drawn as a distant LOD mesh, by
 * texture groups built once in the constructor, or with hand-placed rotating parts for the drone
 * propeller and two radars. Both paths finish by calling the base renderer.
 */
package com.calletec.reforged.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.calletec.reforged.content.WarTechCatalog;
import com.calletec.reforged.entity.WarVehicleEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * One instance serves a single vehicle id, so every per-id switch below resolves to the same
 * branch for the life of the renderer.
 */
public final class WarVehicleRenderer extends EntityRenderer<WarVehicleEntity> {
    private final WarTechCatalog.VehicleDef definition;
    private final ResourceLocation model;
    private final ResourceLocation lodModel;
    private final ResourceLocation texture;
    /**
     * Maps each texture sheet to the mesh part names drawn with it, in insertion order; ids
     * without a case in createTextureGroups get an empty map and fall through to the
     * single-texture draw.
     */
    private final Map<ResourceLocation, List<String>> exactTextureGroups;
    /**
     * Keyed by entity id, so each rendered entity keeps its own transition timestamps; entries are
     * only pruned once the map holds more than 128 states.
     */
    private final Map<Integer, ClientAnimationState> animationStates = new HashMap<>();

    public WarVehicleRenderer(EntityRendererProvider.Context context, String vehicleId) {
        super(context);
        this.definition = WarTechCatalog.vehicle(vehicleId);
        this.model = new ResourceLocation("wartecmod", "models/" + definition.model());
        // The LOD mesh path comes from the vehicle id alone, so every vehicle that reaches the
        // distant branch needs a matching item_mesh OBJ.
        this.lodModel = new ResourceLocation("wartecmod", "models/item_mesh/" + definition.id() + ".obj");
        this.texture = new ResourceLocation("wartecmod", "textures/models/" + definition.texture());
        this.exactTextureGroups = createTextureGroups(vehicleId);
        // Shadow radius is 2.5 for aircraft and 1.8 for everything else.
        this.f_114477_ = definition.isAircraft() ? 2.5F : 1.8F;
    }

    @Override
    public void m_7392_(WarVehicleEntity entity, float yaw, float partialTick, PoseStack poseStack,
                                    MultiBufferSource buffers, int light) {
        // Supported ids skip the whole OBJ path, LOD switch included; the early return keeps the
        // base renderer from being called twice.
        if (AnimatedVehicleModel.supports(definition.id())) {
            renderBlockbenchVehicle(entity, partialTick, poseStack, buffers, light);
            super.m_7392_(entity, yaw, partialTick, poseStack, buffers, light);
            return;
        }
        LegacyObjModel mesh = LegacyObjModel.get(model);
        poseStack.m_85836_();
        // The vertical offset is applied before any rotation or scaling, so it is in world units:
        // tor_m1 is lifted 2.88 blocks regardless of its 0.72 scale.
        poseStack.m_85837_(0.0D, verticalOffset(), 0.0D);
        // Yaw is interpolated between last and current rotation so it turns smoothly between
        // ticks, then negated and shifted by 90 degrees for the OBJ meshes.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-Mth.m_14189_(partialTick, entity.f_19859_, entity.m_146908_()) + 90.0F));
        // Aircraft take roll about X and interpolated entity pitch about Z; ground vehicles take
        // body pitch about X and roll about Z instead.
        if (definition.isAircraft()) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(entity.getVisualRoll(partialTick)));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_())));
        } else {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(entity.getBodyPitch(partialTick)));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(entity.getVisualRoll(partialTick)));
        }
        // The order matters: orientation correction, then scale, then centering, so the centering
        // offsets are in unscaled model units; hemtt's 34.5 is multiplied by its definition scale.
        applyLegacyOrientation(poseStack);
        float scale = worldScale();
        poseStack.m_85841_(scale, scale, scale);
        applyLegacyCentering(poseStack);
        int overlay = OverlayTexture.f_118083_;

        // The distance check comes first, so a far vehicle draws only the LOD mesh and none of the
        // special-case moving parts below.
        if (useDistantLod(entity)) {
            renderDistantLod(mesh, poseStack, buffers, light, overlay);
        } else if (definition.id().equals("mq9_reaper")) {
            // The mapped pass draws every group, including propeller_rotator; the propeller part
            // is then drawn separately with its own spin.
            mesh.renderMapped(poseStack, buffers, exactTextureGroups, light, overlay);
            poseStack.m_85836_();
            // Translate to the pivot, rotate, translate back, so the propeller spins about x =
            // -0.0038 instead of the mesh origin; 36 degrees per tick at 20 ticks per second is
            // two turns a second.
            poseStack.m_252880_(-0.0038F, 0.0F, 0.0F);
            poseStack.m_252781_(Axis.f_252529_.m_252977_((entity.f_19797_ + partialTick) * 36.0F));
            poseStack.m_252880_(0.0038F, 0.0F, 0.0F);
            mesh.renderPart("propeller", poseStack, buffers, texture("mq9/mq9_body.png"), light, overlay);
            poseStack.m_85849_();
        } else if (definition.id().equals("s400_long_range_radar")) {
            // The radar dish is removed from the static pass so it is not drawn twice, once fixed
            // and once rotating; the list must be mutable for remove to succeed.
            Map<ResourceLocation, List<String>> statics = new LinkedHashMap<>(exactTextureGroups);
            statics.get(texture("network/s400_body2.png")).remove("S400_Rotating_Body2_SM_Trioumf_Radar.003");
            mesh.renderMapped(poseStack, buffers, statics, light, overlay);
            poseStack.m_85836_();
            // Pivot at (0.0015, 1.6997, 0) in model units; at 0.75 degrees per tick a full sweep
            // takes 480 ticks, or 24 seconds, and when inactive the dish sits at angle zero.
            poseStack.m_252880_(0.0015F, 1.6997F, 0.0F);
            if (entity.isActive()) {
                poseStack.m_252781_(Axis.f_252436_.m_252977_((entity.f_19797_ + partialTick) * 0.75F));
            }
            poseStack.m_252880_(-0.0015F, -1.6997F, 0.0F);
            mesh.renderPart("S400_Rotating_Body2_SM_Trioumf_Radar.003", poseStack, buffers,
                    texture("network/s400_body2.png"), light, overlay);
            poseStack.m_85849_();
        } else if (definition.id().equals("renault_trm_radar")) {
            renderRadarTruck(mesh, entity, partialTick, poseStack, buffers, light, overlay);
        } else if (!exactTextureGroups.isEmpty()) {
            mesh.renderMapped(poseStack, buffers, exactTextureGroups, light, overlay);
        } else {
            mesh.render(poseStack, buffers, texture, light, overlay);
        }
        // Closes the pose pushed at the start of this path, so the base renderer receives the
        // untransformed pose.
        poseStack.m_85849_();
        super.m_7392_(entity, yaw, partialTick, poseStack, buffers, light);
    }

    private void renderBlockbenchVehicle(WarVehicleEntity entity, float partialTick, PoseStack poseStack,
                                         MultiBufferSource buffers, int light) {
        AnimatedVehicleModel animatedModel = AnimatedVehicleModel.get(definition.id());
        // Tick count plus the partial tick gives a continuous clock; transition starts are stamped
        // with the same clock, so ages are differences on one timeline.
        float animationTick = entity.f_19797_ + partialTick;
        ClientAnimationState state = animationState(entity, animationTick);
        List<AnimatedVehicleModel.AnimationLayer> layers =
                animationLayers(animatedModel, entity, state, animationTick, partialTick);

        poseStack.m_85836_();
        // This path has no +90 yaw shift, vertical offset, scaling or centering; the animated
        // model is posed only by the entity's yaw, pitch and roll.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(
                -Mth.m_14189_(partialTick, entity.f_19859_, entity.m_146908_())));
        if (definition.isAircraft()) {
            float roll = entity.getVisualRoll(partialTick);
            // tu95_bear is the only id whose roll sign is flipped here.
            if (definition.id().equals("tu95_bear")) {
                roll = -roll;
            }
            // Aircraft roll about Z and pitch about X here, the reverse of the OBJ path's aircraft
            // axes.
            poseStack.m_252781_(Axis.f_252403_.m_252977_(roll));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_())));
        } else {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(entity.getBodyPitch(partialTick)));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(entity.getVisualRoll(partialTick)));
        }
        animatedModel.render(poseStack, buffers, layers, light, OverlayTexture.f_118083_);
        poseStack.m_85849_();
    }

    /**
     * Compares the entity's current drive, gear and weapon values with the remembered ones each
     * frame and stamps the time of any change, which the layer pickers turn into clip ages.
     */
    private ClientAnimationState animationState(WarVehicleEntity entity, float now) {
        ClientAnimationState state = animationStates.computeIfAbsent(entity.m_19879_(),
                ignored -> new ClientAnimationState(entity.hasDriveInput(), entity.isLandingGearDown(),
                        entity.getAnimationEventSerial(), now));
        // lastSeen uses world game time, a different clock from now; this overwrites the value the
        // constructor stored, so pruning compares game times only.
        float seenAt = (float) entity.m_9236_().m_46467_();
        state.lastSeen = seenAt;
        // A change of drive input restarts the drive transition; driveStarting records the new
        // direction so the start or stop clip can be chosen.
        if (state.lastDriveInput != entity.hasDriveInput()) {
            state.lastDriveInput = entity.hasDriveInput();
            state.driveTransitionStart = now;
            state.driveStarting = state.lastDriveInput;
        }
        if (state.lastGearDown != entity.isLandingGearDown()) {
            state.lastGearDown = entity.isLandingGearDown();
            state.gearTransitionStart = now;
            state.gearMovingDown = state.lastGearDown;
        }
        // A new serial restarts the weapon clip even when the event kind is the same as before.
        if (state.lastWeaponSerial != entity.getAnimationEventSerial()) {
            state.lastWeaponSerial = entity.getAnimationEventSerial();
            state.weaponEvent = entity.getAnimationEventKind();
            state.weaponStart = now;
        }
        // Drop states of entities that have not been rendered for a while
        if (animationStates.size() > 128) {
            Iterator<ClientAnimationState> iterator = animationStates.values().iterator();
            while (iterator.hasNext()) {
                if (seenAt - iterator.next().lastSeen > 400.0F) {
                    iterator.remove();
                }
            }
        }
        return state;
    }

    private List<AnimatedVehicleModel.AnimationLayer> animationLayers(AnimatedVehicleModel model,
                                                                      WarVehicleEntity entity,
                                                                      ClientAnimationState state,
                                                                      float now,
                                                                      float partialTick) {
        List<AnimatedVehicleModel.AnimationLayer> layers = new ArrayList<>();
        // Ids without a case return an empty layer list, so the animated model renders with no
        // layers.
        switch (definition.id()) {
            case "pantsir_s2" -> pantsirLayers(model, entity, state, now, layers);
            case "f16c_falcon" -> f16Layers(model, entity, now, partialTick, layers);
            case "su27_flanker" -> su27Layers(model, entity, state, now, layers);
            case "tu95_bear" -> tu95Layers(model, entity, state, now, partialTick, layers);
            default -> {
            }
        }
        return layers;
    }

    private void pantsirLayers(AnimatedVehicleModel model, WarVehicleEntity entity, ClientAnimationState state,
                               float now, List<AnimatedVehicleModel.AnimationLayer> layers) {
        if (entity.isDeployed()) {
            // A deployed vehicle loops idle on the shared clock, ignoring drive transitions.
            layers.add(new AnimatedVehicleModel.AnimationLayer("idle", now / 20.0F));
        } else {
            // Dividing by 20 turns ticks into seconds, the unit the ages are compared with
            // clipLength in.
            float driveAge = (now - state.driveTransitionStart) / 20.0F;
            if (state.driveStarting) {
                // The start clip plays only from a real transition; the -1 start the state begins
                // with makes a vehicle already moving when first seen go straight to drive.
                if (state.driveTransitionStart >= 0.0F && driveAge >= 0.0F
                        && driveAge <= model.clipLength("startdrive")) {
                    layers.add(new AnimatedVehicleModel.AnimationLayer("startdrive", driveAge));
                } else {
                    layers.add(new AnimatedVehicleModel.AnimationLayer("drive", now / 20.0F));
                }
            } else if (!state.lastDriveInput && state.driveTransitionStart >= 0.0F && driveAge >= 0.0F
                    && driveAge <= model.clipLength("stop drive")) {
                layers.add(new AnimatedVehicleModel.AnimationLayer("stop drive", driveAge));
            } else if (state.lastDriveInput) {
                layers.add(new AnimatedVehicleModel.AnimationLayer("drive", now / 20.0F));
            } else {
                layers.add(new AnimatedVehicleModel.AnimationLayer("drive idle", now / 20.0F));
            }
        }
        // Weapon fire is layered on top of the movement clip; only event kind 2 plays the missile
        // clip for this vehicle.
        float weaponAge = (now - state.weaponStart) / 20.0F;
        if (state.weaponEvent == 2
                && weaponAge >= 0.0F
                && weaponAge <= model.clipLength("fire the missles")) {
            layers.add(new AnimatedVehicleModel.AnimationLayer("fire the missles", weaponAge));
        }
    }

    private void f16Layers(AnimatedVehicleModel model, WarVehicleEntity entity, float now, float partialTick,
                           List<AnimatedVehicleModel.AnimationLayer> layers) {
        // Startup age comes from the entity's phase ticks, not from this renderer's state, so it
        // restarts whenever the entity's phase does.
        float startupAge = (entity.getPhaseTicks() + partialTick) / 20.0F;
        // In mission phase 1 the start-up clip is squeezed into 0.25 seconds, and nothing else
        // plays meanwhile.
        if (entity.getMissionPhase() == 1 && startupAge < 0.25F) {
            layers.add(new AnimatedVehicleModel.AnimationLayer("start up",
                    scaledTime(model, "start up", startupAge, 0.25F)));
            return;
        }
        // A stationary, inactive jet gets no layers and shows its rest pose.
        if (!isMoving(entity)) {
            return;
        }
        layers.add(new AnimatedVehicleModel.AnimationLayer("fly", now / 20.0F));
        // Climb and dive clips are sampled at their full length, holding their final pose while
        // vertical speed exceeds 0.025 per tick either way.
        if (entity.m_20184_().f_82480_ > 0.025D) {
            layers.add(new AnimatedVehicleModel.AnimationLayer("go up", model.clipLength("go up")));
        } else if (entity.m_20184_().f_82480_ < -0.025D) {
            layers.add(new AnimatedVehicleModel.AnimationLayer("go down", model.clipLength("go down")));
        }
        // Wrapping keeps the delta within plus or minus 180 degrees, so turning from 359 to 1
        // degree reads as +2 rather than -358.
        float yawDelta = Mth.m_14177_(entity.m_146908_() - entity.f_19859_);
        if (yawDelta > 0.025F) {
            layers.add(new AnimatedVehicleModel.AnimationLayer("go right", model.clipLength("go right")));
        } else if (yawDelta < -0.025F) {
            layers.add(new AnimatedVehicleModel.AnimationLayer("go left", model.clipLength("go left")));
        }
    }

    private void su27Layers(AnimatedVehicleModel model, WarVehicleEntity entity, ClientAnimationState state,
                            float now, List<AnimatedVehicleModel.AnimationLayer> layers) {
        if (!isMoving(entity)) {
            return;
        }
        // The transition clip follows the direction of the last gear change, and its age is
        // measured from that change.
        String transition = state.gearMovingDown ? "gear down" : "gear up";
        float gearAge = (now - state.gearTransitionStart) / 20.0F;
        // A negative start means no gear change has been seen, so no transition plays until the
        // gear actually moves.
        boolean transitioning = state.gearTransitionStart >= 0.0F
                && gearAge <= model.clipLength(transition);
        // While the gear moves, the gear-down flight clip stays underneath; afterwards the base
        // clip follows the current gear state.
        layers.add(new AnimatedVehicleModel.AnimationLayer(
                transitioning || entity.isLandingGearDown() ? "animationfly" : "animationfly2", now / 20.0F));
        if (transitioning) {
            layers.add(new AnimatedVehicleModel.AnimationLayer(transition, gearAge));
        }
    }

    private void tu95Layers(AnimatedVehicleModel model, WarVehicleEntity entity, ClientAnimationState state,
                            float now, float partialTick, List<AnimatedVehicleModel.AnimationLayer> layers) {
        float startupAge = (entity.getPhaseTicks() + partialTick) / 20.0F;
        // Same start-up handling as the F-16, but the clip is stretched or squeezed to 4.25
        // seconds.
        if (entity.getMissionPhase() == 1 && startupAge < 4.25F) {
            layers.add(new AnimatedVehicleModel.AnimationLayer("startup",
                    scaledTime(model, "startup", startupAge, 4.25F)));
            return;
        }
        if (!isMoving(entity)) {
            return;
        }
        String transition = state.gearMovingDown ? "animationgeardown" : "animationgearup";
        float gearAge = (now - state.gearTransitionStart) / 20.0F;
        boolean transitioning = state.gearTransitionStart >= 0.0F
                && gearAge <= model.clipLength(transition);
        layers.add(new AnimatedVehicleModel.AnimationLayer(
                transitioning || entity.isLandingGearDown() ? "fly" : "fly with gear up", now / 20.0F));
        if (transitioning) {
            layers.add(new AnimatedVehicleModel.AnimationLayer(transition, gearAge));
        }
        // Before any event, weaponStart of -10000 makes the age at least 500 seconds, and
        // weaponEvent starts at 0, so no clip is selected.
        float eventAge = (now - state.weaponStart) / 20.0F;
        String weaponClip = null;
        // Event kind 1 picks a bomb clip and kind 2 a missile clip; each has a separate variant
        // chosen by the landing gear state.
        if (state.weaponEvent == 1) {
            weaponClip = entity.isLandingGearDown() ? "dropbomb" : "dropbomb2";
        } else if (state.weaponEvent == 2) {
            weaponClip = entity.isLandingGearDown() ? "fire missle" : "fire missle2";
        }
        if (weaponClip != null && eventAge >= 0.0F && eventAge <= model.clipLength(weaponClip)) {
            layers.add(new AnimatedVehicleModel.AnimationLayer(weaponClip, eventAge));
        }
    }

    private static float scaledTime(AnimatedVehicleModel model, String clip, float elapsed, float requestedDuration) {
        // Maps elapsed time onto the clip so it fits the requested duration. Example: a 2-second
        // clip at 0.1 of 0.25 seconds gives 0.1 * 2 / 0.25 = 0.8 seconds. A non-positive duration
        // leaves time unscaled.
        return requestedDuration <= 0.0F ? elapsed : elapsed * model.clipLength(clip) / requestedDuration;
    }

    private static boolean isMoving(WarVehicleEntity entity) {
        // 0.0004 is the squared speed, so a vehicle counts as moving above 0.02 blocks per tick,
        // or whenever it is active.
        return entity.isActive() || entity.m_20184_().m_82556_() > 0.0004D;
    }

    private boolean useDistantLod(WarVehicleEntity entity) {
        // Squared distance to the camera, so 400 means farther than 20 blocks.
        return entity.m_20238_(Minecraft.m_91087_().f_91063_.m_109153_().m_90583_()) > 400.0D;
    }

    private void renderDistantLod(LegacyObjModel original, PoseStack poseStack, MultiBufferSource buffers,
            int light, int overlay) {
        LegacyObjModel lod = LegacyObjModel.get(lodModel);
        // The transform places the LOD point (0.5, 0.5, 0.5) at the original mesh centre and makes
        // 0.82 LOD units span the original's largest dimension. Example: a max dimension of 4.1
        // gives a scale of 5.
        float restoreScale = original.maxDimension() / 0.82F;
        poseStack.m_252880_(original.centerX(), original.centerY(), original.centerZ());
        poseStack.m_85841_(restoreScale, restoreScale, restoreScale);
        poseStack.m_252880_(-0.5F, -0.5F, -0.5F);
        lod.render(poseStack, buffers, texture, light, overlay);
    }

    @Override
    public ResourceLocation m_5478_(WarVehicleEntity entity) {
        // Always the definition's single texture, even for vehicles drawn from several mapped
        // sheets.
        return texture;
    }

    /**
     * Offsets in blocks, applied before rotation and scaling; unlisted ids stay on the ground at
     * zero.
     */
    private float verticalOffset() {
        return switch (definition.id()) {
            case "mq9_reaper" -> 1.1F;
            case "hemtt_platform", "hemtt_greg", "hemtt_henry" -> 0.98F;
            case "tor_m1" -> 2.88F;
            case "tu95_bear" -> -0.25F;
            case "f16c_falcon", "su27_flanker" -> 0.08F;
            default -> 0.0F;
        };
    }

    /**
     * Listed ids override the definition's own scale; every other id uses definition.scale().
     */
    private float worldScale() {
        return switch (definition.id()) {
            case "mq9_reaper" -> 900.0F;
            case "tu95_bear" -> 0.47F;
            case "f16c_falcon" -> 10.5F;
            case "su27_flanker" -> 12.5F;
            case "s400_long_range_radar" -> 0.6F;
            case "ural_command_post" -> 0.75F;
            case "tor_m1" -> 0.72F;
            case "pantsir_s2" -> 0.65F;
            case "synytsia_jammer", "passive_esm_array", "radar_decoy_emitter" -> 1.0F;
            default -> (float) definition.scale();
        };
    }

    private void applyLegacyOrientation(PoseStack poseStack) {
        // tor_m1 gets no correction at all, so it keeps just the base yaw shift.
        if (definition.id().equals("tor_m1")) {
            return;
        }
        float correction = switch (definition.id()) {
            case "mq9_reaper", "s400_long_range_radar" -> 180.0F;
            case "tu95_bear", "pantsir_s2" -> -90.0F;
            case "f16c_falcon" -> 0.0F;
            case "su27_flanker" -> 180.0F;
            default -> 90.0F;
        };
        // f16c_falcon has a zero correction and skips the rotation.
        if (correction != 0.0F) {
            poseStack.m_252781_(Axis.f_252436_.m_252977_(correction));
        }
    }

    /**
     * Offsets applied after scaling, in model units; unlisted ids are not shifted.
     */
    private void applyLegacyCentering(PoseStack poseStack) {
        switch (definition.id()) {
            case "ural_command_post" -> poseStack.m_252880_(0.0F, 0.0F, -0.4746F);
            case "s400_long_range_radar" -> poseStack.m_252880_(0.636F, 0.0F, 0.0F);
            case "hemtt_platform", "hemtt_greg", "hemtt_henry" -> poseStack.m_252880_(0.0F, 0.0F, 34.5F);
            case "tor_m1" -> poseStack.m_252880_(0.885F, -12.943F, 2.42F);
            case "renault_trm_radar" -> poseStack.m_252880_(58.943F, -0.24F, 8.855F);
            default -> {
            }
        }
    }

    /**
     * The truck's static groups are listed here instead of in createTextureGroups, so
     * exactTextureGroups stays empty for this id and only this method draws it.
     */
    private void renderRadarTruck(LegacyObjModel mesh, WarVehicleEntity entity, float partialTick,
                                  PoseStack poseStack, MultiBufferSource buffers, int light, int overlay) {
        Map<ResourceLocation, List<String>> statics = new LinkedHashMap<>();
        statics.put(texture("radar/radar_0006.png"), List.of("DrawCall_0239"));
        statics.put(texture("radar/radar_0012.png"), List.of("DrawCall_0240"));
        statics.put(texture("radar/radar_0014.png"), List.of("DrawCall_0241", "DrawCall_0270"));
        statics.put(texture("radar/radar_0016.png"), List.of("DrawCall_0242"));
        statics.put(texture("radar/radar_0018.png"), List.of("DrawCall_0277", "DrawCall_0471", "DrawCall_1113"));
        statics.put(texture("radar/radar_0019.png"), List.of("DrawCall_0470", "DrawCall_1112"));
        statics.put(texture("radar/radar_0021.png"), List.of("DrawCall_0464", "DrawCall_1128"));
        mesh.renderMapped(poseStack, buffers, statics, light, overlay);

        poseStack.m_85836_();
        // The antenna parts turn about the pivot (8, 0, 140) at 1.35 degrees per tick, 27 degrees
        // a second, and only while the entity is active.
        poseStack.m_252880_(8.0F, 0.0F, 140.0F);
        if (entity.isActive()) {
            poseStack.m_252781_(Axis.f_252436_.m_252977_((entity.f_19797_ + partialTick) * 1.35F));
        }
        poseStack.m_252880_(-8.0F, 0.0F, -140.0F);
        // All rotating parts share one transform; radar_0014 and radar_0021 also appear in the
        // static groups with different parts.
        mesh.renderParts(List.of(
                "DrawCall_0247", "DrawCall_0256", "DrawCall_0257", "DrawCall_0262", "DrawCall_0263"),
                poseStack, buffers, texture("radar/radar_0014.png"), light, overlay);
        mesh.renderParts(List.of(
                "DrawCall_0465", "DrawCall_0466", "DrawCall_0467", "DrawCall_0468", "DrawCall_0469",
                "DrawCall_1114", "DrawCall_1123", "DrawCall_1124", "DrawCall_1125", "DrawCall_1134"),
                poseStack, buffers, texture("radar/radar_0021.png"), light, overlay);
        mesh.renderPart("DrawCall_0519", poseStack, buffers, texture("radar/radar_0025.png"), light, overlay);
        poseStack.m_85849_();
    }

    /**
     * Per-entity memory of the last seen drive, gear and weapon values and when each last changed,
     * used to age transition clips.
     */
    private static final class ClientAnimationState {
        private boolean lastDriveInput;
        private boolean driveStarting;
        /**
         * A value of -1 means no drive change has happened yet. The drive branches treat a
         * negative start as not transitioning, so no drive clip plays on the first frames.
         */
        private float driveTransitionStart = -1.0F;
        private boolean lastGearDown;
        private boolean gearMovingDown;
        /**
         * Same rule as the drive start: -1 means no gear change yet, and the gear branches treat a
         * negative start as no transition.
         */
        private float gearTransitionStart = -1.0F;
        private int lastWeaponSerial;
        private int weaponEvent;
        /**
         * Far enough in the past that a weapon clip cannot match before the first real event.
         */
        private float weaponStart = -10000.0F;
        private float lastSeen;

        /**
         * Seeded with the entity's current values, so the first frame sees no change and starts no
         * transition.
         */
        private ClientAnimationState(boolean driveInput, boolean gearDown, int weaponSerial, float now) {
            this.lastDriveInput = driveInput;
            this.driveStarting = driveInput;
            this.lastGearDown = gearDown;
            this.lastWeaponSerial = weaponSerial;
            this.lastSeen = now;
        }
    }

    private static ResourceLocation texture(String relativePath) {
        // All textures resolve under the wartecmod namespace's textures/models folder.
        return new ResourceLocation("wartecmod", "textures/models/" + relativePath);
    }

    private static Map<ResourceLocation, List<String>> createTextureGroups(String vehicleId) {
        // LinkedHashMap keeps insertion order, so sheets are drawn in the order they are put.
        Map<ResourceLocation, List<String>> result = new LinkedHashMap<>();
        switch (vehicleId) {
            case "mq9_reaper" -> {
                result.put(texture("mq9/mq9_body.png"), List.of("body", "propeller_rotator"));
                result.put(texture("mq9/mq9_wing.png"), List.of(
                        "far_left_flap", "middle_left_flap", "close_left_flap", "mainwing",
                        "close_right_flap", "middle_right_flap", "far_right_flap", "tailwing",
                        "tailwing_rudder", "left_vwing", "left_vwing_rudder", "right_vwing",
                        "right_vwing_rudder"));
                result.put(texture("mq9/mq9_camera.png"), List.of("camera", "camera_holder"));
                result.put(texture("mq9/mq9_extras.png"), List.of("extras"));
                result.put(texture("mq9/mq9_pylons.png"), List.of(
                        "big_rocket_system_right", "big_rocket_system_left", "rocket_system_left", "rocket_system_right"));
            }
            case "su27_flanker" -> {
                result.put(texture("tactical/su27_body.png"), List.of("su27_body_su27_body.001", "su27_gear_su27_gear.001"));
                result.put(texture("tactical/su27_glass.png"), List.of("su27_glass_su27_glass.001"));
            }
            case "f16c_falcon" -> {
                result.put(texture("tactical/f16_body.png"), List.of(
                        "lod0_lod0.001", "canopy01_canopy01.001", "glass_hud_glass_hud.001",
                        "elevatorr01_elevatorr01.001", "elevatorl01_elevatorl01.001", "aileronr01_aileronr01.001",
                        "aileronl01_aileronl01.001", "braker01_braker01.001", "braker02_braker02.001",
                        "brakel01_brakel01.001", "brakel02_brakel02.001", "voletr01_voletr01.001",
                        "voletl01_voletl01.001", "enginel01_enginel01.001", "rudderl01_rudderl01.001"));
                result.put(texture("tactical/f16_pilot.png"), List.of("pilot_pilot.001"));
                result.put(texture("tactical/f16_seat.png"), List.of("eject_seat_eject_seat.001"));
                result.put(texture("tactical/f16_glass.png"), List.of(
                        "glass_canopy01_glass_canopy01.001", "glass01_glass01.001"));
            }
            case "ural_command_post" -> {
                result.put(texture("network/ural_command.png"), List.of("Command_Ural_ural4320"));
                result.put(texture("network/command_metal.png"), List.of("Command_Antennas_Cube"));
            }
            case "s400_long_range_radar" -> {
                result.put(texture("network/s400_body1.png"), List.of("S400_Static_Body1_SM_Trioumf_Radar.001"));
                // This list is a mutable ArrayList because render removes the rotating part from
                // it; an immutable List.of list would throw on that remove.
                result.put(texture("network/s400_body2.png"), new ArrayList<>(List.of(
                        "S400_Static_Body2_SM_Trioumf_Radar.002",
                        "S400_Rotating_Body2_SM_Trioumf_Radar.003")));
                result.put(texture("network/s400_wheel.png"), List.of("S400_Static_Wheel_SM_Trioumf_Radar.004"));
                result.put(texture("network/s400_glass.png"), List.of("S400_Static_Glass_SM_Trioumf_Radar.005"));
            }
            case "tor_m1" -> {
                String[] parts = {
                        "tor_material_0", "tor_material_1_0", "tor_material_1_1", "tor_material_1_2",
                        "tor_material_1_3", "tor_material_1_4", "tor_material_1_5", "tor_material_1_6",
                        "tor_material_1_7", "tor_material_1_8", "tor_material_1_9", "tor_material_2",
                        "tor_material_3", "tor_material_4"
                };
                String[] sheets = {
                        "tor_0.png", "tor_1.png", "tor_1.png", "tor_1.png", "tor_1.png",
                        "tor_1.png", "tor_1.png", "tor_1.png", "tor_1.png", "tor_1.png",
                        "tor_1.png", "tor_2.png", "tor_0.png", "tor_3.png"
                };
                // parts and sheets are parallel arrays with equal length, grouped per sheet.
                // tor_0.png ends up with tor_material_0 and tor_material_3, and tor_1.png with the
                // ten 1_x parts.
                for (int i = 0; i < parts.length; i++) {
                    result.computeIfAbsent(texture("shorad/" + sheets[i]), ignored -> new ArrayList<>()).add(parts[i]);
                }
            }
            default -> {
            }
        }
        return result;
    }
}

/*
 * Builds an animated pose for a SmallarmsModel from the gun stack's view NBT. It chooses a clip
 * from the current Action, the idle state, a recent shot or dry fire, then samples it at a time in
 * seconds. Next it hides or overrides bones for the loadout and solves the world matrices. Action
 * progress comes from ActionStart and Duration in ticks, scaled to the chosen clip's own length. A
 * bone is hidden here by setting its s vector to zeros. After solve, recenter shifts every world
 * matrix by the model's gripOffset.
 */
package com.calletec.wartecmod.port.client;

import com.google.gson.JsonObject;
import com.calletec.wartecmod.port.infantry.InfantryAnimation;
import com.calletec.wartecmod.port.infantry.InfantryAttachments;
import com.calletec.wartecmod.port.infantry.InfantryContent;
import com.calletec.wartecmod.port.infantry.InfantryWeapons;
import com.calletec.wartecmod.port.infantry.RpgReloadPose;

import net.minecraft.client.Minecraft;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

final class ArsenalAnimation {
    static SmallarmsModel.Frame frame(SmallarmsModel model, ItemStack gun,
            float partial, boolean animate, boolean fps) {
        NBTTagCompound p = InfantryWeapons.view(gun);
        boolean empty = InfantryWeapons.ammunition(gun) == 0;
        boolean igla = gun.func_77973_b() == InfantryContent.IGLA;
        boolean rpg = gun.func_77973_b() == InfantryContent.RPG;
        // World time in ticks plus the partial tick; without a loaded world it is 0.
        double now = Minecraft.func_71410_x().field_71441_e == null ? 0.0D
                : Minecraft.func_71410_x().field_71441_e.func_82737_E() + (double) partial;
        String action = animate ? p.func_74779_i("Action") : "";
        String state = igla ? empty ? "IdleEmpty" : "IdleReady"
                : rpg ? empty ? "IdleEmpty" : "IdleLoaded" : empty ? "IdleEmpty" : "Idle";
        // Duration is at least one tick, so the progress ratio never divides by zero; elapsed is
        // clamped to 0..duration.
        double duration = Math.max(1, p.func_74762_e("Duration"));
        double elapsed = Math.max(0.0D, Math.min(duration, now - p.func_74763_f("ActionStart")));
        // Idle clips loop over 2 seconds of world time, at 20 ticks per second.
        double time = now / 20.0D % 2.0D;
        if (!action.isEmpty()) {
            state = action.equals("reload") ? igla ? "ReplaceLauncher"
                    : rpg ? "ReloadEmpty" : p.func_74767_n("EmptyReload") ? "ReloadEmpty" : "ReloadTactical"
                    : action.equals("charge") ? gun.func_77973_b() == InfantryContent.PM ? "SlideRack" : "BoltCycle"
                    : action.equals("inspect") ? "Inspect"
                    : action.equals("draw") ? igla && !empty ? "Prepare" : "Equip"
                    : action.equals("bipod") ? p.func_74767_n("Bipod") ? "BipodUnfold" : "BipodFold" : "Idle";
            // Maps action progress onto the clip length. For example, 10 of 40 ticks into an
            // action with a 3 s clip gives time 0.75.
            time = elapsed / duration * duration(model, state);
            // The IGLA reload instead runs in real seconds and continues as Prepare past 2.8 s.
            // For example, 70 ticks gives 3.5 s, which becomes Prepare at 0.7 s.
            if (igla && action.equals("reload")) {
                time = elapsed / 20.0D;
                if (time >= 2.8D) {
                    state = "Prepare";
                    time -= 2.8D;
                }
            }
        }
        double age = InfantryClient.shotAge(gun, partial);
        // A shot younger than the Fire or Launch clip overrides idle only while no action runs.
        // Age is in ticks, so the clip length in seconds is multiplied by 20. A dry fire counts
        // for 7 ticks.
        if (animate && action.isEmpty() && age < duration(model, igla ? "Launch" : "Fire") * 20.0D) {
            state = igla ? "Launch" : empty && model.animations.has("FireLast") ? "FireLast" : "Fire";
            time = age / 20.0D;
        } else if (animate && action.isEmpty() && SmallarmsSound.dryAge(gun, partial) < 7.0D) {
            state = "DryFire";
            time = SmallarmsSound.dryAge(gun, partial) / 20.0D;
        }
        InfantryAnimation.Pose pose = new InfantryAnimation.Pose(model.nodes);
        InfantryAnimation.sample(pose, clip(model, state), time, false);
        if (fps && (state.equals("Fire") || state.equals("FireLast") || state.equals("Launch"))) {
            // In first person the root bone keeps its bind pose while firing.
            int root = pose.find("Root");
            JsonObject bind = model.nodes.get(root).getAsJsonObject();
            pose.t[root] = InfantryAnimation.array(bind, "translation", new double[3]);
            pose.r[root] = InfantryAnimation.array(bind, "rotation", new double[]{0.0D, 0.0D, 0.0D, 1.0D});
        }
        // Spent cases, links and blast effects are zeroed on every frame; PreviewMissile stays
        // only during Launch.
        for (int i = 0; i < pose.names.length; i++) {
            String name = pose.names[i];
            if (name.startsWith("Case_") || name.startsWith("EmptyLink_")
                    || name.equals("MuzzleFlash") || name.equals("FrontBlast") || name.equals("RearBlast")
                    || name.equals("PreviewMissile") && !state.equals("Launch") || name.equals("StatusLight")) {
                pose.s[i] = new double[3];
            }
        }
        // Outside reloads, the spare reload parts are hidden. Guns other than RPG and IGLA also
        // hide magazine, box and belt according to InfantryWeapons.loaded.
        if (!action.equals("reload")) {
            hide(pose, "ReloadMagazine");
            hide(pose, "ReloadBox");
            hide(pose, "ReloadRound");
            if (!rpg && !igla && InfantryWeapons.loaded(gun).func_190926_b()) {
                hide(pose, "Magazine");
                hide(pose, "AmmoBox");
                hide(pose, "BeltRoot");
            }
            // An empty RPG hides its loaded round in every state except Fire.
            if (rpg && empty && !state.equals("Fire")) {
                hide(pose, "LoadedRound");
            }
        }
        if (gun.func_77973_b() == InfantryContent.PKM && !action.equals("bipod")) {
            // Outside the bipod action the legs hold the last frame of their fold or unfold clip.
            InfantryAnimation.Pose bipod = new InfantryAnimation.Pose(model.nodes);
            String animation = p.func_74767_n("Bipod") ? "BipodUnfold" : "BipodFold";
            // Sampling at the clip's full duration gives its final frame. Only rotation and
            // translation of the two leg bones are copied, and legs missing from the model are
            // skipped.
            InfantryAnimation.sample(bipod, clip(model, animation), duration(model, animation), false);
            for (String bone : new String[]{"Bipod_L", "Bipod_R"}) {
                int i = pose.find(bone);
                if (i >= 0) {
                    pose.r[i] = bipod.r[i];
                    pose.t[i] = bipod.t[i];
                }
            }
        }
        if (rpg && action.equals("reload")) {
            // Runs on the already sampled reload pose with the same time value.
            RpgReloadPose.apply(pose, time);
        }
        if (!InfantryAttachments.stock(gun)) {
            hide(pose, "Stock");
        }
        if (gun.func_77973_b() == InfantryContent.SVD && InfantryAttachments.optic(gun) > 0) {
            hide(pose, "Optic");
        }
        if (InfantryAttachments.grip(gun) && action.isEmpty()) {
            int hand = pose.find("SupportHandTarget");
            if (hand >= 0) {
                // With a grip fitted and no action running, the support-hand target drops by 0.055
                // on the second axis.
                pose.t[hand][1] -= 0.055D;
            }
        }
        // All hides and overrides must be set before solve, which derives the world matrices that
        // recenter then shifts.
        pose.solve();
        recenter(model, pose);
        return new SmallarmsModel.Frame(pose, state, time, true);
    }

    /**
     * Names missing from the pose are ignored.
     */
    private static void hide(InfantryAnimation.Pose pose, String name) {
        int i = pose.find(name);
        if (i >= 0) {
            pose.s[i] = new double[3];
        }
    }

    private static JsonObject clip(SmallarmsModel model, String name) {
        return model.animations.has(name) ? model.animations.getAsJsonObject(name) : null;
    }

    /**
     * A missing clip counts as 1 second long; this also sets the shot window and action scaling
     * above.
     */
    private static double duration(SmallarmsModel model, String name) {
        JsonObject clip = clip(model, name);
        return clip == null ? 1.0D : clip.get("duration").getAsDouble();
    }

    static void recenter(SmallarmsModel model, InfantryAnimation.Pose pose) {
        // Adds gripOffset to entries 12 to 14 of each world matrix, the translation entries of a
        // column-major 4x4 matrix.
        for (double[] matrix : pose.world) {
            for (int k = 0; k < 3; k++) {
                matrix[12 + k] += model.gripOffset[k];
            }
        }
    }
}

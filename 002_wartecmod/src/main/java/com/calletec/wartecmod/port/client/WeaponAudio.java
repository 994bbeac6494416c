/*
 * Plays client-side gunfire and weapon-handling sounds at the shooting entity, with volume scaled
 * by hand by the distance to the local player. `shot` picks sound keys from the weapon type, the
 * suppressor state and the distance. For the `rpk`/`ak` families it also books an echo tail per
 * entity id in `tails`/`tailNames`, and `tick` plays that tail once world time reaches it.
 * `mechanic` plays handling cues and, when given an action tag, tracks them per entity in
 * `actions`/`identities`. `tick` then stops those sounds once the held weapon's action signature
 * no longer matches, and `clear` stops every tracked sound and empties all four maps.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.infantry.Arsenal;
import com.calletec.wartecmod.port.infantry.InfantryAttachments;
import com.calletec.wartecmod.port.infantry.InfantryContent;
import com.calletec.wartecmod.port.infantry.InfantryWeapons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.audio.ISound;
import net.minecraft.client.audio.PositionedSoundRecord;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;

public final class WeaponAudio {
    /**
     * Sounds started for each entity id's current action, at most 16 per entity. `identities`
     * holds the action tag they belong to, and `stop` removes entries from both maps together.
     */
    private static final Map<Integer, List<ISound>> actions = new HashMap<Integer, List<ISound>>();
    private static final Map<Integer, String> identities = new HashMap<Integer, String>();
    /**
     * World time at which each entity's echo tail becomes due. `tailNames` holds the sound family
     * prefix for it, and `tick` removes both entries in the same step.
     */
    private static final Map<Integer, Long> tails = new HashMap<Integer, Long>();
    private static final Map<Integer, String> tailNames = new HashMap<Integer, String>();

    /**
     * Returns null when the key is not registered in `InfantryContent.IMPORTED`, and callers then
     * skip tracking. Attenuation is NONE, so falloff happens here instead: remote gain is
     * multiplied by max(0, 1 - distance/180). For example, a shooter 90 blocks away plays at half
     * gain, and one beyond 180 plays at zero.
     */
    private static ISound play(EntityLivingBase e, String key, float gain, float pitch, boolean local) {
        Minecraft mc = Minecraft.func_71410_x();
        SoundEvent s = InfantryContent.IMPORTED.get((Object)key);
        if (s == null) return null;
        PositionedSoundRecord r = new PositionedSoundRecord(s.func_187503_a(), SoundCategory.PLAYERS,
                local ? gain : gain * (float)Math.max(0.0, 1.0 - Math.sqrt(e.func_70068_e((Entity)mc.field_71439_g)) / 180.0),
                pitch, false, 0, ISound.AttenuationType.NONE,
                (float)e.field_70165_t, (float)(e.field_70163_u + (double)e.func_70047_e()), (float)e.field_70161_v);
        mc.func_147118_V().func_147682_a((ISound)r);
        return r;
    }

    public static void shot(EntityLivingBase e, ItemStack stack, int shots) {
        Minecraft mc = Minecraft.func_71410_x();
        boolean local = e == mc.field_71439_g;
        // Distance is only needed for remote shooters; local sounds use fixed gains.
        double d = local ? 0.0 : Math.sqrt(e.func_70068_e((Entity)mc.field_71439_g));
        // Modern weapons play a single fire sound and return early, so they never book an echo
        // tail. Their unsuppressed pitch steps through five values 0.006 apart as `shots` rises.
        if (Arsenal.modern(stack)) {
            if (InfantryAttachments.suppressed(stack)) {
                play(e, "ak_suppressed", local ? 0.55f : (float)(0.45 * Math.max(0.0, 1.0 - d / 75.0)),
                        stack.func_77973_b() == InfantryContent.PM ? 1.18f : 0.97f, local);
                play(e, "bolt_shot", local ? 0.15f : 0.08f, 1.0f, local);
            } else play(e, Arsenal.key(stack) + "_fire", local ? 0.85f : 0.8f, 0.985f + (float)(shots % 5) * 0.006f, local);
            return;
        }
        String b = stack.func_77973_b() == InfantryContent.RPK ? "rpk" : "ak";
        // `abs` keeps negative counts inside 0.985–1.013; for example, `shots` = 7 gives 7 % 5 =
        // 2, so pitch = 0.999.
        float pitch = 0.985f + (float)(Math.abs(shots) % 5) * 0.007f;
        if (InfantryAttachments.suppressed(stack)) {
            // A suppressed remote shot fades linearly to silence at 75 blocks, and the bolt sound
            // plays only for the local player; no tail is booked.
            play(e, b + "_suppressed", local ? 0.6f : (float)(0.48 * Math.max(0.0, 1.0 - d / 75.0)),
                    pitch, local);
            if (local) play(e, "bolt_shot", 0.18f, 1.0f, true);
            return;
        }
        if (local) {
            play(e, b + "_near", 0.85f, pitch, true);
            play(e, "bolt_shot", 0.15f, 1.0f, true);
        } else {
            // Crossfade between the mid and far layers by distance
            float part = (float)Math.max(0.0, 1.0 - d / 38.0);
            // The mid layer fades out by 38 blocks, while the far layer starts at 18 blocks and
            // reaches full at 72. For example, at d = 30, part = 1 - 30/38 ≈ 0.21 and tail = 12/54
            // ≈ 0.22, so both layers play quietly.
            float tail = (float)Math.min(1.0, Math.max(0.0, (d - 18.0) / 54.0));
            if (part > 0.0f) play(e, b + "_mid", part * 0.9f, pitch, false);
            if (tail > 0.0f) play(e, b + "_far", tail * 0.85f, pitch, false);
        }
        // Schedule the echo tail a few ticks after the shot
        if (tails.size() < 128 || tails.containsKey(e.func_145782_y())) {
            tails.put(e.func_145782_y(), mc.field_71441_e.func_82737_E() + 3L);
            tailNames.put(e.func_145782_y(), b);
        }
    }

    public static void mechanic(EntityLivingBase e, String cue, String action) {
        // The "cloth" cue plays quieter. An unknown cue yields null, and then nothing is tracked.
        ISound s = play(e, cue, cue.equals("cloth") ? 0.18f : 0.4f, 1.0f, e == Minecraft.func_71410_x().field_71439_g);
        if (action != null && s != null) {
            int id = e.func_145782_y();
            String old = identities.get(id);
            // A new action tag cuts the previous action's sounds before the new one is recorded.
            // `tick` compares this tag with "Id:Action:ActionStart" from the held weapon, so a tag
            // in any other form is stopped on the next tick.
            if (!action.equals(old)) {
                stop(id);
                identities.put(id, action);
            }
            List<ISound> sounds = actions.computeIfAbsent(id, k -> new ArrayList<ISound>());
            // Sounds beyond the 16th still play, but they are not tracked and cannot be cut later.
            if (sounds.size() < 16) {
                sounds.add(s);
            }
        }
    }

    private static void stop(int id) {
        List<ISound> sounds = actions.remove(id);
        if (sounds != null) {
            for (ISound sound : sounds) {
                Minecraft.func_71410_x().func_147118_V().func_147683_b(sound);
            }
        }
        identities.remove(id);
    }

    public static void tick() {
        Minecraft mc = Minecraft.func_71410_x();
        // Iterates over a copy because entries are removed inside the loop.
        for (Integer id : new ArrayList<Integer>(tails.keySet())) {
            if (mc.field_71441_e.func_82737_E() < tails.get(id).longValue()) continue;
            // If the entity is no longer in the world, its tail is dropped without playing.
            Entity e = mc.field_71441_e.func_73045_a(id.intValue());
            if (e instanceof EntityLivingBase) {
                play((EntityLivingBase)e, tailNames.get(id) + "_tail", e == mc.field_71439_g ? 0.45f : 0.3f, 1.0f, e == mc.field_71439_g);
            }
            tails.remove(id);
            tailNames.remove(id);
        }
        // Cut action sounds once the held weapon's current action no longer matches
        for (Integer id : new ArrayList<Integer>(identities.keySet())) {
            Entity e = mc.field_71441_e.func_73045_a(id.intValue());
            if (!(e instanceof EntityLivingBase)) {
                stop(id);
                continue;
            }
            ItemStack main = ((EntityLivingBase)e).func_184614_ca();
            String action = InfantryWeapons.view(main).func_74779_i("Action");
            String signature = InfantryWeapons.view(main).func_186857_a("Id")
                    + ":" + action + ":" + InfantryWeapons.view(main).func_74763_f("ActionStart");
            // An empty action means the weapon is idle; either that or a changed signature stops
            // every sound tracked for the entity.
            if (action.isEmpty() || !signature.equals(identities.get(id))) {
                stop(id);
                continue;
            }
            // Prunes finished sounds so they stop counting toward the 16-sound cap.
            actions.get(id).removeIf(s -> !mc.func_147118_V().func_147692_c(s));
        }
    }

    public static void clear() {
        for (Integer id : new ArrayList<Integer>(actions.keySet())) {
            stop(id);
        }
        // `stop` already emptied `actions` and `identities`; the tail maps still need clearing
        // here.
        actions.clear();
        identities.clear();
        tails.clear();
        tailNames.clear();
    }
}

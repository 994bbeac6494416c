/*
 * Blends a weapon's pose across animation changes. apply remembers the last pose it returned. When
 * the clip name or the ActionStart value changes for the same weapon Id, it snapshots that pose
 * and eases from it to each new pose over 140 ms. All state is static and shared, so a different
 * Id, a pose with a different bone count, or a prior clear drops the snapshot and starts again
 * with no blend.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.infantry.InfantryAnimation;
import com.calletec.wartecmod.port.infantry.InfantryWeapons;
import com.calletec.wartecmod.port.infantry.WeaponMotion;

import java.util.UUID;

import net.minecraft.item.ItemStack;

final class WeaponPoseBlend {
    private static UUID weapon;
    private static String clip;
    private static long changed;
    private static double[][] lastT;
    private static double[][] lastR;
    private static double[][] lastS;
    private static double[][] fromT;
    private static double[][] fromR;
    private static double[][] fromS;
    static void clear() { weapon = null; clip = null; fromT = fromR = fromS = lastT = lastR = lastS = null; }
    private static double[][] copy(double[][] source) { double[][] result = new double[source.length][]; for (int i = 0; i < source.length; i++) result[i] = source[i].clone(); return result; }

    static SmallarmsModel.Frame apply(ItemStack gun, SmallarmsModel.Frame frame) {
        UUID id = InfantryWeapons.view(gun).func_186857_a("Id");
        InfantryAnimation.Pose pose = frame.pose;
        long now = System.nanoTime();
        // Clip identity joins the clip name with ActionStart, so restarting the same clip with a
        // new start still counts as a change.
        String action = frame.clip + ":" + InfantryWeapons.view(gun).func_74763_f("ActionStart");
        if (!id.equals(weapon) || lastT == null || lastT.length != pose.t.length) { clear(); weapon = id; clip = action; }
        else if (!action.equals(clip)) { fromT = copy(lastT); fromR = copy(lastR); fromS = copy(lastS); changed = now; clip = action; }
        if (fromT != null) {
            // Raw progress runs from 0 to 1 over 140,000,000 ns, so 70 ms after a change it is 0.5
            // before the quint curve; translations and rotations are eased here.
            double ease = WeaponMotion.quint(Math.min(1D, (now - changed) / 140_000_000D));
            for (int i = 0; i < pose.t.length; i++) {
                for (int k = 0; k < 3; k++) pose.t[i][k] = fromT[i][k] + (pose.t[i][k] - fromT[i][k]) * ease;
                pose.r[i] = InfantryAnimation.slerp(fromR[i], pose.r[i], ease);
            }
            // Once fully eased the snapshot is dropped, and later frames skip blending until the
            // next change.
            if (ease >= 1D) fromT = fromR = fromS = null;
            pose.solve();
            if (frame.authored) ArsenalAnimation.recenter(SmallarmsModel.first(gun), pose);
        }
        // The snapshot is taken after blending, so a change that lands mid-blend starts from the
        // pose actually shown.
        lastT = copy(pose.t); lastR = copy(pose.r); lastS = copy(pose.s);
        return frame;
    }
}

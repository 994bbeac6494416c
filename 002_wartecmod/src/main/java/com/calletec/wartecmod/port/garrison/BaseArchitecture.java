/*
 * Builds block blueprints for garrison buildings in coordinates local to an origin and a rotation.
 * create first clears a box covering the kind's width, its depth plus one and its height, with a
 * floor layer at y = -1, and then adds fittings by kind. FIELD_HQ and CONSTRUCTION get a GREEN
 * roof layer with side walls and corner posts, and VEHICLE_PARK gets YELLOW floor stripes and two
 * back pillars. Every other kind gets a room with door and chest. annex builds a small 4 by 4 side
 * structure with a roof and corner posts, shifted along z by slot and fitted by a capability name.
 */
package com.calletec.wartecmod.port.garrison;

import net.minecraft.block.BlockColored;
import net.minecraft.init.Blocks;
import net.minecraft.item.EnumDyeColor;
import net.minecraft.util.math.BlockPos;

public final class BaseArchitecture {
    private BaseArchitecture() {}

    public static GarrisonBuildings.Blueprint create(GarrisonBuildings.Kind kind, BlockPos origin, int rotation) {
        // The blueprint's rotation is normalised to 0..3, e.g. -1 becomes 3; the raw value is what
        // GarrisonBuildings.at receives below.
        GarrisonBuildings.Blueprint plan = new GarrisonBuildings.Blueprint(kind, origin, Math.floorMod(rotation, 4));
        // Integer halving centres x on the origin: width 7 gives sx = 3 and columns -3..3, and
        // width 6 also gives -3..3, which is seven columns.
        int sx = kind.width / 2;
        // This clearing pass runs first, so every fitting placed below is written after it.
        for (int x = -sx; x <= sx; x++) for (int z = 1; z <= kind.depth + 1; z++) for (int y = -1; y < kind.height; y++)
            plan.put(x, y, z, y == -1 ? Blocks.field_150417_aV : Blocks.field_150350_a);
        // post and rest both start one block in front of the origin at z = 1; ACADEMY later moves
        // post to z = 5.
        plan.post = GarrisonBuildings.at(origin, rotation, 0, 0, 1);
        plan.rest = plan.post;
        if (kind == GarrisonBuildings.Kind.FIELD_HQ || kind == GarrisonBuildings.Kind.CONSTRUCTION) {
            // The roof lies at y = 3 from z = 3 to depth; the outer columns where |x| == sx also
            // get a GRAY block at y = 1 and another block at y = 2.
            for (int x = -sx; x <= sx; x++) for (int z = 3; z <= kind.depth; z++) {
                plan.put(x, 3, z, Blocks.field_150325_L.func_176223_P().func_177226_a(BlockColored.field_176581_a, EnumDyeColor.GREEN));
                if (Math.abs(x) == sx) {
                    plan.put(x, 1, z, Blocks.field_150325_L.func_176223_P().func_177226_a(BlockColored.field_176581_a, EnumDyeColor.GRAY));
                    plan.put(x, 2, z, Blocks.field_150410_aZ);
                }
            }
            // Posts stand at the four corners, x = ±sx with z = 3 or depth, for y from 0 to 2.
            for (int x : new int[]{-sx, sx}) for (int z : new int[]{3, kind.depth}) for (int y = 0; y < 3; y++)
                plan.put(x, y, z, Blocks.field_180407_aO);
            plan.chest(-sx + 1, kind.depth - 1);
            plan.put(sx - 1, 0, kind.depth - 1, Blocks.field_150462_ai);
            plan.put(0, 2, kind.depth, Blocks.field_150426_aN);
            if (kind == GarrisonBuildings.Kind.FIELD_HQ) {
                plan.put(0, 0, kind.depth - 2, Blocks.field_180407_aO);
                plan.put(0, 1, kind.depth - 2, Blocks.field_150452_aw);
                plan.put(sx - 1, 0, kind.depth - 3, Blocks.field_150342_X);
            } else {
                plan.put(sx - 1, 0, kind.depth - 3, Blocks.field_150467_bQ);
                plan.chest(-sx + 1, 3);
            }
        } else if (kind == GarrisonBuildings.Kind.VEHICLE_PARK) {
            for (int x = -sx; x <= sx; x++) for (int z = 2; z <= kind.depth; z++) {
                // x % 4 == 0 picks every fourth column including x = 0, and since Java gives 0 for
                // -4 % 4 as well, the stripes mirror across the centre.
                if (x % 4 == 0) plan.put(x, -1, z, Blocks.field_192443_dR
                        .func_176223_P().func_177226_a(BlockColored.field_176581_a, EnumDyeColor.YELLOW));
            }
            plan.chest(-sx + 1, 2);
            plan.put(sx - 1, 0, 2, Blocks.field_150462_ai);
            // Two pillars at the back edge z = depth, four blocks high, each with one more block
            // at y = 4.
            for (int x : new int[]{-sx, sx}) for (int y = 0; y < 4; y++)
                plan.put(x, y, kind.depth, Blocks.field_150411_aY);
            plan.put(-sx, 4, kind.depth, Blocks.field_150426_aN);
            plan.put(sx, 4, kind.depth, Blocks.field_150426_aN);
        } else {
            // Remaining kinds share a room from z = 3 to depth + 1. KITCHEN, ACADEMY and
            // SIGNAL_NODE add their own fittings at x = sx - 1, and other kinds keep only the
            // shared room, door, chest and back block.
            plan.room(-sx, sx, 3, kind.depth + 1, 3, Blocks.field_192443_dR);
            plan.door(0, 3);
            plan.chest(-sx + 1, 5);
            plan.put(sx - 1, 2, kind.depth, Blocks.field_150426_aN);
            if (kind == GarrisonBuildings.Kind.KITCHEN) {
                plan.put(sx - 1, 0, 5, Blocks.field_150460_al);
                plan.put(sx - 1, 0, 7, Blocks.field_150462_ai);
                plan.put(0, 0, kind.depth, Blocks.field_180407_aO);
                plan.put(0, 1, kind.depth, Blocks.field_150452_aw);
            }
            if (kind == GarrisonBuildings.Kind.ACADEMY) {
                plan.put(sx - 1, 0, 5, Blocks.field_150342_X);
                plan.put(sx - 1, 0, 7, Blocks.field_150462_ai);
                plan.post = GarrisonBuildings.at(origin, rotation, 0, 0, 5);
            }
            if (kind == GarrisonBuildings.Kind.SIGNAL_NODE) {
                plan.put(sx - 1, 0, 5, Blocks.field_150451_bX);
                plan.put(0, 0, kind.depth, Blocks.field_150342_X);
                for (int y = 4; y < 6; y++) plan.put(sx - 1, y, kind.depth, Blocks.field_150411_aY);
            }
        }
        return plan;
    }


    /**
     * Slot sets the z offset in steps of 6, so slot 2 sits at z 0..3, slot 3 at 6..9 and slot 1 at
     * -6..-3. Unlike create, the rotation is passed on unnormalised and the footprint starts at x
     * = 0 instead of being centred.
     */
    public static GarrisonBuildings.Blueprint annex(BlockPos origin, int rotation, String capability, int slot) {
        GarrisonBuildings.Blueprint plan = new GarrisonBuildings.Blueprint(GarrisonBuildings.Kind.GUARD_POST, origin, rotation);
        int shift = (slot - 2) * 6;
        for (int x = 0; x < 4; x++) for (int z = shift; z < shift + 4; z++) {
            plan.put(x, -1, z, Blocks.field_150417_aV);
            plan.put(x, 3, z, Blocks.field_150333_U);
        }
        for (int x : new int[]{0, 3}) for (int z : new int[]{shift, shift + 3})
            for (int y = 0; y < 3; y++) plan.put(x, y, z, Blocks.field_150411_aY);
        // BARRACKS and INFIRMARY share one layout. Any capability not named here, ACADEMY
        // included, falls to the last layout, whose second block depends on the ACADEMY check.
        if (capability.equals("BARRACKS") || capability.equals("INFIRMARY")) {
            plan.bed(1, shift + 1);
            plan.put(3, 0, shift + 1, Blocks.field_150383_bp);
        } else if (capability.equals("DEPOT")) {
            plan.chest(1, shift + 1);
            plan.chest(2, shift + 2);
        } else if (capability.equals("KITCHEN")) {
            plan.put(1, 0, shift + 1, Blocks.field_150460_al);
            plan.chest(2, shift + 2);
        } else {
            plan.put(1, 0, shift + 1, Blocks.field_150462_ai);
            plan.put(2, 0, shift + 2, capability.equals("ACADEMY") ? Blocks.field_150342_X : Blocks.field_150467_bQ);
        }
        return plan;
    }
}

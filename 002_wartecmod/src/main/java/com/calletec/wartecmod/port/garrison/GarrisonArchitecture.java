/*
 * Builds a GarrisonBuildings.Blueprint of block states for one building kind, in local coordinates
 * where x runs across the front, y is height above the floor and z runs back from the origin.
 * create first fills the whole footprint: a smooth andesite layer at y = -1 and air up to the
 * kind's height. It then sets the guard post and four patrol corners through GarrisonBuildings.at,
 * using the rotation normalised to 0..3. Last, it writes the layout for the kind with the room,
 * door and canopy helpers, which write at many of the same positions as the clearing pass. All
 * writes go through the blueprint's put, chest and bed calls.
 */
package com.calletec.wartecmod.port.garrison;

import net.minecraft.block.BlockColored;
import net.minecraft.block.BlockDoor;
import net.minecraft.block.BlockFenceGate;
import net.minecraft.block.BlockHorizontal;
import net.minecraft.block.BlockStainedGlassPane;
import net.minecraft.block.BlockStairs;
import net.minecraft.block.BlockStone;
import net.minecraft.block.properties.IProperty;
import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.item.EnumDyeColor;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;

final class GarrisonArchitecture {

    /**
     * Takes the block's default state and sets its BlockColored colour property to c, so each call
     * yields a dyed variant of the same block.
     */
    private static IBlockState concrete(EnumDyeColor c) {
        return Blocks.field_192443_dR.func_176223_P().func_177226_a(BlockColored.field_176581_a, c);
    }

    private static final IBlockState WHITE = concrete(EnumDyeColor.WHITE);
    private static final IBlockState FRAME = concrete(EnumDyeColor.GRAY);
    private static final IBlockState DARK = concrete(EnumDyeColor.BLACK);
    private static final IBlockState ACCENT = concrete(EnumDyeColor.GREEN);

    /**
     * Writes a box from left to right and front to rear, from y = 0 up to roof. Edge cells are
     * FRAME at y = 0 and WHITE above. Inner cells are air, and the whole roof layer uses one
     * block. Example: left -5, right 5, front 2, rear 10 puts windows on both side walls at y 1..2
     * for z 4..8.
     */
    private static void room(GarrisonBuildings.Blueprint b, int left, int right, int front, int rear, int roof) {
        for (int y = 0; y <= roof; y++) {
            for (int x = left; x <= right; x++) {
                for (int z = front; z <= rear; z++) {
                    boolean edge = x == left || x == right || z == front || z == rear;
                    IBlockState s = y == roof ? Blocks.field_150333_U.func_176223_P() : edge ? (y == 0 ? FRAME : WHITE)
                            : Blocks.field_150350_a.func_176223_P();
                    if (edge && (y == 1 || y == 2) && (x == left || x == right) && z > front + 1 && z < rear - 1)
                        s = Blocks.field_150397_co.func_176223_P().func_177226_a(BlockStainedGlassPane.field_176245_a,
                                EnumDyeColor.GRAY);
                    // Applied after the window rule, so the four corner columns stay FRAME at
                    // every height, the roof layer included.
                    if (edge && (x == left || x == right) && (z == front || z == rear)) s = FRAME;
                    b.put(x, y, z, s);
                }
            }
        }
        // A FRAME rim one layer above the roof. It has two blocks set two cells in from each side
        // near the rear.
        for (int x = left; x <= right; x++) for (int z = front; z <= rear; z++)
            if (x == left || x == right || z == front || z == rear) b.put(x, roof + 1, z, FRAME);
        b.put(left + 2, roof + 1, rear - 2, Blocks.field_180400_cw);
        b.put(right - 2, roof + 1, rear - 2, Blocks.field_180400_cw);
    }

    /**
     * A two-block door facing north, lower half at y 0 and upper half at y 1, at the given x and
     * z.
     */
    private static void door(GarrisonBuildings.Blueprint b, int x, int z) {
        for (int y = 0; y < 2; y++) b.put(x, y, z, Blocks.field_180412_aq.func_176223_P()
                .func_177226_a(BlockDoor.field_176520_a, EnumFacing.NORTH)
                .func_177226_a(BlockDoor.field_176523_O, y == 0 ? BlockDoor.EnumDoorHalf.LOWER : BlockDoor.EnumDoorHalf.UPPER));
    }

    /**
     * Bars posts at both ends, y 0..2, carrying a FRAME beam at y 3 along row z.
     */
    private static void canopy(GarrisonBuildings.Blueprint b, int left, int right, int z) {
        for (int x = left; x <= right; x++) b.put(x, 3, z, FRAME);
        for (int y = 0; y < 3; y++) {
            b.put(left, y, z, Blocks.field_150411_aY);
            b.put(right, y, z, Blocks.field_150411_aY);
        }
    }

    static GarrisonBuildings.Blueprint create(GarrisonBuildings.Kind kind, BlockPos origin, int rotation) {
        // floorMod keeps the rotation in 0..3 even for negative input, so -1 becomes 3.
        GarrisonBuildings.Blueprint b = new GarrisonBuildings.Blueprint(kind, origin, Math.floorMod(rotation, 4));
        // Integer division, so a width of 11 gives h = 5 and a span of -5..5. back = depth + 1
        // makes the ground run over z 1..back.
        int h = kind.width / 2;
        int back = kind.depth + 1;
        for (int y = -1; y < kind.height; y++) for (int x = -h; x <= h; x++) for (int z = 1; z <= back; z++)
            b.put(x, y, z, y == -1
                    ? Blocks.field_150348_b.func_176223_P().func_177226_a(BlockStone.field_176247_a,
                            BlockStone.EnumType.ANDESITE_SMOOTH)
                    : Blocks.field_150350_a.func_176223_P());
        b.post = GarrisonBuildings.at(origin, b.rotation, 0, 0, 1);
        // Corners one block outside the footprint, listed in order around it: front-left,
        // front-right, rear-right, rear-left.
        for (int[] v : new int[][] { { -h - 1, 1 }, { h + 1, 1 }, { h + 1, back + 1 }, { -h - 1, back + 1 } })
            b.patrol.add(GarrisonBuildings.at(origin, b.rotation, v[0], 0, v[1]));

        if (kind == GarrisonBuildings.Kind.CHECKPOINT) {
            // The office sits on the left side only, from -h to -2. This leaves x -1..1 free as a
            // lane.
            room(b, -h, -2, 2, back - 1, 3);
            door(b, -4, 2);
            b.chest(-4, back - 3);
            b.put(-4, 2, back - 3, Blocks.field_150426_aN);
            // Lane floor: the centre line is WHITE except where z % 3 == 0, so z 3 and 6 come out
            // GRAY as gaps in the dash.
            for (int z = 1; z <= back; z++) for (int x = -1; x <= 1; x++)
                b.put(x, -1, z, concrete(x == 0 && z % 3 != 0 ? EnumDyeColor.WHITE : EnumDyeColor.GRAY));
            for (int x = -1; x <= 1; x++)
                b.put(x, 0, 5, Blocks.field_180390_bo.func_176223_P()
                        .func_177226_a(BlockFenceGate.field_185512_D, EnumFacing.NORTH));
            b.put(3, 0, 7, GarrisonContent.CHECKPOINT);
            for (int x = -1; x <= 2; x++) b.put(x, 0, 7, Blocks.field_150488_af);
            for (int x = -1; x <= 1; x++) b.put(x, 0, 6, Blocks.field_150413_aR.func_176223_P()
                    .func_177226_a(BlockHorizontal.field_185512_D, EnumFacing.SOUTH));
            for (int x = 2; x <= h; x++) {
                b.put(x, 0, 5, FRAME);
                b.put(x, 1, 5, Blocks.field_150411_aY);
            }
            for (int x = -1; x <= 2; x++) b.put(x, 4, 5, FRAME);
            // A FRAME column at x 2 holds up the beam at y 4. The LIME block written next replaces
            // its top cell.
            for (int y = 0; y < 4; y++) b.put(2, y, 5, FRAME);
            b.put(2, 3, 5, concrete(EnumDyeColor.LIME));
            // Moves the post from the default (0, 0, 1) onto the lane, behind the gate row at z 5.
            b.post = GarrisonBuildings.at(origin, b.rotation, 1, 0, 3);
        } else if (kind == GarrisonBuildings.Kind.GUARD_POST) {
            room(b, -3, 1, 3, back - 1, 3);
            door(b, -1, 3);
            b.chest(-2, back - 2);
            canopy(b, -2, 2, 2);
            for (int z = 3; z <= back; z++) b.put(3, 0, z, FRAME);
            b.put(-1, 2, back - 2, Blocks.field_150426_aN);
            b.post = GarrisonBuildings.at(origin, b.rotation, 1, 0, 1);
        } else {
            // Workshops get a taller roof at 5 so the opened front stays five blocks high.
            int roof = kind == GarrisonBuildings.Kind.WORKSHOP ? 5 : 3;
            room(b, -h, h, 2, back, roof);
            if (kind == GarrisonBuildings.Kind.WORKSHOP) {
                // Clears the front wall at x -3..3 up to y 4, which leaves a wide opening. The
                // posts at x ±4 alternate yellow and black by y parity.
                for (int x = -3; x <= 3; x++) for (int y = 0; y < 5; y++) b.put(x, y, 2, Blocks.field_150350_a);
                for (int x : new int[] { -4, 4 }) for (int y = 0; y < 5; y++)
                    b.put(x, y, 2, concrete(y % 2 == 0 ? EnumDyeColor.YELLOW : EnumDyeColor.BLACK));
                b.put(-h + 1, 0, back - 1, Blocks.field_150462_ai);
                b.put(h - 1, 0, back - 1, Blocks.field_150460_al);
                b.chest(-h + 1, 4);
                // Replaces the floor at x ±3 with yellow strips that run from z 3 to back - 1.
                for (int z = 3; z < back; z++) for (int x : new int[] { -3, 3 })
                    b.put(x, -1, z, concrete(EnumDyeColor.YELLOW));
                b.put(0, 4, back - 1, Blocks.field_150426_aN);
            } else {
                door(b, 0, 2);
                canopy(b, -2, 2, 1);
                b.chest(-h + 1, 4);
                for (int x = 2; x < h; x++) b.put(x, 2, 2, ACCENT);
                if (kind == GarrisonBuildings.Kind.BARRACKS || kind == GarrisonBuildings.Kind.INFIRMARY) {
                    // The z + 1 < back check keeps z + 1 in front of the rear wall at back.
                    // Example: depth 9 gives back 10, so z 6 passes and z 9 does not.
                    for (int x : new int[] { -h + 1, h - 2 }) for (int z : new int[] { 6, 9 })
                        if (z + 1 < back) b.bed(x, z);
                    b.put(h - 1, 0, 4, kind == GarrisonBuildings.Kind.INFIRMARY
                            ? Blocks.field_150383_bp : Blocks.field_150462_ai);
                }
                if (kind == GarrisonBuildings.Kind.INFIRMARY) {
                    // A red cross centred at (3, 2) on the front wall. Its row at y 2 overwrites
                    // part of the ACCENT band.
                    b.put(3, 1, 2, concrete(EnumDyeColor.RED));
                    b.put(3, 3, 2, concrete(EnumDyeColor.RED));
                    for (int x = 2; x <= 4; x++) b.put(x, 2, 2, concrete(EnumDyeColor.RED));
                }
                if (kind == GarrisonBuildings.Kind.DEPOT) {
                    b.chest(h - 1, 4);
                    b.chest(-h + 1, back - 1);
                    b.chest(h - 1, back - 1);
                    for (int x = -2; x <= 2; x++) b.put(x, 0, back - 1, Blocks.field_150487_bG.func_176223_P()
                            .func_177226_a(BlockStairs.field_176309_a, EnumFacing.SOUTH));
                }
                for (int x : new int[] { -h + 1, h - 1 }) b.put(x, 2, back - 1, Blocks.field_150426_aN);
            }
        }
        // Falls back to the default front-centre point when rest is still unset.
        if (b.rest == null) b.rest = GarrisonBuildings.at(origin, b.rotation, 0, 0, 1);
        return b;
    }
}

/*
 * Describes a missile silo as a pure function from a local offset and a facing to a block state,
 * and adds helpers that build, light, label and validate it in a World. cells scans a fixed box
 * and keeps each non-null state from state(). state() lays the shaft, decks, side rooms, corridor,
 * cables and fixtures in sequence, and later assignments override earlier ones. Positions go
 * through SiloGeometry.at, and directions go through SiloGeometryFacing, which uses the same
 * rotation, so blocks and their orientations turn together. check returns an empty string when the
 * site is valid and an error key otherwise.
 */
package com.calletec.wartecmod.port.silo;

import com.hbm.blocks.ModBlocks;
import com.calletec.wartecmod.port.content.WarTechContent;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.block.BlockDoor;
import net.minecraft.block.BlockLadder;
import net.minecraft.block.BlockLever;
import net.minecraft.block.BlockWallSign;
import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.inventory.IInventory;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.tileentity.TileEntitySign;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.World;

/**
 * Silo model: an underground shaft with side rooms on each floor, reached from
 * the surface through a ladder room. Coordinates are local and centered on the
 * anchor: x east +, y up, z south +.
 */
public final class SiloStructure {
    /**
     * Local building cell: relative coordinates and state.
     */
    public static final class Cell {
        /**
         * Offsets are relative to the anchor and are given before rotation by the facing.
         */
        public final int x, y, z;
        public final IBlockState state;

        Cell(int x, int y, int z, IBlockState state) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.state = state;
        }
    }

    private SiloStructure() {
    }

    /**
     * Scans 17 x 17 x 53 = 15317 offsets, y outermost. A null state means the world block at that
     * spot is left untouched, so such offsets produce no Cell.
     */
    public static List<Cell> cells(EnumFacing facing) {
        List<Cell> result = new ArrayList<Cell>();
        for (int y = -32; y <= 20; y++) {
            for (int x = -8; x <= 8; x++) {
                for (int z = -8; z <= 8; z++) {
                    IBlockState s = state(x, y, z, facing);
                    if (s != null)
                        result.add(new Cell(x, y, z, s));
                }
            }
        }
        return result;
    }

    /**
     * Below y = 0, result starts as null and each later section may overwrite it, so the order of
     * the sections decides which block wins where they overlap. r is the square (Chebyshev)
     * radius: x = 3, z = -4 gives r = 4, the shaft shell.
     */
    public static IBlockState state(int x, int y, int z, EnumFacing facing) {
        IBlockState wall = ModBlocks.concrete_rebar.func_176223_P();
        IBlockState smooth = ModBlocks.concrete_smooth.func_176223_P();
        IBlockState air = Blocks.field_150350_a.func_176223_P();
        IBlockState metal = WarTechContent.SILO_DECK.func_176223_P();
        int r = Math.max(Math.abs(x), Math.abs(z));

        // Пространство над поверхностью:
        if (y > 3) {
            // Only cells that must stay clear are returned as air
            return r <= 1 || y <= 7 && Math.abs(x) <= 4 && z <= -2 ? air : null;
        }

        // Surface band y 0..3: y = 0 is the deck with the hatch hole and a ladder top. y 1..3 is
        // open air except for the control room and its levers.
        if (y >= 0) {
            if (y == 0) {
                if (x == 6 && z == 2)
                    return Blocks.field_150468_ap.func_176223_P()
                            .func_177226_a(BlockLadder.field_176382_a, SiloGeometryFacing(facing, EnumFacing.SOUTH));
                // Keeps the hatch footprint open in the deck so the shaft stays reachable from
                // above.
                if (HbmSiloHatch.footprint(x, z))
                    return air;
                return metal;
            }
            // Зал управления:
            if (x >= 4 && x <= 8 && z >= 0 && z <= 7) {
                // The room's boundary and its y = 3 roof are solid. At x = 6, z = 7 the wall
                // becomes a door at y 1 (lower half) and y 2 (upper half).
                if (y == 3 || x == 4 || x == 8 || z == 0 || z == 7) {
                    if (x == 6 && z == 7 && y <= 2)
                        return door(facing, y == 1);
                    if (x == 6 && z == 7 && y == 3 || x == 8 && z == 4 && y == 2)
                        return WarTechContent.SILO_LIGHT.func_176223_P();
                    return smooth;
                }
                if (z == 1 && x >= 5 && x <= 7)
                    return smooth;
                if (x == 6 && z == 2 && y == 1)
                    return Blocks.field_150468_ap.func_176223_P()
                            .func_177226_a(BlockLadder.field_176382_a, SiloGeometryFacing(facing, EnumFacing.SOUTH));
            }
            // Two levers flank the door at z = 7: one inside at z = 6 with local NORTH, one
            // outside at z = 8 with local SOUTH.
            if (x == 7 && y == 2 && (z == 6 || z == 8))
                return lever(facing, z == 6 ? EnumFacing.NORTH : EnumFacing.SOUTH);
            return air;
        }

        // Stays null unless a later section claims this position.
        IBlockState result = null;
        // Вертикальный бетонный цилиндр шахты:
        if (r <= 4 && y >= -32) {
            // внешняя оболочка и внутренняя шахта:
            result = r == 4 || y <= -31 ? wall : air;
            // Decks on each floor and at the shaft bottom:
            if (r == 3 && SiloGeometry.floor(y) || r <= 3 && y == -29)
                result = metal;
            // Smooth concrete base under the launch plate:
            if (r <= 1 && y >= -30 && y <= -28)
                result = smooth;
            // On the level just above each floor, the r = 2 ring gets its own block.
            if (r == 2 && SiloGeometry.floor(y - 1))
                result = Blocks.field_150411_aY.func_176223_P();
            // Пусковой блок, опорная плита и проход над ней.
            if (x == 0 && z == 0 && y == -26)
                result = WarTechContent.SILO_START.func_176223_P();
            // A 3 x 3 plate at y = -27 sits directly under the start block at y = -26.
            if (y == -27 && Math.abs(x) <= 1 && Math.abs(z) <= 1)
                result = metal;
            // Clears one cell in the r = 3 ring at y = -25.
            if (x == 0 && z == 3 && y == -25)
                result = air;
        }

        // Боковые помещения у шахты.
        if (Math.abs(x) <= 3 && z >= 4 && z <= 8 && y >= -29 && y <= -1) {
            // Side rooms have walls at |x| = 3 and at z = 8, a ceiling at y = -1, and a floor at
            // each floor level. z = 4 is the shared wall with the shaft.
            result = Math.abs(x) == 3 || z == 8 || y == -1 || SiloGeometry.floor(y) ? smooth : air;
            if (z == 4)
                result = wall;
            for (int f : SiloGeometry.FLOORS)
                if (y >= f + 1 && y <= f + 3 && Math.abs(x) <= 1 && z == 4)
                    result = air;
        }
        // Технический коридор с лестницей.
        if (x >= 5 && x <= 7 && z >= 1 && z <= 7 && y >= -29 && y <= -1) {
            // The corridor's walls sit at x 5/7 and z 1/7, with a floor at y = -29. The ladder at
            // x = 6, z = 2 runs from y = -28 up to -1.
            result = x == 5 || x == 7 || z == 1 || z == 7 || y == -29 ? wall : air;
            // Лестница по всей высоте коридора
            if (x == 6 && z == 2 && y > -29)
                result = Blocks.field_150468_ap.func_176223_P()
                        .func_177226_a(BlockLadder.field_176382_a, SiloGeometryFacing(facing, EnumFacing.SOUTH));
            // Each floor gets a landing strip x = 6, z 3..6, and a two-wide, three-high gap in the
            // x = 5 wall that leads into the small rooms.
            for (int f : SiloGeometry.FLOORS) {
                if (y == f && z >= 3 && z <= 6 && x == 6)
                    result = metal;
                if (y >= f + 1 && y <= f + 3 && z >= 5 && z <= 6 && x == 5)
                    result = air;
            }
        }
        // Small rooms between the side rooms and the corridor on each floor.
        for (int f : SiloGeometry.FLOORS)
            if (x >= 3 && x <= 5 && z >= 5 && z <= 7 && y >= f && y <= f + 4)
                result = y == f || y == f + 4 || z == 7 ? smooth : air;
        if (x == 6 && z == 2 && y == -1)
            result = Blocks.field_150468_ap.func_176223_P()
                    .func_177226_a(BlockLadder.field_176382_a, SiloGeometryFacing(facing, EnumFacing.SOUTH));
        // Gold blocks in the side rooms
        if (x == -2 && z == 5 && (y == -4 || y == -10 || y == -16 || y == -22 || y == -28))
            result = Blocks.field_150339_S.func_176223_P();
        for (int f : SiloGeometry.FLOORS) {
            // Rebuilds the three-wide opening cut into the z = 4 wall above each floor. x = -1
            // gets a different block from x = 0 and 1, then x = 0 becomes a two-block door and x =
            // 1 a lever on both faces: z = 3 on the shaft side, z = 5 on the room side.
            if (z == 4 && Math.abs(x) <= 1 && y >= f + 1 && y <= f + 3)
                result = x == -1 ? Blocks.field_150359_w.func_176223_P() : wall;
            // Двери с обеих сторон и дистанционное управление рядом с входом:
            if (z == 4 && x == 0 && (y == f + 1 || y == f + 2))
                result = door(facing, y == f + 1);
            if (x == 1 && y == f + 2 && (z == 3 || z == 5))
                result = lever(facing, z == 3 ? EnumFacing.NORTH : EnumFacing.SOUTH);
        }
        // Красный кабель от стены шахты к пусковому блоку.
        if (x == -5 && z == 2 && y >= -30 && y <= -1 || y == -30 && z == 0 && x >= -5 && x <= 0 || y == -30 && x == -5 && z == 1
                || y >= -29 && y <= -27 && x == 0 && z == 0)
            result = ModBlocks.red_cable.func_176223_P();
        // Encloses the cable channel with x = -6 behind it and z = 1 and 3 beside it. The side
        // walls start at y = -29, so the y = -30 cable turn at z = 1 stays cable.
        if (x == -6 && z >= 1 && z <= 3 && y >= -31 && y <= -1 || x == -5 && (z == 1 || z == 3) && y >= -29 && y <= -1)
            result = wall;
        // Deck ring under the surface around the shaft opening.
        if (y == -1 && r >= 2 && r <= 4)
            result = metal;
        // Lights are set after all structure so they win. These positions must match the list
        // returned by lights().
        for (int f : SiloGeometry.FLOORS) {
            // Освещение.
            if (Math.abs(x) == 4 && z == 0 && y == f + 2 || Math.abs(x) == 3 && z == 7 && y == f + 3
                    || x == 7 && z == 4 && y == f + 3 || x == 0 && z == 4 && y == f + 3)
                result = WarTechContent.SILO_LIGHT.func_176223_P();
        }
        // The missile silo block sits in the side room of the top floor.
        if (x == 0 && y == -4 && z == 6)
            result = WarTechContent.MISSILE_SILO.func_176223_P();
        return result;
    }

    private static IBlockState door(EnumFacing facing, boolean lower) {
        return Blocks.field_150454_av.func_176223_P()
                .func_177226_a(BlockDoor.field_176520_a, SiloGeometryFacing(facing, EnumFacing.NORTH))
                .func_177226_a(BlockDoor.field_176523_O, lower ? BlockDoor.EnumDoorHalf.LOWER : BlockDoor.EnumDoorHalf.UPPER);
    }

    /**
     * The lever orientation is built from the rotated local direction together with the rotated
     * NORTH.
     */
    private static IBlockState lever(EnumFacing facing, EnumFacing local) {
        return Blocks.field_150442_at.func_176223_P().func_177226_a(BlockLever.field_176360_a,
                BlockLever.EnumOrientation.func_176856_a(SiloGeometryFacing(facing, local), SiloGeometryFacing(facing, EnumFacing.NORTH)));
    }

    /**
     * Returns world positions of every light that state() places: six per floor (x = ±4; x = ±3;
     * 7, 4; 0, 4) plus two in the control room, for 6 * FLOORS.length + 2 in total.
     */
    public static List<BlockPos> lights(BlockPos anchor, EnumFacing facing) {
        List<BlockPos> out = new ArrayList<BlockPos>();
        for (int f : SiloGeometry.FLOORS) {
            for (int x : new int[] { -4, 4 })
                out.add(SiloGeometry.at(anchor, facing, x, f + 2, 0));
            for (int x : new int[] { -3, 3 })
                out.add(SiloGeometry.at(anchor, facing, x, f + 3, 7));
            out.add(SiloGeometry.at(anchor, facing, 7, f + 3, 4));
            out.add(SiloGeometry.at(anchor, facing, 0, f + 3, 4));
        }
        // Lights of the control room:
        out.add(SiloGeometry.at(anchor, facing, 8, 2, 4));
        out.add(SiloGeometry.at(anchor, facing, 6, 3, 7));
        return out;
    }

    /**
     * Переводит локальное направление {@code local} в мировое с помощью того
     * же поворота, что и у координат структуры.
     */
    public static EnumFacing SiloGeometryFacing(EnumFacing orientation, EnumFacing local) {
        // Turns the local direction into a unit offset, rotates it around the origin with the same
        // at() used for cells, and turns the result back into a facing.
        int x = local.func_82601_c(), z = local.func_82599_e();
        BlockPos p = SiloGeometry.at(BlockPos.field_177992_a, orientation, x, 0, z);
        return EnumFacing.func_176737_a(p.func_177958_n(), 0, p.func_177952_p());
    }

    /**
     * Does nothing when the state already matches and there is no tile entity. Otherwise it
     * empties any inventory and removes the old tile entity first. An unchanged state is set to
     * air before being set again, so the block is placed anew rather than skipped as a no-op.
     */
    public static void replace(World world, BlockPos pos, IBlockState state) {
        TileEntity old = world.func_175625_s(pos);
        boolean same = world.func_180495_p(pos).equals(state);
        if (same && old == null)
            return;
        if (old instanceof IInventory)
            ((IInventory) old).func_174888_l();
        if (old != null)
            world.func_175713_t(pos);
        if (same)
            world.func_180501_a(pos, Blocks.field_150350_a.func_176223_P(), 2);
        world.func_180501_a(pos, state, 2);
    }

    public static void labels(World world, BlockPos anchor, EnumFacing facing) {
        // names[i] labels FLOORS[i], so the index is shared between the two arrays.
        String[] names = { "СТАРТОВЫЙ УЗЕЛ", "ПОДГОТОВКА", "ОБСЛУЖИВАНИЕ", "ЭНЕРГЕТИКА", "УПРАВЛЕНИЕ" };
        for (int i = 0; i < SiloGeometry.FLOORS.length; i++) {
            int f = SiloGeometry.FLOORS[i];
            // The sign sits at local (-1, f + 2, 7) inside a side room against its z = 8 back
            // wall, facing local NORTH. It is placed only when that spot is air, so a second call
            // leaves existing signs alone.
            BlockPos p = SiloGeometry.at(anchor, facing, -1, f + 2, 7);
            if (world.func_175623_d(p)) {
                world.func_180501_a(p, Blocks.field_150444_as.func_176223_P()
                        .func_177226_a(BlockWallSign.field_176412_a, SiloGeometryFacing(facing, EnumFacing.NORTH)), 3);
                TileEntity t = world.func_175625_s(p);
                if (t instanceof TileEntitySign) {
                    TileEntitySign sign = (TileEntitySign) t;
                    sign.field_145915_a[0] = new TextComponentString(names[i]);
                    sign.field_145915_a[1] = new TextComponentString("УРОВЕНЬ " + f);
                    sign.func_70296_d();
                    // Marks the sign changed and sends a block update so clients receive the new
                    // text.
                    world.func_184138_a(p, world.func_180495_p(p), world.func_180495_p(p), 3);
                }
            }
        }
    }

    public static String check(World world, BlockPos anchor, EnumFacing facing) {
        // The lowest cell is anchor - 32, so an anchor of 33 leaves it at y 1. The top cell,
        // anchor + 20, must stay below world height - 1.
        if (anchor.func_177956_o() < 33 || anchor.func_177956_o() + 21 >= world.func_72800_K())
            return "silo.error.depth";
        for (Cell c : cells(facing)) {
            BlockPos p = SiloGeometry.at(anchor, facing, c.x, c.y, c.z);
            // Each cell's world position must be loaded and inside the world border. Only local
            // (0, 0, 6) is exempt from this test.
            if (!p.equals(SiloGeometry.at(anchor, facing, 0, 0, 6)) && (!world.func_175667_e(p) || !world.func_175723_af().func_177746_a(p)))
                return "silo.error.unloaded";
        }
        // An empty string means every check passed.
        return "";
    }
}

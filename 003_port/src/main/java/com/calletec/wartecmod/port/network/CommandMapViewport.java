/*
 * Converts between world coordinates and pixels on a 320 by 180 strategic display, where range is
 * the world distance from the center to the left or right edge. Both axes scale by WIDTH so blocks
 * stay square; with range 64, one pixel is 0.4 blocks. fit chooses a zoom level from the fixed
 * radius list.
 */
package com.calletec.wartecmod.port.network;

/**
 * Shared pan/zoom mathematics for the command-base strategic display.
 *
 * <p>The viewport center is a world position, not the player.</p>
 */
public final class CommandMapViewport {

    public static final int WIDTH = 320;
    public static final int HEIGHT = 180;
    public static final int[] RADII = { 64, 128, 256, 512, 1024, 2048, 4096, 8192, 16384 };

    private CommandMapViewport() { }

    public static double pixelX(double worldX, double centerX, int range) {
        return WIDTH / 2.0 + (worldX - centerX) * WIDTH / (2.0 * range);
    }

    public static double pixelY(double worldZ, double centerZ, int range) {
        // Z also divides by WIDTH, not HEIGHT, so only 180/320 of the range is visible vertically.
        return HEIGHT / 2.0 + (worldZ - centerZ) * WIDTH / (2.0 * range);
    }

    public static double worldX(double pixelX, double centerX, int range) {
        return centerX + (pixelX - WIDTH / 2.0) * 2.0 * range / WIDTH;
    }

    public static double worldZ(double pixelY, double centerZ, int range) {
        return centerZ + (pixelY - HEIGHT / 2.0) * 2.0 * range / WIDTH;
    }

    /** Return the smallest canonical radius that covers every point with small padding. */
    public static int fit(FactionCommandSnapshot.Node[] nodes, double centerX, double centerZ) {
        // 64 is the smallest radius, so an empty node array returns index 0.
        double required = 64;
        for (FactionCommandSnapshot.Node node : nodes) {
            // The z offset is scaled by 320/180 into horizontal-equivalent distance, then padded
            // by 20%; a node 100 blocks away in z needs 213.3, which selects index 2 (256).
            required = Math.max(required, Math.max(Math.abs(node.x - centerX),
                    Math.abs(node.z - centerZ) * WIDTH / (double) HEIGHT) * 1.2);
        }
        for (int index = 0; index < RADII.length; index++) {
            if (RADII[index] >= required) {
                return index;
            }
        }
        // Returns an index into RADII, not a radius; nodes beyond the largest radius clamp to the
        // last index.
        return RADII.length - 1;
    }
}

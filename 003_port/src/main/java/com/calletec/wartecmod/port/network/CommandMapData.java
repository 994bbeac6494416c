/*
 * Turns server-side tracking nodes and world state into the values the command map shows. describe
 * searches loaded entities, and then loaded tile entities only if no entity matched, for a
 * friendly unit at a node's horizontal position. From the first match it derives the display name,
 * range, ammunition count and a numeric status. terrain samples a 48 by 27 grid of surface block
 * map colors around a view center, using the same 320 by 180 aspect that CommandMapViewport uses.
 */
package com.calletec.wartecmod.port.network;

import com.calletec.wartecmod.port.entity.EntityModernVehicle;
import com.calletec.wartecmod.port.entity.EntityWarTechBase;
import com.calletec.wartecmod.port.entity.WarTechEntityProfile;
import com.calletec.wartecmod.port.gameplay.TileEntityWarTechMachine;
import com.calletec.wartecmod.port.integration.NetworkTeamHelper;
import com.calletec.wartecmod.port.integration.WeaponBalance;

import java.util.Locale;

import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.WorldServer;
import net.minecraft.world.chunk.Chunk;

/** Server-side projection into the command-map value types. */
public final class CommandMapData {

    private CommandMapData() { }

    public static FactionCommandSnapshot.Node describe(
                                WorldServer world, String team, MissileTrackingService.FactionNode n) {
        String name = "";
        // Node types up to 2 take their range from value; other types start at zero, and type 3
        // replaces it with the matched unit's range below.
        int range = n.type <= 2 ? n.value : 0;
        // -1 means no ammunition figure; only a type 3 node with a matched unit gets a count.
        int ammo = -1;
        int state = 0; // 0 missing, 1 ready, 2 empty, 3 no power, 4 not deployed, 5 held
        // A match needs a live unit within 0.1 blocks horizontally of the node and a team friendly
        // to the requesting one; the break keeps the first match.
        for (Entity e : world.field_72996_f) {
            if (e instanceof EntityWarTechBase && !e.field_70128_L
                    && Math.hypot(e.field_70165_t - n.x, e.field_70161_v - n.z) < 0.1
                    && NetworkTeamHelper.areFriendly(team, ((EntityWarTechBase) e).getOwnerTeam())) {
                EntityWarTechBase v = (EntityWarTechBase) e;
                name = v.getProfile().name().toLowerCase(Locale.ROOT);
                if (v.getProfile() == WarTechEntityProfile.MOBILE_AIR_DEFENSE) {
                    name = v.isTor() ? "tor" : "pantsir";
                }
                // Precedence: not deployed gives 4, then not operational gives 5, then no power
                // gives 3, otherwise ready (1).
                state = !v.isDeployed() ? 4 : !v.isLegacyOperational() ? 5
                        : v.getLegacyPower() <= 0 ? 3 : 1;
                if (n.type == 3) {
                    range = v.getDefenseEngagementRange();
                    ammo = 0;
                    // Sums the stack sizes of non-empty slots below the battery slot index that
                    // hold an accepted interceptor.
                    for (int i = 0; i < v.getBatterySlot(); i++) {
                        if (!v.func_70301_a(i).func_190926_b() && v.isRequiredInterceptor(v.func_70301_a(i))) {
                            ammo += v.func_70301_a(i).func_190916_E();
                        }
                    }
                    // Modern vehicles replace the slot count with their loaded count, and fire
                    // mode 0 shows as held (5) in place of the operational check.
                    if (v instanceof EntityModernVehicle) {
                        ammo = ((EntityModernVehicle) v).loadedCount();
                        state = !v.isDeployed() ? 4 : v.getLegacyPower() <= 0 ? 3
                                : v.getLegacyFireMode() == 0 ? 5 : 1;
                    }
                    // A ready launcher with nothing loaded shows as empty: for example, slots
                    // holding only rejected items leave ammo at 0, so state 1 becomes 2.
                    if (state == 1 && ammo == 0) {
                        state = 2;
                    }
                }
                break;
            }
        }
        if (name.isEmpty()) {
            // Tile entity positions are block corners, so 0.5 is added to compare block centers
            // with the node position.
            for (TileEntity te : world.field_147482_g) {
                if (te instanceof TileEntityWarTechMachine
                        && Math.abs(te.func_174877_v().func_177958_n() + 0.5 - n.x) < 0.1
                        && Math.abs(te.func_174877_v().func_177952_p() + 0.5 - n.z) < 0.1
                        && NetworkTeamHelper.areFriendly(team, ((TileEntityWarTechMachine) te).getOwnerTeam())) {
                    TileEntityWarTechMachine t = (TileEntityWarTechMachine) te;
                    name = t.getLegacyMachineName();
                    state = t.getPower() <= 0 ? 3 : 1;
                    if (n.type == 3) {
                        ammo = t.getSamAmmoCount();
                        // Range comes from the interceptor range for the node's value, truncated
                        // to whole blocks.
                        range = (int) WeaponBalance.interceptorRange(n.value);
                        // For animated SAMs, disabled or not fully deployed (deployment below 1)
                        // gives 4, and auto-fire off gives 5; any launcher with zero ammo then
                        // gives 2, otherwise the power-based state stays.
                        state = t.isAnimatedSam() && (!t.isSamEnabled() || t.getSamDeployment(1.0f) < 1f) ? 4
                                : t.isAnimatedSam() && !t.isSamAutoFire() ? 5
                                : ammo == 0 ? 2 : state;
                    }
                    break;
                }
            }
        }
        return new FactionCommandSnapshot.Node(
                n.type, n.id, n.x, n.y, n.z, n.value, n.band, name, range, ammo, state);
    }

    public static FactionCommandSnapshot.Terrain terrain(WorldServer world, double x, double z, int range) {
        // Row-major grid indexed gy * 48 + gx; cells whose chunk is not loaded stay 0, which has
        // zero alpha.
        int[] colors = new int[48 * 27];
        for (int gy = 0; gy < 27; gy++) {
            for (int gx = 0; gx < 48; gx++) {
                // Cell centers span the center plus or minus range; with x = 100 and range 64, gx
                // 0 maps to floor(100 - 62.67) = 37, and gx 47 maps to 162.
                int fx = (int) Math.floor(x + ((gx + .5) / 48 - .5) * 2 * range);
                // The z span is scaled by 180/320 to match the display's aspect, so range 64
                // covers about plus or minus 36 blocks vertically.
                int fz = (int) Math.floor(z + ((gy + .5) / 27 - .5) * 2 * range * 180 / 320);
                Chunk chunk = world.func_72863_F().func_186026_b(fx >> 4, fz >> 4);
                if (chunk != null) {
                    // Uses the chunk's height value minus one, clamped at 0, as the y of the
                    // sampled block.
                    int y = Math.max(0, chunk.func_76611_b(fx & 15, fz & 15) - 1);
                    BlockPos pos = new BlockPos(fx, y, fz);
                    IBlockState state = chunk.func_177435_g(pos);
                    // Sets full alpha on the block's map color RGB.
                    colors[gy * 48 + gx] = 0xff000000
                            | state.func_185909_g(world, pos).field_76291_p;
                }
            }
        }
        return new FactionCommandSnapshot.Terrain(x, z, range, colors);
    }

}

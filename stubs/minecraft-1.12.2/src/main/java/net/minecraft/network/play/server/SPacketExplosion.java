// Stand-in for the host class net.minecraft.network.play.server.SPacketExplosion: holds only the members this mod calls.
package net.minecraft.network.play.server;

import java.util.List;
import net.minecraft.network.Packet;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;

public class SPacketExplosion implements Packet<Object> {
    public SPacketExplosion(double x, double y, double z, float strength, List<BlockPos> affected, Vec3d motion) { }
}

// Stand-in for the host class net.minecraft.world.WorldServer: holds only the members this mod calls.
package net.minecraft.world;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.UUID;
import net.minecraft.block.state.IBlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.Entity;
import net.minecraft.network.play.server.SPacketUpdateTileEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.storage.MapStorage;

public class WorldServer extends World implements net.minecraft.util.IThreadListener {
    private final Queue<Runnable> scheduled = new ArrayDeque<>();
    private final Thread owner = Thread.currentThread();

    public WorldServer(MinecraftServer server, int dimension, MapStorage storage) { super(server, dimension, false, storage); }

    public Entity func_175733_a(UUID id) {
        for (Entity e : field_72996_f) if (e.func_110124_au().equals(id)) return e;
        return null;
    }

    /** Runs the task now on the server thread, else queues it for the next tick. */
    @Override public synchronized void func_152344_a(Runnable task) {
        if (Thread.currentThread() == owner) task.run();
        else scheduled.add(task);
    }

    /**
     * A block update (flag 2) reaches the client of this process, as the watching players' chunk entry sends it:
     * the block's state, then the tile's update packet (its NBT copied, as if decoded) to the client's tile there.
     */
    @Override public void func_184138_a(BlockPos pos, IBlockState oldState, IBlockState newState, int flags) {
        Minecraft mc = Minecraft.func_71410_x();
        if ((flags & 2) == 0 || mc == null || mc.field_71441_e == null || mc.field_71441_e.field_73011_w.getDimension() != field_73011_w.getDimension()) return;
        mc.field_71441_e.func_180501_a(pos, func_180495_p(pos), flags);
        TileEntity tile = func_175625_s(pos), mirror = mc.field_71441_e.func_175625_s(pos);
        SPacketUpdateTileEntity packet = tile == null ? null : tile.func_189518_D_();
        if (packet != null && mirror != null)
            mirror.onDataPacket(mc.func_147114_u().func_147298_b(), new SPacketUpdateTileEntity(pos, 0, packet.func_148857_g().func_74737_b()));
    }

    public void func_175739_a(EnumParticleTypes type, double x, double y, double z, int count, double dx, double dy, double dz, double speed, int... args) { }
    public void func_180505_a(EnumParticleTypes type, boolean longDistance, double x, double y, double z, int count, double dx, double dy, double dz, double speed, int... args) { }

    @Override public void func_72835_b() {
        Runnable task;
        while ((task = pollTask()) != null) task.run();
        super.func_72835_b();
    }

    private synchronized Runnable pollTask() { return scheduled.poll(); }
}

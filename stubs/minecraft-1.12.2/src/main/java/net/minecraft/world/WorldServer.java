// Stand-in for the host class net.minecraft.world.WorldServer: holds only the members this mod calls.
package net.minecraft.world;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.UUID;
import net.minecraft.entity.Entity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.EnumParticleTypes;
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

    public void func_175739_a(EnumParticleTypes type, double x, double y, double z, int count, double dx, double dy, double dz, double speed, int... args) { }
    public void func_180505_a(EnumParticleTypes type, boolean longDistance, double x, double y, double z, int count, double dx, double dy, double dz, double speed, int... args) { }

    @Override public void func_72835_b() {
        Runnable task;
        while ((task = pollTask()) != null) task.run();
        super.func_72835_b();
    }

    private synchronized Runnable pollTask() { return scheduled.poll(); }
}

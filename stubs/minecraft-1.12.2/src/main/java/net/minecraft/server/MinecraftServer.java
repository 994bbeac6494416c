// Stand-in for the host class net.minecraft.server.MinecraftServer: holds only the members this mod calls.
// func_71217_p is one server tick: ServerTickEvent and, per world, WorldTickEvent around the world's tick.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.server.management.PlayerList;
import net.minecraft.world.WorldServer;
import net.minecraft.world.storage.MapStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;

public class MinecraftServer {
    private final Map<Integer, WorldServer> worlds = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final MapStorage storage = new MapStorage();
    private final String owner;
    private int tickCounter;

    public MinecraftServer(String owner) { this.owner = owner; }

    /** The world of the dimension, made on first use. */
    public WorldServer func_71218_a(int dimension) { return worlds.computeIfAbsent(dimension, d -> new WorldServer(this, d, storage)); }
    public WorldServer[] worlds() { return worlds.values().toArray(new WorldServer[0]); }
    public PlayerList func_184103_al() { return playerList; }
    public int func_71259_af() { return tickCounter; }
    public boolean func_71264_H() { return owner != null; }
    public String func_71214_G() { return owner; }

    public void func_71217_p() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        for (WorldServer w : worlds()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.WorldTickEvent(Side.SERVER, TickEvent.Phase.START, w));
            w.func_72835_b();
            MinecraftForge.EVENT_BUS.post(new TickEvent.WorldTickEvent(Side.SERVER, TickEvent.Phase.END, w));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        // The counter rises only after every tick event here, while the game raises it near the
        // start of the tick, so world tick handlers see a value one lower in this stub.
        tickCounter++;
    }
}

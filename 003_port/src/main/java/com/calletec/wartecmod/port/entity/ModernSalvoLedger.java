/*
 * Keeps a per-world, saved record of salvo identifiers with the world tick at which each was
 * committed. `contains` answers whether an identifier was already recorded, and `commit` prunes
 * old entries, records the new one and marks the data dirty so it gets saved. The rows are written
 * to and read from an NBT list.
 */
package com.calletec.wartecmod.port.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.world.World;
import net.minecraft.world.storage.WorldSavedData;

public final class ModernSalvoLedger extends WorldSavedData
{
    private static final String NAME = "wartech_modern_salvos";

    /**
     * World total time at commit for each identifier, in insertion order.
     */
    private final Map<UUID, Long> shots = new LinkedHashMap();

    public ModernSalvoLedger()
    {
        super(NAME);
    }

    /**
     * Name constructor used when world storage creates the instance to load it from disk.
     */
    public ModernSalvoLedger(String name)
    {
        super(name);
    }

    /**
     * Loads the ledger from per-world storage, or creates one and registers it under NAME the
     * first time.
     */
    private static ModernSalvoLedger get(World world)
    {
        ModernSalvoLedger ledger = (ModernSalvoLedger) world.getPerWorldStorage()
                .func_75742_a(ModernSalvoLedger.class, NAME);
        if (ledger == null)
        {
            ledger = new ModernSalvoLedger();
            world.getPerWorldStorage().func_75745_a(NAME, ledger);
        }
        return ledger;
    }

    /**
     * Entries older than the window are only pruned during `commit`, so stale identifiers still
     * report true until the next commit.
     */
    public static boolean contains(World world, UUID identifier)
    {
        return get(world).shots.containsKey(identifier);
    }

    public static void commit(World world, UUID identifier)
    {
        final ModernSalvoLedger ledger = get(world);
        final long tick = world.func_82737_E();
        // Drops entries more than 24000 ticks old before adding the new one. Committing an
        // existing identifier updates its tick but keeps its original position in the map.
        ledger.shots.entrySet().removeIf(entry -> tick - entry.getValue() > 24000L);
        ledger.shots.put(identifier, tick);
        ledger.func_76185_a();
    }

    @Override
    public void func_76184_a(NBTTagCompound tag)
    {
        // Clears first so a reload replaces the current entries, and skips rows with no UUID
        // stored under Id.
        shots.clear();
        final NBTTagList list = tag.func_150295_c("Shots", 10);
        for (int i = 0; i < list.func_74745_c(); i++)
        {
            final NBTTagCompound row = list.func_150305_b(i);
            if (row.func_186855_b("Id"))
                shots.put(row.func_186857_a("Id"), row.func_74763_f("Tick"));
        }
    }

    @Override
    public NBTTagCompound func_189551_b(NBTTagCompound tag)
    {
        final NBTTagList list = new NBTTagList();
        for (Map.Entry<UUID, Long> entry : shots.entrySet())
        {
            final NBTTagCompound row = new NBTTagCompound();
            row.func_186854_a("Id", entry.getKey());
            row.func_74772_a("Tick", entry.getValue());
            list.func_74742_a(row);
        }
        tag.func_74782_a("Shots", list);
        return tag;
    }
}

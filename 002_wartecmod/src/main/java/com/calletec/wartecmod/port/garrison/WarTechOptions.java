/*
 * Holds one server-wide option, whether crews are required, together with a revision counter. Both
 * are saved in the overworld's map storage, whichever world the caller passes. change checks edit
 * permission, then compares the expected revision, then applies and saves the value. Callers must
 * send back the revision they last read, or the edit is refused as stale.
 */
package com.calletec.wartecmod.port.garrison;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraft.world.storage.MapStorage;
import net.minecraft.world.storage.WorldSavedData;

/**
 * Server-owned gameplay options, stored with the overworld.
 */
public final class WarTechOptions extends WorldSavedData {
    public static final String DISCORD = "https://chat.example/invite";
    public static final String KOFI = "https://donate.example/project";
    private boolean crewRequired;
    private int revision;

    public WarTechOptions() { this("wartech_options"); }
    public WarTechOptions(String name) { super(name); }

    public static WarTechOptions get(World world) {
        // Client worlds and worlds without a server are rejected, so the options are only ever
        // read on the server.
        if (world == null || world.field_72995_K || world.func_73046_m() == null)
            throw new IllegalArgumentException("Server world required");
        // Always uses dimension 0 storage, so every dimension shares one copy.
        WorldServer root = world.func_73046_m().func_71218_a(0);
        MapStorage storage = root.func_175693_T();
        WarTechOptions data = (WarTechOptions) storage.func_75742_a(
                WarTechOptions.class, "wartech_options");
        // Creates and registers the record the first time; later calls load the same instance.
        if (data == null) {
            data = new WarTechOptions();
            storage.func_75745_a("wartech_options", data);
        }
        return data;
    }

    public boolean crewRequired() { return crewRequired; }
    public int revision() { return revision; }

    public static boolean mayEdit(EntityPlayerMP player) {
        MinecraftServer server = player.func_184102_h();
        // Editing is allowed at permission level 2 for the wartech command. Otherwise the server
        // flag must be set and the player's name must match the server owner name, ignoring case.
        return server != null && (player.func_70003_b(2, "wartech")
                || server.func_71264_H() && player.func_70005_c_().equalsIgnoreCase(
                        server.func_71214_G()));
    }

    /**
     * Applies an authorized change against the expected revision.
     * Returns 0 on success, 1 if the player may not edit, 2 if the revision is stale.
     */
    public int change(EntityPlayerMP player, int expected, boolean required) {
        if (!mayEdit(player)) return 1;
        // A stale revision is refused even when the requested value equals the current one.
        if (expected != revision) return 2;
        // Setting the same value succeeds without bumping the revision or marking the data for
        // saving.
        if (required != crewRequired) {
            crewRequired = required;
            revision++;
            func_76185_a();
        }
        return 0;
    }

    @Override public void func_76184_a(NBTTagCompound nbt) {
        crewRequired = nbt.func_74767_n("CrewRequired");
        // A negative stored revision is clamped to 0.
        revision = Math.max(0, nbt.func_74762_e("Revision"));
    }

    @Override public NBTTagCompound func_189551_b(NBTTagCompound nbt) {
        nbt.func_74757_a("CrewRequired", crewRequired);
        nbt.func_74768_a("Revision", revision);
        return nbt;
    }
}

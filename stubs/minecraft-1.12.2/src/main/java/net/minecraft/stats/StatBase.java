// Stand-in for the host class net.minecraft.stats.StatBase: holds only the members this mod calls.
package net.minecraft.stats;

public class StatBase {
    public final String field_75975_e;

    public StatBase(String id) { field_75975_e = id; }
}

// Stand-in for the host class net.minecraft.util.ResourceLocation: holds only the members this mod calls.
package net.minecraft.util;

public class ResourceLocation implements Comparable<ResourceLocation> {
    protected final String field_110626_a;
    protected final String field_110625_b;

    public ResourceLocation(String id) {
        int colon = id.indexOf(':');
        // Any domain before the colon is kept here, while the game keeps only one longer than one
        // character and otherwise uses minecraft.
        field_110626_a = (colon > 0 ? id.substring(0, colon) : "minecraft").toLowerCase(java.util.Locale.ROOT);
        field_110625_b = (colon >= 0 ? id.substring(colon + 1) : id).toLowerCase(java.util.Locale.ROOT);
    }

    public ResourceLocation(String domain, String path) {
        field_110626_a = (domain == null || domain.isEmpty() ? "minecraft" : domain).toLowerCase(java.util.Locale.ROOT);
        field_110625_b = path.toLowerCase(java.util.Locale.ROOT);
    }

    public String func_110623_a() { return field_110625_b; }
    public String func_110624_b() { return field_110626_a; }

    @Override public boolean equals(Object o) {
        return o instanceof ResourceLocation && ((ResourceLocation) o).field_110626_a.equals(field_110626_a) && ((ResourceLocation) o).field_110625_b.equals(field_110625_b);
    }

    @Override public int hashCode() { return 31 * field_110626_a.hashCode() + field_110625_b.hashCode(); }
    @Override public int compareTo(ResourceLocation o) { return toString().compareTo(o.toString()); }
    @Override public String toString() { return field_110626_a + ":" + field_110625_b; }
}

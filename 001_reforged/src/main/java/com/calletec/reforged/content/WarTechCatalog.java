/*
 * Loads a JSON content manifest from the classpath once, when the class is initialized, and parses
 * it with Gson into definition records. It checks that all four lists are present and that ids are
 * unique within each list, then exposes immutable lists plus by-id lookups for missiles, vehicles
 * and blocks. Any load failure is logged and rethrown as ExceptionInInitializerError. The records
 * turn absent optional boxed fields into defaults such as false or 0.0.
 */
package com.calletec.reforged.content;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.calletec.reforged.WarTechReforged;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Typed view over the single JSON manifest used to author CalleTec Reforged content. */
public final class WarTechCatalog {
    private static final String MANIFEST = "/data/wartecmod/content_manifest.json";
    /**
     * Static fields initialize in textual order, so ROOT must be assigned before the index maps
     * below read it.
     */
    private static final Root ROOT = load();
    /**
     * LinkedHashMap keeps manifest order, and the map is wrapped unmodifiable, so lookups cannot
     * alter the catalog.
     */
    private static final Map<String, MissileDef> MISSILES = index(ROOT.missiles());
    private static final Map<String, VehicleDef> VEHICLES = index(ROOT.vehicles());
    private static final Map<String, BlockDef> BLOCKS = index(ROOT.blocks());

    private WarTechCatalog() {}

    public static List<SimpleItemDef> simpleItems() { return ROOT.simpleItems(); }

    public static List<MissileDef> missiles() { return ROOT.missiles(); }
    public static List<VehicleDef> vehicles() { return ROOT.vehicles(); }
    public static List<BlockDef> blocks() { return ROOT.blocks(); }
    /**
     * An unknown id throws IllegalArgumentException naming the type and id instead of returning
     * null.
     */
    public static MissileDef missile(String id) { return require(MISSILES, id, "missile"); }
    public static VehicleDef vehicle(String id) { return require(VEHICLES, id, "vehicle"); }
    public static BlockDef block(String id) { return require(BLOCKS, id, "block"); }

    private static Root load() {
        try (InputStream stream = WarTechCatalog.class.getResourceAsStream(MANIFEST)) {
            if (stream == null) throw new IllegalStateException("Missing WarTech content manifest " + MANIFEST);
            // A JSON array that is absent comes out as a null list, which validate rejects.
            Root parsed = new Gson().fromJson(new InputStreamReader(stream, StandardCharsets.UTF_8), Root.class);
            Objects.requireNonNull(parsed, "empty WarTech content manifest");
            parsed.validate();
            // List.copyOf gives immutable lists and throws on a null array entry, so such a
            // manifest fails here.
            return parsed.freeze();
        } catch (Exception exception) {
            WarTechReforged.LOGGER.error("Unable to load the WarTech content manifest", exception);
            // After this error the JVM marks the class as failed, so every later access throws
            // NoClassDefFoundError.
            throw new ExceptionInInitializerError(exception);
        }
    }

    private static <T extends Identified> Map<String, T> index(List<T> values) {
        Map<String, T> result = new LinkedHashMap<>();
        // put returns the earlier value for a repeated key, so a second missile with id "x" fails
        // on its second entry.
        for (T value : values) if (result.put(value.id(), value) != null) throw new IllegalStateException("Duplicate WarTech id " + value.id());
        return Collections.unmodifiableMap(result);
    }

    private static <T> T require(Map<String, T> values, String id, String type) {
        T value = values.get(id);
        if (value == null) throw new IllegalArgumentException("Unknown WarTech " + type + " profile: " + id);
        return value;
    }

    public interface Identified { String id(); }

    public record Root(@SerializedName("simple_items") List<SimpleItemDef> simpleItems,
                       List<MissileDef> missiles, List<VehicleDef> vehicles, List<BlockDef> blocks) {
        private void validate() {
            Objects.requireNonNull(simpleItems, "simple_items");
            Objects.requireNonNull(missiles, "missiles");
            Objects.requireNonNull(vehicles, "vehicles");
            Objects.requireNonNull(blocks, "blocks");
            // The returned maps are discarded; these calls only reject duplicate ids, including
            // among simple items, which get no lookup map.
            WarTechCatalog.index(simpleItems);
            WarTechCatalog.index(missiles);
            WarTechCatalog.index(vehicles);
            WarTechCatalog.index(blocks);
        }

        private Root freeze() {
            return new Root(List.copyOf(simpleItems), List.copyOf(missiles), List.copyOf(vehicles), List.copyOf(blocks));
        }
    }

    public record SimpleItemDef(String id, String name, String texture, Integer food, String tool, Boolean hidden) implements Identified {
        public boolean isHidden() { return Boolean.TRUE.equals(hidden); }

    }
    public record MissileDef(String id, String name, String icon, String model, String texture,
                             double speed, int range, float blast, String effect, int tier,
                             Double scale, @SerializedName("model_item") Boolean modelItem,
                             Boolean hidden) implements Identified {
        /**
         * A missing scale yields 0.0 rather than null.
         */
        public double renderScale() { return scale == null ? 0.0D : scale; }
        public boolean usesModelItem() { return Boolean.TRUE.equals(modelItem); }
        public boolean isHidden() { return Boolean.TRUE.equals(hidden); }
        /**
         * Substring match, so an effect such as "cluster_bomb" counts, as does exactly "kinetic";
         * a null effect throws NullPointerException.
         */
        public boolean isBomb() { return effect.contains("bomb") || effect.equals("kinetic"); }
        public boolean isInterceptor() { return effect.equals("interceptor"); }
    }

    public record VehicleDef(String id, String name, String model, String texture, double scale,
                             String kind, int energy, int range, Boolean hidden) implements Identified {
        public boolean isHidden() { return Boolean.TRUE.equals(hidden); }
        /**
         * Kind matching is exact and case-sensitive, so "Aircraft" matches none of these.
         */
        public boolean isAircraft() { return kind.equals("aircraft") || kind.equals("fighter") || kind.equals("drone"); }
        public boolean isRadar() { return kind.equals("radar") || kind.equals("command") || kind.equals("esm"); }
        public boolean isAirDefense() { return kind.equals("air_defense"); }
    }

    public record BlockDef(String id, String name, String texture, String kind, String model,
                           @SerializedName("model_texture") String modelTexture,
                           Double scale, Boolean hidden) implements Identified {
        public boolean isHidden() { return Boolean.TRUE.equals(hidden); }
        public boolean isSimple() { return kind.equals("simple"); }

        /**
         * A whitespace-only model string counts as having no model.
         */
        public boolean hasModel() { return model != null && !model.isBlank(); }
        public double renderScale() { return scale == null ? 0.0D : scale; }
        /**
         * Blocks of kind "air_defense" count as launchers as well.
         */
        public boolean isLauncher() { return kind.equals("launcher") || kind.equals("air_defense"); }
    }
}

// Stand-in for net.minecraft.world.level.Level: holds only the members this mod calls. Members marked "Host side" are the host's own, used by the level, network or launcher.
package net.minecraft.world.level;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import com.google.gson.JsonElement;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Blocks by column, block entities and entities by position and id, and the game time. Below the
 * ground height the level is stone wherever no block was set; there is no other world generation.
 * A client view shares the storage of its server level and answers f_46443_ = true.
 */
public abstract class Level implements BlockGetter {
    private static final int MIN_BUILD_HEIGHT = -64;
    private static final int MAX_BUILD_HEIGHT = 320;
    private static final int SEA_LEVEL = 63;

    public final boolean f_46443_;
    public final RandomSource f_46441_ = new RandomSource();
    private final Storage storage;
    private final DamageSources damageSources = new DamageSources();

    protected Level(int groundY) {
        this.f_46443_ = false;
        this.storage = new Storage(groundY);
    }

    protected Level(Level server) {
        this.f_46443_ = true;
        this.storage = server.storage;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return getBlockState(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    private BlockState getBlockState(int x, int y, int z) {
        if (y < MIN_BUILD_HEIGHT || y >= MAX_BUILD_HEIGHT) return Blocks.AIR.m_49966_();
        NavigableMap<Integer, BlockState> column = storage.columns.get(columnKey(x, z));
        BlockState set = column == null ? null : column.get(y);
        if (set != null) return set;
        return y < storage.groundY ? Blocks.f_50069_.m_49966_() : Blocks.AIR.m_49966_();
    }

    @Nullable
    public BlockEntity m_7702_(BlockPos pos) {
        return storage.blockEntities.get(pos);
    }

    /**
     * Sets the state; a new block drops the old block entity and, for an entity block, makes its own.
     * Flag 1 tells the six neighbours. Returns false when nothing changed.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (pos.m_123342_() < MIN_BUILD_HEIGHT || pos.m_123342_() >= MAX_BUILD_HEIGHT) return false;
        BlockState old = getBlockState(pos);
        if (old.equals(state)) return false;
        BlockPos at = pos.m_7949_();
        storage.columns.computeIfAbsent(columnKey(at.m_123341_(), at.m_123343_()), ignored -> new TreeMap<>()).put(at.m_123342_(), state);
        BlockEntity blockEntity = storage.blockEntities.get(at);
        if (blockEntity != null && old.m_60734_() != state.m_60734_()) {
            storage.blockEntities.remove(at);
            blockEntity.m_7651_();
            blockEntity = null;
        }
        if (blockEntity != null) {
            blockEntity.setBlockState(state);
        } else if (state.m_60734_() instanceof BaseEntityBlock entityBlock) {
            BlockEntity created = entityBlock.m_142194_(at, state);
            if (created != null) {
                created.setLevel(this);
                storage.blockEntities.put(at, created);
                created.onLoad();
            }
        }
        if ((flags & 1) != 0) {
            for (Direction direction : Direction.values()) {
                BlockPos neighbor = at.m_121945_(direction);
                BlockState neighborState = getBlockState(neighbor);
                neighborState.m_60734_().m_6861_(neighborState, this, neighbor, state.m_60734_(), at, false);
            }
        }
        return true;
    }

    public boolean m_46597_(BlockPos pos, BlockState state) {
        return m_7731_(pos, state, 3);
    }

    /**
     * Replaces the block with air, dropping when asked what the block's loot table names: the table is
     * data/namespace/loot_tables/blocks/path.json on the class path, and each item entry of its pools
     * drops one item (rolls, conditions and functions are not read). No table, no drop.
     */
    public boolean m_46953_(BlockPos pos, boolean drop, @Nullable Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir() || state.isLiquid()) return false;
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        URL table = id == null ? null
                : Level.class.getClassLoader().getResource("data/" + id.m_135827_() + "/loot_tables/blocks/" + id.m_135815_() + ".json");
        if (drop && !f_46443_ && table != null) {
            try (Reader reader = new InputStreamReader(table.openStream(), StandardCharsets.UTF_8)) {
                for (JsonElement pool : GsonHelper.m_13859_(reader).getAsJsonArray("pools")) {
                    for (JsonElement entry : pool.getAsJsonObject().getAsJsonArray("entries")) {
                        if (!GsonHelper.m_13906_(entry.getAsJsonObject(), "type").equals("minecraft:item")) continue;
                        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(GsonHelper.m_13906_(entry.getAsJsonObject(), "name")));
                        m_7967_(new ItemEntity(this, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, new ItemStack(item)));
                    }
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        return m_7731_(pos, Blocks.AIR.m_49966_(), 3);
    }

    /** Tells clients a block changed; client views share this level's blocks and block entities, so none need telling. */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** Whether any neighbour gives a redstone signal into the position. */
    public boolean m_276867_(BlockPos pos) {
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = pos.m_121945_(direction);
            BlockState state = getBlockState(neighbor);
            if (state.m_60734_().m_6378_(state, this, neighbor, direction) > 0) return true;
        }
        return false;
    }

    /** The y just above the highest block of the column that the heightmap type counts. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        NavigableMap<Integer, BlockState> column = storage.columns.get(columnKey(x, z));
        int top = Math.max(storage.groundY - 1, column == null || column.isEmpty() ? MIN_BUILD_HEIGHT : column.lastKey());
        for (int y = Math.min(top, MAX_BUILD_HEIGHT - 1); y >= MIN_BUILD_HEIGHT; y--) {
            if (type.isOpaque(getBlockState(x, y, z))) return y + 1;
        }
        return MIN_BUILD_HEIGHT;
    }

    public int m_151558_() {
        return MAX_BUILD_HEIGHT;
    }

    public int m_5736_() {
        return SEA_LEVEL;
    }

    public long m_46467_() {
        return storage.gameTime;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : storage.entities.values()) {
            if (type.isInstance(entity) && !entity.m_213877_() && entity.m_20191_().intersects(area) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB area) {
        return m_6443_(type, area, entity -> true);
    }

    @Nullable
    public Entity m_6815_(int id) {
        return storage.entities.get(id);
    }

    /** Adds the entity unless an EntityJoinLevelEvent listener cancels it. */
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_() || storage.entities.containsKey(entity.m_19879_())) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        storage.entities.put(entity.m_19879_(), entity);
        return true;
    }

    /** Whether no block one collides with overlaps the entity's box. */
    public boolean m_45786_(Entity entity) {
        return blockCollisions(entity.m_20191_()).isEmpty();
    }

    /** The first collidable block along the ray, found in steps of 1/20 block; fluids are passed. */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 delta = context.getTo().m_82546_(from);
        int steps = Math.max(1, (int) Math.ceil(delta.m_82553_() * 20.0));
        BlockPos previous = BlockPos.m_274446_(from);
        for (int i = 1; i <= steps; i++) {
            Vec3 point = from.m_82549_(delta.m_82490_((double) i / steps));
            BlockPos pos = BlockPos.m_274446_(point);
            if (pos.equals(previous)) continue;
            if (getBlockState(pos).blocksMotion()) {
                Direction face = Direction.fromDelta(Integer.signum(previous.m_123341_() - pos.m_123341_()),
                        Integer.signum(previous.m_123342_() - pos.m_123342_()), Integer.signum(previous.m_123343_() - pos.m_123343_()));
                return new BlockHitResult(point, face == null ? Direction.UP : face, pos, false);
            }
            previous = pos;
        }
        return BlockHitResult.miss(context.getTo(), Direction.UP, BlockPos.m_274446_(context.getTo()));
    }

    /** Sound playback is not rebuilt. */
    public void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /**
     * Hurts entities within twice the radius, less with distance. Unless the interaction is NONE it
     * also breaks blocks in the radius whose explosion resistance is below five times the distance
     * left to the edge.
     */
    public void m_254849_(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        if (f_46443_) return;
        Vec3 center = new Vec3(x, y, z);
        if (interaction != ExplosionInteraction.NONE) {
            BlockPos origin = BlockPos.m_274446_(center);
            int reach = (int) Math.ceil(radius);
            for (int dx = -reach; dx <= reach; dx++) {
                for (int dy = -reach; dy <= reach; dy++) {
                    for (int dz = -reach; dz <= reach; dz++) {
                        BlockPos pos = origin.m_7918_(dx, dy, dz);
                        double distance = Vec3.m_82512_(pos).m_82554_(center);
                        BlockState state = getBlockState(pos);
                        if (distance > radius || state.isAir() || state.isLiquid()) continue;
                        if ((radius - distance) * 5.0 > state.m_60734_().properties().explosionResistance()) {
                            m_7731_(pos, Blocks.AIR.m_49966_(), 3);
                        }
                    }
                }
            }
        }
        double damageReach = radius * 2.0;
        for (Entity entity : m_45976_(Entity.class, new AABB(center, center).m_82400_(damageReach))) {
            double distance = entity.m_20182_().m_82554_(center);
            if (entity != source && distance < damageReach) {
                entity.m_6469_(damageSources.explosion(), (float) ((1.0 - distance / damageReach) * radius * 8.0));
            }
        }
    }

    /** Host side. */
    public DamageSources damageSources() {
        return damageSources;
    }

    public int getMinBuildHeight() {
        return MIN_BUILD_HEIGHT;
    }

    /** The boxes of the collidable blocks that overlap the area. */
    public List<AABB> blockCollisions(AABB area) {
        List<AABB> boxes = new ArrayList<>();
        forEachBlock(area, pos -> {
            if (getBlockState(pos).blocksMotion()) boxes.add(new AABB(pos));
        });
        return boxes;
    }

    public boolean containsLiquid(AABB area) {
        boolean[] found = {false};
        forEachBlock(area, pos -> found[0] |= getBlockState(pos).isLiquid());
        return found[0];
    }

    private static void forEachBlock(AABB area, java.util.function.Consumer<BlockPos> action) {
        for (int x = (int) Math.floor(area.minX); x < Math.ceil(area.maxX); x++) {
            for (int y = (int) Math.floor(area.minY); y < Math.ceil(area.maxY); y++) {
                for (int z = (int) Math.floor(area.minZ); z < Math.ceil(area.maxZ); z++) {
                    action.accept(new BlockPos(x, y, z));
                }
            }
        }
    }

    public void removeEntity(Entity entity) {
        storage.entities.remove(entity.m_19879_(), entity);
    }

    public List<Entity> getEntities() {
        return List.copyOf(storage.entities.values());
    }

    public List<BlockEntity> getBlockEntities() {
        return List.copyOf(storage.blockEntities.values());
    }

    protected void advanceGameTime() {
        storage.gameTime++;
    }

    private static long columnKey(int x, int z) {
        return (long) x << 32 ^ (z & 0xffffffffL);
    }

    public enum ExplosionInteraction { NONE, TNT }

    private static final class Storage {
        private final int groundY;
        private final Map<Long, NavigableMap<Integer, BlockState>> columns = new LinkedHashMap<>();
        private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
        private final Map<Integer, Entity> entities = new LinkedHashMap<>();
        private long gameTime;

        private Storage(int groundY) {
            this.groundY = groundY;
        }
    }
}

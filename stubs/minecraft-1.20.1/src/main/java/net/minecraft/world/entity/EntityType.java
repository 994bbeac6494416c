// Stand-in for net.minecraft.world.entity.EntityType: holds only the members this mod calls. Members marked "Host side" are the host's own, used by the level, network or launcher.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** What kind of entity: how to make one, and its size. Tracking range and update rate only matter to networking, so they are not kept. */
public class EntityType<T extends Entity> {
    /** Host side: the host's own types. */
    public static final EntityType<ItemEntity> ITEM = new EntityType<>(ItemEntity::new, 0.25F, 0.25F, "item");
    public static final EntityType<Player> PLAYER = new EntityType<>(null, 0.6F, 1.8F, "player");

    @Nullable
    private final EntityFactory<T> factory;
    final float width;
    final float height;
    private final String id;

    private EntityType(@Nullable EntityFactory<T> factory, float width, float height, String id) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.id = id;
    }

    /** Host side: a new entity of this type in the level, or null for types made otherwise (players). */
    @Nullable
    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    @Override
    public String toString() {
        return id;
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6F;
        private float height = 1.8F;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        public Builder<T> m_20699_(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> m_20702_(int clientTrackingRange) {
            return this;
        }

        public Builder<T> m_20717_(int updateInterval) {
            return this;
        }

        public Builder<T> setShouldReceiveVelocityUpdates(boolean velocityUpdates) {
            return this;
        }

        public EntityType<T> m_20712_(String id) {
            return new EntityType<>(factory, width, height, id);
        }
    }
}

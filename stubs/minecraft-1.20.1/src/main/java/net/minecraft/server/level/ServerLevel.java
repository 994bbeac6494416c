// Stand-in for net.minecraft.server.level.ServerLevel: holds only the members this mod calls. Members marked "Host side" are the host's own, used by the level, network or launcher.
package net.minecraft.server.level;

import javax.annotation.Nullable;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/** The server's level: it ticks block entities and entities and keeps saved data. */
public class ServerLevel extends Level {
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    @Nullable
    private Level clientView;

    /** Host side: a level whose ground is stone below groundY. */
    public ServerLevel(int groundY) {
        super(groundY);
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    /** Particles are only drawn, so none are sent. */
    public void m_8767_(SimpleParticleType type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
    }

    /** Also lets the client view see the entity join, as a spawn packet would. */
    @Override
    public boolean m_7967_(Entity entity) {
        if (!super.m_7967_(entity)) return false;
        if (clientView != null) MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, clientView));
        return true;
    }

    /** Host side: the client's view of this level, if a client is on. */
    public void setClientView(@Nullable Level clientView) {
        this.clientView = clientView;
    }

    /** Host side: one game tick; block entity tickers first, then each entity not riding, then its passengers. */
    public void tick() {
        advanceGameTime();
        for (BlockEntity blockEntity : getBlockEntities()) {
            if (!blockEntity.isRemoved() && blockEntity.m_58900_().m_60734_() instanceof BaseEntityBlock block) {
                tickBlockEntity(block, blockEntity.m_58900_(), blockEntity);
            }
        }
        for (Entity entity : getEntities()) {
            if (entity.m_213877_() || entity.getVehicle() != null) continue;
            entity.f_19797_++;
            entity.m_8119_();
            for (Entity passenger : entity.m_20197_()) {
                if (passenger.m_213877_()) continue;
                passenger.f_19797_++;
                passenger.m_8119_();
                entity.positionRider(passenger);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(BaseEntityBlock block, BlockState state, T blockEntity) {
        BlockEntityTicker<T> ticker = block.m_142354_(this, state, (BlockEntityType<T>) blockEntity.getType());
        if (ticker != null) ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
    }
}

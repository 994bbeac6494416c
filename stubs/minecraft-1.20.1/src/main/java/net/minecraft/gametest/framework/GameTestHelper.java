// Stand-in for net.minecraft.gametest.framework.GameTestHelper: holds only the members this mod calls. Members marked "Host side" are the host's own, used by the level, network or launcher.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * One running test: positions are relative to its origin in the level, assertions throw, and the
 * test passes once it calls succeed. The runner ticks the level and then calls tick() here.
 */
public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    private final List<Scheduled> scheduled = new ArrayList<>();
    private long tick;
    private boolean succeeded;
    @Nullable
    private Throwable error;

    public GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    public ServerLevel m_177100_() {
        return level;
    }

    public BlockPos m_177449_(BlockPos relative) {
        return origin.m_7918_(relative.m_123341_(), relative.m_123342_(), relative.m_123343_());
    }

    public void m_177245_(BlockPos relative, Block block) {
        level.m_7731_(m_177449_(relative), block.m_49966_(), 3);
    }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> T m_177347_(BlockPos relative) {
        BlockEntity blockEntity = level.m_7702_(m_177449_(relative));
        if (blockEntity == null) throw new GameTestAssertException("Missing block entity at " + relative.m_123344_());
        return (T) blockEntity;
    }

    public void m_246336_(boolean condition, String message) {
        if (!condition) throw new GameTestAssertException(message);
    }

    public void m_177412_() {
        if (error == null) succeeded = true;
    }

    /** Runs the task once the test has run the given number of ticks from now. */
    public void m_177306_(long delay, Runnable task) {
        scheduled.add(new Scheduled(tick + delay, task));
    }

    /** Host side: one tick of the test; a throwing task fails it. */
    public void tick() {
        tick++;
        for (Scheduled task : List.copyOf(scheduled)) {
            if (task.at > tick || isDone()) continue;
            scheduled.remove(task);
            run(task.task);
        }
    }

    /** Runs test code, recording a throw as the failure. */
    public void run(Runnable code) {
        try {
            code.run();
        } catch (Throwable throwable) {
            if (!isDone()) error = throwable;
        }
    }

    public long getTick() {
        return tick;
    }

    public boolean isDone() {
        return succeeded || error != null;
    }

    public boolean hasSucceeded() {
        return succeeded;
    }

    @Nullable
    public Throwable getError() {
        return error;
    }

    private record Scheduled(long at, Runnable task) {
    }
}

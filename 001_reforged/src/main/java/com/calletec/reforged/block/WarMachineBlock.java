/*
 * Defines a horizontally facing machine block tied to one catalog BlockDef, with FACING and ACTIVE
 * state properties. Use, placement and neighbor updates are forwarded to the WarMachineBlockEntity
 * at the same position, which holds charge, target and ammunition. Ticking runs through that
 * entity's serverTick. The definition's kind selects behavior: only the "relay" kind emits
 * redstone, and it does so at full strength while ACTIVE is true.
 */
package com.calletec.reforged.block;

import com.calletec.reforged.block.entity.WarMachineBlockEntity;
import com.calletec.reforged.content.ModContent;
import com.calletec.reforged.content.WarTechCatalog;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/** Horizontal machine block whose block entity is charged and operated by redstone signals. */
public class WarMachineBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    /**
     * True while the machine is active; an armed relay's sweep sets it while threats are near, and
     * it drives the relay's redstone output.
     */
    public static final BooleanProperty ACTIVE = BlockStateProperties.f_61443_;
    /**
     * Catalog entry this block was built from. Its kind string decides relay redstone output and
     * the block entity's scan behavior, and hasModel picks the render shape.
     */
    private final WarTechCatalog.BlockDef definition;

    public WarMachineBlock(WarTechCatalog.BlockDef definition, BlockBehaviour.Properties properties) {
        super(properties);
        this.definition = definition;
        // The default state faces north with ACTIVE false, so a freshly placed machine emits no
        // signal.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH).m_61124_(ACTIVE, false));
    }

    public WarTechCatalog.BlockDef definition() {
        return definition;
    }

    @Override
    public RenderShape m_7514_(BlockState blockState) {
        // Definitions with a model render as INVISIBLE, so no standard block model is drawn for
        // them; all others use MODEL.
        return definition.hasModel() ? RenderShape.INVISIBLE : RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Only FACING is taken from the placement context; ACTIVE keeps its default of false.
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // Mirroring is reduced to the Rotation that the mirror gives for the current facing, which
        // is then applied to the state.
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be declared here for the default state built in the constructor to
        // be valid.
        builder.m_61104_(FACING, ACTIVE);
    }

    @Override
    public BlockEntity m_142194_(BlockPos position, BlockState state) {
        return new WarMachineBlockEntity(position, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Returns no ticker when level.f_46443_ is set. Otherwise it binds serverTick for the
        // MACHINE_BLOCK_ENTITY type, and serverTick itself returns at once unless the level is a
        // ServerLevel.
        return level.f_46443_ ? null : m_152132_(
            type,
            ModContent.MACHINE_BLOCK_ENTITY.get(),
            (tickLevel, tickPos, tickState, tickEntity) -> WarMachineBlockEntity.serverTick(tickLevel, tickPos, tickState, tickEntity)
        );
    }

    @Override
    public InteractionResult m_6227_(
        BlockState state,
        Level level,
        BlockPos pos,
        Player player,
        InteractionHand hand,
        BlockHitResult hit
    ) {
        // All use handling lives in the block entity; without one at this position the use passes.
        if (level.m_7702_(pos) instanceof WarMachineBlockEntity machine) return machine.handleUse(player, hand);
        return InteractionResult.PASS;
    }

    @Override
    public void m_6402_(
        Level level,
        BlockPos pos,
        BlockState state,
        @Nullable LivingEntity placer,
        ItemStack stack
    ) {
        super.m_6402_(level, pos, state, placer, stack);
        if (level.m_7702_(pos) instanceof WarMachineBlockEntity machine && placer != null) {
            // Records the placer's team name, or an empty string for a placer with no team. A null
            // placer leaves the team at its default.
            machine.setOwnerTeam(placer.m_5647_() == null ? "" : placer.m_5647_().m_5758_());
        }
    }

    @Override
    public void m_6861_(
        BlockState state,
        Level level,
        BlockPos pos,
        Block neighbor,
        BlockPos fromPos,
        boolean moving
    ) {
        super.m_6861_(state, level, pos, neighbor, fromPos, moving);
        if (!level.f_46443_ && level.m_7702_(pos) instanceof WarMachineBlockEntity machine) {
            // Each neighbor change on the server pushes the current signal state. Every powered
            // call also adds 50,000 energy in setRedstonePowered.
            machine.setRedstonePowered(level.m_276867_(pos));
        }
    }

    @Override
    public boolean m_7899_(BlockState state) {
        // Only relay blocks count as redstone sources.
        return definition.kind().equals("relay");
    }

    @Override
    public int m_6378_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // Relays emit 15 on every side while ACTIVE is true and 0 otherwise; other kinds always
        // emit 0.
        return definition.kind().equals("relay") && state.m_61143_(ACTIVE) ? 15 : 0;
    }
}

// Stand-in for net.minecraft.world.item.context.BlockPlaceContext: holds only the members this mod calls.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** Placement at the clicked block when it can be replaced, else next to the clicked face. */
public class BlockPlaceContext extends UseOnContext {
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        super(context.m_43725_(), context.m_43723_(), context.getHand(), context.m_43722_(), context.getHitResult());
        this.replaceClicked = context.m_43725_().getBlockState(context.m_8083_()).canBeReplaced();
    }

    @Override
    public BlockPos m_8083_() {
        return replaceClicked ? super.m_8083_() : super.m_8083_().m_121945_(m_43719_());
    }

    /** The horizontal way the placer looks; north without a placer. */
    public Direction m_8125_() {
        return m_43723_() == null ? Direction.NORTH : Direction.fromYRot(m_43723_().m_146908_());
    }
}

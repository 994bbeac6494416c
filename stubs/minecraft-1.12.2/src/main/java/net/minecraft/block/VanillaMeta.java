// Stand-in for the metadata mapping of the vanilla blocks below: holds only the members this mod calls.
package net.minecraft.block;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.block.properties.IProperty;
import net.minecraft.block.state.IBlockState;

/** Metadata of a vanilla block state: its index among the block's states (the first 16). */
final class VanillaMeta {
    private VanillaMeta() {}

    static int meta(IBlockState state) { return states(state.func_177230_c()).indexOf(state) & 15; }

    static IBlockState state(Block block, int meta) {
        List<IBlockState> all = states(block);
        return all.get(Math.min(meta & 15, all.size() - 1));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<IBlockState> states(Block block) {
        List<IBlockState> all = new ArrayList<>();
        all.add(block.func_176194_O().func_177621_b());
        for (IProperty p : block.func_176194_O().func_177623_d()) {
            List<IBlockState> next = new ArrayList<>();
            for (IBlockState s : all) for (Object v : p.func_177700_c()) next.add(s.func_177226_a(p, (Comparable) v));
            all = next;
        }
        return all;
    }
}

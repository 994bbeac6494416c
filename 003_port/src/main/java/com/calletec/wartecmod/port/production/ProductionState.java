/*
 * Carries a powered tile's stored energy through being picked up and placed again as an item.
 * recover marks the stack as manufactured and writes the tile's power into its tag. apply, for a
 * stack that ProductionCatalog.manufactured accepts, writes that stored value back into a powered
 * tile.
 */
package com.calletec.wartecmod.port.production;

import com.calletec.wartecmod.port.integration.HbmPoweredTileEntity;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;

public final class ProductionState {
    private ProductionState() {
    }

    public static void apply(TileEntity tile, ItemStack stack) {
        if (tile instanceof HbmPoweredTileEntity && ProductionCatalog.manufactured(stack))
            ((HbmPoweredTileEntity) tile).setPower(stack.func_77978_p().func_74763_f("WarTechRecoveredPower"));
    }

    public static ItemStack recover(ItemStack stack, TileEntity tile) {
        // The tag is created first so the writes below work on a stack that had none.
        if (!stack.func_77942_o()) stack.func_77982_d(new NBTTagCompound());
        stack.func_77978_p().func_74757_a("WarTechManufactured", true);
        if (tile instanceof HbmPoweredTileEntity)
            stack.func_77978_p().func_74772_a("WarTechRecoveredPower", ((HbmPoweredTileEntity) tile).getPower());
        return stack;
    }
}

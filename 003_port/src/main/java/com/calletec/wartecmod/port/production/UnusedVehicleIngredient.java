/*
 * A recipe ingredient that accepts a vehicle stack only when it is unused. After the normal item
 * match, an untagged stack passes, and a recovered vehicle passes only if marked pristine. Any
 * other tagged stack must be marked manufactured, carry no recovered chassis and not be
 * StrategicLoaded. Both copy overrides rebuild this subclass, so the extra check is kept in
 * copies.
 */
package com.calletec.wartecmod.port.production;

import com.hbm.inventory.RecipesCommon;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

public final class UnusedVehicleIngredient extends RecipesCommon.ComparableStack {
    public UnusedVehicleIngredient(ItemStack stack) {
        super(stack);
    }

    @Override
    public boolean matchesRecipe(ItemStack stack, boolean ignoreSize) {
        if (!super.matchesRecipe(stack, ignoreSize)) return false;
        if (!stack.func_77942_o()) return true;
        NBTTagCompound n = stack.func_77978_p();
        // Recovered vehicles only count when they came back pristine.
        if (n.func_150297_b("WarTechRecoveredPower", 99) || n.func_150297_b("WarTechRecoveredHealth", 99))
            return n.func_74767_n("WarTechRecoveredPristine");
        return n.func_74767_n("WarTechManufactured") &&
                !n.func_150297_b("WarTechRecoveredChassis", 10) && !n.func_74767_n("StrategicLoaded");
    }

    @Override
    public com.hbm.inventory.RecipesCommon.AStack copy() {
        return new UnusedVehicleIngredient(getStack());
    }

    @Override
    public com.hbm.inventory.RecipesCommon.AStack copy(int count) {
        // The count is set on the stack returned by getStack before it is wrapped.
        ItemStack s = getStack();
        s.func_190920_e(count);
        return new UnusedVehicleIngredient(s);
    }
}

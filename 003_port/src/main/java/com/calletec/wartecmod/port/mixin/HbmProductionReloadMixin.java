/*
 * Hooks the end of the static initialize method of an HBM recipe loader class so that this
 * module's production recipe integration runs each time that method returns.
 */
package com.calletec.wartecmod.port.mixin;

import com.calletec.wartecmod.port.production.ProductionRecipes;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Runs this module's production-data integration after HBM's own recipe reload has finished.
 */
@Mixin(targets = "com.hbm.inventory.recipes.loader.SerializableRecipe", remap = false)
public abstract class HbmProductionReloadMixin {

    /**
     * Injecting at RETURN runs the hook only after initialize has returned normally; if initialize
     * throws, the hook is skipped.
     */
    @Inject(method = "initialize", at = @At("RETURN"), remap = false)
    private static void calletec$reloadProduction(CallbackInfo callback) {
        ProductionRecipes.afterHbmReload();
    }
}

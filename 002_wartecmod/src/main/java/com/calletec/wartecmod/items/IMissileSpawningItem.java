/*
 * Lets an item report which entity class it launches as its missile.
 */
package com.calletec.wartecmod.items;

import net.minecraft.entity.Entity;

public interface IMissileSpawningItem {
    Class<? extends Entity> getMissile();
}

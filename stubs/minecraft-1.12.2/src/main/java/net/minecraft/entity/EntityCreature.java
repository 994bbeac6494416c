// Stand-in for the host class net.minecraft.entity.EntityCreature: holds only the members this mod calls.
package net.minecraft.entity;

import net.minecraft.world.World;

public abstract class EntityCreature extends EntityLiving {
    public EntityCreature(World world) { super(world); }
}

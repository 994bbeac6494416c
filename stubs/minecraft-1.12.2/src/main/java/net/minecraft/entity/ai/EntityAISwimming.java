// Stand-in for the host class net.minecraft.entity.ai.EntityAISwimming: holds only the members this mod calls (vanilla AI is not run).
package net.minecraft.entity.ai;

import net.minecraft.entity.EntityLiving;

public class EntityAISwimming extends EntityAIBase {
    public EntityAISwimming(EntityLiving entity) { }

    @Override public boolean func_75250_a() { return false; }
}

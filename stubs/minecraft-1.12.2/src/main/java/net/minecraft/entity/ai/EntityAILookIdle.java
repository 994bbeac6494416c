// Stand-in for the host class net.minecraft.entity.ai.EntityAILookIdle: holds only the members this mod calls (vanilla AI is not run).
package net.minecraft.entity.ai;

import net.minecraft.entity.EntityLiving;

public class EntityAILookIdle extends EntityAIBase {
    public EntityAILookIdle(EntityLiving entity) { }

    @Override public boolean func_75250_a() { return false; }
}

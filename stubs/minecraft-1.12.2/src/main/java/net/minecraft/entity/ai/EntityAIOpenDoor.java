// Stand-in for the host class net.minecraft.entity.ai.EntityAIOpenDoor: holds only the members this mod calls (vanilla AI is not run).
package net.minecraft.entity.ai;

import net.minecraft.entity.EntityLiving;

public class EntityAIOpenDoor extends EntityAIBase {
    public EntityAIOpenDoor(EntityLiving entity, boolean closeDoor) { }

    @Override public boolean func_75250_a() { return false; }
}

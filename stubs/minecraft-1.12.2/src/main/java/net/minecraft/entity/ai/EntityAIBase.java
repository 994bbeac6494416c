// Stand-in for the host class net.minecraft.entity.ai.EntityAIBase: holds only the members this mod calls.
package net.minecraft.entity.ai;

public abstract class EntityAIBase {
    public abstract boolean func_75250_a();

    public boolean func_75253_b() { return func_75250_a(); }
}

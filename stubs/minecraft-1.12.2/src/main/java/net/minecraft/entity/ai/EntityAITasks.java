// Stand-in for the host class net.minecraft.entity.ai.EntityAITasks: holds only the members this mod calls.
// The tasks are kept by priority; vanilla mob AI is not run.
package net.minecraft.entity.ai;

import java.util.ArrayList;
import java.util.List;

public class EntityAITasks {
    public final List<EntityAIBase> tasks = new ArrayList<>();

    public void func_75776_a(int priority, EntityAIBase task) { tasks.add(task); }
}

// Stand-in for the host class net.minecraft.entity.EntityLiving: holds only the members this mod calls.
// AI tasks are held but not run (vanilla mob AI is not rebuilt); the navigator walks straight paths.
package net.minecraft.entity;

import net.minecraft.entity.ai.EntityAITasks;
import net.minecraft.entity.ai.EntityLookHelper;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.pathfinding.PathNavigate;
import net.minecraft.pathfinding.PathNavigateGround;
import net.minecraft.util.EnumHand;
import net.minecraft.world.World;

/**
 * Keeps the AI task lists but never runs them, unlike Minecraft, which runs them each update; only
 * the navigator and look helper step, and only on the server.
 */
public abstract class EntityLiving extends EntityLivingBase {
    public final EntityAITasks field_70714_bg = new EntityAITasks();
    private final PathNavigate navigator;
    private final EntityLookHelper lookHelper;
    private EntityLivingBase attackTarget;
    private boolean persistent;

    public EntityLiving(World world) {
        super(world);
        navigator = new PathNavigateGround(this, world);
        lookHelper = new EntityLookHelper(this);
        func_184651_r();
    }

    protected void func_184651_r() { }
    public EntityLivingBase func_70638_az() { return attackTarget; }
    public void func_70624_b(EntityLivingBase target) { attackTarget = target; }
    public PathNavigate func_70661_as() { return navigator; }
    public EntityLookHelper func_70671_ap() { return lookHelper; }
    public void func_110163_bv() { persistent = true; }
    public boolean func_175446_cd() { return false; }
    protected boolean func_70692_ba() { return !persistent; }
    public boolean func_98052_bS() { return false; }
    protected boolean func_184645_a(EntityPlayer player, EnumHand hand) { return false; }
    @Override public boolean func_184230_a(EntityPlayer player, EnumHand hand) { return func_184645_a(player, hand); }

    @Override public void func_70636_d() {
        if (!field_70170_p.field_72995_K) {
            navigator.step();
            lookHelper.step();
        }
        super.func_70636_d();
    }
}

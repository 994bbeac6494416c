// Stand-in for the host class net.minecraft.entity.EntityLivingBase: holds only the members this mod calls.
// Health, attributes, held items, potion effects and simple motion with gravity and friction.
package net.minecraft.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import net.minecraft.entity.ai.attributes.IAttribute;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

/**
 * Simplified living entity: health capped by the max-health attribute, held items, effects, and
 * motion from velocity with gravity and friction.
 */
public abstract class EntityLivingBase extends Entity {
    public float field_70761_aq, field_70760_ar, field_70759_as, field_70758_at;
    public int field_70725_aQ;
    private final Map<IAttribute, IAttributeInstance> attributes = new HashMap<>();
    private final Map<Potion, PotionEffect> effects = new HashMap<>();
    private ItemStack mainHand = ItemStack.field_190927_a, offHand = ItemStack.field_190927_a;
    private float health;
    private boolean swinging;

    public EntityLivingBase(World world) {
        super(world);
        func_110147_ax();
        health = func_110138_aP();
    }

    @Override protected void func_70088_a() { }
    @Override protected void func_70037_a(NBTTagCompound tag) { health = tag.func_74760_g("Health"); }
    @Override protected void func_70014_b(NBTTagCompound tag) { tag.func_74776_a("Health", health); }

    /**
     * Follow range is registered here, while knockback resistance and armour are not, unlike
     * Minecraft.
     */
    protected void func_110147_ax() {
        func_110140_aT(SharedMonsterAttributes.field_111267_a);
        func_110140_aT(SharedMonsterAttributes.field_111263_d);
        func_110140_aT(SharedMonsterAttributes.field_111265_b);
    }

    private void func_110140_aT(IAttribute a) { attributes.put(a, new IAttributeInstance(a)); }

    public IAttributeInstance func_110148_a(IAttribute a) { return attributes.get(a); }

    public float func_110143_aJ() { return health; }
    public void func_70606_j(float value) { health = Math.max(0.0F, Math.min(value, func_110138_aP())); }
    public float func_110138_aP() { return (float) func_110148_a(SharedMonsterAttributes.field_111267_a).func_111126_e(); }
    public void func_70691_i(float amount) { if (health > 0.0F) func_70606_j(health + amount); }
    @Override public boolean func_70089_S() { return !field_70128_L && health > 0.0F; }
    public boolean func_70613_aW() { return !field_70170_p.field_72995_K; }
    public Random func_70681_au() { return field_70146_Z; }
    @Override public boolean func_70067_L() { return !field_70128_L; }

    /** Takes the damage after the hurt-resistance window, and dies at zero health. */
    @Override public boolean func_70097_a(DamageSource source, float amount) {
        // No armour, effects, invulnerability or Forge attack and hurt events apply, and a hit
        // inside the resistance window is dropped outright instead of dealing the amount above the
        // last damage as Minecraft does.
        if (field_70170_p.field_72995_K || health <= 0.0F) return false;
        if (field_70172_ad > 10) return false;
        field_70172_ad = 20;
        func_70606_j(health - amount);
        if (health <= 0.0F) func_70645_a(source);
        return true;
    }

    public void func_70645_a(DamageSource source) {
        // The death event's cancellation is ignored, so drops always follow.
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
        func_70628_a(source.func_76346_g() instanceof net.minecraft.entity.player.EntityPlayer, 0);
        func_82160_b(source.func_76346_g() instanceof net.minecraft.entity.player.EntityPlayer, 0);
    }

    protected void func_70628_a(boolean recentlyHit, int looting) { }
    protected void func_82160_b(boolean recentlyHit, int looting) { }

    public ItemStack func_184614_ca() { return mainHand; }
    public ItemStack func_184592_cb() { return offHand; }
    public ItemStack func_184586_b(EnumHand hand) { return hand == EnumHand.MAIN_HAND ? func_184614_ca() : func_184592_cb(); }

    public void func_184611_a(EnumHand hand, ItemStack stack) {
        if (hand == EnumHand.MAIN_HAND) mainHand = stack;
        else offHand = stack;
    }

    public void func_184609_a(EnumHand hand) { swinging = true; }

    /**
     * Replaces any existing effect of that potion instead of combining them as Minecraft does.
     */
    public void func_70690_d(PotionEffect effect) { effects.put(effect.func_188419_a(), effect); }

    /** Whether nothing solid stands between the two eye positions. */
    public boolean func_70685_l(Entity other) {
        Vec3d from = new Vec3d(field_70165_t, field_70163_u + func_70047_e(), field_70161_v);
        Vec3d to = new Vec3d(other.field_70165_t, other.field_70163_u + other.func_70047_e(), other.field_70161_v);
        return field_70170_p.func_147447_a(from, to, false, true, false) == null;
    }

    @Override public void func_70071_h_() {
        super.func_70071_h_();
        field_70760_ar = field_70761_aq;
        field_70758_at = field_70759_as;
        effects.values().removeIf(e -> e.tick() <= 0);
        func_70636_d();
        if (health <= 0.0F && ++field_70725_aQ >= 20) func_70106_y();
        swinging = false;
    }

    /** Applies motion with gravity and ground friction. */
    public void func_70636_d() {
        if (field_70170_p.field_72995_K && !(this instanceof net.minecraft.entity.player.EntityPlayer)) return;
        field_70181_x -= 0.08D;
        func_70091_d(MoverType.SELF, field_70159_w, field_70181_x, field_70179_y);
        double friction = field_70122_E ? 0.546D : 0.91D;
        field_70159_w *= friction;
        field_70181_x *= 0.98D;
        field_70179_y *= friction;
    }
}

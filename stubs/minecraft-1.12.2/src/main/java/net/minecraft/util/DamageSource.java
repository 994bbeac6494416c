// Stand-in for the host class net.minecraft.util.DamageSource: holds only the members this mod calls.
package net.minecraft.util;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.Explosion;

public class DamageSource {
    public static final DamageSource field_76377_j = new DamageSource("generic");

    public final String field_76373_n;
    private final Entity trueSource;
    private boolean projectile, explosion;

    public DamageSource(String type) { this(type, null); }

    private DamageSource(String type, Entity trueSource) {
        field_76373_n = type;
        this.trueSource = trueSource;
    }

    public static DamageSource func_76358_a(EntityLivingBase mob) { return new DamageSource("mob", mob); }
    public static DamageSource func_76365_a(EntityPlayer player) { return new DamageSource("player", player); }

    public static DamageSource func_94539_a(Explosion explosion) {
        // Unlike the game, this stub does not mark explosion damage as scaled by difficulty.
        DamageSource source = new DamageSource(explosion != null && explosion.func_94613_c() != null ? "explosion.player" : "explosion", explosion == null ? null : explosion.func_94613_c());
        source.explosion = true;
        return source;
    }

    public Entity func_76346_g() { return trueSource; }

    public DamageSource func_76349_b() {
        projectile = true;
        return this;
    }

    public DamageSource func_94540_d() {
        explosion = true;
        return this;
    }

}

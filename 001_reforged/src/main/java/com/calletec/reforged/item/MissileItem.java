/*
 * A single-stack item that fires a WarMissileEntity described by a WarTechCatalog.MissileDef. On
 * the server, m_7203_ casts a ray up to a capped distance along the look vector and picks its aim
 * point. It spawns the missile a short way ahead of `eye`, gives it the owner's team and a capped
 * velocity, and then consumes the stack and applies a cooldown. The same definition supplies the
 * range, speed, warhead and tier lines of the tooltip.
 */
package com.calletec.reforged.item;

import com.calletec.reforged.content.ModContent;
import com.calletec.reforged.content.WarTechCatalog;
import com.calletec.reforged.entity.WarMissileEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class MissileItem extends Item {
  /**
   * Supplies the entity id, aim range, speed cap and tooltip values, so one class serves every
   * missile type in the catalog.
   */
  private final WarTechCatalog.MissileDef definition;

  public MissileItem(WarTechCatalog.MissileDef definition) {
    super(new Properties().m_41487_(1));
    this.definition = definition;
  }

  public WarTechCatalog.MissileDef definition() {
    return definition;
  }

  @Override
  public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
    ItemStack stack = player.m_21120_(hand);
    if (level instanceof ServerLevel serverLevel) {
      Vec3 eye = player.m_146892_();
      Vec3 look = player.m_20154_();
      // The ray length is capped at 512 whatever the catalog range; for example, a range of 2000
      // still aims only 512 blocks out.
      double aimDistance = Math.min(definition.range(), 512.0D);
      HitResult hit = level.m_45547_(new ClipContext(eye, eye.m_82549_(look.m_82490_(aimDistance)),
        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
      // A ray that hits nothing aims at the far end of the capped ray rather than at empty space;
      // otherwise the exact hit location becomes the target.
      Vec3 target = hit.m_6662_() == HitResult.Type.MISS ? eye.m_82549_(look.m_82490_(aimDistance))
        : hit.m_82450_();
      // The missile starts 2.2 blocks along `look` from `eye`, not at `eye` itself.
      Vec3 launch = eye.m_82549_(look.m_82490_(2.2D));
      WarMissileEntity missile = new WarMissileEntity(
        ModContent.MISSILE_ENTITIES.get(definition.id()).get(), serverLevel, definition.id());
      missile.m_6034_(launch.f_82479_, launch.f_82480_, launch.f_82481_);
      missile.setTarget(BlockPos.m_274446_(target));
      // A player with no team gives the missile an empty string as its owner team.
      missile.setOwnerTeam(player.m_5647_() == null ? "" : player.m_5647_().m_5758_());
      // Launch speed is min(0.8, speed) along `look`: a definition speed of 2.5 launches at 0.8,
      // and 0.5 launches at 0.5.
      missile.m_20256_(look.m_82490_(Math.min(0.8D, definition.speed())));
      serverLevel.m_7967_(missile);
      serverLevel.m_5594_(null, player.m_20183_(), ModContent.MISSILE_TAKEOFF.get(),
        SoundSource.PLAYERS, 1.2F, 0.92F);
      // The stack shrinks by one only when the f_35937_ flag of m_150110_() is false.
      if (!player.m_150110_().f_35937_) {
        stack.m_41774_(1);
      }
      player.m_36335_().m_41524_(this, 20);
      return InteractionResultHolder.m_19090_(stack);
    }
    // On a non-server level nothing is spawned and the stack is returned unchanged.
    return InteractionResultHolder.m_19092_(stack, true);
  }

  @Override
  public void m_7373_(ItemStack stack, @javax.annotation.Nullable Level level,
                      List<net.minecraft.network.chat.Component> tooltip, TooltipFlag flag) {
    tooltip.add(net.minecraft.network.chat.Component.m_237113_(
      "Range: " + definition.range() + " blocks | Speed: " + definition.speed())
      .m_130940_(net.minecraft.ChatFormatting.GRAY));
    // The effect id is shown with underscores turned to spaces and upper-cased, so
    // "high_explosive" reads as "HIGH EXPLOSIVE".
    tooltip.add(net.minecraft.network.chat.Component.m_237113_(
      "Warhead: " + definition.effect().replace('_', ' ').toUpperCase()
        + " | Tier " + definition.tier())
      .m_130940_(net.minecraft.ChatFormatting.DARK_GREEN));
    tooltip.add(net.minecraft.network.chat.Component.m_237113_(
      "RMB: field launch toward crosshair | Also loadable into WarTech launchers")
      .m_130940_(net.minecraft.ChatFormatting.DARK_GRAY));
  }
}

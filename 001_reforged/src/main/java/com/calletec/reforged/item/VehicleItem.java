/*
 * A single-stack item that deploys a WarVehicleEntity described by a WarTechCatalog.VehicleDef. On
 * the server, m_6225_ builds the entity at the clicked point with its yaw snapped to a right angle
 * and copies the player's team when a player is present. It keeps the entity only if both level
 * checks pass, then plays a sound and consumes the stack. The tooltip reports the vehicle kind,
 * energy capacity and system range from the same definition.
 */
package com.calletec.reforged.item;

import com.calletec.reforged.content.ModContent;
import com.calletec.reforged.content.WarTechCatalog;
import com.calletec.reforged.entity.WarVehicleEntity;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class VehicleItem extends Item {
  private final WarTechCatalog.VehicleDef definition;

  public VehicleItem(WarTechCatalog.VehicleDef definition) {
    super(new Properties().m_41487_(1));
    this.definition = definition;
  }

  public WarTechCatalog.VehicleDef definition() {
    return definition;
  }

  @Override
  public InteractionResult m_6225_(UseOnContext context) {
    Level level = context.m_43725_();
    if (level instanceof ServerLevel serverLevel) {
      Player player = context.m_43723_();
      WarVehicleEntity vehicle = new WarVehicleEntity(
      ModContent.VEHICLE_ENTITIES.get(definition.id()).get(), serverLevel, definition.id());
      // Raising y by 0.05 keeps the vehicle just above the clicked point. The yaw rounds to the
      // nearest multiple of 90: a yaw of 137 gives 137/90 ≈ 1.52, which rounds to 2 and yields
      // 180. A null player gives 0.
      vehicle.m_7678_(context.m_43720_().f_82479_, context.m_43720_().f_82480_ + 0.05D,
        context.m_43720_().f_82481_, player == null ? 0.0F : Math.round(player.m_146908_() / 90.0F) * 90.0F, 0.0F);
      // Without a player the owner team is never set.
      if (player != null) {
        vehicle.setOwnerTeam(player.m_5647_() == null ? "" : player.m_5647_().m_5758_());
      }
      // The && short-circuits, so m_7967_ runs only after m_45786_ accepts the vehicle.
      if (serverLevel.m_45786_(vehicle) && serverLevel.m_7967_(vehicle)) {
        serverLevel.m_5594_(null, vehicle.m_20183_(), net.minecraft.sounds.SoundEvents.f_11668_,
          net.minecraft.sounds.SoundSource.BLOCKS, 0.55F, 1.15F);
        // The stack is consumed whenever no player is present, and otherwise only when the
        // f_35937_ flag is false.
        if (player == null || !player.m_150110_().f_35937_) {
          context.m_43722_().m_41774_(1);
        }
        return InteractionResult.CONSUME;
      }
      return InteractionResult.FAIL;
    }
    return InteractionResult.m_19078_(true);
  }

  @Override
  public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
    // Underscores in the kind become spaces and the text is upper-cased, so "air_defense" shows as
    // "AIR DEFENSE".
    tooltip.add(net.minecraft.network.chat.Component.m_237113_(definition.kind().replace('_', ' ').toUpperCase())
      .m_130940_(net.minecraft.ChatFormatting.DARK_GREEN));
    tooltip.add(net.minecraft.network.chat.Component.m_237113_(
      "Energy capacity: " + definition.energy() + " | System range: " + definition.range())
      .m_130940_(net.minecraft.ChatFormatting.GRAY));
    tooltip.add(net.minecraft.network.chat.Component.m_237113_(
      "Place: deploy | RMB: drive/status | Shift+RMB: activate/deploy")
      .m_130940_(net.minecraft.ChatFormatting.DARK_GRAY));
  }
}

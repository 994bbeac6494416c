/*
 * One item class for every WarTech tool, branching on the string from definition.tool(): "target",
 * "satellite", "caller", "iff" and "wrench". m_6225_ stores a target, drives a clicked
 * WarMachineBlockEntity, or sets a machine's faction. m_7203_ cycles the IFF faction, clears the
 * target, fires the nearest launcher or drops an orbital payload. Stack NBT keeps three values
 * under the TARGET, CHARGES and FACTION_INDEX keys, which the static helpers below read and write.
 * The tooltip reads the same keys, so it reflects what these handlers last stored.
 */
package com.calletec.reforged.item;

import com.calletec.reforged.block.entity.WarMachineBlockEntity;
import com.calletec.reforged.compat.HbmCompat;
import com.calletec.reforged.content.ModContent;
import com.calletec.reforged.content.WarTechCatalog;
import com.calletec.reforged.entity.WarMissileEntity;
import com.calletec.reforged.runtime.WarTechFactions;
import com.calletec.reforged.runtime.WarTechRuntime;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class WarToolItem extends Item {
  /**
   * A stored BlockPos, held as a long, that getTarget and setTarget use and that the caller and
   * satellite tools read.
   */
  private static final String TARGET = "WarTechTarget";
  /**
   * Remaining orbital payloads; when the key is absent the full capacity is assumed.
   */
  private static final String CHARGES = "WarTechOrbitalCharges";
  /**
   * The raw index into WarTechFactions.PRESETS, wrapped with floorMod on every read.
   */
  private static final String FACTION_INDEX = "WarTechFactionIndex";

  private final WarTechCatalog.SimpleItemDef definition;

  public WarToolItem(WarTechCatalog.SimpleItemDef definition, Properties properties) {
    super(properties);
    this.definition = definition;
  }

  @Override
  public InteractionResult m_6225_(UseOnContext context) {
    // On the client the method returns SUCCESS at once, so all of the branches below run only on
    // the server.
    if (context.m_43725_().f_46443_) return InteractionResult.SUCCESS;
    ItemStack stack = context.m_43722_();
    Player player = context.m_43723_();
    String tool = definition.tool();
    if (tool.equals("target")) {
      // The stored coordinates are the position next to the clicked one, taken as
      // m_8083_().m_121945_(m_43719_()).
      HbmCompat.setCoordinates(stack, context.m_8083_().m_121945_(context.m_43719_()));
      if (player != null) {
        player.m_5661_(Component.m_237113_("WarTech target set: " + getTarget(stack).m_123344_())
          .m_130940_(ChatFormatting.GREEN), true);
      }
      return InteractionResult.CONSUME;
    }
    // Because && binds tighter than ||, this reads as satellite, or caller when the clicked block
    // entity is not a WarMachineBlockEntity. A caller used on a machine therefore falls through to
    // the branch below.
    if (tool.equals("satellite") || tool.equals("caller")
      && !(context.m_43725_().m_7702_(context.m_8083_()) instanceof WarMachineBlockEntity)) {
      setTarget(stack, context.m_8083_().m_121945_(context.m_43719_()));
      if (player != null) {
        player.m_5661_(Component.m_237113_("Orbital/strike target set: " + getTarget(stack).m_123344_())
          .m_130940_(ChatFormatting.GREEN), true);
      }
      return InteractionResult.CONSUME;
    }
    if (context.m_43725_().m_7702_(context.m_8083_()) instanceof WarMachineBlockEntity machine) {
      // A stored target, if present, is pushed into the machine first. tryLaunch is called even
      // when no target is stored, so the machine keeps its previous target.
      if (tool.equals("caller")) {
        BlockPos target = getTarget(stack);
        if (target != null) machine.setTarget(target);
        machine.tryLaunch(player);
        return InteractionResult.CONSUME;
      }
      // Without a player the faction cannot be resolved, so the click passes.
      if (tool.equals("iff")) {
        if (player == null) return InteractionResult.PASS;
        machine.setOwnerTeam(selectedFaction(stack, player));
        if (player != null) {
          player.m_5661_(Component.m_237113_("IFF team: " + machine.getOwnerTeam()), true);
        }
        return InteractionResult.CONSUME;
      }
      // The wrench acts only when a player is present and m_6144_() is true; any other wrench use
      // falls through to PASS.
      if (tool.equals("wrench") && player != null && player.m_6144_()) {
        context.m_43725_().m_46953_(context.m_8083_(), true, player);
        return InteractionResult.CONSUME;
      }
    }
    return InteractionResult.PASS;
  }

  @Override
  public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
    ItemStack stack = player.m_21120_(hand);
    String tool = definition.tool();
    // IFF cycling runs on both client and server before the level check, and a true m_6144_()
    // steps backwards. The message and inventory calls run only where f_46443_ is false.
    if (tool.equals("iff")) {
      cycleFaction(stack, player, player.m_6144_() ? -1 : 1);
      if (!level.f_46443_) {
        player.m_150109_().m_6596_();
        player.f_36095_.m_38946_();
        player.m_5661_(Component.m_237113_("IFF side selected: " + selectedFactionLabel(stack))
          .m_130940_(ChatFormatting.AQUA), true);
      }
      return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
    if (!(level instanceof ServerLevel serverLevel)) return InteractionResultHolder.m_19092_(stack, true);
    if (player.m_6144_() && tool.equals("target")) {
      HbmCompat.clearCoordinates(stack);
      player.m_5661_(Component.m_237113_("WarTech target cleared"), true);
      return InteractionResultHolder.m_19090_(stack);
    }
    // This check comes before every remaining tool branch, so any tool other than IFF or a
    // clearing target tool stops here with the red message when nothing is stored.
    BlockPos target = getTarget(stack);
    if (target == null) {
      player.m_5661_(Component.m_237113_("No target stored. Use the tool on a block first.")
        .m_130940_(ChatFormatting.RED), true);
      return InteractionResultHolder.m_19100_(stack);
    }
    if (tool.equals("caller")) {
      // Only a launcher within 128 blocks of the player's position is used; if none is found,
      // nothing is changed.
      WarMachineBlockEntity launcher = WarTechRuntime.nearestLauncher(serverLevel, player.m_20183_(), 128.0D);
      if (launcher == null) {
        player.m_5661_(Component.m_237113_("No loaded WarTech launcher within 128 blocks.")
          .m_130940_(ChatFormatting.RED), true);
        return InteractionResultHolder.m_19100_(stack);
      }
      launcher.setTarget(target);
      launcher.tryLaunch(player);
      return InteractionResultHolder.m_19090_(stack);
    }
    if (tool.equals("satellite")) {
      // The id chooses the payload entity: satellite_nuclear drops satellite_nuclear_reentry,
      // satellite_emp drops satellite_emp_pulse, and every other id drops kinetic_rod.
      String profile = definition.id().equals("satellite_nuclear")
        ? "satellite_nuclear_reentry"
        : definition.id().equals("satellite_emp") ? "satellite_emp_pulse" : "kinetic_rod";
      int capacity = definition.id().equals("satellite_emp") ? 1 : 4;
      CompoundTag tag = stack.m_41784_();
      // A fresh stack with no CHARGES key starts at capacity: 1 for satellite_emp and 4 for any
      // other satellite.
      int charges = tag.m_128441_(CHARGES) ? tag.m_128451_(CHARGES) : capacity;
      // When the f_35937_ flag is set, the payload is released even at zero charges.
      if (charges <= 0 && !player.m_150110_().f_35937_) {
        player.m_5661_(Component.m_237113_("Orbital platform has no payload remaining.")
          .m_130940_(ChatFormatting.RED), true);
        return InteractionResultHolder.m_19100_(stack);
      }
      WarMissileEntity payload = new WarMissileEntity(
        ModContent.MISSILE_ENTITIES.get(profile).get(), serverLevel, profile);
      // The payload spawns 220 blocks above the target, clamped to m_151558_() - 4. A target at y
      // 64 spawns at 284 unless m_151558_() is below 288.
      payload.m_6034_(target.m_123341_() + 0.5D, Math.min(serverLevel.m_151558_() - 4, target.m_123342_() + 220),
        target.m_123343_() + 0.5D);
      payload.setTarget(target);
      payload.setOwnerTeam(player.m_5647_() == null ? "" : player.m_5647_().m_5758_());
      // Kinetic rods fall at -3.4 per tick of velocity, and the other payloads at -2.0.
      payload.m_20334_(0.0D, profile.equals("kinetic_rod") ? -3.4D : -2.0D, 0.0D);
      serverLevel.m_7967_(payload);
      // Charges drop by one, for example 4 to 3; with the f_35937_ flag set the stored count is
      // left as it was.
      if (!player.m_150110_().f_35937_) tag.m_128405_(CHARGES, charges - 1);
      player.m_5661_(Component.m_237113_("Orbital payload released. Remaining: "
        + (player.m_150110_().f_35937_ ? "unlimited" : charges - 1)).m_130940_(ChatFormatting.GREEN), false);
      player.m_36335_().m_41524_(this, 1200);
      return InteractionResultHolder.m_19090_(stack);
    }
    // The wrench and any unrecognised tool reach this point once a target is stored.
    return InteractionResultHolder.m_19098_(stack);
  }

  @Override
  public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
    BlockPos target = getTarget(stack);
    tooltip.add(Component.m_237113_("WarTech tool: " + definition.tool()).m_130940_(ChatFormatting.GRAY));
    if (target != null) {
      tooltip.add(Component.m_237113_("Target: " + target.m_123344_()).m_130940_(ChatFormatting.GREEN));
    }
    if (definition.tool().equals("target")) {
      tooltip.add(Component.m_237113_("Shift + left-click a block: store long-range coordinates")
        .m_130940_(ChatFormatting.AQUA));
      tooltip.add(Component.m_237113_("Shift + left-click an aircraft: assign its mission")
        .m_130940_(ChatFormatting.AQUA));
    }
    if (definition.tool().equals("iff")) {
      tooltip.add(Component.m_237113_("Selected side: " + selectedFactionLabel(stack))
        .m_130940_(ChatFormatting.AQUA));
      tooltip.add(Component.m_237113_("Right-click air: next side | Shift + right-click: previous")
        .m_130940_(ChatFormatting.GRAY));
      tooltip.add(Component.m_237113_("Right-click a vehicle or machine: assign its IFF side")
        .m_130940_(ChatFormatting.GRAY));
    }
    if (definition.tool().equals("satellite")) {
      int capacity = definition.id().equals("satellite_emp") ? 1 : 4;
      // Uses the same fallback to capacity as m_7203_, so an unused satellite shows 4/4, or 1/1
      // for EMP.
      int charges = stack.m_41782_() && stack.m_41783_().m_128441_(CHARGES)
        ? stack.m_41783_().m_128451_(CHARGES) : capacity;
      tooltip.add(Component.m_237113_("Orbital payloads remaining: " + charges + "/" + capacity)
        .m_130940_(ChatFormatting.AQUA));
    }
  }

  /**
   * When the source has no target the destination is left untouched rather than cleared.
   */
  public static void copyTarget(ItemStack from, ItemStack to) {
    BlockPos target = getTarget(from);
    if (target != null) setTarget(to, target);
  }

  /**
   * The position is stored as a long from m_121878_(), and getTarget decodes it with
   * BlockPos.m_122022_.
   */
  public static void setTarget(ItemStack stack, BlockPos pos) {
    stack.m_41784_().m_128356_(TARGET, pos.m_121878_());
  }

  @Nullable
  public static BlockPos getTarget(ItemStack stack) {
    CompoundTag tag = stack.m_41783_();
    return tag != null && tag.m_128441_(TARGET) ? BlockPos.m_122022_(tag.m_128454_(TARGET)) : null;
  }

  /**
   * The stored index is normalised before stepping, then wrapped again. With 5 presets, index 0
   * and direction -1 gives floorMod(-1, 5) = 4. PRESETS must not be empty, because floorMod by
   * zero throws.
   */
  public static void cycleFaction(ItemStack stack, Player player, int direction) {
    int size = WarTechFactions.PRESETS.size();
    int current = Math.floorMod(stack.m_41784_().m_128451_(FACTION_INDEX), size);
    stack.m_41784_().m_128405_(FACTION_INDEX, Math.floorMod(current + direction, size));
  }

  /**
   * Wraps the stored index like cycleFaction, then lets WarTechFactions.resolve turn the preset
   * into a team string using the player.
   */
  public static String selectedFaction(ItemStack stack, Player player) {
    int index = Math.floorMod(stack.m_41784_().m_128451_(FACTION_INDEX), WarTechFactions.PRESETS.size());
    return WarTechFactions.resolve(WarTechFactions.PRESETS.get(index), player);
  }

  /**
   * Returns the raw preset entry without resolving it against any player.
   */
  public static String selectedFactionLabel(ItemStack stack) {
    int index = Math.floorMod(stack.m_41784_().m_128451_(FACTION_INDEX), WarTechFactions.PRESETS.size());
    return WarTechFactions.PRESETS.get(index);
  }
}

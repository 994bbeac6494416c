/*
 * Builds the container screen for a war vehicle entity: 16 payload slots in two rows of eight, one
 * battery slot at index 16, then the 36 player inventory slots. Button ids from the client drive
 * the vehicle. They start, recall or toggle it, claim a faction sector, hand the player remote
 * control through WarTechNetwork, fire the selected weapon or deploy countermeasures. Which
 * payloads fit depends on the vehicle's kind, and every vehicle slot holds a single item.
 */
package com.calletec.reforged.menu;

import com.calletec.reforged.compat.HbmCompat;
import com.calletec.reforged.content.ModContent;
import com.calletec.reforged.entity.WarVehicleEntity;
import com.calletec.reforged.item.MissileItem;
import com.calletec.reforged.network.WarTechNetwork;
import com.calletec.reforged.runtime.WarTechWorldData;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class WarVehicleMenu extends AbstractContainerMenu {
    private final WarVehicleEntity vehicle;

    public WarVehicleMenu(int windowId, Inventory inventory, int entityId) {
        this(windowId, inventory, findVehicle(inventory, entityId));
    }

    public WarVehicleMenu(int windowId, Inventory inventory, WarVehicleEntity vehicle) {
        super(ModContent.VEHICLE_MENU.get(), windowId);
        this.vehicle = vehicle;
        for (int row = 0; row < 2; row++) {
            for (int column = 0; column < 8; column++) {
                // Container index is column + row * 8, so row 1 column 7 is 15. Columns are 21
                // pixels apart from x 24, and the rows sit at y 50 and 72.
                m_38897_(new PayloadSlot(vehicle, column + row * 8, 24 + column * 21, 50 + row * 22, vehicle));
            }
        }
        // The battery takes container index 16, right after the last payload slot, which makes it
        // menu index 16 as well.
        m_38897_(new BatterySlot(vehicle, 16, 205, 61));
        addPlayerInventory(inventory);
    }

    private static WarVehicleEntity findVehicle(Inventory inventory, int entityId) {
        // Resolves the entity id in the player's level. Any id that is not a WarVehicleEntity
        // fails the menu with an IllegalStateException rather than building it around null.
        Entity entity = inventory.f_35978_.m_9236_().m_6815_(entityId);
        if (entity instanceof WarVehicleEntity vehicle) return vehicle;
        throw new IllegalStateException("Missing WarTech vehicle " + entityId);
    }

    public WarVehicleEntity vehicle() {
        return vehicle;
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        if (id == 0) {
            // Id 0 recalls an active aircraft, starts a mission for an inactive aircraft and
            // returns that call's result, and toggles any other kind.
            if (vehicle.isActive() && vehicle.definition().isAircraft()) vehicle.returnToBase();
            else if (vehicle.definition().isAircraft()) return vehicle.startMission(player);
            else vehicle.toggleActive();
            return true;
        }
        if (id == 1) {
            // The player's m_20329_ is called with the vehicle only when m_20197_ is empty.
            // m_6915_ follows in every case.
            if (vehicle.m_20197_().isEmpty()) player.m_20329_(vehicle);
            player.m_6915_();
            return true;
        }
        // Claiming needs id 2, a command vehicle and a server-side level. On a client level the
        // check fails and the method returns false.
        if (id == 2 && vehicle.definition().kind().equals("command") && vehicle.m_9236_() instanceof ServerLevel level) {
            String team = vehicle.getOwnerTeam();
            int result = WarTechWorldData.get(level).claim(team, vehicle.m_20185_(), vehicle.m_20189_());
            // Result codes from claim map to chat text. Code 0 and any unlisted code, such as 4,
            // give the same team message.
            String message = switch (result) {
                case 5 -> "Faction sector limit reached";
                case 0 -> "Join a scoreboard team before claiming territory";
                case 1 -> "Faction sector claimed";
                case 2 -> "This sector is already owned by your team";
                case 3 -> "This sector belongs to another team";
                default -> "Join a scoreboard team before claiming territory";
            };
            player.m_5661_(Component.m_237113_(message), false);
            return true;
        }
        // Remote control starts only for a server player, and m_6915_ is called after the session
        // begins.
        if (id == 3 && player instanceof ServerPlayer serverPlayer) {
            WarTechNetwork.startRemoteControl(serverPlayer, vehicle);
            player.m_6915_();
            return true;
        }
        // Ids 4 and 5 return whatever the vehicle's own fire and countermeasure calls report.
        if (id == 4) return vehicle.fireSelectedWeapon();
        if (id == 5) return vehicle.deployCountermeasures();
        return false;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack source = slot.m_7993_();
        ItemStack copy = source.m_41777_();
        // Slots 0-15 hold payload, slot 16 the battery, the rest are the player inventory
        if (index < 17) {
            // Vehicle stacks go to the player range, menu index 17 through the end.
            if (!m_38903_(source, 17, f_38839_.size(), true)) return ItemStack.f_41583_;
        } else if (HbmCompat.isBattery(source)) {
            if (!m_38903_(source, 16, 17, false)) return ItemStack.f_41583_;
        } else if (!m_38903_(source, 0, 16, false)) {
            return ItemStack.f_41583_;
        }
        // An emptied source slot is reset to the empty stack, otherwise m_6654_ is called on it.
        if (source.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        return copy;
    }

    @Override
    public boolean m_6875_(Player player) {
        return vehicle.m_6542_(player);
    }

    private void addPlayerInventory(Inventory inventory) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Player inventory indexes 9-35 fill three rows at y 139, 157 and 175. The
                // hotbar's indexes 0-8 follow at y 197.
                m_38897_(new Slot(inventory, column + row * 9 + 9, 24 + column * 18, 139 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            m_38897_(new Slot(inventory, column, 24 + column * 18, 197));
        }
    }

    private static final class PayloadSlot extends Slot {
        private final WarVehicleEntity vehicle;

        private PayloadSlot(Container container, int index, int x, int y, WarVehicleEntity vehicle) {
            super(container, index, x, y);
            this.vehicle = vehicle;
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            if (stack.m_41720_() instanceof MissileItem missile) {
                String kind = vehicle.definition().kind();
                // The air defense check runs before the kind string is read, so an air defense
                // vehicle accepts interceptors only, whatever its kind.
                if (vehicle.definition().isAirDefense()) return missile.definition().isInterceptor();
                // Fighters accept the skyguard id or any missile with range up to 520. A range of
                // 600 is refused unless the id matches.
                if (kind.equals("fighter")) return missile.definition().id().equals("wt_aam_skyguard") || missile.definition().range() <= 520;
                if (kind.equals("drone")) return List.of("agm_114_hellfire", "gbu_12_paveway", "mk_82_bomb", "hj_10", "jdam").contains(missile.definition().id());
                if (kind.equals("aircraft")) return List.of("kh_555", "fab_5000", "kab_3000").contains(missile.definition().id());
                // Kinds without a rule of their own accept missiles only when the kind is
                // artillery.
                return kind.equals("artillery");
            }
            // Non-missile payloads: flares and ammunition belts
            String id = stack.m_41720_().m_204114_().m_205785_().m_135782_().m_135815_();
            // Only these two ids pass, and this check is the same for every vehicle kind.
            return id.equals("mq9_flares") || id.equals("pantsir_30mm_belt");
        }

        @Override
        public int m_6641_() {
            // One item per slot caps the payload at 16 items.
            return 1;
        }
    }

    private static final class BatterySlot extends Slot {
        private BatterySlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            // Only items HbmCompat reports as batteries fit, one at a time.
            return HbmCompat.isBattery(stack);
        }

        @Override
        public int m_6641_() {
            return 1;
        }
    }
}

/*
 * Turns a chosen weapon, target and timing into a chain of new steps for one asset, returning them
 * without adding them to the operation. weapons lists the asset's launchable stores, grouped by
 * item, meta and signature, minus counts already reserved by LAUNCH or RELEASE steps, and adds a
 * self entry for one-way assets. build checks limits, picks a group from that list, and links
 * PREPARE, TAKEOFF, the shots and an optional RETURN one after another behind the asset's last
 * existing step.
 */
package com.calletec.wartecmod.port.planning;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

public final class AttackPlanBuilder {
    private AttackPlanBuilder() {}

    /**
     * Each group starts as a copy of its first store; Available sums over all of its stores, and
     * Choices holds one copy per store with that store's own available count, in store order. The
     * key is item, colon, meta, plus colon and signature when a signature is set.
     */
    public static List<NBTTagCompound> weapons(NBTTagCompound asset,
                                               AttackOperation operation) {
        Map<String, NBTTagCompound> grouped = new LinkedHashMap<String, NBTTagCompound>();
        NBTTagList stores = asset.func_150295_c("Stores", 10);
        for (int i = 0; i < stores.func_74745_c(); i++) {
            NBTTagCompound store = stores.func_150305_b(i);
            if (!store.func_74767_n("Launchable")) continue;
            int available = store.func_74762_e("Count") - reserved(operation,
                    asset.func_74779_i("Key"), store.func_74762_e("Slot"));
            if (available <= 0) continue;
            String key = store.func_74779_i("Item") + ":" + store.func_74762_e("Meta")
                    + (store.func_74779_i("Signature").isEmpty()
                    ? "" : ":" + store.func_74779_i("Signature"));
            NBTTagCompound group = grouped.get(key);
            if (group == null) {
                group = store.func_74737_b();
                group.func_74778_a("WeaponKey", key);
                group.func_74768_a("Available", 0);
                group.func_74782_a("Choices", new NBTTagList());
                grouped.put(key, group);
            }
            group.func_74768_a("Available", group.func_74762_e("Available") + available);
            NBTTagCompound choice = store.func_74737_b();
            choice.func_74768_a("Available", available);
            group.func_150295_c("Choices", 10).func_74742_a(choice);
        }
        // Reserving with slot -1 counts only steps whose slot is negative; the self entry then
        // offers a single unit with slot -1.
        if (asset.func_74767_n("OneWay") && asset.func_74762_e("Ammo")
                > reserved(operation, asset.func_74779_i("Key"), -1)) {
            NBTTagCompound self = new NBTTagCompound();
            self.func_74778_a("WeaponKey", "self");
            self.func_74778_a("Name", "planning.wizard.warhead");
            self.func_74768_a("Available", 1);
            self.func_74768_a("Slot", -1);
            NBTTagList choices = new NBTTagList();
            NBTTagCompound choice = self.func_74737_b();
            choices.func_74742_a(choice);
            self.func_74782_a("Choices", choices);
            grouped.put("self", self);
        }
        return new ArrayList<NBTTagCompound>(grouped.values());
    }

    /**
     * Sums count over this asset's LAUNCH and RELEASE steps on the slot, and a negative step slot
     * counts against every slot. Example: a slot 3 step of count 2 and a slot -1 step of count 1
     * give 3 for slot 3 and 1 for slot 5.
     */
    private static int reserved(AttackOperation operation, String key, int slot) {
        int total = 0;
        for (AttackOperation.Step step : operation.steps)
            if (step.asset.equals(key)
                    && (step.action == AttackOperation.Action.LAUNCH
                    || step.action == AttackOperation.Action.RELEASE)
                    && (step.slot == slot || step.slot < 0))
                total += step.count;
        return total;
    }

    public static List<AttackOperation.Step> build(AttackOperation operation,
                                                   NBTTagCompound asset,
                                                   String weaponKey, int quantity,
                                                   int x, int y, int z,
                                                   long delay, int interval,
                                                   boolean returnHome) {
        // Thrown messages are keys; the checks run before any weapon lookup.
        if (operation.state != AttackOperation.State.DRAFT) {
            throw new IllegalArgumentException("draft_only");
        } else if (Math.abs((long) x) > 29999984L || Math.abs((long) z) > 29999984L
                || y < 0 || y > 255) {
            throw new IllegalArgumentException("error.coordinates");
        } else if (quantity < 1 || quantity > 40 || delay < 0L
                || delay > 1_728_000L || interval < 1 || interval > 72_000) {
            throw new IllegalArgumentException("error.limits");
        }
        NBTTagCompound weapon = null;
        // Group keys are unique, so at most one candidate matches.
        for (NBTTagCompound candidate : weapons(asset, operation))
            if (weaponKey.equals(candidate.func_74779_i("WeaponKey")))
                weapon = candidate;
        if (weapon == null || quantity > weapon.func_74762_e("Available")) {
            throw new IllegalArgumentException("error.empty");
        }

        // Wrapping the comma list in commas lets contains match whole action names only, so a name
        // that merely includes LAUNCH does not count.
        String actions = "," + asset.func_74779_i("Actions") + ",";
        boolean launch = actions.contains(",LAUNCH,");
        boolean release = actions.contains(",RELEASE,");
        if (!launch && !release) throw new IllegalArgumentException("error.unsupported");

        List<AttackOperation.Step> result = new ArrayList<AttackOperation.Step>();
        // The new chain attaches to the asset's last existing step in list order.
        AttackOperation.Step previous = null;
        for (AttackOperation.Step step : operation.steps)
            if (step.asset.equals(asset.func_74779_i("Key"))) previous = step;
        boolean alreadyTakingOff = false;
        for (AttackOperation.Step step : operation.steps)
            if (step.asset.equals(asset.func_74779_i("Key"))
                    && step.action == AttackOperation.Action.TAKEOFF)
                alreadyTakingOff = true;
        // An asset that already has a TAKEOFF and whose last step is RETURN cannot be given more
        // steps.
        if (alreadyTakingOff && previous != null
                && previous.action == AttackOperation.Action.RETURN) {
            throw new IllegalArgumentException("wizard.returned");
        }
        List<AttackOperation.Action> orders = new ArrayList<AttackOperation.Action>();
        if (actions.contains(",PREPARE,")) orders.add(AttackOperation.Action.PREPARE);
        // TAKEOFF is added at most once per asset and only while the asset is not airborne.
        if (!asset.func_74767_n("Airborne") && !alreadyTakingOff
                && actions.contains(",TAKEOFF,"))
            orders.add(AttackOperation.Action.TAKEOFF);

        NBTTagList choices = weapon.func_150295_c("Choices", 10);
        List<Integer> slots = new ArrayList<Integer>();
        // Expands the choices into one slot per unit, in order, until quantity is reached.
        // Example: slot 2 with 1 available and slot 5 with 3, quantity 3, gives 2, 5, 5. quantity
        // was checked against the group total, so the list is full.
        for (int i = 0; i < choices.func_74745_c() && slots.size() < quantity; i++) {
            NBTTagCompound choice = choices.func_150305_b(i);
            for (int j = 0; j < choice.func_74762_e("Available")
                    && slots.size() < quantity; j++)
                slots.add(choice.func_74762_e("Slot"));
        }
        for (AttackOperation.Action action : orders) {
            AttackOperation.Step step = step(asset, action, x, y, z);
            // TAKEOFF takes the first shot's slot, and PREPARE gets -1.
            step.slot = action == AttackOperation.Action.TAKEOFF ? slots.get(0) : -1;
            // Only the first step of the new chain carries the delay; later orders start when
            // their parent completes.
            link(step, previous, result.isEmpty() ? delay : 0L);
            result.add(step);
            previous = step;
        }
        for (int i = 0; i < quantity; i++) {
            AttackOperation.Step step = step(asset, launch
                    ? AttackOperation.Action.LAUNCH : AttackOperation.Action.RELEASE, x, y, z);
            step.slot = slots.get(i);
            step.interval = interval;
            // Example: delay 100, interval 20, three shots after a PREPARE gives offsets 100, 0,
            // 20, 20.
            link(step, previous, result.isEmpty() ? delay : i == 0 ? 0L : interval);
            result.add(step);
            previous = step;
        }
        // RETURN needs RELEASE support even when the shots use LAUNCH, and is never added for
        // one-way assets.
        if (returnHome && release && !asset.func_74767_n("OneWay") && actions.contains(",RETURN,")) {
            AttackOperation.Step step = step(asset, AttackOperation.Action.RETURN, x, y, z);
            link(step, previous, 0L);
            result.add(step);
        }
        // Checked only after the whole chain is built, counting the existing steps plus the new
        // ones.
        if (operation.steps.size() + result.size() > AttackOperation.MAX_STEPS)
            throw new IllegalArgumentException("error.steps");
        return result;
    }

    /**
     * New steps get a deadline of 12000 instead of the field default of 1200.
     */
    private static AttackOperation.Step step(NBTTagCompound asset,
                                             AttackOperation.Action action,
                                             int x, int y, int z) {
        AttackOperation.Step s = new AttackOperation.Step();
        s.asset = asset.func_74779_i("Key");
        s.action = action;
        s.x = x;
        s.y = y;
        s.z = z;
        s.deadline = 12_000L;
        return s;
    }

    /**
     * With event COMPLETE each step waits for its parent's completion; with no previous step,
     * after stays null and the offset counts from the operation itself.
     */
    private static void link(AttackOperation.Step step,
                             AttackOperation.Step previous, long offset) {
        step.after = previous == null ? null : previous.id;
        step.event = AttackOperation.Event.COMPLETE;
        step.offset = offset;
    }
}

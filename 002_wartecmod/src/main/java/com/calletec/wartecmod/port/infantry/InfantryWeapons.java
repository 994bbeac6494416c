/*
 * Runs server-side gun handling for players and garrison NPCs, keeping all per-gun state in an
 * "Infantry" compound on the ItemStack: chamber, a copy of the magazine, cooldown, shot count and
 * the current timed action. Actions are started by reload, bipod, inspect or the draw check in
 * update. update then advances the action's Elapsed counter by one per tick and applies its
 * effects at fixed ticks until Duration is reached. fire and trainingShot spend the chambered
 * round and refill it from the magazine through chamber, items leaving the gun go back to the
 * holder through give, and npcTick orders NPC loadout, tactics and firing each tick.
 */
package com.calletec.wartecmod.port.infantry;

import com.calletec.wartecmod.port.garrison.AmmoBearer;
import com.calletec.wartecmod.port.garrison.EntityGarrisonNpc;
import com.calletec.wartecmod.port.garrison.GarrisonContent;
import com.calletec.wartecmod.port.garrison.NpcLoadout;
import com.calletec.wartecmod.port.garrison.NpcRoleTactics;
import com.calletec.wartecmod.port.garrison.SoldierProfile;
import com.calletec.wartecmod.port.garrison.TrainingAcademy;

import java.util.Random;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;

/**
 * Server-side weapon logic driven by the held ItemStack.
 *
 * State is kept in one compound (key "Infantry") on the stack itself.
 */
public final class InfantryWeapons {
    private InfantryWeapons() {}

    /**
     * Gets or creates the writable compound. A missing Id gets a random UUID, which update
     * compares with the player's selected-weapon UUID. Chamber is clamped into 0..1 on every call,
     * so a stored 3 reads back as 1 and -2 as 0.
     */
    public static NBTTagCompound state(ItemStack gun) {
        NBTTagCompound n = gun.func_190925_c("Infantry");
        if (!n.func_186855_b("Id")) {
            n.func_186854_a("Id", UUID.randomUUID());
        }
        n.func_74768_a("Chamber", Math.max(0, Math.min(1, n.func_74762_e("Chamber"))));
        return n;
    }

    /**
     * Read-only access: with no tag this returns a fresh compound not attached to the stack, and a
     * missing "Infantry" key also yields an empty compound, so changes must go through state
     * instead.
     */
    public static NBTTagCompound view(ItemStack gun) {
        return gun.func_77942_o() ? gun.func_77978_p().func_74775_l("Infantry") : new NBTTagCompound();
    }

    /** A copy of the loaded magazine. */
    public static ItemStack loaded(ItemStack gun) {
        // An empty stored compound gives an empty stack, which callers test to mean that no
        // magazine is fitted.
        return new ItemStack(view(gun).func_74775_l("Magazine"));
    }

    /**
     * Chambered round plus magazine rounds, e.g. Chamber 1 and a 29-round magazine give 30; the
     * min caps the chamber at one without calling state.
     */
    public static int ammunition(ItemStack gun) {
        NBTTagCompound n = view(gun);
        return Math.min(1, n.func_74762_e("Chamber")) + InfantryContent.rounds(loaded(gun));
    }

    /**
     * Any non-empty Action, such as draw, charge, reload, bipod or inspect, blocks firing and the
     * start of another action.
     */
    public static boolean busy(ItemStack gun) {
        return !view(gun).func_74779_i("Action").isEmpty();
    }

    /**
     * Walks the slots in order, putting part of s into an empty slot (up to the smaller of the
     * item and inventory stack limits) or topping up a stack with the same item and tags; s is
     * shrunk in place and any rest is dropped at the owner.
     */
    public static void give(Entity owner, IInventory inventory, ItemStack s) {
        if (s.func_190926_b()) return;
        if (inventory != null) {
            for (int i = 0; i < inventory.func_70302_i_() && !s.func_190926_b(); i++) {
                // For a player inventory, slots 36 to 39 and those above 40 are skipped, leaving
                // the main slots and slot 40; slots that reject the item are skipped too.
                if (inventory instanceof InventoryPlayer && i >= 36 && i != 40 || !inventory.func_94041_b(i, s)) continue;
                ItemStack old = inventory.func_70301_a(i);
                if (old.func_190926_b()) {
                    int take = Math.min(s.func_190916_E(), Math.min(s.func_77976_d(), inventory.func_70297_j_()));
                    ItemStack part = s.func_77979_a(take);
                    inventory.func_70299_a(i, part);
                } else if (ItemStack.func_179545_c(old, s) && ItemStack.func_77970_a(old, s)) {
                    // Room left in a matching stack: old at 60 of max 64 with s at 20 gives take
                    // 4, leaving 16 for later slots; a full stack gives zero or less and is passed
                    // over.
                    int take = Math.min(s.func_190916_E(), Math.min(old.func_77976_d(), inventory.func_70297_j_()) - old.func_190916_E());
                    if (take > 0) {
                        old.func_190917_f(take);
                        s.func_190918_g(take);
                    }
                }
            }
            inventory.func_70296_d();
        }
        // Drops whatever no slot took, and the whole stack when inventory is null.
        if (!s.func_190926_b()) owner.func_70099_a(s, 0.0f);
    }

    /** Abandon an in-progress action and refund its reserved item. Never fires. */
    public static void cancel(Entity owner, IInventory inventory, ItemStack gun) {
        // Only acts on the server and only for weapon items; for the IGLA it also resets the lock
        // counter and target.
        if (!InfantryContent.weapon(gun) || owner.field_70170_p.field_72995_K) return;
        NBTTagCompound n = state(gun);
        if (gun.func_77973_b() == InfantryContent.IGLA) {
            n.func_74768_a("LockTicks", 0);
            n.func_74768_a("LockTarget", -1);
        }
        // The reserved magazine is read before its key is removed; once reload phase 2 has moved
        // it into the gun, nothing is left to refund.
        ItemStack reserved = new ItemStack(n.func_74775_l("Reserved"));
        n.func_82580_o("Reserved");
        n.func_82580_o("Action");
        n.func_82580_o("Elapsed");
        n.func_82580_o("Phase");
        if (!reserved.func_190926_b()) give(owner, inventory, reserved);
    }

    /**
     * Starts a reload with the fullest compatible magazine in the inventory, or charges the gun when
     * the loaded magazine has rounds but nothing is chambered. Launchers delegate to SupportWeapons.
     */
    public static boolean reload(EntityLivingBase holder, IInventory inventory, ItemStack gun) {
        NBTTagCompound n = state(gun);
        // Returns false on the client or while another action runs.
        if (holder.field_70170_p.field_72995_K || busy(gun)) return false;
        if (Arsenal.launcher(gun)) return SupportWeapons.reload(holder, inventory, gun);
        int slot = -1, best = 0;
        // Garrison NPCs scan only their first 17 slots; players skip the same slots as in give.
        // The strictly fullest compatible stack wins, so on a tie the lower slot is kept.
        for (int i = 0, limit = inventory instanceof EntityGarrisonNpc ? 17 : inventory.func_70302_i_(); i < limit; i++) {
            if (inventory instanceof InventoryPlayer && i >= 36 && i != 40) continue;
            ItemStack s = inventory.func_70301_a(i);
            int count = InfantryContent.rounds(s);
            if (InfantryContent.compatible(gun, s) && count > best) { slot = i; best = count; }
        }
        int current = InfantryContent.rounds(loaded(gun));
        // No better magazine: with 10 rounds loaded and a best of 10 in the inventory there is no
        // reload, but an empty chamber starts an 18-tick charge whose round is chambered by update
        // at tick 12.
        if (slot < 0 || best <= current) {
            if (n.func_74762_e("Chamber") == 0 && current > 0) {
                n.func_74778_a("Action", "charge");
                n.func_74768_a("Duration", 18);
                n.func_74768_a("Elapsed", 0);
                n.func_74772_a("ActionStart", holder.field_70170_p.func_82737_E());
                return true;
            }
            return false;
        }
        n.func_74757_a("ReloadHadMag", !loaded(gun).func_190926_b());
        // One item is taken from the slot and held in Reserved until phase 2 of update inserts it,
        // or until cancel refunds it.
        ItemStack reserve = inventory.func_70298_a(slot, 1);
        n.func_74782_a("Reserved", reserve.func_77955_b(new NBTTagCompound()));
        n.func_74778_a("Action", "reload");
        n.func_74768_a("Elapsed", 0);
        n.func_74768_a("Phase", 0);
        // An empty chamber selects the empty-reload timing and enables the extra chambering step
        // at tick 48.
        n.func_74757_a("EmptyReload", n.func_74762_e("Chamber") == 0);
        n.func_74772_a("ActionStart", holder.field_70170_p.func_82737_E());
        n.func_74768_a("Duration", Arsenal.reloadTicks(gun, n.func_74767_n("EmptyReload")));
        if (holder instanceof EntityGarrisonNpc) {
            EntityGarrisonNpc soldier = (EntityGarrisonNpc) holder;
            // NPCs shorten the reload by HANDLING skill divided by ten with integer division, e.g.
            // skill 35 takes 3 ticks off.
            n.func_74768_a("Duration", n.func_74762_e("Duration")
                    - soldier.career().skill(SoldierProfile.Skill.HANDLING, soldier.role()) / 10);
        }
        inventory.func_70296_d();
        InfantryEvents.broadcast(holder, 1, n.func_74762_e("Shots"));
        return true;
    }

    /**
     * Per-tick progression. Advances the active action and, for a selected gun held by a player, runs
     * automatic fire while the trigger is held; a gun that is not selected drops its action.
     */
    public static void update(EntityLivingBase holder, IInventory inventory, ItemStack gun, boolean selected) {
        if (holder.field_70170_p.field_72995_K || !InfantryContent.weapon(gun)) return;
        // Carbine migration runs first so that the draw and fire logic below sees the migrated
        // magazine.
        if (selected) migrate(holder, inventory, gun);
        NBTTagCompound n = state(gun);
        if (selected && !holder.field_70128_L) {
            long now = holder.field_70170_p.func_82737_E();
            // HeldAt is refreshed on every selected tick, so a gap of more than one tick means the
            // gun was just switched to and a draw starts: 52 ticks for a loaded IGLA, otherwise
            // 16. An action that is already running is kept.
            if (now - n.func_74763_f("HeldAt") > 1 && !busy(gun)) {
                n.func_74778_a("Action", "draw");
                n.func_74768_a("Elapsed", 0);
                n.func_74768_a("Duration", gun.func_77973_b() == InfantryContent.IGLA && ammunition(gun) > 0 ? 52 : 16);
                n.func_74772_a("ActionStart", now);
            }
            n.func_74772_a("HeldAt", now);
            // Cooldown falls by one per selected tick and never below zero; fire waits for it to
            // reach zero.
            n.func_74768_a("Cooldown", Math.max(0, n.func_74762_e("Cooldown") - 1));
            String action = n.func_74779_i("Action");
            if (gun.func_77973_b() == InfantryContent.IGLA && holder instanceof EntityPlayerMP) {
                // InfantryAds holds a world time up to which the player counts as aiming; lock
                // progress gets that flag every tick.
                SupportWeapons.lockTick(holder, gun, holder.getEntityData().func_74763_f("InfantryAds") >= now);
            }
            if (!action.isEmpty()) {
                // Elapsed counts selected ticks. ActionStart is reset to now minus elapsed when it
                // lies in the future or drifts by more than 4 ticks, e.g. start 100, elapsed 10,
                // now 120 gives 110.
                int elapsed = n.func_74762_e("Elapsed") + 1;
                n.func_74768_a("Elapsed", elapsed);
                if (n.func_74763_f("ActionStart") > holder.field_70170_p.func_82737_E()
                        || Math.abs(holder.field_70170_p.func_82737_E() - n.func_74763_f("ActionStart") - elapsed) > 4L) {
                    n.func_74772_a("ActionStart", holder.field_70170_p.func_82737_E() - elapsed);
                }
                if (action.equals("charge") && elapsed == 12) {
                    chamber(n);
                    InfantryEvents.broadcast(holder, 2, n.func_74762_e("Shots"));
                }
                // Launchers and modern guns run their own reload steps; the block below handles
                // the rest.
                if (action.equals("reload") && Arsenal.launcher(gun))
                    SupportWeapons.reloadStep(holder, inventory, gun, elapsed);
                else if (action.equals("reload") && Arsenal.modern(gun))
                    ArsenalReload.step(holder, inventory, gun, elapsed);
                else if (action.equals("reload")) {
                // Phase makes each step run once even though elapsed keeps passing its threshold:
                // at 12 the old magazine is taken out and handed back to the holder.
                if (elapsed >= 12 && n.func_74762_e("Phase") == 0) {
                    ItemStack old = loaded(gun);
                    n.func_82580_o("Magazine");
                    n.func_74768_a("Phase", 1);
                    give(holder, inventory, old);
                }
                // At tick 30 the reserved magazine goes into the gun, so from here on a cancel
                // refunds nothing.
                if (elapsed >= 30 && n.func_74762_e("Phase") == 1) {
                    ItemStack reserved = new ItemStack(n.func_74775_l("Reserved"));
                    n.func_82580_o("Reserved");
                    if (!reserved.func_190926_b())
                        n.func_74782_a("Magazine", reserved.func_77955_b(new NBTTagCompound()));
                    n.func_74768_a("Phase", 2);
                    InfantryEvents.broadcast(holder, 6, n.func_74762_e("Shots"));
                }
                // Only empty reloads reach phase 3; a reload with a round still chambered stays at
                // phase 2 until Duration ends the action.
                if (elapsed >= 48 && n.func_74767_n("EmptyReload") && n.func_74762_e("Phase") == 2) {
                    chamber(n);
                    n.func_74768_a("Phase", 3);
                    InfantryEvents.broadcast(holder, 2, n.func_74762_e("Shots"));
                }
                }
                // Ends the action once Elapsed reaches Duration, whatever phase it reached;
                // Duration and ActionStart stay stored.
                if (elapsed >= n.func_74762_e("Duration")) {
                    n.func_82580_o("Action");
                    n.func_82580_o("Elapsed");
                    n.func_82580_o("Phase");
                }
            } else if (holder instanceof EntityPlayerMP) {
                // Automatic fire needs all of the following: only the player's own inventory
                // container open, not spectating, not sprinting, an automatic gun with Auto set,
                // this gun's Id as the selected weapon, and a trigger time that has not yet
                // passed.
                EntityPlayerMP p = (EntityPlayerMP) holder;
                NBTTagCompound controls = p.getEntityData();
                if (p.field_71070_bA == p.field_71069_bz && !p.func_175149_v() && !p.func_70051_ag() && Arsenal.automatic(gun)
                        && n.func_74767_n("Auto") && n.func_186857_a("Id").equals(controls.func_186857_a("InfantryWeapon"))
                        && controls.func_74763_f("InfantryTrigger") >= p.field_70170_p.func_82737_E()) {
                    fire(p, gun, p.func_70040_Z(), controls.func_74763_f("InfantryAds") >= p.field_70170_p.func_82737_E());
                }
            }
        } else {
            // Not selected: the IGLA lock is dropped and any action or leftover reservation is
            // cancelled, so a reserved magazine goes back to the inventory.
            if (gun.func_77973_b() == InfantryContent.IGLA) {
                n.func_74768_a("LockTicks", 0);
                n.func_74768_a("LockTarget", -1);
            }
            if (busy(gun) || n.func_74764_b("Reserved")) cancel(holder, inventory, gun);
        }
    }

    /**
     * Moves one round from the stored magazine into an empty chamber; a full chamber or an empty
     * magazine leaves everything unchanged. The magazine is written back because loaded stacks are
     * copies.
     */
    private static void chamber(NBTTagCompound n) {
        if (n.func_74762_e("Chamber") != 0) return;
        ItemStack mag = new ItemStack(n.func_74775_l("Magazine"));
        int count = InfantryContent.rounds(mag);
        if (count > 0) {
            InfantryContent.setRounds(mag, count - 1);
            n.func_74782_a("Magazine", mag.func_77955_b(new NBTTagCompound()));
            n.func_74768_a("Chamber", 1);
        }
    }

    /**
     * Fires one round on the server: spends the chambered round, rechambers, applies spread and
     * launches the projectile. Returns false when nothing was fired.
     */
    public static boolean fire(EntityLivingBase holder, ItemStack gun, Vec3d direction, boolean ads) {
        // The direction must have a squared length of at least 0.1 before it is normalised below.
        if (holder.field_70170_p.field_72995_K || !InfantryContent.weapon(gun) || direction.func_189985_c() < 0.1) return false;
        NBTTagCompound n = state(gun);
        if (busy(gun) || n.func_74762_e("Cooldown") > 0 || !InfantryBallistics.capacity(holder)) return false;
        // Dry trigger: 6 ticks of cooldown and event 3, with no round spent.
        if (n.func_74762_e("Chamber") == 0) {
            n.func_74768_a("Cooldown", 6);
            InfantryEvents.broadcast(holder, 3, n.func_74762_e("Shots"));
            return false;
        }
        // Launchers fire through SupportWeapons and do not rechamber here; a failed launch leaves
        // the chamber loaded.
        if (Arsenal.launcher(gun) && !SupportWeapons.launch(holder, gun, direction, ads)) return false;
        n.func_74768_a("Chamber", 0);
        if (!Arsenal.launcher(gun)) chamber(n);
        n.func_74768_a("Cooldown", Arsenal.interval(gun));
        n.func_74768_a("Shots", n.func_74762_e("Shots") + 1);
        // Wear counts shots but stops at 1,000,000.
        n.func_74768_a("Wear", Math.min(1000000, n.func_74762_e("Wear") + 1));
        // Aiming gives 0.0025; hip fire gives 0.012 times the attachment hip factor.
        double spread = ads ? 0.0025 : 0.012 * (ads ? 1 : InfantryAttachments.hipSpread(gun));
        // A deployed bipod while crouched, on the ground and nearly still (horizontal speed
        // squared below 0.0004, i.e. under 0.02 per tick) cuts spread by 40 percent.
        if (Arsenal.machineGun(gun) && n.func_74767_n("Bipod") && holder.func_70093_af() && holder.field_70122_E
                && holder.field_70159_w * holder.field_70159_w + holder.field_70179_y * holder.field_70179_y < 0.0004)
            spread *= 0.6;
        if (holder instanceof EntityGarrisonNpc) {
            EntityGarrisonNpc soldier = (EntityGarrisonNpc) holder;
            // NPC spread replaces everything above: SHOOTING 50 with no fatigue or stress gives
            // 0.012 / 3 = 0.004, and fatigue 100 raises that by half. Because of this replacement,
            // the bipod factor is applied to NPCs again on the next line.
            spread = 0.012 / (1 + soldier.career().skill(SoldierProfile.Skill.SHOOTING,
                    soldier.role()) / 25.0) * (1 + soldier.career().fatigue / 200.0 + soldier.career().stress / 150.0);
        }
        if (holder instanceof EntityGarrisonNpc && Arsenal.machineGun(gun) && n.func_74767_n("Bipod") && holder.func_70093_af() && holder.field_70122_E
                && holder.field_70159_w * holder.field_70159_w + holder.field_70179_y * holder.field_70179_y < 0.0004) spread *= 0.6;
        spread *= Arsenal.spread(gun);
        // Sprinting triples the final spread.
        if (holder.func_70051_ag()) spread *= 3.0;
        Random random = holder.func_70681_au();
        // Gaussian noise scaled by spread is added to each axis of the unit direction and the
        // result is normalised again, so spread is close to the angular error in radians.
        Vec3d aim = direction.func_72432_b().func_72441_c(random.nextGaussian() * spread, random.nextGaussian() * spread, random.nextGaussian() * spread).func_72432_b();
        if (!Arsenal.launcher(gun)) InfantryBallistics.launch(holder, aim);
        InfantryEvents.shot(holder, n.func_74762_e("Shots"), aim);
        return true;
    }

    /**
     * Training shot at an academy target block. Uses the gun's own magazine and chamber; blocked line
     * of sight or a living entity in the line of fire vetoes the shot.
     */
    public static boolean trainingShot(EntityGarrisonNpc npc, ItemStack gun, BlockPos target) {
        if (npc.field_70170_p.field_72995_K || !TrainingAcademy.active(npc)
                || !InfantryContent.weapon(gun)) return false;
        Vec3d start = npc.func_174824_e(1);
        Vec3d end = new Vec3d(target).func_72441_c(.5, .5, .5);
        // The shot counts only if the first block hit on the ray from the eyes to the target's
        // center is the target itself.
        RayTraceResult hit = npc.field_70170_p.func_147447_a(start, end, false, true, false);
        if (hit == null || !target.equals(hit.func_178782_a())) return false;
        // Any living entity whose box, grown by 0.15, crosses the ray or holds the eye point
        // vetoes the shot; the search box along the ray is grown by 0.2 and leaves out the NPC
        // itself.
        for (Entity e : npc.field_70170_p.func_72839_b(npc, new AxisAlignedBB(
                start.field_72450_a, start.field_72448_b, start.field_72449_c,
                end.field_72450_a, end.field_72448_b, end.field_72449_c).func_186662_g(.2))) {
            if (e instanceof EntityLivingBase && (e.func_174813_aQ().func_186662_g(.15).func_72327_a(start, end) != null
                    || e.func_174813_aQ().func_72318_a(start))) return false;
        }
        // An empty gun starts a reload, if none is running, and this call does not shoot.
        if (ammunition(gun) == 0) {
            if (!busy(gun)) reload(npc, npc, gun);
            return false;
        }
        if (busy(gun)) return false;
        NBTTagCompound n = state(gun);
        if (Arsenal.launcher(gun) && gun.func_77973_b() == InfantryContent.IGLA) {
            int lock = npc.getEntityData().func_74762_e("AcademyLock");
            // The IGLA needs lock build-up: AcademyLock rises by 10 per call, and the fifth call,
            // reading 40, resets it to 0 and goes on.
            if (lock < 40) { npc.getEntityData().func_74768_a("AcademyLock", lock + 10); return false; }
            npc.getEntityData().func_74768_a("AcademyLock", 0);
        }
        // Rounds in the magazine but none chambered: chamber now and shoot on a later call.
        if (n.func_74762_e("Chamber") == 0) {
            if (!Arsenal.launcher(gun)) chamber(n);
            return false;
        }
        n.func_74768_a("Chamber", 0);
        if (!Arsenal.launcher(gun)) chamber(n);
        n.func_74768_a("Shots", n.func_74762_e("Shots") + 1);
        n.func_74768_a("Cooldown", 2);
        // A copy of the updated gun is written back into the main hand.
        npc.func_184611_a(EnumHand.MAIN_HAND, gun.func_77946_l());
        InfantryEvents.shot(npc, n.func_74762_e("Shots"), end.func_178788_d(start).func_72432_b());
        npc.func_70296_d();
        return true;
    }

    /**
     * Toggles Bipod at once and plays a 36-tick bipod action; fire reads the flag, not the action.
     */
    public static void bipod(EntityLivingBase holder, ItemStack gun) {
        if (!Arsenal.machineGun(gun) || busy(gun)) return;
        NBTTagCompound n = state(gun);
        n.func_74757_a("Bipod", !n.func_74767_n("Bipod"));
        n.func_74778_a("Action", "bipod");
        n.func_74768_a("Elapsed", 0);
        n.func_74772_a("ActionStart", holder.field_70170_p.func_82737_E());
        n.func_74768_a("Duration", 36);
    }

    /**
     * Starts a 64-tick inspect action and sends event 4, only when no other action runs.
     */
    public static void inspect(EntityLivingBase holder, ItemStack gun) {
        NBTTagCompound n = state(gun);
        if (!busy(gun)) {
            n.func_74778_a("Action", "inspect");
            n.func_74768_a("Elapsed", 0);
            n.func_74772_a("ActionStart", holder.field_70170_p.func_82737_E());
            n.func_74768_a("Duration", 64);
            InfantryEvents.broadcast(holder, 4, n.func_74762_e("Shots"));
        }
    }

    /** Pour loose ammunition from inventory into a magazine. */
    public static void fillMagazine(IInventory inventory, ItemStack magazine) {
        // Tops the magazine up to capacity from matching loose ammo in slot order: capacity 30
        // with 10 loaded and a stack of 50 takes 20 and leaves 30. NPCs scan only their first 17
        // slots.
        int count = InfantryContent.rounds(magazine);
        for (int i = 0, limit = inventory instanceof EntityGarrisonNpc ? 17 : inventory.func_70302_i_();
                i < limit && count < InfantryContent.capacity(magazine); i++) {
            ItemStack s = inventory.func_70301_a(i);
            if (InfantryContent.ammoFor(magazine, s)) {
                int take = Math.min(InfantryContent.capacity(magazine) - count, s.func_190916_E());
                inventory.func_70298_a(i, take);
                count += take;
            }
        }
        // The round count is written to the magazine once, after the scan.
        InfantryContent.setRounds(magazine, count);
    }

    /** Moves a legacy carbine onto an integral magazine filled from the inventory. Runs once per stack. */
    public static void migrate(EntityLivingBase holder, IInventory inventory, ItemStack gun) {
        if (gun.func_77973_b() != GarrisonContent.CARBINE) return;
        NBTTagCompound n = state(gun);
        // The flag is set before filling, so later ticks skip migration even when no ammo was
        // found.
        if (n.func_74767_n("LegacyMigrated")) return;
        n.func_74757_a("LegacyMigrated", true);
        ItemStack mag = InfantryContent.magazine(0);
        fillMagazine(inventory, mag);
        n.func_74782_a("Magazine", mag.func_77955_b(new NBTTagCompound()));
        // Chambers a round at once so the migrated carbine can fire without a charge.
        chamber(n);
        inventory.func_70296_d();
    }

    /** Refills an empty magazine from loose ammunition once the NPC's gun has run dry. */
    private static void npcSupply(EntityGarrisonNpc npc, ItemStack gun) {
        if (ammunition(gun) > 0 || busy(gun)) return;
        boolean loose = false;
        // Slot 0 holds the gun, so slots 1 to 16 are searched; refilling only starts when some
        // loose ammo fits the gun's magazine type.
        for (int i = 1; i < 17; i++) {
            loose |= InfantryContent.ammoFor(new ItemStack(InfantryContent.magazineFor(gun)), npc.func_70301_a(i));
        }
        if (!loose) return;
        // The first compatible spare magazine with zero rounds is filled in place.
        for (int i = 1; i < 17; i++) {
            if (InfantryContent.compatible(gun, npc.func_70301_a(i))
                    && InfantryContent.rounds(npc.func_70301_a(i)) == 0) {
                fillMagazine(npc, npc.func_70301_a(i));
                return;
            }
        }
        // No empty spare magazine: take the gun's own magazine out, fill it and stow it.
        if (!loaded(gun).func_190926_b()) {
            ItemStack mag = loaded(gun);
            state(gun).func_82580_o("Magazine");
            fillMagazine(npc, mag);
            // give stows the filled magazine in the inventory, where a later reload finds it as
            // the fullest; the gun is left without a magazine.
            give(npc, npc, mag);
        }
    }

    /** Per-tick NPC loadout, tactics and weapon handling. */
    public static void npcTick(EntityGarrisonNpc npc) {
        NpcLoadout.advanceHolstered(npc);
        NpcLoadout.select(npc);
        NpcRoleTactics.tick(npc);
        AmmoBearer.tick(npc);
        // The gun is read after loadout, tactics and the ammo bearer have run, so it reflects any
        // change they make to slot 0.
        ItemStack gun = npc.func_70301_a(0);
        if (!InfantryContent.weapon(gun)) { npc.setWeaponAim(false); return; }
        update(npc, npc, gun, true);
        if (Arsenal.launcher(gun)) { SupportWeapons.npcTick(npc, gun); return; }
        // Supply runs before fire control, so an empty gun has a filled magazine to reload from
        // when fire control acts.
        npcSupply(npc, gun);
        NpcFireControl.tick(npc, gun);
    }

    /** NPC trigger press; starts a reload instead when the gun is empty. */
    public static void npcFire(EntityGarrisonNpc npc, Vec3d aim) {
        ItemStack gun = npc.func_70301_a(0);
        if (ammunition(gun) == 0) { if (!busy(gun)) reload(npc, npc, gun); return; }
        // NPCs always pass ads as true, though fire then replaces NPC spread with the skill
        // formula.
        fire(npc, gun, aim, true);
    }

}

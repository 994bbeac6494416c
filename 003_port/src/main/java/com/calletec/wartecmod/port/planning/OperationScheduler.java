/*
 * Checks attack operations before they start and advances running ones on each server tick.
 * validate and inspect compare an operation's steps with PlanningAssetAdapter checks, recorded
 * asset ammo, inventory slots and the steps of other active operations. tick walks every RUNNING
 * operation, dispatches steps whose time has come, watches accepted steps for completion or
 * timeout, and marks the operation COMPLETE or PARTIAL once all its steps are terminal. Shared
 * state lives in PlanningWorldData, and failures go through fail, which raises a command-center
 * notice keyed "operation:<operation id>:<step id>" that a later success resolves.
 */
package com.calletec.wartecmod.port.planning;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.IInventory;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.world.WorldServer;

public final class OperationScheduler {
   private OperationScheduler() {
   }

   /**
    * Returns "" when the operation may start, otherwise an error code. The code is the operation's
    * own validate result, or a per-step adapter error, which is also stored in the operation's
    * reason as "step:<1-based index>:<error>". It is "empty" when ammunition or slot contents fall
    * short, and "conflict" for a second TAKEOFF of one asset or for an asset held by another
    * active operation.
    */
   public static String validate(WorldServer w, AttackOperation o) {
      String e = o.validate();
      if (!e.isEmpty()) {
         return e;
      } else {
         Map<String, Integer> ammo = new HashMap();
         Map<String, Integer> slots = new HashMap();
         Set<String> reserved = new HashSet();
         Set<String> launches = new HashSet();
         PlanningWorldData d = PlanningWorldData.get(w);
         Iterator steps = o.steps.iterator();

         while(true) {
            while(steps.hasNext()) {
               AttackOperation.Step s = (AttackOperation.Step)steps.next();
               // Each step's asset is reserved before that step's own checks, so even steps that
               // only prepare or observe clash with other operations below.
               reserved.add(s.asset);
               e = PlanningAssetAdapter.validate(w, o, s);
               if (!e.isEmpty()) {
                  o.reason = "step:" + (o.steps.indexOf(s) + 1) + ":" + e;
                  return e;
               }

               int count;
               // Ammo needs add up per asset over all LAUNCH and RELEASE steps; for example,
               // launches of 3 and 2 from one asset total 5 and later fail against a recorded ammo
               // of 4.
               if (s.action == AttackOperation.Action.LAUNCH || s.action == AttackOperation.Action.RELEASE) {
                  ammo.put(s.asset, (Integer)ammo.getOrDefault(s.asset, 0) + s.count);
               }

               // Slot totals are cumulative per "asset:slot" and are checked after each step: two
               // releases of 2 from a slot holding 3 pass at 2 and return "empty" at 4. Assets
               // that do not resolve to an inventory skip this check.
               if (s.slot >= 0 && (s.action == AttackOperation.Action.LAUNCH || s.action == AttackOperation.Action.RELEASE)) {
                  String key = s.asset + ":" + s.slot;
                  count = (Integer)slots.getOrDefault(key, 0) + s.count;
                  slots.put(key, count);
                  Object unit = PlanningAssetRegistry.resolve(w, s.asset);
                  if (unit instanceof IInventory && ((IInventory)unit).func_70301_a(s.slot).func_190916_E() < count) {
                     return "empty";
                  }
               }

               // Set.add returns false for a repeat, so one asset may take off only once per
               // operation.
               if (s.action == AttackOperation.Action.TAKEOFF && !launches.add(s.asset)) {
                  return "conflict";
               }
            }

            // Other operations count only while RUNNING or PAUSED, and only their non-terminal
            // steps block a reserved asset; the operation itself is skipped by identity.
            Iterator iterator = d.operations.values().iterator();

            while(true) {
               AttackOperation other;
               Iterator otherSteps;
               do {
                  do {
                     if (!iterator.hasNext()) {
                        // Ammo is checked last against the asset record in world data; an asset
                        // with no record there yields "empty", the same as a shortfall.
                        iterator = ammo.entrySet().iterator();

                        Entry row;
                        PlanningAsset a;
                        do {
                           if (!iterator.hasNext()) {
                              return "";
                           }

                           row = (Entry)iterator.next();
                           a = (PlanningAsset)d.assets.get(row.getKey());
                        } while(a != null && (Integer)row.getValue() <= a.ammo);

                        return "empty";
                     }

                     other = (AttackOperation)iterator.next();
                  } while(other == o);
               } while(other.state != AttackOperation.State.RUNNING && other.state != AttackOperation.State.PAUSED);

               otherSteps = other.steps.iterator();

               while(otherSteps.hasNext()) {
                  AttackOperation.Step s = (AttackOperation.Step)otherSteps.next();
                  if (!s.terminal() && reserved.contains(s.asset)) {
                     return "conflict";
                  }
               }
            }
         }
      }
   }

   /**
    * Builds one NBT row per step for display, holding its id, asset, 1-based number, error,
    * waiting reason and required rounds (its count for LAUNCH and RELEASE, otherwise 0). When the
    * operation as a whole is invalid, that error is repeated on every row in place of per-step
    * checks.
    */
   public static NBTTagList inspect(WorldServer world, AttackOperation o) {
      NBTTagList rows = new NBTTagList();
      String whole = o.validate();
      Iterator steps = o.steps.iterator();

      while(steps.hasNext()) {
         AttackOperation.Step s = (AttackOperation.Step)steps.next();
         NBTTagCompound n = new NBTTagCompound();
         n.func_186854_a("Step", s.id);
         n.func_74778_a("Asset", s.asset);
         n.func_74768_a("Number", o.steps.indexOf(s) + 1);
         String error = whole.isEmpty() ? PlanningAssetAdapter.validate(world, o, s) : whole;
         // The waiting check, the adapter's validate with the extra true argument, runs only for
         // steps without an error, so a row never carries both.
         String waiting = error.isEmpty() ? PlanningAssetAdapter.validate(world, o, s, true) : "";
         n.func_74778_a("Error", error);
         n.func_74778_a("Waiting", waiting);
         n.func_74768_a("RequiredAmmo", s.action != AttackOperation.Action.LAUNCH && s.action != AttackOperation.Action.RELEASE ? 0 : s.count);
         rows.func_74742_a(n);
      }

      return rows;
   }

   /**
    * Advances each RUNNING operation by one tick, using the world's total time as now. The mandate
    * is rechecked first; then steps are visited in list order, and the visit stops early once fail
    * leaves the operation no longer RUNNING.
    */
   public static void tick(WorldServer w) {
      PlanningWorldData data = PlanningWorldData.get(w);
      long now = w.func_82737_E();
      // limits how many steps may be dispatched in a single tick
      int budget = 16;
      // The pass works on a snapshot list of the operations, not on the map's live view.
      Iterator operations = (new ArrayList(data.operations.values())).iterator();

      while(operations.hasNext()) {
         AttackOperation o = (AttackOperation)operations.next();
         if (o.state != AttackOperation.State.RUNNING) {
            continue;
         }

         EntityPlayerMP author = w.func_73046_m().func_184103_al().func_177451_a(o.author);
         CommandCenterState center = (CommandCenterState)data.commandCenters.get(o.scope);
         // The operation is paused with reason "mandate" when its scope's command center defines
         // roles and the author may not order. It is also paused when the author is online and now
         // belongs to a different scope; an offline author skips that second check.
         if (center != null && !center.roles.isEmpty() && !center.mayOrder(o.author)) {
            o.state = AttackOperation.State.PAUSED;
            o.pausedAt = now;
            o.reason = "mandate";
            ++o.revision;
            data.func_76185_a();
         } else if (author != null && !PlanningAccessPolicy.same(o.scope, PlanningAccessPolicy.scope(author))) {
            o.state = AttackOperation.State.PAUSED;
            o.pausedAt = now;
            o.reason = "mandate";
            ++o.revision;
            data.func_76185_a();
         } else {
            // all stays true only if every step is already terminal; failed records whether any
            // terminal step ended other than DONE, which chooses PARTIAL over COMPLETE.
            boolean all = true;
            boolean failed = false;
            Iterator steps = o.steps.iterator();

            while(steps.hasNext()) {
               AttackOperation.Step s = (AttackOperation.Step)steps.next();
               if (s.terminal()) {
                  failed |= s.phase != AttackOperation.Phase.DONE;
                  continue;
               }

               all = false;
               // UNCERTAIN steps are neither dispatched nor timed out here; they stay as they are
               // until changed elsewhere.
               if (s.phase == AttackOperation.Phase.UNCERTAIN) {
                  continue;
               }

               if (s.phase == AttackOperation.Phase.ACCEPTED) {
                  // When the adapter reports the accepted step finished, an actual time that is
                  // already set is kept and the step's notice is resolved.
                  if (PlanningAssetAdapter.finished(w, s)) {
                     s.phase = AttackOperation.Phase.DONE;
                     if (s.actual < 0L) {
                        s.actual = now;
                     }

                     s.completed = now;
                     s.reason = "";
                     CommandCenterState notices = (CommandCenterState)data.commandCenters.get(o.scope);
                     if (notices != null) {
                        notices.resolveNotice("operation:" + o.id + ":" + s.id, now);
                     }

                     ++o.revision;
                     data.func_76185_a();
                     continue;
                  }

                  // Within its deadline, an accepted step whose asset cannot be resolved is only
                  // labelled "unloaded". The deadline counts ticks since acceptance minus
                  // acceptedPause: a step accepted at 1000 with 50 paused and deadline 200 times
                  // out only after tick 1250.
                  if (PlanningAssetRegistry.resolve(w, s.asset) == null && now - s.accepted - s.acceptedPause <= (long)s.deadline) {
                     s.reason = "unloaded";
                     continue;
                  }

                  if (now - s.accepted - s.acceptedPause <= (long)s.deadline) {
                     continue;
                  }

                  // Past the deadline, a step that is not a launch or release fails with
                  // "timeout"; the loop moves on if the operation is still RUNNING, and stops
                  // otherwise.
                  if (s.action != AttackOperation.Action.LAUNCH && s.action != AttackOperation.Action.RELEASE) {
                     fail(o, s, "timeout", now, data);
                     if (o.state == AttackOperation.State.RUNNING) {
                        continue;
                     }
                  } else {
                     // a launch past its deadline may or may not have fired, so the operation is paused
                     s.phase = AttackOperation.Phase.UNCERTAIN;
                     s.reason = "uncertain";
                     o.reason = "uncertain";
                     CommandCenterState notices = (CommandCenterState)data.commandCenters.get(o.scope);
                     if (notices != null) {
                        notices.notify("operation:" + o.id + ":" + s.id, "operation", s.asset, now, "uncertain", o.title);
                     }

                     o.state = AttackOperation.State.PAUSED;
                     o.pausedAt = now;
                     ++o.revision;
                     data.func_76185_a();
                  }
               } else {
                  // A waiting step whose parent failed or was skipped is skipped as well, without
                  // spending budget.
                  AttackOperation.Step parent = s.after == null ? null : o.step(s.after);
                  if (parent != null && (parent.phase == AttackOperation.Phase.FAILED || parent.phase == AttackOperation.Phase.SKIPPED)) {
                     s.phase = AttackOperation.Phase.SKIPPED;
                     s.reason = "dependency_failed";
                     s.completed = now;
                     ++o.revision;
                     data.func_76185_a();
                     continue;
                  }

                  // Without a parent, the step is timed from the operation start plus clockOffset;
                  // with one, from the time of the chosen parent event, where a negative value
                  // means that event has not happened yet.
                  long base = parent == null ? o.started + o.clockOffset : parent.eventTime(s.event);
                  if (base < 0L) {
                     continue;
                  }

                  // With base 100, offset 40 and pausedDelay 0, due is 140. An arrival step
                  // subtracts the adapter's travel estimate so it sets off early: an estimate of
                  // 30 gives 110. The step also waits for any nextAttempt set by an earlier retry.
                  long due = base + (long)s.offset + s.pausedDelay - (s.arrival ? PlanningAssetAdapter.estimate(w, s) : 0L);
                  if (now < due || now < s.nextAttempt) {
                     continue;
                  }

                  // A step first reached after due plus deadline fails with "timeout" and does not
                  // fire late; with due 140 and deadline 60, tick 201 is too late.
                  if (now > due + (long)s.deadline) {
                     fail(o, s, "timeout", now, data);
                     if (o.state == AttackOperation.State.RUNNING) {
                        continue;
                     }

                     break;
                  }

                  // Due steps over this tick's budget keep their phase and try again next tick;
                  // the budget is shared by all operations in the pass, and timeouts and skips
                  // above do not spend it.
                  if (budget <= 0) {
                     continue;
                  }

                  --budget;
                  // Conditions, then readiness, then asset contention are checked in turn, and the
                  // first non-empty error is kept.
                  String error = CommandConditions.check(w, o, s, now);
                  if (error.isEmpty()) {
                     error = PlanningAssetAdapter.validate(w, o, s, true);
                  }

                  if (error.isEmpty() && busy(data, o, s)) {
                     error = "conflict";
                  }

                  if (error.isEmpty()) {
                     // The step is marked ACCEPTED with its time before execute runs. When execute
                     // returns false, both are rolled back to WAITING and the step fails as
                     // "not_ready".
                     s.phase = AttackOperation.Phase.ACCEPTED;
                     s.accepted = now;
                     if (PlanningAssetAdapter.execute(w, o, s)) {
                        s.reason = "";
                        CommandCenterState notices = (CommandCenterState)data.commandCenters.get(o.scope);
                        if (notices != null) {
                           notices.resolveNotice("operation:" + o.id + ":" + s.id, now);
                        }

                        ++o.revision;
                        data.func_76185_a();
                        continue;
                     }

                     s.accepted = -1L;
                     s.phase = AttackOperation.Phase.WAITING;
                     error = "not_ready";
                  }

                  fail(o, s, error, now, data);
                  if (o.state == AttackOperation.State.RUNNING) {
                     continue;
                  }
               }

               break;
            }

            // Reached with all still true only when the loop met no non-terminal step.
            if (all) {
               o.state = failed ? AttackOperation.State.PARTIAL : AttackOperation.State.COMPLETE;
               ++o.revision;
               data.func_76185_a();
            }
         }
      }
   }

   /**
    * True when any RUNNING or PAUSED operation, this one included, has a different step on the
    * same asset in ACCEPTED, so an asset carries out only one accepted step at a time.
    */
   private static boolean busy(PlanningWorldData d, AttackOperation o, AttackOperation.Step s) {
      Iterator operations = d.operations.values().iterator();

      while(true) {
         AttackOperation other;
         do {
            if (!operations.hasNext()) {
               return false;
            }

            other = (AttackOperation)operations.next();
         } while(other.state != AttackOperation.State.RUNNING && other.state != AttackOperation.State.PAUSED);

         Iterator steps = other.steps.iterator();

         while(steps.hasNext()) {
            AttackOperation.Step p = (AttackOperation.Step)steps.next();
            if (p != s && p.asset.equals(s.asset) && p.phase == AttackOperation.Phase.ACCEPTED) {
               return true;
            }
         }
      }
   }

   /**
    * Applies the step's failure policy. WAIT retries after 10 ticks for any reason except
    * "timeout". Otherwise the step ends SKIPPED under SKIP and FAILED under every other policy.
    * STOP_ALL also pauses the operation, and STOP_BRANCH skips every non-terminal step that
    * depends on this one or shares its non-empty group.
    */
   private static void fail(AttackOperation o, AttackOperation.Step s, String reason, long now, PlanningWorldData d) {
      CommandCenterState center = (CommandCenterState)d.commandCenters.get(o.scope);
      if (center != null) {
         // The key matches the one resolved on success, so a later success clears this notice; the
         // stored alert is refreshed with the latest title and reason.
         String key = "operation:" + o.id + ":" + s.id;
         center.notify(key, "operation", s.asset, now, reason, o.title);
         NBTTagCompound n = (NBTTagCompound)center.alerts.get(key);
         if (n != null) {
            n.func_74778_a("Title", o.title);
            n.func_74778_a("Reason", reason);
         }
      }

      if (s.failure == AttackOperation.Failure.WAIT && !"timeout".equals(reason)) {
         s.phase = AttackOperation.Phase.WAITING;
         s.reason = reason;
         // A retry changes only phase, reason and nextAttempt, so the revision is not bumped.
         s.nextAttempt = now + 10L;
         d.func_76185_a();
      } else {
         s.phase = s.failure == AttackOperation.Failure.SKIP ? AttackOperation.Phase.SKIPPED : AttackOperation.Phase.FAILED;
         s.reason = reason;
         s.completed = now;
         if (s.failure == AttackOperation.Failure.STOP_ALL) {
            o.state = AttackOperation.State.PAUSED;
            o.pausedAt = now;
         }

         if (s.failure == AttackOperation.Failure.STOP_BRANCH) {
            Iterator steps = o.steps.iterator();

            while(steps.hasNext()) {
               AttackOperation.Step p = (AttackOperation.Step)steps.next();
               if (!p.terminal() && (o.dependsOn(p, s.id) || !s.group.isEmpty() && s.group.equals(p.group))) {
                  p.phase = AttackOperation.Phase.SKIPPED;
                  p.reason = "dependency_failed";
                  p.completed = now;
               }
            }
         }

         ++o.revision;
         d.func_76185_a();
      }
   }
}

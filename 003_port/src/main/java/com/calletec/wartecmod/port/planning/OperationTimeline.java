/*
 * Estimates when each step of an operation starts, in ticks from the operation start, and finds
 * steps that would use one asset at overlapping times. Callers pass per-step duration and
 * flight-time maps. start falls back to 20 ticks for a parent missing from the duration map, while
 * conflicts falls back to duration(step).
 */
package com.calletec.wartecmod.port.planning;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class OperationTimeline {
   private OperationTimeline() {
   }

   public static long start(AttackOperation o, AttackOperation.Step s, Map<UUID, Long> duration, Map<UUID, Long> flight) {
      return start(o, s, duration, flight, new HashSet());
   }

   /**
    * An accepted step reports its real offset from the start. Otherwise the parent's recorded
    * event time is used; failing that, the parent's estimated start plus its duration, unless the
    * step waits only for the parent's acceptance. A step seen twice on the path returns 0, which
    * ends dependency cycles. For example, a parent at 30 with duration 100 and an offset of 10
    * gives 140, and an arrival step with flight 50 gives 90. Results never drop below 0.
    */
   private static long start(AttackOperation o, AttackOperation.Step s, Map<UUID, Long> duration, Map<UUID, Long> flight, Set<UUID> path) {
      if (!path.add(s.id)) {
         return 0L;
      } else if (o.started >= 0L && s.accepted >= 0L) {
         return Math.max(0L, s.accepted - o.started);
      } else {
         AttackOperation.Step parent = s.after == null ? null : o.step(s.after);
         long base = o.clockOffset;
         if (parent != null) {
            long actual = parent.eventTime(s.event);
            if (actual >= 0L && o.started >= 0L) {
               base = actual - o.started;
            } else {
               base = start(o, parent, duration, flight, path) + (s.event == AttackOperation.Event.ACCEPTED ? 0L : duration.getOrDefault(parent.id, 20L));
            }
         }

         return Math.max(0L, base + s.offset + s.pausedDelay - (s.arrival ? flight.getOrDefault(s.id, 0L) : 0L));
      }
   }

   /**
    * Prepare, takeoff, observe, return and transit have fixed lengths. Other actions last
    * (count-1) intervals plus 20, with at least 20: count 4 with interval 10 gives 50.
    */
   public static long duration(AttackOperation.Step s) {
      if (s.action == AttackOperation.Action.PREPARE) {
         return 120L;
      } else if (s.action == AttackOperation.Action.TAKEOFF) {
         return 100L;
      } else if (s.action == AttackOperation.Action.OBSERVE) {
         return 400L;
      } else {
         return s.action != AttackOperation.Action.RETURN && s.action != AttackOperation.Action.TRANSIT ? Math.max(20L, (long)(Math.max(0, s.count - 1)) * s.interval + 20L) : 200L;
      }
   }

   /**
    * Compares each pair of steps once. Steps on one asset that do not depend on each other
    * conflict when their half-open intervals [start, start+duration) overlap, such as 0..100 and
    * 60..110, and both ids are added.
    */
   public static Set<UUID> conflicts(AttackOperation o, Map<UUID, Long> duration, Map<UUID, Long> flight) {
      Set<UUID> out = new HashSet();

      for(int i = 0; i < o.steps.size(); ++i) {
         for(int j = i + 1; j < o.steps.size(); ++j) {
            AttackOperation.Step a = o.steps.get(i);
            AttackOperation.Step b = o.steps.get(j);
            if (a.asset.equals(b.asset) && !o.dependsOn(a, b.id) && !o.dependsOn(b, a.id)) {
               long ax = start(o, a, duration, flight);
               long bx = start(o, b, duration, flight);
               if (ax < bx + duration.getOrDefault(b.id, duration(b)) && bx < ax + duration.getOrDefault(a.id, duration(a))) {
                  out.add(a.id);
                  out.add(b.id);
               }
            }
         }
      }

      return out;
   }
}

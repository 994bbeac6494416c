/*
 * Keeps an in-memory log of interceptor shots and the incoming targets they engage. Each entry is
 * an NBT compound keyed by UUID, and both maps keep insertion order. track and shot create entries
 * whose outcome starts as unknown or flying. outcome and targetOutcome settle an entry once, and
 * later calls leave a settled entry alone. summary, events, replay, episodes and replayEpisode
 * read the two maps without changing them and return copies or fresh compounds. write and read
 * move the log to and from a Shots/Targets compound, and both maps are capped by dropping their
 * oldest entries.
 */
package com.calletec.wartecmod.port.planning;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

public final class DefenseBattleLog {
   /**
    * Cap on entries per map, the same 2048 that trim and load enforce.
    */
   public static final int LIMIT = 2048;
   /**
    * Shots keyed by shot id. The LinkedHashMap keeps insertion order: trim relies on it to evict
    * the oldest first, and iteration in summary, events and write follows it.
    */
   public final LinkedHashMap<UUID, NBTTagCompound> shots = new LinkedHashMap<>();
   /**
    * Targets keyed by target UUID, ordered the same way. A target can be logged before any shot
    * names it, through track.
    */
   public final LinkedHashMap<UUID, NBTTagCompound> targets = new LinkedHashMap<>();

   /**
    * Registers a target with outcome unknown the first time it is seen. A null or already known
    * target is ignored, so the first detection tick is kept.
    */
   public void track(UUID target, long tick) {
      if (target != null && !this.targets.containsKey(target)) {
         NBTTagCompound t = new NBTTagCompound();
         t.func_186854_a("Id", target);
         t.func_74772_a("Tick", tick);
         t.func_74778_a("Outcome", "unknown");
         this.targets.put(target, t);
         trim(this.targets);
      }
   }

   /**
    * Records a launch once per shot id; a repeated id is ignored entirely, including its target.
    * The target is optional, and when given it is also registered as a new target, with the launch
    * tick as its first sighting.
    */
   public void shot(UUID id, String battery, String name, UUID target, long tick) {
      if (!this.shots.containsKey(id)) {
         NBTTagCompound n = new NBTTagCompound();
         n.func_186854_a("Id", id);
         n.func_74778_a("Battery", battery);
         n.func_74778_a("Name", name);
         n.func_74772_a("Tick", tick);
         n.func_74778_a("Outcome", "flying");
         if (target != null) {
            n.func_186854_a("Target", target);
         }

         this.shots.put(id, n);
         // Trimming right after insertion keeps the map at 2048 entries at most between calls;
         // when it is full, the oldest shot is evicted.
         trim(this.shots);
         if (target != null && !this.targets.containsKey(target)) {
            NBTTagCompound t = new NBTTagCompound();
            t.func_186854_a("Id", target);
            t.func_74772_a("Tick", tick);
            t.func_74778_a("Outcome", "unknown");
            this.targets.put(target, t);
            trim(this.targets);
         }
      }
   }

   /**
    * Settles a shot and, on a hit, its target. Only a shot still flying is updated, so a second
    * report for the same shot keeps the first result and End tick. The target side runs even when
    * the shot id is not logged. WinningBattery is written only when the shot entry exists and no
    * battery was credited before, so the first reported hit keeps the credit.
    */
   public void outcome(UUID shot, UUID target, boolean intercepted, long tick) {
      NBTTagCompound s = this.shots.get(shot);
      if (s != null && "flying".equals(s.func_74779_i("Outcome"))) {
         s.func_74778_a("Outcome", intercepted ? "intercepted" : "failed");
         s.func_74772_a("End", tick);
      }

      if (intercepted && target != null) {
         this.targetOutcome(target, "intercepted", tick);
         NBTTagCompound t = this.targets.get(target);
         if (t != null && s != null && !t.func_74764_b("WinningBattery")) {
            t.func_74778_a("WinningBattery", s.func_74779_i("Battery"));
         }
      }
   }

   /**
    * Sets the final outcome and End tick of a known target only while it is still unknown. Calls
    * for an unlogged target, and later calls, change nothing.
    */
   public void targetOutcome(UUID target, String outcome, long tick) {
      NBTTagCompound t = this.targets.get(target);
      if (t != null) {
         if ("unknown".equals(t.func_74779_i("Outcome"))) {
            t.func_74778_a("Outcome", outcome);
            t.func_74772_a("End", tick);
         }
      }
   }

   /**
    * Builds per-battery statistics, or fleet-wide ones when battery is empty. In the per-battery
    * view, a target counts only if one of that battery's shots named it.
    */
   public NBTTagCompound summary(String battery) {
      NBTTagCompound n = new NBTTagCompound();
      int launched = 0;
      int successful = 0;
      int killed = 0;
      int through = 0;
      int unknown = 0;
      int bursts = 0;
      int rounds = 0;
      int failed = 0;
      int flying = 0;
      int assisted = 0;

      for (NBTTagCompound s : this.shots.values()) {
         if (battery.isEmpty() || battery.equals(s.func_74779_i("Battery"))) {
            // Entries holding Rounds are counted as gun bursts and add their rounds; all others
            // count as missile launches, split by outcome.
            if (s.func_74764_b("Rounds")) {
               bursts++;
               rounds += s.func_74762_e("Rounds");
            } else {
               launched++;
               if ("intercepted".equals(s.func_74779_i("Outcome"))) {
                  successful++;
               }

               if ("failed".equals(s.func_74779_i("Outcome"))) {
                  failed++;
               }

               if ("flying".equals(s.func_74779_i("Outcome"))) {
                  flying++;
               }
            }
         }
      }

      // Targets this battery fired at. The set stays empty in the fleet-wide view, where every
      // target counts instead.
      Set<UUID> selected = new HashSet<>();
      if (!battery.isEmpty()) {
         for (NBTTagCompound s : this.shots.values()) {
            if (battery.equals(s.func_74779_i("Battery")) && s.func_186855_b("Target")) {
               selected.add(s.func_186857_a("Target"));
            }
         }
      }

      for (Map.Entry<UUID, NBTTagCompound> row : this.targets.entrySet()) {
         if (battery.isEmpty() || selected.contains(row.getKey())) {
            String o = row.getValue().func_74779_i("Outcome");
            if ("intercepted".equals(o)) {
               // A hit counts as this battery's kill when the target's WinningBattery names it,
               // otherwise as an assist; in the fleet-wide view every hit is a kill.
               boolean own = battery.isEmpty() || battery.equals(row.getValue().func_74779_i("WinningBattery"));
               // Without a stored WinningBattery, credit goes to the battery of the intercepted
               // shot on this target with the earliest End. On a tie the first such shot in
               // insertion order wins, because the comparison is strict. If no shot qualifies,
               // winner stays empty and a per-battery view counts an assist.
               if (!row.getValue().func_74764_b("WinningBattery")) {
                  String winner = "";
                  long end = Long.MAX_VALUE;

                  for (NBTTagCompound shot : this.shots.values()) {
                     if ("intercepted".equals(shot.func_74779_i("Outcome"))
                        && shot.func_186855_b("Target")
                        && row.getKey().equals(shot.func_186857_a("Target"))
                        && shot.func_74763_f("End") < end) {
                        winner = shot.func_74779_i("Battery");
                        end = shot.func_74763_f("End");
                     }
                  }

                  own = battery.isEmpty() || battery.equals(winner);
               }

               if (own) {
                  killed++;
               } else {
                  assisted++;
               }
            } else if ("breakthrough".equals(o)) {
               through++;
            } else {
               unknown++;
            }
         }
      }

      n.func_74768_a("Assisted", assisted);
      // Engaged is the number of distinct targets fired at, so it is zero in the fleet-wide view.
      n.func_74768_a("Engaged", selected.size());
      n.func_74768_a("Failed", failed);
      n.func_74768_a("Flying", flying);
      n.func_74768_a("Identified", battery.isEmpty() ? this.targets.size() : selected.size());
      n.func_74768_a("GunBursts", bursts);
      n.func_74768_a("GunRounds", rounds);
      n.func_74768_a("Launched", launched);
      n.func_74768_a("SuccessfulShots", successful);
      n.func_74768_a("Intercepted", killed);
      n.func_74768_a("Breakthrough", through);
      n.func_74768_a("Unknown", unknown);
      // Kill rate in percent over settled contacts, leaving out unknown ones; -1 marks no data.
      // Example: 3 kills, 1 breakthrough and 0 assists give 100*3/4 = 75.0.
      n.func_74780_a("Rate", killed + through + assisted == 0 ? -1.0 : 100.0 * (double)killed / (double)(killed + through + assisted));
      // Percent of launched missiles that hit, or -1 when none were launched; gun bursts are not
      // included. Example: 2 hits out of 8 launches give 25.0.
      n.func_74780_a("Efficiency", launched == 0 ? -1.0 : 100.0 * (double)successful / (double)launched);
      return n;
   }

   /**
    * Flattens the log into a timeline sorted by tick. Each target yields an identified row at its
    * first tick and, once settled, a second row at its End tick carrying the final outcome. Each
    * shot yields one row, moved to its End tick when settled. The sort is stable, so rows with
    * equal ticks keep target rows ahead of shot rows.
    */
   public List<NBTTagCompound> events() {
      List<NBTTagCompound> rows = new ArrayList<>();

      for (NBTTagCompound t : this.targets.values()) {
         NBTTagCompound identified = t.func_74737_b();
         identified.func_74778_a("Outcome", "identified");
         identified.func_74778_a("Kind", "target");
         rows.add(identified);
         if (!"unknown".equals(t.func_74779_i("Outcome"))) {
            NBTTagCompound n = t.func_74737_b();
            n.func_74772_a("Tick", t.func_74763_f("End"));
            n.func_74778_a("Kind", "target");
            rows.add(n);
         }
      }

      for (NBTTagCompound s : this.shots.values()) {
         NBTTagCompound n = s.func_74737_b();
         n.func_74778_a("Kind", "shot");
         if (n.func_74764_b("End")) {
            n.func_74772_a("Tick", n.func_74763_f("End"));
         }

         if (n.func_186855_b("Target")) {
            NBTTagCompound t = this.targets.get(n.func_186857_a("Target"));
            if (t != null) {
               // A Name or Tier missing on the target reads as an empty string and zero.
               n.func_74778_a("TargetName", t.func_74779_i("Name"));
               n.func_74768_a("Tier", t.func_74762_e("Tier"));
            }
         }

         rows.add(n);
      }

      rows.sort(Comparator.comparingLong(n -> n.func_74763_f("Tick")));
      return rows;
   }

   /**
    * Serializes copies of both maps in insertion order, so read rebuilds the same order and the
    * same eviction sequence.
    */
   public NBTTagCompound write() {
      NBTTagCompound n = new NBTTagCompound();
      net.minecraft.nbt.NBTTagList ss = new net.minecraft.nbt.NBTTagList();
      net.minecraft.nbt.NBTTagList tt = new net.minecraft.nbt.NBTTagList();

      for (NBTTagCompound s : this.shots.values()) {
         ss.func_74742_a(s.func_74737_b());
      }

      for (NBTTagCompound t : this.targets.values()) {
         tt.func_74742_a(t.func_74737_b());
      }

      n.func_74782_a("Shots", ss);
      n.func_74782_a("Targets", tt);
      return n;
   }

   /**
    * Rebuilds a log from the output of write. Only compound entries are read, and a missing list
    * loads as empty.
    */
   public static DefenseBattleLog read(NBTTagCompound n) {
      DefenseBattleLog d = new DefenseBattleLog();
      load(d.shots, n.func_150295_c("Shots", 10));
      load(d.targets, n.func_150295_c("Targets", 10));
      return d;
   }

   public static final int TRACE_LIMIT = 128;

   // Drops the interior point that is best predicted by linear interpolation between its neighbours.
   private static void compact(NBTTagList trace) {
      // If there is no interior point to score, index 1 is the one removed.
      int remove = 1;
      double best = Double.POSITIVE_INFINITY;

      for (int i = 1; i < trace.func_74745_c() - 1; i++) {
         NBTTagCompound a = trace.func_150305_b(i - 1);
         NBTTagCompound b = trace.func_150305_b(i);
         NBTTagCompound c = trace.func_150305_b(i + 1);
         // Fraction of the a-to-c time span at which b was sampled; the max with 1 avoids dividing
         // by zero when a and c share a tick. Example: ticks 0, 20 and 80 give a ratio of 0.25.
         double ratio = (double)(b.func_74763_f("Tick") - a.func_74763_f("Tick"))
            / Math.max(1L, c.func_74763_f("Tick") - a.func_74763_f("Tick"));
         double error = 0.0;

         for (String axis : new String[]{"X", "Y", "Z"}) {
            double predicted = a.func_74769_h(axis) + (c.func_74769_h(axis) - a.func_74769_h(axis)) * ratio;
            error += Math.pow(b.func_74769_h(axis) - predicted, 2.0);
         }

         // Distance from b to its interpolated position, plus a small term that grows with the
         // a-to-c span. Among equally predictable points, this drops the one in the shortest gap
         // first; for example, a 40-tick span adds 0.004.
         error = Math.sqrt(error) + Math.max(0L, c.func_74763_f("Tick") - a.func_74763_f("Tick")) * 1.0E-4;
         if (error < best) {
            best = error;
            remove = i;
         }
      }

      trace.func_74744_a(remove);
   }

   /**
    * Appends a position to the record's Trace at most once per 20 ticks. The first point, and
    * every point after the record has an End, are always taken. Example: with the last point at
    * tick 100, tick 115 is skipped and tick 120 is kept. At 128 points one point is compacted away
    * first, so the trace stays at 128.
    */
   public static void sample(NBTTagCompound record, double x, double y, double z, long tick) {
      NBTTagList trace = record.func_150295_c("Trace", 10);
      if (trace.func_74745_c() <= 0 || record.func_74764_b("End") || tick - trace.func_150305_b(trace.func_74745_c() - 1).func_74763_f("Tick") >= 20L) {
         NBTTagCompound point = new NBTTagCompound();
         point.func_74780_a("X", x);
         point.func_74780_a("Y", y);
         point.func_74780_a("Z", z);
         point.func_74772_a("Tick", tick);
         if (trace.func_74745_c() >= 128) {
            compact(trace);
         }

         trace.func_74742_a(point);
         // The trace is stored back because the lookup returns a new empty list when Trace is
         // missing.
         record.func_74782_a("Trace", trace);
      }
   }

   /**
    * Gathers one target's playback: a copy of the target, every shot aimed at it with its trace as
    * Flights, and a tick-sorted event list. Shots add a launched row and, once settled, a row at
    * End. The target adds an identified row and, once settled, its final row. A target that is not
    * logged yields an empty compound.
    */
   public NBTTagCompound replay(UUID target) {
      NBTTagCompound result = new NBTTagCompound();
      NBTTagCompound t = this.targets.get(target);
      if (t == null) {
         return result;
      }

      result.func_74782_a("Target", t.func_74737_b());
      NBTTagList events = new NBTTagList();
      NBTTagList flights = new NBTTagList();
      NBTTagCompound seen = t.func_74737_b();
      // Event rows carry no Trace; the tracks stay only in Target and Flights.
      seen.func_82580_o("Trace");
      seen.func_74778_a("Outcome", "identified");
      events.func_74742_a(seen);

      for (NBTTagCompound shot : this.shots.values()) {
         if (shot.func_186855_b("Target") && target.equals(shot.func_186857_a("Target"))) {
            flights.func_74742_a(shot.func_74737_b());
            NBTTagCompound begin = shot.func_74737_b();
            begin.func_82580_o("Trace");
            begin.func_74778_a("Outcome", "launched");
            events.func_74742_a(begin);
            if (shot.func_74764_b("End")) {
               NBTTagCompound end = shot.func_74737_b();
               end.func_82580_o("Trace");
               end.func_74772_a("Tick", shot.func_74763_f("End"));
               events.func_74742_a(end);
            }
         }
      }

      if (!"unknown".equals(t.func_74779_i("Outcome"))) {
         NBTTagCompound end = t.func_74737_b();
         end.func_82580_o("Trace");
         end.func_74772_a("Tick", t.func_74763_f("End"));
         events.func_74742_a(end);
      }

      List<NBTTagCompound> sorted = new ArrayList<>();

      for (int i = 0; i < events.func_74745_c(); i++) {
         sorted.add(events.func_150305_b(i));
      }

      sorted.sort(Comparator.comparingLong(n -> n.func_74763_f("Tick")));
      result.func_74782_a("Events", CommandCenterState.list(sorted));
      result.func_74782_a("Flights", flights);
      return result;
   }

   /**
    * 400 ticks: a detection more than this after the previous one starts a new episode.
    */
   private static final long EPISODE_GAP = 20L * 20L;

   /**
    * Groups targets into episodes by first-detection tick, sorted by Tick. A new episode starts at
    * the first target and whenever the gap to the previous detection exceeds EPISODE_GAP. Example:
    * detections at 0, 300 and 800 give two episodes, since 300 is within 400 of 0 but 800 is 500
    * after 300. Only the newest 64 episodes are returned.
    */
   public NBTTagList episodes() {
      List<NBTTagCompound> sorted = new ArrayList<>(this.targets.values());
      sorted.sort(Comparator.comparingLong(n -> n.func_74763_f("Tick")));
      List<NBTTagCompound> result = new ArrayList<>();
      NBTTagCompound current = null;
      long last = -1L;

      for (NBTTagCompound target : sorted) {
         long tick = target.func_74763_f("Tick");
         if (current == null || tick - last > EPISODE_GAP) {
            current = new NBTTagCompound();
            current.func_186854_a("Id", target.func_186857_a("Id"));
            current.func_74778_a("Name", "command.episode");
            current.func_74772_a("Tick", tick);
            current.func_74772_a("LastDetection", tick);
            result.add(current);
         }

         current.func_74772_a("LastDetection", tick);
         // An unsettled target has no End, which reads as zero, so its detection tick sets the
         // bound instead.
         current.func_74772_a("End", Math.max(current.func_74763_f("End"), Math.max(tick, target.func_74763_f("End"))));
         current.func_74768_a("Count", current.func_74762_e("Count") + 1);
         String outcome = target.func_74779_i("Outcome");
         if ("intercepted".equals(outcome)) {
            current.func_74768_a("Intercepted", current.func_74762_e("Intercepted") + 1);
         }

         if ("breakthrough".equals(outcome)) {
            current.func_74768_a("Breakthrough", current.func_74762_e("Breakthrough") + 1);
         }

         last = tick;
      }

      return CommandCenterState.list(result.subList(Math.max(0, result.size() - 64), result.size()));
   }

   /**
    * Finds an episode by Id among the current episodes and merges the replays of every target
    * first detected within its Tick to LastDetection window. Contacts are capped at 128, flights
    * at 256 and events at 1024, taken in target insertion order. An id outside the newest 64
    * episodes returns an empty compound.
    */
   public NBTTagCompound replayEpisode(UUID id) {
      NBTTagCompound episode = null;
      NBTTagList episodes = this.episodes();

      for (int i = 0; i < episodes.func_74745_c(); i++) {
         if (id.equals(episodes.func_150305_b(i).func_186857_a("Id"))) {
            episode = episodes.func_150305_b(i);
         }
      }

      if (episode == null) {
         return new NBTTagCompound();
      }

      NBTTagCompound result = new NBTTagCompound();
      result.func_74782_a("Target", episode.func_74737_b());
      NBTTagList contacts = new NBTTagList();
      NBTTagList flights = new NBTTagList();
      List<NBTTagCompound> events = new ArrayList<>();

      for (Map.Entry<UUID, NBTTagCompound> e : this.targets.entrySet()) {
         if (e.getValue().func_74763_f("Tick") >= episode.func_74763_f("Tick")
            && e.getValue().func_74763_f("Tick") <= episode.func_74763_f("LastDetection")
            && contacts.func_74745_c() < 128) {
            NBTTagCompound one = this.replay(e.getKey());
            contacts.func_74742_a(e.getValue().func_74737_b());
            net.minecraft.nbt.NBTTagList fs = one.func_150295_c("Flights", 10);
            net.minecraft.nbt.NBTTagList es = one.func_150295_c("Events", 10);

            for (int i = 0; i < fs.func_74745_c() && flights.func_74745_c() < 256; i++) {
               flights.func_74742_a(fs.func_150305_b(i));
            }

            for (int i = 0; i < es.func_74745_c() && events.size() < 1024; i++) {
               events.add(es.func_150305_b(i));
            }
         }
      }

      // Events from different targets are interleaved by tick here, since each replay's list is
      // sorted only on its own.
      events.sort(Comparator.comparingLong(n -> n.func_74763_f("Tick")));
      limitDisplay(contacts);
      limitDisplay(flights);
      result.func_74782_a("Targets", contacts);
      result.func_74782_a("Flights", flights);
      result.func_74782_a("Events", CommandCenterState.list(events));
      return result;
   }

   /**
    * Compacts each record's trace to 64 points in place. The records passed here are copies, so
    * the log keeps its full traces.
    */
   private static void limitDisplay(NBTTagList records) {
      for (int i = 0; i < records.func_74745_c(); i++) {
         NBTTagList trace = records.func_150305_b(i).func_150295_c("Trace", 10);

         while (trace.func_74745_c() > 64) {
            compact(trace);
         }
      }
   }

   /**
    * Copies at most the first 2048 entries and skips any without an Id. A duplicate Id replaces
    * the earlier value but keeps its original position in the map.
    */
   private static void load(Map<UUID, NBTTagCompound> map, net.minecraft.nbt.NBTTagList list) {
      for (int i = 0; i < Math.min(2048, list.func_74745_c()); i++) {
         NBTTagCompound n = list.func_150305_b(i);
         if (n.func_186855_b("Id")) {
            map.put(n.func_186857_a("Id"), n.func_74737_b());
         }
      }
   }

   /**
    * Removes entries from the head, which is the oldest insertion, until at most 2048 remain.
    */
   private static void trim(Map<?, ?> m) {
      while (m.size() > 2048) {
         Iterator<?> i = m.keySet().iterator();
         i.next();
         i.remove();
      }
   }
}

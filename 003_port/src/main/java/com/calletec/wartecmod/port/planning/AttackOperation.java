/*
 * Holds a timed plan of steps and converts it to and from NBT compounds for storage. A step can
 * hang off a parent step through after, starting offset ticks after the parent's accepted, actual
 * or completed time. validate checks limits and checks that every after chain ends without a
 * cycle, and dependsOn walks the same chains. read clips strings and list sizes and maps unknown
 * enum names to defaults, so bad saved data gives defaults rather than exceptions. resumeClock
 * must run when a paused operation continues, and template copies the plan into a fresh draft with
 * new ids.
 */
package com.calletec.wartecmod.port.planning;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagString;

public final class AttackOperation {
    /**
     * Upper bound on steps: validate rejects larger plans, read keeps only the first 256 saved
     * rows, and the plan builder refuses to grow a plan past it.
     */
    public static final int MAX_STEPS = 256;

    public enum State { DRAFT, RUNNING, PAUSED, COMPLETE, PARTIAL, CANCELLED }

    public enum Action { PREPARE, LAUNCH, TAKEOFF, RELEASE, OBSERVE, TRANSIT, HOLD, RETURN, DEFEND, ADVANCE, COVER, ESCORT, WITHDRAW }

    public enum Failure { WAIT, SKIP, STOP_BRANCH, STOP_ALL }

    public enum Phase { PENDING, WAITING, ACCEPTED, DONE, FAILED, SKIPPED, UNCERTAIN }

    public enum Event { ACCEPTED, ACTUAL, COMPLETE }

    public enum Condition { NONE, FRESH_INTEL, GROUP_READY, LINK_READY }

    public UUID id = UUID.randomUUID();
    public UUID author;
    public String scope = "", title = "", reason = "";
    public int revision;
    /**
     * started and pausedAt use -1 for unset; resumeClock treats pausedAt >= 0 as paused and adds
     * the pause length to clockOffset.
     */
    public long started = -1L, pausedAt = -1L, clockOffset;
    public double originX, originY, originZ;
    public State state = State.DRAFT;
    public final List<Step> steps = new ArrayList<Step>();

    public static final class Step {
        public UUID id = UUID.randomUUID();
        public String asset = "", group = "", reason = "";
        public Action action = Action.LAUNCH;
        public Failure failure = Failure.WAIT;
        public Phase phase = Phase.PENDING;
        public Event event = Event.ACTUAL;
        public UUID after;
        /**
         * A time of -1 means that event has not happened yet; eventTime returns it unchanged, so
         * resumeClock only uses parent times that are zero or more.
         */
        public long offset, deadline = 1200L, accepted = -1L, actual = -1L;
        public long completed = -1L, nextAttempt, pausedDelay, acceptedPause;
        /**
         * validate allows slot -1 to 63; when the builder reserves stores, a negative slot counts
         * against every slot of the asset.
         */
        public int x, y = 64, z, slot = -1, count = 1, interval = 20, emitted;
        public boolean arrival;
        public float facing;
        public int tacticalRadius = 8, lossLimit = 40;
        public Condition condition = Condition.NONE;
        public long intelAge = 1200L;
        public String conditionGroup = "";
        /**
         * Insertion order is kept, so write stores flights in the order they were added; read
         * restores at most 64 of them.
         */
        public final Set<UUID> flights = new LinkedHashSet<UUID>();
        public NBTTagList route = new NBTTagList();

        /**
         * PENDING, WAITING, ACCEPTED and UNCERTAIN are not terminal, so resumeClock still shifts
         * timers for those steps.
         */
        public boolean terminal() {
            return phase == Phase.DONE || phase == Phase.FAILED || phase == Phase.SKIPPED;
        }

        /**
         * Any requested value other than ACCEPTED or ACTUAL, null included, yields the completed
         * time.
         */
        public long eventTime(Event requested) {
            return requested == Event.ACCEPTED ? accepted
                    : requested == Event.ACTUAL ? actual : completed;
        }

        /**
         * After is written only when set, so read can restore null, and flights are stored as UUID
         * text that read parses back.
         */
        public NBTTagCompound write() {
            NBTTagCompound n = new NBTTagCompound();
            n.func_186854_a("Id", id);
            n.func_74778_a("Asset", asset);
            n.func_74778_a("Group", group);
            n.func_74778_a("Action", action.name());
            n.func_74778_a("Failure", failure.name());
            n.func_74778_a("Phase", phase.name());
            n.func_74778_a("Event", event.name());
            if (after != null) n.func_186854_a("After", after);
            n.func_74772_a("Offset", offset);
            n.func_74772_a("Deadline", deadline);
            n.func_74772_a("Accepted", accepted);
            n.func_74772_a("Actual", actual);
            n.func_74772_a("Completed", completed);
            n.func_74772_a("Retry", nextAttempt);
            n.func_74772_a("PausedDelay", pausedDelay);
            n.func_74772_a("AcceptedPause", acceptedPause);
            n.func_74768_a("X", x);
            n.func_74768_a("Y", y);
            n.func_74768_a("Z", z);
            n.func_74768_a("Slot", slot);
            n.func_74768_a("Count", count);
            n.func_74768_a("Interval", interval);
            n.func_74757_a("Arrival", arrival);
            n.func_74768_a("Emitted", emitted);
            n.func_74776_a("Facing", facing);
            n.func_74768_a("TacticalRadius", tacticalRadius);
            n.func_74768_a("LossLimit", lossLimit);
            n.func_74778_a("Reason", reason);
            n.func_74782_a("Route", route.func_74737_b());
            n.func_74778_a("Condition", condition.name());
            n.func_74772_a("IntelAge", intelAge);
            n.func_74778_a("ConditionGroup", conditionGroup);
            NBTTagList fs = new NBTTagList();
            for (UUID f : flights) fs.func_74742_a(new NBTTagString(f.toString()));
            n.func_74782_a("Flights", fs);
            return n;
        }

        /**
         * Missing keys fall back to the field initialiser values for deadline, the three event
         * times, slot, count, interval, tactical radius, loss limit and intel age; strings are
         * clipped to fixed lengths and unknown enum names take the same defaults as the fields.
         */
        public static Step read(NBTTagCompound n) {
            Step s = new Step();
            if (n.func_186855_b("Id")) s.id = n.func_186857_a("Id");
            s.asset = bounded(n.func_74779_i("Asset"), 180);
            s.group = bounded(n.func_74779_i("Group"), 40);
            s.action = value(Action.class, n.func_74779_i("Action"), Action.LAUNCH);
            s.failure = value(Failure.class, n.func_74779_i("Failure"), Failure.WAIT);
            s.phase = value(Phase.class, n.func_74779_i("Phase"), Phase.PENDING);
            s.event = value(Event.class, n.func_74779_i("Event"), Event.ACTUAL);
            s.after = n.func_186855_b("After") ? n.func_186857_a("After") : null;
            s.offset = n.func_74763_f("Offset");
            s.deadline = n.func_74764_b("Deadline") ? n.func_74763_f("Deadline") : 1200L;
            s.accepted = n.func_74764_b("Accepted") ? n.func_74763_f("Accepted") : -1L;
            s.actual = n.func_74764_b("Actual") ? n.func_74763_f("Actual") : -1L;
            s.completed = n.func_74764_b("Completed") ? n.func_74763_f("Completed") : -1L;
            s.nextAttempt = n.func_74763_f("Retry");
            s.pausedDelay = n.func_74763_f("PausedDelay");
            s.acceptedPause = n.func_74763_f("AcceptedPause");
            s.x = n.func_74762_e("X");
            s.y = n.func_74762_e("Y");
            s.z = n.func_74762_e("Z");
            s.slot = n.func_74764_b("Slot") ? n.func_74762_e("Slot") : -1;
            s.count = n.func_74764_b("Count") ? n.func_74762_e("Count") : 1;
            s.interval = n.func_74764_b("Interval") ? n.func_74762_e("Interval") : 20;
            s.arrival = n.func_74767_n("Arrival");
            s.emitted = n.func_74762_e("Emitted");
            s.facing = n.func_74760_g("Facing");
            s.tacticalRadius = n.func_74764_b("TacticalRadius") ? n.func_74762_e("TacticalRadius") : 8;
            s.lossLimit = n.func_74764_b("LossLimit") ? n.func_74762_e("LossLimit") : 40;
            s.reason = bounded(n.func_74779_i("Reason"), 240);
            s.condition = value(Condition.class, n.func_74779_i("Condition"), Condition.NONE);
            s.intelAge = n.func_74764_b("IntelAge") ? n.func_74763_f("IntelAge") : 1200L;
            s.conditionGroup = bounded(n.func_74779_i("ConditionGroup"), 40);
            // Only the first eight waypoints are kept, and each is rebuilt with only X, Y, Z, Hold
            // and Mode, so any other keys in a saved waypoint are dropped.
            NBTTagList route = n.func_150295_c("Route", 10);
            for (int i = 0; i < Math.min(8, route.func_74745_c()); i++) {
                NBTTagCompound r = route.func_150305_b(i), clean = new NBTTagCompound();
                for (String key : new String[] { "X", "Y", "Z", "Hold" })
                    clean.func_74768_a(key, r.func_74762_e(key));
                clean.func_74774_a("Mode", r.func_74771_c("Mode"));
                s.route.func_74742_a(clean);
            }
            NBTTagList fs = n.func_150295_c("Flights", 8);
            // At most 64 flight ids are read; entries that are not valid UUID text are skipped one
            // by one instead of failing the whole step.
            for (int i = 0; i < Math.min(64, fs.func_74745_c()); i++) {
                try { s.flights.add(UUID.fromString(fs.func_150307_f(i))); }
                catch (IllegalArgumentException ignored) {}
            }
            return s;
        }
    }

    /**
     * Linear search returning the first step with this id, or null; validate's duplicate check
     * means a valid plan has at most one match.
     */
    public Step step(UUID id) {
        for (Step s : steps) if (s.id.equals(id)) return s;
        return null;
    }

    /**
     * Returns an empty string when the plan passes, otherwise a short code for the first failed
     * check: access, steps, then per step duplicate, coordinates, limits, condition and route
     * points, and finally cycle or dependency from the chain walk.
     */
    public String validate() {
        if (scope.isEmpty() || author == null) return "access";
        if (steps.isEmpty() || steps.size() > MAX_STEPS) return "steps";
        Set<UUID> ids = new HashSet<UUID>();
        for (Step s : steps) {
            if (!ids.add(s.id)) return "duplicate";
            // The cast to long comes before abs because Math.abs(Integer.MIN_VALUE) stays negative
            // as an int and would slip past the bound. An empty asset is also reported as
            // coordinates.
            if (s.asset.isEmpty() || Math.abs((long) s.x) > 29999984L
                    || Math.abs((long) s.z) > 29999984L || s.y < 0 || s.y > 255)
                return "coordinates";
            if (s.count < 1 || s.count > 40 || s.slot < -1 || s.slot > 63
                    || s.interval < 1 || s.interval > 72_000 || s.offset < 0
                    || s.offset > 1_728_000L || s.deadline < 1 || s.deadline > 1_728_000L)
                return "limits";
            // && binds tighter than ||, so only GROUP_READY needs a non-blank conditionGroup;
            // intelAge must be 20 to 72000 for every condition.
            if (s.intelAge < 20 || s.intelAge > 72_000
                    || s.condition == Condition.GROUP_READY && s.conditionGroup.trim().isEmpty())
                return "condition";
            for (int i = 0; i < s.route.func_74745_c(); i++) {
                NBTTagCompound p = s.route.func_150305_b(i);
                // Route points must have Y of at least 1, while the step itself may use Y 0.
                if (Math.abs((long) p.func_74762_e("X")) > 29999984L
                        || Math.abs((long) p.func_74762_e("Z")) > 29999984L
                        || p.func_74762_e("Y") < 1 || p.func_74762_e("Y") > 255)
                    return "coordinates";
                // Mode may only be 0 or 1, and Hold must lie between 0 and 72000.
                if (p.func_74771_c("Mode") < 0 || p.func_74771_c("Mode") > 1
                        || p.func_74762_e("Hold") < 0 || p.func_74762_e("Hold") > 72_000)
                    return "limits";
            }
        }
        // Follows each step's after links up to a root. Seeing an id twice on one walk means a
        // cycle; an after id with no step means a broken dependency. Example: A after B and B
        // after A; the walk adds A, moves to B, adds B, moves to A, and the second add of A fails,
        // giving cycle.
        for (Step s : steps) {
            Set<UUID> path = new HashSet<UUID>();
            Step p = s;
            while (p.after != null) {
                if (!path.add(p.id)) return "cycle";
                p = step(p.after);
                if (p == null) return "dependency";
            }
        }
        return "";
    }

    /**
     * True when ancestor appears anywhere in s's after chain, not counting s itself. The visited
     * set ends the walk on a cycle with false, and a missing parent makes s null, which also ends
     * it.
     */
    public boolean dependsOn(Step s, UUID ancestor) {
        Set<UUID> visited = new HashSet<UUID>();
        for (; s != null && s.after != null && visited.add(s.id); s = step(s.after))
            if (s.after.equals(ancestor)) return true;
        return false;
    }

    /**
     * Author is omitted when null; steps are written in list order, which read restores.
     */
    public NBTTagCompound write() {
        NBTTagCompound n = new NBTTagCompound();
        n.func_186854_a("Id", id);
        if (author != null) n.func_186854_a("Author", author);
        n.func_74778_a("Scope", scope);
        n.func_74778_a("Title", title);
        n.func_74768_a("Revision", revision);
        n.func_74772_a("Started", started);
        n.func_74772_a("PausedAt", pausedAt);
        n.func_74772_a("ClockOffset", clockOffset);
        n.func_74778_a("State", state.name());
        n.func_74778_a("Reason", reason);
        n.func_74780_a("OriginX", originX);
        n.func_74780_a("OriginY", originY);
        n.func_74780_a("OriginZ", originZ);
        NBTTagList list = new NBTTagList();
        for (Step s : steps) list.func_74742_a(s.write());
        n.func_74782_a("Steps", list);
        return n;
    }

    /**
     * Only the first MAX_STEPS rows are read; missing Started and PausedAt stay -1, so a loaded
     * plan does not look paused.
     */
    public static AttackOperation read(NBTTagCompound n) {
        AttackOperation o = new AttackOperation();
        if (n.func_186855_b("Id")) o.id = n.func_186857_a("Id");
        o.author = n.func_186855_b("Author") ? n.func_186857_a("Author") : null;
        o.scope = bounded(n.func_74779_i("Scope"), 100);
        o.title = bounded(n.func_74779_i("Title"), 64);
        o.reason = bounded(n.func_74779_i("Reason"), 240);
        o.revision = n.func_74762_e("Revision");
        o.started = n.func_74764_b("Started") ? n.func_74763_f("Started") : -1L;
        o.clockOffset = n.func_74763_f("ClockOffset");
        o.pausedAt = n.func_74764_b("PausedAt") ? n.func_74763_f("PausedAt") : -1L;
        o.state = value(State.class, n.func_74779_i("State"), State.DRAFT);
        o.originX = n.func_74769_h("OriginX");
        o.originY = n.func_74769_h("OriginY");
        o.originZ = n.func_74769_h("OriginZ");
        NBTTagList rows = n.func_150295_c("Steps", 10);
        for (int i = 0; i < Math.min(MAX_STEPS, rows.func_74745_c()); i++)
            o.steps.add(Step.read(rows.func_150305_b(i)));
        return o;
    }

    /**
     * Call with the current time when a pause ends. The pause length is added to clockOffset, to
     * acceptedPause of ACCEPTED steps and to pending retry times. Example: paused at 100, a parent
     * completes at 130, resume at 200; clockOffset grows by 100 and a waiting child's pausedDelay
     * by 200 - max(100, 130) = 70.
     */
    public void resumeClock(long now) {
        if (pausedAt >= 0L) {
            long delta = Math.max(0L, now - pausedAt);
            clockOffset += delta;
            for (Step step : steps) {
                Step parent = step.after == null ? null : step(step.after);
                // Skips terminal and ACCEPTED steps and steps whose parent event is still -1; a
                // parent event later than now adds 0 through the max.
                if (parent != null && !step.terminal() && step.phase != Phase.ACCEPTED
                        && parent.eventTime(step.event) >= 0L) {
                    step.pausedDelay += Math.max(0L,
                            now - Math.max(pausedAt, parent.eventTime(step.event)));
                }
                if (step.phase == Phase.ACCEPTED) step.acceptedPause += delta;
                // A nextAttempt of 0 marks no pending retry, so only positive retry times are
                // shifted.
                if (step.nextAttempt > 0L) step.nextAttempt += delta;
            }
        }
        // Cleared even when no pause was recorded, so repeated calls do nothing more.
        pausedAt = -1L;
    }

    /**
     * Copies through write and read, so read's clipping applies to the copy, then resets run state
     * and gives every step a new id. Coordinates, routes, offsets and conditions are kept.
     */
    public AttackOperation template() {
        AttackOperation c = read(write());
        c.id = UUID.randomUUID();
        c.revision = 0;
        c.started = c.pausedAt = -1L;
        c.clockOffset = 0L;
        c.state = State.DRAFT;
        c.reason = "";
        Map<UUID, UUID> ids = new HashMap<UUID, UUID>();
        for (Step s : c.steps) {
            UUID old = s.id;
            s.id = UUID.randomUUID();
            ids.put(old, s.id);
            s.phase = Phase.PENDING;
            s.accepted = s.actual = s.completed = -1L;
            s.emitted = 0;
            s.flights.clear();
            s.reason = "";
            s.nextAttempt = s.pausedDelay = s.acceptedPause = 0L;
        }
        // Dependencies are remapped through the old-to-new id map so chains hold inside the copy;
        // an after id not found in the copy becomes null.
        for (Step s : c.steps) if (s.after != null) s.after = ids.get(s.after);
        return c;
    }

    /**
     * Keeps the first max characters; a null string throws NullPointerException.
     */
    public static String bounded(String s, int max) { return s.length() > max ? s.substring(0, max) : s; }

    /**
     * Names must match a constant exactly, case included; an empty or unknown name returns the
     * fallback.
     */
    private static <E extends Enum<E>> E value(Class<E> type, String s, E fallback) {
        try { return Enum.valueOf(type, s); } catch (IllegalArgumentException e) { return fallback; }
    }
}

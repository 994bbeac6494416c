/*
 * A soldier's progression record: role qualifications, practice per skill, profession points per
 * role, merit totals, education, courses and rank, with NBT saving and loading. award and
 * awardOnce raise merit and practice under rate limits kept in recent. startCourse begins a
 * course, study advances it and raises education, and promotionReason and promote check education,
 * merit and command against fixed tables. read starts from create, so a tag without Version yields
 * the defaults derived from the UUID and the legacy value.
 */
package com.calletec.wartecmod.port.garrison;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.util.math.MathHelper;

public final class SoldierProfile {
    private final EnumSet<GarrisonRole> qualifications = EnumSet.noneOf(GarrisonRole.class);
    public boolean qualified(GarrisonRole role) { return qualifications.contains(role); }
    /**
     * Raises education to at least 1, this role's profession points to at least 75, and handling,
     * shooting and composure practice to at least 50; higher values are kept.
     */
    public void qualify(GarrisonRole role) { qualifications.add(role); education = Math.max(1, education); professions.put(role, Math.max(75, professions.getOrDefault(role, 0))); for (Skill skill : new Skill[]{Skill.HANDLING, Skill.SHOOTING, Skill.COMPOSURE}) practice[skill.ordinal()] = Math.max(50, practice[skill.ordinal()]); }
    /**
     * Indexed by Skill ordinal. practice, award and study never raise the PROFESSION slot;
     * profession points live per role in professions.
     */
    private final int[] practice = new int[Skill.values().length];
    private final EnumMap<GarrisonRole,Integer> professions = new EnumMap<GarrisonRole,Integer>(GarrisonRole.class);
    /**
     * Keyed "kind:id"; each value is {window start, amount granted in the window, time of last
     * grant}. Insertion order lets award evict the oldest keys.
     */
    private final LinkedHashMap<String,long[]> recent = new LinkedHashMap<String,long[]>();
    public int appearance, uniform, legacyExperience, combat, service, command;
    public int education, course, courseProgress, fatigue, stress;
    public Rank rank = Rank.PRIVATE;
    public long lastAward = -100, lastCare = -100;

    public static SoldierProfile create(UUID key, int legacy) {
        SoldierProfile profile = new SoldierProfile();
        // floorMod keeps appearance in 0 to 11 and uniform in 0 to 2, even for negative hashes.
        profile.appearance = Math.floorMod(key.hashCode(), 12);
        profile.uniform = Math.floorMod((int)key.getMostSignificantBits(), 3);
        profile.legacyExperience = MathHelper.func_76125_a(legacy, 0, 300);
        // Shooting practice starts at a fifth of legacy experience, so 300 gives 60.
        profile.practice[Skill.SHOOTING.ordinal()] = profile.legacyExperience / 5;
        return profile;
    }

    /**
     * A floor of 20 for leadership or 35 otherwise, plus a fifth of the points earned, capped at
     * 90. For example, 200 shooting practice gives 75, and 275 or more reaches the cap.
     */
    public int skill(Skill name, GarrisonRole role) { int floor = name == Skill.LEADERSHIP ? 20 : 35; int earned = name == Skill.PROFESSION ? professions.getOrDefault(role, 0) : practice[name.ordinal()]; return Math.min(90, floor + earned / 5); }
    /**
     * Each call adds 0 to 5 whatever value is passed, and the total stops at 400; PROFESSION is
     * ignored.
     */
    public void practice(Skill name, int value) { if (name != Skill.PROFESSION) practice[name.ordinal()] = Math.min(400, practice[name.ordinal()] + Math.max(0, Math.min(5, value))); }
    public int merit() { return combat + service + command; }

    /**
     * Grants at most 5 per call and 30 per kind:id within a 2400 window, with at least 20 between
     * grants; returns the amount granted, or 0 when refused.
     */
    public int award(String kind, String id, int desired, long time, Skill practicedSkill, GarrisonRole role) {
        if (desired <= 0 || time < 0) return 0;
        String key = kind + ":" + id; long[] item = recent.get(key);
        // A new or expired window records its last grant as -100, so its first grant is never
        // blocked by the 20 gap.
        if (item == null || time - item[0] >= 2400L) recent.put(key, item = new long[]{time, 0, -100});
        if (time < item[2] || time - item[2] < 20 || item[1] >= 30L) return 0;
        // With 28 already granted and desired 10, amount is min(5, 2) = 2, which fills the window
        // to 30.
        int amount = Math.min(Math.min(5, desired), 30 - (int) item[1]); item[1] += amount; item[2] = time;
        while (recent.size() > 64) recent.remove(recent.keySet().iterator().next());
        // Any kind other than combat or command counts as service; each total stops at 1000000.
        if (kind.equals("combat")) combat = Math.min(1000000, combat + amount); else if (kind.equals("command")) command = Math.min(1000000, command + amount); else service = Math.min(1000000, service + amount);
        if (practicedSkill == Skill.PROFESSION) professions.put(role, Math.min(400, professions.getOrDefault(role, 0) + amount)); else practice[practicedSkill.ordinal()] = Math.min(400, practice[practicedSkill.ordinal()] + amount);
        lastAward = time; return amount;
    }

    /**
     * Only level education+1, between 1 and 3, with no course running; education 1 permits exactly
     * level 2.
     */
    public boolean startCourse(int level) { if (course != 0 || level < 1 || level > 3 || level > education + 1 || level <= education) return false; course = level; courseProgress = 0; return true; }

    /**
     * Setting the window's amount to 30 blocks further grants for this kind:id until its 2400
     * window expires.
     */
    public int awardOnce(String kind, String id, int desired, long time, Skill practicedSkill, GarrisonRole role) { int amount = award(kind, id, desired, time, practicedSkill, role); if (amount > 0) recent.get(kind + ":" + id)[1] = 30L; return amount; }

    public boolean study(GarrisonRole role, int ticks) {
        // Each call adds 0 to 20; a course needs 600 times its level, so level 3 needs 1800, the
        // same bound read uses for CourseProgress.
        if (course == 0) return false; courseProgress += Math.max(0, Math.min(20, ticks)); if (courseProgress < 600 * course) return false;
        education = Math.max(education, course);
        // Raises non-profession practice and this role's profession points to at least 25 per
        // education level; at education 3 that is 75.
        for (Skill skill : Skill.values()) if (skill != Skill.PROFESSION) practice[skill.ordinal()] = Math.max(practice[skill.ordinal()], Math.min(125, education * 25));
        professions.put(role, Math.max(professions.getOrDefault(role, 0), education * 25));
        course = 0; courseProgress = 0; return true;
    }
    /**
     * Returns an empty string when promotable, else "course", "merit" or "rank_max". Tables are
     * indexed by the next rank's ordinal; CORPORAL needs education 1, SERGEANT 2, higher ranks 3.
     * Becoming LIEUTENANT needs education 3, merit 90 and command 15.
     */
    public String promotionReason() { int next = rank.ordinal() + 1; if (next >= Rank.values().length) return "rank_max"; int[] requiredMerit = {0,20,50,90,160,260,400}; int[] requiredCommand = {0,0,0,15,40,90,160}; int requiredCourse = next < 2 ? 1 : next == 2 ? 2 : 3; if (education < requiredCourse) return "course"; if (merit() < requiredMerit[next] || command < requiredCommand[next]) return "merit"; return ""; }
    /**
     * The empty-reason check rules out the top rank, so the next ordinal is always in range.
     */
    public boolean promote() { if (!promotionReason().isEmpty()) return false; rank = Rank.values()[rank.ordinal() + 1]; return true; }

    /**
     * write also saves the recent rate-limit windows; snapshot leaves them out.
     */
    public net.minecraft.nbt.NBTTagCompound write() { return write(true); }
    public net.minecraft.nbt.NBTTagCompound snapshot() { return write(false); }
    private net.minecraft.nbt.NBTTagCompound write(boolean includeRecent) { net.minecraft.nbt.NBTTagCompound result = new net.minecraft.nbt.NBTTagCompound(); result.func_74768_a("Version",2); net.minecraft.nbt.NBTTagList jobs = new net.minecraft.nbt.NBTTagList(); for (GarrisonRole job : qualifications) jobs.func_74742_a(new net.minecraft.nbt.NBTTagString(job.name())); result.func_74782_a("Qualifications",jobs);
        result.func_74768_a("Appearance",appearance); result.func_74768_a("Uniform",uniform); result.func_74778_a("Rank",rank.name()); result.func_74768_a("Legacy",legacyExperience); result.func_74768_a("Combat",combat); result.func_74768_a("Service",service); result.func_74768_a("Command",command); result.func_74768_a("Education",education); result.func_74768_a("Course",course); result.func_74768_a("CourseProgress",courseProgress); result.func_74768_a("Fatigue",fatigue); result.func_74768_a("Stress",stress); result.func_74772_a("LastAward",lastAward); result.func_74772_a("LastCare",lastCare);
        for (Skill name : Skill.values()) result.func_74768_a(name.name(),practice[name.ordinal()]); for (GarrisonRole job : GarrisonRole.values()) result.func_74768_a("Job_" + job.name(),professions.getOrDefault(job,0));
        if (!includeRecent) return result; net.minecraft.nbt.NBTTagList list = new net.minecraft.nbt.NBTTagList();
        for (Map.Entry<String,long[]> item : recent.entrySet()) { net.minecraft.nbt.NBTTagCompound tag = new net.minecraft.nbt.NBTTagCompound(); tag.func_74778_a("Key",item.getKey()); tag.func_74772_a("Start",item.getValue()[0]); tag.func_74772_a("Amount",item.getValue()[1]); tag.func_74772_a("Last",item.getValue()[2]); list.func_74742_a(tag); }
        result.func_74782_a("Recent",list); return result; }

    public static SoldierProfile read(net.minecraft.nbt.NBTTagCompound tag, UUID key, int legacy) {
        // Without a Version key the profile keeps create's defaults; with one, stored skills
        // override the legacy shooting seed.
        SoldierProfile profile = create(key, legacy); if (!tag.func_74764_b("Version")) return profile;
        // Unknown role names are skipped, and at most as many entries are read as there are roles.
        net.minecraft.nbt.NBTTagList jobs = tag.func_150295_c("Qualifications", 8); for (int index = 0; index < Math.min(GarrisonRole.values().length, jobs.func_74745_c()); index++) try { profile.qualifications.add(GarrisonRole.valueOf(jobs.func_150307_f(index))); } catch (Exception ignored) {}
        // rank stays PRIVATE when the stored name matches no Rank.
        profile.appearance = MathHelper.func_76125_a(tag.func_74762_e("Appearance"), 0, 11); profile.uniform = MathHelper.func_76125_a(tag.func_74762_e("Uniform"), 0, 2); try { profile.rank = Rank.valueOf(tag.func_74779_i("Rank")); } catch (IllegalArgumentException ignored) {} profile.legacyExperience = MathHelper.func_76125_a(tag.func_74762_e("Legacy"), 0, 300); profile.combat = bounded(tag,"Combat"); profile.service = bounded(tag,"Service"); profile.command = bounded(tag,"Command"); profile.education = MathHelper.func_76125_a(tag.func_74762_e("Education"),0,3); profile.course = MathHelper.func_76125_a(tag.func_74762_e("Course"),0,3); profile.courseProgress = MathHelper.func_76125_a(tag.func_74762_e("CourseProgress"),0,1800); profile.fatigue = MathHelper.func_76125_a(tag.func_74762_e("Fatigue"),0,100); profile.stress = MathHelper.func_76125_a(tag.func_74762_e("Stress"),0,100); profile.lastAward = tag.func_74763_f("LastAward"); profile.lastCare = tag.func_74763_f("LastCare"); for (Skill name : Skill.values()) profile.practice[name.ordinal()] = MathHelper.func_76125_a(tag.func_74762_e(name.name()),0,400); for (GarrisonRole job : GarrisonRole.values()) profile.professions.put(job, MathHelper.func_76125_a(tag.func_74762_e("Job_" + job.name()),0,400));
        // At most 64 windows are restored, matching award's limit. Keys over 120 characters are
        // dropped, and amounts are kept within 0 to 30.
        net.minecraft.nbt.NBTTagList list = tag.func_150295_c("Recent", 10); for (int index = 0; index < Math.min(64, list.func_74745_c()); index++) { net.minecraft.nbt.NBTTagCompound item = list.func_150305_b(index); String name = item.func_74779_i("Key"); if (name.length() <= 120) profile.recent.put(name,new long[]{item.func_74763_f("Start"),Math.max(0L,Math.min(30L,item.func_74763_f("Amount"))),item.func_74763_f("Last")}); }
        return profile; }
    private static int bounded(net.minecraft.nbt.NBTTagCompound tag, String name) { return MathHelper.func_76125_a(tag.func_74762_e(name), 0, 1000000); }
    public enum Skill { SHOOTING,HANDLING,TACTICS,OBSERVATION,ENDURANCE,COMPOSURE,PROFESSION,LEADERSHIP }
    /**
     * Constant order is promotion order and indexes the tables in promotionReason; saves store
     * names, not ordinals.
     */
    public enum Rank { PRIVATE,CORPORAL,SERGEANT,LIEUTENANT,CAPTAIN,MAJOR,COLONEL }
}

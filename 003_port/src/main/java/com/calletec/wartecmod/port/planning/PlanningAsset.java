/*
 * Holds a snapshot of one plannable unit, covering its identity, scope, position, readiness,
 * ammunition, power and stores, and converts it to and from NBT. OperationScheduler reads ammo as
 * the rounds available to LAUNCH and RELEASE steps, and allows tells whether an action is offered.
 */
package com.calletec.wartecmod.port.planning;

import java.util.Arrays;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

public final class PlanningAsset {
   public String key = "";
   public String scope = "";
   public String name = "";
   public String kind = "";
   public String state = "";
   /**
    * Comma-separated Action enum names, read by allows.
    */
   public String actions = "";
   public String readyReason = "";
   public int dimension;
   /**
    * OperationScheduler.validate compares this with the summed LAUNCH and RELEASE counts of an
    * operation, and returns "empty" when the sum is larger.
    */
   public int ammo;
   public int range;
   public int tier;
   public double x;
   public double y;
   public double z;
   public long seen;
   public long power;
   public long launchPowerMinimum;
   public long launchPowerCost;
   public float health;
   public float capacity;
   public boolean loaded;
   public boolean defense;
   public boolean attack;
   public boolean network;
   public boolean airborne;
   public boolean oneWay;
   /**
    * Holds compound tags; write and read each copy the list, so a written tag and this asset never
    * share one list.
    */
   public NBTTagList stores = new NBTTagList();

   /**
    * Matches the action's name exactly and case-sensitively against the split list. Spaces are not
    * trimmed, and an empty actions string allows no action.
    */
   public boolean allows(AttackOperation.Action action) {
      return Arrays.asList(this.actions.split(",")).contains(action.name());
   }

   /**
    * Each field goes under its own key, and read takes back the same keys, so a written asset
    * round-trips.
    */
   public NBTTagCompound write() {
      NBTTagCompound n = new NBTTagCompound();
      n.func_74778_a("Key", this.key);
      n.func_74778_a("Scope", this.scope);
      n.func_74778_a("Name", this.name);
      n.func_74778_a("Kind", this.kind);
      n.func_74778_a("ReadyReason", this.readyReason);
      n.func_74778_a("State", this.state);
      n.func_74778_a("Actions", this.actions);
      n.func_74768_a("Dimension", this.dimension);
      n.func_74768_a("Ammo", this.ammo);
      n.func_74768_a("Range", this.range);
      n.func_74768_a("Tier", this.tier);
      n.func_74780_a("X", this.x);
      n.func_74780_a("Y", this.y);
      n.func_74780_a("Z", this.z);
      n.func_74772_a("Seen", this.seen);
      n.func_74772_a("Power", this.power);
      n.func_74776_a("Health", this.health);
      n.func_74776_a("Capacity", this.capacity);
      n.func_74757_a("Loaded", this.loaded);
      n.func_74757_a("Defense", this.defense);
      n.func_74757_a("Attack", this.attack);
      n.func_74757_a("Network", this.network);
      n.func_74757_a("Airborne", this.airborne);
      n.func_74757_a("OneWay", this.oneWay);
      n.func_74782_a("Stores", this.stores.func_74737_b());
      n.func_74772_a("LaunchPowerMinimum", this.launchPowerMinimum);
      n.func_74772_a("LaunchPowerCost", this.launchPowerCost);
      return n;
   }

   /**
    * Absent keys read as 0, false or an empty string, so a tag without LaunchPowerMinimum or
    * LaunchPowerCost still loads with 0 there. Stores keeps only compound entries.
    */
   public static PlanningAsset read(NBTTagCompound n) {
      PlanningAsset a = new PlanningAsset();
      a.oneWay = n.func_74767_n("OneWay");
      a.key = n.func_74779_i("Key");
      a.scope = n.func_74779_i("Scope");
      a.name = n.func_74779_i("Name");
      a.kind = n.func_74779_i("Kind");
      a.readyReason = n.func_74779_i("ReadyReason");
      a.state = n.func_74779_i("State");
      a.actions = n.func_74779_i("Actions");
      a.dimension = n.func_74762_e("Dimension");
      a.ammo = n.func_74762_e("Ammo");
      a.range = n.func_74762_e("Range");
      a.tier = n.func_74762_e("Tier");
      a.x = n.func_74769_h("X");
      a.y = n.func_74769_h("Y");
      a.z = n.func_74769_h("Z");
      a.seen = n.func_74763_f("Seen");
      a.power = n.func_74763_f("Power");
      a.health = n.func_74760_g("Health");
      a.capacity = n.func_74760_g("Capacity");
      a.loaded = n.func_74767_n("Loaded");
      a.defense = n.func_74767_n("Defense");
      a.attack = n.func_74767_n("Attack");
      a.network = n.func_74767_n("Network");
      a.airborne = n.func_74767_n("Airborne");
      a.stores = n.func_150295_c("Stores", 10).func_74737_b();
      a.launchPowerMinimum = n.func_74763_f("LaunchPowerMinimum");
      a.launchPowerCost = n.func_74763_f("LaunchPowerCost");
      return a;
   }
}

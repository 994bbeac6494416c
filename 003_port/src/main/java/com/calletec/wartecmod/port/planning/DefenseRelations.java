/*
 * Keeps per-world lists of friendly teams and saves them with the world. get resolves to the
 * storage of the server's dimension 0 world when a server exists, so every dimension shares one
 * instance. Friendship is one-way: a team counts another as friendly only when that name is in its
 * own set, and every non-empty team is friendly to itself. Team names are normalized at every
 * entry point, and the store is capped at 128 teams with 32 friends each.
 */
package com.calletec.wartecmod.port.planning;

import com.calletec.wartecmod.port.integration.OwnerTeamNbt;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagString;
import net.minecraft.world.World;
import net.minecraft.world.storage.MapStorage;
import net.minecraft.world.storage.WorldSavedData;

public final class DefenseRelations extends WorldSavedData {
   private static final String NAME = "wartech_defense_relations";
   /**
    * Maps each normalized team to its friends in insertion order, which is also the order that
    * list() and saving produce.
    */
   private final Map<String, Set<String>> friends = new LinkedHashMap();

   public DefenseRelations() {
      super("wartech_defense_relations");
   }

   /**
    * The world storage uses this String constructor when it loads the data by name.
    */
   public DefenseRelations(String name) {
      super(name);
   }

   public static DefenseRelations get(World world) {
      // Looks the data up on dimension 0 of the server when there is one, else on the given world;
      // a new instance is registered on first use so later calls return it.
      World root = world.func_73046_m() == null ? world : world.func_73046_m().func_71218_a(0);
      if (root == null) {
         root = world;
      }

      MapStorage maps = root.func_175693_T();
      DefenseRelations data = (DefenseRelations)maps.func_75742_a(DefenseRelations.class, "wartech_defense_relations");
      if (data == null) {
         data = new DefenseRelations();
         maps.func_75745_a("wartech_defense_relations", data);
      }

      return data;
   }

   public boolean friendly(String team, String other) {
      team = OwnerTeamNbt.normalize(team);
      other = OwnerTeamNbt.normalize(other);
      // An empty name on either side is never friendly, not even to itself.
      return !team.isEmpty() && !other.isEmpty() && (team.equals(other) || ((Set)this.friends.getOrDefault(team, Collections.emptySet())).contains(other));
   }

   /**
    * Returns "" on success and also when removing from a team that has no set. Returns "team" when
    * either name is empty or both are the same, and "archive_full" when a new team would pass 128
    * or a new friend would pass 32. Re-adding an existing friend at the limit still succeeds.
    * Removing leaves the emptied set in place, so that team still counts toward 128.
    */
   public String change(String team, String other, boolean add) {
      team = OwnerTeamNbt.normalize(team);
      other = OwnerTeamNbt.normalize(other);
      if (!team.isEmpty() && !other.isEmpty() && !team.equals(other)) {
         Set<String> list = (Set)this.friends.get(team);
         if (list == null) {
            if (!add) {
               return "";
            }

            if (this.friends.size() >= 128) {
               return "archive_full";
            }

            list = new LinkedHashSet();
            this.friends.put(team, list);
         }

         if (add) {
            if (list.size() >= 32 && !list.contains(other)) {
               return "archive_full";
            }

            list.add(other);
         } else {
            list.remove(other);
         }

         this.func_76185_a();
         return "";
      } else {
         return "team";
      }
   }

   public NBTTagList list(String team) {
      NBTTagList n = new NBTTagList();
      Iterator names = ((Set)this.friends.getOrDefault(OwnerTeamNbt.normalize(team), Collections.emptySet())).iterator();

      while(names.hasNext()) {
         String s = (String)names.next();
         n.func_74742_a(new NBTTagString(s));
      }

      return n;
   }

   /**
    * Rebuilds the map through change, so loaded rows are normalized and the same limits apply:
    * only the first 128 rows and 32 friends per row are read, and empty or self entries are
    * dropped.
    */
   public void func_76184_a(NBTTagCompound n) {
      this.friends.clear();
      NBTTagList rows = n.func_150295_c("Teams", 10);

      int i;
      for(i = 0; i < Math.min(128, rows.func_74745_c()); ++i) {
         NBTTagCompound row = rows.func_150305_b(i);
         String team = OwnerTeamNbt.normalize(row.func_74779_i("Team"));
         NBTTagList list = row.func_150295_c("Friends", 8);

         for(int j = 0; j < Math.min(32, list.func_74745_c()); ++j) {
            this.change(team, list.func_150307_f(j), true);
         }
      }

   }

   /**
    * Writes one compound per team with its name and friend list, including teams whose sets are
    * now empty.
    */
   public NBTTagCompound func_189551_b(NBTTagCompound n) {
      NBTTagList rows = new NBTTagList();
      Iterator teams = this.friends.keySet().iterator();

      while(teams.hasNext()) {
         String team = (String)teams.next();
         NBTTagCompound row = new NBTTagCompound();
         row.func_74778_a("Team", team);
         row.func_74782_a("Friends", this.list(team));
         rows.func_74742_a(row);
      }

      n.func_74782_a("Teams", rows);
      return n;
   }
}

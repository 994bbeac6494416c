/*
 * Holds one scope's reported terrain cells, keyed by 16-block cell coordinates packed into a long,
 * and its tracked contacts as NBT tags. Both are insertion-ordered maps that drop their oldest
 * entries when over the cap. contact snapshots the known cells around the contact and keeps up to
 * 12 earlier states as history, and resurvey and markUnconfirmed turn contacts unconfirmed. write
 * strips the per-contact history and patches for storage, viewport builds a bounded view around a
 * point, and read rebuilds both maps from the stored lists.
 */
package com.calletec.wartecmod.port.planning;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

/** Terrain cells and contacts shared within one scope. */
public final class TeamIntelData {

    /**
     * Caps enforced by trim on every insert and by read when loading.
     */
    public static final int MAX_CELLS = 4096;
    public static final int MAX_CONTACTS = 256;
    public final LinkedHashMap<Long, NBTTagCompound> cells = new LinkedHashMap<Long, NBTTagCompound>();
    public final LinkedHashMap<String, NBTTagCompound> contacts = new LinkedHashMap<String, NBTTagCompound>();

    public void cell(int x, int z, int height, int color, long tick, String sensor, UUID source) {
        // x fills the high 32 bits and z the low 32. Masking z keeps a negative z from overwriting
        // x, so x=1, z=-1 packs to 0x00000001FFFFFFFF.
        long key = ((long) x << 32) | (z & 0xFFFFFFFFL);
        NBTTagCompound cell = new NBTTagCompound();
        cell.func_74768_a("X", x); cell.func_74768_a("Z", z);
        cell.func_74768_a("Height", height); cell.func_74768_a("Color", color);
        cell.func_74772_a("Seen", tick); cell.func_74778_a("Sensor", sensor);
        cell.func_186854_a("Source", source);
        // Removing before putting moves a re-reported cell to the end, so trim evicts the cell
        // reported longest ago.
        cells.remove(key); cells.put(key, cell); trim(cells, MAX_CELLS);
    }

    public void contact(String key, String name, String kind, double x, double y, double z,
            float quality, long tick, String sensor, UUID source) {
        NBTTagCompound contact = new NBTTagCompound();
        contact.func_74778_a("Key", key);
        contact.func_74778_a("Name", name); contact.func_74778_a("Kind", kind);
        contact.func_74780_a("X", x); contact.func_74780_a("Y", y); contact.func_74780_a("Z", z);
        contact.func_74776_a("Quality", quality); contact.func_74772_a("Seen", tick);
        contact.func_74778_a("Sensor", sensor); contact.func_186854_a("Source", source);
        contact.func_74757_a("Confirmed", true);
        // Snapshot of the known 4x4 cells (64x64 blocks) around the contact.
        int patchX = Math.floorDiv((int) Math.floor(x), 16) - 1;
        int patchZ = Math.floorDiv((int) Math.floor(z), 16) - 1;
        // Unknown cells keep colour 0 and height 0, with an age of -1 to mark them as unknown.
        int[] patch = new int[16]; int[] patchHeights = new int[16];
        int[] patchAges = new int[16]; Arrays.fill(patchAges, -1);
        for (int row = 0; row < 4; row++) for (int col = 0; col < 4; col++) {
            long cellKey = ((long) (patchX + col) << 32) | ((patchZ + row) & 0xFFFFFFFFL);
            NBTTagCompound cell = cells.get(cellKey);
            // Cells seen after this report's tick are left out.
            if (cell != null && cell.func_74763_f("Seen") <= tick) {
                int at = row * 4 + col; patch[at] = cell.func_74762_e("Color");
                patchHeights[at] = cell.func_74762_e("Height");
                // The age is the number of ticks since the cell was seen, clamped into the int
                // range.
                patchAges[at] = (int) Math.min(Integer.MAX_VALUE,
                        Math.max(0L, tick - cell.func_74763_f("Seen")));
            }
        }
        contact.func_74768_a("PatchX", patchX); contact.func_74768_a("PatchZ", patchZ);
        contact.func_74783_a("Patch", patch); contact.func_74783_a("PatchHeights", patchHeights);
        contact.func_74783_a("PatchAges", patchAges);
        NBTTagCompound previousContact = contacts.get(key);
        if (previousContact != null) {
            // The previous history is copied, so changing it leaves the stored tag alone; a
            // contact without history starts from an empty list.
            NBTTagList history = previousContact.func_150295_c("History", 10).func_74737_b();
            // A gap of 200 ticks or more since the last sighting counts as an interruption.
            boolean interruption = tick - previousContact.func_74763_f("Seen") >= 200L
                    || !previousContact.func_74767_n("Confirmed");
            boolean movedEnough = Math.hypot(x - previousContact.func_74769_h("X"),
                    z - previousContact.func_74769_h("Z")) >= 8.0D;
            // Only a gap in sighting, a lost confirmation or real movement adds a history entry.
            if (interruption || movedEnough) {
                NBTTagCompound old = previousContact.func_74737_b();
                old.func_82580_o("History");
                // History holds at most 12 entries, with the oldest dropped first.
                if (history.func_74745_c() >= 12) history.func_74744_a(0);
                history.func_74742_a(old);
            }
            // History is carried forward even when no entry was added; a first report has no
            // History tag.
            contact.func_74782_a("History", history);
        }
        // Re-inserting moves the contact to the end, so trim drops the contact updated longest
        // ago.
        contacts.remove(key); contacts.put(key, contact); trim(contacts, MAX_CONTACTS);
    }

    /** Contacts in the surveyed cell that were not seen again become unconfirmed, except aircraft and missiles. */
    public void resurvey(int cellX, int cellZ, Set<String> present, long tick) {
        // A contact's cell is derived with the same floorDiv by 16 used for cell keys.
        for (NBTTagCompound contact : contacts.values()) {
            String kind = contact.func_74779_i("Kind");
            if (Math.floorDiv((int) Math.floor(contact.func_74769_h("X")), 16) == cellX
                    && Math.floorDiv((int) Math.floor(contact.func_74769_h("Z")), 16) == cellZ
                    && !present.contains(contact.func_74779_i("Key"))
                    && !"aircraft".equals(kind) && !"missile".equals(kind))
                rememberAbsence(contact, tick);
        }
    }

    public void markUnconfirmed(String key, long tick) {
        NBTTagCompound contact = contacts.get(key);
        // Reports older than the last sighting or the last check are ignored; a missing Checked
        // tag reads as 0.
        if (contact != null && tick >= Math.max(contact.func_74763_f("Seen"),
                contact.func_74763_f("Checked"))) rememberAbsence(contact, tick);
    }

    private static void rememberAbsence(NBTTagCompound contact, long tick) {
        // Only a confirmed contact pushes its state into history, so repeated absences don't fill
        // it, though Checked is still updated.
        if (contact.func_74767_n("Confirmed")) {
            NBTTagList history = contact.func_150295_c("History", 10); NBTTagCompound old = contact.func_74737_b();
            old.func_82580_o("History"); if (history.func_74745_c() >= 12) history.func_74744_a(0);
            history.func_74742_a(old); contact.func_74782_a("History", history);
        }
        contact.func_74757_a("Confirmed", false); contact.func_74772_a("Checked", tick);
    }

    public NBTTagCompound write() {
        NBTTagCompound result = new NBTTagCompound(); NBTTagList cellList = new NBTTagList(), contactList = new NBTTagList();
        for (NBTTagCompound cell : cells.values()) cellList.func_74742_a(cell.func_74737_b());
        for (NBTTagCompound contact : contacts.values()) {
            NBTTagCompound row = contact.func_74737_b();
            // History and patch arrays are stored in memory only and are lost on save.
            for (String key : new String[] {"History", "Patch", "PatchHeights", "PatchAges"})
                row.func_82580_o(key);
            contactList.func_74742_a(row);
        }
        result.func_74782_a("Cells", cellList); result.func_74782_a("Contacts", contactList);
        return result;
    }

    public NBTTagCompound viewport(double x, double z, int halfX) {
        NBTTagCompound result = new NBTTagCompound(); NBTTagList cellList = new NBTTagList(), contactList = new NBTTagList();
        // Known cell colours are sampled over a 48x27 grid whose z span is scaled by 180/320;
        // cells never reported stay 0.
        int[] terrain = new int[48 * 27];
        // Samples known cell colours over a 48x27 grid covering the view.
        for (int row = 0; row < 27; row++) for (int col = 0; col < 48; col++) {
            int wx = (int) Math.floor(x + (((col + 0.5) / 48.0) - 0.5) * halfX * 2.0);
            int wz = (int) Math.floor(z + (((row + 0.5) / 27.0) - 0.5) * halfX * 2.0
                    * 180.0 / 320.0);
            NBTTagCompound cell = cells.get(((long) Math.floorDiv(wx, 16) << 32)
                    | (Math.floorDiv(wz, 16) & 0xFFFFFFFFL));
            if (cell != null) terrain[row * 48 + col] = cell.func_74762_e("Color");
        }
        // Cells go newest first, up to 256 of them, each within the view plus a 16-block margin
        // measured from the cell's corner.
        List<NBTTagCompound> newest = new ArrayList<NBTTagCompound>(cells.values()); Collections.reverse(newest);
        for (NBTTagCompound cell : newest) {
            if (cellList.func_74745_c() >= 256) break;
            if (Math.abs(cell.func_74762_e("X") * 16 - x) <= halfX + 16
                    && Math.abs(cell.func_74762_e("Z") * 16 - z) <= halfX * 180.0 / 320.0 + 16)
                cellList.func_74742_a(cell.func_74737_b());
        }
        // Every contact is included whatever its position, stripped the same way as in write.
        for (NBTTagCompound contact : contacts.values()) {
            NBTTagCompound row = contact.func_74737_b();
            for (String key : new String[] {"History", "Patch", "PatchHeights", "PatchAges"})
                row.func_82580_o(key);
            contactList.func_74742_a(row);
        }
        result.func_74782_a("Cells", cellList); result.func_74782_a("Contacts", contactList);
        result.func_74783_a("Terrain", terrain);
        return result;
    }

    public static TeamIntelData read(NBTTagCompound n) {
        TeamIntelData result = new TeamIntelData(); NBTTagList cellList = n.func_150295_c("Cells", 10), contactList = n.func_150295_c("Contacts", 10);
        for (int i = 0; i < Math.min(MAX_CELLS, cellList.func_74745_c()); i++) {
            NBTTagCompound cell = cellList.func_150305_b(i).func_74737_b();
            // Keys are rebuilt from each cell's X and Z, so of two stored cells with the same
            // coordinates the later one wins.
            result.cells.put(((long) cell.func_74762_e("X") << 32) | (cell.func_74762_e("Z") & 0xFFFFFFFFL), cell);
        }
        for (int i = 0; i < Math.min(MAX_CONTACTS, contactList.func_74745_c()); i++) {
            NBTTagCompound contact = contactList.func_150305_b(i).func_74737_b(); result.contacts.put(contact.func_74779_i("Key"), contact);
        }
        return result;
    }

    private static void trim(Map<?, ?> map, int max) {
        // Removes the first entry in iteration order, which is the oldest insertion, until the map
        // is back within the limit.
        while (map.size() > max) { Iterator<?> i = map.keySet().iterator(); i.next(); i.remove(); }
    }

}

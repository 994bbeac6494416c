/*
 * Lets one medic at a time claim a patient by writing the medic's UUID and a 40-tick expiry into
 * the patient's entity data. Another medic can take the claim once it expires, or once its holder
 * is no longer a living garrison NPC of the same scope within 32 blocks. condition sorts the
 * patient into a state.
 */
package com.calletec.wartecmod.port.garrison;

import net.minecraft.entity.Entity;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.WorldServer;

public final class MedicalCare {
    private MedicalCare() {}
    public static boolean available(EntityGarrisonNpc medic, EntityGarrisonNpc patient) {
        NBTTagCompound n = patient.getEntityData();
        // The patient is free when unclaimed, expired, or already held by this medic; the lookup
        // below needs a server world.
        if (!n.func_186855_b("CareMedic") || n.func_74763_f("CareUntil") <= patient.field_70170_p.func_82737_E() || n.func_186857_a("CareMedic").equals(medic.func_110124_au())) return true;
        Entity other = ((WorldServer) patient.field_70170_p).func_175733_a(n.func_186857_a("CareMedic"));
        return !(other instanceof EntityGarrisonNpc) || !other.func_70089_S() || !patient.scope().equals(((EntityGarrisonNpc) other).scope()) || other.func_70068_e(patient) > 32 * 32;
    }
    public static boolean claim(EntityGarrisonNpc medic, EntityGarrisonNpc patient) {
        if (!available(medic, patient)) return false;
        NBTTagCompound n = patient.getEntityData();
        n.func_186854_a("CareMedic", medic.func_110124_au());
        n.func_74772_a("CareUntil", patient.field_70170_p.func_82737_E() + 40);
        return true;
    }
    public static void release(EntityGarrisonNpc medic, EntityGarrisonNpc patient) {
        NBTTagCompound n = patient.getEntityData();
        if (n.func_186855_b("CareMedic") && n.func_186857_a("CareMedic").equals(medic.func_110124_au())) {
            // setUniqueId stores the UUID as CareMedicMost and CareMedicLeast, so both halves are
            // removed; a claim held by another medic is left alone.
            n.func_82580_o("CareMedicMost"); n.func_82580_o("CareMedicLeast"); n.func_82580_o("CareUntil");
        }
    }
    public static void stabilize(EntityGarrisonNpc medic, EntityGarrisonNpc patient) { patient.getEntityData().func_74772_a("CareStabilizedUntil", patient.field_70170_p.func_82737_E() + 1200); }

    public static String condition(EntityGarrisonNpc patient) {
        if (!patient.func_70089_S()) return "dead";
        if (patient.func_184218_aH() && patient.func_184187_bx() instanceof EntityGarrisonNpc) return "evacuated";
        // Checked before wounded: at 20 max health, 5 or less is critical, while 19.98 is wounded.
        if (patient.func_110143_aJ() <= patient.func_110138_aP() * .25F) return "critical";
        if (patient.func_110143_aJ() < patient.func_110138_aP() - .01F) return "wounded";
        return "healthy";
    }
}

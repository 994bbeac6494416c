/*
 * Keeps a list of up to 64 bound silos inside an item's tag and fires them together. bind adds a
 * link only for a starter silo that has a target and that the player may use. launch removes the
 * links whose silo began launching and keeps the rest for retry.
 */
package com.calletec.wartecmod.port.silo;

import com.calletec.wartecmod.port.gameplay.TileEntityMissileSilo;
import com.calletec.wartecmod.port.integration.UavChainDetonator;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentTranslation;

public final class SiloDetonator {
    public static final String KEY = "WarTechSiloLinks";
    private SiloDetonator() {}

    /**
     * Tag type 10 reads a list of compounds; with no tag, a detached empty list is returned, which
     * bind stores later.
     */
    private static NBTTagList links(ItemStack s) { return s.func_77942_o() ?
            s.func_77978_p().func_150295_c(KEY, 10) : new NBTTagList(); }
    public static int count(ItemStack s) { return links(s).func_74745_c(); }
    public static void clear(ItemStack s) { if (s.func_77942_o()) s.func_77978_p().func_82580_o(KEY); }

    public static void bind(EntityPlayer p, ItemStack s, TileEntityMissileSilo t) {
        if (!t.mayUse(p) || !t.isStarter() || !t.hasTarget()) { t.tell(p, "silo.error.target"); return; }
        UavChainDetonator.prepareBinding(s);
        NBTTagList list = links(s);
        // Already bound to this silo instance: returns silently with no message.
        for (int i = 0; i < list.func_74745_c(); i++) if (list.func_150305_b(i).func_186857_a("Id").equals(t.instance())) return;
        if (list.func_74745_c() >= 64) return;
        NBTTagCompound link = new NBTTagCompound();
        // Each link holds the silo's instance id, its packed position and the player's current
        // dimension.
        link.func_186854_a("Id", t.instance());
        link.func_74772_a("Pos", t.func_174877_v().func_177986_g());
        link.func_74768_a("Dimension", p.field_71093_bK);
        list.func_74742_a(link);
        if (!s.func_77942_o()) s.func_77982_d(new NBTTagCompound());
        s.func_77978_p().func_74782_a(KEY, list);
        // Marks the inventory changed so the edited stack is saved and synced.
        p.field_71071_by.func_70296_d();
        t.tell(p, "silo.bound");
    }

    public static void launch(EntityPlayerMP p, ItemStack s) {
        NBTTagList list = links(s), keep = new NBTTagList();
        for (int i = 0; i < Math.min(64, list.func_74745_c()); i++) {
            NBTTagCompound n = list.func_150305_b(i);
            BlockPos pos = BlockPos.func_177969_a(n.func_74763_f("Pos"));
            boolean ok = false;
            if (n.func_74762_e("Dimension") == p.field_71093_bK && p.field_70170_p.func_175667_e(pos)) {
                TileEntity t = p.field_70170_p.func_175625_s(pos);
                // The instance id must still match, so a different silo built at the same position
                // is not fired.
                if (t instanceof TileEntityMissileSilo && ((TileEntityMissileSilo) t).instance().equals(n.func_186857_a("Id")))
                    ok = ((TileEntityMissileSilo) t).beginLaunch(p);
            }
            // A failed link is copied into the kept list, and the player gets the failure text
            // above the hotbar.
            if (!ok) { keep.func_74742_a(n.func_74737_b()); p.func_146105_b(new TextComponentTranslation("silo.error.remote"), true); }
        }
        if (s.func_77942_o()) s.func_77978_p().func_74782_a(KEY, keep);
        p.field_71071_by.func_70296_d();
    }
}
